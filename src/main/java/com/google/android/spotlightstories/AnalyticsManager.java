/*
 * Wraps one Google Analytics tracker so the app and the engine, through the Service interface, can
 * send screen views, events, exceptions and a session end. Custom dimensions are queued by
 * setCustomDimension and attached to the next screen view or event, then cleared. Each send,
 * dispatch and anonymize call does nothing unless initialize has run and mEnabled is true. The
 * order is: construct with a context, call initialize or initializeDefault, queue dimensions, then
 * send; sendSessionComplete turns off readiness until initialize is called again.
 */
package com.google.android.spotlightstories;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.moxie.Service;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AnalyticsManager implements Service {

    public static final String TAG = AnalyticsManager.class.getSimpleName();
    /**
     * Tracking id that initializeDefault hands to initialize.
     */
    public static final String DEFAULT_UID = "UA-00000000-0";
    public static final String ANALYTICS_CUSTOM_IDENTITY_FILE = "/etc/avatarAnalyticsInfo";
        /**
         * Index constants for callers; the dimension ones lie within the 1 to 50 range
         * setCustomDimension accepts.
         */
        public static final int SESSION_TYPE_DIMENSION_INDEX = 8;
    public static final int CAMPAIGN_DIMENSION_INDEX = 25;
    public static final int ANALYTICS_CUSTOM_IDENTITY_DIMENSION = 32;
    public static final int USER_BIN_ONE_HUNDRED_SPLIT = 27;
    public static final int TOTAL_TIME_IN_DOWNLOAD_SLOT = 7;
    public static final int TOTAL_TIME_DOWNLOADING_SLOT = 8;

    protected Context mParentContext;

    private String mAnalytics_UID = DEFAULT_UID;

    private Tracker mGaTracker = null;
    private GoogleAnalytics mGaInstance = null;

    /**
     * When false, initialize returns false and every send is skipped.
     */
    protected boolean mEnabled = true;

    /**
     * Set by initialize and cleared by sendSessionComplete; while true, a repeated initialize
     * makes no new tracker.
     */
    protected boolean mInitialized = false;

    /**
     * Only read when initialize creates a tracker; setAnonymizeMode does not change it.
     */
    protected boolean mIpAnonymized = true;

    /**
     * Queued index/value pairs taken by the next sendView or sendEvent; sendException and
     * sendSessionComplete leave them queued.
     */
    private List< PendingCustomDimension > pendingCustDims = new ArrayList< PendingCustomDimension >();

    public static final boolean DEBUG 			= true;

    public AnalyticsManager( Context parentContext ){

        updateParentContext( parentContext );

    }

    public void updateParentContext( Context theContext ){
        mParentContext = theContext;
    }

    public static String getDefaultUID(){
        return DEFAULT_UID;
    }

    /**
     * Checks mEnabled but not mInitialized, so it does nothing before initialize (the tracker is
     * still null) and still works after a session has completed.
     */
    public void setVersionString( String version ){

        if( mEnabled ){
            if( mGaTracker != null ){
                mGaTracker.setAppVersion( version );
            }
        }

    }

    // Reads a system property through reflection; returns "" on any failure.
    public static String getProperty( String key ) {
        String ret = "";
        do {
            // With the loop condition false, continue leaves the loop just as break does, so a
            // null key returns "".
            if( key == null ) continue;
            Class< ? > mClass = null;
            try {
                mClass = Class.forName( "android.os.SystemProperties" );
            } catch( ClassNotFoundException ex ) {
                break;
            }
            if( mClass == null ) return ret;
            Method mGetProp = null;

            try {
                mGetProp = mClass.getDeclaredMethod( "get", String.class );
            } catch( Exception e ) {
                break;
            }
            if( mGetProp == null ){
                break;
            }
            try {
                // SystemProperties.get is static, hence the null receiver.
                ret = (String)mGetProp.invoke( null, key );
            } catch( Exception e ) {
            }
            // Ensures callers get "" rather than null.
            if( ret == null ){
                ret = "";
            }
        } while( false );
        return ret;
    }

    /**
     * Returns true whenever enabled, even if already initialized; in that case UID is ignored, so
     * initialize("A") then initialize("B") keeps tracker A and returns true.
     */
    public boolean initialize( String UID ){

        boolean initat = true;

        if( mEnabled ){

            if( !mInitialized ){

                mAnalytics_UID = UID;

                if( StoryPlayer.DEBUG ){
                    Log.d( TAG, "Initializing Google Analytics with UID ..." + UID );
                }

                // Needs mParentContext, which the constructor has already set.
                mGaInstance = GoogleAnalytics.getInstance( mParentContext );

                mGaTracker = mGaInstance.newTracker( mAnalytics_UID );

                mGaTracker.setAnonymizeIp( mIpAnonymized );

                mGaTracker.enableExceptionReporting( true );


                mInitialized = true;


            }


        } else {
            initat = false;
        }


        return initat;

    }

    public void setEnabled( boolean enabled ){
        mEnabled = enabled;
    }

    public boolean analyticsIsReady(){
        return ( mInitialized && mEnabled );
    }

    public boolean initializeDefault(){
        return initialize( DEFAULT_UID );
    }

    public void sendView( String viewName ){

        if( analyticsIsReady() ){

            if( StoryPlayer.DEBUG ){
                Log.d( TAG, "Sent view " + viewName );
            }

            if( mGaTracker != null ){
                mGaTracker.setScreenName( viewName );
            }

            // Queued dimensions go out on this hit and the queue is emptied, so each is sent only
            // once.
            HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();

            for( PendingCustomDimension custDim : pendingCustDims ){
                builder.setCustomDimension( custDim.id, custDim.dimValue );
            }

            pendingCustDims.clear();

            mGaTracker.send( builder.build() );

        }

    }

    public void setCustomDimension( int dimID, String dimValue ){

        if( analyticsIsReady() ){

            // Accepts 1 to 50 inclusive; 0 or 51 is logged in debug and dropped.
            if( dimID < 1 || dimID > 50 ){

                if( StoryPlayer.DEBUG ){
                    Log.d( TAG, "Warning:  analytics has been asked to set a custom dimension at "
                            + " index " + dimID + ".  Documentation states there is a maximum of "
                            + "50 custom dimensions for analytics premier." );
                }

                return;
            }

            if( StoryPlayer.DEBUG ){
                Log.d( TAG, "Analytics:  Set custom dimension value " + dimValue + " at index " + dimID );
            }

            // Not sent now; it waits for the next view or event. A dimension set while not ready
            // is discarded.
            pendingCustDims.add( new PendingCustomDimension( dimID, dimValue ) );

        }

    }

    public void setCustomMetric( int metricID, int metricValue ){

        if( analyticsIsReady() ){



        }

    }

    public void sendEvent( String eventCategory, String eventName, String eventInfo, int eventData ){

        if( analyticsIsReady() ){

            if( StoryPlayer.DEBUG ){
                Log.d( TAG, "Sent event, eventCategory: " + eventCategory + ", eventName: " + eventName +
                        ", eventInfo: " + eventInfo + ", eventData: " + eventData );
            }

            if( mGaTracker != null ){

                // eventName becomes the action, eventInfo the label and eventData the value.
                HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                        .setCategory( eventCategory )
                        .setAction( eventName )
                        .setLabel( eventInfo )
                        .setValue( eventData );

                for( PendingCustomDimension custDim : pendingCustDims ){
                    builder.setCustomDimension( custDim.id, custDim.dimValue );
                }

                pendingCustDims.clear();

                mGaTracker.send( builder.build() );

            }


        }

    }

    public void sendSessionComplete(){

        if( analyticsIsReady() ){

            if( StoryPlayer.DEBUG ){
                Log.d( TAG, "GA Session completed." );
            }

            if( mGaTracker != null ){

                HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                        .setCategory( "SessionFinish" )
                        .setAction( "endSession" )
                        .setLabel( "" )
                        .setValue( 0 );

                Map< String, String > hit = builder.build();

                // "&sc" is the Measurement Protocol session control parameter; "end" closes the
                // current session.
                hit.put( "&sc", "end" );

                mGaTracker.send( hit );

            }

            // Makes analyticsIsReady false, so later hits are dropped until initialize runs again
            // and builds a new tracker.
            mInitialized = false;

        }

    }

    public void sendException( String message, boolean isFatal ){

        if( analyticsIsReady() ){
            // Logged even when DEBUG is off; queued dimensions are not attached to this hit.
            Log.d( TAG, "GA Sent exception " + message );
            mGaTracker.send( new HitBuilders.ExceptionBuilder()
            .setDescription( message )
            .setFatal( isFatal )
            .build() );
        }

    }

    public void dispatch(){

        if( analyticsIsReady() ){

            Log.d( TAG, "Dispatched GA." );

            // Sends the hits the library has stored locally right away.
            mGaInstance.dispatchLocalHits();

        }

    }

    public void setAnonymizeMode( boolean mode ){

        if( analyticsIsReady() ){

            // Changes only the live tracker; a tracker built by a later initialize takes
            // mIpAnonymized instead.
            mGaTracker.setAnonymizeIp( mode );

        }

    }

    /**
     * One queued dimension waiting for the next view or event.
     */
    private class PendingCustomDimension {

        public int id;
        public String dimValue;

        PendingCustomDimension( int theID, String value ){
            id = theID;
            dimValue = value;
        }

    }

    /**
     * The engine's analytics (Gss.getInstance().service): the values go with the event in the
     * custom dimension at customDimIdx.
     */
    @Override
    public void logEvent( String category, String action, String label, String values, int customDimIdx ){
        // Queued first so sendEvent attaches it; if customDimIdx is outside 1 to 50 the event
        // still goes, without the values, and always with value 0.
        setCustomDimension( customDimIdx, values );
        sendEvent( category, action, label, 0 );
    }

    @Override
    public void setCurrentScreen( Activity activity, String screen ){
        // The activity is not used; only the screen name is sent.
        sendView( screen );
    }

}
