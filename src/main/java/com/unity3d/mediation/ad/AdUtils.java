package com.unity3d.mediation.ad;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.google.protobuf.Timestamp;
import com.unity3d.mediation.RequestFactory;
import com.unity3d.mediation.instantiationservice.ConfigurationApi;
import com.unity3d.mediation.instantiationservice.InstantiationConfiguration;
import com.unity3d.mediation.instantiationservice.InstantiationServiceClient;
import com.unity3d.mediation.instantiationservice.StubInstantiationService;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.mediationadapter.AdapterInfo;
import com.unity3d.mediation.mediationadapter.MediationAdaptersManager;
import com.unity3d.mediation.deviceinfo.DeviceInfoProvider;
import com.unity3d.mediation.tracking.AdTracker;
import com.unity3d.mediation.tracking.RequestDataProvider;
import com.unity3d.mediation.utilities.AdvertisingInfoSource;

/**
 * Static helpers for timing, protobuf timestamps, service creation and converting ad network
 * enums.
 */
public final class AdUtils {

    /**
     * Calculates elapsed time passed since the original startTime timestamp, given as arg.
     * @param startTime time to substract from now.
     * @return the time passed from start time to now, in millis, or 0 if startTime is 0.
     */
    public static long elapsedSince(long startTime) {
        // A startTime of 0 means no start was recorded, so 0 is returned instead of the full
        // uptime.
        if(startTime == 0) return 0;

        // startTime must come from elapsedRealtime, the same clock. For example, a start of 5000
        // and a current value of 7500 give 2500.
        return elapsedRealtime() - startTime;
    }


    /**
     * @return elapsed realtime since boot, which will not be affected by system changes of time.
     */
    public static long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }
    /**
     * @return current timestamp, in format compatible with Protobuf API3.
     */
    public static Timestamp currentTimestamp() {
        // System.currentTimeMillis is wall-clock time, unlike elapsedRealtime. A change to the
        // device clock moves this value.
        long currentTime = System.currentTimeMillis();
        long seconds = currentTime / 1000;
        // These are the leftover milliseconds below a full second. For example, 1234567 ms gives
        // 1234 seconds and 567 ms.
        long remainingMillis = currentTime - 1000 * seconds;
        // 567 ms becomes 567000000 nanos. The largest possible value, 999000000, still fits the
        // int cast below.
        long nanos = 1000000 * remainingMillis;
        return Timestamp.newBuilder().setSeconds(seconds).setNanos((int)nanos).build();
    }

    /**
     * Factory method to create the Instantiation service.
     * @param useStub whether a stub service is returned instead of the remote one.
     * @return InstantiationService
     */
    public static ConfigurationApi createInstantiationService(RequestDataProvider requestData,
                                                             InstantiationConfiguration config,
                                                             AdTracker adTracker,
                                                             boolean useStub,
                                                             @NonNull AdvertisingInfoSource advertisingInfoSource,
                                                             @NonNull DeviceInfoProvider deviceInfoProvider) {
        // With useStub set, every other argument is ignored and no remote client is built.
        if (useStub) {
            return new StubInstantiationService();
        } else {
            return new InstantiationServiceClient("https://mediation-instantiation.prd.mz.internal.unity3d.com/v1", requestData, config, adTracker, advertisingInfoSource, deviceInfoProvider, new RequestFactory());
        }
    }
    /**
     * Utility method responsible for converting between the generated Protobuf
     * {@link Enums.AdNetworkName} enum type and the SDK public
     * {@link AdNetwork} enum type.
     * <p>
     * Returns a {@link AdNetwork} enum value corresponding to the Protobuf
     * type value provided, or {@link AdNetwork#UNKNOWN} if no equivalent type is
     * found.
     *
     * @param value the enum type value to convert from
     * @return a {@link AdNetwork} enum value corresponding to the Protobuf
     * type value provided, or {@link AdNetwork#UNKNOWN} if no equivalent
     * type is found.
     */
    public static AdNetwork toAdNetwork(Enums.AdNetworkName value) {
        // Null and unmapped values both become UNKNOWN, so callers never receive null.
        if (value == null) return AdNetwork.UNKNOWN;
        // The mapping follows each constant's declaration position in Enums.AdNetworkName.
        // Reordering or inserting constants there changes the results. Positions 8 and above map
        // to UNKNOWN.
        switch (value.ordinal()) {
            case 0:
                return AdNetwork.ADMOB;
            case 1:
                return AdNetwork.FACEBOOK;
            case 2:
                return AdNetwork.UNITY;
            case 3:
                return AdNetwork.MOPUB;
            case 4:
                return AdNetwork.ADCOLONY;
            case 5:
                return AdNetwork.IRONSOURCE;
            case 6:
                return AdNetwork.APPLOVIN;
            case 7:
                return AdNetwork.VUNGLE;
            default:
                return AdNetwork.UNKNOWN;
        }
    }

    /**
     * Utility method resposible for retrieving the adapter title given the ad netowrk
     * code.
     *
     * @param adapterNetworkName the adnetwork code to retrieve the information from.
     * @return the adapter title or "N/A" if no adapter information is found.
     */
    public static String getAdNetworkTitle(Enums.AdNetworkName adapterNetworkName) {
        // A null or unmapped name is looked up as UNKNOWN. "N/A" is returned whenever the manager
        // has no info for it.
        AdapterInfo info = MediationAdaptersManager.INSTANCE.getInfoForAdNetwork(toAdNetwork(adapterNetworkName));
        return info == null ? "N/A" : info.title;
    }

    /**
     * Utility method resposible for retrieving the sdk version given the ad netowrk
     * code.
     *
     * @param adapterNetworkName the adnetwork code to retrieve the information from.
     * @return the sdk version or "N/A" if no adapter information is found.
     */
    public static String getAdNetworkSdkVersion(Enums.AdNetworkName adapterNetworkName) {
        AdapterInfo info = MediationAdaptersManager.INSTANCE.getInfoForAdNetwork(toAdNetwork(adapterNetworkName));
        return info == null ? "N/A" : info.sdkVersion;
    }

    /**
     * Returns the name of the given {@link AdNetwork} enum value.
     *
     * @param value the enum type value to convert from
     * @return the name of the value provided, or "UNKNOWN" if the value is null.
     */
    public static final @NonNull
    String toNetworkName(AdNetwork value) {
        // Null gives "UNKNOWN", so the result is never null.
        if (value == null) return AdNetwork.UNKNOWN.name();
        return value.name();
    }
}
