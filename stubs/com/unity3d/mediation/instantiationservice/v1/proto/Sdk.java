package com.unity3d.mediation.instantiationservice.v1.proto;

/** Stand-in for the Unity mediation SDK's instantiation protocol messages. */
public final class Sdk {
    public static class ConfigurationResponse {
        private final AdUnit adUnit;

        public ConfigurationResponse(AdUnit adUnit) {
            this.adUnit = adUnit;
        }

        /**
         * Built directly here, getAdUnit returns whatever was passed, null included; protobuf
         * messages are built through builders and return a default instance for unset fields.
         */
        public AdUnit getAdUnit() {
            return adUnit;
        }

        public static class AdUnit {
            private final Enums.AdUnitFormat adUnitFormat;

            public AdUnit(Enums.AdUnitFormat adUnitFormat) {
                this.adUnitFormat = adUnitFormat;
            }

            public Enums.AdUnitFormat getAdUnitFormat() {
                return adUnitFormat;
            }
        }
    }

    public static class InitializationResponse {
        public static class AdapterClass {
            private final Enums.AdNetworkName adnetworkName;
            private final Enums.UsageType usageType;

            public AdapterClass(Enums.AdNetworkName adnetworkName, Enums.UsageType usageType) {
                this.adnetworkName = adnetworkName;
                this.usageType = usageType;
            }

            public Enums.AdNetworkName getAdnetworkName() {
                return adnetworkName;
            }

            public Enums.UsageType getUsageType() {
                return usageType;
            }
        }

        public static class SdkConfiguration {
        }
    }

    public static class HostNames {
    }
}
