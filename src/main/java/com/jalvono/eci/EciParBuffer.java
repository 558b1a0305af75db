package com.jalvono.eci;

import com.jalvono.share.enums.Enumerator;
import com.jalvono.share.enums.StringEnum;
import com.jalvono.share.io.UnsynchedByteArrayOutputStream;
import com.jalvono.share.trace.Trace;
import com.jalvono.share.util.StringArray;
import com.jalvono.share.util.StringIterator;
import com.jalvono.share.util.StringList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.ListIterator;
import java.util.Vector;

/**
 * Class EciParBuffer is a 2-dimensional buffer to hold ECI parameters of type string, integer,
 * null, or binary, which are later converted into an {@link EciPar} by a
 * {@link EciProtocolHandler}.
 * 
 */
public class EciParBuffer
{
    /**
     * Row data of a 2-dimensional parameter buffer, stored in an ArrayList. One entry of the
     * ArrayList is a StringList that stores one parameter row.
     */
    private ArrayList<StringList> data;

    /**
     * ECI encoding of parameter buffer.
     */
    private String theEncoding;

    /**
     * Initial capacities only; rows and columns grow as values are added.
     */
    private static final int DEFAULT_ROWS = 10;

    private static final int DEFAULT_COLUMNS = 32;

    /**
     * Constructor for an empty ECI parameter buffer without encoding. Starts with a single empty
     * parameter row.
     */
    public EciParBuffer()
    {
        this(null);
    }

    /**
     * Constructor for an empty ECI parameter buffer with the given encoding. Starts with a single
     * empty parameter row.
     * 
     * @param enc ECI encoding
     */
    protected EciParBuffer(String enc)
    {
        setEncoding(enc);
        // The list always holds at least one row, and the last row is the open one every add
        // writes to, so lastElement never fails.
        data = new ArrayList<StringList>(DEFAULT_ROWS);
        newList();
    }

    /**
     * Constructor to initialize the parameter array based on a byte array and an optional ECI
     * encoding.
     * 
     * @param content source data into which the ECI win-results will be read
     * @param enc ECI encoding used for ECI parameters
     * @throws UnsupportedEncodingException if encoding is weird
     */
    EciParBuffer(byte[] content, String enc) throws UnsupportedEncodingException
    {
        // A null content fails here with NullPointerException.
        this(content, content.length, enc);
    }

    /**
     * Constructor to initialize the parameter array based on the first bytes of a byte array and
     * an optional ECI encoding.
     * 
     * @param content source data into which the ECI win-results will be read
     * @param nBytes length of buffer that should be used
     * @param enc ECI encoding used for ECI parameters
     * @throws UnsupportedEncodingException in case the encoding (ucs/utf) is weird
     */
    EciParBuffer(byte[] content, int nBytes, String enc) throws UnsupportedEncodingException
    {
        this(enc);
        enter(null, nBytes + " bytes, enc=" + enc);
        try
        {
            // Bytes from position nBytes onward are ignored.
            convertStream(new ByteArrayInputStream(content, 0, nBytes), enc);
        }
        catch (UnsupportedEncodingException x)
        {
            throw x; // allow that one to pass through
        }
        catch (IOException x)
        {
            // will never happen
        }
        leave(null, "");
    }

    /**
     * Constructor to initialize the parameter array based on an InputStream and an optional ECI
     * encoding.
     * 
     * @param stream source data into which the ECI win-results will be read
     * @param enc ECI encoding used for ECI parameters
     * @throws IOException on I/O related problems
     * @throws UnsupportedEncodingException in case the encoding (ucs/utf) is weird
     */
    EciParBuffer(InputStream stream, String enc) throws IOException, UnsupportedEncodingException
    {
        this(enc);
        enter(null, "from nativeStream, enc=" + enc);
        // Reads until end of stream. The stream is not closed here and stays with the caller.
        convertStream(stream, enc);
        leave(null, "");
    }

    /**
     * Constructor to initialize the parameter array based on a char array and an optional ECI
     * encoding.
     * 
     * @param caBuf source data into which the ECI win-results will be read
     * @param iSize size of char array; important: each delimiter (0) ends a parameter, hence
     *        consecutive delimiters represent empty strings
     * @param enc ECI encoding used for ECI parameters
     * @throws UnsupportedEncodingException in case the encoding (ucs/utf) is weird
     */
    EciParBuffer(char caBuf[], int iSize, String enc) throws UnsupportedEncodingException
    {
        this(enc);
        enter(null, "char[],size=" + iSize);
        if (iSize > 0)
        {
            int iOffset = 0;
            String s = null;
            // '\n' closes a row and '\0' closes a value. Characters after the last '\0' of a row,
            // or at the end of the buffer, are dropped, and consecutive '\0' give empty values.
            // Example: a\0\0b\nc gives the row [a, ""] followed by an open empty row, and b and c
            // are lost.
            for (int i = 0; i < iSize; i++)
            {
                switch (caBuf[i])
                {
                    case '\n':
                        // new parameter row
                        end();
                        iOffset = i + 1;
                        break;
                    case '\0':
                        // new parameter column
                        s = new String(caBuf, iOffset, i - iOffset);

                        // handled ucs2/utf8-uudecoded parameter?
                        if (EciEncode.isEncodedText(s))
                        {
                            // non-ascii parameter encountered
                            trcMsg("Decoding '" + s + "'\n");
                            try
                            {
                                // On failure the still-encoded text is kept as the value.
                                s = EciEncode.eci_uudecToString(s, enc);
                            }
                            catch (DecodingFailedException e)
                            {
                                // log but carry on
                                errMsg("Unable to decode: " + e + "\n");
                            }
                        }
                        addDirect(s);
                        iOffset = i + 1;
                        break;
                }
            }
        }
        leave(null, "");
    }

    /**
     * Constructor to initialize the parameter array based on a whole char array and an optional
     * ECI encoding.
     * 
     * @param caBuf source data into which the ECI win-results will be read
     * @param enc ECI encoding used for ECI parameters
     * @throws IOException on I/O related problems
     */
    EciParBuffer(char caBuf[], String enc) throws IOException
    {
        this(caBuf, caBuf.length, enc);
    }

    /**
     * Reads a byte stream into the parameter rows of this buffer.
     * 
     * @param stream source data into which the win-results will be read
     * @param enc ECI encoding used for ECI parameters
     * @throws IOException on I/O related problems etc.
     * @throws UnsupportedEncodingException if the encoding is non-existant or weird
     */
    private void convertStream(InputStream stream, String enc) throws IOException,
            UnsupportedEncodingException
    {
        // prepare
        UnsynchedByteArrayOutputStream element = new UnsynchedByteArrayOutputStream(128);
        // Delimiters are matched on raw bytes before the text is decoded, so the encoding must not
        // produce byte 0 or 0x0A inside a character.
        int aByte = 0;

        //
        // Loop over stream characters
        //
        while (true)
        {
            aByte = stream.read();
            switch (aByte)
            {
                case -1:
                    // This break leaves only the switch; the loop ends at the check below.
                    break;
                // Only non-empty values are decoded and checked for encoded text. An empty one is
                // stored as "" without either step.
                case 0:
                    // store element in resultset (but only if starts with data)
                    if (element.size() > 0)
                    {
                        String s = new String(element.toByteArray(), enc);
                        if (EciEncode.isEncodedText(s))
                        {
                            // non-ascii parameter encountered
                            trcMsg("Decoding '" + s + "'\n");
                            try
                            {
                                s = EciEncode.eci_uudecToString(s, enc);
                            }
                            catch (DecodingFailedException e)
                            {
                                // log but carry on
                                errMsg("Unable to decode: " + e + "\n");
                            }
                        }
                        addDirect(s);
                    }
                    else
                    {
                        // handle empty value
                        addDirect("");
                    }
                    element.reset();
                    break;
                case '\n':
                    // Bytes collected since the last 0 are discarded with the row end, as are
                    // bytes left at the end of the stream.
                    end();
                    element.reset();
                    break;
                default:
                    element.write(aByte);
                    break;
            }
            if (aByte == -1) break;
        }
    }

    /**
     * Directly adds information to the current parameter row without performing ucs2/utf8
     * decoding. A null value is added as empty string.
     * 
     * @param s String to be added to the current parameter row
     */
    private void addDirect(String s)
    {
        // Null becomes an empty value, so each call still adds exactly one value.
        lastElement().append(s == null ? "" : s);
    }

    /**
     * Starts a new parameter row and adds it to the list of parameter rows.
     */
    private void newList()
    {
        data.add(new StringArray(DEFAULT_COLUMNS));
    }

    /**
     * Sets the ECI encoding the parameter array is to use.
     * 
     * @param enc new encoding to be used by parameter array
     */
    private void setEncoding(String enc)
    {
        theEncoding = enc;
    }

    /**
     * Returns the ECI encoding the parameter array is using.
     * 
     * @return the ECI encoding, or null if none has been set
     */
    final String getEncoding()
    {
        return theEncoding;
    }

    /**
     * Checks if parameter array does handle ucs2/utf8 data.
     * 
     * @return true if an ECI encoding has been set for this parameter array
     */
    final boolean hasEncoding()
    {
        return theEncoding != null;
    }

    // ---------------------------------------------------------------
    // -- Methods to add ECI parameters to an existing parameter row --
    // ---------------------------------------------------------------
    /**
     * Adds an already escaped ECI string value to an existing parameter row.
     * 
     * @param value already escaped (actually uudecoded) string to be added
     */
    public void add(String value)
    {
        // Stored as given, with no encoding or decoding.
        addDirect(value);
    }

    /**
     * Converts an integer value and then adds it to the current parameter row.
     * 
     * @param value the integer to be added
     */
    public void add(int value)
    {
        addDirect(String.valueOf(value));
    }

    /**
     * Adds the specified parameters as separate ECI parameters to the current row.
     * 
     * @param values array of strings to be added to the current parameter row
     */
    public void add(String[] values)
    {
        for (int i = 0; i < values.length; i++)
        {
            add(values[i]);
        }
    }

    /**
     * Adds multiple ECI parameters ot the current parameter row. The parameters are contained in a
     * StringList.
     * 
     * @param oValueList parameters to be added to the current parameter row
     */
    public void add(StringList oValueList)
    {
        add(oValueList.strings());
    }

    /**
     * Adds multiple ECI parameters to the current parameter row. The parameters are contained in a
     * StringIterator.
     * 
     * @param it StringIterator providing the parameter values to be set
     */
    public void add(StringIterator it)
    {
        while (it.hasNext())
        {
            add(it.nextString());
        }
    }

    /**
     * Adds the contents of a File object as new ECI parameter to the current row. If the file
     * cannot be read, an error is logged and nothing is added.
     * 
     * @param oFile the File whose contents is to be added to the current parameter row
     */
    public void add(File oFile)
    {
        try
        {
            // Only FileNotFoundException is handled. In that case nothing is added, and later
            // values of the row move up one position.
            addDirect(EciEncode.eci_uuencode(oFile));
        }
        catch (FileNotFoundException e)
        {
            errMsg("Could not read from file " + oFile.getName() + ": " + e.getMessage() + "\n");
        }
    }

    /**
     * Adds the contents of a file to the current parameter row. The contents of a specific file is
     * simply read, ucs2/utf8 encoded and then added as ECI parameter.
     * 
     * @param sValue name of file pointing to the binary data to be added as ECI parameter
     */
    public void addFileByName(String sValue)
    {
        add(new File(sValue));
    }

    /**
     * Adds the specified byte array to the current parameter row. An UU escaped representation of
     * the suppied bytes is added as a single parameter.
     * 
     * @param bArray binary data to be added as a single ECI parameter
     */
    public void add(byte[] bArray)
    {
        addDirect(EciEncode.eci_uuencode(bArray));
    }

    /**
     * Adds the supplied ECI parameters to the current parameter row. Parameters are provided by the
     * specified Enumeration
     * 
     * @param it enumeration providing the parameter values to add
     */
    public void add(Enumeration<String> it)
    {
        while (it.hasMoreElements())
        {
            add(it.nextElement());
        }
    }

    /**
     * Adds the supplied ECI parameters to the current parameter row. Parameters are provided by the
     * specified Enumerator; adding stops at the first element that is not a StringEnum.
     * 
     * @param it enumerator providing the parameter values to add
     */
    public void add(Enumerator it)
    {
        while (it.hasNext())
        {
            Object en = it.next();
            // The first element that is not a StringEnum is consumed and dropped, and the rest
            // stay unread in the enumerator.
            if (en instanceof StringEnum)
                add(((StringEnum) en).getString());
            else
                break;
        }
    }

    /**
     * Adds the supplied ECI parameter to the current parameter row.
     * 
     * @param en enumerator supplying the ECI parameter to add
     */
    public void add(StringEnum en)
    {
        add(en.getString());
    }

    // -------------------------------------------------------------------
    // -- Methods to add ECI parameters always to a newly created row   --
    // -- -> no need to end() the row after setting the ECI parameters  --
    // -------------------------------------------------------------------
    /**
     * Opens a new parameter row and adds the parameters. Adds an already escaped ECI string value
     * to a newly created parameter row.
     * 
     * @param value already escaped (actually uudecoded) string to be added
     */
    public void addNew(String value)
    {
        // end(true) opens a new row only if the current one has values. A fresh buffer therefore
        // reuses its initial empty row, and addNew("a"); addNew("b") yields [a] [b] with no empty
        // row between. The new row stays open, so later add calls append to it.
        end(true);
        add(value);
    }

    /**
     * Opens a new parameter row and adds the parameters. Converts an integer value and then adds
     * it to the row.
     * 
     * @param value the integer to be added
     */
    public void addNew(int value)
    {
        end(true);
        add(value);
    }

    /**
     * Opens a new parameter row and adds the parameters. Adds the specified parameters as separate
     * ECI parameters to the current row.
     * 
     * @param values array of strings to be added to the current parameter row
     */
    public void addNew(String[] values)
    {
        end(true);
        add(values);
    }

    /**
     * Opens a new parameter row and adds the parameters. Adds multiple ECI parameters ot the
     * current parameter row. The parameters are contained in a StringList.
     * 
     * @param values parameters to be added to the current parameter row
     */
    public void addNew(StringList values)
    {
        end(true);
        add(values.strings());
    }

    /**
     * Opens a new parameter row and adds the parameters. Adds multiple ECI parameters to the
     * current parameter row. The parameters are contained in a StringIterator.
     * 
     * @param it StringIterator providing the parameter values to be set
     */
    public void addNew(StringIterator it)
    {
        end(true);
        add(it);
    }

    /**
     * Adds each parameter array as a parameter row to a list of NV buffers.
     * 
     * @param stringArrayVector Vector of of String arrays to be added row-wise to the existing data
     */
    public void addNew(Vector<String[]> stringArrayVector)
    {
        end(true);

        for (ListIterator<String[]> li = stringArrayVector.listIterator(); li.hasNext();)
        {
            // Each array becomes its own row, but an empty array adds none: [[a], [], [b]] gives
            // rows [a] and [b]. The last row stays open for further add calls.
            addNew(li.next());
        }
    }

    /**
     * Opens a new parameter row and adds the parameters. Adds the contents of a File object as new
     * ECI parameter to the current row.
     * 
     * @param file the File whose contents is to be added to the current parameter row
     */
    public void addNew(File file)
    {
        end(true);
        add(file);
    }

    /**
     * Opens a new parameter row and adds the parameters. Adds the contents of a file to the current
     * parameter row.
     * 
     * @param value name of file pointing to the binary data to be added as ECI parameter
     */
    public void addNewFileByName(String value)
    {
        end(true);
        addFileByName(value);
    }

    /**
     * Opens a new parameter row and adds the parameters. The supplied blob is added to the row
     * after ucs2/utf8-uuencoding it.
     * 
     * @param blob the blob read in to the current ECI parameter
     */
    public void addNew(byte[] blob)
    {
        end(true);
        add(blob);
    }

    /**
     * Opens a new parameter row and adds the parameters. Adds the supplied ECI parameters to the
     * current parameter row. Parameters are provided by the specified Enumeration
     * 
     * @param it enumeration providing the parameter values to add
     */
    public void addNew(Enumeration<String> it)
    {
        end(true);
        add(it);
    }

    /**
     * Opens a new parameter row and adds the parameters. Adds the supplied ECI parameter to the
     * current parameter row.
     * 
     * @param en enumerator supplying the ECI parameter to add
     */
    public void addNew(StringEnum en)
    {
        end(true);
        add(en.getString());
    }

    /**
     * Opens a new parameter row and adds the parameters. Adds the supplied ECI parameters to the
     * current parameter row. Parameters are provided by the specified Enumerator.
     * 
     * @param it enumerator providing the parameter values to add
     */
    public void addNew(Enumerator it)
    {
        end(true);
        add(it);
    }

    //
    // end methods
    //

    /**
     * Complete the current ECI parameter row.
     */
    public void end()
    {
        // Unlike end(true), this always opens a new row, even right after an empty one.
        end(false);
    }

    /**
     * Complete the current ECI parameter row and add new one.
     * 
     * @param emptyCheck true if a check for an empty parameter list should be performed prior to
     *        adding another row
     */
    public void end(boolean emptyCheck)
    {
        if (!emptyCheck || lastElement().size() > 0)
        {
            newList();
        }
    }

    /**
     * Gets the index of the current ECI parameter row.
     * 
     * @return int: Number of the current row
     */
    public int getParNum()
    {
        // The last row is the open one, so this counts the rows before it. After addNew("a") and
        // end() there are 2 rows and this returns 1, which matches the theSize that EciPar
        // derives.
        return data.size() - 1;
    }

    /**
     * Returns the number of parameter rows.
     * 
     * @return number of parameter rows
     */
    public int size()
    {
        return data.size();
    }

    /**
     * Returns the current parameter row.
     * 
     * @return last parameter row in parameter array
     */
    protected StringList lastElement()
    {
        return data.get(data.size() - 1);
    }

    /**
     * Returns all data as array of parameter rows.
     * 
     * @return array of StringList parameter rows
     */
    protected StringList[] toArray()
    {
        // The array is new, but its rows are the same StringList objects this buffer keeps. An
        // EciPar built from it shares them, including the open last row.
        return data.toArray(new StringList[data.size()]);
    }

    /**
     * Returns all data as array of parameter rows. The supplied array is not used.
     * 
     * @return array of parameter rows
     */
    protected Object[] toArray(Object[] anArray)
    {
        // The argument is not looked at; a new Object array of the rows is returned.
        return data.toArray();
    }

    /**
     * Implements the Object.toString interface so that the array of string arrays wrapped by this
     * class can be dumped to the trace log files
     * 
     * @return content of this parameter array as string
     */
    public String toString()
    {
        final boolean isDebugged = isDebugged();
        StringBuffer s = new StringBuffer(512);
        for (int i = 0; i < data.size(); i++)
        {
            Enumeration<String> it = data.get(i).elements();
            s.append("   #" + (i + 1) + ": ");
            int lineSize = 0;
            while (it.hasMoreElements() && lineSize <= EciPar.MAX_TRACE_LINESIZE && !isDebugged)
            {
                try
                {
                    String sPar = it.nextElement();
                    if (sPar.length() > 20 && EciEncode.isEncoded(sPar))
                    {
                        // abbreviate long encoded values
                        s.append("'" + sPar.substring(0, 20) + "...' ");
                        // Counted as 20 characters towards the 1024-character line limit.
                        lineSize += 20;
                    }
                    else
                    {
                        s.append("'" + sPar + "' ");
                        lineSize += sPar.length();
                    }
                }
                catch (Throwable t)
                {
                    // Any failure while reading or formatting one value prints <illegal> and the
                    // dump continues with the next one.
                    s.append("<illegal> ");
                }
            }
            if (it.hasMoreElements()) s.append(" ...");
            s.append("\n");
        }
        return new String(s);
    }

    /**
     * Utility method for converting a byte array to a string with the supplied ECI encoding.
     * 
     * @param content the bytes to convert to a string
     * @param enc the ECI encoding
     * @return the string representation of the byte array, encoded according to the encoding
     *         parameter
     * @throws IllegalArgumentException if the byte content cannot be decoded
     */
    static String convertBytes(byte[] content, String enc) throws IllegalArgumentException
    {
        String s = null;
        try
        {
            s = new String(content, enc);
        }
        catch (UnsupportedEncodingException e)
        {
            Trace.errMsg(EciParBuffer.class, "Unable to decode byte array: " + e + "\n");
            // Callers get an unchecked IllegalArgumentException instead of the checked
            // UnsupportedEncodingException.
            throw new IllegalArgumentException("ECI decoding failed: " + e.getMessage());
        }
        return s;
    }

    //
    // Tracing support & misc methods
    //

    /**
     * Returns the RCS id of this class.
     * 
     * @return java.lang.String
     */
    public String getRCSId()
    {
        return getClassRCSId();
    }

    /**
     * Returns the RCS id of this class.
     */
    public static String getClassRCSId()
    {
        return ("$Id: EciParBuffer.java,v 34.16 2007/08/02 07:57:41 devuser Exp $");
    }

    /**
     * Writes a message with level fatal to trace log
     * 
     * @param msg String to be recorded in trace log file
     */
    protected void fatalMsg(String msg)
    {
        Trace.fatalMsg(this, msg);
    }

    /**
     * Writes a message with level error to trace log
     * 
     * @param msg Message to be recorded in trace log file
     */
    protected void errMsg(String msg)
    {
        Trace.errMsg(this, msg);
    }

    /**
     * Writes a message with level warning to trace log
     * 
     * @param msg Message to be recorded in trace log file
     */
    protected void warnMsg(String msg)
    {
        Trace.warnMsg(this, msg);
    }

    /**
     * Writes a message with level info to trace log
     * 
     * @param msg Message to be recorded in trace log file
     */
    protected void infoMsg(String msg)
    {
        Trace.infoMsg(this, msg);
    }

    /**
     * Writes a message with level trace to trace log
     * 
     * @param msg Message to be recorded in trace log file
     */
    protected void trcMsg(String msg)
    {
        Trace.trcMsg(this, msg);
    }

    /**
     * Writes a message with level debug to trace log
     * 
     * @param msg Message to be recorded in trace log file
     */
    protected void dbgMsg(String msg)
    {
        Trace.dbgMsg(this, msg);
    }

    /**
     * Writes method entry to trace log.
     * 
     * @param method method
     * @param params parameters
     */
    protected void enter(String method, String params)
    {
        Trace.enter(this, method, params);
    }

    /**
     * Writes method exit to trace log.
     * 
     * @param method method
     * @param msg method text
     */
    protected void leave(String method, String msg)
    {
        Trace.leave(this, method, msg);
    }

    /**
     * Writes method exit to trace log.
     * 
     * @param method
     * @param e
     */
    protected void leave(String method, Exception e)
    {
        Trace.leave(this, method, e);
    }

    /**
     * Checks whether trace messages are recorded for this object.
     * 
     * @return boolean
     */
    protected boolean isTraced()
    {
        return Trace.isTraced(this);
    }

    /**
     * Checks whether debug messages are recorded for this object.
     * 
     * @return boolean
     */
    protected boolean isDebugged()
    {
        return Trace.isDebugged(this);
    }
}
