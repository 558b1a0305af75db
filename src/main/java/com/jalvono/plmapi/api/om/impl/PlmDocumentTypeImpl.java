package com.jalvono.plmapi.api.om.impl;

import com.jalvono.plmapi.api.om.PlmDocumentType;

/**
 * The document type's actions beyond those of <code>PlmDocumentType</code>.
 */
public class PlmDocumentTypeImpl implements PlmDocumentType {

    /**
     * Uses the same "document." prefix as the interface constants, so it names a document
     * operation too.
     */
    public static final String ACTION_LOCATE_FILES = "document.locatefiles";
}
