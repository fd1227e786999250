/*
 * Declares R$style as a final class whose private constructor prevents instances.
 */
package com.unity3d.mediation;

public final class R$style {
  private R$style() {}
}
