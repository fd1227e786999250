package com.dalvevio.solvalix.test.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

/**
 * Holds no views. getRoot always returns null, and there is no inflate or bind method.
 */
public final class PlaceholderBinding implements ViewBinding {
  @Override
  public View getRoot() {
    return null;
  }
}
