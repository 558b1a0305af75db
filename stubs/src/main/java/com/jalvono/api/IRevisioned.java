// Stand-in for the PLM server SDK (com.jalvono.api): an object with revisions.
package com.jalvono.api;

import java.util.Map;

public interface IRevisioned {
    /** change (null for the introductory revision) to revision, newest first */
    Map getRevisions() throws APIException;
}
