package com.unity3d.mediation;

/** Stand-in for the Unity mediation SDK's impression data. */
public class ImpressionData {
    public final String impressionId;
    public final String timestamp;

    ImpressionData(String impressionId, String timestamp) {
        this.impressionId = impressionId;
        this.timestamp = timestamp;
    }

    public static class MutableImpressionData {
        public String impressionId;
        public String timestamp;

        public ImpressionData toImpressionData() {
            return new ImpressionData(impressionId, timestamp);
        }
    }
}
