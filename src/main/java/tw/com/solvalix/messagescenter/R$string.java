/*
 * Empty final class whose private constructor stops instances from being created.
 */
package tw.com.solvalix.messagescenter;

public final class R$string {
  private R$string() {}
}
