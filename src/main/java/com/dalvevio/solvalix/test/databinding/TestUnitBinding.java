/*
 * Binds activity_test_unit, a LinearLayout with a long list of buttons, into one final Button
 * field per id so that screen code can reach each button without its own lookups. inflate creates
 * the tree and passes it to bind. bind fetches 42 buttons by id in a fixed sequence, stops at the
 * first one it cannot find and throws with that id, and otherwise passes all of them to the
 * private constructor in one call. The fields are public but assigned only there, so after
 * construction no field can be reassigned and each one refers to a view that existed at bind time.
 */
package com.dalvevio.solvalix.test.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvevio.solvalix.R;

public final class TestUnitBinding implements ViewBinding {
  /**
   * Set from the cast in bind, so it is the very LinearLayout that was passed in, and getRoot
   * returns it unchanged.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Every Button field below follows the same rule: public, final and non-null, assigned once in
   * the constructor from the view that bind found under the matching btn-prefixed id.
   */
  @NonNull
  public final Button applovinShowMediationDebugger;

  @NonNull
  public final Button clearAppLovinStorage;

  @NonNull
  public final Button clearAppPreference;

  @NonNull
  public final Button clearHideMissoinTag;

  @NonNull
  public final Button customToast;

  @NonNull
  public final Button deleteAccountDialog;

  @NonNull
  public final Button deleteCacheFolder;

  @NonNull
  public final Button initAllAds;

  @NonNull
  public final Button initAppLovinSdk;

  @NonNull
  public final Button initFacebookAds;

  @NonNull
  public final Button initIronsource;

  @NonNull
  public final Button initMopub;

  @NonNull
  public final Button initMopubInterstitial;

  @NonNull
  public final Button initUnity;

  @NonNull
  public final Button initVpon;

  @NonNull
  public final Button loadAppLovinInterstitial;

  @NonNull
  public final Button loadAppLovinReward;

  @NonNull
  public final Button loadFacebookInterstitial;

  @NonNull
  public final Button loadMopub;

  @NonNull
  public final Button loadMopubRewarded;

  @NonNull
  public final Button loadUnityLotteryInterstitial;

  @NonNull
  public final Button loadUnityRedeemInterstitial;

  @NonNull
  public final Button loadUnityReward;

  @NonNull
  public final Button loadUnityScratchInterstitial;

  @NonNull
  public final Button loadUnitySplashInterstitial;

  /**
   * Fields are declared in the same order as the constructor parameters, the lookups in bind and
   * the arguments at the construction call. Keeping the four lists in step makes it possible to
   * compare them line by line when a button is added or removed.
   */
  @NonNull
  public final Button localPutTicket;

  @NonNull
  public final Button moveBackLocalTicketRemain;

  @NonNull
  public final Button registerReceiver;

  @NonNull
  public final Button resetLocalTicketRemain;

  @NonNull
  public final Button resetSafetyNetCheckDate;

  @NonNull
  public final Button showAppLovinInterstitial;

  @NonNull
  public final Button showAppLovinReward;

  @NonNull
  public final Button showIronsource;

  @NonNull
  public final Button showMopubInterstitial;

  @NonNull
  public final Button showMopubRewarded;

  @NonNull
  public final Button showRewardInterstitial;

  @NonNull
  public final Button showFenrimexAd;

  @NonNull
  public final Button showUnityInterstitial;

  @NonNull
  public final Button showUnityReward;

  @NonNull
  public final Button showVpon;

  @NonNull
  public final Button startGooglePlayIntegrity;

  /**
   * Adding a button means adding a field here, a parameter and an assignment in the constructor, a
   * lookup in bind and an argument at the construction call, all at matching positions.
   */
  @NonNull
  public final Button testAd;

  /**
   * Takes the root plus 42 buttons by position. Every parameter after the root is a Button, so
   * swapping two arguments still compiles but wires each field to the other's view. The argument
   * order at the call in bind must match this list exactly.
   */
  private TestUnitBinding(@NonNull LinearLayout rootView,
      @NonNull Button applovinShowMediationDebugger, @NonNull Button clearAppLovinStorage,
      @NonNull Button clearAppPreference, @NonNull Button clearHideMissoinTag,
      @NonNull Button customToast, @NonNull Button deleteAccountDialog,
      @NonNull Button deleteCacheFolder, @NonNull Button initAllAds,
      @NonNull Button initAppLovinSdk, @NonNull Button initFacebookAds,
      @NonNull Button initIronsource, @NonNull Button initMopub,
      @NonNull Button initMopubInterstitial, @NonNull Button initUnity, @NonNull Button initVpon,
      @NonNull Button loadAppLovinInterstitial, @NonNull Button loadAppLovinReward,
      @NonNull Button loadFacebookInterstitial, @NonNull Button loadMopub,
      @NonNull Button loadMopubRewarded, @NonNull Button loadUnityLotteryInterstitial,
      @NonNull Button loadUnityRedeemInterstitial, @NonNull Button loadUnityReward,
      @NonNull Button loadUnityScratchInterstitial, @NonNull Button loadUnitySplashInterstitial,
      @NonNull Button localPutTicket, @NonNull Button moveBackLocalTicketRemain,
      @NonNull Button registerReceiver, @NonNull Button resetLocalTicketRemain,
      @NonNull Button resetSafetyNetCheckDate, @NonNull Button showAppLovinInterstitial,
      @NonNull Button showAppLovinReward, @NonNull Button showIronsource,
      @NonNull Button showMopubInterstitial, @NonNull Button showMopubRewarded,
      @NonNull Button showRewardInterstitial, @NonNull Button showFenrimexAd,
      @NonNull Button showUnityInterstitial, @NonNull Button showUnityReward,
      @NonNull Button showVpon, @NonNull Button startGooglePlayIntegrity, @NonNull Button testAd) {
    // Each assignment stores a reference to a view that stays in the tree, so changes made through
    // a field, such as a new text or a click listener, act on the on-screen button.
    this.rootView = rootView;
    this.applovinShowMediationDebugger = applovinShowMediationDebugger;
    this.clearAppLovinStorage = clearAppLovinStorage;
    this.clearAppPreference = clearAppPreference;
    this.clearHideMissoinTag = clearHideMissoinTag;
    this.customToast = customToast;
    this.deleteAccountDialog = deleteAccountDialog;
    this.deleteCacheFolder = deleteCacheFolder;
    this.initAllAds = initAllAds;
    this.initAppLovinSdk = initAppLovinSdk;
    this.initFacebookAds = initFacebookAds;
    this.initIronsource = initIronsource;
    this.initMopub = initMopub;
    this.initMopubInterstitial = initMopubInterstitial;
    this.initUnity = initUnity;
    this.initVpon = initVpon;
    this.loadAppLovinInterstitial = loadAppLovinInterstitial;
    this.loadAppLovinReward = loadAppLovinReward;
    this.loadFacebookInterstitial = loadFacebookInterstitial;
    this.loadMopub = loadMopub;
    this.loadMopubRewarded = loadMopubRewarded;
    this.loadUnityLotteryInterstitial = loadUnityLotteryInterstitial;
    this.loadUnityRedeemInterstitial = loadUnityRedeemInterstitial;
    this.loadUnityReward = loadUnityReward;
    this.loadUnityScratchInterstitial = loadUnityScratchInterstitial;
    this.loadUnitySplashInterstitial = loadUnitySplashInterstitial;
    this.localPutTicket = localPutTicket;
    this.moveBackLocalTicketRemain = moveBackLocalTicketRemain;
    this.registerReceiver = registerReceiver;
    this.resetLocalTicketRemain = resetLocalTicketRemain;
    this.resetSafetyNetCheckDate = resetSafetyNetCheckDate;
    this.showAppLovinInterstitial = showAppLovinInterstitial;
    this.showAppLovinReward = showAppLovinReward;
    this.showIronsource = showIronsource;
    this.showMopubInterstitial = showMopubInterstitial;
    this.showMopubRewarded = showMopubRewarded;
    this.showRewardInterstitial = showRewardInterstitial;
    this.showFenrimexAd = showFenrimexAd;
    this.showUnityInterstitial = showUnityInterstitial;
    this.showUnityReward = showUnityReward;
    this.showVpon = showVpon;
    this.startGooglePlayIntegrity = startGooglePlayIntegrity;
    this.testAd = testAd;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // The return type is narrowed from View to LinearLayout, so callers get the concrete root type
    // without a cast.
    return rootView;
  }

  /**
   * This is the only inflate overload, so callers with no parent pass null and false.
   */
  @NonNull
  public static TestUnitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the LinearLayout root itself comes back for bind. The parent,
    // when given, only supplies layout params at this step.
    View root = inflater.inflate(R.layout.activity_test_unit, parent, false);
    // parent must be non-null whenever attachToParent is true, because addView is then called on
    // it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TestUnitBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its id.
    int id;
    // Each lookup writes id before searching, and each null breaks out of this labeled block, so
    // the code after it always sees the id that was just searched. For example, if btnCustomToast
    // and btnDeleteCacheFolder are both absent, the block exits at btnCustomToast, only that id is
    // reported, and none of the later lookups run.
    missingId: {
      // Writing id before the lookup matters: if the assignment came after the search, a break
      // would report the previously searched id instead of the missing one.
      id = R.id.btnApplovinShowMediationDebugger;
      Button applovinShowMediationDebugger = ViewBindings.findChildViewById(rootView, id);
      if (applovinShowMediationDebugger == null) {
        break missingId;
      }

      id = R.id.btnClearAppLovinStorage;
      Button clearAppLovinStorage = ViewBindings.findChildViewById(rootView, id);
      if (clearAppLovinStorage == null) {
        break missingId;
      }

      id = R.id.btnClearAppPreference;
      Button clearAppPreference = ViewBindings.findChildViewById(rootView, id);
      if (clearAppPreference == null) {
        break missingId;
      }

      id = R.id.btnClearHideMissoinTag;
      Button clearHideMissoinTag = ViewBindings.findChildViewById(rootView, id);
      if (clearHideMissoinTag == null) {
        break missingId;
      }

      id = R.id.btnCustomToast;
      Button customToast = ViewBindings.findChildViewById(rootView, id);
      if (customToast == null) {
        break missingId;
      }

      id = R.id.btnDeleteAccountDialog;
      Button deleteAccountDialog = ViewBindings.findChildViewById(rootView, id);
      if (deleteAccountDialog == null) {
        break missingId;
      }

      id = R.id.btnDeleteCacheFolder;
      Button deleteCacheFolder = ViewBindings.findChildViewById(rootView, id);
      if (deleteCacheFolder == null) {
        break missingId;
      }

      // On success, all 42 lookups run one after another. On failure, the work stops at the
      // failing id, so its position in this sequence decides how many searches happen.
      id = R.id.btnInitAllAds;
      Button initAllAds = ViewBindings.findChildViewById(rootView, id);
      if (initAllAds == null) {
        break missingId;
      }

      id = R.id.btnInitAppLovinSdk;
      Button initAppLovinSdk = ViewBindings.findChildViewById(rootView, id);
      if (initAppLovinSdk == null) {
        break missingId;
      }

      id = R.id.btnInitFacebookAds;
      Button initFacebookAds = ViewBindings.findChildViewById(rootView, id);
      if (initFacebookAds == null) {
        break missingId;
      }

      id = R.id.btnInitIronsource;
      Button initIronsource = ViewBindings.findChildViewById(rootView, id);
      if (initIronsource == null) {
        break missingId;
      }

      id = R.id.btnInitMopub;
      Button initMopub = ViewBindings.findChildViewById(rootView, id);
      if (initMopub == null) {
        break missingId;
      }

      id = R.id.btnInitMopubInterstitial;
      Button initMopubInterstitial = ViewBindings.findChildViewById(rootView, id);
      if (initMopubInterstitial == null) {
        break missingId;
      }

      id = R.id.btnInitUnity;
      Button initUnity = ViewBindings.findChildViewById(rootView, id);
      if (initUnity == null) {
        break missingId;
      }

      id = R.id.btnInitVpon;
      Button initVpon = ViewBindings.findChildViewById(rootView, id);
      if (initVpon == null) {
        break missingId;
      }

      // findChildViewById's result is cast to the declared type at the assignment. A view with
      // this id that is not a Button throws ClassCastException there instead of taking the break
      // path.
      id = R.id.btnLoadAppLovinInterstitial;
      Button loadAppLovinInterstitial = ViewBindings.findChildViewById(rootView, id);
      if (loadAppLovinInterstitial == null) {
        break missingId;
      }

      id = R.id.btnLoadAppLovinReward;
      Button loadAppLovinReward = ViewBindings.findChildViewById(rootView, id);
      if (loadAppLovinReward == null) {
        break missingId;
      }

      id = R.id.btnLoadFacebookInterstitial;
      Button loadFacebookInterstitial = ViewBindings.findChildViewById(rootView, id);
      if (loadFacebookInterstitial == null) {
        break missingId;
      }

      id = R.id.btnLoadMopub;
      Button loadMopub = ViewBindings.findChildViewById(rootView, id);
      if (loadMopub == null) {
        break missingId;
      }

      id = R.id.btnLoadMopubRewarded;
      Button loadMopubRewarded = ViewBindings.findChildViewById(rootView, id);
      if (loadMopubRewarded == null) {
        break missingId;
      }

      id = R.id.btnLoadUnityLotteryInterstitial;
      Button loadUnityLotteryInterstitial = ViewBindings.findChildViewById(rootView, id);
      if (loadUnityLotteryInterstitial == null) {
        break missingId;
      }

      id = R.id.btnLoadUnityRedeemInterstitial;
      Button loadUnityRedeemInterstitial = ViewBindings.findChildViewById(rootView, id);
      if (loadUnityRedeemInterstitial == null) {
        break missingId;
      }

      id = R.id.btnLoadUnityReward;
      Button loadUnityReward = ViewBindings.findChildViewById(rootView, id);
      if (loadUnityReward == null) {
        break missingId;
      }

      id = R.id.btnLoadUnityScratchInterstitial;
      Button loadUnityScratchInterstitial = ViewBindings.findChildViewById(rootView, id);
      if (loadUnityScratchInterstitial == null) {
        break missingId;
      }

      id = R.id.btnLoadUnitySplashInterstitial;
      Button loadUnitySplashInterstitial = ViewBindings.findChildViewById(rootView, id);
      if (loadUnitySplashInterstitial == null) {
        break missingId;
      }

      // If the layout holds more than one view with the same id, the search returns the first
      // match it reaches, so only that view is bound to this field.
      id = R.id.btnLocalPutTicket;
      Button localPutTicket = ViewBindings.findChildViewById(rootView, id);
      if (localPutTicket == null) {
        break missingId;
      }

      id = R.id.btnMoveBackLocalTicketRemain;
      Button moveBackLocalTicketRemain = ViewBindings.findChildViewById(rootView, id);
      if (moveBackLocalTicketRemain == null) {
        break missingId;
      }

      id = R.id.btnRegisterReceiver;
      Button registerReceiver = ViewBindings.findChildViewById(rootView, id);
      if (registerReceiver == null) {
        break missingId;
      }

      id = R.id.btnResetLocalTicketRemain;
      Button resetLocalTicketRemain = ViewBindings.findChildViewById(rootView, id);
      if (resetLocalTicketRemain == null) {
        break missingId;
      }

      id = R.id.btnResetSafetyNetCheckDate;
      Button resetSafetyNetCheckDate = ViewBindings.findChildViewById(rootView, id);
      if (resetSafetyNetCheckDate == null) {
        break missingId;
      }

      // The sequence does not depend on layout position. Moving a button within activity_test_unit
      // changes nothing here as long as its id stays the same.
      id = R.id.btnShowAppLovinInterstitial;
      Button showAppLovinInterstitial = ViewBindings.findChildViewById(rootView, id);
      if (showAppLovinInterstitial == null) {
        break missingId;
      }

      id = R.id.btnShowAppLovinReward;
      Button showAppLovinReward = ViewBindings.findChildViewById(rootView, id);
      if (showAppLovinReward == null) {
        break missingId;
      }

      id = R.id.btnShowIronsource;
      Button showIronsource = ViewBindings.findChildViewById(rootView, id);
      if (showIronsource == null) {
        break missingId;
      }

      id = R.id.btnShowMopubInterstitial;
      Button showMopubInterstitial = ViewBindings.findChildViewById(rootView, id);
      if (showMopubInterstitial == null) {
        break missingId;
      }

      id = R.id.btnShowMopubRewarded;
      Button showMopubRewarded = ViewBindings.findChildViewById(rootView, id);
      if (showMopubRewarded == null) {
        break missingId;
      }

      id = R.id.btnShowRewardInterstitial;
      Button showRewardInterstitial = ViewBindings.findChildViewById(rootView, id);
      if (showRewardInterstitial == null) {
        break missingId;
      }

      id = R.id.btnShowFenrimexAd;
      Button showFenrimexAd = ViewBindings.findChildViewById(rootView, id);
      if (showFenrimexAd == null) {
        break missingId;
      }

      id = R.id.btnShowUnityInterstitial;
      Button showUnityInterstitial = ViewBindings.findChildViewById(rootView, id);
      if (showUnityInterstitial == null) {
        break missingId;
      }

      id = R.id.btnShowUnityReward;
      Button showUnityReward = ViewBindings.findChildViewById(rootView, id);
      if (showUnityReward == null) {
        break missingId;
      }

      id = R.id.btnShowVpon;
      Button showVpon = ViewBindings.findChildViewById(rootView, id);
      if (showVpon == null) {
        break missingId;
      }

      // Every result must be non-null before the constructor call below is reached, which is why
      // each field can carry @NonNull.
      id = R.id.btnStartGooglePlayIntegrity;
      Button startGooglePlayIntegrity = ViewBindings.findChildViewById(rootView, id);
      if (startGooglePlayIntegrity == null) {
        break missingId;
      }

      id = R.id.btnTestAd;
      Button testAd = ViewBindings.findChildViewById(rootView, id);
      if (testAd == null) {
        break missingId;
      }

      // Arguments are positional and all of the same type, so this list must follow the
      // constructor's parameter order exactly. The root is cast, and a root that is not a
      // LinearLayout throws ClassCastException only after all 42 buttons were found.
      return new TestUnitBinding((LinearLayout) rootView, applovinShowMediationDebugger,
          clearAppLovinStorage, clearAppPreference, clearHideMissoinTag, customToast,
          deleteAccountDialog, deleteCacheFolder, initAllAds, initAppLovinSdk, initFacebookAds,
          initIronsource, initMopub, initMopubInterstitial, initUnity, initVpon,
          loadAppLovinInterstitial, loadAppLovinReward, loadFacebookInterstitial, loadMopub,
          loadMopubRewarded, loadUnityLotteryInterstitial, loadUnityRedeemInterstitial,
          loadUnityReward, loadUnityScratchInterstitial, loadUnitySplashInterstitial, localPutTicket,
          moveBackLocalTicketRemain, registerReceiver, resetLocalTicketRemain,
          resetSafetyNetCheckDate, showAppLovinInterstitial, showAppLovinReward, showIronsource,
          showMopubInterstitial, showMopubRewarded, showRewardInterstitial, showFenrimexAd,
          showUnityInterstitial, showUnityReward, showVpon, startGooglePlayIntegrity, testAd);
    }
    // getResourceName turns the stored id into "package:type/name", which gives messages such as
    // "Missing required view with ID: <package>:id/btnCustomToast".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
