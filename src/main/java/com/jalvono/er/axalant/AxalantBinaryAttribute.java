package com.jalvono.er.axalant;

import com.jalvono.eci.DecodingFailedException;
import com.jalvono.eci.EciEncode;
import com.jalvono.er.BinaryAttribute;
import com.jalvono.er.ConversionException;
import com.jalvono.er.RepositoryException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/***************************************************************************
* Subclass of AxalantAttribute handling BLOBS (not including icons).
***************************************************************************/
public class AxalantBinaryAttribute extends AxalantAttribute implements BinaryAttribute
{

  // maximum size of BLOB allowed in attribute
  public static final int MAX_BLOB_SIZE = 65536;
  protected static final byte[] EMPTY_BLOB = new byte[0];

  // used in setValue();
  static Class byteArrayClass;

  /**
  * Protected constructor.
  */
  protected AxalantBinaryAttribute (AxalantRecord ownerRecord, AxalantMetaAttribute meta)
  {
    super(ownerRecord, meta);
  }

  // see AxalantAttribute.setValue()
  // Accepts null, byte[], String and File.
  // Throws ConversionException if not one of those types.
  void setValue (Object val, boolean initial) throws ConversionException
  {
    // A null is routed to the byte[] overload, so null clears the value instead of raising
    // ConversionException.
    if (val == null || val instanceof byte[])
    {
      setValue((byte[]) val, initial);
    }
    else if (val instanceof String)
    {
      setValue((String) val, initial);
    }
    else if (val instanceof File)
    {
      try
      {
        setValue((File) val, initial);
      }
      catch (IOException e)
      {
        // File errors are rethrown as ConversionException, so this overload throws only that
        // checked type.
        throw new ConversionException(this, e.getLocalizedMessage());
      }
      catch (SecurityException e)
      {
        throw new ConversionException(this, e.getLocalizedMessage());
      }
    }
    else
    {
      throw new ConversionException(this, val);
    }
  }

  // see AxalantAttribute.setValue()
  // Assigns the supplied string value to the attribute.
  // Throws ConversionException if value cannot be converted internally.
  synchronized void setValue (String strVal, boolean initial) throws ConversionException, IllegalArgumentException
  {
    byte[] val = null;

    // A string that is not an encoded blob is not rejected; val stays null and the attribute is
    // cleared.
    if (EciEncode.isEncodedBlob(strVal))
    {
      try
      {
        val = EciEncode.eci_uudecToArray(strVal);
      }
      catch (DecodingFailedException e)
      {
        throw new ConversionException(this, strVal);
      }
    }
    setValue(val, initial);
  }

  // see AxalantAttribute.setValue()
  // Assigns the supplied byte array value to the attribute.
  // Throws ConversionException if value cannot be converted internally.
  synchronized void setValue (byte[] val, boolean initial) throws ConversionException, IllegalArgumentException
  {
    Class classForType = getClassForType();

    Class arrayClass = byteArrayClass;

    if (arrayClass == null)
    {
      arrayClass = new byte[0].getClass();
      byteArrayClass = arrayClass;
    }
    // Any value, including null, is refused when the meta attribute's type is not byte[].
    if (classForType != arrayClass)
    {
      throw new com.jalvono.er.ConversionException(this, val);
    }

    if (val != null)
    {
      // The limit comes from the repository, not MAX_BLOB_SIZE. A length equal to the limit is
      // accepted.
      int maxSize = getAxalantRepository().getMaxBlobSize();
      if (val.length > maxSize)
      {
        throw new IllegalArgumentException(new StringBuffer()
          .append("Byte array too big, allowed size is ").append(maxSize)
          .toString());
      }
    }

    trcMsg(getName() + " := '" + val);

    // Only an empty or invalid attribute is marked dirty here; otherwise this method leaves the
    // dirty flag as it was.
    if (isEmpty() || isInvalid())
    {
      setDirty(true);
    }

    setValueDirect(val, initial);

  }

  // see AxalantAttribute.setValue()
  // Assigns the contents of the supplied file as a  value to the attribute.
  // Throws IllegalArgumentException if the file is too big.
  void setValue (File f, boolean initial) throws IllegalArgumentException, IOException, SecurityException
  {
    int maxSize = getAxalantRepository().getMaxBlobSize();
    // The length is checked against an int limit first, so the (int) cast below cannot overflow.
    if (f.length() > maxSize)
    {
      throw new IllegalArgumentException(new StringBuffer()
        .append("File ").append(f)
        .append(" too big, allowed size is ").append(maxSize)
        .toString());
    }

    byte[] bytes = new byte[(int) f.length()];
    FileInputStream in = new FileInputStream(f);
    try
    {
      //  the actual number of bytes supplied might not be the total
      in.read(bytes);
    }
    finally
    {
      in.close();
    }
    setValue(bytes, initial);
  }

  public synchronized byte[] getBlob ()
  {
    enter("getBlob", "");
    byte[] byteVal = null;

    // An invalid attribute returns null without asking the owner.
    if (!isInvalid())
    {
      Object val = getValueDirect();

      // The value is reloaded from the owner when nothing is cached or the cached value is not a
      // byte[]. It is then cached and marked clean because it matches the owner's copy.
      if (isEmpty() || val != null && !(val instanceof byte[]))
      {
        val = getOwner().getBlob(this);
        trcMsg(getName() + " := '" + val + "'\n");
        setValueDirect(val);
        setDirty(false);
      }

      byteVal = (byte[]) val;
    }

    leave("getBlob", "value=" + byteVal );

    return byteVal;
  }

  public Object getValue() {
    return getBlob();
  }

  boolean isEqual (String strValue) throws RepositoryException
  {
    // Binary values have no string form to compare with, so this always throws.
    throw new RepositoryException("Cannot compare binary attribute value");
  }

  /**
   * Returns the BLOB uuencoded as a String.
   */
  public synchronized String getString ()
  {
    String strVal = null;

    Object val = getValueDirect();

    if (isEmpty())
    {
      val = getBlob();
    }

    // A missing blob is encoded as an empty array, so the encoder never gets null.
    if (val == null)
    {
      val = EMPTY_BLOB;
    }

    if (val != null && val instanceof byte[])
    {
      strVal = EciEncode.eci_uuencode((byte[]) val);
    }

    return strVal;
  }

  public String getRCSId () { return getClassRCSId(); }
  public static String getClassRCSId () { return "$Id: AxalantBinaryAttribute.java,v 34.2 2007/02/05 09:53:33 dev Exp $"; }

  protected boolean isEmptyBlob(byte[] value) 
  {
    // Note, arrays of up to two bytes also count as empty
    return ( value == null || value == EMPTY_BLOB || value.length <= 2);
  }
}
