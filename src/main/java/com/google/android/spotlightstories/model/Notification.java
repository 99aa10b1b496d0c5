package com.google.android.spotlightstories.model;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One entry of the notification list. service.StoryService saves the read ones, and
 * manager.NotificationCenter loads them back.
 */
public class Notification implements Serializable {
    public Date date;
    public boolean read;
    /** Package of the story the entry opens, or null. */
    public String storyPackage;
    /** Link opened when there is no story to show, or null. */
    public String url;
    public final Localized localized = new Localized();

    /**
     * Texts by key, then by language code. A language without a text falls back to the "" entry.
     */
    public static class Localized implements Serializable {
        public final Map<String, Map<String, String>> texts = new HashMap<>();

        public CharSequence get(String key, Locale locale) {
            Map<String, String> byLanguage = texts.get(key);
            if (byLanguage == null) {
                return "";
            }
            String text = byLanguage.get(locale.getLanguage());
            return text != null ? text : byLanguage.get("");
        }
    }
}
