package com.welsavel.sdk.network;

import android.text.TextUtils;

import com.welsavel.sdk.WelsavelSdk;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Tracks whether the client's time and the server's time are roughly in sync.
 * <p/>
 * The service uses 300 seconds as the default acceptable skew. The skew can be changed with
 * updateDelta.
 * <p/>
 * Pass the value of any header that contains a Date to updateTime. Once that information has been
 * extracted, isTimeCorrect will tell the caller whether the times are within the accepted skew.
 */
public class ServerSyncService {

    private static final String TAG = ServerSyncService.class.getSimpleName();

    /**
     * SimpleDateFormat is not thread safe; every parse happens inside synchronized (this).
     */
    private final SimpleDateFormat timeHeaderFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
    /**
     * The allowed skew in seconds, compared to the absolute difference, so the server may be ahead
     * or behind.
     */
    private long timeDelta = 300;
    private boolean isTimeCorrect = true;

    public ServerSyncService() {
        // Initialization happens on variable declaration.
    }

    public void updateDelta(long maxDiff) {
        synchronized (this) {
            timeDelta = maxDiff;
        }
    }

    /**
     * Compares the supplied server date with the client's current time and updates the
     * isTimeCorrect flag accordingly.
     * <p/>
     * Empty strings are ignored, and a date that cannot be parsed leaves the flag unchanged.
     */
    public void updateTime(String serverDateStr) {

        if (TextUtils.isEmpty(serverDateStr)) {
            return;
        }

        synchronized (this) {

            try {
                Date date = timeHeaderFormat.parse(serverDateStr);

                // A positive diff means the client clock is ahead of the server. For example, a
                // 301000 ms gap is 301 s, which fails the default 300 s limit.
                long diff = new Date().getTime() - date.getTime();
                // Converting to seconds truncates, so a gap of up to 300.999 s still passes the
                // default limit.
                long diffInSecs = TimeUnit.MILLISECONDS.toSeconds(diff);

                isTimeCorrect = (Math.abs(diffInSecs) <= timeDelta);
            } catch (ParseException e) {
                WelsavelSdk.getLogger().e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Status only. Reflects the result of the last successful updateTime call.
     */
    public boolean isTimeCorrect() {

        synchronized (this) {
            return isTimeCorrect;
        }
    }
}
