package com.welsavel.sdk.beacons;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.welsavel.sdk.WelsavelSdk;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * BroadcastReceiver to handle Intents when the recurring fetch alarm fires off. When the beacon
 * module is ready, the beacon data is stale and there is network connectivity, the beacons are
 * re-fetched; otherwise this pass is skipped.
 */
@SuppressWarnings("DefaultFileTemplate")

public class FetchBeaconsScheduler extends BroadcastReceiver {
    private static final String TAG = "FetchedBeaconsScheduler";
    /**
     * The same request code and intent are used to create, look up and cancel the alarm; changing
     * either one orphans an existing alarm.
     */
    private static final int requestCode = 1100;
    private static final Random random = new Random();

    //Capping threshold of four hours for our maximum jitter calculation applied to start time:
    static final long maxJitterMillis = TimeUnit.HOURS.toMillis(4);

    @Override
    public void onReceive(Context context, Intent intent) {
        SdkBeacons beacons = SdkBeacons.tryGetInstance();

        if (beacons != null) {
            boolean readyForBeaconScanning = BluetoothUtils.isBeaconScanningReady(beacons);
            WelsavelSdk.getLogger().d(TAG, "Feature ready to go? " + (readyForBeaconScanning ? "Yes" : "No"));
            // isDataStale is true when a refresh is due; the log line reports its inverse as
            // freshness.
            boolean beaconsDataStale = beacons.isDataStale();
            WelsavelSdk.getLogger().d(TAG, "Is beacon data fresh? " + (!beaconsDataStale ? "Yes" : "No") );
            // Passing null means no incoming intent is available for the connectivity check.
            boolean connectedToNetwork = beacons.readyToSendFetchBeaconsRequestImpl(null);
            WelsavelSdk.getLogger().d(TAG, "Do we have network connectivity? " + (connectedToNetwork ? "Yes" : "No"));

            // The else branches report only the first failing condition, in this order.
            if (readyForBeaconScanning && beaconsDataStale && connectedToNetwork) {
                //We have been over our refresh rate, and so it is time to re-fetch them:
                WelsavelSdk.getLogger().d(TAG, "Beacon data is too old, time to re-fetch it again.");
                beacons.startFetchService();
            } else if (!readyForBeaconScanning) {
                WelsavelSdk.getLogger().d(TAG, "Skipping this pass since the device either does not support BLE or the SDK module has not been used at least once.");
            } else if (!beaconsDataStale) {
                WelsavelSdk.getLogger().d(TAG, "Beacon data still fresh, waiting until the next interval.");
            } else {
                WelsavelSdk.getLogger().d(TAG, "Skipping this pass due to lack of network connectivity.");
            }
        }
    }

    /**
     * Set the inexact repeating fetch alarm, with a random start time jitter, if it is not set yet.
     * @param context the context reference.
     */
    static void scheduleFetch(final Context context) {
        Intent intent = new Intent(context, FetchBeaconsScheduler.class);

        // An alarm that already exists is left untouched, so a changed refresh rate takes effect
        // only after cancelFetch.
        if (!isFetchAlarmSet(context, requestCode, intent)) { //then we set it again:
            SdkBeacons beacons = SdkBeacons.tryGetInstance();

            if (beacons != null) {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                PendingIntent alarmIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                long intervalMs = TimeUnit.MINUTES.toMillis(
                        beacons.config.getBeaconRefreshRateInMinutes());
                //Now jitter this start time, within 4 hours max:
                long startMs = SystemClock.elapsedRealtime() + intervalMs;
                // Uniform in 0 to 4 hours, for example 0.25 gives 3,600,000 ms. The float-to-int
                // cast fits because 14,400,000 ms is well below Integer.MAX_VALUE.
                int jitterMs = (int) (random.nextFloat() * maxJitterMillis);

                WelsavelSdk.getLogger().d(TAG, "Adding " + jitterMs + "ms of jitter to start time.");

                //Wall-clock start time, only used for logging:
                Calendar calendar = Calendar.getInstance();
                // Wall-clock projection computed separately from the elapsed-realtime trigger; it
                // can drift from the real firing time and is only an estimate.
                calendar.setTimeInMillis((calendar.getTimeInMillis()) + intervalMs + jitterMs);
                String futureDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(calendar.getTime());

                // ELAPSED_REALTIME does not wake the device, and inexact repeating lets the system
                // batch deliveries, so firing times are approximate.
                alarmManager.setInexactRepeating(
                        AlarmManager.ELAPSED_REALTIME,
                        startMs + jitterMs,
                        intervalMs,
                        alarmIntent);

                WelsavelSdk.getLogger().d(TAG, "Setting new fetch Beacons inexact recurring alarm. Start time: "
                        + " " + futureDate + ", interval: "
                        + TimeUnit.MILLISECONDS.toMinutes(intervalMs) + " minutes, PendingIntent to launch: " + alarmIntent.toString());
            }
        }
    }

    /**
     * Cancel the repeating scheduled alarm if it was set.
     * @param context the context reference.
     */
    static void cancelFetch(final Context context) {
        Intent intent = new Intent(context, FetchBeaconsScheduler.class);

        if (isFetchAlarmSet(context, requestCode, intent)) { //then we cancel the existing alarm:
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            WelsavelSdk.getLogger().d(TAG, "Current fetch Beacons PendingIntent exists: " + alarmIntent.toString());

            alarmManager.cancel(alarmIntent);
            // Cancelling the PendingIntent too makes the FLAG_NO_CREATE lookup return null
            // afterwards, so isFetchAlarmSet reports false.
            alarmIntent.cancel();
            WelsavelSdk.getLogger().d(TAG, "Cancelled current fetch Beacons alarm.");
        }
    }

    /**
     * FLAG_NO_CREATE returns null instead of creating a PendingIntent, so this only checks whether
     * a matching one exists.
     */
    static boolean isFetchAlarmSet(final Context context,
                                   int requestCode,
                                   final Intent proposedReceiverIntent) {
        return PendingIntent.getBroadcast(context,
                requestCode, proposedReceiverIntent,
                PendingIntent.FLAG_NO_CREATE) != null;
    }
}
