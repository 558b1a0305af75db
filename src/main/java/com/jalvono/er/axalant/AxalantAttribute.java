package com.jalvono.er.axalant;

import com.jalvono.er.Attribute;
import com.jalvono.er.AttributeTypeEnum;
import com.jalvono.er.ConversionException;
import com.jalvono.er.MetaAttribute;
import com.jalvono.share.trace.Trace;

/***************************************************************************
* An attribute of an AxalantRecord. The value is kept as the server sends
* it (a String) or as it is set, and converted to the class of the
* attribute's type when it is read. The value of an attribute that has
* not been loaded yet is EMPTY_VALUE.
***************************************************************************/
public class AxalantAttribute implements Attribute
{

  /** Marks the value of an attribute that has not been loaded yet. */
  public static final String EMPTY_VALUE = new String("");

  private AxalantRecord theOwner;
  private AxalantMetaAttribute theMeta;
  /**
   * EMPTY_VALUE is tested by identity. Because it is a distinct String object, an empty string
   * that was set or read counts as loaded, not as unloaded.
   */
  private Object theValue = EMPTY_VALUE;
  private boolean theDirtyFlag = false;
  private boolean theInvalidFlag = false;

  /**
  * Protected constructor.
  */
  protected AxalantAttribute (AxalantRecord owner, AxalantMetaAttribute meta)
  {
    theOwner = owner;
    theMeta = meta;
  }

  public MetaAttribute getMetaAttribute ()
  {
    return theMeta;
  }

  public AxalantMetaAttribute getAxalantMetaAttribute ()
  {
    return theMeta;
  }

  int getIndex ()
  {
    return theMeta.getIndex();
  }

  public AxalantRecord getOwner ()
  {
    return theOwner;
  }

  public AxalantRepository getAxalantRepository ()
  {
    return theOwner.getAxalantRepository();
  }

  public String getName () { return theMeta.getName(); }
  public AttributeTypeEnum getType () { return theMeta.getType(); }
  public String getTypeLength () { return theMeta.getTypeLength(); }
  public Class<?> getClassForType () { return theMeta.getClassForType(); }
  public boolean isMandatory () { return theMeta.isMandatory(); }
  public boolean isKey () { return theMeta.isKey(); }
  public boolean isUnique () { return theMeta.isUnique(); }
  public boolean isWritable () { return theMeta.isWritable(); }
  public boolean isBinary () { return theMeta.isBinary(); }
  public boolean isSystem () { return theMeta.isSystem(); }

  public boolean isDirty ()
  {
    return theDirtyFlag;
  }

  public void setDirty (boolean dirty)
  {
    theDirtyFlag = dirty;
  }

  /** Returns true if the value has not been loaded yet. */
  public boolean isEmpty ()
  {
    return theValue == EMPTY_VALUE;
  }

  public boolean isInvalid ()
  {
    return theInvalidFlag;
  }

  protected void setInvalid ()
  {
    theInvalidFlag = true;
  }

  public boolean isNull ()
  {
    Object val = getValue();
    // An empty string counts as null, and so does an unloaded attribute that cannot be loaded.
    return val == null || "".equals(val);
  }

  Object getValueDirect ()
  {
    return theValue;
  }

  /** Stores a value as it is, leaving the dirty flag alone. */
  void setValueDirect (Object val)
  {
    theValue = val;
  }

  /** Stores a value as it is; a value that is not the initial one and
   *  differs from the current one makes this attribute dirty. */
  void setValueDirect (Object val, boolean initial)
  {
    // Values are compared by their string form, so Integer 5 replacing "5" does not make the
    // attribute dirty. A first non-initial value on an unloaded attribute always does.
    if (!initial && (isEmpty() || !String.valueOf(theValue).equals(String.valueOf(val))))
      setDirty(true);
    theValue = val;
    // Storing any value clears the invalid flag.
    theInvalidFlag = false;
  }

  /** Sets the value read from the server (initial) or given by a caller. */
  void setRawValue (Object val, boolean initial) throws ConversionException
  {
    setValue(val, initial);
    // A value loaded from the server also clears a dirty flag set earlier, so pending changes no
    // longer count as changed.
    if (initial)
      setDirty(false);
  }

  /** Sets a new value; a changed value makes this attribute dirty. */
  public void setValue (Object val) throws ConversionException
  {
    setValue(val, false);
  }

  // Strings are stored directly and converted in getValue(),
  // other values are converted to the class of the type first.
  void setValue (Object val, boolean initial) throws ConversionException
  {
    // Strings are stored unconverted. A bad string therefore fails only on read, where getValue
    // turns it into null with a warning.
    if (!(val instanceof String))
      val = convertValue(val);
    if (Trace.isDebugged(this))
      dbgMsg(getName() + " := '" + val + "'\n");
    setValueDirect(val, initial);
  }

  public void copyValue (AxalantAttribute attrib) throws ConversionException
  {
    // A binary attribute is copied through getBlob rather than getValue.
    setValue(attrib instanceof AxalantBinaryAttribute ? ((AxalantBinaryAttribute) attrib).getBlob() : attrib.getValue());
  }

  // Returns the stored value; an empty attribute of a bound record is
  // completed from the server first.
  private Object loadValue ()
  {
    // Only records that are not local fetch missing values from the server.
    if (isEmpty() && !theOwner.isLocal())
    {
      String raw = theOwner.getRawString(getName());
      // Emptiness is checked again after the fetch, so a value stored meanwhile is not
      // overwritten.
      if (isEmpty() && raw != null)
        setRawValue(raw, true);
    }
    // Callers get null for an unloaded attribute, never EMPTY_VALUE itself.
    return isEmpty() ? null : theValue;
  }

  public Object getValue ()
  {
    Object val = loadValue();
    // Conversion failures give null plus a warning, so getValue never throws ConversionException.
    if (val instanceof String && getClassForType() != String.class)
    {
      try
      {
        val = convertValue(val);
      }
      catch (ConversionException e)
      {
        warnMsg("Cannot convert " + val + ": " + e + "\n");
        val = null;
      }
    }
    return val;
  }

  public String getString ()
  {
    Object val = loadValue();
    // No conversion happens here: a stored string comes back as it is, other values through
    // toString.
    return val == null ? null : val.toString();
  }

  /** Converts a value to the class of this attribute's type. */
  public Object convertValue (Object val) throws ConversionException
  {
    Class<?> type = getClassForType();
    // A null, a missing type class, or a value already of the right class passes through
    // unchanged.
    if (val == null || type == null || type.isInstance(val))
      return val;
    if (type == String.class)
      return val.toString();
    String s = val.toString().trim();
    try
    {
      // A blank string converts to null for every non-String type.
      if (s.length() == 0)
        val = null;
      else if (type == Integer.class)
        val = Integer.valueOf(val instanceof Number ? ((Number) val).intValue() : Integer.parseInt(s));
      else if (type == Double.class)
        val = Double.valueOf(val instanceof Number ? ((Number) val).doubleValue() : Double.parseDouble(s));
      else if (type == Boolean.class)
        val = Boolean.valueOf("yYtT1".indexOf(s.charAt(0)) != -1);
      else
        throw new ConversionException(this, val);
    }
    catch (NumberFormatException e)
    {
      throw new ConversionException(this, val, e.getMessage());
    }
    return val;
  }

  /** Compares the value with a string as the server sends it. */
  boolean isEqual (String strValue)
  {
    String s = getString();
    // An unloaded or null value compares equal to "".
    return strValue.equals(s == null ? "" : s);
  }

  public boolean compareValue (Object val)
  {
    // A string is compared in the server's string form; any other value is compared after
    // conversion, which may throw ConversionException.
    if (val instanceof String)
      return isEqual((String) val);
    Object value = getValue();
    val = convertValue(val);
    return value == null ? val == null : value.equals(val);
  }

  public boolean compareValue (Attribute attrib)
  {
    return compareValue(attrib.getValue());
  }

  public String toString ()
  {
    // The stored value is shown without loading it from the server, and as <empty> while unloaded.
    return getName() + "=" + (isEmpty() ? "<empty>" : theValue);
  }

  public String getRCSId () { return getClassRCSId(); }
  public static String getClassRCSId () { return "$Id: AxalantAttribute.java $"; }

  // Trace wrapper methods
  protected void errMsg (String msg) { Trace.errMsg(this, msg); }
  protected void warnMsg (String msg) { Trace.warnMsg(this, msg); }
  protected void trcMsg (String msg) { Trace.trcMsg(this, msg); }
  protected void dbgMsg (String msg) { Trace.dbgMsg(this, msg); }
  protected void enter (String method, String msg) { Trace.enter(this, method, msg); }
  protected void leave (String method, String msg) { Trace.leave(this, method, msg); }
  protected void leave (String method, Exception e) { Trace.leave(this, method, e); }
}
