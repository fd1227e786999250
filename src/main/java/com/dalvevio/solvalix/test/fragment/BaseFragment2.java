/*
 * Builds a fragment's content only when it is needed, then relays lifecycle events to that
 * content. onInflateContent installs an empty FrameLayout root and either builds the content at
 * once or waits; setUserVisibleHint builds it the first time the page becomes visible. The
 * contentCreated flag, which every lifecycle override reads, keeps each *Lazy hook from running
 * before onCreateViewLazy. onDestroyView clears the flag so a recreated view builds its content
 * again.
 */
package com.dalvevio.solvalix.test.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A BaseFragment whose content can wait until the page is first shown: with the argument
 * "intent_boolean_lazyLoad" true, onCreateViewLazy runs when the pager makes the page visible.
 * The *Lazy hooks follow the fragment's lifecycle once the content exists.
 */
public class BaseFragment2 extends BaseFragment {
    /**
     * Kept from onInflateContent so that content built later, in setUserVisibleHint, gets the same
     * saved state.
     */
    private Bundle savedState;
    private boolean contentCreated = false;

    @Override
    protected void onInflateContent(Bundle savedInstanceState) {
        savedState = savedInstanceState;
        setRootView(new FrameLayout(getActivity()));
        boolean lazy = getArguments() != null && getArguments().getBoolean("intent_boolean_lazyLoad", false);
        // With the lazy argument absent or false, content is built immediately; with it true,
        // content is built now only if the page is already visible.
        if (!lazy || getUserVisibleHint()) {
            createContent();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The root check skips calls that arrive before onInflateContent, and contentCreated stops
        // the content from being built twice.
        if (isVisibleToUser && getRootView() != null && !contentCreated) {
            createContent();
            // When the fragment is already resumed, onStart and onResume ran before the content
            // existed and skipped their hooks, so those hooks are replayed here in lifecycle
            // order.
            if (isResumed()) {
                onFragmentStartLazy();
                onResumeLazy();
            }
        }
    }

    private void createContent() {
        contentCreated = true;
        onCreateViewLazy(savedState);
    }

    protected void onCreateViewLazy(Bundle savedInstanceState) {
    }

    public void onFragmentStartLazy() {
    }

    public void onResumeLazy() {
    }

    public void onPauseLazy() {
    }

    protected void onStopLazy() {
    }

    protected void onDestroyViewLazy() {
    }

    public void setContentView(int layoutResId) {
        // Replaces any earlier content. This needs the FrameLayout root from onInflateContent;
        // called before that, the root is null and the call fails.
        FrameLayout root = (FrameLayout) getRootView();
        root.removeAllViews();
        LayoutInflater.from(getActivity()).inflate(layoutResId, root, true);
    }

    public View findViewById(int id) {
        return findChildView(id);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (contentCreated) {
            onFragmentStartLazy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (contentCreated) {
            onResumeLazy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (contentCreated) {
            onPauseLazy();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (contentCreated) {
            onStopLazy();
        }
    }

    @Override
    public void onDestroyView() {
        if (contentCreated) {
            onDestroyViewLazy();
        }
        // Reset so that the next view hierarchy starts unbuilt and must run onCreateViewLazy
        // again.
        contentCreated = false;
        super.onDestroyView();
    }
}
