package com.unity3d.mediation.waterfallservice;

import android.content.Context;

import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.mediationadapter.MediationAdapterConfiguration;

/** Stand-in for the Unity mediation SDK's waterfall request of one load: its context, and the line item type. */
public class WaterfallRequest2 {
    public final Context context;

    public WaterfallRequest2(Context context) {
        this.context = context;
    }

    /** One ad source of a waterfall: an interstitial or rewarded adapter and its configuration. */
    public static class LineItem {
        public final AdNetwork adNetwork;
        public final Enums.UsageType usageType;
        public final String adSourceInstanceId;
        public final Object adapter;
        public final MediationAdapterConfiguration configuration;

        public LineItem(AdNetwork adNetwork, Enums.UsageType usageType, String adSourceInstanceId, Object adapter,
                        MediationAdapterConfiguration configuration) {
            this.adNetwork = adNetwork;
            this.usageType = usageType;
            this.adSourceInstanceId = adSourceInstanceId;
            this.adapter = adapter;
            this.configuration = configuration;
        }
    }
}
