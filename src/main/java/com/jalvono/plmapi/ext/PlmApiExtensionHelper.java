package com.jalvono.plmapi.ext;

import com.jalvono.share.lang.StringHelper;

import java.util.StringTokenizer;

/**
 * The static helper methods for generating extension
 * class names
 */
public final class PlmApiExtensionHelper 
{
  /**
   * Class Name Suffixes
   */
  private static final String SUFFIX_HANDLER = "Handler";
  private static final String SUFFIX_CALLABLE = "Callable";
  
  /**
   * String separator for capitalization
   */
  public static final String OPERATION_SEPARATOR = "-";
  public static final String EMPTY_SPACE = " ";
  
  /**
   * Private constructor.
   *
   */
  private PlmApiExtensionHelper()
  {
  }  
  
  /**
   * Returns the name of the callable for the specified operation
   * @param aOperation the operation
   * @return the name of the callable
   */
  public static String getCallableName(final String aOperation)
  {
    // Example: "get-user data" becomes "GetUserData", then "GetUserDataCallable".
    StringBuffer callableName = capitalize(aOperation, new String[] {OPERATION_SEPARATOR, EMPTY_SPACE});
    callableName.append(SUFFIX_CALLABLE);
    
    return callableName.toString();
  }
  
  /**
   * Returns the name of the handler for the given object type and operation
   * 
   * @param aObjectType the object type
   * @param aOperation the operation
   * @return the name of the handler.
   */
  public static String getHandlerName(final String aObjectType, final String aOperation)
  {
    // Object type and operation are capitalized separately, so either may use either separator.
    // Example: ("userdata", "update") gives "UserdataUpdateHandler".
    StringBuffer handlerName = capitalize(aObjectType, new String[] {OPERATION_SEPARATOR, EMPTY_SPACE});
    handlerName.append(capitalize(aOperation, new String[] {OPERATION_SEPARATOR,EMPTY_SPACE}));
    handlerName.append(SUFFIX_HANDLER);
    
    return handlerName.toString();
  }
  
  /**
   * Returns the input string where the first word of the string and successive words are capitalized.
   * @param aString the input string
   * @param aSeparators the separators
   * @return the capitalized string.
   */
  private static StringBuffer capitalize(final String aString, final String[] aSeparators)
  {
    String input = aString;
    // One pass per separator, each feeding the next. Every separator is removed from the result.
    for(int i=0; i<aSeparators.length; i++)
    {
      input = capitalize(input, aSeparators[i]).toString();
    }
    
    return new StringBuffer(input);
  }
  
  /**
   * Returns the input string wherein each word is capitalized.
   * @param aValue the input string
   * @param aSeparator the word separator
   * @return the capitalized string
   */
  private static StringBuffer capitalize(final String aValue, 
                                         final String aSeparator)
  {
    StringBuffer buffer = new StringBuffer();
    
    // Leading, trailing and repeated separators yield no tokens and vanish. Only the first letter
    // of each token changes, so "aBC" becomes "ABC". Empty input gives an empty buffer, and null
    // input throws from StringTokenizer.
    StringTokenizer st = new StringTokenizer(aValue, aSeparator);
    while( st.hasMoreTokens() )
    {
      String nextToken = st.nextToken();
      if (StringHelper.isEmpty(nextToken))
      {
        continue;
      }
      
      char startChar = nextToken.charAt(0);
      buffer.append(Character.toUpperCase(startChar));
      if (1 < nextToken.length())
      {
        String nextTokenEnd = nextToken.substring(1);
        buffer.append(nextTokenEnd);
      }
    }
    
    return buffer;
  }
}
