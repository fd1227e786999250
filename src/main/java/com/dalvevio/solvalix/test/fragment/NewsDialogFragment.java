/*
 * Dialog listing the news items passed as a parcelable array under "list". Its close button saves
 * the "don't show again" choice to the preference store before dismissing. The checkbox is hidden
 * unless "showCheck" is true, and with no arguments at all the dialog dismisses itself at once.
 */
package com.dalvevio.solvalix.test.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.adapter.LatestNewsAdapter;
import com.dalvevio.solvalix.test.manager.PreferenceStore;

import tw.com.BelteTia.Interfaces.ItemClickListener;
import utils.AppLogger;

public class NewsDialogFragment
  extends DialogFragment
{
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Removing the title must come before the dialog's content is set, so it is done first.
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    // A null root drops the layout params of the XML root; the dialog hosts the view itself.
    View view = inflater.inflate(R.layout.d_latest_news, null);
    Bundle arguments = getArguments();
    ImageView closeButton = (ImageView)view.findViewById(R.id.xButton);
    RecyclerView newsList = (RecyclerView)view.findViewById(R.id.rv_news);
    newsList.setLayoutManager(new LinearLayoutManager(getActivity()));
    newsList.addItemDecoration(new com.yqritc.recyclerviewflexibledivider.b.a(getContext()).l(R.color.dark_grey).o(0, 0).n());
    CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkBox);
    closeButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
          // Preferences are written only when the checkbox is shown, that is, when "showCheck" was
          // true.
          if (checkBox.getVisibility() == View.VISIBLE)
          {
            AppLogger.logApp("save check box status");
            boolean checked = checkBox.isChecked();
            // The checked state is always stored. When checked, the joined content ids and a fixed
            // version string are stored too; when unchecked, those two keys are removed.
            PreferenceStore.getTokenStore(NewsDialogFragment.this.getContext()).putBoolean("newsSettingCheckboxStatus", checked);
            if (checked)
            {
              // The adapter here is the LatestNewsAdapter set below from the arguments.
              String ids = ((LatestNewsAdapter)newsList.getAdapter()).joinContentIds();
              AppLogger.logApp("ids >> " + ids);
              PreferenceStore.getTokenStore(NewsDialogFragment.this.getContext()).putString("newsSettingIds", ids);
              PreferenceStore.getTokenStore(NewsDialogFragment.this.getContext()).putString("newsSettingVersion", "15.12.52");
            }
            else
            {
              PreferenceStore.getTokenStore(NewsDialogFragment.this.getContext()).remove("newsSettingIds");
              PreferenceStore.getTokenStore(NewsDialogFragment.this.getContext()).remove("newsSettingVersion");
            }
          }
        NewsDialogFragment.this.getDialog().dismiss();
      }
    });
    if (arguments != null)
    {
      // getParcelableArray returns null when "list" is absent, and that is passed to the adapter
      // as it is.
      Parcelable[] list = arguments.getParcelableArray("list");
      newsList.setAdapter(new LatestNewsAdapter(getActivity(), list, new ItemClickListener()
      {
        // Taps and long presses on items do nothing.
        public void onItemClick(View view, int position) {
        }

        public void onItemLongClick(View view, int position) {
        }
      }));

      // getBoolean defaults to false, so a missing "showCheck" also hides the checkbox, and
      // closing then writes no preferences.
      if (!arguments.getBoolean("showCheck"))
      {
        checkBox.setVisibility(View.GONE);
      }
    }
    else
    {
      // Without arguments the dialog is dismissed at once, though the inflated view is still
      // returned.
      getDialog().dismiss();
    }
    return view;
  }
}
