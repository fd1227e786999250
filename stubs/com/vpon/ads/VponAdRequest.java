// Stand-in for the Vpon SDK's ad request: holds the test devices a request names.
package com.vpon.ads;

import java.util.ArrayList;
import java.util.List;

public class VponAdRequest {
    final List<String> testDevices;

    VponAdRequest(List<String> testDevices) {
        this.testDevices = testDevices;
    }

    public static class Builder {
        private final List<String> testDevices = new ArrayList<>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public VponAdRequest build() {
            return new VponAdRequest(testDevices);
        }
    }
}
