package com.welsavel.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * The ActivityCacheFragment class is an invisible Fragment that is intended to provide a way for
 * custom Activity instances to retain data through the exit of the Activity lifecycle.
 * Specifically, this can be used in instances where an Activity is destroyed, but we want quick
 * access to a nonRetainThisConfig object and/or retainNonConfigInstance object between lifecycle resets.
 *
 * This implementation uses the setRetainInstance(true) feature.
 *
 */
public class ActivityCacheFragment extends Fragment {

	private HashMap<String, Object> nonConfigObjects = new HashMap<String, Object>();
	private HashMap<String, Object> retainedObjects = new HashMap<String, Object>();

	public static ActivityCacheFragment findOrCreateInstance(FragmentManager fm) {
		// Try to find FRAG tag
		ActivityCacheFragment activityCacheFrag = (ActivityCacheFragment) fm.findFragmentByTag("ActivityCacheFragment");

		// There isn't one yet, create and add it
		if (activityCacheFrag == null) {
			activityCacheFrag = new ActivityCacheFragment();
			// The fragment is added under the same tag it is looked up by; commit() is
			// asynchronous, so a second call before the transaction runs can find nothing and add
			// another instance.
			fm.beginTransaction().add(activityCacheFrag, "ActivityCacheFragment").commit();
		}
		return activityCacheFrag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps both maps alive across configuration changes while the host
		// activity is recreated.
		setRetainInstance(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Retrieve the object and remove the reference to it.  It is handed to the caller.
	 *
	 * @param key the key to find the desired object by.
	 * @return the object.
	 */
	public Object getNonConfigObject(String key) {
		// A read consumes the entry, so each stashed object is handed out once; a null value is
		// treated as absent.
		Object data = nonConfigObjects.get(key);
		if( data != null ) {
			nonConfigObjects.remove(key);
		}
		return data;
	}

	/**
	 * An easy method for controlling path execution by avoiding retrieving the instance if its not available
	 * and to avoid pseudo-calls
	 * @param key the object key
	 * @return true if the object can be retrieved and does not pose the risk of null pointers.
	 */
	public boolean nonConfigObjectExists(String key) {
		boolean exists = false;
		if( !TextUtils.isEmpty(key) ) {
			// An empty or null key always reports false rather than looking up the map.
			exists = nonConfigObjects.get(key) != null;
		}
		return exists;
	}

	/**
	 * Stash an object for possible retention outside the scope of the activity.
	 *
	 * @param key the key to reference the object with.
	 * @param obj the object ot retain
	 */
	public void stashNonConfigObject(String key, Object obj) {
		// Only stash if the object doesn't exist
		if( nonConfigObjects.get(key) == null ) {
			// An existing non-null entry is never overwritten, so the first stash for a key wins
			// until it is read back out.
			nonConfigObjects.put(key, obj);
		}
	}

	/**
	 * Retrieve a retained reference to the object.  Also *does not* remove the object from the
	 * hashmap, unlike getNonConfigObject.  The intent is to maintain possible calls between
	 * lifecycle events.
	 *
	 * @param key the object key
	 * @return the object
	 */
	public Object getRetainedObject(String key) {
		Object obj = null;
		if( !TextUtils.isEmpty(key) ) {
			// Unlike getNonConfigObject this leaves the entry in place; an empty key returns null.
			obj = retainedObjects.get(key);
		}
		return obj;
	}

	/**
	 * Retain a reference to the object.  If it already exists, we will overwrite it.
	 *
	 * @param key the key to reference it with
	 * @param obj the reference to retain.
	 */
	public void retainObject(String key, Object obj) {
		if( !TextUtils.isEmpty(key) ) {
			// Empty keys are ignored; otherwise a later call replaces the earlier object for the
			// same key.
			retainedObjects.put(key, obj);
		}
	}


	@Override
	public void onDetach() {
		super.onDetach();
		// If the system destroyed the parent activity
		if( !getActivity().isFinishing() ) {
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
