package com.jalvono.share.cli;

import java.util.Locale;

/**
 * This class loosely models a command line option, such as -x (v|verbose) etc.
 *
 * All command line options should derive from this class.
 */
public abstract class CliOption {

    //------------------------------------------------------------------------
    /** short form of the command. */
    private String mShortForm = null;

    /** long form of the command. */
    private String mLongForm = null;

    /** description of the command. */
    private String mDescription = null;

    /** does the command want a value? */
    private boolean mWantsValue = false;

    /** what value was assigned to this command? */
    private Object mValue = null;

    /** what is the default value for this command? */
    private Object mDefaultValue = null;

    /** is this command required? */
    private boolean mRequired = false;

    /** should we show this command when asked to display help? */
    private boolean mVisible = true;
    
    /** the name of this argument to show to the user. */
    private String mArgName = null;


    //------------------------------------------------------------------------
    /**
     * Constructor.
     *
     * @param   wantsValue  true if this command can accept a value.
     * @param   shortForm   short form of the command; ie, v in --v|verbose.
     * @param   longForm    long form of the command; ie, verbose in --v|verbose.
     * @param   description description to show to user when help is requested.
     * @param   defaultValue default value if option is not specified.
     * @param   required    true if this is a required option.
     */
    protected CliOption(
        boolean     wantsValue,
        String      shortForm,
        String      longForm,
        String      description, 
        Object      defaultValue,
        boolean     required
    ) {

        // Only the long form is required. It serves as the default argument name and in every key.
        if (longForm == null) {
            throw new IllegalArgumentException(
                "null arg forms not allowed"
            );
        }

        mWantsValue = wantsValue;
        mShortForm = shortForm;
        mLongForm = longForm;
        mDescription = description;
        mDefaultValue = defaultValue;
        mRequired = required;

        // default name is the long form
        mArgName = wantsValue ? longForm : null;
    }


    //------------------------------------------------------------------------
    /**
     * Returns the name of the command line argument to display to the end user.
     */
    public String getArgName() {
        return mArgName;
    }


    //------------------------------------------------------------------------
    /**
     * Returns the key representation for displaying.
     */
    public String getArgKey() {
        // For example, an argument name of "count" gives "<count>". getKey calls this only when a
        // name is set.
        return new StringBuffer().append("<").append(mArgName).append(">").toString();
    }


    //------------------------------------------------------------------------
    /**
     * Sets the argument name.
     */
    public void setArgName(String name) {
        mArgName = mWantsValue ? name : mLongForm;
    }


    //------------------------------------------------------------------------
    /**
     * Returns the short form of the option.
     */
    public String getShortForm() {
        return mShortForm;
    }


    //------------------------------------------------------------------------
    /**
     * Returns the short key form of the option.
     */
    public String getShortKey() {
        return new StringBuffer().append("-").append(mShortForm).toString();
    }


    //------------------------------------------------------------------------
    /**
     * Returns the long form of the option.
     */
    public String getLongForm() {
        return mLongForm;
    }


    //------------------------------------------------------------------------
    /**
     * Returns the long key form of the option.
     */
    public String getLongKey() {
        return new StringBuffer().append("--").append(mLongForm).toString();
    }


    //------------------------------------------------------------------------
    /**
     * Returns the complete key representation for displaying.
     */
    public String getKey() {

        StringBuffer sb = new StringBuffer();

        // For example, short "c" and long "count" with a value give "-c, --count <count>". The
        // boolean "h"/"help" gives "-h, --help".
        sb.append(getShortKey()).append(", ").append(getLongKey());

        if (null != mArgName) {
            sb.append(" ").append(getArgKey());
        }

        return sb.toString();
    }


    //------------------------------------------------------------------------
    /**
     * Returns the description of the option.
     */
    public String getDescription() {
        return mDescription;
    }


    //------------------------------------------------------------------------
    /**
     * Returns true if this argument wants a value; false otherwise.
     */
    public boolean wantsValue() {
        return mWantsValue;
    }

    
    //------------------------------------------------------------------------
    /**
     * Returns true if the option must be specified; false if it is optional on
     * the command line.
     */
    public boolean isRequired() {
        return mRequired;
    }

    
    //------------------------------------------------------------------------
    /**
     * Sets the value of the argument.
     *
     * @param   value   option value.
     */
    final void setValue(Object value) {
        // Package-private, so values can only be assigned from within this package.
        mValue = value;
    }

    
    //------------------------------------------------------------------------
    /**
     * Reads and returns the value of the argument.
     */
    public final Object getValue() {
        return mValue;
    }


    //------------------------------------------------------------------------
    /**
     * Returns the default value of the value of the argument.
     */
    public final Object getDefaultValue() {
        return mDefaultValue;
    }


    //------------------------------------------------------------------------
    /**
     * Parses and returns the value for this argument.
     *
     * @param   arg     String representation of the argument value.
     */
    public final Object getValue(String arg, Locale locale)
        throws CliIllegalOptionValueException {

        // For value options, a missing argument is an error, and a null from parseValue falls back
        // to the default.
        if (mWantsValue) {
            
            if (arg == null) {
                // Reported with an empty value, so the message reads "illegal value ''".
                throw new CliIllegalOptionValueException(this, "");
            }

            Object obj = parseValue(arg, locale);

            if (null == obj) {
                // The default is returned but not stored; storing goes through setValue
                // separately.
                return mDefaultValue;
            }

            return obj;
        }

        // if this option doesn't want a value, then using it at all is akin to
        // setting it to true for the value.
        return Boolean.TRUE;
    }


    //------------------------------------------------------------------------
    /**
     * Sets the visibility of the option for printing.
     */
    public void setVisible(boolean value) {
        mVisible = value;
    }


    //------------------------------------------------------------------------
    /**
     * Returns whether the option is visible or not.
     */
    public boolean isVisible() {
        return mVisible;
    }


    //------------------------------------------------------------------------
    /**
     * Attempts to assume a value for this Option. This method will take the
     * specified argument, and try to make it into the type specific by the
     * subclass.
     *
     * @param   arg     value as supplied on the command line.
     * @param   locale  locale for parsing, or null system default.
     * @return  reference to the parsed Object, or null to fall back on the
     *          default value.
     */
    abstract protected Object parseValue(String arg, Locale locale)
        throws CliIllegalOptionValueException;


    //------------------------------------------------------------------------
    /**
     * Returns the string representation of the reference.
     */

    public String toString() {

        // The argument name is not included.
        return new StringBuffer()
        .append("shortForm=")
        .append(mShortForm)
        .append("; longForm=")
        .append(mLongForm)
        .append("; description=")
        .append(mDescription)
        .append(";wantValue=")
        .append(mWantsValue)
        .append("; value=")
        .append(mValue)
        .append("; defaultValue=")
        .append(mDefaultValue)
        .append("; required=")
        .append(mRequired)
        .append("; visible=")
        .append(mVisible).
        toString();
    }
}
