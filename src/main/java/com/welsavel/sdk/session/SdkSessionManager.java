package com.welsavel.sdk.session;

import android.content.Context;
import android.os.ConditionVariable;
import android.text.TextUtils;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.SdkFeature;
import com.welsavel.sdk.network.model.SdkRequestCallback;
import com.welsavel.sdk.network.model.SdkResponse;
import com.welsavel.sdk.network.response.SdkGsonDefaultResponse;
import com.welsavel.sdk.persistence.SdkPrefsAdapterImpl;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Manages the sessions obtained from the hostname.
 */
public class SdkSessionManager {
	/**
	 * The simple class name is used as the prefix for the property keys below, so renaming the
	 * class changes the names sent to change listeners.
	 */
	private static final String TAG = SdkSessionManager.class.getSimpleName();

	public static final String SESSION_ID_KEY = TAG + ".Id";
	public static final String TOKEN_KEY = TAG + ".Token";
	public static final String TIMESTAMP_KEY = TAG + ".Timestamp";

	public enum SessionType {
		DEVICE_SESSION,
		USER_SESSION
	}

	final Set<WeakReference<SessionEventListener>> sessionListeners = new HashSet<WeakReference<SessionEventListener>>();
	final AtomicReference<String> sessionId = new AtomicReference<String>(null);
	final AtomicReference<Long> userId = new AtomicReference<Long>(null);
	final AtomicReference<String> token = new AtomicReference<String>(null);
	/**
	 * A value of -1 means no session has been applied yet, and clearSessionData resets it to -1.
	 */
	final AtomicReference<Long> sessionTimestamp = new AtomicReference<Long>((long) -1);
	/**
	 * The condition starts closed, so awaitSessionId blocks until the first applySessionResponse
	 * opens it.
	 */
	final ConditionVariable sessionReady = new ConditionVariable();
	private final WelsavelSdk sdk;

	SdkSessionController sessionController;
	SdkPrefsAdapterImpl prefsAdapter;
	LogoutCallback logoutCallback;
	SessionCallback sessionCallback;
	Future<SdkGsonDefaultResponse> logoutFuture;

	Context context;
	Set<PropertyChangeListener> changeListeners = new HashSet<PropertyChangeListener>();
	boolean initialized = false;
	boolean userLoggedIn = false;

	/**
	 * Gets the default instance of the class to share through the application.
	 *
	 * @return Default instance
	 * @deprecated Please get the SdkSessionManager instance from the WelsavelSdk object.
	 */
	@Deprecated
	public static SdkSessionManager getInstance() {
		return WelsavelSdk.getDefaultInstance().getSdkSessionManager();
	}

	public SdkSessionManager(WelsavelSdk sdk) {
		this.sdk = sdk;
	}

	/**
	 * Set the userId
	 */
	public synchronized void setUserId(Long shopperId) {
		userId.set(shopperId);
	}

	/**
	 * Set the sessionId
	 */
	public synchronized void setSessionId(String session) {
		sessionId.set(session);
	}

	/**
	 * Set the token
	 */
	public synchronized void setToken(String sessionToken) {
		token.set(sessionToken);
	}

	/**
	 * Set the userLoggedIn flag
	 */
	public synchronized void setUserLoggedIn(boolean loggedIn) {
		userLoggedIn = loggedIn;
	}

	/**
	 * Restores the given user ID and session ID parameters and sets the user as logged in if needed.
	 * 
	 * @param userId The user ID to restore to the session manager.
	 * @param sessionId The session ID to restore.
	 */
	public synchronized void restoreUserState(Long userId, String sessionId) {
		setUserId(userId);
		// Only a positive ID counts as logged in, so null, zero or a negative ID leaves the user
		// logged out.
		if(userId != null && userId > 0) {
			setUserLoggedIn(true);
		} else {
			setUserLoggedIn(false);
		}
		// An empty session ID keeps the one already held instead of wiping it.
		if(!TextUtils.isEmpty(sessionId)) {
			setSessionId(sessionId);
		}
	}

	/**
	 * Converts the session for the given user to a user session.
	 * 
	 * @param userid The user ID of the user to convert to a user session.
	 */
	public synchronized void convertToUserSessionAsync(Long userid) {
		if(userid != null && userid > 0) {
			if(initialized) {
				setUserId(userid);
				setUserLoggedIn(true);
				fetchSessionAsync();
			} else {
				WelsavelSdk.getLogger().w(TAG, "Could not convert to user session since the SdkSessionManager is not currently initialized. If you want to restore your user session, please call restoreUserState before initializing the SDK with the user's ID and session ID (if available).");
			}
		} else {
			WelsavelSdk.getLogger().w(TAG, "Could not convert to user session since the user ID is less than or equal to zero.");
		}
	}

	/**
	 * Converts the session for the given user to a user session synchronously.
	 *
	 * @param userid The user ID of the user to convert to a user session.
	 * @return The session ID that was returned when the new session was generated.
	 * @see #convertToUserSessionAsync(Long)
	 */
	public synchronized String convertToUserSessionSync(Long userid) {
		String sessionId = null;

		if(userid != null && userid > 0) {
			if(initialized) {
				setUserId(userid);
				setUserLoggedIn(true);
				// The sync fetch opens sessionReady even on failure, so the await below returns
				// right away, possibly with the old or a null session ID.
				fetchSessionSync();
				sessionId = awaitSessionId();
			} else {
				throw new IllegalStateException("Could not convert to user session since the SdkSessionManager is not currently initialized. If you want to restore your user session, please call restoreUserState before initializing the SDK with the user's ID and session ID (if available).");
			}
		} else {
			throw new IllegalArgumentException("Could not convert to user session since the user ID is less than or equal to zero.");
		}

		return sessionId;
	}

	/**
	 * Restores the session ID (JSESSIONID) from a cookie store if available. This does not include the 
	 * CSRFToken. Please make sure you fetch a new session after calling this function.
	 * 
	 * @param store The CookieStore to look in if necessary.
	 */
	public void restoreSessionIdFromCookieStore(CookieStore store) {
		if(store != null) {
			// Attempt to restore the JSESSIONID cookie
			try {
				// Cookies are looked up for the hostname plus "/mobile", so they must have been
				// stored under that path to be found.
				final URI uri = URI.create(sdk.getConfigManager().getHostname() + "/mobile");
				List<HttpCookie> cookies = store.get(uri);
				if(cookies != null && cookies.size() > 0) {
					for(HttpCookie currentCookie : cookies) {
						if(currentCookie.getName().equals(SessionResponse.JSESSIONID_KEY)) {
							String sessionId = currentCookie.getValue();

							// We need to make sure that we have something valid and we're not getting a "none" value.
							if(!TextUtils.isEmpty(sessionId) && !sessionId.equalsIgnoreCase("none")) {
								this.sessionId.set(sessionId);
								WelsavelSdk.getLogger().d(TAG, "Recovered " + SessionResponse.JSESSIONID_KEY + ": + " + sessionId + " for '" + uri + "' from CookieStore.");
							}
						}
					}
				}
			} catch(Exception e) {
				// We can't restore the session ID so if a session is made,
				// a new one will be generated immediately.
				WelsavelSdk.getLogger().w(TAG, "Caught while trying to extract " + SessionResponse.JSESSIONID_KEY + " from CookieStore: " + e.getMessage(), e);
			}
		}
	}

	/**
	 * This runs once until tearDown, and collaborators injected beforehand, such as a custom
	 * controller, are kept rather than replaced.
	 */
	public synchronized SdkSessionManager initialize(SdkFeature<?> feature) {
		if(!initialized) {
			if(context == null) {
				context = feature.getContext().getApplicationContext();
			}

			if(sessionController == null) {
				sessionController = new DefaultSdkSessionController(sdk);
			}

			if(prefsAdapter == null) {
				prefsAdapter = new SdkPrefsAdapterImpl(feature);
			}

			if(logoutCallback == null) {
				logoutCallback = new LogoutCallback(this);
			}

			if(sessionCallback == null) {
				sessionCallback = new SessionCallback(this);
			}

			initialized = true;
		}

		return this;
	}

	public void setSdkSessionController(SdkSessionController sessionController) {
		this.sessionController = sessionController;
	}

	/**
	 * Makes a session request synchronously. The SdkSessionManager will always attempt to
	 * make a user session request if it believes there is a user logged in. Otherwise, it
	 * will attempt to get a device session.
	 *
	 * @return Whether or not the session was successfully received.
	 */
	public synchronized boolean fetchSessionSync() {
		return fetchSessionSync(userLoggedIn);
	}

	/**
	 * Makes the specified session request synchronously.
	 *
	 * @param userSession Whether we want to make a user session request or a device session request.
	 * @return Whether or not the session was successfully received.
	 */
	public synchronized boolean fetchSessionSync(boolean userSession) {
		// Closing first makes concurrent awaitSessionId callers wait for this fetch rather than
		// return a stale ID.
		sessionReady.close();

		SessionType sessionType = (userSession) ? SessionType.USER_SESSION : SessionType.DEVICE_SESSION;
		SessionResponse sessionResponse = fetchSessionResponse(userSession);
		applySessionResponse(sessionResponse, sessionType);

		return (sessionResponse != null);
	}

	/**
	 * Blocks the calling thread until a session is ready.
	 *
	 * @return The session ID returned from the session request.
	 */
	public String awaitSessionId() {
		sessionReady.block();
		return sessionId.get();
	}

	/**
	 * Gets a session ID from the current session. Note: This method does not wait for a session.
	 * If you need to be certain a session is available before calling this, use the
	 * awaitSessionId method instead.
	 *
	 * @return The session ID if available.
	 */
	public String getSessionId() {
		return sessionId.get();
	}

	SessionResponse fetchSessionResponse(boolean userSession) {
		SessionResponse sessionResponse = null;
		SessionType sessionType = (userSession) ? SessionType.USER_SESSION : SessionType.DEVICE_SESSION;

		SessionRequest request = buildSessionRequest(userSession);

		if(request != null) {
			try {
				sessionResponse = request.getResponse(context);
			} catch(Exception e) {
				WelsavelSdk.getLogger().e(TAG, "Caught while attempting to fetch session synchronously: " + e.getMessage(), e);
				// Failures are reported to listeners here, and null is returned so the caller
				// still opens sessionReady.
				notifyFatalSessionRefreshError(sessionType, e);
			}
		}

		return sessionResponse;
	}

	/**
	 * Starts a session request to make asynchronously. The SdkSessionManager will always
	 * attempt to make a user session request if it believes there is a user logged in.
	 * Otherwise, it will request a device session.
	 */
	public void fetchSessionAsync() {
		// This reads userLoggedIn without the lock, so a concurrent login may not be seen.
		startSessionRequest(userLoggedIn);
	}

	/**
	 * Makes the specified session request asynchronously.
	 *
	 * @param userSession Whether we want to make a user session request or a device session request.
	 */
	void startSessionRequest(boolean userSession) {
		SessionType sessionType = (userSession) ? SessionType.USER_SESSION : SessionType.DEVICE_SESSION;
		SessionRequest request = buildSessionRequest(userSession);

		if(request != null) {
			// There is one shared callback, so overlapping async requests of different types
			// report the type of whichever was set last.
			sessionCallback.setSessionType(sessionType);
			request.make(context, sessionCallback);
		}
	}

	/**
	 * Builds a session request to make, populating the necessary fields in the request.
	 *
	 * @param userSession Whether we want to make a user session request or a device session request.
	 * @return The SessionRequest created. Note: This may be null.
	 */
	SessionRequest buildSessionRequest(boolean userSession) {
		// The controller may return null, and then no request is made and sessionReady is left
		// untouched.
		SessionRequest request = sessionController.createSessionRequest(context, userSession);

		if(request != null) {
			if(userSession) {
				// A null userId would throw here, because setUserId takes a primitive long.
				request.setUserId(userId.get());
			} else {
				request.setSessionId(sessionId.get());
			}
		}

		return request;
	}

	void applySessionResponse(SessionResponse sessionResponse, SessionType sessionType) {
		if(sessionResponse != null) {
			String sessionId = sessionResponse.getSessionCookie();
			String authToken = sessionResponse.getCsrfToken();

			if(!TextUtils.isEmpty(sessionId)) {
				// Listeners get the old value before the field is overwritten, so they fire before
				// getSessionId reflects the change.
				firePropertyChangeStrings(SESSION_ID_KEY, this.sessionId.get(), sessionId);
				this.sessionId.set(sessionId);
				final long oldSessionTimestamp = sessionTimestamp.get();
				Calendar cal = Calendar.getInstance();
				// The timestamp is wall-clock milliseconds and is refreshed only when a new
				// session ID arrives.
				sessionTimestamp.set(cal.getTime().getTime());
				firePropertyChangeLongs(TIMESTAMP_KEY, oldSessionTimestamp, sessionTimestamp.get());
			}

			if(!TextUtils.isEmpty(authToken)) {
				firePropertyChangeStrings(TOKEN_KEY, this.token.get(), authToken);
				this.token.set(authToken);
			}

			// Listeners get the raw response values, which may be empty even when the stored
			// values were kept.
			notifySessionRefreshComplete(sessionType, sessionId, authToken, sessionTimestamp.get());
		}

		// This opens even for a null response, so waiters never hang on a failed fetch.
		sessionReady.open();
	}

	public boolean isValid() {
		return (sessionId.get() != null && token.get() != null);
	}

	public void logoutUserAsync() {
		LogoutRequest request = sessionController.createLogoutRequest(sdk);
		if(request != null) {
			logoutFuture = request.make(context, logoutCallback);
		}
	}

	public void clearSessionData() {
		// Listeners are notified before the fields are cleared; userId is cleared too but has no
		// change event.
		firePropertyChangeStrings(SESSION_ID_KEY, sessionId.get(), null);
		firePropertyChangeStrings(TOKEN_KEY, token.get(), null);
		firePropertyChangeLongs(TIMESTAMP_KEY, sessionTimestamp.get(), -1);

		sessionId.set(null);
		userId.set(null);
		setUserLoggedIn(false);
		token.set(null);
		sessionTimestamp.set((long) -1);
	}

	void cancelLogoutRequest() {
		// Nulling only after cancel lets the callback's own call to this method become a no-op
		// once the future is gone.
		if(logoutFuture != null && !logoutFuture.isCancelled()) {
			logoutFuture.cancel(true);
			logoutFuture = null;
		}
	}

	synchronized void tearDown() {
		// The session data is cleared first while the change listeners still exist, since they are
		// removed at the end.
		clearSessionData();
		cancelLogoutRequest();

		userLoggedIn = false;
		sessionController = null;
		logoutCallback = null;
		sessionCallback = null;
		prefsAdapter = null;
		context = null;
		initialized = false;
		changeListeners.clear();
		sessionListeners.clear();
	}

	public boolean addChangeListener(PropertyChangeListener listener) {
		return changeListeners.add(listener);
	}

	public boolean removeChangeListener(PropertyChangeListener listener) {
		return changeListeners.remove(listener);
	}

	void firePropertyChangeStrings(final String propertyName, final String oldValue, final String newValue) {
		for(PropertyChangeListener l : changeListeners) {
			l.propertyChange(new PropertyChangeEvent(this, propertyName, oldValue, newValue));
		}
	}

	void firePropertyChangeLongs(final String propertyName, final long oldValue, final long newValue) {
		for(PropertyChangeListener l : changeListeners) {
			l.propertyChange(new PropertyChangeEvent(this, propertyName, oldValue, newValue));
		}
	}

	/**
	 * Interface definition of callbacks being invoked while
	 * making or logging out of a session.
	 */
	public interface SessionEventListener {

		/**
		 * Called whenever a user is successfully logged out of the SDK.
		 */
		void onLogoutComplete();

		/**
		 * Called when an error prevented the user from logging out of the SDK,
		 * with an explanation of the error.
		 */
		void onLogoutError(int errorCode, String errorMessage, Exception exception);

		/**
		 * Called when an error prevented the user from logging out of the SDK.
		 */
		void onFatalLogoutError(Exception exception);

		/**
		 * Called whenever a session refresh is complete and successful.
		 */
		void onSessionRefreshComplete(SessionType sessionType, String sessionId, String csrfToken, long timeRetrieved);

		/**
		 * Called when an error prevented the device from refreshing the current
		 * session, or making a new session, with an explanation of the error.
		 */
		void onSessionRefreshError(SessionType sessionType, int errorCode, String errorMessage, Exception exception);

		/**
		 * Called when an error prevented the device from refreshing the current
		 * session, or making a new session.
		 */
		void onFatalSessionRefreshError(SessionType sessionType, Exception exception);
	}

	public synchronized void addSessionEventListener(SessionEventListener listener) {
		// Listeners are held weakly, so the caller must keep a strong reference or events stop
		// once it is collected.
		sessionListeners.add(new WeakReference<SessionEventListener>(listener));
	}

	void notifyLogoutComplete() {
		for(WeakReference<SessionEventListener> weakListener : sessionListeners) {
			SessionEventListener listener = weakListener.get();
			if(listener != null) {
				listener.onLogoutComplete();
			}
		}
	}

	void notifyLogoutError(int errorCode, String errorMessage, Exception exception) {
		for(WeakReference<SessionEventListener> weakListener : sessionListeners) {
			SessionEventListener listener = weakListener.get();
			if(listener != null) {
				listener.onLogoutError(errorCode, errorMessage, exception);
			}
		}
	}

	void notifyFatalLogoutError(Exception exception) {
		for(WeakReference<SessionEventListener> weakListener : sessionListeners) {
			SessionEventListener listener = weakListener.get();
			if(listener != null) {
				listener.onFatalLogoutError(exception);
			}
		}
	}

	void notifySessionRefreshComplete(SessionType sessionType, String sessionId, String csrfToken, long timeRetrieved) {
		for(WeakReference<SessionEventListener> weakListener : sessionListeners) {
			SessionEventListener listener = weakListener.get();
			if(listener != null) {
				listener.onSessionRefreshComplete(sessionType, sessionId, csrfToken, timeRetrieved);
			}
		}
	}

	void notifySessionRefreshError(SessionType sessionType, int errorCode, String errorMessage, Exception exception) {
		for(WeakReference<SessionEventListener> weakListener : sessionListeners) {
			SessionEventListener listener = weakListener.get();
			if(listener != null) {
				listener.onSessionRefreshError(sessionType, errorCode, errorMessage, exception);
			}
		}
	}

	void notifyFatalSessionRefreshError(SessionType sessionType, Exception exception) {
		for(WeakReference<SessionEventListener> weakListener : sessionListeners) {
			SessionEventListener listener = weakListener.get();
			if(listener != null) {
				listener.onFatalSessionRefreshError(sessionType, exception);
			}
		}
	}

	/**
	 * Response callback for logout requests fired through the SdkSessionManager. This
	 * class clears the session data and starts a new device session once the user is
	 * logged out.
	 */
	static class LogoutCallback implements SdkRequestCallback {
		private final SdkSessionManager manager;

		public LogoutCallback(SdkSessionManager sessionManager) {
			manager = sessionManager;
		}

		@Override
		public void onComplete(SdkResponse response) {
			handleLogoutResponse((SdkGsonDefaultResponse) response);
		}

		@SuppressWarnings("unused")
		public void handleLogoutResponse(SdkGsonDefaultResponse response) {
			// Clearing the future before notifying means a later tearDown won't cancel a request
			// that has already finished.
			manager.cancelLogoutRequest();
			manager.clearSessionData();
			manager.notifyLogoutComplete();
			// Begin the refreshing of the device session since we cleared the user
			manager.startSessionRequest(false);
		}

		@Override
		public void onFatalError(Exception exception) {
			manager.cancelLogoutRequest();
			manager.notifyFatalLogoutError(exception);
		}

		@Override
		public void onError(int errorCode, String errorMessage) {
			manager.cancelLogoutRequest();
			manager.notifyLogoutError(errorCode, errorMessage, null);
		}

		@Override
		public void onError(int errorCode, String errorMessage, Exception exception) {
			manager.cancelLogoutRequest();
			manager.notifyLogoutError(errorCode, errorMessage, exception);
		}
	}

	/**
	 * Response callback for session requests fired through the SdkSessionManager. This
	 * class processes received session data from a session request.
	 */
	static class SessionCallback implements SdkRequestCallback {
		private final SdkSessionManager manager;
		private SessionType sessionType;

		public SessionCallback(SdkSessionManager sessionManager) {
			manager = sessionManager;
		}

		@Override
		public void onComplete(SdkResponse response) {
			// The cast assumes the request was built by buildSessionRequest, which always yields a
			// SessionResponse.
			applyResponse((SessionResponse) response);
		}

		public void setSessionType(SessionType type) {
			sessionType = type;
		}

		public void applyResponse(SessionResponse response) {
			manager.applySessionResponse(response, sessionType);
		}

		@Override
		public void onError(int errorCode, String errorMessage) {
			manager.notifySessionRefreshError(sessionType, errorCode, errorMessage, null);
			manager.sessionReady.open();
		}

		@Override
		public void onError(int errorCode, String errorMessage, Exception exception) {
			manager.notifySessionRefreshError(sessionType, errorCode, errorMessage, exception);
			manager.sessionReady.open();
		}

		@Override
		public void onFatalError(Exception exception) {
			manager.notifyFatalSessionRefreshError(sessionType, exception);
			manager.sessionReady.open();
		}
	}
}
