package com.unity3d.mediation;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.unity3d.mediation.errors.LoadError;
import com.unity3d.mediation.instantiationservice.AdNetworkInfo;
import com.unity3d.mediation.instantiationservice.ConfigurationApi;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk;
import com.unity3d.mediation.logger.Logger;
import com.unity3d.mediation.tracking.AdEventTracker;

import java.io.IOException;
import java.util.ArrayList;

/** Fetches Ad Network integrators configuration from the server. */
public class DefaultConfigurationFetcher implements ConfigurationService {
  public final ConfigurationApi configurationApi;
  public final AdEventTracker waterfallTracker;

  /**
   * DefaultConfigurationFetcher's constructor.
   *
   * @param configurationApi Configuration API
   * @param waterfallTracker Waterfall event tracker
   */
  public DefaultConfigurationFetcher(
      @NonNull ConfigurationApi configurationApi,
      @Nullable AdEventTracker waterfallTracker) {
    this.configurationApi = configurationApi;
    this.waterfallTracker = waterfallTracker;
  }

  /**
   * Makes a request to the server to fetch the ad unit configuration and checks its format.
   *
   * @param adInstance the ad object that is requesting the config to be downloaded.
   * @param sessionId Id associated with a single SDK session.
   * @param adNetworks a list of available ad networks with their adapter header bidding tokens
   * @param requestTokenHash a hash of the original token from when an asset is requested
   * @return the configuration response for the requested ad unit.
   * @throws LoadException if any exception occurs it gets wrapped in this type.
   */
  @Override
  public Sdk.ConfigurationResponse fetchConfiguration(
      @NonNull AdInstance adInstance,
      @NonNull String sessionId,
      @Nullable ArrayList<AdNetworkInfo> adNetworks,
      @Nullable String requestTokenHash)
      throws LoadException {
    try {
      Sdk.ConfigurationResponse config =
          requestConfiguration(adInstance, adNetworks, sessionId, requestTokenHash);
      Logger.finer(config.toString());
      Sdk.ConfigurationResponse.AdUnit adUnit = config.getAdUnit();
      if (adUnit == null) {
        throw new AdUnitException("Requested Ad Unit was not found.");
      }
      Enums.AdUnitFormat format = adUnit.getAdUnitFormat();
      Enums.AdUnitFormat expectedFormat;
      // Ad unit type ordinal 1: rewarded, 2: interstitial, 3: banner.
      switch (adInstance.getAdUnitType().ordinal()) {
        case 1:
          expectedFormat = Enums.AdUnitFormat.REWARDED;
          break;
        case 2:
          expectedFormat = Enums.AdUnitFormat.INTERSTITIAL;
          break;
        case 3:
          expectedFormat = Enums.AdUnitFormat.BANNER;
          break;
        default:
          expectedFormat = Enums.AdUnitFormat.UNRECOGNIZED;
          break;
      }
      if (!format.equals(expectedFormat)) {
        throw new AdUnitException("Requested Ad Unit has incorrect format.");
      }
      if (waterfallTracker != null) {
        waterfallTracker.trackConfigurationRequestSucceeded(
                adInstance.adapter.getAdNetworkName(),
                adInstance.getAdUnitId(),
                sessionId,
                requestTokenHash);
      }
      return config;
    } catch (AdUnitException ex) {
      throw new LoadException(
          "Exception raised while retrieving the Ad Unit Configuration: " + ex,
          LoadError.NETWORK_ERROR);
    } catch (Exception ex) {
      throw new LoadException(
          "Unknown error occurred while making load request in ad unit: " + ex,
          LoadError.UNKNOWN);
    }
  }

  public final Sdk.ConfigurationResponse requestConfiguration(
      @NonNull AdInstance adInstance,
      @Nullable ArrayList<AdNetworkInfo> adNetworks,
      @NonNull String sessionId,
      @Nullable String requestTokenHash)
      throws AdUnitException {

    try {
      if(waterfallTracker != null) {
        waterfallTracker.trackConfigurationRequestStarted(
                adInstance.adapter.getAdNetworkName(),
                adInstance.getAdUnitId(),
                sessionId,
                requestTokenHash);
      }
      return configurationApi.getConfiguration(
          adInstance.adapter.getAdNetworkName(),
          adInstance.getAdUnitId(),
          adInstance.instanceId,
          adNetworks,
          DataPrivacy.getPrivacyData(adInstance.context),
          adInstance.context
                  .getSharedPreferences("unity_mediation_data+privacy", Context.MODE_PRIVATE)
                  .getBoolean("scrub_pii", false),
          requestTokenHash
        );
    } catch (IOException ex) {
      if(waterfallTracker != null) {
        waterfallTracker.trackConfigurationRequestFailed(
                adInstance.adapter.getAdNetworkName(),
                adInstance.getAdUnitId(),
                sessionId,
                requestTokenHash);
      }
      throw new AdUnitException(
          "Failed to fetch Ad Unit due to connectivity issues: " + ex.getMessage(), ex);
    }
  }
}
