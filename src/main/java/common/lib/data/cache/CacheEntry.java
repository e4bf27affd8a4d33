/*
 * Mutable date with helpers to shift it by seconds, format it and measure gaps in whole units. The
 * string constructor and toDateTimeString share one pattern, so values round-trip at whole-second
 * precision and milliseconds are lost.
 */
package common.lib.data.cache;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** A point in time, used as a cache expiry; its text form is that of toDateTimeString(). */
public class CacheEntry extends Date {
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    public CacheEntry() {
        // Starts at the current time.
        super();
    }

    public CacheEntry(String dateTime) {
        super(parseDateTime(dateTime));
    }

    private static long parseDateTime(String dateTime) {
        try {
            return new SimpleDateFormat(DATE_TIME, Locale.US).parse(dateTime).getTime();
        } catch (ParseException e) {
            // Text that does not parse becomes an IllegalArgumentException carrying that text.
            throw new IllegalArgumentException(dateTime, e);
        }
    }

    public CacheEntry increase(int seconds) {
        return increase(seconds, 1);
    }

    public CacheEntry increase(int unitSeconds, int count) {
        // The 1000L makes the product long, so increase(3600, 24) adds 86,400,000 ms without int
        // overflow; this object changes and is returned for chaining.
        setTime(getTime() + 1000L * unitSeconds * count);
        return this;
    }

    public String toDateTimeString() {
        return toFormatString(DATE_TIME);
    }

    public String toDateString() {
        return toFormatString("yyyy-MM-dd");
    }

    public String toFormatString(String pattern) {
        // Formats in the default time zone, with US locale.
        return new SimpleDateFormat(pattern, Locale.US).format(this);
    }

    /** Whole units of unitSeconds from the other date to this one. */
    public int sub(Date other, int unitSeconds) {
        // Integer division drops the remainder: 90 seconds apart with unit 60 gives 1, and the
        // result is negative when other is later.
        return (int) ((getTime() - other.getTime()) / (1000L * unitSeconds));
    }
}
