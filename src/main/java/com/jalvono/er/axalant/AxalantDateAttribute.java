/*
 * Stores a date attribute either as a Date or as a raw string, and turns strings into Dates only
 * when getValue is called. Parsing first tries the attribute's mask format and falls back to the
 * repository's parser. A string that failed to parse is remembered, so repeated reads of the same
 * value return null without parsing again. getString and isEqual compare and format through the
 * repository using the date type taken from the attribute's field.
 */
package com.jalvono.er.axalant;

import com.jalvono.er.ConversionException;
import com.jalvono.share.trace.Trace;

import java.util.Date;

/***************************************************************************
* Subclass of AxalantAttribute handling Dates.
***************************************************************************/
public class AxalantDateAttribute extends AxalantAttribute
{

  /**
   * Derived from the meta attribute's field and used whenever the repository formats this value.
   */
  private int dateType;
  /**
   * Replaced by the repository's current mask format whenever the repository parser succeeds where
   * this format failed.
   */
  private MaskDateFormat format;
  /**
   * The last string that could not be converted. setValue clears it, and getValue sets it,
   * compares against it, or clears it.
   */
  private Object failedValue;

  /**
  * Protected constructor.
  */
  protected AxalantDateAttribute (AxalantRecord owner, AxalantMetaAttribute meta)
  {
    super(owner, meta);
    dateType = MaskDateFormat.getTypeForField(meta.getField());
    format = getAxalantRepository().getMaskDateFormat();
  }

  void setValue (Object val, boolean initial)
  {
    // Dates and strings are stored directly (blank strings as null);
    // strings are converted lazily in getValue()
    if (val instanceof Date)
    {
      setValueDirect(val, initial);
    }
    else if (val instanceof String)
    {
      // Blank or whitespace-only strings are stored as null, so an attribute set to "  " reads
      // back as null.
      if ( ((String)val).trim().length() == 0 )
        setValueDirect(null, initial);
      else
        setValueDirect(val, initial);      
    }
    else
    {
      super.setValue(val, initial);
    }
    // Clearing this lets a newly set string be parsed again, even when it equals a string that
    // failed before.
    failedValue = null;
  }

  /** This method converts the internal value of type String to an object of type
   * Date. */
  public Object getValue ()
  {
    Object val = getValueDirect();
    if (val instanceof String)
    {
      try
      {
        // The same failed string is not parsed twice. A second read of an unparseable value
        // returns null at once.
        if (!val.equals(failedValue))
        {
          Object dateVal = convertValue(val);
          if (dateVal != null)
          {
            // After a successful conversion the Date replaces the stored string through
            // setValueDirect with the flag true, so later reads skip parsing.
            setValueDirect(dateVal, true);
            val = dateVal;
            failedValue = null;
          }
          else
          {
            failedValue = val;
          }
        }
        else
        {
          val = null;
        }
      }
      catch (ConversionException e)
      {
        // A conversion exception is logged and handled like a parse failure: the string is
        // remembered and null is returned.
        warnMsg("Cannot convert " + val + " to a date: " + e + "\n");
        failedValue = val;
        val = null;
      }
    }
    return val;
  }

  synchronized boolean isEqual (String strValue)
  {
    boolean result = false;

    Object value = getValueDirect();

    // A stored string is compared as is, and a stored Date is compared through its formatted
    // string.
    if (value instanceof String)
    {
      result = value.equals(strValue);
    }
    else if (value instanceof Date)
    {
      result = getString().equals(strValue);
    }
    else
    {
      // This branch covers a stored null. It matches when strValue is the same reference or an
      // empty string, so a null value equals "".
      result = strValue == value || strValue.length() == 0;
    }

    return result;
  }

  public String getString ()
  {
    Object val = getValueDirect();
    if (val != null && val instanceof Date)
    {
      try
      {
        // Formats with this field's date type. If formatting throws IllegalArgumentException, the
        // error is logged and null is returned.
        val = getAxalantRepository().formatDate((Date) val, dateType);
      }
      catch (IllegalArgumentException e)
      {
        errMsg("Unable to format " + val + " as string: " + e + "\n");
        val = null;
      }
    }
    return (String) val;
  }

  /** Convert an attribute value (e.g. when an attribute gets set) */
  public Object convertValue (Object val) throws ConversionException
  {

    enter("convertValue", "value='" + val + "'");

    // Null and Date values are returned unchanged.
    if (val == null || val instanceof Date)
    {
      // do nothing
    }
    else
    {
      ConversionException ce = null;
      if (val instanceof String)
      {
        if ( ((String)val).trim().length() == 0 )
          val = null;
        else {
          // Tries the mask format first and falls back to the repository's parser only when that
          // returns null.
          Date date = format.parseDate((String) val);
          if (date == null)
          {
            date = getAxalantRepository().parseDate((String) val);
            if (date != null)
            {
              // A successful fallback parse refreshes the cached mask format from the repository,
              // so later values go through the new format first.
              format = getAxalantRepository().getMaskDateFormat();
            }
          }
          if (date == null)
          {
            warnMsg("Cannot convert from mask date format " + val + "\n");
            // An unparseable string is not an error here: it is logged and converted to null.
            val = null;
          }
          else
          {
            if (Trace.isDebugged(this))
            {
              dbgMsg("Converted mask date " + val + " to " +
                getAxalantRepository().formatDate(date, dateType) + "\n");
            }
            val = date;
          }
        }
      }
      else
      {
        // Only values that are neither String nor Date raise ConversionException, and it is thrown
        // after the leave trace.
        ce = new ConversionException(this, val);
      }
      if (ce != null)
      {
        leave("convertValue", ce);
        throw ce;
      }
    }
    leave("convertValue", "value='" + val + "'");
    return val;
  }

  public String getRCSId () { return getClassRCSId(); }
  public static String getClassRCSId () { return "$Id: AxalantDateAttribute.java,v 34.6 2007/05/10 11:49:01 dev Exp $"; }
}
