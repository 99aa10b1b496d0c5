/*
 * Shows an about screen: fills in the app's version name, sets the terms and privacy link text
 * from the device locale, and sets up the support action bar with an up arrow. onStart reports the
 * screen name to the analytics manager, and the up item gives haptic feedback and then finishes
 * the activity.
 */
package com.google.android.spotlightstories.app.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.HapticFeedbackConstants;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.android.spotlightstories.R;
import com.google.android.spotlightstories.StoryPlayer;
import com.google.android.spotlightstories.app.StoryServiceActivity;

public class AboutActivity extends StoryServiceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);


        // The null check lets a layout without this view still work, and any failure reading the
        // package info is swallowed, so the view keeps whatever text the layout gave it.
        TextView about = (TextView)findViewById(R.id.about_version);
        if (about != null) {
            try {
                String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                about.setText(version);
            } catch (Exception e) {}
        }

        // Country is lowercased only for the comparisons below, while the language goes into the
        // link path as returned; a de_DE locale gives country "de" and lang "de".
        String countryCode = getResources().getConfiguration().locale.getCountry();
        String country = countryCode.toLowerCase();
        String lang = getResources().getConfiguration().locale.getLanguage();

        TextView tosLink = (TextView)findViewById(R.id.tos_link);
        // The terms link text has three branches: a fixed page for country "de", a language page
        // for "us", and a regional page for every other country, including an empty country.
        if (country.equals("de")) {
            tosLink.setText("https://www.google.de/policies/terms/");
        } else if (country.equals("us")) {
            tosLink.setText("https://www.google.com/intl/"+lang+"/policies/terms/");
        } else {
            tosLink.setText("https://www.google.com/intl/"+lang+"/policies/terms/regional.html");
        }

    TextView privacyLink = (TextView)findViewById(R.id.privacy_link);
    privacyLink.setText("https://www.google.com/intl/"+lang+"/policies/privacy/");

        // The action bar is used without a null check, so the theme must supply one. The up arrow
        // enabled here reaches onOptionsItemSelected as android.R.id.home.
        ActionBar actBar = this.getDelegate().getSupportActionBar();
        actBar.setDisplayShowTitleEnabled(true);
        actBar.setDisplayShowHomeEnabled(true);
        actBar.setDisplayHomeAsUpEnabled(true);
        actBar.setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.action_bar_background)));
        actBar.setTitle(R.string.nav_drawer_about);

    }
    @Override
    public void onStart(){
        super.onStart();
        StoryPlayer.getInstance().getAnalyticsManager().setCurrentScreen(this, "UI_AboutActivity");
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is handled here; every other item goes to the superclass.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            this.getWindow().getDecorView().performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
