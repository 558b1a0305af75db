package com.jalvono.share.resource;

import com.jalvono.share.enums.EnumHelper;
import com.jalvono.share.enums.StringEnum;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Enumeration of related icons, optionally with dimensions.
 *
 * @see StringEnum
 * @see Resource
 * @see ResourceManager
 */
// @review: currently simply a set of icon sizes; is the "function" of an icon needed?
public enum IconTypeEnum implements StringEnum
{
  /**
   * The pixel sizes are public final fields, so callers may read width and height directly. TINY
   * is 16x16 and SMALL is 32x32.
   */
  TINY(      "tiny",  "tree/table cell icon", 16, 16),
  SMALL(      "small", "button/toolbar icon", 32, 32),
  /**
   * IMAGE uses the two-argument constructor, so both sizes are UNRESTRICTED and hasSize() returns
   * false for it.
   */
  IMAGE("", "original image");
  
  /**
   * Sentinel for "no size". It is -1 so that it can never be mistaken for a real pixel count.
   */
  public static final int UNRESTRICTED = -1;
  
  public final int width;
  public final int height;
  
  // String value of enumeration element
  private String theValue;
  // Human-understandable description of enumeration element
  private String theName;

  /**
   * Create new enumeration element (unrestricted size).
   *
   * @param value value of enumeration element
   * @param message human-understandable message
   */
  private IconTypeEnum(String value, String message)
  {
    this(value, message, UNRESTRICTED, UNRESTRICTED);
    
  }
  
  /**
   * Create new enumeration element.
   *
   * @param value value of enumeration element
   * @param message human-understandable message
   * @param width icon width in pixels
   * @param height icon height in pixels
   */
  private IconTypeEnum(String value, String message, int width, int height)
  {
    theValue = value;
    theName = message;
    
    this.width = width;
    this.height = height;
  }
  
  // @see StringEnum#getString
  public String getString()  { return theValue; }
  
  // @see StringEnum#getDescription 
  public String getDescription()
  {
    return theName;
  }

  // @see StringEnum#getValue 
  public Object getValue() { return theValue; }

  /**
   * Get enumeration element from string value.
   *
   * @param value string value of enumeration element
   * @exception NoSuchElementException if no enumeration element found
   * @return enumeration element for the given value
   */
  public static IconTypeEnum fromString(String value)
    throws NoSuchElementException 
  {
    // Lookup is by the string value of each element. Per the contract above, a value that matches
    // no element raises NoSuchElementException.
    return EnumHelper.fromValue(values(), value);
  }

  /**
   * Get an enumerator for this enumeration class.
   *
   * @return an enumerator for the enumeration elements of this class
   */
  public static Iterator<IconTypeEnum> enumerator() 
  { 
    return EnumHelper.iterator(values());
  }

  /**
   * Get number of enumeration elements in this enumeration.
   *
   * @return number of enumeration elements
   */
  public static int getCount()  { return values().length; }
  
  /**
   * Check if an icondata record has a size.
   * 
   * @return true if width or height is restricted, false otherwise
   */
  public boolean hasSize()
  {
    // True if either dimension is set, so a type restricting only one dimension still counts as
    // sized. TINY gives true and IMAGE gives false.
    return width != UNRESTRICTED || height != UNRESTRICTED;
  }
  
  /**
   * Get icondata width in pixels.
   * 
   * @return width in pixels or UNRESTRICTED if unrestricted
   */
  public int getWidth()
  {
    return width;
  }
  
  /**
   * Get icondata height in pixels.
   * 
   * @return height in pixels or UNRESTRICTED if unrestricted
   */
  public int getHeight()
  {
    return height;
  }

  /**
   * Get RCS identification of object.
   */
  public String getRCSId()  { return getClassRCSId(); }

  /**
   * Get RCS identification of class.
   */
  public static String getClassRCSId()  
  { return "$Id: IconTypeEnum.java,v 34.2 2007/03/05 16:00:45 brg Exp $"; }
}
