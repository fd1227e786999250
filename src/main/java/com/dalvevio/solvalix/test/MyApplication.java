/*
 * Process-wide application object. Its onCreate sets up crash logging, the Fresco image pipeline,
 * a base URL chosen by package name, the tab id list, and several analytics and ad SDKs.
 * Afterwards it holds shared state for the rest of the app, such as the token, deep-link data and
 * emulator flag, reached through the static instance and plain getters and setters. An activity
 * lifecycle callback tracks how many activities exist and keeps two HandlerThreads alive only
 * while that number is above zero. Because instance is assigned in onCreate, getInstance and
 * getApiUrl work only after the application has been created.
 */
package com.dalvevio.solvalix.test;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.HandlerThread;

import androidx.annotation.RequiresApi;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.cache.common.CacheErrorLogger;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.manager.AdManager;
import com.dalvevio.solvalix.test.manager.SysManager;
import com.kochava.base.Tracker;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.ImageManager;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;
import utils.AppLogger;

/**
 * Implements UncaughtExceptionHandler so that it can install itself as the default handler in
 * onCreate and chain to the handler it replaces.
 */
public class MyApplication extends MultiDexApplication implements Thread.UncaughtExceptionHandler {

    /**
     * Stays empty until onCreate picks the address by package name.
     */
    private String baseUrl = "";
    private Boolean emulatorFlag = false;

    private int count = 0;
    private JSONObject configJson = null;
    private String token = "";
    private boolean deepLinkActive = false;

    /**
     * Both statics point to the same object once onCreate runs; before that they are null.
     */
    public static MyApplication instance;
    public static MyApplication application;
    /**
     * The handler that was the default before onCreate replaced it; uncaughtException forwards to
     * it.
     */
    private Thread.UncaughtExceptionHandler previousHandler;
    private String deepLinkData = "";
    private String deepLinkAction = "";
    public HandlerThread safetyNetThread;
    public HandlerThread calculationThread;
    /**
     * Number of activities created and not yet destroyed; it drives the start and stop of the two
     * HandlerThreads.
     */
    private int activityCount = 0;

    public static MyApplication getInstance() {
        return instance;
    }
    /**
     * Holds string resource ids of tab titles, not view ids.
     */
    private int[] tabIds;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void initPlatformHooks(){

    }

    @Override
    protected void attachBaseContext(Context base) {
        // Installs MultiDex so that classes in secondary dex files can be loaded on platforms
        // without native multidex support.
        MultiDex.install(this);
        super.attachBaseContext(base);
    }

    public String getDeepLinkAction() {
        return deepLinkAction;
    }

    public String getDeepLinkData() {
        return deepLinkData;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public Boolean getEmulatorFlag() {
        return emulatorFlag;
    }

    public int getCount() {
        return count;
    }

    public String getToken() {
        return token;
    }

    public static String getApiUrl(){
        String apiUrl = "";
        // The choice rests only on whether the package name contains ".test"; any other name gets
        // the https address.
        if(MyApplication.getInstance().getPackageName().contains(".test")){
            apiUrl = "http://test.mobile.service.example/Slot_Prototype_Prize";
        }else {
            apiUrl = "https://mobile.service.example/Slot_Prototype_Prize";
        }
        return apiUrl;
    }

    public int[] getTabIds(){
        return tabIds;
    }

    public boolean isDeepLinkActive(){
        return deepLinkActive;
    }

    public Boolean isRealDevice(){
        SharedPreferences sharedPreferences = getSharedPreferences("FMC_DS_EMU", MODE_PRIVATE);
        // The expected value is the SHA-256 of AppConfig.emulatorKeyPrefix followed by "false"; if
        // hashing throws, the unhashed text is compared instead.
        String realDevice = AppConfig.emulatorKeyPrefix + "false";
        try {
            realDevice = SdkUtils.sha256(realDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns false only when the stored isEmulator string matches that value exactly; a
        // missing key is read as the empty default string.
        return !sharedPreferences.getString("isEmulator", "").equals(realDevice);
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {

        // Assigned before everything else in onCreate, so any later step that calls getInstance or
        // getApiUrl sees this object.
        instance = this;
        application = this;
        SysManager.ToastHelper.getInstance(getApplicationContext());

        // The current default handler is saved before this object replaces it, so
        // uncaughtException can still hand every crash on to it.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);

        AppLogger.logError("onCreate 1 > branchio");
        io.branch.referral.b.P(this);

        // #1. fresco
        AppLogger.logError("onCreate 2 > fresco");
        // The image cache lives under the app's external Pictures directory plus the label from
        // AppConfig.bannerInfoMap for this package name; mkdirs also creates any missing parent
        // directories.
        File file = new File(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + AppConfig.bannerInfoMap.get(getPackageName()).label);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Cache errors are only logged, never rethrown. The cache folder is image_cache inside
        // that directory, with cache version 1.
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(this).setCacheErrorLogger(new CacheErrorLogger() {
            @Override
            public void logError(CacheErrorCategory category, Class<?> clazz, String message, Throwable throwable) {
                DebugLog.error("Fresco CacheError", category + ":" + message);
            }
        }).setVersion(1).setBaseDirectoryName("image_cache").setBaseDirectoryPath(file).build();
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setResizeAndRotateEnabledForNetwork(true)
                .setMainDiskCacheConfig(diskCacheConfig)
                .build();
        // Fresco must be initialized before any Fresco view or pipeline is used, which is why this
        // happens early in onCreate.
        Fresco.initialize(this, config);

        // #2. domain name
        AppLogger.logError("onCreate 3 > domain");

        // Uses the same package-name test as getApiUrl: ".test" in the name selects the
        // development host over plain http, and any other name selects the https host.
        if (getPackageName().contains(".test")) {
            baseUrl = "http://devmobile.portal.example/";
        } else {
            baseUrl = "https://mobile.portal.example/";
        }

        ImageManager.getInstance().initLoader(this);

        // Default list of five tab title ids, used until loadTabIds is called.
        tabIds = new int[] {
                R.string.problemTypes_earnPoints,
                R.string.problemTypes_bonusExchange,
                R.string.tab_entertainment_index, R.string.game_center_title,

                R.string.main_tab_pre_register
        };

        // start the worker threads with the first activity and stop them after the last one
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Example: the first activity finds the count at 0 and starts both threads, and a
                // second one only raises it to 2. Destroying one leaves 1 and the threads keep
                // running; destroying the last brings it to 0 and quits both. A later activity
                // then starts new threads, so the public thread fields must be read again rather
                // than cached.
                if (activityCount == 0) {
                    safetyNetThread = new HandlerThread("SafetyNet task");
                    safetyNetThread.start();
                    calculationThread = new HandlerThread("calculation task");
                    calculationThread.start();
                }
                activityCount++;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activityCount--;
                if (activityCount == 0) {
                    quitThread(calculationThread);
                    quitThread(safetyNetThread);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }
        });



        //Facebook Setting
        AppLogger.logError("onCreate 4 > facebook");
        //Kochava Setting
        AppLogger.logError("onCreate 5 > kochava");
        // The Kochava app GUID here and the AppsFlyer dev key below are both looked up by package
        // name in AppConfig, so each package name gets its own value.
        Tracker.configure(new Tracker.Configuration(getApplicationContext()).setAppGuid(AppConfig.kochavaAppGuids.get(getPackageName())));

        //AppsFlyer Setting
        AppLogger.logError("onCreate 6 > AppsFlyer");
        AppsFlyerLib.getInstance().setDebugLog(false);

        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                // Conversion and attribution maps are only written to the debug log; nothing here
                // stores them.
                for (String attrName : conversionData.keySet())
                    AppLogger.logDebug("AppsFlyerLib", "attribute: " + attrName + " = " + conversionData.get(attrName));
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                AppLogger.logDebug("AppsFlyerLib", "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet())
                    AppLogger.logDebug("AppsFlyerLib", "attribute: " + attrName + " = " + conversionData.get(attrName));
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                AppLogger.logDebug("AppsFlyerLib", "error onAttributionFailure : " + errorMessage);
            }
        };
        AppsFlyerLib.getInstance().init(AppConfig.appsFlyerDevKeys.get(getPackageName()), conversionListener, getApplicationContext());
        // start comes after init, which supplies the dev key and the conversion listener.
        AppsFlyerLib.getInstance().start(this);

        super.onCreate();

        initPlatformHooks();


        AdManager adManager = AdManager.getInstance(getApplicationContext());
        adManager.initAds();



    }
    public boolean isFeatureEnabled() {
        return false;
    }


    public void loadTabIds() {
        SharedPreferences sharedPreferences = this.getSharedPreferences("DalveVio_Token", MODE_PRIVATE);
        // The four-entry list is chosen only when MyCountry is present in the DalveVio_Token
        // preferences and equals "TAIWAN"; a missing key or any other value gives three entries
        // without the entertainment tab. The "TAIWAN" default in getString never takes effect,
        // because contains is checked first.
        if (sharedPreferences.contains("MyCountry") && sharedPreferences.getString("MyCountry", "TAIWAN").equals("TAIWAN")) {
            tabIds = new int[]{R.string.problemTypes_earnPoints, R.string.problemTypes_bonusExchange, R.string.tab_entertainment_index, R.string.game_center_title};
        } else {
            tabIds = new int[]{R.string.problemTypes_earnPoints, R.string.problemTypes_bonusExchange, R.string.game_center_title};
        }
   }

    public void setDeepLinkAction(String deepLinkAction) {
        this.deepLinkAction = deepLinkAction;
    }

    public void setDeepLinkData(String deepLinkData) {
        this.deepLinkData = deepLinkData;
    }

    public void setEmulatorFlag(Boolean emulatorFlag) {
        this.emulatorFlag = emulatorFlag;
    }

    public void setCount(int count) {
        this.count = count;
    }

    // The crash text is kept for SplashScreen to send on the next start; the previous handler then
    // ends the process as usual.
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // printStackTrace on a StringWriter renders the full trace, including causes, into one
        // string.
        java.io.StringWriter trace = new java.io.StringWriter();
        e.printStackTrace(new java.io.PrintWriter(trace));
        // commit writes to disk synchronously, unlike apply, so the trace is saved before the
        // handler call below ends the process.
        getSharedPreferences("CrashLog", MODE_PRIVATE).edit().putString("CrashLog", trace.toString()).commit();
        // If there was no earlier default handler, nothing is forwarded after saving.
        if (previousHandler != null) {
            previousHandler.uncaughtException(t, e);
        }
    }

    // True while the version check is waiting for its answer (setEmulatorFlag).
    public boolean getFirstWSGroupTest() {
        // Boolean.TRUE.equals also returns false when emulatorFlag has been set to null.
        return Boolean.TRUE.equals(emulatorFlag);
    }

    public void setDeepLinkActive(boolean deepLinkActive) {
        this.deepLinkActive = deepLinkActive;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void quitThread(HandlerThread thread) {
        // The null check covers threads that were never created, and isAlive skips threads that
        // have already ended.
        if (thread != null && thread.isAlive()) {
            // quitSafely lets messages that are already due be handled before the looper stops,
            // while messages scheduled for later are dropped.
            thread.quitSafely();
        }
    }
}
