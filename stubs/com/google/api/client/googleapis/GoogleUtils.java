/* Stand-in for the Google API client's GoogleUtils: the library version the generated clients
 * check (they were generated for 1.20.0). */
package com.google.api.client.googleapis;

public final class GoogleUtils {
    public static final int MAJOR_VERSION = 1;
    public static final int MINOR_VERSION = 20;
    public static final String VERSION = MAJOR_VERSION + "." + MINOR_VERSION + ".0";

    private GoogleUtils() {
    }
}
