/*
 * Encrypts a string with the JCE's Blowfish/ECB/PKCS5Padding under a known key and Base64-encodes
 * it. It then checks that BlowFishEncrypter.decrypt takes its key from system property
 * KEY_PROPERTY: when the property is unset it throws IllegalStateException, the matching key gives
 * the plaintext back, and a different key throws IllegalArgumentException.
 */
package com.jalvono.plmapi.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class BlowFishEncrypterTest {

    @Test
    void decryptsWithTheKeyOfTheSettingOnly() throws Exception {
        Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("site-key".getBytes(StandardCharsets.UTF_8), "Blowfish"));
        String encrypted = Base64.getEncoder().encodeToString(cipher.doFinal("s3cret".getBytes(StandardCharsets.UTF_8)));

        assertThrows(IllegalStateException.class, () -> BlowFishEncrypter.decrypt(encrypted));
        System.setProperty(BlowFishEncrypter.KEY_PROPERTY, "site-key");
        try {
            assertEquals("s3cret", BlowFishEncrypter.decrypt(encrypted));
            System.setProperty(BlowFishEncrypter.KEY_PROPERTY, "other-key");
            assertThrows(IllegalArgumentException.class, () -> BlowFishEncrypter.decrypt(encrypted));
        } finally {
            // Cleared in finally so that later tests in the same JVM see no key set.
            System.clearProperty(BlowFishEncrypter.KEY_PROPERTY);
        }
    }
}
