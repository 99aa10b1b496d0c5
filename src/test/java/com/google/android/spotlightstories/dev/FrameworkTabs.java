package com.google.android.spotlightstories.dev;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own shadows of TabActivity and TabHost hand LauncherActivity a detached TabHost of
 * their making. These empty shadows, registered in robolectric.properties, take their place, so
 * the framework's classes run as on a device, on the TabHost of the launcher's layout.
 */
public class FrameworkTabs {
    @Implements(TabActivity.class)
    public static class ActivityShadow extends ShadowActivityGroup {
    }

    @Implements(TabHost.class)
    public static class HostShadow extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class SpecShadow {
    }
}
