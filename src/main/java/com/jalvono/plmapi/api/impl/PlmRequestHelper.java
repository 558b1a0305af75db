package com.jalvono.plmapi.api.impl;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.share.xml.XmlDocument;
import com.jalvono.share.xml.XmlElement;

/**
 * Converts requests to and from their PLM XML form (see <code>PlmXmlCodec</code>).
 */
public final class PlmRequestHelper {

    private PlmRequestHelper() {
    }

    /**
     * @param request the request
     * @return its PLM XML form
     */
    public static XmlDocument marshal(PlmRequest request) {
        // Header, data and queries are written in this order. The readers look each one up by
        // name, so the order does not matter for reading.
        XmlElement root = PlmXmlCodec.createRoot(PlmXmlCodec.REQUEST);
        // The id is written as an attribute. unmarshal keeps the UUID the new request already has
        // when the attribute is missing.
        root.setAttributeValue("id", request.getRequestId());
        PlmXmlCodec.writeHeader(root, request.getHeader());
        PlmXmlCodec.writeData(root, request.getData());
        PlmXmlCodec.writeQueries(root, request.getQueries());
        return new XmlDocument(root);
    }

    /**
     * Reads a request; elements it does not know are skipped.
     *
     * @param document the PLM XML form
     * @return the request
     */
    public static PlmRequest unmarshal(XmlDocument document) {
        XmlElement root = document.getRootElement();
        PlmRequestImpl request = new PlmRequestImpl();
        String id = root.getAttributeValue("id");
        if (null != id) {
            request.setRequestId(id);
        }
        // This cast holds because PlmRequestImpl always creates a PlmHeaderImpl.
        PlmXmlCodec.readHeader(root, (PlmHeaderImpl) request.getHeader());
        PlmXmlCodec.readData(root, request.getData());
        PlmXmlCodec.readQueries(root, request.getQueries());
        return request;
    }
}
