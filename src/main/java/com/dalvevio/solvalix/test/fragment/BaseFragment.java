/*
 * Base fragment whose subclasses build their view inside onInflateContent by calling inflateView
 * or setRootView. onCreateView first stores the inflater and container so that inflateView can use
 * them. It then returns the root set there, or the default Fragment view when none was set.
 * onDestroyView clears the root, container and inflater, so findChildView then returns null and
 * inflateView works only during onCreateView. The dialog helpers cast the host activity to
 * BaseActivity.
 */
package com.dalvevio.solvalix.test.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.activity.BaseActivity;

import tw.com.BelteTia.CustomSDK.MyVariants.MaterialDialogWrapper.DialogCallback;

public class BaseFragment
        extends Fragment {
    private Context appContext;
    private View rootView;
    private ViewGroup container;
    protected LayoutInflater layoutInflater;

    /**
     * A Handler built without a Looper binds to the constructing thread's looper, so runnables
     * posted from worker threads run on that thread.
     */
    protected Handler handler = new Handler();

    public BaseFragment() {
    }

    public View findChildView(int id) {
        if (this.rootView != null) {
            return this.rootView.findViewById(id);
        }
        return null;
    }

    public Context getAppContext() {
        return this.appContext;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context is kept instead of the activity so it stays valid after the
        // activity goes away; getActivity is non-null during onCreate.
        this.appContext = getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.layoutInflater = inflater;
        this.container = container;

        onInflateContent(savedInstanceState);

        // No subclass set a root in onInflateContent, so the base Fragment decides the view.
        if (this.rootView == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        return this.rootView;
    }

    public void onDestroy() {
        Log.d("TAG", "onDestroy() : ");
        super.onDestroy();
    }

    public void onDestroyView() {
        super.onDestroyView();

        // The old view tree is dropped so it is not held after destruction; a recreated view
        // inflates a new one.
        this.rootView = null;
        this.container = null;
        this.layoutInflater = null;
    }

    public void onDetach() {
        Log.d("TAG", "onDetach() : ");
        super.onDetach();
    }

    public View getRootView() {
        return this.rootView;
    }

    protected void onInflateContent(Bundle savedInstanceState) {
    }

    public void inflateView(int layoutId) {
        // The container is given only for layout params; attach is false because the fragment
        // manager adds the returned view itself.
        setRootView(this.layoutInflater.inflate(layoutId, this.container, false));
    }

    public void setRootView(View view) {
        this.rootView = view;
    }

    protected void showNetworkErrorDialog(String errorMsg, DialogCallback callback) {
        ((BaseActivity) getActivity())
                .showDialog(getString(R.string.soft_game_network_error), errorMsg, getString(R.string.Retry), getString(R.string.cancel_button), true, callback);
    }

    protected void showNetworkUnstableDialog(DialogCallback callback) {
        ((BaseActivity) getActivity())
                .showDialog(getString(R.string.soft_game_network_error), getString(R.string.your_internet_is_unstable_try_again_later), getString(R.string.Retry), getString(R.string.cancel_button), true, callback);
    }

    protected void showPromptDialog(String errorMsg, DialogCallback callback) {
        ((BaseActivity) getActivity())
                .showDialog(getString(R.string.dlg_title_prompt), errorMsg, getString(R.string.close_button), null, false, callback);
    }
}
