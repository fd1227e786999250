/*
 * Binds the activity_sharing_images_wall layout: three image views, a page text and a ViewPager
 * under a RelativeLayout root. Callers use inflate, which builds the tree and may add it to a
 * parent, and inflate then calls bind. bind looks up each child in a fixed order and either builds
 * the binding or throws, naming the first id it could not find. The fields are final and set once,
 * so the binding keeps the views that were found at bind time.
 */
package com.dalvevio.solvalix.test.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.dalvevio.solvalix.R;

public final class SharingImagesWallBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView btSelector;

  @NonNull
  public final ImageView ivDownloadImage;

  @NonNull
  public final ImageView ivShareImage;

  @NonNull
  public final TextView tvPages;

  @NonNull
  public final ViewPager vpContent;

  private SharingImagesWallBinding(@NonNull RelativeLayout rootView, @NonNull ImageView btSelector,
      @NonNull ImageView ivDownloadImage, @NonNull ImageView ivShareImage,
      @NonNull TextView tvPages, @NonNull ViewPager vpContent) {
    this.rootView = rootView;
    this.btSelector = btSelector;
    this.ivDownloadImage = ivDownloadImage;
    this.ivShareImage = ivShareImage;
    this.tvPages = tvPages;
    this.vpContent = vpContent;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SharingImagesWallBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes have no parent to resolve against, and the
    // view is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SharingImagesWallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so inflate returns the layout's own root rather than the parent,
    // which is what bind needs. When attachToParent is true, parent must be non-null because
    // addView is called on it.
    View root = inflater.inflate(R.layout.activity_sharing_images_wall, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SharingImagesWallBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its id.
    int id;
    // id always holds the last id tried. A null result breaks out of the labeled block and skips
    // the return, so the code after the block sees exactly the failing id. For example, if
    // bt_selector is found but iv_download_image is not, id equals R.id.iv_download_image when the
    // block is left.
    missingId: {
      id = R.id.bt_selector;
      ImageView btSelector = ViewBindings.findChildViewById(rootView, id);
      if (btSelector == null) {
        break missingId;
      }

      id = R.id.iv_download_image;
      ImageView ivDownloadImage = ViewBindings.findChildViewById(rootView, id);
      if (ivDownloadImage == null) {
        break missingId;
      }

      id = R.id.iv_share_image;
      ImageView ivShareImage = ViewBindings.findChildViewById(rootView, id);
      if (ivShareImage == null) {
        break missingId;
      }

      id = R.id.tv_pages;
      TextView tvPages = ViewBindings.findChildViewById(rootView, id);
      if (tvPages == null) {
        break missingId;
      }

      id = R.id.vp_content;
      ViewPager vpContent = ViewBindings.findChildViewById(rootView, id);
      if (vpContent == null) {
        break missingId;
      }

      // The root is cast, so a root that is not a RelativeLayout throws ClassCastException here
      // even when all five children were found.
      return new SharingImagesWallBinding((RelativeLayout) rootView, btSelector, ivDownloadImage,
          ivShareImage, tvPages, vpContent);
    }
    // getResourceName gives a "package:type/name" string, which produces messages such as "Missing
    // required view with ID: <package>:id/tv_pages".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
