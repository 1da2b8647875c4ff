/*
 * Static helpers for encrypting through ECommerceManager, fetching the cart to refresh the bag
 * badge, converting strings and dp to pixels, hiding the keyboard, reading Gson members, listing
 * enum names, tinting check boxes and rewriting the URL scheme. They share no state: each call
 * works only on its arguments and the singletons it names.
 */
package com.welsavel.truereligion.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.widget.CompoundButtonCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welsavel.sdk.ecommerce.ECommerceManager;
import com.welsavel.sdk.network.GpRequest;
import com.welsavel.truereligion.Navigator;
import com.welsavel.truereligion.bag.BagAPI;
import com.welsavel.truereligion.bag.CartFetchRequest;
import com.welsavel.truereligion.checkout.cart.AdjustedBagCallback;
import com.welsavel.truereligion.checkout.cart.AdjustedCart;
import com.welsavel.truereligion.checkout.cart.AdjustedCartResponse;

/**
 * Small static helpers shared across the app.
 */
public class Utility {
    private static final String TAG = Utility.class.getCanonicalName();

    /**
     * Encrypts with the SDK encrypter; null when the SDK has no encrypter, empty when encryption
     * fails.
     */
    public static String getEncryptedValue(String value) {
        return ECommerceManager.getInstance().encryptString(value);
    }

    /**
     * Fetches the server cart, updates the bag badge with it and stops the loading overlay,
     * whether the fetch succeeds or not.
     */
    public static void fetchCart(Context context) {
        AdjustedBagCallback callback = new AdjustedBagCallback() {
            @Override
            public void onComplete(AdjustedCartResponse resp) {
                // Stopped first so the overlay ends even when the response has no cart.
                Navigator.navigate().stopLoading();

                // A null response or body leaves the bag unchanged.
                AdjustedCart cart = (resp != null) ? resp.getBody() : null;
                if (cart != null) {
                    BagAPI.BagManager.INSTANCE.updateBag(cart);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage, Exception error) {
                Navigator.navigate().stopLoading();
                Log.e(TAG, String.format("Cart fetch failed: %s %s", errorCode, errorMessage), error);
            }
        };
        GpRequest request = new CartFetchRequest(context, callback);
        // make sends the request; the result comes back only through the callback.
        request.make();
    }

    /**
     * Upper-cases the first letter, e.g. "anna" gives "Anna"; null gives "".
     */
    public static String capitalize(String text) {
        if (text == null) {
            return "";
        }
        if (text.isEmpty()) {
            return text;
        }
        // Only the first char changes, e.g. "hello world" gives "Hello world" and "ANNA" stays
        // "ANNA".
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /**
     * E.g. 16dp is 32 pixels on an xhdpi (320 dpi) screen.
     */
    public static float convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // DENSITY_DEFAULT is 160, so the factor is densityDpi / 160. The float cast keeps e.g. 240
        // / 160 at 1.5 instead of the integer 1.
        return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    public static float convertPixelsToDp(float px, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Inverse of convertDpToPixel: 48 pixels at 480 dpi is 48 / 3 = 16dp.
        return px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    public static long getCurrentTimeInSeconds() {
        // Integer division drops the milliseconds, e.g. 1500 ms gives 1.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Does nothing when the activity is null.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With no focused view, the decor view's token still names the window, so the keyboard
            // can still be closed.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Reads the member under the key as the given class; null when the object or the member is
     * missing.
     */
    public static <T> T getObjectFromJsonObject(String key, Class<T> clazz, JsonObject jsonObject) {
        if (jsonObject == null || !jsonObject.has(key)) {
            return null;
        }
        // Gson maps the member's JSON onto a new instance of clazz.
        return new Gson().fromJson(jsonObject.get(key), clazz);
    }

    /**
     * The names the constants are sent under (their toString), in array order.
     */
    public static String[] getEnumNames(Enum<?>[] values) {
        // An empty array gives an empty array; a null array throws.
        String[] names = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            // Uses toString rather than name(), so a constant that overrides toString gives its
            // own text.
            names[i] = values[i].toString();
        }
        return names;
    }

    /**
     * Tints the button's check mark: checkedColor when checked, uncheckedColor otherwise.
     */
    public static void setCheckBoxColor(CompoundButton button, int checkedColor, int uncheckedColor) {
        // States are matched in order: the checked entry comes first, and the empty state set last
        // matches every other state.
        ColorStateList colors = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_checked},
                        new int[]{}
                },
                new int[]{checkedColor, uncheckedColor});
        // The compat call applies the tint on API levels below 21 as well.
        CompoundButtonCompat.setButtonTintList(button, colors);
    }

    /**
     * E.g. "https://a.example/x.png" gives "http://a.example/x.png"; other URLs are returned
     * unchanged.
     */
    public static String replaceHttpsToHttp(String url) {
        if (url != null && url.startsWith("https://")) {
            return "http://" + url.substring("https://".length());
        }
        return url;
    }
}
