// Stand-in for Play services' ConnectionResult: the status codes the code compares against.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
