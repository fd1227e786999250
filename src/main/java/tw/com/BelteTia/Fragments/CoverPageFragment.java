/*
 * Shows the cover page. Creating its view casts the hosting activity to MainView, tells it to show
 * its empty state and sets the screen name. Each start logs a screen view to Firebase Analytics
 * and, when the app's package has an entry in the conversion map, reports that conversion id.
 */
package tw.com.BelteTia.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.AppConfig;
import com.google.firebase.analytics.FirebaseAnalytics;

import tw.com.BelteTia.CustomSDK.AnalyticsHelper;
import tw.com.BelteTia.Interfaces.MainView;

public class CoverPageFragment extends Fragment {
    private MainView host;
    public static String pageName = "P2G_10_Cover_Page";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.p2g_10_cover_page, container, false);
        // The hosting activity must implement MainView, or this cast throws ClassCastException.
        host= (MainView) getActivity();
        host.onEmptyState();
        host.setScreenName("1_Cover_Page");
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        AnalyticsHelper.trackScreen(firebaseAnalytics, getActivity(), pageName, CoverPageFragment.class);

        //report a conversion if one is configured for this package
        String packageName = getActivity().getPackageName();
        // A package with no entry in the map gets null, so no conversion is reported.
        String conversionId = AppConfig.conversionIds.get(packageName);
        if (conversionId != null)
            com.google.ads.conversiontracking.b.c(getActivity().getApplicationContext(), conversionId, null);
    }
}
