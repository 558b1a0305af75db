/*
 * Tests CliParser with one option of each kind (boolean, integer, double and string) and a group
 * of two commands; parse builds a fresh parser over the test's option fields on each call and
 * parses with Locale.ROOT.
 */
package com.jalvono.share.cli;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class CliParserTest {

    private final CliOption verbose = new CliBooleanOption("v", "verbose", "talk more", false);
    /**
     * Required: parsing without -n or --count throws CliRequiredOptionException naming --count.
     */
    private final CliOption count = new CliIntegerOption("n", "count", "how many", true);
    /**
     * The default is 1.5, replaced by the parsed value when -r is given.
     */
    private final CliOption ratio = new CliDoubleOption("r", "ratio", "scale", Double.valueOf(1.5), false);
    private final CliOption out = new CliStringOption("o", "out", "output file", false);
    private final CliCommand start = new CliCommand("start", "start the server");
    private final CliCommand stop = new CliCommand("stop", "stop the server");
    private final CliCommandGroup action = new CliCommandGroup("action", new CliCommand[] {start, stop});

    private CliParser parse(String... argv) throws CliException {
        CliParser parser = new CliParser("test").addOption(verbose).addOption(count).addOption(ratio)
            .addOption(out).addGroup(action);
        parser.parse(argv, Locale.ROOT);
        return parser;
    }

    @Test
    void parsesEachOptionTypeDefaultsAndTheCommandOfAGroup() throws CliException {
        // A short flag, a long form with =, a short form with a separate value, the command stop,
        // and then one leftover argument.
        CliParser parser = parse("-v", "--count=3", "-r", "0.25", "stop", "extra");
        assertEquals(Boolean.TRUE, verbose.getValue());
        assertEquals(Integer.valueOf(3), parser.getOptionValue(count));
        assertEquals(Double.valueOf(0.25), ratio.getValue());
        // An unset string option reads as the empty string, not null.
        assertEquals("", out.getValue(), "default of an option not given");
        assertEquals(stop, action.getActive());
        assertArrayEquals(new String[] {"extra"}, parser.getRemainingArgs());
        // a fragment of a command's name is an argument, not the command
        assertArrayEquals(new String[] {"tar"}, parse("-n", "1", "tar").getRemainingArgs());
    }

    @Test
    void reportsUnknownMissingAndIllegalOptions() {
        // The unknown -x is reported even though the required -n is present.
        assertEquals("-x", assertThrows(CliUnknownOptionException.class, () -> parse("-x", "-n", "1"))
            .getOptionName());
        assertEquals("--count", assertThrows(CliRequiredOptionException.class, () -> parse("-v"))
            .getOptionName());
        CliIllegalOptionValueException e = assertThrows(CliIllegalOptionValueException.class,
            () -> parse("--count=three"));
        assertEquals("three", e.getValue());
        assertEquals(count, e.getOption());
        // -r at the end has no value, which is reported as the empty string.
        assertEquals("", assertThrows(CliIllegalOptionValueException.class, () -> parse("-r")).getValue());
    }
}
