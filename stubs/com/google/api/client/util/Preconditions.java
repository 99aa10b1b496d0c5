/* Stand-in for the Google API client's Preconditions: the two checks the generated clients make. */
package com.google.api.client.util;

public final class Preconditions {
    private Preconditions() {
    }

    public static void checkState(boolean expression, String messageTemplate, Object... args) {
        if (!expression) {
            throw new IllegalStateException(String.format(messageTemplate, args));
        }
    }

    public static <T> T checkNotNull(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }
}
