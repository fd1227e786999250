// Stand-in for Play services' "needs repair or update" exception.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
