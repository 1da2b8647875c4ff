/*
 * Builds two RSA ciphers from the public key of an X.509 certificate and uses them to turn strings
 * into Base64 ciphertext and back. The certificate comes either from a stream the caller supplies
 * or from an HTTP download done by the static fetch methods, which pass the response stream to the
 * constructor and then close it. The constructor logs certificate and cipher errors instead of
 * throwing them, so an instance can exist with no working ciphers. The initialized flag records
 * whether setup succeeded, and both string methods check it, returning null when it is false.
 */
package com.welsavel.sdk.utility;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.welsavel.sdk.WelsavelSdk;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class SdkEncrypter {
    /**
     * Stays null if the constructor failed part-way, which is why every use is guarded by the
     * initialized flag.
     */
    private Cipher encryptCipher;
    private Cipher decryptCipher;
    /**
     * Becomes true only as the constructor's final step, after both ciphers have been initialized.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);

    public SdkEncrypter(InputStream inputStream) {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // Reads the certificate from the stream but leaves the stream open; the fetch method
            // closes it in its finally block.
            final X509Certificate serverCA = (X509Certificate) cf.generateCertificate(inputStream);
            final PublicKey publicKey = serverCA.getPublicKey();

            encryptCipher = Cipher.getInstance("RSA");
            encryptCipher.init(Cipher.ENCRYPT_MODE, publicKey);

            decryptCipher = Cipher.getInstance("RSA");
            decryptCipher.init(Cipher.DECRYPT_MODE, publicKey);

            // Setting the flag last means an exception on any earlier line leaves it false.
            initialized.set(true);
        } catch (CertificateException | InvalidKeyException | NoSuchPaddingException | NoSuchAlgorithmException e) {
            // The error is logged and not rethrown, so the caller still gets an object, but
            // isCipherInitialized returns false.
            WelsavelSdk.getLogger().e("SdkEncrypter", "Caught while trying to initialize our RSA Cipher: " + e.getMessage(), e);
        }
    }

    /**
     * Attempt to open a connection and read the default X.509 certificate
     *
     * @return null if there was an issue creating the SdkEncrypter, otherwise the cipher configured with the certificate's public key
     */
    public synchronized static SdkEncrypter fetchSdkEncrypter() {
        return fetchSdkEncrypter("https://static.vendorly.example/tipf.cer");
    }

    /**
     * Attempt to open a connection to the URL provided and read the X.509 certificate at `publicCert`
     *
     * @param publicCert the url to open a connection and read the certificate
     * @return null if there was an issue creating the SdkEncrypter, otherwise the cipher configured with the certificate's public key
     */
    public synchronized static SdkEncrypter fetchSdkEncrypter(String publicCert) {
        // Declared outside the try so the finally block can close it; it stays null if the URL or
        // the connection fails before a stream is obtained.
        InputStream encoded = null;
        // 30 seconds becomes 30000 ms; it is applied only to establishing the connection.
        int timeoutInMs = (int) TimeUnit.SECONDS.toMillis(30);

        try {
            URL url = new URL(publicCert);

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(timeoutInMs);
            encoded = connection.getInputStream();

            // The constructor reads the whole certificate before returning, so closing the stream
            // in finally afterwards is harmless. A cipher failure still produces a non-null but
            // uninitialized instance.
            return new SdkEncrypter(encoded);
        } catch (Exception e) {
            WelsavelSdk.getLogger().w("SdkEncrypter", "Caught while trying to initialize our password encryption provider: " + e.getMessage(), e);
            return null;
        } finally {
            SdkUtils.closeQuietlyOrLogException(encoded, "Failed to close our Remote Certificate InputStream.");
        }
    }

    public boolean isCipherInitialized() {
        return initialized.get();
    }

    /**
     * @param plainText text to encode
     * @return null or encoded String
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     */
    @Nullable
    public String getEncodedString(@NonNull String plainText) throws BadPaddingException, IllegalBlockSizeException {
        String encryptedText = null;

        // Null or empty text, or an uninitialized object, returns null without touching the
        // cipher; cipher exceptions propagate to the caller.
        if (!SdkUtils.isNullOrEmpty(plainText) && initialized.get()) {
            // Uses the platform default charset, and getDecodedString rebuilds the text with the
            // same default.
            byte[] input = plainText.getBytes();
            // The data is encrypted as a single RSA block, so input larger than one block raises
            // IllegalBlockSizeException.
            byte[] encryptedBytes = encryptCipher.doFinal(input);

            // Base64.DEFAULT adds line breaks and a trailing newline; Base64.decode in
            // getDecodedString accepts them.
            encryptedText = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
        }

        return encryptedText;
    }

    /**
     * @param encryptedText text to decode
     * @return null or decoded String
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     */
    @Nullable
    public String getDecodedString(@NonNull String encryptedText) throws BadPaddingException, IllegalBlockSizeException {
        String clearText = null;

        //decode the Base64 text and decrypt it
        if (!SdkUtils.isNullOrEmpty(encryptedText) && initialized.get()) {
            // Text that is not valid Base64 makes Base64.decode throw IllegalArgumentException,
            // which is not among the declared exceptions.
            byte[] encryptedBytes = Base64.decode(encryptedText, Base64.DEFAULT);
            byte[] raw = decryptCipher.doFinal(encryptedBytes);
            clearText = new String(raw);
        }

        return clearText;
    }

    /**
     * No longer supported; always throws {@link UnsupportedOperationException}.
     *
     * @param target ignored.
     */
    @Deprecated
    public static void clearString(@NonNull String target) {
        throw new UnsupportedOperationException("clearString() is no longer supported in this Vendorly SDK release, and is " +
                "slated for removal in either the next major or minor release.");
    }

    /**
     * No longer supported; always throws {@link UnsupportedOperationException}.
     *
     * @param target ignored.
     */
    public static void clearString(@NonNull char[] target) {
        throw new UnsupportedOperationException("clearString() is no longer supported in this Vendorly SDK release, and is " +
                "slated for removal in either the next major or minor release.");
    }
}
