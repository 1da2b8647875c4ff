/*
 * Date helpers for banner storage that format the current time, epoch millis and stop-date
 * strings, and parse stop dates. Stop dates are read as "yyyy-MM-dd HH:mm:ss" in the
 * America/New_York zone, while formatDate writes that same pattern in the device's default zone,
 * so formatStopDate turns a New York stop time into local wall-clock text. Failures give an empty
 * string, null or 0 instead of an exception.
 */
package com.welsavel.sdk.banners;

import android.text.TextUtils;

import com.welsavel.sdk.WelsavelSdk;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@Deprecated
final class BannerStoreUtils {
	static String formatNow() {
        return formatDate(now());
	}

    static String formatMillis(long millis) {
        String dateString = "";
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(millis);
            // The calendar's default zone makes the output local time, on a 12-hour clock with an
            // AM/PM marker.
            TimeZone tz = cal.getTimeZone();
            SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.getDefault());
            df.setTimeZone(tz);
            dateString = df.format(cal.getTime());
        } catch (Exception e) {
            WelsavelSdk.getLogger().e("BannerStoreUtils", "Caught while trying to convert " +
                    "timestamp to formatted date: " + e.getMessage(), e);
        }
        return dateString;
    }

	static String formatStopDate(String stopDate) {
		return formatDate(toStopDate(stopDate));
	}

	static String formatDate(Date date) {
		return (date != null) ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date) : "";
	}

	/**
	 * True only when the proposed time is positive and not after the minimum: proposed 500 with
	 * minimum 1000 gives true, and proposed 0 gives false.
	 */
	static boolean isValidRange(long proposedDateInMillis, long minimumDateInMillis) {
		return (proposedDateInMillis > 0 && minimumDateInMillis >= proposedDateInMillis);
	}

	static Date now() {
		return Calendar.getInstance().getTime();
	}

	static Date toStopDate(String stopDate) {
		// Null when the string is empty or fails to parse; the Calendar round trip keeps the same
		// instant.
		Date date = parseStopDate(stopDate);
		if (date != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			date = cal.getTime();
		}
		return date;
	}

	static long nowMillis() {
		return now().getTime();
	}
	
	static Date parseStopDate(String stopDate) {
		Date date = null;
		if (!TextUtils.isEmpty(stopDate)) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			df.setTimeZone(TimeZone.getTimeZone("America/New_York"));
			try {
				date = df.parse(stopDate);
			} catch (ParseException e) {
                WelsavelSdk.getLogger().d("BannerStoreUtils", "Caught the following while trying to convert " +
						"the stop date: " + e.getMessage(), e);
			}
		}
	    return date;
	}

	static long parseStopDateMillis(String stopDate) {
		// The string is parsed twice; 0 marks an empty or unparseable stop date.
		return (toStopDate(stopDate) != null) ? toStopDate(stopDate).getTime() : 0l;
	}
}
