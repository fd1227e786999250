/*
 * Wraps an already inflated view tree and exposes four of its descendants as typed, final fields.
 * bind is the only way to build an instance: it finds every child by id, fails as a whole if any
 * is absent, and otherwise hands them to the private constructor. getRoot then always returns the
 * same root that bind was given.
 */
package com.dalvevio.solvalix.test.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvevio.solvalix.R;

/**
 * Holds the views of frag_sharing_links_mission_detail; bind looks them up under the root.
 */
public final class PlaceholderBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final Button saveAllBtn;

  @NonNull
  public final LinearLayout linkList;

  @NonNull
  public final TextView textHint;

  @NonNull
  public final RecyclerView imageList;

  /**
   * Private, so every instance comes from bind, which has already checked that no argument is
   * null.
   */
  private PlaceholderBinding(@NonNull View rootView, @NonNull Button saveAllBtn,
      @NonNull LinearLayout linkList, @NonNull TextView textHint, @NonNull RecyclerView imageList) {
    this.rootView = rootView;
    this.saveAllBtn = saveAllBtn;
    this.linkList = linkList;
    this.textHint = textHint;
    this.imageList = imageList;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PlaceholderBinding bind(@NonNull View rootView) {
    Button saveAllBtn = ViewBindings.findChildViewById(rootView, R.id.save_all_btn);
    LinearLayout linkList = ViewBindings.findChildViewById(rootView, R.id.link_list);
    TextView textHint = ViewBindings.findChildViewById(rootView, R.id.text_hint);
    RecyclerView imageList = ViewBindings.findChildViewById(rootView, R.id.image_list);
    // All four results are checked together, so the message names the layout rather than the id
    // that was not found. A view of the wrong type would already have thrown ClassCastException at
    // its assignment above.
    if (saveAllBtn == null || linkList == null || textHint == null || imageList == null) {
      throw new NullPointerException("Missing required view in frag_sharing_links_mission_detail");
    }
    return new PlaceholderBinding(rootView, saveAllBtn, linkList, textHint, imageList);
  }
}
