/*
 * Holds nothing; the private constructor stops any instance from being created.
 */
package com.unity3d.mediation.vungleadapter;

public final class R$dimen {
  private R$dimen() {}
}
