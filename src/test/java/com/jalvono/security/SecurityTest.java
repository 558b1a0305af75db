/*
 * Tests Security's command-line modes and its key-store encryption; main runs Security.main with
 * System.out captured, so each test parses what the mode prints. The tests cover a generated
 * triple DES key, the built-in self-test of three encryption kinds, public/private encryption set
 * up from key stores made with keytool and passwords encrypted by ENCRYPT_KEY, and the encoding
 * helpers.
 */
package com.jalvono.security;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;

import org.junit.jupiter.api.Test;

class SecurityTest {

    /**
     * Swaps System.out for a buffer and restores it in finally, even when main throws; removing \r
     * lets the patterns use \n on every platform.
     */
    private static String main(String... args) {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            Security.main(args);
        } finally {
            System.setOut(out);
        }
        return buf.toString().replace("\r", "");
    }

    @Test
    void gendeskeyPrintsTheStatementOfAStrongTripleDesKey() throws Exception {
        String printed = main("GENDESKEY", "SunJCE");
        assertTrue(printed.contains("byte[] keybytes = {"), printed);
        // Collects each (byte)0x.. literal in printed order into a 24-byte array; more than 24
        // literals would overrun the array, and fewer fail the count check.
        Matcher m = Pattern.compile("\\(byte\\)0x([0-9a-f]{1,2})").matcher(printed);
        byte[] key = new byte[DESedeKeySpec.DES_EDE_KEY_LEN];
        int n = 0;
        while (m.find())
            key[n++] = (byte) Integer.parseInt(m.group(1), 16);
        assertEquals(DESedeKeySpec.DES_EDE_KEY_LEN, n);
        // isWeak checks only the first eight bytes, from offset 0.
        assertFalse(DESKeySpec.isWeak(key, 0));
    }

    @Test
    void testInitializesAndRoundTripsTheSecretPbeAndEpEncryption() {
        String printed = main("TEST", "BC");
        // Each kind needs its heading line, then any three lines, then the decrypted cleartext
        // line.
        for (String type : new String[] {"secret key", "PBE password", "EP password"})
            assertTrue(Pattern.compile("Testing " + type + " encryption\n(.*\n){3}Decrypted cleartext:DEMOEP_M\n").matcher(printed).find(),
                printed);
    }

    @Test
    void keyStoresOpenWithThePasswordsEncryptKeyPrints() throws Exception {
        // README's keytool steps, into the class path's com/jalvono/security/keys
        Path keys = Path.of(SecurityTest.class.getProtectionDomain().getCodeSource().getLocation().toURI())
            .resolve("com/jalvono/security/keys");
        Files.createDirectories(keys);
        // Old files are removed first, because keytool would refuse to add an alias that already
        // exists.
        for (String file : new String[] {"FmsKeyStore", "MyKey.cer", "cacerts"})
            Files.deleteIfExists(keys.resolve(file));
        String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        // Creates the RSA key pair in FmsKeyStore, exports its certificate and imports it into
        // cacerts, which has its own store password.
        keytool(keys, keytool, "-genkeypair", "-alias", "MyKey", "-keyalg", "RSA", "-keysize", "2048", "-validity", "10000",
            "-dname", "CN=Test", "-keystore", "FmsKeyStore", "-storepass", "storepw1");
        keytool(keys, keytool, "-exportcert", "-alias", "MyKey", "-file", "MyKey.cer", "-keystore", "FmsKeyStore", "-storepass", "storepw1");
        keytool(keys, keytool, "-importcert", "-noprompt", "-alias", "MyKey", "-file", "MyKey.cer", "-keystore", "cacerts",
            "-storepass", "cacertpw");
        // Keeps only the last printed line, the encrypted password: the greedy pattern deletes
        // everything up to and including the last newline.
        String store = main("ENCRYPT_KEY", "BC", "storepw1").trim().replaceAll("(?s).*\n", "");
        String cacerts = main("ENCRYPT_KEY", "BC", "cacertpw").trim().replaceAll("(?s).*\n", "");
        assertNotEquals(store, cacerts);

        Security security = Security.getInstance();
        // Using the cacerts password for the key store and the key leaves public/private
        // encryption uninitialized.
        security.init("BC", "FmsKeyStore", cacerts, "MyKey", cacerts, "cacerts", cacerts, null);
        assertFalse(security.isInitialized(Security.PUBLIC_PRIVATE_ENCRYPTION));
        // passwords that don't decrypt
        security.init("BC", "FmsKeyStore", "xyz", "MyKey", "xyz", "cacerts", "xyz", null);
        assertFalse(security.isInitialized(Security.PUBLIC_PRIVATE_ENCRYPTION));
        // Initialization succeeds only with each store's own encrypted password.
        security.init("BC", "FmsKeyStore", store, "MyKey", store, "cacerts", cacerts, null);
        assertTrue(security.isInitialized(Security.PUBLIC_PRIVATE_ENCRYPTION));
        byte[] ciphertext = security.encrypt(Security.PUBLIC_PRIVATE_ENCRYPTION, "A text of my own");
        assertEquals("A text of my own", new String(security.decrypt(Security.PUBLIC_PRIVATE_ENCRYPTION, ciphertext)));
        // the other Encryption of the same key store verifies the signature
        byte[] data = "A text of my own".getBytes();
        // A separate PublicKeyEncryption built from the same stores must verify a signature made
        // by security.
        assertTrue(new PublicKeyEncryption("BC", "FmsKeyStore", store, "MyKey", store, "cacerts", cacerts, null)
            .verifySignature(security.getPublicKey(), security.sign(data), data));
        // SunJCE's RSA cipher names no block size
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // The cipher is pinned to SunJCE so handleBlockCipher gets an RSA cipher without a block
        // size; the preemptive timeout ends the test after 20 seconds if the loop never finishes.
        Cipher encrypter = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
        encrypter.init(Cipher.ENCRYPT_MODE, pair.getPublic());
        Cipher decrypter = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
        decrypter.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        assertArrayEquals(data, assertTimeoutPreemptively(Duration.ofSeconds(20),
            () -> security.handleBlockCipher(decrypter, security.handleBlockCipher(encrypter, data))));
    }

    private static void keytool(Path dir, String... command) throws Exception {
        // The tool's output goes to the test log, and an exit code other than 0 fails the test.
        assertEquals(0, new ProcessBuilder(command).directory(dir.toFile()).inheritIO().start().waitFor());
    }

    @Test
    void uuAndBase64EncodingRoundTrip() {
        // Covers a zero byte, a newline, high byte values and a letter.
        byte[] data = {0, 10, (byte) 0xe4, (byte) 0xff, 'x'};
        String uu = Security.uuEncode(data);
        assertTrue(uu.startsWith("begin-base64"), uu);
        assertArrayEquals(data, Security.uuDecode(uu));
        // Base64 followed by URL encoding must undo in the reverse order to give the same bytes.
        assertArrayEquals(data, Security.base64Decode(Security.urlDecode(Security.base64AndUrlEncode(data))));
    }
}
