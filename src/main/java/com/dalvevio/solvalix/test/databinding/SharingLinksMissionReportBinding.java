/*
 * Binds frag_sharing_links_mission_report, whose root is a SwipeRefreshLayout holding a
 * RecyclerView, a BarChart and a title TextView. inflate builds the tree and passes it to bind.
 * bind finds the three children in order and throws with the id of the first one it could not
 * find. The root fills two fields: rootView and refreshLayout point to the same object.
 */
package com.dalvevio.solvalix.test.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvevio.solvalix.R;

import tw.com.BelteTia.CustomSDK.BarChart;

public final class SharingLinksMissionReportBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final RecyclerView rewardList;

  @NonNull
  public final BarChart sharingReportBarChart;

  @NonNull
  public final TextView sharingReportDividerListTitle;

  /**
   * Same object as rootView and as the value getRoot returns, so refresh state set through either
   * reference is shared.
   */
  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  private SharingLinksMissionReportBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull RecyclerView rewardList, @NonNull BarChart sharingReportBarChart,
      @NonNull TextView sharingReportDividerListTitle, @NonNull SwipeRefreshLayout refreshLayout) {
    this.rootView = rootView;
    this.rewardList = rewardList;
    this.sharingReportBarChart = sharingReportBarChart;
    this.sharingReportDividerListTitle = sharingReportDividerListTitle;
    this.refreshLayout = refreshLayout;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SharingLinksMissionReportBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and false mean the tree is returned unattached and its root's layout_
    // attributes are not resolved.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SharingLinksMissionReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the SwipeRefreshLayout itself is returned and bound. A true
    // attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.frag_sharing_links_mission_report, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SharingLinksMissionReportBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its id.
    int id;
    // Only three ids are searched. The refresh layout is the root, so it is never looked up. If
    // reward_list is absent, the later two lookups do not run and reward_list is reported.
    missingId: {
      id = R.id.reward_list;
      RecyclerView rewardList = ViewBindings.findChildViewById(rootView, id);
      if (rewardList == null) {
        break missingId;
      }

      id = R.id.sharing_report_BarChart;
      BarChart sharingReportBarChart = ViewBindings.findChildViewById(rootView, id);
      if (sharingReportBarChart == null) {
        break missingId;
      }

      id = R.id.sharing_report_divider_list_title;
      TextView sharingReportDividerListTitle = ViewBindings.findChildViewById(rootView, id);
      if (sharingReportDividerListTitle == null) {
        break missingId;
      }

      // findChildViewById searches below the given view, not the view itself, so the root is taken
      // by cast instead of by id. A root of another type throws ClassCastException here.
      SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) rootView;

      return new SharingLinksMissionReportBinding((SwipeRefreshLayout) rootView, rewardList,
          sharingReportBarChart, sharingReportDividerListTitle, refreshLayout);
    }
    // Converts the failing id to a name such as "<package>:id/sharing_report_divider_list_title"
    // for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
