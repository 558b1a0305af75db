package com.jalvono.share.callable;

import com.jalvono.share.enums.StringEnum;
import com.jalvono.share.trace.Trace;
import com.jalvono.share.util.StringArray;
import com.jalvono.share.util.StringIterator;
import com.jalvono.share.util.StringList;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * This object parses its internal string into words (arguments); words
 * beginning with the option marker are stored as options in an unordered Map
 * of option names and values. A name-value pair for an option takes the form
 * of -name[=[value]] where name is mandatory and value can be undefined. The
 * option marker defaults to "/" and optionally to "-".
 */

public class CallableParam
  implements Cloneable
{

  // Constants -----------------------------------------------------------------

  /**
   * Default character for option (!) characters theOptionMarker
   */

  public final static String DEFAULT_OPTION_MAKER = "/";

/**
 * Delimiters
 */

  public final static String DELIMS = " '\"";

  // Attributes ----------------------------------------------------------------

  /**
   * Option marker; set to DEFAULT_OPTION_MAKER
   */

  private String theOptionMarker = DEFAULT_OPTION_MAKER;

/**
 * The param
 */
  private String theParam;

  /**
   * List of arguments
   */

  private StringList theArgs;

  /**
   * Map of options name-values pairs
   */

  private HashMap<String, String> theOptions;

  // Inner Classes -------------------------------------------------------------

  /**
   * Iterator for option names (not name-value pairs) given our ad-hoc storage
   * of values in the Map. If name.equals(name=value)==false then we need this
   * class.
   */
  protected
  class OptionNameIterator
    implements StringIterator
  {
    private StringIterator it;
    public OptionNameIterator()
    {
      // The options are copied when the iterator is created, so later setOption calls are not
      // seen.
      it = options();

    }

    /**
     * Returns the next element. This method is called after the
     * <code>hasNext</code> method returns <code>true</code>, and returns the
     * next element of the iteration.
     *
     * @return the next element in the iteration.
     * @throws java.util.NoSuchElementException - iteration has no more elements.
     */
    public String nextString()
    {
      // Strips the value from a pair: "size=10" gives "size", and "flag" stays "flag".
      String s = it.nextString();
      int pos = s.indexOf('=');
      return (pos == -1) ? s : s.substring(0, pos);
    }

    public boolean hasNext()
    {
      return it.hasNext();
    }

    public String next()
    {
      return it.next();
    }

    public void remove()
    {
      throw new UnsupportedOperationException("Remove not supported");
    }
  }

  // Construction/Destruction --------------------------------------------------

  /**
   * Standard constructor.  Does not initialize theParam.
   */
  protected
  CallableParam()
  {
    super();
  }

/**
 * Run take the command line args of a main() function originally.
 * Convenience function to build param string for import.
 *
 * @param args  java.lang.String[]
 */

  public
  CallableParam(String[] args)
  {
    super();
    // Words are joined with single spaces, so an argument containing a space splits into several
    // words unless it carries its own quotes. {"a", "-x=1"} gives "a -x=1".
    StringBuffer buf = new StringBuffer(512);
    for (int i = 0; i < args.length; i++) {
      if (i > 0) {
        buf.append(" ");
      }
      buf.append(args[i]);
    }
    setParam(buf.toString());
    // Setting the marker after setParam works because parsing is deferred until the first access.
    setOptionMarker("-");
  }

/**
 * Create new CallableParam (lexically parsed arguments) out of a string.
 *
 * @param sParam  java.lang.String
 */

  public
  CallableParam(String sParam)
  {
    super();
    setParam(sParam);
  }

/**
 * Return a copy
 *
 * @return  java.lang.Object
 */

  public synchronized
  Object clone()
  {
    CallableParam newParam = null;

    try {
      newParam = (CallableParam)super.clone();
    }
    catch (CloneNotSupportedException exCloneNotSupported) {
      /* Base class should be Cloneable */
    }

    // Unparsed copies parse lazily on their own
    if (theArgs != null) {
      // theArgs and theOptions are always created together, so a non-null theArgs implies a
      // non-null theOptions. The lists are copied so that the clone's setOption does not change
      // this object.
      newParam.theArgs = (StringList)theArgs.clone();
      newParam.theOptions = (HashMap<String, String>)theOptions.clone();
    }
    return newParam;
  }

  /**
   * Set the option marker.  Default is "/"
   *
   * @param optionMarker java.lang.String
   */
  public
  void setOptionMarker(String optionMarker)
  {
    theOptionMarker = optionMarker;
  }

  /**
   * Return, preferably one character, the option marker.
   *
   * @return  java.lang.String
   */

  public
  String getOptionMarker()
  {
    return theOptionMarker;
  }

  /**
   * Set the parameter string
   *
   * @param sParam  java.lang.String
   * @exception java.lang.IllegalStateException Occurs if there is already a definition of #theParam
   */

  protected
  void setParam(String sParam)
    throws IllegalStateException
  {
    // The param string is set once only; equals and hashCode depend on it. A null param becomes
    // "".
    if (theParam != null) {
      throw new IllegalStateException("Parameter already set");
    }

    theParam = (sParam == null) ? "" : sParam;
  }

  /**
   * Is this token a delimiter?
   *
   * @param token  java.lang.String
   * @return  boolean
   */
  protected
  boolean isDelim(String token)
  {
    // Only single-character tokens can be delimiters, because the tokenizer returns each delimiter
    // as its own one-character token.
    return ( (token.length() == 1) && (getDelims().indexOf(token.charAt(0)) != -1));
  }

/**
 * Returns set of delimiters
 *
 * @return  java.lang.String
 */

  protected
  String getDelims()
  {
    return CallableParam.DELIMS;
  }

/**
 * Is this text an option?
 *
 * @param sValue  java.lang.String
 * @return  boolean
 */

  protected
  boolean isOption(String sValue)
  {
    boolean bOption = false;

    // With an empty marker, any word containing '=' is an option and nothing is stripped:
    // "size=10" gives option size="10".
    if (getOptionMarker().length() == 0) {
      bOption = (sValue.indexOf("=") != -1);
    }
    else {
      bOption = sValue.startsWith(getOptionMarker());
    }

    return bOption;
  }

  /**
   * Parse the parameter string into arguments and options, once.
   */

  protected final
  void parseParam()
  {
    // A null theArgs means "not yet parsed". Parsing happens once, so changing the marker after
    // the first access has no effect.
    if (theArgs == null) {
      theArgs = new StringArray();
      theOptions = new HashMap<String, String>();
      try {
        parse(theParam, theArgs, theOptions);
      }
      catch (IllegalArgumentException exIllegalArg) {
        errMsg("Could not parse '" + theParam + "'\n");
      }

    }
  }

/**
 * Iterate over tokens, storing them as arguments or options.  Options must
 * begin with getOptionMarker().  Name-value pairs must be in form name=value.
 */

  protected
  void parse(String param, StringList args, HashMap<String, String> options)
    throws IllegalArgumentException
  {
    String curDelim = null;
    StringBuffer sValue = null;
    boolean bValueComplete = false;
    int markerLength = getOptionMarker().length();

    // Delimiters are returned as tokens so that spaces and quotes can drive the word state below.
    StringTokenizer tokens = new StringTokenizer(getParam(), getDelims(), true);
    while (tokens.hasMoreTokens()) {
      String token = tokens.nextToken();
      if (sValue == null) {
        sValue = new StringBuffer();
      }

      if (curDelim != null) {
        // Inside quotes, everything except the matching quote is kept, including spaces and the
        // other quote character: 'a "b' gives a "b.
        if (isDelim(token) && token.equals(curDelim)) {
          bValueComplete = true;
          curDelim = null;
        }
        else {
          sValue.append(token);
        }
      }
      else if (isDelim(token)) {
        switch (token.charAt(0)) {
          case ' ':
            // A space ends a word only if the word is nonempty, so runs of spaces produce no empty
            // arguments.
            bValueComplete = (sValue.length() > 0);
            break;
          case '\'':
          case '\"':
            curDelim = token;
            break;
          default:
            break;
        }
      }
      else {
        sValue.append(token);
        // The last token ends the word, because no trailing space will follow to complete it.
        bValueComplete = !tokens.hasMoreTokens();
      }

      if (bValueComplete) {
        String s = sValue.toString();
        if (isOption(s)) {
          if (markerLength > 0) {
            // The marker is removed before splitting at the first '='. "/name=a=b" gives
            // name="a=b", and "/flag" gives flag="". A repeated name overwrites the earlier value.
            s = s.substring(markerLength);
          }
          trcMsg("Adding option " + s + "\n");
          int pos = s.indexOf('=');
          if (pos != -1) {
            options.put(s.substring(0, pos), s.substring(pos + 1));
          }
          else {
            options.put(s, "");
          }
        }
        else if (s.length() > 0) {
          trcMsg("Adding argument " + s + "\n");
          args.add(s);
        }
        bValueComplete = false;
        sValue = null;
      }
    }

    if (curDelim != null) {
      // The word begun by an unterminated quote never completes, so its text is dropped from both
      // arguments and options.
      errMsg("Unterminated quote in param '" + theParam + "'\n");
    }

  }

/**
 * Returns the parameter string
 *
 * @return  java.lang.String
 */

  public
  String getParam()
  {
    return theParam;
  }

  /**
   * The number of arguments on the line
   *
   * @return int
   */

  public
  int getArgNum()
  {
    parseParam();
    return theArgs.size();
  }

  /**
   * Number of options on the line begins with getOptionMarker().
   *
   * @return int
   */

  public
  int getOptionNum()
  {
    parseParam();
    return theOptions.size();
  }

  /**
   * Do we have any arguments?
   *
   * @return boolean
   */

  public
  boolean hasArgs()
  {
    return getArgNum() > 0;
  }

  /**
   * Do we have any option?
   *
   * @return boolean
   */

  public
  boolean hasOptions()
  {
    return getOptionNum() > 0;
  }

  /**
   * Get the argument at index i (origin zero), or null out of bounds.
   *
   * @param i  int
   * @return  java.lang.String
   */

  public
  String getArg(int i)
  {
    parseParam();
    // Indexes at or past the end give null.
    String sValue = (i < theArgs.size()) ? theArgs.getString(i) : null;
    trcMsg("Arg[" + i + "] = " + sValue + "\n");
    return sValue;
  }

/**
 * Return iterator over arguments.
 *
 * @return  StringIterator
 */

  public
  StringIterator arguments()
  {
    parseParam();
    return theArgs.stringIterator();
  }

/**
 * Return iterator over name-value pairs of options
 *
 * @return  StringIterator
 */

  public
  StringIterator options()
  {
    parseParam();
    StringArray tmp = new StringArray();
    Set<Map.Entry<String, String>> set = theOptions.entrySet();
    Iterator<Map.Entry<String, String>> it = set.iterator();
    while (it.hasNext()) {
      Map.Entry<String, String> entry = it.next();
      String v = entry.getValue();
      // An option with an empty value is shown as the bare name: flag="" gives "flag", and
      // size="10" gives "size=10".
      if (v != null && v.length() > 0) {
        tmp.add(entry.getKey() + "=" + v);
      }
      else {
        tmp.add(entry.getKey());
      }
    }
    return tmp.stringIterator();

  }

/**
 * Return iterator over option names (not name-value pairs)
 *
 * @return  StringIterator
 */

  public
  StringIterator optionNames()
  {
    parseParam();
    StringArray tmp = new StringArray();
    Set<String> set = theOptions.keySet();
    Iterator<String> it = set.iterator();
    while (it.hasNext()) {
      tmp.add(it.next());
    }
    return tmp.stringIterator();

  }

  /**
   * Return the value of the option, else null. An option is of the form
   * -name=value. The argument is name.
   *
   * @param name StringEnum whose string is the name of the option
   * @return String whose is the value of the attribute (could be 0 length); or
   *   null if there is no such option.
   */

  public
  String getOption(StringEnum name)
  {
    return getOption(name.getString());
  }

/**
 * Return value of option
 *
 * @param name  java.lang.String
 * @return  java.lang.String
 */

  public
  String getOption(String name)
  {
    parseParam();
    String sValue = theOptions.get(name);
    trcMsg(name + " = " + sValue + "\n");
    return sValue;
  }

/**
 * Is there an option of this name?
 *
 * @param name  java.lang.String
 * @return  boolean
 */

  public
  boolean hasOption(String name)
  {
    return getOption(name) != null;
  }

  /**
   * Set the value of the named option
   *
   * @param name StringEnum
   * @param value java.lang.String
   * @return java.lang.String
   */
  public
  String setOption(StringEnum name, String value)
  {
    return setOption(name.getString(), value);
  }

/**
 * Set the value of the named option
 *
 * @param name  java.lang.String
 * @param value  java.lang.String
 * @return  java.lang.String
 */

  public
  String setOption(String name, String value)
  {
    parseParam();
    String oldValue = null;
    // A null value removes the option; an empty string keeps it as a flag. Returns the previous
    // value, or null if there was none.
    if (value != null) {
      oldValue = theOptions.put(name, value);
    }
    else {
      oldValue = theOptions.remove(name);
    }
    // HashMap guarantees that put returns previous or removes
    trcMsg(name + " = " + value + " [was: " + oldValue + "]\n");
    return oldValue;
  }

/**
 * Equality method
 *
 * @param par  CallableParam
 * @return  boolean
 */

  public
  boolean equals(CallableParam par)
  {
    // Only the raw param string counts. The marker and any options changed through setOption are
    // ignored.
    return (par != null) && getParam().equals(par.getParam());
  }

/**
 * Equality method
 *
 * @param par  Object
 * @return  boolean
 */

  public
  boolean equals(Object par)
  {
    if (par == this) {
      return true;
    }
    // The component type of CallableParam[] is CallableParam, so this is an instanceof test, and
    // subclasses match.
    if (! (CallableParam[].class.getComponentType().isInstance(par))) {
      return false;
    }
    return equals( (CallableParam)par);
  }

  /**
   * Return hash code for object.
   *
   * @return  int
   */
  public
  int hashCode()
  {
    return getParam().hashCode();
  }

 /**
  * return the version
  *
  * @return  java.lang.String
  */

  public
  String getRCSId()
  {
    return getClassRCSId();
  }

/**
 * Class version string
 *
 * @return  java.lang.String
 */

  public static
  String getClassRCSId()
  {
    return "$Id: CallableParam.java,v 34.8 2007/05/30 12:54:05 brg Exp $";
  }
  /**
   * The status of the Object as string.
   *
   * @return  java.lang.String
   */

  public
  String toString()
  {
    StringBuffer s = new StringBuffer(200);
    s.append("[");
    if (hasArgs()) {
      s.append("args=[");
      Iterator it = arguments();
      while (it.hasNext()) {
        s.append( (String)it.next());
        if (it.hasNext()) {
          s.append(", ");
        }
      }
      // The separator is added only when options follow.
      s.append( (hasOptions()) ? "], " : "]");
    }
    if (hasOptions()) {
      s.append("options=[");
      Iterator it = options();
      while (it.hasNext()) {
        s.append( (String)it.next());
        if (it.hasNext()) {
          s.append(", ");
        }
      }
      s.append("]");
    }
    s.append("]");

    return s.toString();
  }

  /**
   * Print trace fatal message
   *
   * @param msg java.lang.String
   */
  protected
  void fatalMsg(String msg)
  {
    Trace.fatalMsg(this, msg);
  }

  /**
   * Print trace error message
   *
   * @param msg java.lang.String
   */
  protected
  void errMsg(String msg)
  {
    Trace.errMsg(this, msg);
  }

  /**
   * Print trace warning message
   *
   * @param msg java.lang.String
   */
  protected
  void warnMsg(String msg)
  {
    Trace.warnMsg(this, msg);
  }

  /**
   * Print trace info message
   *
   * @param msg java.lang.String
   */
  protected
  void infoMsg(String msg)
  {
    Trace.infoMsg(this, msg);
  }

  /**
   * Print trace message
   *
   * @param msg java.lang.String
   */
  protected
  void trcMsg(String msg)
  {
    Trace.trcMsg(this, msg);
  }

  /**
   * Print debugging message
   *
   * @param msg java.lang.String
   */
  protected
  void dbgMsg(String msg)
  {
    Trace.dbgMsg(this, msg);
  }

  /**
   * Print tracing enter message
   *
   * @param method java.lang.String
   * @param params java.lang.String
   */
  protected
  void enter(String method, String params)
  {
    Trace.enter(this, method, params);
  }

  /**
   * Print tracing leave message
   *
   * @param method java.lang.String
   * @param msg java.lang.String
   */
  protected
  void leave(String method, String msg)
  {
    Trace.leave(this, method, msg);
  }

  /**
   * Print tracing leaving message
   *
   * @param method java.lang.String
   * @param e java.lang.Exception
   */
  protected
  void leave(String method, Exception e)
  {
    Trace.leave(this, method, e);
  }

  /**
   * Is the object being traced?
   *
   * @return boolean
   */
  protected
  boolean isTraced()
  {
    return Trace.isTraced(this);
  }

  /**
   * Is the object being debugged?
   *
   * @return boolean
   */
  protected
  boolean isDebugged()
  {
    return Trace.isDebugged(this);
  }

}
