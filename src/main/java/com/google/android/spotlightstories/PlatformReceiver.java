/*
 * Logs each broadcast it receives when StoryPlayer.DEBUG is set, then checks the action against
 * boot completed, package replaced and locale changed.
 */
package com.google.android.spotlightstories;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

// Broadcast receiver for some generic android events the engine may want to know about.
public class PlatformReceiver extends BroadcastReceiver {

    private static final String TAG = "GSS-" + PlatformReceiver.class.getSimpleName();

    @Override
    public void onReceive( Context context, Intent intent ) {

        // This is the runtime flag on StoryPlayer, not BuildConfig.DEBUG.
        if( StoryPlayer.DEBUG ){
            Log.d( this.TAG, "Got intent: " + intent.toString() );
        }

        // The constant is on the left, so a null action fails equals instead of throwing.
        if( Intent.ACTION_BOOT_COMPLETED.equals( intent.getAction() ) ) {

        } else if( Intent.ACTION_MY_PACKAGE_REPLACED.equals( intent.getAction() ) ){

        } else if( Intent.ACTION_LOCALE_CHANGED.equals( intent.getAction() ) ){

        }

    }


}
