/*
 * Parses SubRip text into cues in file order and a sorted list of distinct start and end times;
 * unlike ExoPlayer's parser, which reads cue lines as HTML joined by <br>, this keeps tags as
 * plain text joined by newlines.
 */
package com.google.android.exoplayer.text.subrip;

import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.Subtitle;
import com.google.android.exoplayer.text.SubtitleParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for ExoPlayer's SubRip (.srt) parser: blocks of a number, a
 * "hh:mm:ss,mmm --> hh:mm:ss,mmm" line and text lines, separated by blank lines. Times are
 * microseconds.
 */
public class SubripParser implements SubtitleParser {
    private static final Pattern TIMING = Pattern.compile(
            "(\\d+):(\\d\\d):(\\d\\d)[,.](\\d{3})\\s*-->\\s*(\\d+):(\\d\\d):(\\d\\d)[,.](\\d{3})");

    private static long micros(Matcher m, int group) {
        return (((Long.parseLong(m.group(group)) * 60 + Long.parseLong(m.group(group + 1))) * 60
                + Long.parseLong(m.group(group + 2))) * 1000 + Long.parseLong(m.group(group + 3))) * 1000;
    }

    @Override
    public Subtitle parse(byte[] data, int length) throws IOException {
        final List<long[]> times = new ArrayList<>();
        final List<Cue> cues = new ArrayList<>();
        String text = new String(data, 0, length, StandardCharsets.UTF_8).replace("\r", "");
        for (String block : text.split("\n\\s*\n")) {
            String[] lines = block.trim().split("\n");
            int timing = lines.length > 1 && !lines[0].contains("-->") ? 1 : 0;
            if (lines[0].isEmpty()) {
                continue;
            }
            Matcher m = TIMING.matcher(lines[timing]);
            if (!m.find()) {
                throw new IOException("SubRip: no timing in \"" + lines[timing] + "\"");
            }
            StringBuilder cue = new StringBuilder();
            for (int i = timing + 1; i < lines.length; i++) {
                cue.append(cue.length() > 0 ? "\n" : "").append(lines[i]);
            }
            times.add(new long[] {micros(m, 1), micros(m, 5)});
            cues.add(new Cue(cue));
        }
        TreeSet<Long> eventSet = new TreeSet<>();
        for (long[] t : times) {
            eventSet.add(t[0]);
            eventSet.add(t[1]);
        }
        final List<Long> events = new ArrayList<>(eventSet);
        return new Subtitle() {
            @Override
            public List<Cue> getCues(long time) {
                List<Cue> shown = new ArrayList<>();
                for (int i = 0; i < cues.size(); i++) {
                    if (times.get(i)[0] <= time && time < times.get(i)[1]) {
                        shown.add(cues.get(i));
                    }
                }
                return shown;
            }

            @Override
            public int getNextEventTimeIndex(long time) {
                int index = Collections.binarySearch(events, time + 1);
                index = index < 0 ? -index - 1 : index;
                return index < events.size() ? index : -1;
            }

            @Override
            public long getEventTime(int index) {
                return events.get(index);
            }
        };
    }
}
