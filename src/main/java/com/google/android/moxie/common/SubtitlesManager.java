package com.google.android.moxie.common;

import android.support.annotation.Keep;

import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.Subtitle;
import com.google.android.exoplayer.text.SubtitleParser;
import com.google.android.exoplayer.text.subrip.SubripParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;

/*
 * Singleton which keeps track of the subtitle tracks being played
 * and their playback positions.
 */
@Keep
public class SubtitlesManager {
    private static final String TAG = SubtitlesManager.class.getSimpleName();
    private static final boolean DEBUG = false;

    private static SubtitlesManager mInstance = null;
    private boolean mUpdatePending;
    private SubtitleListener mListener;
    // When mUpdatePending is set to false, note when you did so
    private long mLastUpdateTime;
    // Track id to subtitle track
    private LinkedHashMap<String, SubtitleTrack> mTracksMap;
    private long mNextUpdateDuration;

    private String mLanguage;
    private boolean mEnabled;

    /**
     * Constructor for SubtitlesManager Singleton
     */
    private SubtitlesManager() {
        mUpdatePending = false;
        mLastUpdateTime = 0;
        mNextUpdateDuration = 0;

        mLanguage = "eng";
        mEnabled = true;

        // Insertion order is kept, so cues are gathered in the order tracks were added.
        mTracksMap = new LinkedHashMap<String, SubtitleTrack>();
    }

    /**
     * @return the singleton instance of SubtitlesManager
     */
    public static SubtitlesManager getInstance() {
        if (mInstance == null) {
            mInstance = new SubtitlesManager();
        }
        return mInstance;
    }

    /**
     * Sets the subtitle listener
     */
    public void setListener(SubtitleListener listener) {
        mListener = listener;
    }

    /**
     * Interface for class that will receive subtitle updates.
     */
    public interface SubtitleListener {
        /** The cues of the playing tracks at the time of the update. */
        void onCues(List<Cue> cues);
    }

    /**
     * Resets all tracks and settings to their defaults.
     */
    public void reset() {
        mTracksMap.clear();
        mLanguage = "eng";
        mEnabled = true;
        mListener = null;
        mUpdatePending = false;
        mLastUpdateTime = 0;
        mNextUpdateDuration = 0;
    }

    /**
     * Adds a subtitle track parsed from the given contents to the map
     */
    public void add(String guid, String contents) {
        SubtitleTrack track = new SubtitleTrack(contents);
        // A repeated guid replaces the earlier track. No update is requested, since a new track
        // starts paused.
        mTracksMap.put(guid, track);
    }

    /**
     * Removes a subtitle track from the map
     */
    public void remove(String guid) {
        mTracksMap.remove(guid);
        mUpdatePending = true;
    }

    /**
     * Plays Srt
     */
    public void play(String guid, long position) {
        SubtitleTrack track = mTracksMap.get(guid);
        if (track != null) {
            track.playing = true;
            track.position = position;
            track.seekPending = true;
            mUpdatePending = true;
        }
    }

    /**
     * Pauses Srt
     */
    public void pause(String guid) {
        SubtitleTrack track = mTracksMap.get(guid);
        if (track != null) {
            track.playing = false;
            mUpdatePending = true;
        }
    }

    /**
     * Stops Srt
     */
    public void stop(String guid) {
        SubtitleTrack track = mTracksMap.get(guid);
        if (track != null) {
            track.playing = false;
            track.position = 0;
            mUpdatePending = true;
        }
    }

    /**
     * Seeks Srt position
     */
    public void seek(String guid, long position) {
        SubtitleTrack track = mTracksMap.get(guid);
        if (track != null) {
            track.position = position;
            track.seekPending = true;
            mUpdatePending = true;
        }
    }

    /**
     * Sets whether Srt playback loops
     */
    public void loop(String guid, boolean loop) {
        SubtitleTrack track = mTracksMap.get(guid);
        if (track != null) {
            track.looping = loop;
        }
    }
    /**
     * Retrieves the list of available caption cues from extracted tracks.
     */
    private List<Cue> getCues() {
        List<Cue> returnList = new ArrayList<Cue>();
        SubtitleTrack track;
        // The wait is the smallest gap from any playing track's position to its next cue. For
        // example, positions 1000 and 4000 with next cues at 1500 and 4200 give 200. It stays
        // Long.MAX_VALUE when no track qualifies.
        mNextUpdateDuration = Long.MAX_VALUE;
        for (Entry<String, SubtitleTrack> trackSet : mTracksMap.entrySet()) {
            track = trackSet.getValue();
            // Tracks whose contents failed to parse keep a null subtitle and are skipped here.
            if (track.playing && track.subtitle != null && track.position >= 0) {
                // Track positions are milliseconds; the parser's times are microseconds.
                List<Cue> trackCues = track.subtitle.getCues(track.position * 1000);
                returnList.addAll(trackCues);
                int nextCueIndex = track.subtitle.getNextEventTimeIndex(track.position * 1000);
                // A negative index leaves the wait unchanged for this track.
                if (nextCueIndex >= 0) {
                    long nextCueMicroTime = track.subtitle.getEventTime(nextCueIndex);
                    long difference = nextCueMicroTime / 1000 - track.position;
                    mNextUpdateDuration = Math.min(mNextUpdateDuration, difference);
                }
            }
        }
        return returnList;
    }

    /**
     * Updates the positions of all active srts
     */
    public long update(long currentTimeMS) {
        // Elapsed time is measured from the last update that ran, not from the last call, so calls
        // that return early lose no time from track positions. The first call counts as zero
        // elapsed.
        long tickDuration = (mLastUpdateTime != 0) ? (currentTimeMS - mLastUpdateTime) : 0;
        // If update is pending, or is past the threshold, do an update. Else continue
        if (!mUpdatePending && mNextUpdateDuration - tickDuration > 0) {
            return 0;
        }
        mNextUpdateDuration -= tickDuration;
        SubtitleTrack track;
        for (Entry<String, SubtitleTrack> trackSet : mTracksMap.entrySet()) {
            track = trackSet.getValue();
            if (track.playing) {
                // On the first tick after a seek or play, the set position is kept rather than
                // advanced, so time from before the seek is not added to it.
                if (track.seekPending) {
                    track.seekPending = false;
                } else {
                    track.position += tickDuration;
                }
            }
        }
        // The cue scan is the only place mNextUpdateDuration is refreshed. With no listener it
        // stays at or below zero, so every later call runs a full update.
        if (mListener != null) {
            mListener.onCues(getCues());
        }
        mUpdatePending = false;
        mLastUpdateTime = currentTimeMS;
        return 0;
    }
    
    /**
     * Set whether subtitles are enabled.
     * 
     * @param enabled
     */
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }
    
    /**
     * Set enabled select language.
     * 
     * @param language
     */
    public void setLanguage(String language) {
        mLanguage = language;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public String getLanguage() {
        return mLanguage;
    }

    /*****
     * Subtitle Track class, holds track details and parser
     */
    static final class SubtitleTrack {
        String content;
        long position;
        boolean seekPending;
        boolean playing;
        boolean looping;
        Subtitle subtitle;

        public SubtitleTrack(String content) {
            position = 0;
            seekPending = true;
            playing = false;
            looping = false;

            this.content = content;
            // Any parse failure, including null contents, leaves subtitle null instead of throwing.
            try {
                SubtitleParser parser = new SubripParser();
                // getBytes() uses the platform default charset.
                byte[] data = content.getBytes();
                subtitle = parser.parse(data, data.length);
            } catch (Exception e) {
                subtitle = null;
            }
        }
    }
}
