/*
 * Loads custom typefaces from the app's fonts asset folder and caches them by name in a single
 * lazily created instance. The font name constants are read from string resources through
 * ClientApp's context when the class is first loaded, so that context must exist before any font
 * view is built. The static helpers go through getFont; setupDefaultTypeface maps a view's current
 * bold flag to the bold or light font.
 */
package com.welsavel.truereligion.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.TextView;

import com.welsavel.truereligion.ClientApp;
import com.welsavel.truereligion.R;

import java.util.HashMap;

public class FontViewHelper {
    public static final String TAG = FontViewHelper.class.getSimpleName();

    // TODO: add for isBold, italic etc methods
    public static final String dinPro = ClientApp.getAppContext().getString(R.string.din_pro);
    /**
     * Each value is used as a file name under fonts/ in the assets.
     */
    public static final String dinProBlack = ClientApp.getAppContext().getString(R.string.din_pro_black);
    public static final String dinProBold = ClientApp.getAppContext().getString(R.string.din_pro_bold);
    public static final String dinProBoldItalic = ClientApp.getAppContext().getString(R.string.din_pro_bold_italic);
    public static final String dinProItalic = ClientApp.getAppContext().getString(R.string.din_pro_italic);
    public static final String dinProLight = ClientApp.getAppContext().getString(R.string.din_pro_light);
    public static final String dinProLightItalic = ClientApp.getAppContext().getString(R.string.din_pro_light_italic);
    public static final String dinProMedium = ClientApp.getAppContext().getString(R.string.din_pro_medium);
    public static final String dinProMediumItalic = ClientApp.getAppContext().getString(R.string.din_pro_medium_italic);
    
    
    private HashMap<String, Typeface> fontMap;
    private static FontViewHelper INSTANCE = null;
    
    private FontViewHelper() {
        fontMap = new HashMap<>();
    }
    
    public static FontViewHelper getInstance() {
        // The instance is created on first use and its cache lasts for the process.
        if (INSTANCE == null) {
            INSTANCE = new FontViewHelper();
        }
        
        return INSTANCE;
    }

    public static void setupDefaultTypeface(TextView tv) {
        Typeface typeface = tv.getTypeface();
        // A view with no typeface keeps the platform default.
        if (typeface != null) {
            boolean isBold = typeface.isBold();
            // Anything not bold, including italic, ends up as the light font.
            setBold(tv, isBold);
        }
    }

    public static void applyTypeface(TextView tv, String fontName) {
        Typeface typeface = getInstance().getFont(tv.getContext(), fontName);
        tv.setTypeface(typeface);
    }

    public static void setBold(TextView tv, boolean isBold) {
        applyTypeface(tv, isBold ? dinProBold : dinProLight);
    }

    public Typeface getFont(Context context, String fontName) {
        // A cache hit returns at once, so each asset is decoded once per name.
        Typeface typeface = fontMap.get(fontName);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
                fontMap.put(fontName, typeface);

            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                // The fallback is not cached, so a failing name is tried again on every call.
                typeface = Typeface.DEFAULT;
            }
        }
        
        return typeface;
    }
}
