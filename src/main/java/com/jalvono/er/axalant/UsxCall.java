package com.jalvono.er.axalant;

import com.jalvono.share.trace.Trace;
import com.jalvono.share.util.StringList;

import java.util.HashMap;
import java.util.NoSuchElementException;

/**
 * Represents Agile fat-client userexit or a TCL userexit
 * There are other things that can be put into a menu (similar to call):
 * 1. CAL name [argument]
 * 2. TCL [FILENAME]:function [argument]
 * 3. TCL :function [argument]
 * 4. SQL sql-string
 * 5. LIST a&b(args)&c
 */

public class UsxCall extends UsxParam {

   /** Delimiters for USX call: space, quote, apostrophe, brackets and ampersand */
   public static final String   USX_DELIMS    = " '\"()&";

   /**
    * inner class that implements the UsxCallIterator interface for a single usx definition
    */
   protected class SingleCallIterator implements UsxCallIterator {

      /**
       * Set to false by the first next(), so the iterator yields theCall exactly once.
       */
      private boolean      firstCall = true;
      private UsxCall      theCall;

      public SingleCallIterator(UsxCall aCall) { theCall = aCall; }
      public boolean hasNext() { return firstCall; }
      public UsxCall next() {
         // A second next() fails as the Iterator contract requires instead of returning the call
         // again.
         if(!firstCall) throw new NoSuchElementException("No more elements");
         firstCall = false;
         return theCall;
      }
      public UsxCall nextCall() { return next(); }
      public void remove() {
         throw new UnsupportedOperationException("Remove not allowed");
      }

   }

   /** prefix for TCL USX command call */
   public static final String   TCL_PREFIX    = "TCL ";


   /** the original MetaMenuSelection object that has created the UsxCall */
   private MetaMenuSelection    theSelection;

   /** the userexit name */
   private String               theName;

   /** the type of usx */
   private UsxCallableTypeEnum   theType;

   /** if the call is a list call the parsed sub-calls will be stored here */
   private UsxCallList          theUsxList;

   /**
    * Create base operation UsxCall object for a MenuSelection
    *
    * @param sel MetaMenuSelection object that corresponds to the call
    */
   public UsxCall(MetaMenuSelection sel) {
      this(UsxCallableTypeEnum.fromMenuType(sel.getMenuType()), sel);
   }

   /**
    * Create base operation UsxCall object for a MenuSelection
    *
    * @param type MenuTypeEnum object for selection
    * @param name name of call
    * @param param parameters of call
    */
   public UsxCall(MenuTypeEnum type, String name, String param) {
      this(UsxCallableTypeEnum.fromMenuType(type), name, param);
   }



   /**
    * Name and parameter come from the menu selection. Only this constructor sets theSelection, so
    * getSelection() is null for calls built any other way.
    */
   public UsxCall(UsxCallableTypeEnum oType, MetaMenuSelection oSel) {
      super(oSel.getParam());
      theName = oSel.getUsx();
      theSelection = oSel;
      theType = oType;
   }

   /**
    * Creates a UsxCall from the call string.
    */
   public UsxCall(String callString) throws IllegalArgumentException {
      this(UsxCallableTypeEnum.DEFAULT, callString);
   }

   /**
    * Creates a basic UsxCall from the call string and predefined UsxCall type (like SelectUsx)
    */
   public UsxCall(UsxCallableTypeEnum type, String callString) throws IllegalArgumentException {
      // The implicit super() leaves the parameter unset; setParam assigns it only after name and
      // type are known.
      theType = type;
      // A null call string throws NullPointerException here, not IllegalArgumentException.
      callString = callString.trim();
      // The "TCL " prefix is stripped and theName never holds a space, so isTCL() is false for
      // calls built here.
      if(callString.startsWith(TCL_PREFIX)) {
         trcMsg("Detected TCL userexit '"+callString+"', assuming local Java implementation\n");
         callString = callString.substring(TCL_PREFIX.length()).trim();
      }
      // Only the first space separates name from parameter; e.g. "LIST a&b(x) &c" gives name
      // "LIST" and parameter "a&b(x) &c".
      int iPos = callString.indexOf(" ");
      if(iPos != -1) {
         theName = callString.substring(0, iPos);
         callString = callString.substring(theName.length()).trim();
      }
      else {
         theName = callString;
         // Without a space the whole string is the name and the parameter is empty.
         callString = "";
      }
      setParam(callString);
   }

   /**
    * Create a basic UsxCall for the given parameters.
    */
   public UsxCall(UsxCallableTypeEnum type, String name, String param) {
      super(param);
      theName = name;
      theType = type;
   }

   public MetaMenuSelection getSelection() { return theSelection; }
   public String getName() { return theName; }
   public UsxCallableTypeEnum getType() { return theType; }

   /**
    * Checks whether this call is a list call.
    * The isList will return true if the call's name is LIST or LIST_A.
    */
   public boolean isList() { return theName.equals("LIST") || theName.equals("LIST_A"); }

   /**
    * Returns a UsxCallIterator over the sub-calls of a list call, or over
    * this call alone if it is not a list call.
    * @see #isList()
    */
   public UsxCallIterator calls() {
      UsxCallIterator it = null;
      if(!isList()) it = new SingleCallIterator(this);
      else {
         // List calls are reparsed on every calls(). theUsxList is assigned only in parse(String,
         // StringList, HashMap), each time with a new list.
         parseParam();
         it = theUsxList.calls();
      }
      return it;
   }

   /**
    * Checks whether this call is a TCL call.
    */
   public boolean isTCL() { return theName.startsWith(TCL_PREFIX); }

   /**
    * Checks whether this call has the given call name within one of its sub-calls.
    */
   public boolean hasCall(String name) {
      // Stops at the first exact name match; a non-list call compares only its own name.
      boolean result = false;
      UsxCallIterator it = calls();
      while(!result && it.hasNext()) result = it.nextCall().getName().equals(name);
      return result;
   }

   public String toString() {
      return theName+"[type="+theType.getDescription()+", param="+super.toString()+"]";
   }

   protected void parse(String param, StringList args, HashMap<String, String> options)
      throws IllegalArgumentException
   {
      if(isList()) {
         try {
            parse(param, (theUsxList = new UsxCallList()));
         }
         catch(Throwable t) {
            errMsg("Unable to parse '"+param+"': "+t+"\n");
            Trace.printStackTrace(this, t);
            throw new IllegalArgumentException("Unable to parse parameter");
         }
      }
      else super.parse(param, args, options);
   }

   /**
    * Splits on top-level '&', adding one sub-call per recursion step. E.g. "a&b(x)&c" adds a, b
    * with args "x", and c.
    */
   protected void parse(String param, UsxCallList list) throws IllegalArgumentException {
      String      usx    = null;
      String      args   = "";
      String      s      = null;
      int         index  = 0;
      int         i      = 0;

      param = param.trim();
      while(usx == null && index < param.length()) {
         switch(param.charAt(index)) {
            // Text before '&' is a sub-call without arguments. Empty text from a leading or
            // doubled '&' is dropped, and scanning restarts after it.
            case '&': s = param.substring(0, index).trim();
                      if(s.length() > 0) { usx = s; index++; }
                      else {
                         if(index+1 < param.length()) { param = param.substring(index+1); index = 0; }
                         else { param = ""; index = 0; }
                      }
                      break;
            // The arguments run to the matching ')', skipping nested brackets and quotes; outer
            // quotes are removed.
            case '(': usx  = param.substring(0, index).trim();
                      i = stringSearch(param, index+1, ")", true, true, true);
                      args = stringPurify(param.substring(index+1, i));
                      // Scanning resumes after ')'. Text up to the next '&' becomes its own call,
                      // e.g. "b(x)y" yields b and y.
                      index = i+1;
                      break;
            default:  index++; break;
         }
      }
      // The loop ends with usx null only after scanning the whole rest, which is then a single
      // name.
      if(usx == null && index == param.length()) usx = param.trim();
      // Empty names, e.g. from "(x)" or a trailing '&', are not added.
      if(usx != null && usx.length() > 0) {
         trcMsg("Adding userexit call "+usx+"("+args+")\n");
         // Sub-calls take this call's type.
         list.add(new UsxCall(getType(), usx, args));
      }
      if(index < param.length()) parse(param.substring(index), list);
   }

   /**
    * Searches a string for the first occurance of a character contained in search,
    * ignoring matches that lie within nested brackets, quotation marks or apostrophes
    * @param input input string
    * @param index the begin index that the search on input should begin at
    * @param search the block of characters that are valid matches
    * @param bBracketFlag set to true to skip matches within bracket pairs
    * @param bQuoteFlag set to true to skip matches within quotation marks
    * @param bApostrFlag set to true to skip matches within apostrophes
    * @return the index at which the first valid search character was found, or -1
    */
   int stringSearch( String input, int index, String search, boolean bBracketFlag, boolean bQuoteFlag, boolean bApostrFlag) {
      // Depth counters; a character counts as a match only while all three are zero.
      int iBracket = 0;
      int iApostr = 0;
      int iQuote = 0;

      for( ;index < input.length(); index++) {
         char c = input.charAt(index);
         if( bBracketFlag && c == '(') iBracket++;
         else if( bBracketFlag && c == ')') {
            // A ')' that closes a nested '(' is never itself a match.
            if( iBracket != 0) {
               iBracket--;
               continue;
            }
            else if( -1 == search.indexOf(c)) {
               errMsg("stringSearch: closing bracket is placed incorrectly" + "\n");
               return -1;
            }
         }
         else if( bQuoteFlag && c == '"') {
            // A quote preceded by a backslash neither opens nor closes. The index check keeps
            // charAt from reading before the string.
            if( index != 0 && '\\' == input.charAt(index-1)) ;
            else if( iQuote > 0) {
               iQuote--;
               continue;
            }
            else iQuote++;
         }
         else if( bApostrFlag && c == '\''){
            if( index != 0 && '\\' == input.charAt(index-1)) ;
            else if( iApostr > 0) {
               iApostr--;
               continue;
            }
            else iApostr++;
         }
         // E.g. searching ")" from index 2 in "b(f(x))" skips the ')' at 5 and returns 6.
         if( iBracket==0 && iQuote==0 && iApostr==0 && -1 != search.indexOf(c)) {
            return index;
         }
      }
      // Unbalanced counts are only logged; the caller still gets -1.
      if( iBracket != 0)  errMsg("stringSearch: wrong number of brackets" + "\n");
      if( iQuote != 0)    errMsg("stringSearch: wrong number of quotes" + "\n");
      if( iApostr != 0)   errMsg("stringSearch: wrong number of apostrophs" + "\n");
      return -1;
   }

   /**
    * Removes quotations and apostrophes at the start and end of the input string that match
    * @param input string to cleanup
    * @return the string without the ends
    */
   protected String stringPurify( String input) {
      // One pair of identical outer quotes is removed, only if at least two characters remain
      // after trimming. "'a b'" becomes "a b", "'a\"" stays unchanged, and the inner text is not
      // trimmed again.
      String s = input.trim();
      if( s.length() > 1)
         switch( s.charAt(0)) {
            case '"':
            case '\'':
               if( s.charAt(0) == s.charAt(s.length()-1))
                  s = s.substring(1, s.length()-1);
            default:
         }
      return s;
   }



   /**
    * Overwrites the method by the StringTokenizer to be used inside of the class CallParam.
    *
    * @return the used delimites characters
    */
   protected String getDelims() { return USX_DELIMS; }

   public static void main(String[] args) {
      if(args.length == 0 || args[0].equals("-h"))
         System.out.println("Usage: com.jalvono.er.axalant.UsxCall call");
      else {
         // Arguments are joined with single spaces, so "LIST" and "a&b(x)" as two arguments parse
         // like "LIST a&b(x)".
         StringBuffer s = new StringBuffer();
         for(int i = 0; i < args.length; i++) {
            if(i > 0) s.append(" ");
            s.append(args[i]);
         }
         String callString = s.toString();
         System.out.println("Creating UsxCall object for call '"+callString+"'\n");
         UsxCall call = new UsxCall(callString);
         System.out.println("UsxCall object = '"+call+"'\n");
         System.out.println("List of calls:");
         UsxCallIterator it = call.calls();
         // Numbering starts at 1; a non-list call prints itself as the only entry.
         for(int i = 1; it.hasNext(); i++) {
            UsxCall c = it.nextCall();
            System.out.println("  #"+i+": "+c);
         }
      }
   }
}
