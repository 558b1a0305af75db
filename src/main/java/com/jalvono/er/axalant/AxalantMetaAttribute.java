package com.jalvono.er.axalant;

import com.jalvono.er.AttributeTypeEnum;
import com.jalvono.er.MetaAttribute;
import com.jalvono.er.RepositoryException;
import com.jalvono.share.trace.Trace;

/**
 * Defines an attribute of an entity. It describes the properties.
 */
public class AxalantMetaAttribute
    implements MetaAttribute
{
    /** 'No index set' */
    private final static int NO_INDEX = -1;
    /** Type to this field. */
    private Class<?> theClass;
    /** Description of this attribute. */
    private MetaField theField;
    /** Defines whether this attribute is a significant one. */
    private boolean theSignificantFlag = false;
    /** Defines whether this attribute is a key field. */
    private boolean theKeyFlag = false;
    /** Defines whether this attribute is allowed to be written into the
    repository. */
    private boolean theWriteableFlag = false;
    /** Defines whether this attribute is joined from a parent entity. */
    private boolean theJoinedFlag = false;
    /** Defines the index of the column in the record set. */
    private int theIndex = NO_INDEX;


    /** Initialises this entity attribute from a server attribute description. */
    public AxalantMetaAttribute(MetaField newField)
    {
        // The trace text is built only when tracing is on, but leave is called either way.
        if (isTraced())
        {
            enter(null, "field=" + newField);
        }

        // setField also takes over the field's Java class and derives the writeable flag.
        setField(newField);

        leave(null, "");
    }

    /**
     * Leaves theField null, so getName, getTitle and the field-based checks throw
     * NullPointerException until setField is called.
     */
    protected AxalantMetaAttribute()
    {
    }

    /**
     * Sets the index value for accessing values from a result set.
     */
    void setIndex(int newIndex)
        throws RepositoryException
    {
        // The index may be set only once; a second call throws even if it passes the same value.
        // NO_INDEX (-1) marks "not yet set".
        if (theIndex != NO_INDEX)
        {
            throw new RepositoryException("Index already set to " + theIndex);
        }
        trcMsg("Index of " + getName() + " is " + newIndex); 
        theIndex = newIndex;
    }

    /**
     * Gets the index value for accessing values from a result set.
     */
    int getIndex()
    {
        // Returns NO_INDEX (-1) until setIndex has been called.
        return theIndex;
    }

    /** Returns the API format of this attribute. */
    public String getName()
    {
        return theField.getName();
    }

    /** Returns the GUI format of this attribute. */
    public String getTitle()
    {
        String result = theField.getTitle();

        // An empty title falls back to the API name; a null title would throw here.
        if (result.length() == 0)
        {
            result = theField.getName();
        }

        return result;
    }

    public AttributeTypeEnum getType()
    {
        return theField.getType();
    }

    /** Gets the type length of the attribute. */
    public String getTypeLength()
    {
        return theField.getTypeLength();
    }

    /** Gets the Java class to use for this attribute. */
    public Class<?> getClassForType()
    {
        return theClass;
    }

    /** Sets the Java class to use for this attribute. */
    void setClassForType(Class<?> newClass)
    {
        // Only this setter rejects null; setField copies the field's class without a check.
        if (newClass != null)
        {
            theClass = newClass;
        }
        else
        {
            throw new RepositoryException("Illegal class 'null'");
        }
    }

    /** Sets the attributes referenced. */
    void setJoined(boolean bJoined)
    {
        theJoinedFlag = bJoined;
    }

    /** Sets the attribute as a key value/field. */
    void setKey(boolean bKey)
    {
        theKeyFlag = bKey;
    }

    /** Sets the attribute as being writable or not. */
    void setWriteable(boolean bWrite)
    {
        // Traces and assigns only when the flag actually changes.
        if (bWrite != theWriteableFlag)
        {
            trcMsg("Switching writeable flag to " + bWrite + "\n");

            theWriteableFlag = bWrite;
        }
    }

    /** Sets the attribute as being significant or not. */
    void setSignificant(boolean bSignificant)
    {
        theSignificantFlag = bSignificant;
    }

    /** Returns whether access is mandatory or not. Corresponds to Axalant's access
    mode property. */
    public boolean isMandatory()
    {
        // 'm' also counts as writeable in setField, so a mandatory attribute is always writeable.
        return theField.getAccess() == 'm';
    }

    public boolean isJoined()
    {
        return theJoinedFlag;
    }

    /** Returns whether this is a key field or not. */
    public boolean isKey()
    {
        return theKeyFlag;
    }

    /** Returns whether the attribute is significant or not. */
    public boolean isSignificant()
    {
        return theSignificantFlag;
    }

    /** Returns whether the attribute is system maintained or not. System
    attributes should not be touched by any user or application. */
    public boolean isSystem()
    {
        return theField.isSystem();
    }

    /** Returns whether the value of this attribute can be entered in several
    languages. */
    public boolean isMultiLng()
    {
        return theField.isMultiLng();
    }

    /** Returns whether the attribute value is encoded. */
    public boolean isEncoded()
    {
        return theField.isEncoded();
    }

    public boolean isVisible()
    {
        return theField.isVisible();
    }

    public boolean isUnique()
    {
        // Uniqueness is reported exactly as mandatory access.
        return isMandatory();
    }

    public boolean isWritable()
    {
        return theWriteableFlag;
    }

    /** Returns whether this field contains binary data. */
    public boolean isBinary()
    {
        return theField.getType() == AttributeTypeEnum.BINARY;
    }

    /** Returns the field description of this attribute. */
    public MetaField getField()
    {
        return theField;
    }

    /** Sets the field description of this attribute. */
    void setField(MetaField newField)
    {
        if (isTraced())
        {
            enter("setField", "newField=" + newField);
        }

        // theField must be assigned before the access checks and before getName is used for
        // tracing.
        theField = newField;
        theClass = newField.getClassForType();

        // 'w' means writeable, 'm' means mandatory and writeable, '*' means the access depends on
        // the mode.
        char access = theField.getAccess();

        // '*' means the access depends on the mode
        if (access == '*')
        {
            // Mode 1 is tried first; mode 0 decides only if mode 1 grants neither 'w' nor 'm'.
            // Example: mode 1 'r' and mode 0 'w' gives a writeable attribute.
            access = theField.getModeAccess(1);

            if ((access != 'w') && (access != 'm'))
            {
                access = theField.getModeAccess(0);
            }
        }
        // Any other character, including one still unresolved after the mode lookup, makes the
        // attribute read-only.
        setWriteable((access == 'w') || (access == 'm'));

        leave("setField", "");
    }

    public boolean equals(Object attrib)
    {
        boolean result = false;

        if (attrib instanceof AxalantMetaAttribute)
        {
            // Equality is by name only, which keeps it consistent with hashCode. Attributes with
            // the same name but different fields compare equal.
            result = (this == attrib) ||
                getName().equals((
                ((AxalantMetaAttribute) attrib).getName()));
        }

        return result;
    }

    /** The hash code is derived from the attribute name. */
    @Override
    public int hashCode()
    {
        return getName().hashCode();
    }

    public String toString()
    {
        return theField.toString();
    }

    public String getRCSId()
    {
        return getClassRCSId();
    }

    public static String getClassRCSId()
    {
        return "$Id: AxalantMetaAttribute.java,v 34.4 2007/02/22 17:43:43 devuser Exp $";
    }

    ////// Tracing

    /** Prints a fatal error message. */
    protected void fatalMsg(String theMsg)
    {
        Trace.fatalMsg(this, theMsg);
    }

    /** Prints a error message. */
    protected void errMsg(String theMsg)
    {
        Trace.errMsg(this, theMsg);
    }

    /** Prints a warning message. */
    protected void warnMsg(String theMsg)
    {
        Trace.warnMsg(this, theMsg);
    }

    /** Prints an informational message. */
    protected void infoMsg(String theMsg)
    {
        Trace.infoMsg(this, theMsg);
    }

    /** Prints a trace message. */
    protected void trcMsg(String theMsg)
    {
        Trace.trcMsg(this, theMsg);
    }

    /** Prints a debug message. */
    protected void dbgMsg(String theMsg)
    {
        Trace.dbgMsg(this, theMsg);
    }

    /** Prints a method enter message, including parameter list. */
    protected void enter(String theMethod, String theMsg)
    {
        Trace.enter(this, theMethod, theMsg);
    }

    /** Prints a method exit message, including return value. */
    protected void leave(String theMethod, String theMsg)
    {
        Trace.leave(this, theMethod, theMsg);
    }

    /** Prints a method exit message, including return value. */
    protected void leave(String theMethod, Exception theResult)
    {
        Trace.leave(this, theMethod, theResult);
    }

    /** Indicates whether tracing is activated. */
    protected boolean isTraced()
    {
        return Trace.isTraced(this);
    }

    /** Indicates whether debugging is activated. */
    protected boolean isDebugged()
    {
        return Trace.isDebugged(this);
    }

}
