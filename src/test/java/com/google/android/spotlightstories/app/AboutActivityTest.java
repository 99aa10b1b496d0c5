/*
 * Opens AboutActivity, AboutFragment and NotificationActivity on AppTestSupport's device with
 * Wi-Fi, storage and a bound StoryService, and checks the texts they show: the terms and privacy
 * links for the default locale and for German in Germany, the two licence texts, and the
 * notification screen's title. resetSingletons after each test lets background work finish and
 * clears the app's static instances, so the next test starts with its own application.
 */
package com.google.android.spotlightstories.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.TextView;

import com.google.android.spotlightstories.AppTestSupport;
import com.google.android.spotlightstories.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @After
    public void tearDown() {
        AppTestSupport.resetSingletons();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutShowsTheUsLinksAndBothLicences() {
        AppTestSupport.device(true);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The links are read right after setup, while the licences are compared only after half a
        // second of looper time, giving any loading posted during setup time to fill them.
        assertEquals("https://www.google.com/intl/en/policies/terms/", text(about, R.id.about_text_2));
        assertEquals("https://www.google.com/intl/en/policies/privacy/", text(about, R.id.about_text_4));
        AppTestSupport.settle(500);
        assertEquals(about.getString(R.string.license1_text), text(about, R.id.license1_text));
        assertEquals(about.getString(R.string.license2_text), text(about, R.id.license2_text));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void germanyGetsItsOwnTermsAndAboutFragmentShowsThem() {
        AppTestSupport.device(true);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // German in Germany gets terms on google.de, while privacy stays on google.com under
        // intl/de.
        assertEquals("https://www.google.de/policies/terms/", text(about, R.id.about_text_2));

        // A plain Activity hosts the fragment; commitNow adds it at once, so its views can be
        // found under the host's content without idling.
        Activity host = Robolectric.setupActivity(Activity.class);
        host.getFragmentManager().beginTransaction().add(android.R.id.content, new AboutFragment()).commitNow();
        assertEquals("https://www.google.de/policies/terms/", text(host, R.id.about_text_2));
        assertEquals("https://www.google.com/intl/de/policies/privacy/", text(host, R.id.about_text_4));
    }

    @Test
    public void notificationActivityShowsItsScreen() {
        AppTestSupport.device(true);
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // The title is read from the action bar, so the activity must have one.
        assertEquals("Notifications", activity.getActionBar().getTitle().toString());
        assertNotNull(activity.findViewById(android.R.id.content));
    }
}
