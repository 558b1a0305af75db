/*
 * Builds the attribute object that matches the Java class of a meta attribute. byte[] attributes
 * become icon attributes when the owning repository has icon support enabled and binary attributes
 * otherwise. Date attributes get the date subclass, and every other class gets the plain
 * attribute. The byte[] and Date Class objects are cached in static fields the first time they are
 * needed.
 */
package com.jalvono.er.axalant;

import com.jalvono.er.ConversionException;

import java.util.Date;

class AttributeFactory 
{

  /**
   * Holds null until the first createAttribute call stores byte[].class here, and that same value
   * is reused on later calls.
   */
  static Class byteArrayClass; // used in createAttribute() 
  static Class dateClass; // used in createAttribute()

  /**
  * Create an attribute instance of the type matching the class
  * of the meta attribute.
  */
  static AxalantAttribute createAttribute (AxalantRecord record, AxalantMetaAttribute meta)
  {

    AxalantAttribute attrib = null;
 
    Class classForType = meta.getClassForType();

    Class arrayClass = byteArrayClass;
    if (arrayClass == null)
    {
      arrayClass = new byte[0].getClass();
      byteArrayClass = arrayClass;
    }

    // Class objects are compared by identity, so only a meta class of exactly byte[] selects one
    // of the two binary kinds.
    if (classForType == arrayClass)
    {
      if (record.getAxalantRepository().isIconSupportEnabled())
      {
        attrib = new AxalantIconAttribute (record, meta); 
      }
      else
      {
        attrib = new AxalantBinaryAttribute (record, meta);
      }
    }
    else
    {
      Class dateType = dateClass;
      if (dateType == null)
      {
        // The component type of a Date array is Date.class, so this resolves and caches
        // java.util.Date.
        dateType = new Date[0].getClass().getComponentType();
        dateClass = dateType;
      }

      if (meta.getClassForType() == dateType)
      {
        attrib = new AxalantDateAttribute (record, meta);
      }
      else
      {
        attrib = new AxalantAttribute (record, meta);
      }
    }

    return attrib;
  }

  
  /**
   * Passes the initial value to setRawValue with the flag true. A ConversionException from
   * setRawValue escapes this method, and the new attribute is not returned.
   */
  static AxalantAttribute createAttribute (AxalantRecord record, AxalantMetaAttribute meta, Object initialValue) throws ConversionException {
     AxalantAttribute attrib = createAttribute(record, meta);
     attrib.setRawValue(initialValue, true);
     return attrib;
   }


  public String getRCSId () { return getClassRCSId(); }
  public static String getClassRCSId () { return "$Id: AttributeFactory.java,v 34.2 2007/02/05 09:53:33 dev Exp $"; }

}
