/*
 * Binds the views of one layout to typed fields so callers reach them without repeated lookups.
 * Both inflate overloads inflate the layout unattached, optionally add it to the parent, and hand
 * the root to bind. bind looks up every required child by id and builds the binding only when all
 * of them are found. If any is missing, it throws an exception that names the first id it could
 * not find. The root view must be a RelativeLayout, because bind casts it to one.
 */
package com.dalvevio.solvalix.test.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvevio.solvalix.R;
import com.google.android.material.appbar.AppBarLayout;

import tw.com.BelteTia.CustomSDK.ViewPager.PagerSlidingTabStrip;
import tw.com.BelteTia.CustomSDK.ViewPager.SwipableViewPager;

public final class SharingLinksMissionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final NestedScrollView nestedScrollView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final PagerSlidingTabStrip tabStrip;

  @NonNull
  public final TextView tvSubmit;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final SwipableViewPager viewPager;

  private SharingLinksMissionBinding(@NonNull RelativeLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull NestedScrollView nestedScrollView, @NonNull ProgressBar progressBar,
      @NonNull PagerSlidingTabStrip tabStrip, @NonNull TextView tvSubmit,
      @NonNull TextView tvTitle, @NonNull SwipableViewPager viewPager) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.coordinatorLayout = coordinatorLayout;
    this.nestedScrollView = nestedScrollView;
    this.progressBar = progressBar;
    this.tabStrip = tabStrip;
    this.tvSubmit = tvSubmit;
    this.tvTitle = tvTitle;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SharingLinksMissionBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout params declared on the XML root are not generated, and the view
    // is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SharingLinksMissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, even when attachToParent is true, so the view is added just below
    // exactly once; this still passes parent so its layout params are built.
    View root = inflater.inflate(R.layout.p2g_26_sharing_links_mission, parent, false);
    if (attachToParent) {
      // Calling with attachToParent true and a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SharingLinksMissionBinding bind(@NonNull View rootView) {
    // id always holds the id of the last lookup tried, so after a break it names the view that was
    // not found.
    int id;
    // Each failed lookup breaks out of this labelled block to the throw below; reaching the return
    // means all eight views were found.
    missingId: {
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.coordinatorLayout;
      CoordinatorLayout coordinatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      // The field names differ from the layout ids (nsv, pb, psts, vp_content); the ids are the
      // ones declared in the layout.
      id = R.id.nsv;
      NestedScrollView nestedScrollView = ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollView == null) {
        break missingId;
      }

      id = R.id.pb;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.psts;
      PagerSlidingTabStrip tabStrip = ViewBindings.findChildViewById(rootView, id);
      if (tabStrip == null) {
        break missingId;
      }

      id = R.id.tv_submit;
      TextView tvSubmit = ViewBindings.findChildViewById(rootView, id);
      if (tvSubmit == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.vp_content;
      SwipableViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the layout root is not a RelativeLayout.
      return new SharingLinksMissionBinding((RelativeLayout) rootView, appBarLayout,
          coordinatorLayout, nestedScrollView, progressBar, tabStrip, tvSubmit, tvTitle, viewPager);
    }
    // getResourceName turns the int id into its full package:type/name form. For example, if
    // appBarLayout is found but coordinatorLayout is not, id is R.id.coordinatorLayout and the
    // message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
