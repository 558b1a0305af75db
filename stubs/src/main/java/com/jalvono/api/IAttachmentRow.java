// Stand-in for the PLM server SDK (com.jalvono.api): an attachment row.
package com.jalvono.api;

public interface IAttachmentRow {
    Object getObjectId() throws APIException;
}
