/*
 * Checks the entity definitions PlmImplHelper gives out, with and without data model validation.
 * Without it, an unknown entity name yields a definition named after itself with no attributes,
 * and its objects accept any attribute. With validation on, creating that entity or setting an
 * unknown attribute on a known one throws PlmException.
 */
package com.jalvono.plmapi.api.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvono.plmapi.api.PlmEntity;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmFactory;
import com.jalvono.plmapi.api.PlmObject;

import org.junit.jupiter.api.Test;

class PlmObjectModelTest {

    @Test
    void dataModelIsLenientWithoutAndStrictWithValidation() throws Exception {
        // cad-model has the class name document, and its number attribute keeps the name number.
        PlmEntity cadModel = PlmImplHelper.getDefinition().getEntity("cad-model");
        assertEquals("document", cadModel.getClassName());
        assertEquals("number", cadModel.getAttributeName("number"));
        PlmEntity row = PlmImplHelper.getDefinition().getEntity("no-such-entity");
        assertEquals("no-such-entity", row.getClassName());
        assertTrue(row.getAttributeDefinitions().isEmpty());
        PlmFactory.createObject("no-such-entity").setAttributeValue("anything", "1");

        // setDataModelValidation is a static switch, so finally turns it off again for later tests
        // even when an assertion fails.
        PlmImplHelper.setDataModelValidation(true);
        try {
            assertThrows(PlmException.class, () -> PlmFactory.createObject("no-such-entity"));
            PlmObject part = PlmFactory.createObject("part");
            part.setAttributeValue("number", "P-1");
            assertThrows(PlmException.class, () -> part.setAttributeValue("no-such-attribute", "1"));
        } finally {
            PlmImplHelper.setDataModelValidation(false);
        }
    }
}
