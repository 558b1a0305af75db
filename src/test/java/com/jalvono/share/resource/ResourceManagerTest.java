/*
 * Tests how ResourceManager looks up message bundles for resource enums. DemoMsgEnum's texts come
 * from the nested ListResourceBundle classes below, with German from the _de variant; keys absent
 * there fall back to a general bundle or, when absent everywhere, to the key itself. Menu enums
 * give labels, mnemonics and tips, and IconManager gives look-and-feel icons or its unknown icon.
 */
package com.jalvono.share.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvono.share.enums.StringEnum;

import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.MissingResourceException;

import org.junit.jupiter.api.Test;

class ResourceManagerTest {

    /** A resource enum of its own; its bundle is {@link DemoMsgResources}. */
    enum DemoMsgEnum implements StringEnum {
        /**
         * HELLO is in the demo bundles, APPLY only in the general one, and MISSING in neither.
         */
        HELLO("Demo.Hello"), APPLY("APPLY"), MISSING("Demo.Missing");

        private final String value;
        DemoMsgEnum(String value) { this.value = value; }
        public String getString() { return value; }
        public Object getValue() { return value; }
        public String getDescription() { return null; }
    }

    /**
     * An enum with no bundle of its own.
     */
    enum NoBundleMsgEnum { }

    @Test
    void mainPrintsTheEnglishAndTheGermanApplyMessage() {
        assertEquals("Apply", ResourceManager.loadResource(GenMsgEnum.class, Locale.ENGLISH).getMsg(GenMsgEnum.APPLY));
        assertEquals("\u00dcbernehmen", ResourceManager.loadResource(GenMsgEnum.class, Locale.GERMAN).getMsg(GenMsgEnum.APPLY));
    }

    @Test
    void resourceEnumTextByKeyAndLocaleFallsBackToTheGeneralBundle() {
        Resource en = ResourceManager.loadResource(DemoMsgEnum.class, Locale.ENGLISH);
        Resource de = ResourceManager.loadResource(DemoMsgEnum.class, Locale.GERMAN);
        // The argument fills {0} of the bundle's pattern.
        assertEquals("Hello Ann", en.getMsg(DemoMsgEnum.HELLO, new Object[] {"Ann"}));
        assertEquals("Hallo Ann", de.getMsg(DemoMsgEnum.HELLO, new Object[] {"Ann"}));
        assertEquals("Apply", en.getMsg(DemoMsgEnum.APPLY));
        assertEquals("\u00dcbernehmen", de.getMsg(DemoMsgEnum.APPLY));
        assertEquals("Demo.Missing", de.getMsg(DemoMsgEnum.MISSING), "a missing key gives the key");

        Resource menu = ResourceManager.loadResource(GenMenuEnum.class, Locale.GERMAN);
        assertEquals("Datei", menu.getLabel(GenMenuEnum.FILE));
        assertEquals('D', menu.getMnemonic(GenMenuEnum.FILE));
        assertEquals("Neue Datei anlegen", menu.getTip(GenMenuEnum.FILE_NEW));
        // FILE has a label and a mnemonic but no tip, so the tip is null.
        assertNull(menu.getTip(GenMenuEnum.FILE));
    }

    @Test
    void missingBundleOrNamingPatternGivesNoResource() {
        // With the third argument false, a missing bundle throws; the two-argument form below
        // returns null instead.
        assertThrows(MissingResourceException.class,
            () -> ResourceManager.loadResource(NoBundleMsgEnum.class, Locale.ENGLISH, false));
        assertNull(ResourceManager.loadResource(NoBundleMsgEnum.class, Locale.ENGLISH));
        // String matches no bundle name, so nothing is found.
        assertNull(ResourceManager.loadResource(String.class, Locale.ENGLISH));
    }

    @Test
    void iconManagerGivesLookAndFeelIconsAndTheUnknownIconForMissingImages() {
        IconManager icons = IconManager.getInstance();
        assertTrue(icons.isPlafIcon(GenIconEnum.ERROR));
        assertTrue(icons.get(GenIconEnum.ERROR).getIconWidth() > 0);
        // STOP has no image: get gives the unknown icon and getTiny gives null.
        assertSame(icons.getUnknown(), icons.get(GenIconEnum.STOP));
        assertNull(icons.getTiny(GenIconEnum.STOP));
    }

    /**
     * ResourceBundle loads bundle classes by reflection, which needs them public with a public
     * no-argument constructor.
     */
    public static class DemoMsgResources extends ListResourceBundle {
        protected Object[][] getContents() { return new Object[][] {{"Demo.Hello", "Hello {0}"}}; }
    }

    /**
     * Picked for Locale.GERMAN by the _de suffix.
     */
    public static class DemoMsgResources_de extends ListResourceBundle {
        protected Object[][] getContents() { return new Object[][] {{"Demo.Hello", "Hallo {0}"}}; }
    }
}
