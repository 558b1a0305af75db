/*
 * Tests how UsxCall parses call strings into named calls with parameters. run captures what
 * UsxCall.main prints, and calls flattens the iterator of a call string into name:param strings.
 * The tests cover main's printed form, splitting LIST strings into calls, and the mapping from
 * MenuTypeEnum to UsxCallableTypeEnum.
 */
package com.jalvono.er.axalant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class UsxCallTest {

    /**
     * Swaps System.out for an autoflushing stream into a buffer; finally restores the original
     * even if main throws, and carriage returns are stripped so the expected text holds under any
     * line separator.
     */
    private static String run(String... args) {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            UsxCall.main(args);
        } finally {
            System.setOut(out);
        }
        return buf.toString().replace("\r", "");
    }

    /**
     * Each call from nextCall becomes name:param, so an empty parameter shows as "b:".
     */
    private static List<String> calls(String callString) {
        List<String> result = new ArrayList<>();
        for (UsxCallIterator it = new UsxCall(callString).calls(); it.hasNext();) {
            UsxCall c = it.nextCall();
            result.add(c.getName() + ":" + c.getParam());
        }
        return result;
    }

    @Test
    void mainPrintsTheCallAndTheListOfItsCalls() {
        assertTrue(run("iwf_lis_ent", "EDB-DOCUMENT").endsWith(
            "UsxCall object = 'iwf_lis_ent[type=Default, param=[args=[EDB-DOCUMENT]]]'\n\n"
            + "List of calls:\n  #1: iwf_lis_ent[type=Default, param=[args=[EDB-DOCUMENT]]]\n"));
        // Inside a bracket the space-separated arguments become separate args, and the quotes
        // around two are dropped.
        assertTrue(run("LIST a(1 \"two\") & b").endsWith("List of calls:\n"
            + "  #1: a[type=Default, param=[args=[1, two]]]\n  #2: b[type=Default, param=[]]\n"));
        // With the bracket left open, main prints an empty list of calls instead of failing.
        assertTrue(run("LIST a(1 \"two\" & b").endsWith("List of calls:\n"));
        assertTrue(run("-h").startsWith("Usage: "));
    }

    @Test
    void listCallsSplitOnAmpersandsOutsideBracketsAndQuotes() {
        // An ampersand inside quotes or brackets stays in the parameter, && separates like a
        // single &, a's single quotes and c's outer brackets are removed; a TCL string is one call
        // whose parameter keeps its double quotes.
        assertEquals(List.of("a:x & y", "b:", "c:d(1) 2"),
                     calls("LIST_A a('x & y') && b & c(d(1) 2)"));
        assertEquals(List.of("single:1 \"two words\""), calls("TCL single 1 \"two words\""));
        UsxCall list = new UsxCall("LIST a & :server:b(2)");
        assertTrue(list.isList());
        assertTrue(list.hasCall(":server:b"));
        assertFalse(list.hasCall("c"));
        // LISTING is not taken as the LIST keyword.
        assertFalse(new UsxCall("LISTING x").isList());
    }

    @Test
    void menuTypesGiveTheCallableTypes() {
        assertSame(UsxCallableTypeEnum.EDIT, new UsxCall(MenuTypeEnum.BUT_EDT, "u", "").getType());
        assertSame(UsxCallableTypeEnum.SELECT, new UsxCall(MenuTypeEnum.MEN_SEL, "u", "").getType());
        assertSame(UsxCallableTypeEnum.NOSELECT, new UsxCall(MenuTypeEnum.BUT_NOS, "u", "").getType());
        assertEquals(Integer.valueOf(207), UsxCallableTypeEnum.SELECT_ACTION.getValue());
        // Every menu type whose name starts with BUT_ must report isButton, and every other one
        // must not.
        for (MenuTypeEnum type : MenuTypeEnum.values()) {
            assertEquals(type.name().startsWith("BUT_"), type.isButton(), type.name());
        }
    }
}
