// Stand-in for the AdWords conversion tracking SDK's reporter under the obfuscated name the code calls (b.c):
// the same report as AdWordsRemarketingReporter.reportWithConversionId.
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.Map;

public class b {
    public static void c(Context context, String conversionId, Map<String, Object> customParameters) {
        AdWordsRemarketingReporter.reportWithConversionId(context, conversionId, customParameters);
    }
}
