/* Stand-in for the Google API client's DateTime: an instant in milliseconds, read and written as
 * RFC 3339 text. */
package com.google.api.client.util;

import java.io.Serializable;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.Date;

public final class DateTime implements Serializable {
    private static final long serialVersionUID = 1L;
    private final long value;

    public DateTime(Date date) {
        this(date.getTime());
    }

    public DateTime(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    /** Full date-time ("2015-06-01T00:00:00.000Z", any offset) or a date alone ("2015-06-01"). */
    public static DateTime parseRfc3339(String text) {
        Instant instant = text.indexOf('T') < 0 && text.indexOf('t') < 0
                ? LocalDate.parse(text).atStartOfDay(ZoneOffset.UTC).toInstant()
                : OffsetDateTime.parse(text.toUpperCase()).toInstant();
        return new DateTime(instant.toEpochMilli());
    }

    /**
     * Always UTC in Instant form, which omits zero milliseconds; the library keeps the parsed
     * offset, always writes three millisecond digits and prints a date-only value as a date.
     */
    public String toStringRfc3339() {
        return Instant.ofEpochMilli(value).toString();
    }

    @Override
    public String toString() {
        return toStringRfc3339();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DateTime && ((DateTime) o).value == value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }
}
