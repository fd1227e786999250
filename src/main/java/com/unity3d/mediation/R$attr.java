/*
 * Declares R$attr as a final class whose private constructor prevents instances.
 */
package com.unity3d.mediation;

public final class R$attr {
  private R$attr() {}
}
