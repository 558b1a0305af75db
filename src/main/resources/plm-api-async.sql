-- Queue of the PLM API asynchronous request service (com.jalvono.plmapi.service.async.sdk.AsyncServiceDAO), PostgreSQL.
-- STATUS: 0 pending, 1 processing, 2 processed (response stored for polling), 3 failed, 5 replied to the notify URL.
-- REQ_DATA is a large object (the service writes the request into it as a CLOB); RES_DATA is text.

CREATE TABLE IF NOT EXISTS ASYNC_MSG_QUEUE (
    ID          SERIAL PRIMARY KEY,
    TYPE        INTEGER NOT NULL,
    VERSION     INTEGER NOT NULL,
    STATUS      INTEGER NOT NULL,
    RETRY       INTEGER NOT NULL,
    OWNER       VARCHAR,
    HANDLER     VARCHAR,
    CONNECTOR   VARCHAR,
    REQ_PROPS   VARCHAR,
    REQ_DATA    OID,
    RES_PROPS   VARCHAR,
    RES_DATA    TEXT,
    CREATE_TIME TIMESTAMP,
    MODIFY_TIME TIMESTAMP
);

-- Appends a message with an empty request large object and returns its ID.
CREATE OR REPLACE FUNCTION enqueueRequest(pType INTEGER, pVersion INTEGER, pStatus INTEGER, pRetry INTEGER,
        pOwner VARCHAR, pHandler VARCHAR, pConnector VARCHAR, pReqProps VARCHAR,
        pCreateTime TIMESTAMP, pModifyTime TIMESTAMP, OUT pId INTEGER) AS $$
    INSERT INTO ASYNC_MSG_QUEUE (TYPE, VERSION, STATUS, RETRY, OWNER, HANDLER, CONNECTOR, REQ_PROPS, REQ_DATA,
            CREATE_TIME, MODIFY_TIME)
        VALUES (pType, pVersion, pStatus, pRetry, pOwner, pHandler, pConnector, pReqProps, lo_create(0),
            pCreateTime, pModifyTime)
        RETURNING ID;
$$ LANGUAGE SQL;
