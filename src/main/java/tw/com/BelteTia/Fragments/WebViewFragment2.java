/*
 * Shows a web page in a WebView inside a lazily built BaseFragment2, reached through one cached
 * instance.
 */
package tw.com.BelteTia.Fragments;

import android.os.Bundle;
import android.webkit.WebView;

import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.fragment.BaseFragment2;

public class WebViewFragment2 extends BaseFragment2 {

  public String pageUrl = "http://www.webpage.example/?page_id=4712";
  private static WebViewFragment2 instance = null;

  /**
   * Lazily creates the shared fragment; onDestroyViewLazy clears it, so the next call builds a new
   * one.
   */
  public static WebViewFragment2 getInstance() {
    if (instance == null) { instance = new WebViewFragment2();}
    return instance;
  }

  @Override
  public void onFragmentStartLazy() {
    super.onFragmentStartLazy();
  }

  @Override
  public void onStopLazy() {
    super.onStopLazy();
  }

  @Override
  protected void onCreateViewLazy(Bundle savedInstanceState) {
    super.onCreateViewLazy(savedInstanceState);
    // The page address goes through utils.ServerSetting.apply before loading.
    setContentView(R.layout.webview_fragment);
    ((WebView) findViewById(R.id.webPlayer)).loadUrl(utils.ServerSetting.apply(pageUrl));
  }

  @Override
  public void onDestroyViewLazy() {
    super.onDestroyViewLazy();
    // Clears the cache only if it still points to this fragment.
    if (instance == this) { instance = null; }
  }
}
