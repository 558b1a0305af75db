package com.jalvono.share.util;

import com.jalvono.share.trace.Trace;

/**
 * A class for creating and doing formatted and checked string insert, edit,
 * delete and replace operations.
 */

public class CheckedStringFormat
{

    // Constants

    // This pattern definition character accepts any character and converts it
    // to lower case.
    public static final char ALL_CHARS_LOWERCASE = 'a';

    // This pattern definition character accepts any character and converts it
    // to upper case.
    public static final char ALL_CHARS_UPPERCASE = 'A';

    // This pattern definition character stands for letters and digits,
    // converted to lower case.
    public static final char ONLY_LETTER_LOWERCASE = 'l';

    // This pattern definition character stands for letters and digits,
    // converted to upper case.
    public static final char ONLY_LETTER_UPPERCASE = 'L';

    // This pattern definition character stands only for digits.
    public static final char ONLY_DIGIT = 'N';

    // pattern code for the repeat character of a input text. A new rule
    //        follows after the > sign.

    public static final char REPEAT = '>';
    // In a pattern string this character defines the quoting of pattern code
    // charactersto do not interpret them as pattern code characters.

    public static final char QUOTE = '\\';
    // Pattern code for spaces -> copied to the pattern text position

    public static final char SPACE = ' ';
    // Check code for text positions without any check.

    public static final char ANYCHAR = '*';
    // In a pattern string this character marks a position whose character
    // must stay identical with the corresponding character of the initial
    // text.

    public static final char NO_ENTRY = '0';
    public static final char INVALID = '-';
    public static final int NO_ERROR = -1;

    // Members
    // Pattern string passed by constructor or setPattern(). Contains special
    // pattern definition characters.

    private String pattern;
    // StringBuffer copy of pattern without quote pattern definition characters.
    // Contains only pattern code characters and spaces.
    private StringBuffer patternCode = new StringBuffer();
    // StringBuffer copy of pattern without pattern code. It holds the current
    // text positions for the checked string.
    private StringBuffer patternText = new StringBuffer();
    // The rule character after the repeat character of a pattern string.
    // If no repeat character was found it holds ANYCHAR.
    private char lastRule = ANYCHAR;
    // The index position of the repeated rule in the pattern code.
    // If no repeat character was found this is -1.
    private int lastIndex = -1;
    /**
     * Decides whether NO_ENTRY positions are enforced. Every format call overwrites it, so an
     * instance must not be shared between concurrent format calls.
     */
    private boolean useNO_ENTRY;

    /**
     * Creates a new checked string format instance. Use methods check() or
     * format() for the main functionality.
     */

    public CheckedStringFormat(String pattern)
    {
        setPattern(pattern);
        // Set after setPattern; each format call replaces it depending on whether initialText is
        // null.
        useNO_ENTRY = true;
    }

    /**
     * Checks userText against the pattern, using initialText as the text
     * before the edit operation.
     * 
     * @param initialText
     *            The current string before the edit operation.
     * @param userText
     *            The new string after the edit operation.
     * @return >=0 Position of an invalid character. =-1 no error.
     */
    public int check(String initialText, String userText)
    {
        return format(initialText, userText, null);
    }

    public int check(String userText)
    {
        return format(null, userText, null);
    }

    public boolean isSkipPosition(int position)
    {
        return getCheckCode(position) == NO_ENTRY;
    }

    public int format(String userText, StringBuffer formattedText)
    {
        return format(null, userText, formattedText);
    }

    /**
     * Creates a formatted StringBuffer by a step by step verification of
     * userText against initialText using the pattern.
     * 
     * @param initialText
     *            [input] Old string before the edit operation. At same position
     *            this can lead to a other decision than userText.
     * @param userText
     *            [input] New string after the edit operation.
     * @param formattedText
     *            [output] Reference to the corrected output StringBuffer. If
     *            formattedText is not a empty StringBuffer, it is completely
     *            replaced with the new text.
     * @return Position of an invalid character. >=0 This is the position of
     *         the first invalid character of userText. =-1 no errors found
     *         for userText.
     */
    public int format(String initialText, String userText, StringBuffer formattedText)
    {

        // Walks the raw pattern, not patternCode. iTxtIdx advances only where a user character is
        // consumed, so not on QUOTE. Pattern AA-NN with "ab-12" gives "AB-12" and -1. With "ab-x2"
        // it gives "AB-x2" and 3, because the failing character and the rest are still copied.
        trcMsg("format: oldText: " + initialText + " newText: " + userText + "\n");

        if (formattedText != null)
        {
            formattedText.delete(0, formattedText.length());
        }

        // no chance to do something

        if (userText.length() <= 0)
            return NO_ERROR;

        // no pattern -> all characters are allowed

        if (pattern.length() <= 0)
        {
            if (formattedText != null)
            {
                formattedText.append(userText);
            }
            return NO_ERROR;
        }

        // begin checking flags, markers or pointers

        // flag for quoted characters, if next or next expected Character is a
        // quoted special character

        boolean isQuote = false;

        // marker for character position count.

        int iTxtIdx = 0;

        // the old text in front of the change; without it NO_ENTRY positions
        // are not checked

        if (initialText == null)
        {
            // With no initial text, NO_ENTRY and quoted positions accept any character.
            initialText = new String();
            useNO_ENTRY = false;
        }
        else
            useNO_ENTRY = true;

        // loop for all pattern characters

        char checkCharacter;
        char oldCharacter;
        for (int i = 0; i < pattern.length(); i++)
        {

            //exit if new Text has no more characters but pattern has

            if (iTxtIdx >= userText.length())
            {
                return NO_ERROR;
            }

            // pattern character

            checkCharacter = pattern.charAt(i);

            // old text character. set to space if string is to short

            if (initialText.length() > iTxtIdx)
                oldCharacter = initialText.charAt(iTxtIdx);
            else
                oldCharacter = SPACE;

            // quoted characters, next pattern code character is for usage as
            // special character

            if (isQuote)
            {
                // A quoted pattern character is compared as the old character under NO_ENTRY, so
                // it is enforced only when initialText was given. Replacing checkCharacter here
                // also stops a quoted backslash from opening a new quote below.
                isQuote = false;
                oldCharacter = checkCharacter;
                checkCharacter = NO_ENTRY;
            }

            // inspect the pattern code character

            if (checkCharacter == QUOTE)
            // QUOTE found, start unpacking a special character
            {
                // QUOTE consumes no user character, so iTxtIdx does not advance.
                isQuote = true;

            }
            else if (checkCharacter == REPEAT)
            // the character following the repeat character is the
            // verification rule for all following characters up to the
            // text end.
            {

                // if the repeated character is not the last pattern character

                if (i + 1 < pattern.length())
                {

                    // next character is the repeated rule

                    checkCharacter = pattern.charAt(i + 1);

                    // verify all characters in text using the rule after the repeat character
                    // '>' of the pattern by using the new rule instead of the old

                    for (int j = iTxtIdx; j < userText.length(); j++)
                    {

                        // oldCharacter stays the one at the '>' position for every remaining
                        // character.
                        if (!addCheckedCharToStringBuffer(checkCharacter, oldCharacter, userText.charAt(j), formattedText))
                        {
                            if (formattedText != null)
                            {
                                // The rejected character was already appended, so the output keeps
                                // the full length of userText.
                                formattedText.append(userText.substring(j + 1));
                            }
                            return j;
                        }
                    }

                    // correctly all characters are processed
                    // end checking

                    return NO_ERROR;

                }
                else
                {

                    // pattern rule for text end missing

                    if (formattedText != null)
                    {
                        formattedText.append(userText.substring(iTxtIdx));
                    }

                    return NO_ERROR;
                }

            }
            else
            {
                // standard pattern rule for each character

                if (!addCheckedCharToStringBuffer(checkCharacter, oldCharacter, userText.charAt(iTxtIdx), formattedText))
                {
                    if (formattedText != null)
                    {
                        formattedText.append(userText.substring(iTxtIdx + 1));
                    }
                    return iTxtIdx;
                }

                iTxtIdx++;
            }

        }

        // move the rest of characters in userText to the output string

        if (pattern.length() > 0 && iTxtIdx < userText.length())
        {
            // Characters beyond the pattern are copied unchecked. Pattern NN with "123" returns -1
            // and yields "123".
            if (formattedText != null)
            {
                formattedText.append(userText.substring(iTxtIdx));
            }
        }

        return NO_ERROR;
    }

    /**
     * Changes pattern used for the checking process or deletes it if pattern is
     * null.
     * 
     *</br> Generates the two strings patternText and patternCode holding in a
     *         splitted manner the text blocks and the checking rules of the
     *         pattern.
     * @param pattern
     *            The pattern to use. pattern is null if a string shall pass
     *            without any checking.
     */
    public void setPattern(String pattern)
    {

        // Null is stored as "", which format treats as no checking at all.
        if (pattern == null)
            pattern = "";
        this.pattern = pattern;
        // split the pattern into pattern code and pattern text

        parsePattern(this.pattern);
        trcMsg("set Pattern = " + pattern + " \n");

    }

    public char getCheckCode(int codIdx)
    {
        char code = INVALID;

        if(patternCode != null && patternCode.length() > 0){
        	
        	// No point testing for patternCode.length() here, beacause patternCode.length() = pattern.length()
        	// so no possiblity of 'patternCode.length()' throwing an exception.
        	
	    	if (lastIndex > -1 && codIdx >= lastIndex)
	        {
	            // Tested before the range check, so every position from lastIndex on gets the
	            // repeat rule, even past the pattern.
	            code = lastRule;
	        }
	        else if (0 <= codIdx && codIdx < patternCode.length())
	        {
	            code = patternCode.charAt(codIdx);
	        }
	        else
	        {
	            code = ANYCHAR;
	        }
        }
        else
        {
        	code = ANYCHAR;
        }

        
        return code;
    }

    public void parsePattern(String pattern)
    {

        trcMsg("pattern=" + pattern + "\n");
        // initialize for using a existing Strings.
        patternCode.delete(0, patternCode.length());
        patternText.delete(0, patternText.length());
        // Both lengths equal the pattern length, so both buffers can be written by index.
        patternCode.setLength(pattern.length());
        patternText.setLength(pattern.length());

        // flag to quote pattern definition characters
        boolean fix = false;
        boolean def = false;
        boolean rdy = false;
        lastRule = ANYCHAR;
        lastIndex = -1;
        int idx = 0;
        int codIdx = 0;
        while (!rdy && idx < pattern.length() && pattern.charAt(idx) != SPACE)
        {
            // After '>', the next character is the last one parsed.
            if (def)
                rdy = true;

            // if quoted text is active, the character is used as fixed text

            if (fix)
            {
                fix = false;
                //    copy the quoted character to the text position
                patternText.setCharAt(codIdx, pattern.charAt(idx));
                //    no check rule for this position
                patternCode.setCharAt(codIdx, SPACE);
            }
            else
            {

                switch (pattern.charAt(idx))
                {
                /*
                 * for allowed pattern code chars like for upper and lower, all
                 * letters, only digits and fixed positions.
                 */
                case ALL_CHARS_LOWERCASE:
                case ALL_CHARS_UPPERCASE:
                case ONLY_LETTER_LOWERCASE:
                case ONLY_LETTER_UPPERCASE:
                case ONLY_DIGIT:
                case NO_ENTRY: //0

                    patternText.setCharAt(codIdx, SPACE);
                    // copy this pattern character to this position of new
                    // code

                    patternCode.setCharAt(codIdx, pattern.charAt(idx));
                    break;

                /*
                 * the repeat character tells that the following rule is
                 * repeated to the end of the text.
                 */
                case REPEAT: //'>'

                    def = true;
                    // following character is the rule for the rest to follow
                    codIdx--;
                    break;

                /*
                 * QUOTE = (char)'\',this is the way to handle special characters
                 * like 'A' as fixed text.
                 */
                case QUOTE: //'\'

                    // set flag to quoted input, the next character is inserted as text at its position

                    fix = true;
                    // Undoes the rdy set above when the quote follows '>', so the quoted character
                    // is still read. That character becomes fixed text, and lastRule becomes
                    // SPACE.
                    rdy = false;
                    // The quoted character takes the quote's position.
                    codIdx--;
                    break;

                default:
                    // copy this character to this position of new text

                    patternText.setCharAt(codIdx, pattern.charAt(idx));

                    patternCode.setCharAt(codIdx, SPACE);

                }

            }

            // after a repeat character store the repeat rule and position

            if (def && rdy && patternCode.charAt(codIdx) != NO_ENTRY)
            {
                lastRule = patternCode.charAt(codIdx);
                lastIndex = codIdx;
            }
            idx++;
            codIdx++;

        }
        trcMsg("code=" + patternCode + "\n");
        trcMsg("text=" + patternText + "\n");

    }

    public void applyInitialValue(String initialValue)
    {

        trcMsg("initialValue=" + initialValue + "\n");

        if (patternText != null)
        {
            // Copies initialValue into each NO_ENTRY position of patternText, or a space where
            // initialValue is too short. correctChar and correctInput then supply these
            // characters.
            for (int idx = 0; idx < patternText.length(); idx++)
            {
                if (isSkipPosition(idx))
                {
                    if (initialValue != null && idx < initialValue.length())
                    {
                        patternText.setCharAt(idx, initialValue.charAt(idx));
                    }
                    else
                        patternText.setCharAt(idx, SPACE);
                }

            }
            trcMsg("patternText=" + patternText.toString());
        }
    }

    public boolean correctInput(String input, StringBuffer correctedInput, int[] cursorAdjust)
    {

        // Inserts the fixed NO_ENTRY characters ahead of each input character, moving
        // cursorAdjust[0] past each one at or after it. Pattern N0N after applyInitialValue("5/7")
        // turns "12" with cursor 1 into "1/2" with cursor 2. The first rejected character clears
        // the output and the method returns false. cursorAdjust needs at least one element.
        boolean isCorrect = true;
        Character correctedChar;

        if (correctedInput != null)
            correctedInput.delete(0, correctedInput.length());

        int offset = 0;
        for (int idx = 0; idx < input.length() && isCorrect; idx++)
        {
            // insert fixed positions

            while (isSkipPosition(idx + offset))
            {
                // The loop ends because positions past the pattern read as ANYCHAR and a NO_ENTRY
                // repeat rule is never stored.
                correctedChar = correctChar(NO_ENTRY, idx + offset);
                correctedInput.append(correctedChar);
                // adjust caret
                if (cursorAdjust[0] >= idx + offset)
                    cursorAdjust[0]++;
                offset++;
            }
            correctedChar = correctChar(input.charAt(idx), idx + offset);
            if (correctedChar != null)
            {
                correctedInput.append(correctedChar);
            }
            else
            {
                isCorrect = false;
            }
        }

        if (!isCorrect && correctedInput != null)
            correctedInput.delete(0, correctedInput.length());
        // The cursor is clamped to the range 0 to the output length.
        cursorAdjust[0] = cursorAdjust[0] < 0 ? 0 : cursorAdjust[0];
        if (correctedInput != null)
            cursorAdjust[0] = cursorAdjust[0] > correctedInput.length() ? correctedInput.length() : cursorAdjust[0];

        return isCorrect;
    }

    public Character correctChar(char character, int position)
    {

        Character correctedChar = (Character) null;

        // Returns null when the character is rejected. NO_ENTRY and SPACE positions ignore the
        // input and return the pattern text character.
        switch (getCheckCode(position))
        {

        case ALL_CHARS_UPPERCASE: // 'A'

            correctedChar = new Character(Character.toUpperCase(character));

            break;

        case ONLY_LETTER_UPPERCASE: // 'L'

            if (Character.isLetter(character) || Character.isDigit(character))
            {
                correctedChar = new Character(Character.toUpperCase(character));
            }

            break;

        case ALL_CHARS_LOWERCASE: // 'a'

            correctedChar = new Character(Character.toLowerCase(character));

            break;

        case ONLY_LETTER_LOWERCASE:

            if (Character.isLetter(character) || Character.isDigit(character))
            {
                correctedChar = new Character(Character.toLowerCase(character));
            }

            break;

        case ONLY_DIGIT:
        
        	// Character '-' is allowed as first character.

            if (Character.isDigit(character) || position == 0 && character == '-')
            {
                correctedChar = new Character(character);
            }

            break;

        case ANYCHAR: // 

            correctedChar = new Character(character);

            break;

        case NO_ENTRY: //0

            correctedChar = new Character(patternText.charAt(position));

            break;

        case SPACE:

            correctedChar = new Character(patternText.charAt(position));

            break;

        default:
            correctedChar = new Character(character);

        }

        return correctedChar;
    }

    public String getPattern()
    {
        return pattern;
    }

    public String getRCSId()
    {
        return getClassRCSId();
    }

    public static String getClassRCSId()
    {
        return "$Id: CheckedStringFormat.java,v 34.3 2007/09/28 17:09:25 dev Exp $";
    }

    public boolean addCheckedCharToStringBuffer(char checkChar, char oldChar, char charToCheck, StringBuffer aStringBuffer)
    {

        // The character is appended even when rejected, converted where the rule converts, so
        // output and input keep the same length.
        boolean rc = true;

        switch (checkChar)
        {

        case ALL_CHARS_UPPERCASE:
            charToCheck = Character.toUpperCase(charToCheck);
            break;

        case ONLY_LETTER_UPPERCASE:
            if (Character.isLetter(charToCheck) || Character.isDigit(charToCheck))
                charToCheck = Character.toUpperCase(charToCheck);
            else
                rc = false;
            break;

        case ALL_CHARS_LOWERCASE:
            charToCheck = Character.toLowerCase(charToCheck);
            break;

        case ONLY_LETTER_LOWERCASE:
            if (Character.isLetter(charToCheck) || Character.isDigit(charToCheck))
                charToCheck = Character.toLowerCase(charToCheck);
            else
                rc = false;
            break;

        case ONLY_DIGIT:

            if (!Character.isDigit(charToCheck))
                rc = false;
            break;

        case NO_ENTRY: //0

            // only checked if an initial text was given

            if (useNO_ENTRY)
            {
                if (charToCheck != oldChar)
                {
                    // skip character

                    rc = false;

                }

            }

            break;
        default:

            // Any other rule, including SPACE and fixed text, needs an exact case-sensitive match
            // and converts nothing.
            if (checkChar != charToCheck)
            {
                rc = false;
            }

        }

        if (aStringBuffer != null)
        {
            aStringBuffer.append(charToCheck);
        }

        return rc;

    }

    protected void errMsg(String sMsg)
    {
        Trace.errMsg(this, sMsg);
    }

    protected void errMsg(Exception e)
    {
        Trace.errMsg(this, e);
    }

    protected void dbgMsg(String sMsg)
    {
        Trace.dbgMsg(this, sMsg);
    }

    protected void trcMsg(String sMsg)
    {
        Trace.trcMsg(this, sMsg);
    }

    protected void enter(String sMethod, String sParams)
    {
        Trace.enter(this, sMethod, sParams);
    }

    protected void leave(String sMethod, String sMsg)
    {
        Trace.leave(this, sMethod, sMsg);
    }

    protected void leave(String sMethod, Exception e)
    {
        Trace.leave(this, sMethod, e);
    }

}
