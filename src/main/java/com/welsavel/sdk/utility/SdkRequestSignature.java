/*
 * Signs request data with HMAC-SHA256, keyed by the client auth key plus a fixed suffix, and
 * returns the MAC as trimmed Base64 text. The constructor creates one Mac that all signing calls
 * share, and createSignature serializes those calls on a private lock because the Mac keeps state
 * between calls. The hmacInitialized flag controls every use: if key setup failed, or package code
 * cleared the flag, signing returns an empty string instead of throwing.
 */
package com.welsavel.sdk.utility;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.welsavel.sdk.WelsavelSdk;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class serves as the mechanism by which API requests are signed for
 * integrity checks on the remote service.
 */
public class SdkRequestSignature {
    /**
     * Standard string in Android
     */
    public static final String UTF_8 = "UTF-8";

    /**
     * Common charset
     */
    public static final Charset UTF_8_CHARSET = Charset.forName(UTF_8);

    /**
     * Thread safety with the {@link #hmac}
     */
    private final Object lock = new Object();

    /**
     * Hash Message Authentication Code
     */
    private Mac hmac;

    /**
     * Whether or not the hmac is initialized
     */
    private boolean hmacInitialized = false;

    /**
     * Create a new signature object, pass the client auth key used
     * for signing requests
     *
     * @param clientAuthKey the key used to initialize the HMAC
     */
    public SdkRequestSignature(@NonNull String clientAuthKey) {
        // The suffix is appended before the key is converted to bytes; a null argument becomes the
        // literal "null" plus the suffix through string concatenation.
        clientAuthKey = clientAuthKey + "vendorly";
        try {
            hmac = Mac.getInstance("HmacSHA256");
            // An explicit UTF-8 encoding gives the same key bytes whatever the device's default
            // charset.
            byte[] clientAuthKeyBytes = clientAuthKey.getBytes(UTF_8_CHARSET);
            SecretKeySpec clientKey = new SecretKeySpec(clientAuthKeyBytes, "HmacSHA256");
            hmac.init(clientKey);
            // Reached only after init succeeds, so a true flag means the Mac has been keyed.
            hmacInitialized = true;
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            WelsavelSdk.getLogger().e("SdkRequestSignature", "Caught while trying to initialize our HMAC algorithm: " + e.getMessage(), e);
        }
    }

    /**
     * @return null if HMAC isn't initialized, otherwise returns the initialized HMAC
     */
    @Nullable
    public Mac getSha256Hmac() {
        // Hands back the same Mac instance that createSignature uses under its lock.
        return hmacInitialized ? hmac : null;
    }

    /**
     * @return true if HMAC is initialized
     */
    public boolean isSha256HmacInitialized() {
        return hmacInitialized;
    }

    /**
     * Creates a signature of the request payload that is to be sent in the
     * request header in order to authenticate against the remote API
     *
     * @param requestPayload The request payload signed as bytes.
     * @return empty if the hmac isn't initialized or the payload is empty, otherwise the signature
     */
    public String signRequestPayload(byte[] requestPayload) {
        return createSignature(requestPayload);
    }

    /**
     * @param request client request to be signed
     * @return empty if the hmac has not been initialized or the request is null or empty,
     * otherwise the request signature
     */
    public String signRequestUrl(String request) {
        // A null or empty URL returns "" at once, without hashing anything.
        return SdkUtils.isNullOrEmpty(request) ? "" : createSignature(request.getBytes(UTF_8_CHARSET));
    }

    /**
     * @param requestBytes the client request to be signed
     * @return empty if the hmac is not initialized or there are no bytes, otherwise a Base64 string representing the request signature
     */
    public String createSignature(byte[] requestBytes) {
        String signature = "";

        // doFinal resets the shared Mac after each call, and the lock keeps two threads from
        // feeding bytes into it at the same time.
        synchronized (lock) {
            if (requestBytes != null && requestBytes.length != 0 && hmacInitialized) {
                Mac sha256Hmac = getSha256Hmac();
                // HMAC-SHA256 always yields 32 bytes, which encode to 44 Base64 characters
                // including padding.
                byte[] result = sha256Hmac.doFinal(requestBytes);

                // trim removes the newline that Base64.DEFAULT appends, leaving a single-line
                // value for the request header.
                signature = Base64.encodeToString(result, Base64.DEFAULT).trim();
            }

            return signature;
        }
    }

    /* package */ void setHmacInitialized(boolean hmacInitialized) {
        // Changes only the flag; the Mac itself is not created again or re-keyed.
        this.hmacInitialized = hmacInitialized;
    }
}
