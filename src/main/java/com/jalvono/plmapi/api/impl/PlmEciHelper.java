package com.jalvono.plmapi.api.impl;

import com.jalvono.eci.EciPar;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.share.util.UUID;

/**
 * Wraps ECI parameter blocks into <code>PlmObject</code>s.
 */
public final class PlmEciHelper {

    private PlmEciHelper() {
    }

    /**
     * @param eciPar the parameter block
     * @return a <code>PlmArrayObject</code> holding it
     * @throws PlmException the data-model validation is on and the data model lacks the entity "array"
     */
    public static PlmObject createObjectEci(EciPar eciPar) throws PlmException {
        // Goes through the entity check, so with validation on the data model must define "array".
        // Each object gets a new id.
        return new PlmArrayObject(PlmImplHelper.getCheckedEntity(PlmArrayObject.ENTITY), UUID.getString(), eciPar);
    }
}
