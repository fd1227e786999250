package com.fenrimex.view;

import android.content.Context;
import android.webkit.WebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Web ad view. With autoResize on, it takes the size named in the finished page's URL
 * ("<width>x<height>" in dp, e.g. ".../300x250/ad.html"); clicked links open in the browser.
 */
public class FenrimexAdView extends WebView {
    static final String TAG = "FenrimexAdView";

    private static final Pattern SIZE = Pattern.compile("(\\d+)x(\\d+)");

    boolean autoResize = true;

    public FenrimexAdView(Context context) {
        super(context);
        setWebViewClient(new FenrimexWebViewClient(this));
    }

    /**
     * Returns {width, height} in dp, or {0, 0} when the URL names no size.
     */
    static int[] parseUrlSize(String url) {
        Matcher matcher = SIZE.matcher(url == null ? "" : url);
        if (matcher.find()) {
            return new int[] {Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2))};
        }
        return new int[] {0, 0};
    }
}
