package com.jalvono.er.axalant;

import com.jalvono.share.trace.Trace;
import com.jalvono.share.util.StringList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Sorts a mask's fields into attribute lists (all, visible, key, system, binary) and a name map,
 * and picks the ID attribute.
 */
public class MaskParser {
  /*
   * A fake metaclass for an empty metamask. Used to avoid null pointer checks
   */
  protected static class EmptyMetaClass implements MetaClass {
    public boolean isView() {
      return false;
    }

    public String getName() {
      return null;
    }

    public String getTitle() {
      return null;
    }

    public String getList() {
      return null;
    }

    public boolean isForeign() {
      return false;
    }

    public MetaMask getMetaMask() {
      return null;
    }

    public String getTable() {
      return null;
    }

    public String getForm() {
      return null;
    }

    public String getMask() {
      return null;
    }

    public StringList getKeyFieldNames() {
      return null;
    }

    public String getKeyFieldName() {
      return null;
    }

  }

  private AxalantMetaAttribute theId;
  private AxalantMetaAttribute dtvCID;
  private AxalantMetaAttribute eciRow;
  private AxalantMetaAttribute eciID;
  private AxalantMetaAttribute theBlob;
  private MetaMask theMask;
  private AxalantClass theClass;
  private String maskMode = "";
  private MetaClass metaClass;
  private ArrayList<AxalantMetaAttribute> theAttribs;
  private ArrayList<AxalantMetaAttribute> theVisAttribs;
  private ArrayList<AxalantMetaAttribute> theKeyAttribs;
  private ArrayList<AxalantMetaAttribute> theSysAttribs;
  private ArrayList<AxalantMetaAttribute> theBinAttribs;
  private LinkedHashMap<String, AxalantMetaAttribute> hashEciAttribs;
  private HashMap<String, AxalantMetaAttribute> hashAttribs;
  private static MetaClass emptyMetaClass = new EmptyMetaClass();
  private String tablePrefix = "";
  private String cidName;

  protected MaskParser() {
  }

  public MaskParser(AxalantClass theClass) {
    this.theClass = theClass;
    theAttribs = new ArrayList<AxalantMetaAttribute>(0);
    // With no mask, all five lists are one shared empty list, so anything added to one shows in
    // all.
    theVisAttribs = theAttribs;
    theKeyAttribs = theAttribs;
    theSysAttribs = theAttribs;
    theBinAttribs = theAttribs;
    hashAttribs = new HashMap<String, AxalantMetaAttribute>();
  }

  public MaskParser(AxalantClass theClass, MetaMask maskData, boolean bJoinWriteable) {
    this.theClass = theClass;
    this.theMask = maskData;
    theAttribs = new ArrayList<AxalantMetaAttribute>(30); // All the attributes
    theVisAttribs = new ArrayList<AxalantMetaAttribute>(20); // All the visible attributes
    theKeyAttribs = new ArrayList<AxalantMetaAttribute>(5); // All the attributes in the key
    theSysAttribs = new ArrayList<AxalantMetaAttribute>(5); // All the system attributes
    theBinAttribs = new ArrayList<AxalantMetaAttribute>(5); // All the binary attributes
    hashAttribs = new HashMap<String, AxalantMetaAttribute>();
    // Must come last: it fills the lists and map created above and reads theMask.
    createAttributes(bJoinWriteable);
  }

  protected boolean isWidgetParser() {
    return false;
  }

  protected void setEciAttribs(LinkedHashMap<String, AxalantMetaAttribute> eciAttribs) {
    this.hashEciAttribs = eciAttribs;
  }

  public MetaMask getMask() {
    return theMask;
  }

  public String getMaskName() {
    return getMask() != null ? getMask().getName() : "";
  }

  public String getMaskMode() {
    return maskMode;
  }

  public String getTablePrefix() {
    return tablePrefix;
  }

  public String getCidName() {
    return cidName;
  }

  public boolean isEmpty() {
    return getMask() == null;
  }

  public AxalantMetaAttribute getId() {
    return theId;
  }

  public AxalantMetaAttribute getDtvCid() {
    return dtvCID;
  }

  public AxalantMetaAttribute getEciRow() {
    return eciRow;
  }

  public AxalantMetaAttribute getEciId() {
    return eciID;
  }

  public AxalantMetaAttribute getBlob() {
    return theBlob;
  }

  public ArrayList<AxalantMetaAttribute> getAttribs() {
    return theAttribs;
  }

  public ArrayList<AxalantMetaAttribute> getKeyAttribs() {
    return theKeyAttribs;
  }

  public ArrayList<AxalantMetaAttribute> getVisAttribs() {
    return theVisAttribs;
  }

  public ArrayList<AxalantMetaAttribute> getSysAttribs() {
    return theSysAttribs;
  }

  public ArrayList<AxalantMetaAttribute> getBinAttribs() {
    return theBinAttribs;
  }

  public LinkedHashMap<String, AxalantMetaAttribute> getEciAttribs() {
    // Created on first use, so the result is never null.
    if (hashEciAttribs == null) {
      hashEciAttribs = new LinkedHashMap<String, AxalantMetaAttribute>();
    }
    return hashEciAttribs;
  }

  public HashMap<String, AxalantMetaAttribute> getHashAttribs() {
    return hashAttribs;
  }

  public boolean isForeign() {
    return getMetaClass().isForeign();
  }

  public boolean isView() {
    return getMetaClass().isView();
  }

  protected void createAttributes(boolean bJoinWriteable) {
    // The prefix must be set before the field loop, since cidName and the joined check depend on
    // it.
    if (theClass.getTableName() != null) {
      // Table prefix from the class's table name
      tablePrefix = theClass.getTableName() + ".";
    }
    else if (getMask().getOriginTable() != null) {
      // Otherwise fall back to the mask's origin table
      tablePrefix = getMask().getOriginTable() + ".";
    }
    else {
      tablePrefix = "";
    }

    trcMsg("Table prefix is '" + tablePrefix + "'\n");

    boolean isForeignTable = getMetaClass().isForeign();
    // For table name "ORDERS" this gives "ORDERS.C_ID".
    cidName = tablePrefix + "C_ID"; // Name of the C_ID field, if any
    maskMode = getMask().isList() ? "list" : "form";
    FieldEnumeration oEnum = getMask().fields();
    while (oEnum.hasMoreElements()) {
      MetaField field = oEnum.nextField();
      boolean bSkip = false; // Assume we will use the new attribute object
      // Without this C_ID, dtvCID stays null and findId falls back to the meta class key field.
      if (isForeignTable && field.getName().equals(cidName)) {
        trcMsg("Ignoring foreign table C_ID field " + field.getName() + "\n");
        bSkip = true;
      }
      else if ((field.getTypeId() == 'C') && field.isGraphicCommand()) {
        bSkip = true;
      }
      if (!bSkip)
        createAttribute(field, bJoinWriteable);
    }

    // Put the ECI row and ECI ID attributes at the front of the system attributes
    if ((eciID != null) && isWidgetParser()) {
      // Inserting eciID before eciRow, both at index 0, leaves the order ECI_ROW, ECI_ID, C_ID,
      // then other system attributes. Other parsers keep these two only in their own fields,
      // outside every list.
      theSysAttribs.add(0, eciID);
    }
    if ((eciRow != null) && isWidgetParser()) {
      theSysAttribs.add(0, eciRow);
    }
    // Now, put each system attribute on the front of the attribute list
    for (int i = 0; i < theSysAttribs.size(); i++)
      theAttribs.add(i, theSysAttribs.get(i));

    // Now, put each binary attribute on the end of the attribute list
    for (int i = 0; i < theBinAttribs.size(); i++)
      theAttribs.add(theBinAttribs.get(i));

    // Indexes are set only after all reordering, so each index equals the final list position.
    for (int i = 0; i < theAttribs.size(); i++) {
      theAttribs.get(i).setIndex(i);
    }
    // Runs after indexing, and needs hashAttribs filled.
    theId = findId(); // Find the ID attribute
    if (theId == null)
      trcMsg("No ID attribute found\n");
    else
      trcMsg("Using " + theId.getName() + " as ID\n");
    // Create the finished ECI attributes
    createEciAttributes();
  } // createAttributes()

  protected AxalantMetaAttribute findId() {
    AxalantMetaAttribute id = null;
    if (theAttribs.size() == 0) {
      errMsg("Empty mask " + getMask().getName() + ", no attributes found\n");
    } else {
      id = getDtvCid();
      if (id == null)
        id = theClass.getAttribute(hashAttribs, getMetaClass().getKeyFieldName());
    }
    return id;
  }

  protected void createAttribute(MetaField field, boolean bJoinWriteable) {
    AxalantMetaAttribute attrib = new AxalantMetaAttribute(field);
    // Decided before anything is stored, so the first field of a name always wins.
    boolean isNew = !hashAttribs.containsKey(attrib.getName());
    // A field without this table's prefix comes from a join and is writeable only if
    // bJoinWriteable.
    if (!field.getName().startsWith(tablePrefix)) {
      attrib.setJoined(true);
      attrib.setWriteable(bJoinWriteable);
    }
    if (attrib.isBinary()) {
      trcMsg("Found BLOB field " + attrib.getField().getId() + "\n");
      // The first binary field seen becomes theBlob, even if it is later dropped.
      if (theBlob == null)
        theBlob = attrib;
    }
    if (field.getName().equals("ECI_ROW")) {
      if (eciRow != null) {
        errMsg("Strange: more than one ECI_ROW in " + getMaskName() + "\n");
        // A null attrib is never stored in hashAttribs.
        attrib = null;
      }
      else
        eciRow = attrib;
    }
    else if (field.getName().equals("ECI_ID")) {
      if (eciID != null) {
        errMsg("Strange: more than one ECI_ID in " + getMaskName() + "\n");
        attrib = null;
      }
      else
        eciID = attrib;
    }
    else if (field.isSystem()) {
      // A ".C_ID" field is ignored; the first C_ID with the table prefix becomes the
      // DTV C_ID attribute and goes to the front of the system attributes.
      trcMsg("Found system field " + field.getName() + "\n");
      // Kept out of all lists, but still entered in hashAttribs when its name is new.
      if (field.getName().equals(".C_ID")) {
        trcMsg("Ignoring C_ID from NULL entity\n");
      }
      else if (field.getName().equals(cidName)) {
        // Only the first C_ID is interesting
        if (dtvCID == null) {
          trcMsg("Found a C_ID attribute\n");
          dtvCID = attrib;
          // Index 0, so C_ID precedes any system attribute found before it.
          theSysAttribs.add(0, attrib);
        }
        else
          attrib = null; // Discard later occurrences
      }
      else {
        /*
         * Keep only the first system attribute of each name, dropping any duplicates after that.
         */
        if (!isNew) {
          warnMsg("Ignoring duplicate system attribute " + attrib + "\n");
        }
        else
          theSysAttribs.add(attrib);
      }
    }
    else {
      if (!isNew) {
        warnMsg("Ignoring duplicate attribute " + attrib + "\n");
      }
      else {
        // Mark the first N visible fields (N from the mask's significant field count) as key fields
        if (attrib.isVisible() && (theKeyAttribs.size() < theMask.getSigFields())) {
          attrib.setKey(true);
          attrib.setSignificant(true);
        }
        if (attrib.isKey())
          theKeyAttribs.add(attrib);
        if (attrib.isVisible())
          theVisAttribs.add(attrib);
        // Outside views, binary attributes are held back and appended after all others; in views
        // they keep their place.
        if (attrib.isBinary() && !isView())
          theBinAttribs.add(attrib);
        else
          theAttribs.add(attrib);
      }
    }
    // Duplicates never replace the first mapping of a name.
    if ((attrib != null) && isNew) {
      hashAttribs.put(attrib.getName(), attrib);
    }
  } // createAttribute()

  protected void createEciAttributes() {
    List<AxalantMetaAttribute> allAttribs = getAttribs(); // Walk all the attributes in the class
    // LinkedHashMap keeps the attribute list order.
    LinkedHashMap<String, AxalantMetaAttribute> map = new LinkedHashMap<String, AxalantMetaAttribute>(allAttribs.size());
    for (int i = 0; i < allAttribs.size(); i++) {
      AxalantMetaAttribute attrib = allAttribs.get(i);
      if (isEciAttribute(attrib)) {
        if (isTraced())
          trcMsg("Adding ECI attribute " + attrib + "\n");
        map.put(attrib.getName(), attrib);
      }
    } // for
    // Kept as an override point for subclasses that build their ECI map differently.
    setEciAttribs(map);
  } // createEciAttributes()

  /**
   * This method determines whether an attribute should or should not be included in the set of
   * ECI attributes. ECI attributes are a subset of all attributes that exclude binary fields.
   * 
   * @param attrib an attribute that we want to decide on
   * @return <code>true</code> if the attribute <code>attrib</code> can be used as an ECI attribute,
   *         <code>false</code> otherwise.
   */
  protected boolean isEciAttribute(AxalantMetaAttribute attrib) {
    // Overridable; subclasses can narrow the ECI set further.
    return !attrib.isBinary();
  } // isEciAttribute()

  boolean isEntity() {
    boolean result = false;
    MetaMask mask = getMask();
    if (mask != null) {
      // A widget type, when present, decides alone; otherwise a non-empty parent entity equal to
      // the child entity marks an entity.
      if (mask.getWidgetTypeEnum() != null) {
        result = (mask.getWidgetTypeEnum() == WidgetTypeEnum.ENT)
            || (mask.getWidgetTypeEnum() == WidgetTypeEnum.TYP);
      }
      else if ((mask.getParentEntity() != null) && (mask.getParentEntity().length() > 0)) {
        result = mask.getParentEntity().equals(mask.getChildEntity());
      }
    }
    return result;
  }

  boolean isType() {
    return (getMask() != null) && (getMask().getWidgetTypeEnum() == WidgetTypeEnum.TYP);
  }

  MetaClass getMetaClass() {
    // Created once and cached; a null from the repository becomes the shared empty meta class, so
    // callers never get null.
    if (metaClass == null) {
      metaClass = theClass.getAxalantRepository().createMetaClass(getMask());
      if (metaClass == null)
        metaClass = emptyMetaClass;
    }
    return metaClass;
  }

  public String getRCSId() {
    return getClassRCSId();
  }

  public static String getClassRCSId() {
    return "$Id: MaskParser.java,v 34.7 2007/02/20 14:15:46 jdoe Exp $";
  }

  // Trace wrapper methods
  protected void fatalMsg(String smsg) {
    Trace.fatalMsg(this, smsg);
  }

  protected void errMsg(String smsg) {
    Trace.errMsg(this, smsg);
  }

  protected void warnMsg(String smsg) {
    Trace.warnMsg(this, smsg);
  }

  protected void infoMsg(String smsg) {
    Trace.infoMsg(this, smsg);
  }

  protected void trcMsg(String smsg) {
    Trace.trcMsg(this, smsg);
  }

  protected void dbgMsg(String smsg) {
    Trace.dbgMsg(this, smsg);
  }

  protected void enter(String method, String smsg) {
    Trace.enter(this, method, smsg);
  }

  protected void leave(String method, String result) {
    Trace.leave(this, method, result);
  }

  protected void leave(String method, Exception e) {
    Trace.leave(this, method, e);
  }

  protected boolean isTraced() {
    return Trace.isTraced(this);
  }

  protected boolean isDebugged() {
    return Trace.isDebugged(this);
  }

}
