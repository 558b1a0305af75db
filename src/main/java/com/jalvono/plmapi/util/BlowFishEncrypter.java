package com.jalvono.plmapi.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts texts a client encrypted with Blowfish (ECB, PKCS5 padding) and
 * sent in Base64, e.g. the approve/reject password. The key is the setting
 * (system property) <code>plmapi.blowfish.key</code>.
 */
public final class BlowFishEncrypter {

    /** The setting holding the key. */
    public static final String KEY_PROPERTY = "plmapi.blowfish.key";

    private static final String ALGORITHM = "Blowfish";
    private static final String TRANSFORMATION = "Blowfish/ECB/PKCS5Padding";

    private BlowFishEncrypter() {
    }

    /**
     * @param encrypted the Base64 text of the encrypted UTF-8 bytes, or null
     * @return the clear text, or null for null
     * @throws IllegalStateException the key setting is missing
     * @throws IllegalArgumentException the text was not encrypted with the key
     */
    public static String decrypt(String encrypted) {
        if (null == encrypted) {
            return null;
        }
        // The key is read on every call, so a changed property takes effect on the next
        // decryption.
        String key = System.getProperty(KEY_PROPERTY);
        if (null == key || key.length() == 0) {
            throw new IllegalStateException("The Blowfish key setting " + KEY_PROPERTY + " is missing");
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The key is the property's UTF-8 bytes. Blowfish accepts 4 to 56 bytes, and any other
            // length throws InvalidKeyException, which is wrapped below.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), ALGORITHM));
            // trim drops surrounding whitespace before decoding. Malformed Base64 throws the
            // decoder's own IllegalArgumentException, which is not wrapped.
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.trim())), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("The text could not be decrypted", e);
        }
    }
}
