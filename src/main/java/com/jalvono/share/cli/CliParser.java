package com.jalvono.share.cli;

import com.jalvono.share.lang.StringHelper;
import com.jalvono.share.util.CollectionHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * This class represents a command line argument parser.
 */
public class CliParser {

    //------------------------------------------------------------------------
    /** what is the title of the program? */
    private String mTitle;

    /** collection of args that were not assigned to options. */
    private List mRemainingArgs = null;

    /**
     * collection of options where the key is the short key name (including dash)
     * and the value is the CliOption instance.
     */
    private Map mShortOpts = new TreeMap();

    /**
     * collection of options where the key is the full key name (including dash)
     * and the value is the CliOption instance.
     */
    private Map mLongOpts = new TreeMap();

    /**
     * a map of commands that represent groups.
     */
    private Map mGroups = new TreeMap();

    /** constant used for printing code. */
    private static final String SPACER = "   ";

    /** any notes to display along with the usage? */
    private List mNotes;

    
    //------------------------------------------------------------------------
    /**
     * Constructor; must take the usage message when it is constructed.
     */
    public CliParser(String title) {
        mTitle = title;
    }


    //------------------------------------------------------------------------
    /**
     * Adds a CliOption to this parser. It is registered under both its short
     * and its long key.
     *
     * <p> The parser conserves a special character <code>--</code> as a option 
     * ending tag. For example:
     *
     * <blockquote><pre>
     * find -name -- -Foo
     * </pre></blockquote>
     *
     * in this case <code>-Foo</code> is not considered as a command line option.
     * </p>
     *
     * @param   opt     a new CliOption to be added.
     * @return  this parser, to allow method chaining.
     */
    public final CliParser addOption(CliOption opt) {
        // An option with the same short or long key as an earlier one replaces it in that map. The
        // two maps can then point to different options.
        mShortOpts.put(opt.getShortKey(), opt);
        mLongOpts.put(opt.getLongKey(), opt);
        return this;
    }


    //------------------------------------------------------------------------
    /**
     * Adds a CliCommandGroup to this parser. Its name is used as the key.
     *
     * @param   group   a new CliCommandGroup to be added.
     * @return  this parser, to allow method chaining.
     */
    public final CliParser addGroup(CliCommandGroup group) {
        // Kept in a TreeMap, so groups are matched and printed in name order; a group with the
        // same name replaces the earlier one.
        mGroups.put(group.getName(), group);
        return this;
    }


    //------------------------------------------------------------------------
    /**
     * Acquire the value of the CliOption whose name matches the key of the
     * provided CliOption instance.
     *
     * @param       o   a CliOption instance which name is used as a search key.
     * @return      the value of the CliOption instance matching the long key of
     *              the supplied one.
     */
    public final Object getOptionValue(CliOption o) {
        // Found by long key only. For an option that was never added, the lookup returns null and
        // this line throws NullPointerException.
        return ((CliOption) mLongOpts.get(o.getLongKey())).getValue();
    }


    //------------------------------------------------------------------------
    /**
     * Returns the number of unparsed args, or 0 if there are none.
     */
    public int getRemainingArgsCount() {

        // Still null before any parse, or after a parse that got a null array.
        if (null == mRemainingArgs) {
            return 0;
        }

        return mRemainingArgs.size();
    }


    //------------------------------------------------------------------------
    /**
     * Returns a list of the remaining unprocessed arguments.
     */
    public List getRemainingArgList() {
        return mRemainingArgs;
    }


    //------------------------------------------------------------------------
    /**
     * Return all elements of the argument list that follow the options. e.g.:
     *
     * <blockquote><pre>
     * args = new String[]{ "--debug", "foo", "bar" };
     * assert Arrays.asList(new String[]{ "foo", "bar"}).equals(Arrays.asList(opts.getRemainingArgs()));
     * </pre></blockquote>
     *
     * @return  the elements of the argument list that follow the options.
     */
    public final String[] getRemainingArgs() {
        return CollectionHelper.collectionToStringArray(mRemainingArgs);
    }


    //------------------------------------------------------------------------
    /**
     * Return the value of the <i>nth</i> remaining argument. e.g.:
     *
     * <blockquote><pre>
     * args = new String[]{ "--debug", "foo", "bar" };
     * assert "foo".equals(opts.getRemainingArg(0));
     * assert "bar".equals(opts.getRemainingArg(1));
     * </pre></blockquote>
     *
     * @return  the value of the <i>nth</i> remaining argument.
     * @throws  IndexOutOfBoundsException if an attempt is made to get a 
     *          non-existent element.
     */
    public final String getRemainingArg(int index) 
        throws IndexOutOfBoundsException {

        return (String) mRemainingArgs.get(index);
    }


    //------------------------------------------------------------------------
    /**
     * Parses the command line arguments passed and assigns option and argument
     * values.
     *
     * @param   argv    string array to parse.
     * @throws  CliIllegalOptionValueException
     * @throws  CliUnknownOptionException
     * @throws  CliRequiredOptionException
     */
    public final void parse(String[] argv)
        throws  CliIllegalOptionValueException, 
                CliUnknownOptionException, 
                CliRequiredOptionException {

        parse(argv, Locale.getDefault());
    }
    
    
    //------------------------------------------------------------------------
    /**
     * Parses the command line arguments passed and assigns option and argument
     * values.
     *
     * @param   argv    string array to parse.
     * @param   locale  what locale for parsing?
     * @throws  CliIllegalOptionValueException
     * @throws  CliUnknownOptionException
     * @throws  CliRequiredOptionException
     */
    public final void parse(String[] argv, Locale locale)
        throws  CliIllegalOptionValueException, 
                CliUnknownOptionException, 
                CliRequiredOptionException {

        //------------------------------------------------
        // no args? no problem ...
        //------------------------------------------------
        if (null == argv) {
            // A null array leaves option values untouched and skips the required check and the
            // defaults.
            return;
        }

        //------------------------------------------------
        // new container for trailing args ...
        //------------------------------------------------
        mRemainingArgs = new ArrayList();

        int position = 0;

        while (position < argv.length) {

            String curArg = argv[position];

            //------------------------------------------------
            // if we don't have an option leading, then we need
            // to bail out of here and start dealing with the
            // args.
            //------------------------------------------------
            if (!curArg.startsWith("-")) {

                //------------------------------------------------
                // if there are any command groups, then the first
                // arg should be what we are looking for; we need
                // to check to see if it matches a command.
                //------------------------------------------------
                if (0 < mGroups.size()) {

                    // The first argument without a dash is tried against the commands of every
                    // group.
                    Iterator it = mGroups.keySet().iterator();

                    while (it.hasNext()) {

                        String name = (String) it.next();

                        CliCommandGroup group = (CliCommandGroup)
                            mGroups.get(name);
    
                        Iterator itCmd = group.getCommands().keySet().iterator();

                        // only the first matching command within a group
                        // will be processed.
                        while (itCmd.hasNext()) {

                            String key = (String) itCmd.next();

                            // only an exact match of the command name
                            // activates the command.
                            if (key.equals(curArg)) {

                                CliCommand cmd = (CliCommand) group
                                    .getCommands().get(key);

                                group.setActive(cmd);

                                // make sure we skip over this arg ...
                                ++position;

                                break;
                            }
                        }
                    }
                }

                // The first argument without a dash ends option parsing, whether or not it matched
                // a command. With ["-v","start","x"] and "start" as a command, parsing stops at
                // index 2 and "x" becomes a remaining arg.
                break;
            }

            //------------------------------------------------
            // the double dash indicates the end of any arguments.
            //------------------------------------------------
            if (curArg.equals("--")) {
                // The "--" itself is consumed and not kept as a remaining argument.
                ++position;
                break;
            }

            //------------------------------------------------
            // check for an arg w/ a value using the = symbol, such as:
            // --option1=Yo
            //------------------------------------------------
            String valueArg = null;

            // Only the double-dash form accepts "=". "--level=3" gives key "--level" and value
            // "3", and "--a=b=c" gives value "b=c". "-l=3" is looked up whole.
            if (curArg.startsWith("--")) {

                int equalsPos = curArg.indexOf("=");

                if (equalsPos != -1) {
                    valueArg = curArg.substring(equalsPos + 1);
                    curArg = curArg.substring(0, equalsPos);
                }
            }

            //------------------------------------------------
            // try to find the option with the long or short
            // form of the cur arg
            //------------------------------------------------
            CliOption opt = null;
            // Long keys are tried first, so an argument that is both a long and a short key
            // resolves to the long option.
            opt = (CliOption) mLongOpts.get(curArg);
            
            if (null == opt) {
                opt = (CliOption) mShortOpts.get(curArg);
            }

            // oh oh ...
            if (opt == null) {
                // A dash argument that matches no key, a lone "-" included, stops parsing with
                // this exception.
                throw new CliUnknownOptionException(curArg);
            }

            //------------------------------------------------
            // wants a value? process it ...
            //------------------------------------------------
            Object value = null;

            if (opt.wantsValue()) {

                if (valueArg == null) {
                    // The next argument is taken as the value even if it starts with a dash. At
                    // the end of argv, null is passed on.
                    ++position;

                    valueArg = null;

                    if (position < argv.length) {
                        valueArg = argv[position];
                    }
                }

                //------------------------------------------------
                // this method will throw a CliIllegalOptionValueException
                // as necessary ...
                //------------------------------------------------
                value = opt.getValue(valueArg, locale);
            }
            //------------------------------------------------
            // boolean value ... just use the option ...
            //------------------------------------------------
            else {
                // Options that take no value are asked for their value with a null argument.
                value = opt.getValue(null, locale);
            }

            opt.setValue(value);
            // Steps past the option, or past its value when the value came as a separate argument.
            ++position;
        }

        //------------------------------------------------
        // and finally, check the required options and
        // apply defaults to the unset ones
        //------------------------------------------------
        Iterator it = mLongOpts.keySet().iterator();

        // This runs only after the whole option section has been parsed, so the order of options
        // on the command line does not matter for the required check.
        while (it.hasNext()) {

            String key = (String) it.next();
            CliOption opt = (CliOption) mLongOpts.get(key);

            // Values are stored on the option objects. A value set by an earlier parse is still
            // non-null, so it is neither checked nor defaulted again.
            if (null == opt.getValue()) {

                if (opt.isRequired()) {
                    // This is thrown before the remaining args are collected, which leaves that
                    // list empty.
                    throw new CliRequiredOptionException(key);
                }

                // The default may itself be null; the option is then unset but not treated as
                // missing.
                opt.setValue(opt.getDefaultValue());
            }
        }

        //------------------------------------------------
        // collect the remaining args
        //------------------------------------------------
        while (position < argv.length) {
            mRemainingArgs.add(argv[position]);
            ++position;
        }
    }


    //------------------------------------------------------------------------
    /**
     * Outputs a usage message for the program to standard output, including
     * any information supplied in the argument definitions.
     */
    public void printUsage() {

        // command line options (aka the short keys)
        String value = null;
        Iterator it = mLongOpts.values().iterator();
        int maxOptLen = 0;
        int maxCmdLen = 0;

        // find the max length long option key
        while (it.hasNext()) {

            CliOption option = (CliOption) it.next();

            // The width comes from getKey, the same text that is padded in each option line, so
            // all descriptions start in one column.
            if (option.getKey().length() > maxOptLen) {
                maxOptLen = option.getKey().length();
            }
        }

        // find the max length command key
        if (0 < mGroups.size()) {

            it = mGroups.keySet().iterator();

            while (it.hasNext()) {

                String name = (String) it.next();

                CliCommandGroup group = (CliCommandGroup) mGroups.get(name);

                Iterator itCmd = group.getCommands().values().iterator(); 

                while (itCmd.hasNext()) {

                    CliCommand cmd = (CliCommand) itCmd.next();

                    if (cmd.getCommand().length() > maxCmdLen) {
                        maxCmdLen = cmd.getCommand().length();
                    }
                }
            }
        }

        // buffer for correct usage ...
        StringBuffer sbHeader = new StringBuffer();
        // The header lists options in long-key order, then each group's commands.
        sbHeader.append("Usage: ").append(mTitle).append(" ");

        // buffer for options ...
        StringBuffer sbOptions = new StringBuffer();
        it = mLongOpts.keySet().iterator();

        // parse through the long options ...
        while (it.hasNext()) {

            String key = (String) it.next();
            CliOption opt = (CliOption) mLongOpts.get(key);

            // skip hidden options ...
            if (!opt.isVisible()) {
                continue;
            }

            value = opt.getDescription();

            if (!opt.isRequired()) {
                sbHeader.append("[");
            }

            // show the short arg name here ...
            sbHeader.append(opt.getShortKey());

            // if the opt wants an arg, then the key used for display is
            // the name of the arg if given, or some default value otherwise.
            if (!(opt instanceof CliBooleanOption)) {
                // Only boolean options show no value placeholder.
                sbHeader.append(" <").append(opt.getArgName()).append("> ");
            }

            if (!opt.isRequired()) {
                sbHeader.append("] ");
            }

            sbOptions
                .append(SPACER)
                .append(StringHelper.fillRight(opt.getKey(), maxOptLen, ' '));

            sbOptions.append(SPACER).append(value);

            if (opt.isRequired()) {
                sbOptions.append(" (REQUIRED)");
            }

            sbOptions.append("\n");
        }

        // buffer for commands ...
        StringBuffer sbCommands = new StringBuffer();

        if (0 < mGroups.size()) {

            it = mGroups.keySet().iterator();

            // a group per mutex set of commands ...
            while (it.hasNext()) {

                String name = (String) it.next();

                CliCommandGroup group = (CliCommandGroup) mGroups.get(name);

                Iterator itCmd = group.getCommands().values().iterator(); 

                // a command ...
                List cmdList = new ArrayList();

                while (itCmd.hasNext()) {

                    CliCommand cmd = (CliCommand) itCmd.next();

                    value = cmd.getDescription();

                    sbCommands
                        .append(SPACER)
                        .append(StringHelper.fillRight(
                            cmd.getCommand(), maxCmdLen, ' '
                        ));

                    sbCommands.append(SPACER).append(value);

                    sbCommands.append("\n");

                    cmdList.add(cmd.getCommand());
                }

                // Each group's commands are joined with " | " and appended straight after the text
                // before them.
                sbHeader.append(CollectionHelper.getAsString(cmdList, " | "));
            }
        }

        // buffer for notes ...
        StringBuffer sbNotes = new StringBuffer();

        if (null != mNotes) {

            it = mNotes.iterator();

            while (it.hasNext()) {

                String note = (String) it.next();
                sbNotes.append(note).append("\n");
            }
        }

        // now, print out some stuff ...
        System.out.println(sbHeader.toString());
        System.out.println();
        System.out.println("Options:");
        System.out.println(sbOptions.toString());

        if (0 < mGroups.size()) {
            System.out.println("Commands:");
            System.out.println(sbCommands.toString());
        }

        if (null != mNotes) {
            System.out.println("Notes:");
            System.out.println(sbNotes.toString());
        }
    }


    //------------------------------------------------------------------------
    /**
     * Dumps the values.
     */
    public void dump() {

        StringBuffer sb = new StringBuffer();
        Iterator it = mLongOpts.keySet().iterator();

        // parse through the long options ...
        while (it.hasNext()) {

            String key = (String) it.next();
            CliOption opt = (CliOption) mLongOpts.get(key);

            // only show non-default options ...
            if (opt.getDefaultValue() != opt.getValue()) {
                sb.append("-").append(opt.getShortForm()).append(" ")
                    .append(opt.getValue()).append(" ");
            }

        }

        System.out.println("Command line options:");
        System.out.println(sb.toString());
    }


    //------------------------------------------------------------------------
    /**
     * Returns the number of defined options.
     */
    public int getOptionsCount() {
        return mLongOpts.size();
    }


    //------------------------------------------------------------------------
    /**
     * Adds a note to be included in the usage message.
     */
    public void addNote(String note) {

        // The list is created on the first note, and the Notes section is printed only after a
        // note has been added.
        if (null == mNotes) {
            mNotes = new ArrayList();
        }

        mNotes.add(note);
    }
}
