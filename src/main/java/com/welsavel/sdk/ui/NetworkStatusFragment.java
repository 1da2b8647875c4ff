/*
 * Watches network connectivity while its host is resumed and reports each change as CONNECTED or
 * NOT_CONNECTED to the callback's onNetworkStatusUpdate. findOrCreateInstance reuses an instance
 * found by its tag, or adds a new one. The broadcast receiver fills the shared fields (active and
 * other network info, reason, failover) and state, which notifyNetworkStatus and getCurrentState
 * read. onPause unregisters the receiver and clears those fields, but state keeps its last value.
 */
package com.welsavel.sdk.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.ui.event.SdkUiEvents;

/**
 * Simple utility fragment that listens for network connectivity changes and reports them to its
 * callback client.
 */
public class NetworkStatusFragment extends SdkBaseRetainFragment implements SdkFragmentCallback {

    private static final String TAG = NetworkStatusFragment.class.getSimpleName();
    /**
     * Canonical class name used as the fragment tag for lookup.
     */
    private static final String fragmentTag = NetworkStatusFragment.class.getCanonicalName();

    public enum State {
        UNKNOWN, CONNECTED, NOT_CONNECTED
    }

    /**
     * Stays UNKNOWN until the first accepted broadcast.
     */
    private State state = State.UNKNOWN;
    private NetworkInfo networkInfo, otherNetworkInfo;
	private boolean failover;
	private String reason;
    private boolean receiverRegistered;

    public static NetworkStatusFragment findOrCreateInstance(FragmentManager fm) {
        NetworkStatusFragment nsf = (NetworkStatusFragment) fm
                .findFragmentByTag((fragmentTag));

        if (nsf == null) {
            nsf = new NetworkStatusFragment();
            // commit() is asynchronous, so a lookup right after this call may not find the
            // fragment until the transaction runs.
            fm.beginTransaction().add(nsf, fragmentTag).commit();
        }

        return nsf;
    }

    public static class NetworkStatusEvent extends SdkUiEvents {
        public static final String EVENT_NAME = getClassName(NetworkStatusEvent.class);

        public State networkState;
        public String reason;

        @Override
        public String getEventName() {
            return EVENT_NAME;
        }
    }

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            boolean noConnectivity;

            // Drops other actions and any delivery arriving after onPause has cleared
            // receiverRegistered.
            if (!TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION) || !receiverRegistered) {
                WelsavelSdk.getLogger().w(TAG, "onReceive() called with " + state.toString() + " and " + intent);
                return;
            }

            Bundle extras = intent.getExtras();
            // Debug dump of every extra carried by the broadcast.
            if (extras != null && extras.size() > 0) {
                WelsavelSdk.getLogger().d(TAG, "<<<<<<<<<<<<<\n\n******************* BEGIN INTENT EXTRAS DUMP FOR ACTION (%s) *******************\n\n", action);
                for (String key : extras.keySet())
                    WelsavelSdk.getLogger().d(TAG, String.format("%s: %s=%s", "Bundle Entry", key, extras.get(key)));
                WelsavelSdk.getLogger().d(TAG, "\n\n******************* END INTENT EXTRAS DUMP FOR ACTION (%s) ******************\n\n>>>>>>>>>>>>>", action);
            }

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);


            networkInfo = cm.getActiveNetworkInfo();

            // The broadcast's own no-connectivity flag wins; when absent, a null active network or
            // one neither connected nor connecting means no connectivity, e.g. an active network
            // still connecting gives false and so CONNECTED.
            noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, networkInfo == null || !networkInfo.isConnectedOrConnecting());

            otherNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
            reason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
            failover = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);


            // Only whether a connection exists matters here; this may report false positives
            // (e.g. behind proxies).
            state = noConnectivity ? State.NOT_CONNECTED : State.CONNECTED;
            WelsavelSdk.getLogger().d(TAG, "onReceive(): " +
                    "mNetworkInfo=" + networkInfo +
                    " mOtherNetworkInfo = " + (otherNetworkInfo == null ? "[none]" :
                    otherNetworkInfo + " noConn=" + noConnectivity) +
                    " mState=" + state.toString() +
                    " mIsFailover=" + Boolean.toString(failover) +
                    (reason != null && reason.length() > 0 ?
                            " mReason=" + reason : ""));

            // Failover broadcasts still update state but notify no one, so getCurrentState can
            // differ from the last reported value.
            if (!failover) {
                WelsavelSdk.getLogger().d(TAG, "Sending back to caller: " + state.toString());
                notifyNetworkStatus(state);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Last computed state, or UNKNOWN before any accepted broadcast.
     */
    public State getCurrentState() {
        return state;
    }

    private void notifyNetworkStatus(State state) {
        NetworkStatusEvent statusEvent = new NetworkStatusEvent();
        // Carries the reason recorded by the same broadcast.
        statusEvent.reason = this.reason;
        statusEvent.networkState = state;
        getCallbacks().onNetworkStatusUpdate(statusEvent);
    }

    @Override
    public void onSignInCompleted(int result, Bundle data) {
       // Don't care about this.
    }

	@Override
	public void onResume() {
		super.onResume();
		// The flag prevents registering the receiver twice across repeated resumes.
		if (!receiverRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction("com.welsavel.sdk.intent.action.CONNECTIVITY_ACTION_LOLLIPOP");
			getActivity().registerReceiver(networkReceiver, filter);
			receiverRegistered = true;
			WelsavelSdk.getLogger().d(TAG, "Set up network status broadcast receiver!");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (receiverRegistered) {
			// Cleared before unregistering so any late onReceive call is ignored.
			receiverRegistered = false;
			getActivity().unregisterReceiver(networkReceiver);
            networkInfo = null;
            otherNetworkInfo = null;
			failover = false;
            reason = null;
			WelsavelSdk.getLogger().d(TAG, "Tore down network status broadcast receiver!");
		}
	}
}
