package com.jalvono.plmapi.api.impl;

import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.share.xml.XmlDocument;
import com.jalvono.share.xml.XmlElement;

/**
 * Converts responses to and from their PLM XML form (see <code>PlmXmlCodec</code>).
 */
public final class PlmResponseHelper {

    private PlmResponseHelper() {
    }

    /**
     * @param response the response
     * @return its PLM XML form
     */
    public static XmlDocument marshal(PlmResponse response) {
        XmlElement root = PlmXmlCodec.createRoot(PlmXmlCodec.RESPONSE);
        PlmXmlCodec.writeHeader(root, response.getHeader());
        PlmXmlCodec.writeData(root, response.getData());
        // Both casts require the response to be a PlmInternalResponse with a PlmStatusImpl status.
        // Any other PlmResponse implementation ends in ClassCastException.
        PlmXmlCodec.writeStatus(root, (PlmStatusImpl) response.getStatus());
        PlmInternalResponse internal = (PlmInternalResponse) response;
        // Metadata is optional, and with none no plm:metadata element is written.
        if (null != internal.getMetaData()) {
            PlmXmlCodec.writeMetaData(root, internal.getMetaData());
        }
        return new XmlDocument(root);
    }

    /**
     * Reads a response; elements it does not know are skipped.
     *
     * @param document the PLM XML form
     * @return the response, a <code>PlmInternalResponse</code>
     */
    public static PlmResponse unmarshal(XmlDocument document) {
        XmlElement root = document.getRootElement();
        PlmInternalResponse response = new PlmInternalResponse();
        PlmXmlCodec.readHeader(root, (PlmHeaderImpl) response.getHeader());
        PlmXmlCodec.readData(root, response.getData());
        // Events are added again through PlmStatusImpl.add, so the status type is rebuilt from the
        // events. The type attribute in the XML is not used.
        PlmXmlCodec.readStatus(root, (PlmStatusImpl) response.getStatus());
        response.setMetaData(PlmXmlCodec.readMetaData(root));
        return response;
    }
}
