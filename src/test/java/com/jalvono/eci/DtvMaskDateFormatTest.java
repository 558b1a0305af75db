/*
 * Runs DtvMaskDateFormat.main with a locale argument and three date strings while capturing
 * everything it prints, then checks chosen lines: the header with mask and locale, each argument
 * line, its SHORT, MEDIUM, LONG and TIME forms, and that 31.02.2006 prints only its argument line.
 */
package com.jalvono.eci;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class DtvMaskDateFormatTest {

    @Test
    void mainParsesEachDateAndPrintsItInEachFormat() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // System.out is replaced only around main and restored in finally, so a failing main
        // cannot leave the capture in place for later tests.
        System.setOut(new PrintStream(buf, true));
        try {
            DtvMaskDateFormat.main(new String[] {"GER", "24.12.2006 18:30:05", "24.12.06", "31.02.2006"});
        } finally {
            System.setOut(out);
        }
        // Carriage returns are dropped so the fixed line indexes hold with either line separator;
        // the lines between the checked ones are not asserted.
        String[] lines = buf.toString().replace("\r", "").split("\n");
        assertEquals("Using mask date format D.M.Y H:M:S and locale de", lines[0]);
        assertEquals("Argument 24.12.2006 18:30:05: ", lines[2]);
        assertEquals("   SHORT:  24.12.06", lines[4]);
        assertEquals("   MEDIUM: 24.12.2006", lines[5]);
        assertEquals("   LONG:   24.12.2006 18:30:05", lines[6]);
        assertEquals("   TIME:   18:30:05", lines[7]);
        assertEquals("Argument 24.12.06: ", lines[9]);
        assertEquals("   LONG:   24.12.2006 00:00:00", lines[13]);
        // not a date: nothing parsed
        assertEquals("Argument 31.02.2006: ", lines[16]);
        assertEquals(17, lines.length);
    }
}
