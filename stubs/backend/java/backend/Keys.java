/*
 * Part of the stand-in backend: the server's key pair from the PKCS12 key store. It serves TLS,
 * and its certificate is what the SDK downloads (tipf.cer) to RSA-encrypt credentials, so the
 * private key decrypts them again.
 */
package backend;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Enumeration;

import javax.crypto.Cipher;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class Keys {

    private final KeyStore keyStore;
    private final char[] password;
    private final PrivateKey privateKey;
    private final X509Certificate certificate;

    private Keys(KeyStore keyStore, char[] password, PrivateKey privateKey, X509Certificate certificate) {
        this.keyStore = keyStore;
        this.password = password;
        this.privateKey = privateKey;
        this.certificate = certificate;
    }

    static Keys load(File file, char[] password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(file);
        try {
            keyStore.load(in, password);
        } finally {
            in.close();
        }
        Enumeration<String> aliases = keyStore.aliases();
        while (aliases.hasMoreElements()) {
            String alias = aliases.nextElement();
            if (keyStore.isKeyEntry(alias)) {
                return new Keys(keyStore, password, (PrivateKey) keyStore.getKey(alias, password),
                        (X509Certificate) keyStore.getCertificate(alias));
            }
        }
        throw new IllegalArgumentException("No key entry in " + file);
    }

    SSLContext sslContext() throws GeneralSecurityException {
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    byte[] certificateDer() throws GeneralSecurityException {
        return certificate.getEncoded();
    }

    /**
     * Reverses the SDK's SdkEncrypter: Base64 (with line breaks) of RSA/ECB/PKCS1 ciphertext made
     * with this certificate's public key.
     */
    String decrypt(String base64) throws GeneralSecurityException {
        byte[] encrypted = Base64.getMimeDecoder().decode(base64);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        return new String(cipher.doFinal(encrypted), Dispatcher.UTF_8);
    }
}
