/*
 * Shows a vertical column of three buttons built in code. Each button plays one fixed story
 * through SSPlayer.playStory. Each button's view id is one of the int constants, and onClick maps
 * that id back to the story name passed to the player.
 */
package com.google.android.spotlightstories.dev;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.spotlightstories.api.SSPlayer;

public class YoutubeTestActivity extends Activity implements View.OnClickListener {
    private static final String TAG = YoutubeTestActivity.class.getSimpleName();

    /**
     * Used as view ids through setId, and onClick switches on them, so the three values must stay
     * distinct.
     */
    private static final int WINDYDAY = 1;
    private static final String NAME_WINDYDAY = "windyday";

    private static final int BUGGYNIGHT = 2;
    private static final String NAME_BUGGYNIGHT = "buggynight";

    private static final int DUET = 3;
    /**
     * The DUET button sends this string, not "duet", to playStory.
     */
    private static final String NAME_DUET = "episode3";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //=== Create the buttons

        Button wd = new Button(this);
        wd.setId(WINDYDAY);
        wd.setText("Launch WINDYDAY");
        wd.setOnClickListener(this);
        // setPadding takes pixels, so this adds 40 px above and below the label regardless of
        // screen density.
        wd.setPadding(0,40,0,40);


        Button bn = new Button(this);
        bn.setId(BUGGYNIGHT);
        bn.setText("Launch BUGGYNIGHT");
        bn.setOnClickListener(this);
        bn.setPadding(0,40,0,40);

        Button duet = new Button(this);
        duet.setId(DUET);
        duet.setText("Launch DUET");
        duet.setOnClickListener(this);
        duet.setPadding(0,40,0,40);

        //=== Put the buttons in a layout
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Each button fills the width, is as tall as its content, and is stacked in the order
        // added.
        layout.addView(wd, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(bn, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(duet, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        setContentView(layout);
    }

    @Override
    public void onClick(View v) {
        // A click from a view whose id matches no case does nothing.
        switch(v.getId()) {
            case WINDYDAY:
                SSPlayer.playStory(this,NAME_WINDYDAY);
                break;
            case BUGGYNIGHT:
                SSPlayer.playStory(this,NAME_BUGGYNIGHT);
                break;
            case DUET:
                SSPlayer.playStory(this,NAME_DUET);
                break;
        }
    }
}
