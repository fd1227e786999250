/*
 * Turns the provider-list response, or a failure, into a Runnable posted on the core's handler, so
 * loadProviders and the status listener run on that handler's thread.
 */
package com.fenrimex.core;

import com.fenrimex.model.ProviderConfig;
import com.fenrimex.error.FenrimexException;
import com.fenrimex.network.ResponseCallback;
import com.fenrimex.utils.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ProviderResponseHandler implements ResponseCallback {
    final FenrimexCore core;

    ProviderResponseHandler(FenrimexCore core) {
        this.core = core;
    }

    public void onError(FenrimexException error) {
        // A saved provider config is the fallback; only when none is stored does the original
        // error reach the listener.
        ArrayList providers = this.core.ruleCache.loadConfig(false);
        if (providers != null) {
            this.core.handler.post(new CachedProvidersLoadedTask(this, providers));
        } else {
            this.core.handler.post(new ProviderFailureTask(this, error));
        }
    }

    public void onSuccess(String body) {
        try {
            JSONObject jsonObject = new JSONObject(body);
            String packageName = jsonObject.getString("package");

            Logger.d(FenrimexCore.TAG, "Package: %s", this.core.builder.context.getPackageName());

            // Unless skipPackageCheck is set, the server's package must equal this app's package
            // exactly, or nothing is saved or loaded.
            if (!this.core.builder.skipPackageCheck && !this.core.builder.context.getPackageName().equals(packageName)) {
                this.core.handler.post(new PackageMismatchTask(this));
                return;
            }

            JSONArray providerArray = jsonObject.getJSONArray("provider");
            // The raw array is stored before parsing, in the same ruleCache that onError reads
            // back with loadConfig.
            this.core.ruleCache.saveConfig(providerArray.toString());
            ArrayList providers = ProviderConfig.parseList(providerArray);
            this.core.handler.post(new ProvidersLoadedTask(this, providers));
        } catch (JSONException e) {
            e.printStackTrace();
            this.core.handler.post(new JsonErrorTask(this));
        }

    }
}
