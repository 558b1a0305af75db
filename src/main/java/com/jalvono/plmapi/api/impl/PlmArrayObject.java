package com.jalvono.plmapi.api.impl;

import com.jalvono.eci.EciPar;
import com.jalvono.eci.EciParBuffer;
import com.jalvono.plmapi.api.PlmEntity;

import java.util.Vector;

/**
 * A <code>PlmObject</code> carrying an ECI parameter block, for requests
 * and responses passed through to or from an ECI server.
 */
public class PlmArrayObject extends PlmObjectImpl {

    /** The entity of array objects. */
    public static final String ENTITY = "array";

    /**
     * Held apart from the attributes and options of PlmChildImpl.
     */
    private EciPar mEciPar;

    PlmArrayObject(PlmEntity entity, String id, EciPar eciPar) {
        super(entity, id);
        mEciPar = eciPar;
    }

    public EciPar getEciPar() {
        return mEciPar;
    }

    /**
     * @return the parameter lines.
     */
    Vector<String[]> getRows() {
        return mEciPar.toVector();
    }

    /**
     * @return a parameter block of the given lines.
     */
    static EciPar toEciPar(Vector<String[]> rows) {
        // Builds a new block from the lines rather than changing an existing one.
        EciParBuffer buffer = new EciParBuffer();
        buffer.addNew(rows);
        return new EciPar(buffer);
    }
}
