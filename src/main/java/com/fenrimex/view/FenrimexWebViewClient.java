/*
 * Handles WebView callbacks for a FenrimexAdView. When a page finishes and the view has autoResize
 * on, it resizes the WebView to a size parsed from the URL. Every link navigation is handed to an
 * external browsable activity instead of loading inside the WebView.
 */
package com.fenrimex.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenrimex.utils.Logger;

class FenrimexWebViewClient extends WebViewClient {
  final FenrimexAdView adView;

  FenrimexWebViewClient(FenrimexAdView fenrimexAdView) {
    this.adView = fenrimexAdView;
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);
    Logger.d(FenrimexAdView.TAG, "load page finish url: %s", url);
    if (adView.autoResize) {
      // size[0] becomes the width and size[1] the height; each is treated as dp and converted to
      // pixels with the display density and then truncated, so 320 dp at density 2 gives 640 px.
      int[] size = FenrimexAdView.parseUrlSize(url);
      int width =
          (int)
              TypedValue.applyDimension(
                  TypedValue.COMPLEX_UNIT_DIP, size[0], adView.getResources().getDisplayMetrics());
      int height =
          (int)
              TypedValue.applyDimension(
                  TypedValue.COMPLEX_UNIT_DIP, size[1], adView.getResources().getDisplayMetrics());

      // A zero in either dimension leaves the existing layout params untouched.
      if (width != 0 && height != 0) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
      }
    }
  }

  @Override
  public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
    super.onReceivedError(view, request, error);
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {

    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.addCategory(Intent.CATEGORY_BROWSABLE);
    intent.setData(Uri.parse(url));
    try {
      view.getContext().startActivity(intent);
    } catch (ActivityNotFoundException e) {
      Logger.d(FenrimexAdView.TAG, "no activity to handle url: %s", url);
    }
    // Returning true stops the WebView from loading the URL itself, even when no activity could
    // open it.
    return true;
  }
}
