/*
 * Declares R$color as a final class whose private constructor prevents instances.
 */
package com.unity3d.mediation;

public final class R$color {
  private R$color() {}
}
