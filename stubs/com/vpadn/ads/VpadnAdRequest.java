// Stand-in for the old Vpon "Vpadn" SDK's ad request: holds the test devices it names; its error codes.
package com.vpadn.ads;

import java.util.HashSet;
import java.util.Set;

public class VpadnAdRequest {
    public enum VpadnErrorCode { INTERNAL_ERROR, INVALID_REQUEST, NETWORK_ERROR, NO_FILL }

    final Set<String> testDevices = new HashSet<>();

    public void addTestDevice(String deviceId) {
        testDevices.add(deviceId);
    }
}
