package com.jalvono.er.axalant;

import com.jalvono.er.RepositoryConstants;

/*
 * Axalant XS/Link specific constants
 */
public class AxalantRepositoryConstants
    extends RepositoryConstants
{

    /** Constructor is not needed */
    protected AxalantRepositoryConstants()
    {
    }

////// Configuration properties

    /** API property describing the view to connect to. */
    public final static String PROP_VERSIONVIEW = "VersionView";

    public final static String PROP_PRODUCTIONDATE = "ProductionDate";

    /** API property describing which language server fields are set in. */
    public final static String PROP_LANGUAGE = "Language";

    /** API property describing the search area. Values are PUBLIC and
    PRIVATE. */
    public final static String PROP_SCOPE = "Scope";
    /**
     * Value of PROP_SCOPE; SCOPE_PUBLIC is defined further below.
     */
    public final static String SCOPE_PRIVATE = "PRIVATE";

    /** API property used in extended attribute handling. */
    public final static String PROP_SHOWCID = "showCID";
    public final static String PROP_READMENUTREE = "readMenuTree";
    /** API property enabling/disabling call of stored procedures. */
    public final static String PROP_CALLSERVER = "callServer";
    /** API property to limit the number of records found. */
    public final static String PROP_RECORDLIMIT = "RecordLimit";
    /** API property for extended attribute handling. */
    public final static String PROP_PREFERCFR = "preferCFR";
    /** API property indicating whether records will be moved into a
    trashcan instead of really be deleted. */
    public final static String PROP_TRASHCAN = "Trashcan";
    /** API property to control whether values read from the server are
    to be converted. */
    public final static String PROP_CONVERTVALUES = "convertValues";

    /** Opposite of PRIVATE scope. */
    public final static String SCOPE_PUBLIC = "PUBLIC";

////// Internal status fields
    public final static String TODAY = "@TODAY";
    public final static String NOW = "@NOW";

    /** Configuration key for the JVM character encoding. */
    public final static String CFG_CHR_ENC_JVM = "EDB-CHR-ENC-JVM";

////// The attribute carrying the id.
    /** Public API name of the id attribute. */
    public final static String THE_ID = "C_ID";
    /** Name of a system attribute at first level. It is used to determine
    the index of the record set. */
    public final static String ECI_ROW = "ECI_ROW";
    /** Literal of the id attribute. */
    public final static String ECI_ID = "ECI_ID";
    /** Name of the version attribute. */
    public final static String A_DTV_VERSION = "C_VERSION";

    /** Name of the user identification attribute. */
    public final static String A_DTV_UID = "C_UIC";
    /**
     * Qualified with a table name, unlike the unqualified A_DTV_UID and A_DTV_GID.
     */
    public final static String A_DTV_USER_IC = "T_USER.C_IC";
    public final static String A_DTV_GROUP_IC = "T_GROUP.C_IC";
    /** Name of the group identification attribute. */
    public final static String A_DTV_GID = "C_GIC";
    /** Name of the access mode attribute. */
    public final static String A_DTV_ACC = "C_ACC_OGW";
    /** Name of the lock/undo reservation attribute. */
    public final static String A_DTV_LOCK = "C_LOCK";
    /** Name of the creation date attribute. */
    public final static String A_DTV_CRE_DAT = "C_CRE_DAT";
    /** Name of the update date attribute. */
    public final static String A_DTV_UPD_DAT = "C_UPD_DAT";
    /** Name of the name field which is often used to identify a record from
    users point of view. */
    public final static String A_DTV_NAME = "C_NAME";

    /** Database field of the ID. */
    public final static String A_EDB_ID = "EDB_ID";

////// System fields of an entity
    public final static String A_TOP_FLAG = "AGG_FLAG";
    public final static String A_BOTTOM_FLAG = "BOM_FLAG";
    public final static String A_ICON_NAME = "EDB_ICON";
    public final static String A_BLOB = "EDB_ICON_BLOB";
/** Name of the file representing an object. */
    public final static String A_BLOB_NAME = "EDB_ICON_BLOB_NAME";

////// Entity types
    public final static String C_EDB_DOCUMENT = "EDB-DOCUMENT";
    public final static String C_EDB_FILE = "EDB-FILE";
    public final static String C_EDB_CENTRAL = "EDB-CENTRAL";
    public final static String C_EDB_RECORD = "EDB-RECORD";

    /**
     * Same expression as VALID_ID, used for integer id fields.
     */
    public final static String VALID_INT_ID = ">0";
    public final static String VALID_STRING_ID = "";
    /** API expression describing the condition for a valid database id. Used in
    writing queries on the ID field. */
    public final static String VALID_ID = ">0";

    /**
     * Name prefixes marking layout and bitmap fields.
     */
    public final static String PREFIX_FIELD_LAYOUT = "@";
    public final static String PREFIX_FIELD_BITMAP = "#";
    public final static String MENU_TOP = "TOP";
    public final static String MENU_TOP_BUT = "TOP_BUT";
    /**
     * Both selector prefixes end in ':' and are followed by further text.
     */
    public final static String MENU_SEL_TABT = "@TABT:";
    public final static String MENU_SEL_FOLD3BUMP = "@FOLD3BUMP:";
    /**
     * Equals 2^15 - 1, the largest value of a signed 16-bit short.
     */
    public static final int MAX_BLOB_SIZE = 32767;
}
