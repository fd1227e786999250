/*
 * Binds the fragment_sharing_images_wall_item layout, a FrameLayout that holds a ProgressBar and a
 * SimpleDraweeView, into typed final fields. inflate creates the tree and passes it to bind. bind
 * finds the progress bar and then the thumbnail, and throws with the id of the first one it could
 * not find.
 */
package com.dalvevio.solvalix.test.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvevio.solvalix.R;

public final class SharingImagesWallItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final SimpleDraweeView thumbnail;

  private SharingImagesWallItemBinding(@NonNull FrameLayout rootView,
      @NonNull ProgressBar progressBar, @NonNull SimpleDraweeView thumbnail) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.thumbnail = thumbnail;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SharingImagesWallItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the item is not attached and its root's layout_
    // attributes are not resolved against a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SharingImagesWallItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the item's own root comes back for bind. A true attachToParent
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_sharing_images_wall_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SharingImagesWallItemBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its id.
    int id;
    // Lookups run in this order. If pb is absent, sdv_thumb is never searched and the message
    // names pb, even when both are missing.
    missingId: {
      id = R.id.pb;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.sdv_thumb;
      SimpleDraweeView thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      // The root is cast, so a root of any other type throws ClassCastException after both
      // children were found.
      return new SharingImagesWallItemBinding((FrameLayout) rootView, progressBar, thumbnail);
    }
    // Turns the numeric id into its resource name, such as "<package>:id/sdv_thumb", so the
    // message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
