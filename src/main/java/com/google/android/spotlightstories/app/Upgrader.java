/*
 * Reports the user's stories to the billing backend for retroactive free-show redemption until a
 * success flag in Settings stops further reports. reportUnreportedShows starts an account pick.
 * Its callback merges the user's stories with the mock stories that are installed and passes the
 * list to redeemFreeShowRetroactive, whose success sets the flag.
 */
package com.google.android.spotlightstories.app;

import android.app.Activity;

import com.google.android.spotlightstories.app.service.MockData;
import com.google.android.spotlightstories.app.service.Story;
import com.google.android.spotlightstories.app.service.StoryManager;
import com.google.android.spotlightstories.spotlightbilling.SpotlightShowManager.CSpotlightShowManager;
import com.google.android.spotlightstories.spotlightbilling.SpotlightShowManager.ISpotlightShowManager;

import java.util.Arrays;
import java.util.List;

public class Upgrader {

    private static String TAG = Upgrader.class.getSimpleName();
    private static Upgrader instance;
    private StoryManager sMgr;
    private Activity ctx;
    

    /**
     * Lazily created singleton: only the first call's manager and activity are kept, and arguments
     * passed to later calls are ignored.
     */
    public static Upgrader getInstance(StoryManager mgr, Activity ctx) {
        if(instance==null){
            instance = new Upgrader(mgr,  ctx);
        }
        return instance;
    }

    private Upgrader( StoryManager sMgr,  Activity ctx){
        this.sMgr = sMgr;
        this.ctx = ctx;
    }

    private ISpotlightShowManager.IAsynchCompleteCallback<Boolean> reportShowsRetroCallback = new ISpotlightShowManager.IAsynchCompleteCallback<Boolean>() {
        @Override
        public void onComplete(Boolean success) {
            if(success){
                List<Story> stories = sMgr.getMyStories();
                final List<Story> mockStories = Arrays.asList(MockData.getStories());
                for (Story mockStory:mockStories) {
                    // A mock story is added only when it is installed and not already in the list,
                    // which relies on Story equality to avoid duplicates.
                    if(sMgr.getInstallStatus(mockStory)== StoryManager.InstallStatus.INSTALLED && !stories.contains(mockStory)){
                        stories.add(mockStory);
                    }
                }
                // With nothing to report, the flag stays unset, so the next call tries again.
                if (!stories.isEmpty()) {
                    CSpotlightShowManager.getInstance().redeemFreeShowRetroactive(stories,
                            new ISpotlightShowManager.IAsynchCompleteCallback<Boolean>() {
                                @Override
                                public void onComplete(Boolean success) {
                                    if (success) {
                                        Settings.getInstance().setPerformedRetroStoryReport();
                                    }
                                }
                            });
                }
            }
        }
    };

    public synchronized void reportUnreportedShows() {
        // The account check completes at once when an account is stored; the callback then
        // reports and, on success, sets the flag that ends these reports.
        if (!Settings.getInstance().havePerformedRetroStoryReport()) {
            CSpotlightShowManager.getInstance().displayAccountPicker(reportShowsRetroCallback, ctx);
        }
    }
}
