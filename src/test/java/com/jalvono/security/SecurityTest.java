package com.jalvono.security;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;

import org.junit.jupiter.api.Test;

class SecurityTest {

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
        Matcher m = Pattern.compile("\\(byte\\)0x([0-9a-f]{1,2})").matcher(printed);
        byte[] key = new byte[DESedeKeySpec.DES_EDE_KEY_LEN];
        int n = 0;
        while (m.find())
            key[n++] = (byte) Integer.parseInt(m.group(1), 16);
        assertEquals(DESedeKeySpec.DES_EDE_KEY_LEN, n);
        assertFalse(DESKeySpec.isWeak(key, 0));
    }

    @Test
    void testAndEncryptKeyNeedTheInternalKeyWhichIsNotShipped() {
        // no encryption type initializes, so TEST tests none of them
        assertEquals("\nPrint certificate \n", main("TEST", "SunJCE").replaceAll("java.lang.NullPointerException.*\n", ""));
        assertFalse(Security.getInstance().isInitialized(Security.SECRET_ENCRYPTION));
        assertEquals("\nPass this string to class Security to access the keystore:\nnull\n",
            main("ENCRYPT_KEY", "SunJCE", "storepass"));
    }

    @Test
    void uuAndBase64EncodingRoundTrip() {
        byte[] data = {0, 10, (byte) 0xe4, (byte) 0xff, 'x'};
        String uu = Security.uuEncode(data);
        assertTrue(uu.startsWith("begin-base64"), uu);
        assertArrayEquals(data, Security.uuDecode(uu));
        assertArrayEquals(data, Security.base64Decode(Security.urlDecode(Security.base64AndUrlEncode(data))));
    }
}
