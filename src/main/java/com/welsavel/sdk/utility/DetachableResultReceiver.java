package com.welsavel.sdk.utility;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.welsavel.sdk.WelsavelSdk;

/**
 * To enable the sending of results (callbacks) through intent services, the underlying Android API offers up a "ResultReceiver".
 * <p>
 * This class allows the caller (e.g. Activity) to bind / unbind itself as a receiver
 * of the onReceiveResult event; results arriving while no receiver is bound are dropped.
 * <p>
 * For example an implementer might use this as follows:
 * <pre><code>
 * DetachableResultReceiver mReceiver;
 * protected void onSaveInstanceState(Bundle outState) {
 *    super.onSaveInstanceState(outState);
 *    mReceiver.clearReceiver();
 * }
 * public void onReceiveResult(int resultCode, Bundle resultData) {
 *    // handle the result here
 * }
 * </code></pre>
 */
@SuppressLint("ParcelCreator")
public class DetachableResultReceiver extends ResultReceiver{

	/**
	 * At most one receiver is bound; setting a new one replaces the old.
	 */
	private Receiver receiver;

	/**
	 * Results are delivered on this handler's thread, or the posting thread when it is null.
	 */
	public DetachableResultReceiver(Handler handler){
		super(handler);
	}

	/**
	 * Clear any bound receiver from this class.
	 */
	public void clearReceiver(){
		// Call before the owner goes away so results do not reach a stale Activity.
		receiver = null;
	}

	/**
	 * Set the {@link Receiver} to receive the reply; only one receiver can be set to receive the {@code onReceiveResult} callback.
	 *
	 * @param receiver
	 */
	public void setReceiver(Receiver receiver){
		this.receiver = receiver;
	}

	public interface Receiver{
		public void onReceiveResult(int resultCode, Bundle resultData);
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		// With no receiver bound, the result is logged and lost; it is not queued for a later
		// receiver.
		if (receiver != null){
			receiver.onReceiveResult(resultCode, resultData);
		}
		else{
			WelsavelSdk.getLogger().w(DetachableResultReceiver.class.getSimpleName(),
					"Dropping result on floor for code " + resultCode + ": " + String.valueOf(resultData));
		}
	}

}
