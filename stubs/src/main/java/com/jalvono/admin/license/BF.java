/*
 * Stand-in for the PLM server administration's Blowfish helper (com.jalvono.admin.license.BF),
 * with the one member the connector calls: decrypting a password the administration stored
 * encrypted in a settings file (the file-server password ifs.user.pwd of agile.properties).
 * The text is Base64 of Blowfish (ECB, PKCS5 padding) encrypted UTF-8 bytes; the key is the
 * system property jalvono.bf.key. Without the key, or for a text not encrypted with it,
 * decrypt throws and the caller's fallback applies.
 */
package com.jalvono.admin.license;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class BF
{
    /** the setting holding the key */
    public static final String KEY_PROPERTY = "jalvono.bf.key";

    private BF()
    {
    }

    /**
     * @param encrypted the Base64 text of the encrypted bytes
     * @return the clear text
     * @throws IllegalStateException the key setting is missing
     * @throws IllegalArgumentException the text was not encrypted with the key
     */
    public static String decrypt(String encrypted)
    {
        String key = System.getProperty(KEY_PROPERTY);
        if (null == key || key.length() == 0)
        {
            throw new IllegalStateException("The key setting " + KEY_PROPERTY + " is missing");
        }
        try
        {
            Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "Blowfish"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.trim())), StandardCharsets.UTF_8);
        }
        catch (GeneralSecurityException | IllegalArgumentException e)
        {
            throw new IllegalArgumentException("The text could not be decrypted", e);
        }
    }
}
