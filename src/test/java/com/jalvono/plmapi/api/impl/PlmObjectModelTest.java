package com.jalvono.plmapi.api.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvono.plmapi.api.PlmEntity;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmFactory;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRelation;

import org.junit.jupiter.api.Test;

class PlmObjectModelTest {

    @Test
    void attributesAreDirtyOnceSetAndInjectCopiesTheRelations() throws Exception {
        PlmObject part = PlmFactory.createObject("part");
        assertFalse(part.getAttribute("number").isDirty());
        assertNull(part.getAttributeValue("number"));
        assertTrue(part.getAttributes().isEmpty());
        part.setAttributeValue("number", "P-1");
        assertTrue(part.getAttribute("number").isDirty());
        assertEquals("multiple-selection", part.getAttribute("multilist01").getDataType());

        PlmObject child = PlmFactory.createObject("document");
        PlmRelation relation = part.createRelation("part-document-relation", child);
        assertTrue(part.hasRelations());
        assertNotEquals(part.getId(), relation.getId());
        PlmObject copy = PlmFactory.createObject("part");
        copy.inject(part);
        assertEquals(part.getId(), copy.getId());
        assertEquals("P-1", copy.getAttributeValue("number"));
        assertTrue(copy.hasRelations());
        part.getRelations().clear();
        assertFalse(part.hasRelations());
    }

    @Test
    void dataModelIsLenientWithoutAndStrictWithValidation() throws Exception {
        PlmEntity cadModel = PlmImplHelper.getDefinition().getEntity("cad-model");
        assertEquals("document", cadModel.getClassName());
        assertEquals("number", cadModel.getAttributeName("number"));
        PlmEntity row = PlmImplHelper.getDefinition().getEntity("no-such-entity");
        assertEquals("no-such-entity", row.getClassName());
        assertTrue(row.getAttributeDefinitions().isEmpty());
        PlmFactory.createObject("no-such-entity").setAttributeValue("anything", "1");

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
