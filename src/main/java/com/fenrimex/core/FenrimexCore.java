/*
 * Process-wide singleton that owns the HTTP client, the config and rule cache, and the map of
 * loaded ad providers keyed by class name. Builder.build creates the single instance. Its
 * constructor builds the server URL and immediately loads provider config, from the cache when
 * present and otherwise asynchronously from the server through ProviderResponseHandler.
 * loadProviders instantiates each configured provider by reflection, initializes it with the
 * builder's settings and marks the config initialized. The ad slot classes reach the cache and
 * provider map through getInstance, which throws until build has run. destroy and resetCache tear
 * the providers down, and only resetCache loads config again.
 */
package com.fenrimex.core;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.fenrimex.Fenrimex;
import com.fenrimex.cache.CacheManager;
import com.fenrimex.model.ProviderConfig;
import com.fenrimex.network.HttpClient;
import com.fenrimex.provider.BaseProvider;
import com.fenrimex.utils.Clock;
import com.fenrimex.utils.Logger;

import utils.ServerSetting;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Must be initialized before use,
 * FenrimexCore is Singleton class
 *
 * @see FenrimexCore.Builder
 */
public final class FenrimexCore {

    static final String TAG = "FenrimexCore";

    /**
     * Collects the settings read by the core constructor and by each provider's init. The instance
     * keeps this builder object, so setSitemjaiCoreListener later writes into it.
     */
    public static class Builder {
        private String key;
        private boolean logEnabled = false;
        boolean developEnabled = false;
        Context context;
        private String testDevice = null;

        FenrimexCoreStatusListener statusListener;
        boolean skipPackageCheck = false;

        /**
         * Instantiates a new builder.
         *
         * @param context the context
         * @param key     the key
         */
        public Builder(Context context, String key) {
            this.context = context;
            this.key = key;
        }

        /**
         * Build the FenrimexCore
         *
         * @return the built FenrimexCore
         */
        public FenrimexCore build() {
            // A second build throws ExceptionInInitializerError instead of returning the existing
            // instance.
            FenrimexCore.initInstance(this);
            return FenrimexCore.getInstance();
        }

        /**
         * Set up status listener
         *
         * @param listener the listener
         * @return this builder
         */
        public Builder withCoreStatusListener(FenrimexCoreStatusListener listener) {
            this.statusListener = listener;
            return this;
        }

        /**
         * Enable develop mode, passed to each provider on init.
         *
         * @param enable the enable
         * @return this builder
         */
        public Builder withDevelopEnable(boolean enable) {
            this.developEnabled = enable;
            return this;
        }

        /**
         * Enable logging, default false
         *
         * @param enable logEnabled
         * @return this builder
         */
        public Builder withLogEnabled(boolean enable) {
            this.logEnabled = enable;
            return this;
        }

        /**
         * Set the test device id passed to each provider on init
         *
         * @param deviceId test device id
         * @return this builder
         */
        public Builder withTestDevice(String deviceId) {
            this.testDevice = deviceId;
            return this;
        }
    }

    /**
     * Kept after construction: loadProviders, fetchConfig and debug read its context, key, flags
     * and status listener again.
     */
    Builder builder = null;
    /**
     * The no-argument Handler binds to the Looper of the thread running the constructor, so build
     * needs a thread that has one.
     */
    Handler handler;
    private String url;
    private HttpClient network;
    private HashMap<String, BaseProvider> providers;
    /**
     * Set true only at the end of loadProviders. fetchConfig reports 2003 while it is true, and
     * destroy and resetCache clear it.
     */
    private boolean configInitialized = false;
    CacheManager ruleCache;

    /**
     * Assigned only by initInstance and never reset, not even by destroy. After destroy,
     * getInstance still returns the old instance and build still throws.
     */
    private static FenrimexCore instance = null;

    /**
     * The logger is configured first so that later Logger calls honour logEnabled. buildUrl must
     * run before fetchConfig, because fetchConfig formats the config URL from url.
     */
    private FenrimexCore(Builder builder) {
        Logger.setProject("com.fenrimex");
        Logger.setDebugLog(builder.logEnabled);
        this.builder = builder;
        this.handler = new Handler();

        this.network = new HttpClient();
        this.ruleCache = new CacheManager(this.builder.context, this.builder.key);
        this.providers = new HashMap<String, BaseProvider>();

        buildUrl();
        fetchConfig();
    }

    private static void initInstance(Builder builder) {
        if (instance == null) {
            instance = new FenrimexCore(builder);
        } else {
            throw new ExceptionInInitializerError("Already init FenrimexCore");
        }
    }

    /**
     * Gets instance. Throws if {@link com.fenrimex.core.FenrimexCore.Builder#build()} has not been called.
     *
     * @return the instance
     */
    public static FenrimexCore getInstance() {
        // ExceptionInInitializerError is an Error, so callers catching only Exception do not stop
        // it.
        if (instance == null) {
            throw new ExceptionInInitializerError("Not init FenrimexCore");
        }

        return instance;
    }

    /**
     * Destroys all providers and clears the cache and network.
     */
    public void destroy() {
        // Each provider is destroyed before the map is cleared. The raw Map.Entry type makes the
        // cast necessary.
        for (Map.Entry entry: providers.entrySet()) {
            BaseProvider provider = (BaseProvider) entry.getValue();
            provider.destroy();
        }

        providers.clear();
        // destroy uses clearCache while resetCache uses clearFiles. After shutdown the network
        // client is not replaced, and resetCache keeps using this same client.
        ruleCache.clearCache();

        network.shutdown();
        configInitialized = false;
    }

    /**
     * Debug info of FenrimexCore
     */
    public void debug() {
        Log.d(TAG, "==================================");
        Log.d(TAG, "Adnet key: " + builder.key);
        Log.d(TAG, "Provider cache count: " + ruleCache.getConfigs().size());
        for(ProviderConfig config: ruleCache.getConfigs()){
            String line = String.format("[%s] app id: %s app key: %s", config.className, config.appId, config.appKey);
            Log.d(TAG, line);
        }
        Log.d(TAG, "[config] file last modify time: " + Clock.formatTime(ruleCache.getConfigFileTime()));
        Log.d(TAG, "[config] file cache last modify timestamp: " + ruleCache.getConfigModified());

        Log.d(TAG, "==================================");
    }

    /**
     * Clears cached files and fetches the config again.
     */
    public void resetCache() {
        // Unlike destroy, this keeps the network client. configInitialized must be cleared before
        // fetchConfig, or fetchConfig would report 2003 and stop.
        ruleCache.clearFiles();
        for (BaseProvider provider : providers.values()) {
            provider.destroy();
        }
        providers.clear();
        configInitialized = false;
        // 重新請求一次
        buildUrl();
        fetchConfig();
    }

    /**
     * Set the core status listener.
     *
     * @param listener the listener
     * @see FenrimexCoreStatusListener
     */
    public void setSitemjaiCoreListener(FenrimexCoreStatusListener listener) {
        // Writes into the stored builder, so it only affects later loadProviders and fetchConfig
        // calls. Providers already initialized keep the listener they were given in init.
        this.builder.statusListener = listener;
    }

    /**
     * Whether the config has been initialized.
     *
     * @return the boolean
     */
    public boolean isInitConfig() {
        return configInitialized;
    }

    private void buildUrl() {
        // Joins the fixed base and the app key with a slash, for example key abc gives the base
        // followed by /abc, and then passes the result through ServerSetting.apply. fetchConfig
        // appends the config path to this value.
        this.url = ServerSetting.apply(String.format("%s/%s", "https://ad.adnet.example/app", this.builder.key));
    }

    /**
     * Each config entry must name a class with a public (String, String) constructor, which
     * getConstructor requires, taking appId and appKey. Any reflective failure for one entry
     * reports 1002 through the status listener and moves on to the next. configInitialized becomes
     * true even when the list is empty or every entry failed.
     */
    final void loadProviders(List<ProviderConfig> providers) {
        for (ProviderConfig parameter: providers) {
            Class[] constructorTypes = new Class[] { String.class, String.class };
            Object[] constructorParams = new Object[] { parameter.appId, parameter.appKey };
            try {
                String className = parameter.getProviderName();
                Logger.d(TAG, "Load class name: %s", className);
                // The class is loaded by getProviderName(), but the instance is stored under
                // className. className is the key the ad slots and RuleFetchListener look up.
                Class<?> loadAdpter = Class.forName(parameter.getProviderName());
                BaseProvider provider = (BaseProvider) loadAdpter.getConstructor(constructorTypes).newInstance(constructorParams);
                // Exceptions thrown by init, or by the BaseProvider cast above, are not among the
                // caught types and propagate out of this method.
                provider.init(this.builder.context, this.builder.logEnabled, this.builder.developEnabled, this.builder.testDevice, this.builder.statusListener);
                // A later entry with the same className replaces the earlier instance in the map,
                // and the replaced instance is not destroyed here.
                this.providers.put(parameter.className, provider);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                if (builder.statusListener != null) {
                    builder.statusListener.onFail(1002,"not support ad module");
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                if (builder.statusListener != null) {
                    builder.statusListener.onFail(1002,"not support ad module");
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                if (builder.statusListener != null) {
                    builder.statusListener.onFail(1002,"not support ad module");
                }
            } catch (InstantiationException e) {
                e.printStackTrace();
                if (builder.statusListener != null) {
                    builder.statusListener.onFail(1002,"not support ad module");
                }
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                if (builder.statusListener != null) {
                    builder.statusListener.onFail(1002,"not support ad module");
                }
            }
        }
        configInitialized = true;
    }

    /**
     * Config source order: the cached config is used first, and the server is asked only when the
     * cache returns null.
     */
    private void fetchConfig() {
        if (this.configInitialized) {
            if (this.builder.statusListener != null) {
                this.builder.statusListener.onFail(2003, "Already FenrimexCore init");
            }
            return;
        }

        // Any non-null result counts as cached, including an empty list. In that case providers
        // load synchronously and onSuccess fires before the constructor returns, so a listener set
        // after build misses it.
        ArrayList<ProviderConfig> config =  ruleCache.loadConfig(true);
        if (config != null) {
            loadProviders(config);
            if (this.builder.statusListener != null) {
                this.builder.statusListener.onSuccess();
            }
            return;
        }

        // For example, the built url followed by /config?v= and the SDK version name.
        String configurl = String.format("%s/config?v=%s", this.url, Fenrimex.getSDKVersionName());
        Logger.d(TAG, "Config url: %s", configurl);
        // The request completes asynchronously, and ProviderResponseHandler receives this core to
        // act on the response.
        network.fetchAsync(configurl, new ProviderResponseHandler(this));
    }

    public HttpClient getNetwork() { return network; }
    public String getUrl() { return url; }
    /**
     * Returns the live map rather than a copy. The ad slots and RuleFetchListener read it
     * directly.
     */
    public HashMap<String, BaseProvider> getProvider() { return providers; }
    public CacheManager getFenrimexCache() { return ruleCache; }
}
