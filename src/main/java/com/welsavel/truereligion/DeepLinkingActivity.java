/*
 * Turns an incoming link into an Intent for MainActivity, copying the link's script type and value
 * into the intent as extras. It then starts MainActivity and finishes at once.
 */
package com.welsavel.truereligion;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Receives the banner links that web pages open (e.g. gps275://banner?script_type=product&
 * script_value=123) and hands their script type and value to MainActivity, which routes them like
 * a push notification. Shows nothing itself.
 */
public class DeepLinkingActivity extends Activity {

    private static final String PARAM_SCRIPT_TYPE = "script_type";
    private static final String PARAM_SCRIPT_VALUE = "script_value";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(this, MainActivity.class);
        // Reuses the running MainActivity, which then gets the extras in onNewIntent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Uri data = getIntent().getData();
        // Query parameters can only be read from hierarchical URIs (scheme://host?query).
        if (data != null && data.isHierarchical()) {
            // getQueryParameter returns null for a missing parameter, so a link without one still
            // puts the extra, with a null value.
            intent.putExtra(PARAM_SCRIPT_TYPE, data.getQueryParameter(PARAM_SCRIPT_TYPE));
            intent.putExtra(PARAM_SCRIPT_VALUE, data.getQueryParameter(PARAM_SCRIPT_VALUE));
        }

        startActivity(intent);
        // Finishing right away keeps this activity off the back stack.
        finish();
    }
}
