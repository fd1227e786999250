package com.unity3d.mediation;

import com.unity3d.mediation.logger.Logger;

/** Stand-in for the Unity mediation SDK's impression publisher: it logs each impression. */
public final class ImpressionEventPublisher {
    public static void publishImpression(String adId, ImpressionData data) {
        Logger.info("Impression of " + adId + (data == null ? "" : ": " + data.impressionId + " at " + data.timestamp));
    }
}
