/*
 * Defers a fragment's resume work until the host StoryServiceActivity has a bound service. The
 * fragment registers with the host on attach and unregisters on detach. The host calls
 * onServiceConnection from its connection callback to replay a resume that happened before
 * binding.
 */
package com.google.android.spotlightstories.app;

import android.app.Activity;
import android.app.Fragment;

import com.google.android.spotlightstories.app.service.StoryManager;

public class StoryServiceFragment
        extends Fragment {
    
    private StoryServiceActivity mHost;
    private boolean mUnconnectedResume = false;
    
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        if (activity instanceof StoryServiceActivity) {
            mHost = (StoryServiceActivity) activity;
            mHost.addServiceFragment(this);
        } else {
            // Only a StoryServiceActivity can supply the service, so any other host fails at
            // attach time.
            throw new IllegalStateException(
                    "StoryServiceFragment must be attached to a StoryServiceActivity");
        }
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        if (mHost != null) {
            mHost.removeServiceFragment(this);
            mHost = null;
        }
    }
    
    public StoryManager getManager() {
        return mHost != null ? mHost.getStoryManager() : null;
    }
    
    /**
     * The host calls this after setting its service, so onConnectedResume here sees a non-null
     * getManager.
     */
    void onServiceConnection() {
        if (mUnconnectedResume) {
            mUnconnectedResume = false;
            onConnectedResume();
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if (getManager() == null) {
            mUnconnectedResume = true;
        } else {
            onConnectedResume();
        }
    }
    
    protected void onConnectedResume() {
    
    }
}
