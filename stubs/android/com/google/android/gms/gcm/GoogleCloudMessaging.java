/*
 * Stand-in for Google Play services' GoogleCloudMessaging, for builds where Play services can't
 * run. register() issues a fixed registration id made of the package name and the sender ids.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.IOException;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    /**
     * The extra of a received message intent that holds its type; absent for plain messages.
     */
    private static final String EXTRA_MESSAGE_TYPE = "message_type";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    /**
     * Makes a new object on every call, where Play services hands back one shared instance.
     */
    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    /**
     * Answers the same id for the same app and sender ids, e.g. "stand-in-gcm:com.example:1234".
     */
    public String register(String... senderIds) throws IOException {
        // No main-thread check here; Play services' register() throws an IOException when it is
        // called on the main thread.
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        return "stand-in-gcm:" + context.getPackageName() + ":" + TextUtils.join(",", senderIds);
    }

    /**
     * Nothing is held for the id, so there is nothing to drop.
     */
    public void unregister() throws IOException {
    }

    public String getMessageType(Intent intent) {
        String messageType = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
    }
}
