/*
 * Each test builds attributes through a helper that needs no record or server, feeds them raw
 * server strings or typed values, and reads them back. The first test covers conversion on read:
 * to Integer, Double and Boolean, and null for blank or unparsable text. The second covers the
 * dirty flag and copyValue.
 */
package com.jalvono.er.axalant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvono.er.ConversionException;

import org.junit.jupiter.api.Test;

/** Values of record attributes: kept as the server sends them, converted when read, dirty when changed. */
class AxalantAttributeTest {

    /**
     * Passes null as the first constructor argument; the anonymous meta attribute overrides only
     * getClassForType, which picks the conversion target, and getName.
     */
    static AxalantAttribute attribute(Class<?> type) {
        return new AxalantAttribute(null, new AxalantMetaAttribute() {
            public Class<?> getClassForType() { return type; }
            public String getName() { return "T.A"; }
        });
    }

    @Test
    void serverStringsAreConvertedToTheTypeWhenRead() {
        AxalantAttribute count = attribute(Integer.class);
        // getString gives back the raw text while getValue gives an Integer; compareValue accepts
        // both the typed value and its string form.
        count.setRawValue("42", true);
        assertEquals("42", count.getString());
        assertEquals(42, count.getValue());
        assertTrue(count.compareValue(Integer.valueOf(42)));
        assertTrue(count.compareValue("42"));

        AxalantAttribute real = attribute(Double.class);
        // An Integer set on a Double attribute is converted, so it reads as 2.0.
        real.setValue(Integer.valueOf(2));
        assertEquals(2.0, real.getValue());
        AxalantAttribute flag = attribute(Boolean.class);
        flag.setRawValue("y", true);
        assertEquals(Boolean.TRUE, flag.getValue());
        // A blank raw string on a Boolean attribute reads as null, and isNull agrees.
        flag.setRawValue(" ", true);
        assertNull(flag.getValue());
        assertTrue(flag.isNull());

        assertThrows(ConversionException.class, () -> count.setValue(new Object()));
        assertThrows(ConversionException.class, () -> count.convertValue("x1"));
        // convertValue throws on x1, but setRawValue takes the same text without throwing and
        // getValue then yields null.
        count.setRawValue("x1", true);
        assertNull(count.getValue());
    }

    @Test
    void onlyChangedValuesMakeAnAttributeDirty() {
        AxalantAttribute a = attribute(String.class);
        assertTrue(a.isEmpty());
        // A raw value from the server leaves the attribute clean, and setting the same value again
        // keeps it clean; only a different value makes it dirty.
        a.setRawValue("v", true);
        assertFalse(a.isEmpty() || a.isDirty());
        a.setValue("v");
        assertFalse(a.isDirty());
        a.setValue("w");
        assertTrue(a.isDirty());

        AxalantAttribute b = attribute(String.class);
        b.setValue("x");
        assertTrue(b.isDirty());
        // copyValue takes over b's value into a.
        a.copyValue(b);
        assertEquals("x", a.getValue());
    }
}
