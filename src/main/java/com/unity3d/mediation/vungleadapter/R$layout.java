/*
 * Holds no members; instantiation is blocked by the private constructor.
 */
package com.unity3d.mediation.vungleadapter;

public final class R$layout {
  private R$layout() {}
}
