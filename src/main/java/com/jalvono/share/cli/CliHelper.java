package com.jalvono.share.cli;

/**
 * The CliHelper class is a simple helper class to aid in reading and parsing
 * command line arguments.
 */
public final class CliHelper {

    //------------------------------------------------------------------------
    /** CliParser instance. */
    private static CliParser sParser = null;

    /** CliOption for dealing with help. */
    private static CliOption sHelpOption = null;


    //------------------------------------------------------------------------
    /**
     * Do not allow instantiation.
     */
    private CliHelper() {}


    //------------------------------------------------------------------------
    /**
     * Creates an instance of CliParser and establishes this single instance for
     * later use.
     *
     * @param   name    the name of the application.
     * @return  a CliParser instance to use.
     */
    public static CliParser createParser(String name) {

        // Later calls return the first parser and ignore the new name.
        if (null != sParser) {
            return sParser;
        }

        // The help option is registered on every parser made here. sHelpOption and sParser must
        // therefore be set together, because parseCmdLine reads sHelpOption.
        sParser = new CliParser(name);
        sHelpOption = new CliBooleanOption(
            "h", "help", "Shows this help", false
        );
        sParser.addOption(sHelpOption);

        return sParser;
    }


    //------------------------------------------------------------------------
    /**
     * Creates an instance of CliParser and establishes this single instance for
     * later use.
     *
     * @param   product     the product name.
     * @param   application the application name.
     * @return  a CliParser instance to use.
     */
    public static CliParser createParser(String product, String application) {
        // For example, product "tool" and application "run" give the name "tool run".
        return createParser(new StringBuffer()
            .append(product)
            .append(" ")
            .append(application).
        toString());
    }


    //------------------------------------------------------------------------
    /**
     * This is a convenience method which handles a lot of the menial work of
     * processing a command line.
     *
     * @param   cmdLineParser   the CliParser to use for parsing.
     * @param   args            the command line arguments.
     * @return  true if the command line options parsed ok, and we were not asked
     *          for help; false otherwise.
     */
    public static boolean parseCmdLine(CliParser cmdLineParser, String[] args) {

        boolean goodArgs = true;

        try {

            // Each handled failure prints one line to stderr and marks the arguments bad. Control
            // still continues to the help check and the usage output.
            cmdLineParser.parse(args);
        }
        catch (CliIllegalOptionValueException iove) {

            // For example, for an integer option c/count given "abc" this prints: Illegal value
            // for option '-c, --count <count>': abc
            System.err.println(new StringBuffer()
                .append("\nIllegal value for option '")
                .append(iove.getOption().getKey())
                .append("': ")
                .append(iove.getValue()).
            toString());

            goodArgs = false;
        }
        catch (CliUnknownOptionException uoe) {

            System.err.println(new StringBuffer()
                .append("\nUnknown option: ")
                .append(uoe.getOptionName()).
            toString());

            goodArgs = false;
        }
        catch (CliRequiredOptionException roe) {

            System.err.println(new StringBuffer()
                .append("\nOption is required: ")
                .append(roe.getOptionName()).
            toString());

            goodArgs = false;
        }

        boolean showHelp = false;

        try {

            // If the help option holds no value, unboxing throws NullPointerException. That case
            // is treated like bad arguments, so usage is printed.
            showHelp = getBoolean(sHelpOption);
        }
        catch (NullPointerException npe) {
            goodArgs = false;
        }

        // if everything was ok, and we don't want help, then lets move on ...
        if (goodArgs && !showHelp) {
            return true;
        }

        // print some usage info ...
        System.out.println("");
        // Usage is printed both on bad arguments and when help is asked for, and false is returned
        // in both cases.
        cmdLineParser.printUsage();
        return false;
    }


    //------------------------------------------------------------------------
    /**
     * Get a boolean value for the specified option. Note that this is a bit of
     * an artificial Boolean option, since these don't have a boolean value, but
     * rather, the presence of the option on the command line causes the option
     * to be "enabled". In this case, this method returns true.
     *
     * @param   option  CliOption instance.
     */
    public static boolean getBoolean(CliOption option)
        throws IllegalArgumentException {

        // The type is checked before the cast, so a wrong kind of option, or null, gives
        // IllegalArgumentException instead of ClassCastException.
        if (!(option instanceof CliBooleanOption)) {
            throw new IllegalArgumentException("Option must be a BooleanOptions");
        }

        // A null value throws NullPointerException on unboxing.
        return ((Boolean) option.getValue()).booleanValue();
    }


    //------------------------------------------------------------------------
    /**
     * Get a double value for the specified option.
     *
     * @param   option  CliOption instance.
     */
    public static double getDouble(CliOption option)
        throws IllegalArgumentException {

        if (!(option instanceof CliDoubleOption)) {
            throw new IllegalArgumentException("Option must be a DoubleOptions");
        }

        // A null value throws NullPointerException on unboxing.
        return ((Double) option.getValue()).doubleValue();
    }


    //------------------------------------------------------------------------
    /**
     * Get a integer value for the specified option.
     *
     * @param   option  CliOption instance.
     */
    public static int getInteger(CliOption option)
        throws IllegalArgumentException {

        if (!(option instanceof CliIntegerOption)) {
            throw new IllegalArgumentException("Option must be a IntegerOption");
        }

        // A null value throws NullPointerException on unboxing.
        return ((Integer) option.getValue()).intValue();
    }


    //------------------------------------------------------------------------
    /**
     * Get a String value for the specified option.
     *
     * @param   option  CliOption instance.
     */
    public static String getString(CliOption option) 
        throws IllegalArgumentException {

        if (!(option instanceof CliStringOption)) {
            throw new IllegalArgumentException("Option must be a StringOption");
        }

        // Returns null if no value was set; there is no unboxing here.
        return (String) option.getValue();
    }
}
