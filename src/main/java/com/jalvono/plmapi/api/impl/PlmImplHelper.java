package com.jalvono.plmapi.api.impl;

import com.jalvono.plmapi.api.PlmData;
import com.jalvono.plmapi.api.PlmDefinition;
import com.jalvono.plmapi.api.PlmEntity;
import com.jalvono.plmapi.api.PlmException;
import com.jalvono.plmapi.api.PlmHeader;
import com.jalvono.plmapi.api.PlmMetaDataEntry;
import com.jalvono.plmapi.api.PlmObject;
import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.share.util.UUID;
import com.jalvono.share.xml.XmlDocument;
import com.jalvono.share.xml.XmlException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Creates the requests, responses, objects and metadata of the PLM API
 * implementation and holds the data model.
 */
public final class PlmImplHelper {

    /** Separates the values of a multi-valued parameter written as one string. */
    public static final String DELIMITER = ",";

    /**
     * Off by default: entity and attribute names go unchecked until this is set true.
     */
    private static boolean sDataModelValidation = false;
    /**
     * Set on the first successful getDefinition call and kept. A failed load leaves it null, so
     * the next call tries again.
     */
    private static PlmDefinitionImpl sDefinition = null;

    private PlmImplHelper() {
    }

    /**
     * @return true if entity and attribute names are checked against the data model.
     */
    public static boolean isDataModelValidation() {
        return sDataModelValidation;
    }

    /**
     * The flag is static, so the change applies to every later check made through this class.
     */
    public static void setDataModelValidation(boolean validation) {
        sDataModelValidation = validation;
    }

    /**
     * @return the data model, read once from the data-model file.
     * @throws PlmException the file is missing or not readable
     */
    public static synchronized PlmDefinition getDefinition() throws PlmException {
        // Synchronized so that concurrent first calls read the file only once.
        if (null == sDefinition) {
            URL location = PlmConfigFactory.getDataModelLocation();
            if (null == location) {
                throw new PlmException("Data model not found: " + PlmConfigFactory.getConfigFile());
            }
            try {
                sDefinition = new PlmDefinitionImpl(new XmlDocument(location));
            } catch (XmlException e) {
                throw new PlmException("Data model not readable: " + location, e);
            }
        }
        return sDefinition;
    }

    /**
     * @return the MD5 digest of the data-model file in hex, or null if the file is missing.
     * @throws PlmException the file is not readable
     */
    public static String getConfigCheckSum() throws PlmException {
        URL location = PlmConfigFactory.getDataModelLocation();
        if (null == location) {
            // A missing file gives null here, whereas getDefinition throws.
            return null;
        }
        try (InputStream in = location.openStream()) {
            // Reads and digests the whole file on every call. The result is 32 lower-case hex
            // digits.
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(in.readAllBytes()));
        } catch (IOException e) {
            throw new PlmException("Data model not readable: " + location, e);
        } catch (NoSuchAlgorithmException e) {
            throw new PlmException("No MD5 digest", e);
        }
    }

    /**
     * @param entity the entity name
     * @return a new object with a new PLM id
     * @throws PlmException the data-model validation is on and the entity is not defined
     */
    public static PlmObject createObject(String entity) throws PlmException {
        return new PlmObjectImpl(getCheckedEntity(entity), UUID.getString());
    }

    /**
     * @throws PlmException the data-model validation is on and the entity is not defined
     */
    static PlmEntity getCheckedEntity(String entity) throws PlmException {
        // The data model is loaded only with validation on, so without validation a missing file
        // does not stop object creation.
        if (isDataModelValidation() && !((PlmDefinitionImpl) getDefinition()).isDefined(entity)) {
            throw new PlmException("Entity '" + entity + "' is not defined in the data model");
        }
        // With validation off, an unknown entity still gets a bare entity.
        return PlmDefinitionImpl.getLenientEntity(entity);
    }

    /**
     * @return a request with an empty header and data.
     */
    public static PlmRequest createRequest() {
        return new PlmRequestImpl();
    }

    /**
     * @param header the header to copy
     * @param data the objects of the new request, or null
     * @return a new request
     */
    public static PlmRequest createRequest(PlmHeader header, PlmData data) {
        // The header must be a PlmHeaderImpl, as copyParameters casts it. Operation name, session
        // id and all parameters are taken.
        PlmRequestImpl request = new PlmRequestImpl();
        ((PlmHeaderImpl) request.getHeader()).copy(header, true);
        // The objects are shared with the source, not copied. Null data adds none.
        request.getData().addAll(data);
        return request;
    }

    /**
     * @param source the request to start from
     * @param operation the operation of the new request
     * @param copyParameters true copies the header parameters
     * @param copyData true copies the objects
     * @return a new request
     */
    public static PlmRequest createRequest(PlmRequest source, String operation, boolean copyParameters,
            boolean copyData) {
        return createRequest(source.getHeader(), source.getData(), operation, copyParameters, copyData);
    }

    /**
     * @param source the response to start from, e.g. to go on with the objects it holds
     * @param operation the operation of the new request
     * @param copyParameters true copies the header parameters
     * @param copyData true copies the objects
     * @return a new request
     */
    public static PlmRequest createRequest(PlmResponse source, String operation, boolean copyParameters,
            boolean copyData) {
        return createRequest(source.getHeader(), source.getData(), operation, copyParameters, copyData);
    }

    private static PlmRequest createRequest(PlmHeader header, PlmData data, String operation,
            boolean copyParameters, boolean copyData) {
        PlmRequestImpl request = new PlmRequestImpl();
        ((PlmHeaderImpl) request.getHeader()).copy(header, copyParameters);
        // Set after the copy, so the given operation replaces the one taken from the source.
        request.getHeader().setOperationName(operation);
        if (copyData) {
            request.getData().addAll(data);
        }
        return request;
    }

    /**
     * @return a response with the request's header and no objects.
     */
    public static PlmInternalResponse createResponse(PlmRequest request) {
        return createResponse(request, false);
    }

    /**
     * @param request the request answered
     * @param copyData true puts the request's objects into the response
     * @return a response with the request's header
     */
    public static PlmInternalResponse createResponse(PlmRequest request, boolean copyData) {
        PlmInternalResponse response = new PlmInternalResponse();
        // A null request gives a response with an empty header and no objects.
        if (null != request) {
            ((PlmHeaderImpl) response.getHeader()).copy(request.getHeader(), true);
            if (copyData) {
                response.getData().addAll(request.getData());
            }
        }
        return response;
    }

    /**
     * @return a response with the request's header and the given objects.
     */
    public static PlmInternalResponse createResponse(PlmRequest request, PlmData data) {
        PlmInternalResponse response = createResponse(request, false);
        response.getData().addAll(data);
        return response;
    }

    /**
     * @param type the status type: "S", "W", "E" or "F"
     * @param code the code, kept as the event's type
     * @param message the message; with type "S" a note only if not empty
     * @return a response with the request's header, the given objects and status
     */
    public static PlmInternalResponse createResponse(PlmRequest request, PlmData data, String type, String code,
            String message) {
        PlmInternalResponse response = createResponse(request, data);
        // Any type but "W", "E" or "F" counts as success, including "S", null or an unknown one.
        String kind = "W".equals(type) ? PlmStatusEventImpl.WARN : "E".equals(type) ? PlmStatusEventImpl.ERROR
                : "F".equals(type) ? PlmStatusEventImpl.FATAL : null;
        // Success with a null or empty message adds no event, e.g. type "S" with message "" leaves
        // the status at "S". The code goes in as the event's type.
        if (null != kind || (null != message && message.length() > 0)) {
            PlmStatusHelper.addStatusEvent((null == kind) ? PlmStatusEventImpl.NOTE : kind, null, response, null,
                    message, null, code, null, null);
        }
        return response;
    }

    /**
     * @see #createResponse(PlmRequest, PlmData, String, String, String)
     */
    public static PlmInternalResponse createResponse(PlmRequest request, String type, String code, String message) {
        return createResponse(request, null, type, code, message);
    }

    /**
     * @return a successful response with the request's header and the given objects.
     */
    public static PlmInternalResponse createSuccessResponse(PlmRequest request, PlmData data) {
        return createResponse(request, data);
    }

    /**
     * Adds a note to a response.
     *
     * @return the response
     */
    public static PlmInternalResponse createSuccessResponse(PlmResponse response, String message) {
        PlmStatusHelper.addNoteStatus(null, response, null, message, null, null, null, null);
        // The response must be a PlmInternalResponse, else the cast throws ClassCastException.
        return (PlmInternalResponse) response;
    }

    /**
     * @return a response with the request's header and an error.
     */
    public static PlmInternalResponse createErrorResponse(PlmRequest request, String message) {
        return createErrorResponse(createResponse(request), message);
    }

    /**
     * @return a response with the request's header and an error made from the exception.
     */
    public static PlmInternalResponse createErrorResponse(PlmRequest request, Throwable t) {
        return createErrorResponse(createResponse(request), t);
    }

    /**
     * Adds an error to a response.
     *
     * @return the response
     */
    public static PlmInternalResponse createErrorResponse(PlmResponse response, String message) {
        PlmStatusHelper.addErrorStatus(null, response, null, message, null, null, null, null);
        // The same cast applies to all of the response-taking overloads below.
        return (PlmInternalResponse) response;
    }

    /**
     * Adds an error made from the exception to a response.
     *
     * @return the response
     */
    public static PlmInternalResponse createErrorResponse(PlmResponse response, Throwable t) {
        PlmStatusHelper.addErrorStatus(null, response, null, null, null, null, null, t);
        return (PlmInternalResponse) response;
    }

    /**
     * Adds an error to a response and to the object it concerns.
     *
     * @return the response
     */
    public static PlmInternalResponse createErrorResponse(PlmResponse response, PlmObject object, String message) {
        PlmStatusHelper.addErrorStatus(null, response, object, message, null, null, null, null);
        return (PlmInternalResponse) response;
    }

    /**
     * Adds an error with a code to a response and to the object it concerns.
     *
     * @return the response
     */
    public static PlmInternalResponse createErrorResponse(PlmResponse response, PlmObject object, String code,
            String message) {
        PlmStatusHelper.addErrorStatus(null, response, object, message, null, code, null, null);
        return (PlmInternalResponse) response;
    }

    /**
     * @return a metadata entry without value.
     */
    public static PlmMetaDataEntry createMetaDataEntry(String name) {
        return new PlmMetaDataEntryImpl(name, null);
    }

    /**
     * @return a metadata entry whose value is the string form of the given value.
     */
    public static PlmMetaDataEntry createMetaDataEntry(String name, Object value) {
        // Non-null values are turned into strings, e.g. the Integer 5 becomes "5".
        return new PlmMetaDataEntryImpl(name, (null == value) ? null : String.valueOf(value));
    }

    /**
     * The parent must be a PlmMetaDataEntryImpl, as it is cast.
     */
    public static void addChildMetaDataEntry(PlmMetaDataEntry parent, PlmMetaDataEntry child) {
        ((PlmMetaDataEntryImpl) parent).getChildren().add(child);
    }

    /**
     * @return the first object of the request, or null.
     */
    public static PlmObject getFirstObject(PlmRequest request) {
        List objects = request.getData().getObjects();
        // Empty data gives null rather than an exception.
        return objects.isEmpty() ? null : (PlmObject) objects.get(0);
    }

    /**
     * @param values a string of values separated by <code>DELIMITER</code>, or null
     * @return the values, or null
     */
    public static String[] convertToArray(String values) {
        if (null == values) {
            return null;
        }
        // StringTokenizer drops empty values. For example, "a,,b" gives {"a", "b"}, and "" or ","
        // give an empty array.
        StringTokenizer tokens = new StringTokenizer(values, DELIMITER);
        String[] result = new String[tokens.countTokens()];
        for (int i = 0; i < result.length; i++) {
            result[i] = tokens.nextToken();
        }
        return result;
    }

    /**
     * @param values the values, or null
     * @return the values separated by <code>DELIMITER</code>, or null
     */
    public static String convertToDelimitedString(Object[] values) {
        if (null == values) {
            return null;
        }
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < values.length; i++) {
            // There is no delimiter before the first value, e.g. {"a", "b", "c"} gives "a,b,c".
            if (i > 0) {
                result.append(DELIMITER);
            }
            // A null element is written as "null", e.g. {"a", null} gives "a,null".
            result.append(values[i]);
        }
        return result.toString();
    }
}
