/*
 * Builds a static about screen whose terms-of-service and privacy link texts depend on the device
 * locale, fills in two license texts shortly after creation, and closes itself when the action bar
 * up button is pressed.
 */
package com.google.android.spotlightstories.app;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.android.spotlightstories.R;
import com.google.android.spotlightstories.StoryPlayer;

/**
 * Activity shown when the user selects "about" in the navigation drawer.
 */
public class AboutActivity extends StoryServiceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StoryPlayer.getInstance().getAnalyticsManager().sendView("UI_storyServiceActivity");

        setContentView(R.layout.about_activity);

        // The country is lowercased so the comparisons below match "de" and "us" whatever case the
        // locale reports; an empty country falls through to the last branch.
        final String countryCode =
                getResources().getConfiguration().locale.getCountry().toLowerCase();
        final String langCode =
                getResources().getConfiguration().locale.getLanguage();
        TextView tosText = (TextView)findViewById(R.id.about_text_2);

        // Three cases: "de" gets a fixed link, "us" gets the terms path with the language code
        // inserted (for example en_US gives "en"), and every other country gets the regional terms
        // page for its language.
        if (countryCode.equals("de")) {
            tosText.setText("https://www.google.de/policies/terms/");
        } else if (countryCode.equals("us")) {
            tosText.setText("https://www.google.com/intl/" + langCode + "/policies/terms/");
        } else {
            tosText.setText("https://www.google.com/intl/" + langCode +
                            "/policies/terms/regional.html");
        }

        TextView privacyText = (TextView)findViewById(R.id.about_text_4);
        // The privacy link uses only the language code, so all countries that share a language get
        // the same text.
        privacyText.setText("https://www.google.com/intl/" + langCode + "/policies/privacy/");

        final TextView license1 = (TextView)findViewById(R.id.license1_text);
        final TextView license2 = (TextView)findViewById(R.id.license2_text);
        // Both license texts are posted to each view's message queue and set 400 ms later on the
        // UI thread, after onCreate has returned.
        license1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    license1.setText(R.string.license1_text);
                }
            }, 400);
        license2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    license2.setText(R.string.license2_text);
                }
            }, 400);

        // Setup action bar navigation
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        // Shows the up arrow; its press reaches onOptionsItemSelected as android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.nav_drawer_about);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // Up simply finishes this activity, returning to whatever activity is below it in the
            // task.
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
}
