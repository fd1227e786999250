/*
 * Empty, non-instantiable holder for this package's interpolator resource ids.
 */
package com.unity3d.mediation.adcolonyadapter;

public final class R$interpolator {
    private R$interpolator() {}
}
