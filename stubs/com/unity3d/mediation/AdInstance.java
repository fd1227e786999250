package com.unity3d.mediation;

import android.content.Context;

import com.unity3d.mediation.mediationadapter.ad.IMediationAd;
import com.unity3d.mediation.mediationadapter.ad.IMediationAdLoadListener;
import com.unity3d.mediation.mediationadapter.ad.IMediationAdShowListener;
import com.unity3d.mediation.tracking.v2.proto.TrackingEnums;
import com.unity3d.mediation.waterfallservice.WaterfallRequest2;

import java.util.List;

/** Stand-in for the Unity mediation SDK's ad instance: one ad unit, its format, placement and waterfall. */
public class AdInstance<L extends IMediationAdLoadListener, S extends IMediationAdShowListener, A extends IMediationAd<L, S>> {
    public final Context context;
    public final AdNetworkAdapter adapter;
    public final String instanceId;
    public final Placement placement;
    private final String adUnitId;
    private final TrackingEnums format;
    private final List<WaterfallRequest2.LineItem> waterfall;

    public AdInstance(Context context, AdNetworkAdapter adapter, String instanceId, String adUnitId, TrackingEnums format,
                      Placement placement, List<WaterfallRequest2.LineItem> waterfall) {
        this.context = context;
        this.adapter = adapter;
        this.instanceId = instanceId;
        this.adUnitId = adUnitId;
        this.format = format;
        this.placement = placement;
        this.waterfall = waterfall;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public TrackingEnums getAdUnitType() {
        return format;
    }

    public TrackingEnums getFormat() {
        return format;
    }

    public List<WaterfallRequest2.LineItem> getWaterfallRequest() {
        return waterfall;
    }

    public static class Placement {
        private final String id;

        public Placement(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
