/*
 * Static helpers used across the SDK, with no shared mutable state beyond constant fields.
 * Resource lookups resolve names against the package that owns the app icon's resource ID. The
 * log-or-throw methods fail fast when WelsavelSdk reports a debuggable build and only warn
 * otherwise. PackageManager queries chain together: getReceiversForPermission collects this app's
 * receiver class names guarded by a permission, and checkActionForReceiver intersects them with
 * the receivers that resolve for an action. Intent launchers for maps, phone, mail and browser go
 * through startActivitySafely, which skips a null context or intent. The rest covers string
 * joining and splitting, hashing to uppercase hex, connectivity probes, unit conversion and device
 * heuristics.
 */
package com.welsavel.sdk.utility;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.TypedValue;

import com.welsavel.sdk.WelsavelSdk;

import java.io.Closeable;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** General-purpose SDK utility methods. */
@SuppressWarnings({"WeakerAccess", "unused"})
public class SdkUtils {

    // Tries a bool resource first, then a string resource parsed with Boolean.parseBoolean, and
    // otherwise returns the default; a null context or Resources also yields the default. Parsing
    // accepts only "true" in any letter case, so a string resource "TRUE" gives true and "yes"
    // gives false.
    public static boolean getBooleanResourceValue(final Context context, final String resourceValueName, final boolean defaultBooleanValue) {
        boolean booleanValue = defaultBooleanValue;
        if (null != context) {
            final Resources resources = context.getResources();
            if (null != resources) {
                // Attempt to get the value as a Boolean first
                int booleanResId = SdkUtils.getResourcesIdentifier(context, resourceValueName, "bool");
                // getIdentifier returns 0 when no resource has that name and type, so a positive
                // ID means the lookup succeeded.
                if (booleanResId > 0) {
                    booleanValue = resources.getBoolean(booleanResId);
                } else {
                    // Booleans can also be represented by using strings
                    int stringResId = SdkUtils.getResourcesIdentifier(context, resourceValueName, "string");
                    if (stringResId > 0) {
                        booleanValue = Boolean.parseBoolean(context.getString(stringResId));
                    }
                }
            }
        }
        return booleanValue;
    }

    // Passes the package from getResourcePackageName rather than context.getPackageName, so names
    // resolve where the app icon's resources live.
    public static int getResourcesIdentifier(final Context context, final String resourceName, final String resourceType) {
        return context.getResources().getIdentifier(resourceName, resourceType, SdkUtils.getResourcePackageName(context));
    }

    // Returns an empty string, not null, when no string resource has the given name.
    public static String getStringsFileValue(final Context context, final String name) {
        String stringValue = "";
        final int stringResId = SdkUtils.getResourcesIdentifier(context, name, "string");
        if (stringResId > 0) {
            stringValue = context.getString(stringResId);
        }
        return stringValue;
    }

    // A resource ID encodes its owning package, so asking Resources for the icon's package finds
    // where app resources are stored; an icon of 0 means none is declared, and the runtime package
    // name is used instead.
    public static String getResourcePackageName(final Context context) {
        String packageName;
        final int icon = context.getApplicationContext().getApplicationInfo().icon;
        if (icon > 0) {
            packageName = context.getResources().getResourcePackageName(icon);
        } else {
            packageName = context.getPackageName();
        }
        return packageName;
    }

    public static int getAppIconResourceId(final Context context) {
        // Returns 0 when the application declares no icon.
        return context.getApplicationContext().getApplicationInfo().icon;
    }

    /** Indicates whether the specified Application is debuggable. */
    public static boolean isAppDebuggable(final Context context) {
        // Tests the FLAG_DEBUGGABLE bit of the app's own ApplicationInfo flags.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Throw an {@link IllegalStateException} with the specified message if the SDK
     * is debuggable, otherwise only log a warning.
     *
     * @param tag
     *            Used to identify the source of a log message.
     * @param message
     *            The message you would like logged.
     */
    public static void logOrThrowIllegalStateException(final String tag, final String message) {
        // Debug builds throw so a misuse surfaces at once; otherwise the method only logs a
        // warning and returns normally, so callers must be ready to continue past the bad state.
        if (WelsavelSdk.isDebuggable()) {
            throw new IllegalStateException(message);
        }
        WelsavelSdk.getLogger().w(tag, message);
    }

    public static void logOrThrowIllegalArgumentException(final String tag, final String message) {
        // Same debug-throw, release-warn rule as logOrThrowIllegalStateException, with
        // IllegalArgumentException.
        if (WelsavelSdk.isDebuggable()) {
            throw new IllegalArgumentException(message);
        }
        WelsavelSdk.getLogger().w(tag, message);
    }

    public static void logOrThrowUnsupportedOperationException(final String tag, final String message) {
        // Same debug-throw, release-warn rule, with UnsupportedOperationException.
        if (WelsavelSdk.isDebuggable()) {
            throw new UnsupportedOperationException(message);
        }
        WelsavelSdk.getLogger().w(tag, message);
    }

    public static final Pattern EMAIL_PATTERN = Pattern.compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}");

    public static boolean isEmailValid(final String email) {
        // matches() requires the whole string to fit the pattern, so surrounding spaces make the
        // address fail.
        return EMAIL_PATTERN.matcher(email).matches();
    }

    public static boolean isNullOrEmpty(final String str) {
        // A string of only whitespace has a nonzero length and so counts as non-empty.
        return (null == str) || (0 == str.length());
    }

	/**
	 * Returns a string containing the tokens joined by delimiters.
	 * 
	 * @param elements the CharSequences that will be joined into a single string.
	 */
	public static CharSequence join(Iterable<CharSequence> elements) {
		// Uses ", " as the separator, so elements "a", "b", "c" give "a, b, c".
		return SdkUtils.join(", ", elements);
	}

	/**
	 * Returns a string containing the tokens joined by delimiters.
	 * 
	 * @param separator The token separator.
	 * @param elements An array of objects.
	 */
	public static String join(CharSequence separator, Object[] elements) {
		// The first flag skips the separator before the first element, so n elements produce n-1
		// separators and an empty array gives "". Each element is appended through
		// StringBuilder.append(Object), so a null element becomes "null".
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (Object element : elements) {
			if (first) {
				first = false;
			} else {
				sb.append(separator);
			}
			sb.append(element);
		}
		return sb.toString();
	}

	/**
	 * Returns a string containing the tokens joined by delimiters.
	 * 
	 * @param separator The token separator.
	 * @param elements The objects to join.
	 */
	public static String join(CharSequence separator, @SuppressWarnings("rawtypes") Iterable elements) {
		// Same algorithm as the array overload, for any Iterable; its iteration order sets the
		// output order.
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (Object element : elements) {
			if (first) {
				first = false;
			} else {
				sb.append(separator);
			}
			sb.append(element);
		}
		return sb.toString();
	}

	// Shared zero-length result for empty input; it has no slots, so callers cannot alter it.
	private static String[] emptyArray = new String[0];
	
	/**
	 * Split an input string by delimiters.
	 * 
	 * @param input The string to split.
	 * @param delim The delimiters to split the string by.
	 * @return The strings for the delimited tokens.
	 */
	public static String[] split(String input, String delim) {
		// An empty input returns zero tokens, where String.split would return one empty token. The
		// -1 limit keeps trailing empty tokens, so split("a,,b,", ",") gives ["a", "", "b", ""].
		// delim is read as a regular expression, so "." or "|" must be escaped.
		String[] array = emptyArray;
		if (input.length() > 0) array = input.split(delim, -1);
		return array;
	}

	/**
	 * Split an input string by delimiters.
	 * 
	 * @param input The string to split.
	 * @param regex The {@code Pattern} to split the string by.
	 * @return The strings for the delimited tokens.
	 */
	public static String[] split(String input, Pattern regex) {
		// Same empty-input rule and -1 limit as the String overload, with an already compiled
		// Pattern.
		String[] array = emptyArray;
		if (input.length() > 0) array = regex.split(input, -1);
		return array;
	}

	/**
	 * Compare two character sequences for equality. Adhering to the semantics
	 * for {@link String#equals(Object)}, if one or both character sequences are
	 * null, each is equal only to itself, and {@code equals(null, null)}
	 * returns {@code true}.
	 * 
	 * @param a First character sequence.
	 * @param b Second character sequence.
	 * @return {@code true} if both sequences hold the same characters, {@code false} otherwise.
	 */
	public static boolean equals(CharSequence a, CharSequence b) {
		// The reference check settles identical objects, including both being null, before any
		// character is compared.
		boolean result = true;
		if (a != b) {
			if ((null == a) || (null == b)) {
				result = false;
			} else {
				int len = a.length();
				if (len != b.length()) {
					result = false;
				} else {
					// Two Strings use String.equals. Any other mix, such as a StringBuilder and a
					// String with the same characters, is compared char by char and counts as
					// equal.
					if ((a instanceof String) && (b instanceof String)) {
						result = a.equals(b);
					} else {
						for (int i = 0; i < len; i++) {
							if (a.charAt(i) != b.charAt(i)) {
								result = false;
								break;
							}
						}
					}
				}
			}
		}
		return result;
	}
	
	// Turns the checked NoSuchAlgorithmException into an unchecked one; every Java platform must
	// provide MD5 and SHA-1, so the callers below do not expect it.
	static MessageDigest getDigest(String digestName) {
        try {
            return MessageDigest.getInstance(digestName);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e.getMessage());
        }
    }
		
	public static byte[] sha1(byte[] input) {
        // A new MessageDigest is created on each call, so concurrent callers share no digest
        // state.
        MessageDigest digest = getDigest("SHA-1");
        return digest.digest(input);
    }
	
	public static byte[] md5(byte[] input) {
        MessageDigest digest = getDigest("MD5");
        return digest.digest(input);
    }
	
	public static String sha1Hex(String input) {
		// UTF-8 bytes go through SHA-1, giving 20 bytes and so 40 uppercase hex characters.
		return bytesToHexString(SdkUtils.sha1(toUtf8Bytes(input)));
	}
	
	public static String md5Hex(String input) {
		// MD5 gives 16 bytes, so the result is 32 uppercase hex characters.
		return bytesToHexString(SdkUtils.md5(toUtf8Bytes(input)));
	}
	
	static byte[] toUtf8Bytes(String s) {
        try {
            // UTF-8 support is required on every Java platform, so the catch below does not fire
            // in practice.
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
		
	// Nibble-to-digit table; its uppercase letters set the case of bytesToHexString output.
	public final static char[] HEX_VALUES = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
	 
	public static String bytesToHexString(byte[] bytes) {
		int len = bytes.length;
		// Each byte needs two characters, so the buffer is twice the byte count.
		char[] hexChars = new char[len << 1];
		for (int j = 0, i = 0; i < len; i++) {
			// Masking with 0xF0 before the unsigned shift drops the sign extension of negative
			// bytes, so (byte) 0xFF gives "FF" and 0x0A gives "0A", high nibble first.
			hexChars[j++]= HEX_VALUES[(bytes[i] & 0xF0) >>> 4];
			hexChars[j++]= HEX_VALUES[bytes[i] & 0x0F];
		}
		return new String(hexChars);
	}
	
	public static byte[] hexStringToBytes(String s) {
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			// Reverses bytesToHexString two characters at a time; Character.digit accepts either
			// letter case, so "0aff" and "0AFF" both give {0x0A, (byte) 0xFF}.
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i+1), 16));
		}
		return data;
	}
	
	// A null closeable is ignored; a failing close is logged with the given description only, and
	// the exception itself is not logged.
	public static void closeQuietlyOrLogException(final Closeable closeable, final String errorDescription) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (final Exception e) {
            	WelsavelSdk.getLogger().w("WelsaVel", errorDescription);
            }
        }
    }
	
	/**
	 * Launch the Android Settings screen for the application.
	 * 
	 * @param context The context to launch out from.
	 */
	public static void openSettingsScreen(final @NonNull Context context) {
        final Intent intent = new Intent();
        // Opens the system details page for this app's own package, as named by the "package:"
        // URI.
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }
	
	// Checks what the manifest requests, not what has been granted; any failure is logged and
	// yields false.
	public static boolean hasPermissionDeclared(final Context mContext, final String permission) {
        boolean permDeclared = false;
        if ((mContext != null) && !isNullOrEmpty(permission)) {
            try {
                final PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_PERMISSIONS);
                if (packageInfo.requestedPermissions != null) {
                    for (String p : packageInfo.requestedPermissions) {
                        if (p.equals(permission)) {
                            permDeclared = true;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
            	WelsavelSdk.getLogger().e("WelsaVel", "Caught while trying to find permission in manifest " + permission);
            }
        }
        return permDeclared;
    }
	
	public static boolean checkReceiversForPermission(Context context, String permission) {
		// Reports whether at least one receiver of this app is guarded by the permission.
		return getReceiversForPermission(context, permission).size() > 0;
	}
	
    // Returns null for a null context or empty permission. Otherwise it returns a set, empty when
    // the permission is unknown to the system or no receiver uses it, and filled with receiver
    // class names from the ActivityInfo name field.
    public static Set<String> getReceiversForPermission(Context context, String permission) {
    	Set<String> r = null;
        if ((context != null) && !isNullOrEmpty(permission)) {
        	r = new HashSet<String>();
	        PackageManager pm = context.getPackageManager();
	        String packageName = context.getPackageName();
	        int flags = PackageManager.GET_PERMISSIONS;
	        boolean permissionExists = true;
	        try {
	            // getPermissionInfo throws NameNotFoundException when no installed package defines
	            // the permission, which stops the receiver scan.
	            pm.getPermissionInfo(permission, flags);
	        } catch (PackageManager.NameNotFoundException e) {
	            permissionExists = false;
	            WelsavelSdk.getLogger().e("WelsaVel", "Application does not define permission " + permission);
	        }
	        if (permissionExists) {
	            PackageInfo pkgInfo = null;
	            try {
	                // The second query asks for GET_RECEIVERS, because the receivers array of
	                // PackageInfo is filled only with that flag.
	                flags = PackageManager.GET_RECEIVERS;
	                pkgInfo = pm.getPackageInfo(packageName, flags);
	            } catch (PackageManager.NameNotFoundException e) {
	            	WelsavelSdk.getLogger().e("WelsaVel", "Could not get receivers for package " + packageName, e);
	            }
	            if (pkgInfo != null) {
	                ActivityInfo[] receivers = pkgInfo.receivers;
	                if ((receivers != null) && (receivers.length > 0)) {
	                    if (WelsavelSdk.getLogger().isLoggable("WelsaVel", Log.VERBOSE)) {
	                    	WelsavelSdk.getLogger().v("WelsaVel", "number of receivers for " + packageName + ": " + receivers.length);
	                    }
	                    for (ActivityInfo ai : receivers) {
	                        String receiverPermission = ai.permission;
	                        // Calling equals on the known non-null permission means a receiver
	                        // with no permission simply fails the test.
	                        if (permission.equals(receiverPermission)) {
	                        	r.add(ai.name);
	                        }
	                    }
	                } else {
	                	WelsavelSdk.getLogger().w("WelsaVel", "No receiver for package " + packageName);
	                }
	            }
	        }
        }
        return r;
    }
    
    public static boolean checkReceiversForPermissionAndAction(Context context, String permission, String action) {
    	// Combines the two lookups: true only if some receiver guarded by the permission also
    	// resolves for the action.
    	return checkActionForReceiver(context, getReceiversForPermission(context, permission), action);
    }
    
    // Returns true when any receiver of this app that resolves for the action is also in
    // receiverNames; a null context, a null or empty set, or an empty action gives false without
    // querying.
    public static boolean checkActionForReceiver(Context context, Set<String> receiverNames, String action) {
        boolean hasAction = false;
        if ((context != null) && (receiverNames != null) && !receiverNames.isEmpty() && !isNullOrEmpty(action)) {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            int flags = PackageManager.GET_INTENT_FILTERS;
            Intent baseIntent = new Intent(action);
            // Limiting the intent to this app's package keeps receivers of other apps out of the
            // query.
            baseIntent.setPackage(packageName);
            List<ResolveInfo> infos = pm.queryBroadcastReceivers(baseIntent, flags);
            if ((infos != null) && (infos.size() > 0)) {
                if (WelsavelSdk.getLogger().isLoggable("WelsaVel", Log.VERBOSE)) {
                	WelsavelSdk.getLogger().v("WelsaVel", "Found " + infos.size() + " receivers for action " + action);
                }
                int hit = 0;
                for (ResolveInfo ri : infos) {
                    // activityInfo.name is the same class-name field that
                    // getReceiversForPermission collects, so the two sets compare directly.
                    if (receiverNames.contains(ri.activityInfo.name)) {
                        ++hit;
                    }
                }
                // Only whether hit exceeds zero matters; the count itself is not returned.
                hasAction |= (hit > 0);
            } else {
            	WelsavelSdk.getLogger().w("WelsaVel", "No receivers for action " + action);
            }
        }
        return hasAction;
    }

    // Same intersection as checkActionForReceiver, but the query intent carries only the category
    // and the package, with no action.
    public static boolean checkCategoryForReceiver(Context context, Set<String> receiverNames, String category) {
        boolean hasCategory = false;
        if ((context != null) && (receiverNames != null) && !receiverNames.isEmpty() && !isNullOrEmpty(category)) {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            int flags = PackageManager.GET_INTENT_FILTERS;
            Intent baseIntent = new Intent();
            baseIntent.addCategory(category);
            baseIntent.setPackage(packageName);
            List<ResolveInfo> infos = pm.queryBroadcastReceivers(baseIntent, flags);
            if ((infos != null) && (infos.size() > 0)) {
                if (WelsavelSdk.getLogger().isLoggable("WelsaVel", Log.VERBOSE)) {
                	WelsavelSdk.getLogger().v("WelsaVel", "Found " + infos.size() + " receivers for category " + category);
                }
                int hit = 0;
                for (ResolveInfo ri : infos) {
                    if (receiverNames.contains(ri.activityInfo.name)) {
                        ++hit;
                    }
                }
                hasCategory |= (hit > 0);
            } else {
            	WelsavelSdk.getLogger().w("WelsaVel", "No receivers for category " + category);
            }
        }
        return hasCategory;
    }
    
    public static boolean checkPermission(Context context, String permission) {
    	// -1 is not PERMISSION_GRANTED, so a null context reports the permission as missing.
    	int p = -1;
    	if (context != null) {
	    	// checkCallingOrSelfPermission grants if either the current IPC caller or this process
	    	// holds the permission.
	    	p = context.checkCallingOrSelfPermission(permission);
    	}
    	return p == PackageManager.PERMISSION_GRANTED;
    }
    
    public static boolean checkReceiverMatchDefaultOnly(Context context, Intent intent) {
    	// MATCH_DEFAULT_ONLY limits results to components whose filters also carry the default
    	// category.
    	return checkReceiver(context, intent, PackageManager.MATCH_DEFAULT_ONLY);
    }
    
    public static boolean checkReceiver(Context context, Intent intent, int flags) {
    	int receivers = 0;
    	if (context != null) {
	    	// True when at least one broadcast receiver on the device resolves for the intent with
	    	// the given flags.
	    	receivers = context.getPackageManager().queryBroadcastReceivers(intent, flags).size();
    	}
    	return receivers > 0;
    }
    
    public static boolean checkServiceMatchDefaultOnly(Context context, Intent intent) {
    	return checkService(context, intent, PackageManager.MATCH_DEFAULT_ONLY);
    }
    
    public static boolean checkService(Context context, Intent intent, int flags) {
    	int infos = 0;
    	if (context != null) {
	    	// True when at least one service resolves for the intent with the given flags.
	    	infos = context.getPackageManager().queryIntentServices(intent, flags).size();
    	}
    	return infos > 0;
    }
    
    public static boolean isOnline(Context context) {
    	boolean r = false;
    	if (context != null) {
    		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    	NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
	    	// A network that is still connecting also counts as online.
	    	if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
	    		r = true;
	    	}
    	}
    	return r;
    }
    
    public static boolean canTryToConnect(Context context) {
    	boolean canTry = false;
    	// getActiveNetworkInfo requires ACCESS_NETWORK_STATE, so the grant is checked before
    	// isOnline queries the ConnectivityManager.
    	if (checkPermission(context, android.Manifest.permission.ACCESS_NETWORK_STATE)) {
    		canTry = isOnline(context);
    	}
    	return canTry;
    }
    
    public static boolean equalsObject(Object obj1, Object obj2) {
        return (obj1 == obj2) || ((obj1 != null) && (obj2 != null) && obj1.equals(obj2));
    }
    
    public static SharedPreferences.Editor putDouble(final SharedPreferences.Editor editor, final String key, double value) {
        // SharedPreferences has no double type, so the value is stored as its 64 raw IEEE 754 bits
        // in a long.
        return editor.putLong(key, Double.doubleToRawLongBits(value));
    }

    public static double getDouble(final SharedPreferences prefs, final String key, final double defaultValue) {
        // The default is encoded the same way, so a missing key decodes back to defaultValue; 2.5
        // stored and read gives exactly 2.5.
        return Double.longBitsToDouble(prefs.getLong(key, Double.doubleToLongBits(defaultValue)));
    }
    
    public static String getVersionName(Context context) {
  		// "0.0" is returned for a null context, a lookup failure or a package without a
  		// versionName.
  		String versionName = "0.0";
  		if (context != null) {
	        try {
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				versionName = packageInfo.versionName;
				if (null == versionName) versionName = "0.0";
			} catch (PackageManager.NameNotFoundException e) {
	    		WelsavelSdk.getLogger().e("WelsaVel", "Caught while trying to retrieve version name from incoming Context: " + e.getMessage(), e);
			}
        }
        return versionName;
    }
    
    public static int getVersionCode(Context context) {
        // 0 is returned for a null context or a failed package lookup.
        int ver = 0;
        if (context != null) {
	        try {
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				ver = packageInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
	    		WelsavelSdk.getLogger().e("WelsaVel", "Caught while trying to retrieve version code from incoming Context: " + e.getMessage(), e);
			}
        }
        return ver;
    }
    
    public static int getSearchDistance(double distance) {
    	// Multiplies by 100 and truncates toward zero: 1.5 gives 150 and 0.0199 gives 1.
    	return (int)(distance * 100);
    }

    // Probes a fixed host on TCP port 80 only when isOnline is true, and returns true only if the
    // connection opens. connect blocks up to 5000 ms, so the call belongs off the main thread,
    // where Android rejects network work.
    public static boolean connectionExists(boolean isOnline) {
        boolean connectionExists = false;
        String host = "connectivity-check.example";
        int port = 80;
        // If we are online, try to connect to our host at port 80
        if (isOnline) {
        	WelsavelSdk.getLogger().i("WelsaVel", "We have an active device connection. Checking our host reachability.");
            try {
                final InetSocketAddress socketAddress = new InetSocketAddress(host, port);
                final Socket s = new Socket();
                try {
                    s.connect(socketAddress, 5000);
                    connectionExists = true;
                    WelsavelSdk.getLogger().i("WelsaVel", "We are able to reach out to a host. Good to go!");
                } finally {
                    // The finally block closes the socket whether or not the connection succeeded.
                    closeQuietlyOrLogException(s, "Unable to close the reachability socket.");
                }
            } catch (final Exception e) {
            	// Resolution failures, timeouts and refused connections all end here, are logged,
            	// and leave the result false.
            	WelsavelSdk.getLogger().w("WelsaVel", "We have an issue reaching out to a host, giving up!", e);
            }
        }
        return connectionExists;
    }
        
    // When the URL holds a video ID, the method opens it through the "vnd.youtube:" scheme if an
    // installed activity handles that scheme, and otherwise opens the plain URL. A null context
    // does nothing.
    public static void openVideo(final Context context, final String videoUrl) {
    	if (context != null) {
	    	Intent i = null;
	    	// The lookbehind keeps "watch?v=" or "/videos/" out of the match, and the ID stops at
	    	// & or #, so ".../watch?v=abc123&t=5" gives "abc123".
	    	Pattern youtubePattern = Pattern.compile("(?<=watch\\?v=|/videos/)[^&#]*");
	    	Matcher matcher = youtubePattern.matcher(videoUrl);
	    	if (matcher.find()) {
	            String youTubeId = matcher.group();
	            i = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + youTubeId));
	            List<ResolveInfo> intents = context.getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
	            // No activity resolves the video-app scheme, so the original URL is opened
	            // instead.
	            if (0 == intents.size()) {
	                i = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
	            }
	        } else {
	            i = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
	        }
	        // FLAG_ACTIVITY_NEW_TASK lets the launch work from a context that is not an Activity.
	        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        context.startActivity(i);
    	}
    }
    
    // A non-null location becomes a "lat,lng" start, and a null location becomes an empty start,
    // which adds no saddr parameter.
    public static void showDirectionsFromStartingLocation(Context context, Location fromLocation, String toAddress) {
    	// showDirectionsFromStartingAddress adds the "&saddr=" prefix to any non-empty start.
    	String params = (null != fromLocation) ? fromLocation.getLatitude() + "," + 
        					fromLocation.getLongitude() : "";
        showDirectionsFromStartingAddress(context, params, toAddress);
    }
    
    public static void showDirectionsFromStartingAddress(Context context, String fromAddress, String toAddress) {
        // daddr carries the destination, and saddr is appended only for a non-empty start; both
        // values are placed into the URL as given.
        String params = !isNullOrEmpty(fromAddress) ? "&saddr=" + fromAddress : "";
        final Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://maps.google.com/maps?daddr=" + toAddress + params));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivitySafely(context, intent);
    }
    
    // The coordinates become the destination as "lat,lng" and origin stays the start; if either
    // coordinate is null, nothing is launched.
    public static void showDirectionsFromStartingAddress(final Context context, final String origin, final Double latitude, final Double longitude) {
        if ((latitude != null) && (longitude != null)) {
            showDirectionsFromStartingAddress(context, origin, latitude + "," + longitude);
        }
    }
    
    static void startActivitySafely(Context context, Intent intent) {
    	// A null context or a null intent is logged at debug level and skipped; otherwise the
    	// intent is started directly.
    	if (context == null) {
    		WelsavelSdk.getLogger().d("WelsaVel", "Can't start an Activity if we don't have a valid Intent.");
    	} else if (intent == null) {
    		WelsavelSdk.getLogger().d("WelsaVel", "Can't start an Activity if we don't have a valid Intent.");
    	} else {
    		context.startActivity(intent);
    	}
    }
    
    public static boolean passesLuhnTest(String n) {
       // Reversal puts the check digit at index 0, so even indexes are undoubled digits and odd
       // indexes are doubled. "79927398713" sums 42 + 28 = 70, which passes.
       String reverse = new StringBuffer(n).reverse().toString();
       int sum = 0;
       int i;
       for (i = 0; i < reverse.length(); i++) {
          int digit = Character.digit(reverse.charAt(i), 10);
          if (i % 2 == 0) {  // this is for odd digits, they are 1-indexed in the algorithm
             sum += digit;
          } else {// add 2 * digit for 0-4, add 2 * digit - 9 for 5-9
             sum += 2 * digit;
             // Doubling 5 to 9 gives 10 to 18, and subtracting 9 equals adding its two digits: 7
             // doubles to 14, which gives 5.
             if (digit >= 5) {
                 sum -= 9;
             }
          }
       }
       // An empty string sums to 0 and so passes.
       return sum % 10 == 0;
    }
	
	// True for null, an empty Collection or a zero-length CharSequence; any other object,
	// including an empty array, is reported as not empty.
	public static boolean isEmpty(Object obj) {
		boolean isEmpty = (null == obj);
		if (obj != null) {
			if (obj instanceof Collection<?>) {
				isEmpty = ((Collection<?>)obj).isEmpty();
			} else if (obj instanceof CharSequence) {
				isEmpty = ((CharSequence)obj).length() == 0;
			}
		}
		return isEmpty;
	}
	
	public static void callPhoneNumber(final Context context, final String phoneNumber) {
		if (context == null) {
			WelsavelSdk.getLogger().d("WelsaVel", "Can't make a phone call if we don't have a valid context.");
		} else if (!checkPermission(context, android.Manifest.permission.CALL_PHONE)) {
			WelsavelSdk.getLogger().d("WelsaVel", String.format("Calling a phone number requires the \"%s\" Manifest Permission.", android.Manifest.permission.CALL_PHONE));
		} else {
	        final Intent intent = new Intent(Intent.ACTION_CALL);
	        intent.setData(Uri.parse("tel:" + phoneNumber));
	        startActivitySafely(context, intent);
		}
	}
	
	public static void dialPhoneNumber(final Context context, final String phoneNumber) {
		// ACTION_DIAL opens the dialer with the number filled in and needs no permission.
		final Intent intent = new Intent(Intent.ACTION_DIAL);
	    intent.setData(Uri.parse("tel:" + phoneNumber));
	    startActivitySafely(context, intent);
	}
	
	public static void openGooglePlayAppPage(final Context context, final String packageName) {
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		startActivitySafely(context, intent);
	}
	
	public static void openWithExternalBrowser(final Context context, final String URL) {
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
		startActivitySafely(context, intent);
	}
	
	@SuppressLint("DefaultLocale")
	public static void composeEmail(final Context context, final String emailAddress, final String subject, String body) {
        final String mailto = "mailto";
        // ACTION_SENDTO with a mailto URI lets only email handlers resolve; subject and body are
        // added as extras only when non-empty.
        final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(String.format("%s:%s", mailto, emailAddress)));
        if (!isNullOrEmpty(subject)) {
        	intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (!isNullOrEmpty(body)) {
        	intent.putExtra(Intent.EXTRA_TEXT, body);
        }
        startActivitySafely(context, intent);
	}
	
	public static void composeEmail(final Context context, final String emailAddress) {
		SdkUtils.composeEmail(context, emailAddress, null, null);
	}
	
	public static void composeEmail(final Context context, final String emailAddress, final String subject) {
		SdkUtils.composeEmail(context, emailAddress, subject, null);
	}
	
	/**
	 * Convert a value in DP to it's equivalent in pixels for the device.
	 * 
	 * @param dp density independent pixels.
	 * @return A value of type {@code float} for pixels, or {@code -1} if {@code context} is {@code null}. {@see #dpFromPx(Context, float)}
	 */
	public static float pxFromDp(final Context context, final float dp) {
		// -1 signals a null context. applyDimension multiplies by the display density, so 16 dp at
		// density 2.0 gives 32 px.
		float r = -1;
		if (null != context) {
			r = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
		}
		return r;
	}
	
	/**
	 * @param context The context to use to fetch the {@code ContentResolver} from.
	 * @return A value indicating if the device is currently in airplane mode or not. 
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static boolean isAirplaneModeEnabled(final Context context) {
		boolean result = false;
		if (null != context) {
			final ContentResolver contentResolver = context.getContentResolver();
			// Airplane mode lives in Settings.Global from API 17 and in Settings.System before; a
			// missing setting reads as 0, which means off.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				result = Settings.Global.getInt(contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
			} else {
				result = Settings.System.getInt(contentResolver, Settings.System.AIRPLANE_MODE_ON, 0) != 0;
			}
		}
		return result;
	}
	
	/**
	 * Convert a value in pixels to it's equivalent in DP for the device.
	 * 
	 * @param px Pixels to convert to device specific density independent pixels.
	 * @return A value of type {@code float} for density independent pixels, or {@code -1} if {@code context} is {@code null}. {@see #pxFromDp(Context, float)}
	 */
	public static float dpFromPx(final Context context, final float px) {
		float r = -1;
		if (null != context) {
			// Inverse of pxFromDp: 48 px at density 3.0 gives 16 dp, and -1 again signals a null
			// context.
			r = px / context.getResources().getDisplayMetrics().density;
		}
		return r;
	}
	
	/**
	 * Convenience method to indicate whether the currently executing thread
	 * is on the UI Thread or not.
	 * 
	 * @return Value indicating if the currently executing thread is on the UI Thread or not.
	 */
	public static boolean isOnUiThread() {
		// Looper.myLooper() is null on a thread without a looper, so such threads report false.
		return Looper.getMainLooper().equals(Looper.myLooper());
	}
	
	/**
	 * Utility method to determine if the application is currently running on an emulator or not.
	 * <pre>
	 * Usage:
	 * if (SdkUtils.isRunningOnEmulator()) {
	 * 		// Perform Emulator specific logic
	 * } else {
	 * 		// Perform standard (non-emulator) logic
	 * }
	 * </pre>
	 * 
	 * @return {@code true} if the application is running on an emulator, {@code false} otherwise.
	 */
	public static boolean isRunningOnEmulator() {
		// Matches build fingerprint and model strings that emulators commonly report; any single
		// match is enough to return true.
		boolean r = Build.FINGERPRINT.startsWith("generic")
				|| Build.FINGERPRINT.startsWith("unknown")
				|| Build.MODEL.contains("google_sdk")
				|| Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for x86");
		if (!r) {
			// Check for Genymotion Build Characteristics
			if (Build.MANUFACTURER.contains("Genymotion")) {
				r = true;
			} else if (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) {
				r = true;
			} else {
				r = "google_sdk".equals(Build.PRODUCT);
			}	
		}
		return r;
	}
	
}
