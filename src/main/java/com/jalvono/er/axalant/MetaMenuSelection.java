package com.jalvono.er.axalant;

import com.jalvono.share.trace.Trace;
import com.jalvono.share.util.StringIterator;
import com.jalvono.share.util.StringList;

import java.util.StringTokenizer;

/**
 * This Class holds the data of a single selection (Axalant-menu-selection) of an Axalant-Meta-Menu.
 * 
 * @see MetaMenu
 */
public class MetaMenuSelection
{
    /**
     * Prefix of combo-box-@-values.
     */
    public static final String CBOX_PREFIX = "@CBOX-";

    /**
     * Prefix of editable-combo-box-@-values.
     */
    public static final String EBOX_PREFIX = "@EBOX-";

    /**
     * Macro-Name for "Pseudo-Lines"
     */
    public static final String USX_LINE = "@LINE";

    /**
     * This is a Menu/Toolbar-Selection-Name to be catched and treated as a Line.
     */
    public static final String SEL_BVB_BAS_LINE = "BVB_BAS_LINE";

    /**
     * This is a Menu/Toolbar-Selection-Name to be catched and treated as a Line.
     */
    public static final String SEL_EDB_BAS_LINE = "EDB-BAS-LINE";

    /**
     * Prefix for all Menu-Lines in MenuBar ("EDB-BAS-LINE-NNN") to be treated equal to
     * "EDB-BAS-LINE".
     */
    public static final String SEL_PREFIX_EDB_BAS_LINE = SEL_EDB_BAS_LINE + "-";

    /**
     * Prefix for all ToolBar-Lines, in mode: ("EDB-BAS-LIN@<Mode>")
     */
    public static final String SEL_PREFIX_EDB_BAS_LINE_MODE = "EDB-BAS-LIN@";

    /**
     * Prefix for Top-Level-Menues : "TOP@MAS" --> top area menu-bar
     */
    public static final String PAR_TOPMAS = "TOP@MAS";

    /**
     * Prefix for Top-Level-Menues : "TOP@WIN" --> pop-up window menu
     */
    public static final String PAR_TOPWIN = "TOP@WIN";

    /**
     * Prefix for Top-Level-Menues : "WINDOW" --> window menu
     */
    public static final String PAR_WINDOW = "WINDOW";

    /**
     * Prefix for Top-Level-Menues : "VIEWBAR" ---> toolbar menu
     */
    public static final String PAR_VIEWBAR = "VIEWBAR";

    /**
     * Prefix for Top-Level-Menues : "VIEWWIN" -> window menu
     */
    public static final String PAR_VIEWWIN = "VIEWWIN";

    /**
     * For Button mask_field_actions catching
     */
    public static final String SEL_TAKE_ENTRY = "TAKE_ENTRY";

    /**
     * For Button mask_field_actions catching
     */
    public static final String USX_TAKE_ENTRY = "take_entry";

    /**
     * For Button mask_field_actions catching
     */
    public static final String SEL_CLEAR_ENTRY = "CLEAR_ENTRY";

    /**
     * For Button mask_field_actions catching
     */
    public static final String USX_CLEAR_ENTRY = "clear_entry";

    public static final String SEL_MENU_TAKE = "EDB-MEN-TAK";

    public static final String USX_MENU_TAKE = "menu_take";

    public static final String SEL_MENU_ABORT = "EDB-BAS-ABO";

    public static final String USX_MENU_ABORT = "menu_abort";

    /**
     * This Menu-Selection is an empty entry.
     */
    public static final int T_SEL_EMPTY = 0;

    /**
     * This Menu-Selection is an Axalant-userexit.
     */
    public static final int T_SEL_USX = 1;

    /**
     * This Menu-Selection is an Axalant-Macro
     */
    public static final int T_SEL_MACRO = 2;

    /**
     * This Menu-Selection is a Sub-"Menu".
     */
    public static final int T_SEL_COMPONENT = 3;

    /**
     * The name of the menu-selection. <br> e.g. "MAS_EVT_MAS", "BVB_BAS_LINE", etc...
     */
    private String theName;

    /**
     * The text of the menu-selection e.g. "Datein", "@MACRO(...)", "Dateien", etc... <br> It
     * may contain '>' or '|' characters separating the value from further informations.
     */
    private String theText;

    /**
     * The text of the menu-selection with removed quoting e.g. "Datein", "@MACRO(...)", "Dateien",
     * etc...
     */
    private String theVisualText;

    /**
     * The name of the icon-file to be used for this menu-selection e.g. "org.suchtext_aktuelles",
     * "com.jalvono.feneditor.conact_org", etc...
     */
    private String theIconName;

    /**
     * The pure Axalant-Macro-Name or userexit-name also mask-commands! <br> e.g. "@LINE",
     * "@PROGRAM", "navigate_next", etc...
     */
    private String theUsx;

    /**
     * The parameter/argument-list of the Axalant-Macro/Userexit <br> e.g. "~/~/REMARK/LISTPOS",
     * "~/~/ORG", "NEXT", etc...
     */
    private String theParam;

    /**
     * Tip = short usage-hint
     */
    private String theTip;

    /**
     * Dynamic-Menu-Name
     */
    private String theMenuName;

    /**
     * One of the <tt>T_SEL_</tt>-values constants.
     */
    private int theType;

    /**
     * The internal selection-row = comm-id of the menu-selection
     */
    private int theRow;

    /**
     * true for buttons, else false
     */
    private boolean theButtonFlag;

    /**
     * The Axalant Meta-menu that holds this Menu-Selection.
     */
    private MetaMenu theMenu;

    /**
     * The sub menu to this entry or null.
     */
    private MetaMenu theSubMenu;

    /**
     * The type of the menu (one of MenuTypeEnum).
     */
    private MenuTypeEnum theMenuType;

    /**
     * The userexit-call created from new UsxCall( this ).
     */
    private UsxCall theUsxCall;

    /**
     * The userexit-parameters created from the parameter of a macro-table/usx-table entry.
     */
    private UsxParam theUsxParam;

    /**
     * The geometry for this selection
     */
    private Geometry theGeometry;

    /**
     * visibility in EDT/Search/QBE
     */
    private String theEditMode = MaskEditModeEnum.ALL.getString();

    /**
     * Creates the menu-selection-informations by a MenuMapper.
     * 
     * @param parent
     *            The parent Axalant-Menu-Object which contains all menu-field-entries
     * @param row
     *            id of the menu
     * @param oList
     *            -iterator module to retrieve the next string-values from
     * @param oType
     *            the type of the menu
     */
    MetaMenuSelection( MetaMenu parent, int row, StringList oList, MenuTypeEnum oType )
    {
        this( parent, row, oList, oType, false );
    }

    /**
     * Creates the menu-selection-informations by a MenuMapper.
     * 
     * @param parent
     *            The parent Axalant-Menu-Object which contains all menu-field-entries
     * @param row
     *            id of the menu
     * @param oList
     *            -iterator module to retrieve the next string-values from
     * @param oType
     *            the type of the menu
     * @param bButton
     *            true for buttons, else false
     */
    MetaMenuSelection( MetaMenu parent, int row, StringList oList, MenuTypeEnum oType, boolean bButton )
    {
        this( parent, row, oList.stringIterator(), oType, bButton );
    }

    /**
     * Creates the menu-selection-informations by a MenuMapper.
     * 
     * @param parent
     *            The parent Axalant-Menu-Object which contains all menu-field-entries
     * @param row
     *            the id/row of the menu
     * @param it
     *            -iterator to retrieve the next string-values from
     * @param type
     *            the type of the menu
     * @param buttonFlag
     *            true for buttons, else false
     */
    MetaMenuSelection( MetaMenu parent, int row, StringIterator it, MenuTypeEnum type, boolean buttonFlag )
    {
        // The selection type is not read from the row; initMembers derives it from the fields read
        // here.
        boolean isTraced = Trace.isTraced( this );
        if( isTraced )
        {
            enter( null, "row=" + row + ", type=" + type + ", button=" + buttonFlag );
        }

        theMenu = parent;
        theRow = row;
        theMenuType = type; // PLMEN, MASEN, QBEEN, etc...
        theButtonFlag = buttonFlag;
        // Columns are read in a fixed order: name, text, usx, param, tip, four geometry values,
        // then the dynamic menu name. Missing trailing columns give null rather than an exception.
        theName = nextString( it );
        theText = nextString( it );
        theUsx = nextString( it ); // MacroName
        theParam = nextString( it ); // Macro Parameter
        theTip = nextString( it ); // Macro tip
        theGeometry = readGeometry( it ); // macro geometry
        theMenuName = nextString( it ); // macro dynamic sub-menu-name
        // The menu name is never null after construction, while other fields may be; the getters
        // map null to "".
        if( theMenuName == null )
        {
            theMenuName = "";
        }
        initMembers();
        if( isTraced )
        {
            trcMsg( "Created menu selection " + this + "\n" );
        }
        leave( null, "" );
    }

    /**
     * Creates a menu-selection that opens the given sub menu.
     */
    MetaMenuSelection( MetaMenu parent, int row, String name, String label, MetaMenu subMenu )
    {
        theMenu = parent;
        theRow = row;
        // This must come before the assignments below. setSubMenu also sets name, text, usx and
        // param from the sub-menu, and the row's own name and label then replace them.
        setSubMenu( subMenu );
        theGeometry = new Geometry(); // default
        // initMembers recomputes the type. "@NEXT" starts with '@', so the type stays T_SEL_MACRO
        // unless the name starts with "@MENU".
        theType = T_SEL_MACRO;
        theName = name;
        theText = label;
        theUsx = "@NEXT";
        theParam = subMenu.getName();
        initMembers();
    }

    protected void initMembers()
    {
        // Usx and param are trimmed before the type is derived, so blank values count as empty.
        if( theUsx != null )
        {
            theUsx = theUsx.trim();
        }
        if( theParam != null )
        {
            theParam = theParam.trim();
        }
        // A blank tip is stored as null.
        if( theTip != null && theTip.trim().length() == 0 )
        {
            theTip = null;
        }

        // #<ICON_NAME>:TEXT
        if( theText != null && theText.startsWith( "#" ) )
        {
            // Example: "#org.open.gif:Open" gives icon "org.open" and text "Open". Without ':' the
            // whole rest is the icon name and the text becomes null. The extension after the last
            // '.' is dropped unless that dot is the first character.
            int iPos = theText.indexOf( ':' );
            if( iPos > 0 )
            {
                theIconName = theText.substring( 1, iPos );
                theText = theText.substring( iPos + 1 );
            }
            else
            {
                theIconName = theText.substring( 1 );
                theText = null;
            }
            iPos = theIconName.lastIndexOf( '.' );
            if( iPos > 0 )
            {
                theIconName = theIconName.substring( 0, iPos );
            }
        }

        // Runs after the icon prefix was removed, so the visual text never contains it.
        theVisualText = removeQuoteChars( theText ); // remove quotation-'\' before '>' and '|'

        // Type:
        if( theName.startsWith( "@MENU" ) )
        // Component - a sub menu
        {
            // The "@MENU" name prefix is checked first and overrides any usx or param.
            theType = T_SEL_COMPONENT;
        }
        else
            // one of the 3 types: empty, macro, userexit
            if( theUsx != null && theUsx.length() != 0 )
                // machro/usx available
            {
                // A usx starting with '@' is a macro. Anything else, including mask commands, is a
                // userexit.
                if( theUsx.charAt( 0 ) == '@' ) // if it is an Axalant-Macro
                {
                    theType = T_SEL_MACRO;
                }
                else
                // or a Axalant-usx or -maskCommand?
                {
                    theType = T_SEL_USX;
                }
            }
            else
                // no macro/usx available
                if( theParam != null && theParam.indexOf( '/' ) != -1 )
                // macro-table/usx-table entry?
                {
                    // A param containing '/' without a usx is a table entry. Its UsxParam is built
                    // from the whole parameter before the split below.
                    theUsxParam = new UsxParam( theParam );
                    int iBlank = (( theParam == null ) ? ( -1 ) : theParam.indexOf( ' ' ));
                    // Example: "myusx ~/~/ORG" gives usx "myusx" and param "~/~/ORG". Without a
                    // blank the whole text becomes the usx and the param is empty.
                    if( iBlank != -1 )
                    // normally a <usx> <params>
                    {
                        theUsx = theParam.substring( 0, iBlank );
                        theParam = theParam.substring( iBlank + 1 );
                        trcMsg( "Empty selection, splitted parameter: usx=" + theUsx + ", param=" + theParam );
                    }
                    else
                    {
                        theUsx = theParam;
                        theParam = "";
                    }
                    theType = T_SEL_USX;
                }
                else
                    if( theName.equals( SEL_MENU_TAKE ) )
                    {
                        trcMsg( "Found " + SEL_MENU_TAKE + ", adding userexit " + USX_MENU_TAKE + "\n" );
                        // These fixed selection names get a built-in userexit even though the row
                        // names none.
                        theUsx = USX_MENU_TAKE;
                        theType = T_SEL_USX;
                    }
                    else
                        if( theName.equals( SEL_MENU_ABORT ) )
                        {
                            trcMsg( "Found " + SEL_MENU_ABORT + ", adding userexit " + USX_MENU_ABORT + "\n" );
                            theUsx = USX_MENU_ABORT;
                            theType = T_SEL_USX;
                        }
                        else
                            if( theName.equals( SEL_TAKE_ENTRY ) )
                            {
                                trcMsg( "Found " + SEL_TAKE_ENTRY + ", adding userexit " + USX_TAKE_ENTRY + "\n" );
                                theUsx = USX_TAKE_ENTRY;
                                theType = T_SEL_USX;
                            }
                            else
                                if( theName.equals( SEL_CLEAR_ENTRY ) )
                                {
                                    trcMsg( "Found " + SEL_CLEAR_ENTRY + ", adding userexit " + USX_CLEAR_ENTRY + "\n" );
                                    theUsx = USX_CLEAR_ENTRY;
                                    theType = T_SEL_USX;
                                }
                                else
                                // neither macro/usx nor list-entry-icon
                                {
                                    trcMsg( "Empty selection: param=" + theParam );
                                    // Line names, or a row where usx, param, icon and text are all
                                    // empty, become "@LINE" macros. A row with only an icon or a
                                    // text stays T_SEL_EMPTY.
                                    if( theName.equals( SEL_BVB_BAS_LINE ) || theName.equals( SEL_EDB_BAS_LINE ) || theName.startsWith( SEL_PREFIX_EDB_BAS_LINE ) || theName.startsWith( SEL_PREFIX_EDB_BAS_LINE_MODE ) || !( ( theUsx != null && theUsx.length() != 0 ) || ( theParam != null && theParam.length() != 0 ) || ( theIconName != null && theIconName.length() != 0 ) || ( theText != null && theText.length() != 0 ) ) )
                                        // deemed as line-entry: if SEL_EDB_BAS_LINE, SEL_BVB_BAS_LINE,
                                        // "EDB-BAS-LINE-NNN", "EDB-BAS-LIN@<Mode>" or none of the above values is set
                                    {
                                        trcMsg( "Detected LINE selection " + theName + "\n" );
                                        theType = T_SEL_MACRO;
                                        theUsx = USX_LINE;
                                    }
                                    else
                                    // really empty entry (no macro, neither userexit, maybe only icon-name or icon-text!)
                                    {
                                        theType = T_SEL_EMPTY;
                                    }
                                }
        // The text after the last '@' is the edit mode, e.g. "SAVE@XY" gives "XY". A single '@' at
        // index 0, as in a "@MENU" name, is ignored and the mode stays ALL.
        int pos = theName.lastIndexOf( '@' );
        if( pos > 0 )
        {
            theEditMode = theName.substring( pos + 1 );
        }
    }

    /**
     * @return The name of the menu-selection. <br> e.g. "MAS_EVT_MAS", "BVB_BAS_LINE", etc...
     */
    public String getName()
    {
        return ( theName == null ) ? "" : theName;
    }

    /**
     * @return The name of the sub menu
     */
    public String getMenuName()
    {
        return ( theMenuName == null ) ? "" : theMenuName;
    }

    /**
     * @return The text of the menu-selection e.g. "Datein", "@MACRO(...)", "Dateien", etc...
     */
    public String getText()
    {
        return ( theText == null ) ? "" : theText;
    }

    /**
     * @return The text of the menu-selection without quoting, e.g. "Datein", "@MACRO(...)",
     *         "Dateien", etc...
     */
    public String getVisualText()
    {
        return ( theVisualText == null ) ? "" : theVisualText;
    }

    /**
     * Index-safe string-iterator: @return the next string from iterator or null
     */
    private static String nextString( StringIterator it )
    {
        return it.hasNext() ? it.nextString() : null;
    }

    /**
     * @return eqivalent string without the quotation characters before '>' and '|'.
     */
    private static String removeQuoteChars( String aText )
    {
        String result = null;
        if( aText != null )
        {
            StringBuffer strBuf = new StringBuffer( aText );
            for( int i = 0; i < strBuf.length(); i++ )
            {
                // Only a backslash directly before '>' or '|' is removed. The index then points at
                // that separator, which is kept. Example: "TAB\>" becomes "TAB>".
                if( ( strBuf.charAt( i ) == '\\' ) && ( strBuf.length() > i + 1 ) && ( strBuf.charAt( i + 1 ) == '>' || strBuf.charAt( i + 1 ) == '|' ) )
                {
                    strBuf.deleteCharAt( i ); // remove quotation
                }
            }
            result = strBuf.toString();
        }
        return result;
    }

    /**
     * @return the value of the menuText (non-quoted). <br> The text is cut to the width of the
     *         field and ends before the first '>' or '|' separator that is not quoted by a
     *         leading '\'. Trailing spaces are removed. <p> Some examples: <br>
     *         <table>
     *         <tr><td>TAB\></td> <td>-</td><td>TAB></td></tr>
     *         <tr><td>BE|CAREFUL</td> <td>-</td><td>BE</td></tr>
     *         </table>
     */
    public static String getFieldValue( MetaField aField, String text )
    {
        Trace.enter( MetaMenuSelection.class, "getFieldValue", " text = " + text );
        StringBuffer result;
        // The text is cut to the virtual width, or to the width if the virtual width is not
        // positive. This happens before quoting is resolved, so backslashes count toward the
        // width.
        int virWidth = aField.getGeometry().getVirtualWidth();
        if( virWidth <= 0 )
        {
            virWidth = aField.getGeometry().getWidth();
        }
        // With a width of 0 the result is empty.
        text = text.substring( 0, ( Math.min( text.length(), virWidth )));
        StringTokenizer tokenizer = new StringTokenizer( text, ">|", true );
        result = new StringBuffer( text.length() );
        boolean stop = false;
        while( tokenizer.hasMoreTokens() && !stop )
        {
            result.append( tokenizer.nextToken() );
            Trace.trcMsg( MetaMenuSelection.class, " temporary result = '" + result + "'\n" );
            if( tokenizer.hasMoreTokens() )
            // more separators behind theValue?
            {
                // A token ending in '\' quotes the separator that follows. The backslash is
                // dropped, the separator is kept, and reading goes on. Example: "A\>B|C" gives
                // "A>B".
                if( result.charAt( result.length() - 1 ) == '\\' )
                // quoted limiter?
                {
                    removeLastChar( result ); // remove the quotation character itself
                    // add the quoted limiter '>|' to the result by adding the next token
                    result.append( tokenizer.nextToken() );
                    Trace.trcMsg( MetaMenuSelection.class, "result (limter quoted) = '" + result + "'\n" );
                }
                else
                {
                    // An unquoted separator ends the value; the rest is further information.
                    stop = true; // the last value part
                }
            }
        }
        Trace.trcMsg( MetaMenuSelection.class, "result with spaces = '" + result + "'\n" );
        // Only trailing spaces are removed; leading spaces stay.
        while(( result.length() > 0 ) && ( result.charAt( result.length() - 1 ) == ' ' ) )
        {
            removeLastChar( result );
        }
        Trace.trcMsg( MetaMenuSelection.class, "result = '" + result + "'\n" );
        return result.toString();
    }

    /**
     * @return the value of the menuText (non-quoted), see {@link #getFieldValue(MetaField, String)}.
     */
    public String getFieldValue( MetaField aField )
    {
        return getFieldValue( aField, getText() );
    }

    /**
     * Removes last char from string.
     */
    private static StringBuffer removeLastChar( StringBuffer buf )
    {
        if( buf.length() > 0 )
        {
            buf.deleteCharAt( buf.length() - 1 );
        }
        return buf;
    }

    /**
     * @return The name of the icon-file to be used for this menu-selection e.g.
     *         "org.suchtext_aktuelles", "com.jalvono.feneditor.conact_org", etc...
     */
    public String getIconName()
    {
        return ( theIconName == null ) ? "" : theIconName;
    }

    /**
     * @return usx description or tip...
     */
    public String getTip()
    {
        // While tracing, the tip shows the userexit call and may build it as a side effect.
        return ( Trace.isTraced( this ) && getUsxCall() != null ) ? getUsxCall().toString() // hint w/ detail
                        : theTip; // standard tip
    }

    /**
     * @return The pure Axalant-Macro-Name or userexit-name also mask-commands! <br> e.g. "@LINE",
     *         "@PROGRAM", "navigate_next", etc...
     */
    public String getUsx()
    {
        return ( theUsx == null ) ? "" : theUsx;
    }

    /**
     * @return the parameter/argument-list of the Axalant-Macro/Userexit <br> e.g.
     *         "~/~/REMARK/LISTPOS", "~/~/ORG", "NEXT", etc...
     */
    public String getParam()
    {
        return ( theParam == null ) ? "" : theParam;
    }

    /**
     * @return the type of the menu (one of MenuTypeEnum).
     */
    public MenuTypeEnum getMenuType()
    {
        return theMenuType;
    }

    /**
     * @return the menu-usx-call structure for this menu-entry or null, if on error
     */
    public UsxCall getUsxCall()
    {
        // Created lazily, and never for texts starting with "@TABT:" or "@FOLD3BUMP:". When
        // construction fails the field stays null, so each later call tries again and logs again.
        if( theUsxCall == null && !getText().startsWith( "@TABT:" ) && !getText().startsWith( "@FOLD3BUMP:" ) )
        {
            try
            {
                theUsxCall = new UsxCall( this );
            } catch( Throwable t )
            {
                errMsg( "Unable to create userexit call for menu selection: " + t + "\n" );
                Trace.printStackTrace( t );
            }
        }
        return theUsxCall;
    }

    /**
     * @return the userexit-parameter.
     */
    public UsxParam getUsxParam()
    {
        // Table entries use the parameter parsed in initMembers. Other entries fall back to the
        // userexit call, which may be null.
        return ( theUsxParam != null ) ? theUsxParam : getUsxCall();
    }

    /**
     * @return The AxalantMeta-menu/combo-box that holds this Menu-Selection.
     */
    public MetaMenu getParent()
    {
        return theMenu;
    }

    /**
     * @return One of the <tt>T_SEL_</tt>-values constants.
     */
    public int getType()
    {
        return theType;
    }

    /**
     * @return The internal selection-row = comm-id of the menu-selection
     */
    public int getRow()
    {
        return theRow;
    }

    /**
     * @return true for buttons, else false
     */
    public boolean isButton()
    {
        return theButtonFlag;
    }

    /**
     * @return true if the name starts with "@CBOX-" or "@EBOX-" (editable combo boxes), else false.
     * @see MetaMenuSelection#CBOX_PREFIX
     * @see MetaMenuSelection#EBOX_PREFIX
     */
    public boolean isComboBox()
    {
        return theName.startsWith( CBOX_PREFIX ) || theName.startsWith( EBOX_PREFIX );
    }

    /**
     * @return true if the name starts with "@EBOX-" (editable combo boxes), else false.
     * @see MetaMenuSelection#EBOX_PREFIX
     */
    public boolean isEditableComboBox()
    {
        return theName.startsWith( EBOX_PREFIX );
    }

    /**
     * @return true if this is an empty entry, else false
     */
    public boolean isEmpty()
    {
        return ( theType == T_SEL_EMPTY );
    }

    /**
     * @return true if this is an Axalant macro, else false
     */
    public boolean isMacro()
    {
        return ( theType == T_SEL_MACRO );
    }

    /**
     * @return true if this is a userexit call, else false
     */
    public boolean isUsx()
    {
        return ( theType == T_SEL_USX );
    }

    /**
     * @return true if this is another menu/component entry else false
     */
    public boolean isComponent()
    {
        return ( theType == T_SEL_COMPONENT );
    }

    /**
     * @return true if this is a "pseudo-line" entry - a line on macro (and no userexit) base!
     * @see com.jalvono.er.axalant.MetaMenuSelection#USX_LINE
     */
    public boolean isLine()
    {
        // A macro always has a non-null usx: it starts with '@', was set to "@LINE", or is "@NEXT"
        // from setSubMenu.
        return ( isMacro() && theUsx.equals( USX_LINE ));
    }

    /**
     * @return true if this is the "@NEXT" macro
     */
    public boolean isNext()
    {
        return isMacro() && theUsx.equals( "@NEXT" );
    }

    /**
     * @return The pre-loaded sub menu this entry or null
     */
    public MetaMenu getSubMenu()
    {
        if( theSubMenu == null && isNext() )
        {
            // Loaded on first use for "@NEXT" entries that had none preloaded. The param holds the
            // sub-menu name, the parent's menu type is used, and it is never read as a button.
            theSubMenu = theMenu.getAxalantRepository().createMetaMenu( getParam(), theMenu.getMenuType(), false );
        }
        return theSubMenu;
    }

    /**
     * Sets the pre-loaded sub menu.
     */
    void setSubMenu( MetaMenu subMenu )
    {
        enter( "setSubMenu", "menu=" + subMenu );
        // Overwrites name, text, usx and param, so callers that need their own name or label must
        // set it afterwards.
        theSubMenu = subMenu;
        theName = subMenu.getName();
        theText = theName;
        theMenuType = subMenu.getMenuType();
        theButtonFlag = subMenu.isButton();
        theUsx = "@NEXT";
        theParam = theName;
        leave( "setSubMenu", "" );
    }

    /**
     * @return true if this menu-selection has an icon (i.e. text starts with '#'), else false.
     */
    public boolean hasIcon()
    {
        return ( getIconName().length() > 0 );
    }

    /**
     * @return true if this menu-selection is a component-tab (i.e. text starts with '@TABT:'),
     *         else false.
     */
    public boolean isTab()
    {
        return getText().startsWith( "@TABT:" );
    }

    /**
     * @param mode
     *            the edit mode
     * @return visibility in EDT/Search/QBE
     */
    public boolean isVisible( MaskEditModeEnum mode )
    {
        boolean isVisible;
        // Only EDT menu types are ever visible.
        if( getMenuType().isEDT() )
        {
            if( mode == MaskEditModeEnum.ALL )
            {
                // A request for ALL matches only selections whose mode is ALL.
                isVisible = ( theEditMode.equals( MaskEditModeEnum.ALL.getString() ) );
            }
            else
            {
                // A specific mode matches ALL or any edit mode containing its string, so one mode
                // value can list several modes.
                isVisible = ( theEditMode.equals( MaskEditModeEnum.ALL.getString() ) || theEditMode.indexOf( mode.getString() ) != -1 );
            }
        }
        else
        {
            isVisible = false;
        }
        return isVisible;
    }

    /**
     * @return the geometry for this selection
     */
    public Geometry getGeometry()
    {
        // Callers get a clone, not the stored geometry.
        return (Geometry) theGeometry.clone();
    }

    /**
     * @return this menu-selection info (jus for debug-purposes coded).
     */
    public String toString()
    {
        return theName + "[text=" + theText + ", icon=" + theIconName + ", usx=" + theUsx + ", par=" + theParam + ", type=" + theType + ", mode=" + theEditMode + ", menu=" + theMenuName + ", geo=" + theGeometry + " ]";
    }

    /**
     * read attribute definition
     */
    protected Geometry readGeometry( StringIterator it )
    {
        Geometry geometry = null;
        // Four values are consumed whenever any column remains, even if they do not parse, so the
        // menu name after them is still read from its own column. A short row yields nulls,
        // parseInt fails, and the default geometry is used.
        if( it.hasNext() )
        {
            String[] values = { nextString( it ), nextString( it ), nextString( it ), nextString( it ) };
            try
            {
                geometry = new Geometry( Integer.parseInt( values[0] ), Integer.parseInt( values[1] ),
                                Integer.parseInt( values[2] ), Integer.parseInt( values[3] ),
                                0, 0 );
            }
            catch( Throwable t )
            {
                // ignore invalid geometry, the default is used
            }
        }
        return ( geometry != null ) ? geometry : new Geometry();
    }

    /**
     * @see com.jalvono.share.trace.Trace#fatalMsg(java.lang.Object, java.lang.String)
     */
    protected void fatalMsg( String msg )
    {
        Trace.fatalMsg( this, msg );
    }

    /**
     * @see com.jalvono.share.trace.Trace#errMsg(java.lang.Object, java.lang.String)
     */
    protected void errMsg( String msg )
    {
        Trace.errMsg( this, msg );
    }

    /**
     * @see com.jalvono.share.trace.Trace#warnMsg(java.lang.Object, java.lang.String)
     */
    protected void warnMsg( String msg )
    {
        Trace.warnMsg( this, msg );
    }

    /**
     * @see com.jalvono.share.trace.Trace#infoMsg(java.lang.Object, java.lang.String)
     */
    protected void infoMsg( String msg )
    {
        Trace.infoMsg( this, msg );
    }

    /**
     * @see com.jalvono.share.trace.Trace#trcMsg(java.lang.Object, java.lang.String)
     */
    protected void trcMsg( String msg )
    {
        Trace.trcMsg( this, msg );
    }

    /**
     * @see com.jalvono.share.trace.Trace#dbgMsg(java.lang.Object, java.lang.String)
     */
    protected void dbgMsg( String msg )
    {
        Trace.dbgMsg( this, msg );
    }

    /**
     * @see com.jalvono.share.trace.Trace#enter(java.lang.Object, java.lang.String, java.lang.String)
     */
    protected void enter( String method, String params )
    {
        Trace.enter( this, method, params );
    }

    /**
     * @see com.jalvono.share.trace.Trace#leave(java.lang.Object, java.lang.String, java.lang.String)
     */
    protected void leave( String method, String msg )
    {
        Trace.leave( this, method, msg );
    }

    /**
     * @see com.jalvono.share.trace.Trace#leave(java.lang.Object, java.lang.String, java.lang.Exception)
     */
    protected void leave( String method, Exception e )
    {
        Trace.leave( this, method, e );
    }

    /**
     * @see com.jalvono.share.trace.Trace#isTraced(java.lang.Object)
     */
    protected boolean isTraced()
    {
        return Trace.isTraced( this );
    }

    /**
     * @see com.jalvono.share.trace.Trace#isDebugged(java.lang.Object)
     */
    protected boolean isDebugged()
    {
        return Trace.isDebugged( this );
    }
}
