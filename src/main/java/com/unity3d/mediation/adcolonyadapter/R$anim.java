/*
 * Empty, non-instantiable holder for this package's animation resource ids.
 */
package com.unity3d.mediation.adcolonyadapter;

public final class R$anim {
    private R$anim() {}
}
