/*
 * Builds one field definition of a recordset from a token list read out of the repository, keeping
 * it as a read-only holder of layout, access, menu, hook, type and graphic settings. The
 * constructor consumes the tokens strictly in order and then derives the values that depend on
 * them: visibility from the access character, the Java class from the type, the encoded flag from
 * the language suffix, and an optional graphic command read from the name and title. The getters
 * only return the stored values, except for a few checks that combine them, such as focus and mode
 * access. Geometries are returned as clones.
 */
package com.jalvono.er.axalant;

import com.jalvono.er.AttributeTypeEnum;
import com.jalvono.er.RepositoryException;
import com.jalvono.share.trace.Trace;
import com.jalvono.share.util.StringList;

public class MetaField extends AxalantMapEntry {

	public static final String GRAPHBORDERSTYLE_INVALID = "INVALID";
	public static final String GRAPHBORDERSTYLE_SOLID = "SOLID";
	public static final String GRAPHBORDERSTYLE_BUMP = "BUMP";
	public static final String GRAPHBORDERSTYLE_HOLE = "HOLE";
	public static final String GRAPHBORDERSTYLE_DITCH = "DITCH";
	public static final String GRAPHBORDERSTYLE_RIDGE = "RIDGE";
	public static final String FLD_MENU_CHOICE = "C";
	public static final String FLD_MENU_WIDGET = "W";
	public static final String FLD_MENU_MENU = "M";
	public static final String FLD_MENU_LIST = "L";
	public static final String USX_POSTFIX_SKIP_FIELD = "_skp_fld";
	public static final int M_INSERT = 0;
	public static final int M_UPDATE = 1;
	public static final int M_QUERY = 2;
	private static final int M_LAST = 3;
	public static final char ACC_READ = 'r';
	public static final char ACC_WRITE = 'w';
	public static final char ACC_MANDATORY = 'm';
	public static final char ACC_MODE_SPECIFIC = '*';
	public static final char ACC_INVISIBLE = ' ';
	public static final char T_BINARY = 'B';
	public static final char T_CALCULATE = 'C';
	public static final char T_DATE = 'D';
	public static final char T_FLOAT = 'F';
	public static final char T_INTEGER = 'I';
	public static final char T_LOGIC = 'L';
	public static final char T_MONEY = 'M';
	public static final char T_STRING = 'S';
	private boolean theSystemFlag;
	/**
	 * Comes from a lenient parse, so a missing or non-numeric sort token leaves 0.
	 */
	private int theSortDef;
	private Geometry theGeometry;
	private int theVideoDef;
	private char theAccessDef;
	/**
	 * Holds one access character per mode, indexed by M_INSERT, M_UPDATE and M_QUERY, and is only
	 * consulted when theAccessDef is ACC_MODE_SPECIFIC.
	 */
	private char[] theModeAccess;
	private String theMenuName;
	private String theMenuType;
	private String thePreUsx;
	private String thePostUsx;
	private String theHyperUsx;
	private String theFormRenderer;
	private String theFormEditor;
	private String theListRenderer;
	private String theListEditor;
	private String theTitle;
	private String theDescription;
	private AttributeTypeEnum theTypeEnum;
	private String theType;
	private String theFormat;
	private String theCheckDef;
	private String theDefault;
	private Geometry theTitleGeometry;
	private int theTitleVideoDef;
	private boolean theMultiLngFlag;
	private boolean theVisibleFlag;
	private Class<?> theClass;
	private String theName;
	private String theOrgName;
	private GraphicCommandEnum theGraphCommand;
	private int theGraphicBrushThickness;
	private String theGraphBorderStyle; // SOLID/BUMP/HOLE/DITCH/RIDGE or INVALID

	/**
	 * Used to define Fields of Recordsets.
	 */
	MetaField(AxalantRepository repository, StringList fieldList) {
	    // The first token is the field id; every later read uses getNext, so the order of the
	    // reads below must match the token layout exactly.
	    super(repository, fieldList.getFirst());
		if (Trace.isTraced(this)) {
			enter(null, "list=" + fieldList);
		}
		// Lists with fewer than 30 entries are rejected before any parsing, with a
		// RepositoryException.
		if (fieldList.size() < 30) {
			errMsg("Illegal field definition " + fieldList + "\n");
			throw new RepositoryException(
					"Illegal field definition: not enough parameters");
		}

		// Kept before setName can change the name, because getLngShortcut reads the language
		// suffix from this original id.
		theOrgName = getId();
		try {
			theSystemFlag = parseBoolean(fieldList.getNext());
			theSortDef = parseInt(fieldList.getNext(), false);

			theGeometry = new Geometry();
			// The six main geometry values use the strict parseInt, so a non-numeric token here
			// lands in the NumberFormatException handler below; the lenient reads elsewhere turn
			// bad numbers into 0.
			theGeometry.row = parseInt(fieldList.getNext());
			theGeometry.col = parseInt(fieldList.getNext());
			theGeometry.len = parseInt(fieldList.getNext());
			theGeometry.lenVir = parseInt(fieldList.getNext());
			theGeometry.wid = parseInt(fieldList.getNext());
			theGeometry.widVir = parseInt(fieldList.getNext());

			theVideoDef = parseInt(fieldList.getNext(), false);
			theAccessDef = parseAccess(fieldList.getNext());
			// An empty access token becomes ACC_INVISIBLE, which makes the field invisible; a
			// graphic command can still force it visible further down.
			theVisibleFlag = theAccessDef != ACC_INVISIBLE;

			theModeAccess = new char[M_LAST];
			theModeAccess[M_INSERT] = parseAccess(fieldList.getNext());
			theModeAccess[M_UPDATE] = parseAccess(fieldList.getNext());
			theModeAccess[M_QUERY] = parseAccess(fieldList.getNext());

			theMenuName = fieldList.getNext();
			theMenuType = fieldList.getNext();
			// A menu name given with no menu type falls back to a choice menu, so hasMenu then
			// reports true for it.
			if (theMenuType.length() == 0 && theMenuName.length() > 0) {
				theMenuType = FLD_MENU_CHOICE;
			}
			thePreUsx = fieldList.getNext();
			thePostUsx = fieldList.getNext();

			theTitle = fieldList.getNext();
			theDescription = fieldList.getNext();
			theType = fieldList.getNext();
			// Depends on theType having been read on the line above; getTypeId uses its first
			// character.
			theTypeEnum = getAttributeType(getTypeId());
			theFormat = fieldList.getNext();
			theCheckDef = fieldList.getNext();
			theDefault = fieldList.getNext();
			// A blank or whitespace-only default is stored as null, so getDefault returns either a
			// non-blank string or null.
			if (theDefault.trim().length() == 0)
				theDefault = null;
			theTitleGeometry = new Geometry();
			theTitleGeometry.row = parseInt(fieldList.getNext(), false);
			theTitleGeometry.col = parseInt(fieldList.getNext(), false);
			theTitleGeometry.len = parseInt(fieldList.getNext(), false);
			theTitleGeometry.wid = parseInt(fieldList.getNext(), false);

			theTitleVideoDef = parseInt(fieldList.getNext(), false);
			theMultiLngFlag = parseBoolean(fieldList.getNext());
			// A title position of 0/0 means no position was given; row is set to -1 to mark that
			// case.
			if (theTitleGeometry.row == 0 && theTitleGeometry.col == 0) {
				theTitleGeometry.row = -1; // no title position given
			}
			theHyperUsx = fieldList.getNext();
			theFormRenderer = fieldList.getNext();
			theFormEditor = fieldList.getNext();
			theListRenderer = fieldList.getNext();
			theListEditor = fieldList.getNext();
		} catch (NumberFormatException e) {
			errMsg("Illegal field definition " + fieldList + ": " + e + "\n");
			RepositoryException re = new RepositoryException(
					"Illegal field definition: wrong format");
			leave(null, re);
			throw re;
		}

		if (isMultiLng()) {
			// The flag's field initializer at the end of the class runs before this constructor
			// body, so this assignment is kept. For an id such as NAME_DE the repository is asked
			// about "DE".
			theEncodedFlag = repository.isEncodedLanguage(getLngShortcut());
		}
		// Ids ending in ".C_ID" always map to String, whatever their declared type; all others
		// take the class from the type enum.
		if (getId().endsWith(".C_ID")) {
			theClass = String.class;
		} else {
			theClass = theTypeEnum.getClassForType();
		}
		// Must come before setGraphicCommand, which tests getName(). The graphic parse runs
		// outside the try block, so a NumberFormatException thrown there leaves the constructor
		// without being wrapped.
		setName(getId());

		setGraphicCommand();

		// Graphic command fields are visible even when their access character marked them
		// invisible. This step runs after setGraphicCommand, so the TEXT check in there still sees
		// the original visibility.
		if (isGraphicCommand())
			theVisibleFlag = true;

		if (Trace.isTraced(this))
			trcMsg("Created " + "MetaField " + this);
		leave(null, "");
	}

	public String getName() {
		return theName;
	}

	/**
	 * Return the original field name as read from the repository.
	 */
	public String getOrgName() {
		return theOrgName;
	}

	public boolean isSystem() {
		return theSystemFlag;
	}

	public boolean isMultiLng() {
		return theMultiLngFlag;
	}

	/**
	 * Return true if this field contains an encoded string.
	 */
	public boolean isEncoded() {
		return theEncodedFlag;
	}

	/**
	 * Return the optional language used by this field or <code>""</code> if none exists.
	 */
	public String getLngShortcut() {
		String result = "";
		if (isMultiLng()) {
			// Takes the text after the last underscore, for example "DE" from "TITLE_DE"; with no
			// underscore the result stays "".
			int pos = getOrgName().lastIndexOf('_');
			if (pos != -1) {
				result = getOrgName().substring(pos + 1);
			}
		}
		return result;
	}

	public boolean isGraphicCommand() {
		return theGraphCommand != GraphicCommandEnum.INVALID;
	}

	public GraphicCommandEnum getGraphicCommand() {
		return theGraphCommand;
	}

	public int getGraphicBrushThickness() {
		return theGraphicBrushThickness;
	}

	public String getGraphicBorderStyle() {
		return theGraphBorderStyle;
	}

	/**
	 * Test if this field is visible to the end user.
	 */
	public boolean isVisible() {
		return theVisibleFlag;
	}

	/**
	 * Test if this field is read-only.
	 */
	public boolean isReadOnly() {
		return getAccess() == ACC_READ;
	}

	/**
	 * Test if this field should get a pop-up menu.
	 */
	public boolean hasMenu() {
		return getMenuType().equals(FLD_MENU_CHOICE)
				|| getMenuType().equals(FLD_MENU_WIDGET);
	}

	/**
	 * Test if the field should get the focus (by TAB, etc.)
	 */
	public boolean isFocusable() {
		// Menu fields can always take the focus. Other fields need to be visible and must not have
		// USX_POSTFIX_SKIP_FIELD anywhere in their pre hook name.
		return hasMenu()
				|| (isVisible() && getPreUsx().indexOf(USX_POSTFIX_SKIP_FIELD) == -1);
	}

	/**
	 * Return the sorting of this field.
	 */
	public int getSort() {
		return theSortDef;
	}

	/**
	 * Return the low level video definition of this field.
	 */
	public int getVideo() {
		return theVideoDef;
	}

	/**
	 * Return the low level video definition of this field's title.
	 */
	public int getTitleVideo() {
		return theTitleVideoDef;
	}

	/**
	 * Return the general access for the field.
	 */
	public char getAccess() {
		return theAccessDef;
	}

	void copyAccess(MetaField f) {
		final String meth = "copyAccess";
		enter(meth, "f=" + f);
		this.theAccessDef = f.theAccessDef;
		// The array reference is assigned, not copied, so both fields share the same per-mode
		// array afterwards.
		this.theModeAccess = f.theModeAccess;
		leave(meth, "");
	}

	/**
	 * Return the mode specific access for the field.
	 *
	 * @param mode
	 *            defines the access for insert, update, or query mode.
	 */
	public char getModeAccess(int mode) {
		char result;

		// Valid modes are 0 to 2. A general access of '*' defers to the per-mode character, so
		// with '*' and modes "r","w","r", update mode yields 'w'; with a general 'r', every mode
		// yields 'r'.
		if (mode >= M_INSERT && mode < M_LAST) {
			result = theAccessDef == ACC_MODE_SPECIFIC ? theModeAccess[mode]
					: theAccessDef;
		} else {
			throw new IllegalArgumentException("Illegal field mode " + mode);
		}
		return result;
	}

	/**
	 * Return the field title.
	 */
	public String getTitle() {
		return theTitle;
	}

	/**
	 * Return the field description.
	 */
	public String getDescription() {
		return theDescription;
	}

	public AttributeTypeEnum getType() {
		return theTypeEnum;
	}
	public char getTypeId() {
		// A missing or empty type string counts as T_CALCULATE.
		return theType != null && theType.length() > 0 ? theType.charAt(0)
				: 'C';
	}
	public String getTypeLength() {
		// Returns everything after the type letter, for example "40" for "S40", and "" when the
		// type has one character or none.
		return theType.length() <= 1 ? "" : theType.substring(1);
	}

	public String getFormat() {
		return theFormat;
	}

	/**
	 * Returns the new default value or null if there is no default value.
	 */
	public String getDefault() {
		return theDefault;
	}

	/**
	 * Return the string of validation criteria.
	 */
	public String getCheck() {
		return theCheckDef;
	}

	public String getPreUsx() {
		return thePreUsx;
	}

	public String getPostUsx() {
		return thePostUsx;
	}

	public String getHyperUsx() {
		return theHyperUsx;
	}

	public String getFormRenderer() {
		return theFormRenderer;
	}

	public String getFormEditor() {
		return theFormEditor;
	}

	public String getListRenderer() {
		return theListRenderer;
	}

	public String getListEditor() {
		return theListEditor;
	}

	public String getMenuName() {
		return theMenuName;
	}

	public String getMenuType() {
		return theMenuType;
	}

	public Geometry getGeometry() {
		// Hands out a clone rather than the stored object, so callers cannot change this field's
		// layout through the result.
		return (Geometry) theGeometry.clone();
	}

	public Geometry getTitleGeometry() {
		return (Geometry) theTitleGeometry.clone();
	}

	public String toString() {
		StringBuffer s = new StringBuffer(getId());

		s.append(" [title=").append(theTitle);
		s.append(", sort=").append(theSortDef);
		s.append(", type=").append(theType);
		s.append(", system=").append(theSystemFlag);
		s.append(", format=").append(theFormat);
		s.append(", acc=").append(getAccess());
		// The per-mode triple is printed only when the general access is mode specific, because
		// only then is it used.
		if (theAccessDef == ACC_MODE_SPECIFIC) {
			s.append("["
					+ theModeAccess[M_INSERT] + "|"
					+ theModeAccess[M_UPDATE] + "|"
					+ theModeAccess[M_QUERY] + "]");
		}
		s.append(", chk=").append(theCheckDef);
		s.append(", visible=").append(isVisible());
		s.append(", geo=").append(theGeometry);
		s.append(", vid=").append(getVideo());
		s.append(", titlegeo=").append(getTitleGeometry());
		if (isGraphicCommand()) {
			s.append(", graphCommand=").append(theGraphCommand.getString());
			s.append(", graphBrushThickness=")
					.append(theGraphicBrushThickness);
			s.append(", graphBorderStyle=").append(theGraphBorderStyle);
		}
		s.append(", preFld=").append(thePreUsx);
		s.append(", postFld=").append(thePostUsx);
		s.append(", hypFld=").append(theHyperUsx);
		s.append("]");

		return (s.toString());
	}

	public Class<?> getClassForType() {
		return theClass;
	}

	public static AttributeTypeEnum getAttributeType(char typeId) {
		AttributeTypeEnum type;
		// Calculate, money, string and any unknown letter all map to STRING.
		switch (typeId) {
		case T_BINARY:
			type = AttributeTypeEnum.BINARY;
			break;
		case T_DATE:
			type = AttributeTypeEnum.DATE;
			break;
		case T_FLOAT:
			type = AttributeTypeEnum.REAL;
			break;
		case T_INTEGER:
			type = AttributeTypeEnum.INTEGER;
			break;
		case T_LOGIC:
			type = AttributeTypeEnum.BOOLEAN;
			break;
		default:
			type = AttributeTypeEnum.STRING;
			break;
		}
		return type;
	}

	/** Return the complete RCS id. */
	public String getRCSId() {
		return getClassRCSId();
	}

	/** Return the complete RCS id. */
	public static String getClassRCSId() {
		return "$Id: MetaField.java,v 34.10 2007/03/02 16:21:49 dev Exp $";
	}

	void setName(String name) {
		if (name == null) {
			theName = getId();
		} else {
			theName = name;
		}
	}

	private void setGraphicCommand() {
		String sName = getName();
		// Resets the graphic state first, so every exit path leaves consistent values even when no
		// command matches.
		theGraphCommand = GraphicCommandEnum.INVALID;
		theGraphicBrushThickness = -1;
		theGraphBorderStyle = GRAPHBORDERSTYLE_INVALID;
		// Only a calculated field whose name contains no dot can be a text or graphic command.
		boolean maybeTextField = sName.indexOf('.') == -1
				&& getTypeId() == T_CALCULATE;

		if (maybeTextField
				&& (sName.equals("TEXT") || sName.startsWith("LABEL:"))
				&& !isVisible()) {
			// An invisible TEXT or "LABEL:..." field becomes a TEXT command without any title
			// parsing, so its thickness stays -1 and its style stays INVALID.
			theGraphCommand = GraphicCommandEnum.TEXT;
			return;
		}
		if (maybeTextField) {
			// The candidates are tried in enum order, skipping INVALID and TEXT, and the first
			// whose title parse yields a border style wins.
			for (GraphicCommandEnum graphicCommand : GraphicCommandEnum.values()) {
				if (graphicCommand != GraphicCommandEnum.INVALID
						&& graphicCommand != GraphicCommandEnum.TEXT
						&& parseGraphCommand(graphicCommand.getString())) {
					theGraphCommand = graphicCommand;
					break;
				}
			}
		}
	}

	private boolean parseGraphCommand(String cmdToCheck) {
		final String meth = "parseGraphCommand";
		enter(meth, "cmdToCheck = " + cmdToCheck);

		String paramString;
		String title = getTitle();
		trcMsg("title = " + title + "\n");
		// When the title starts with '@', the command is matched with the '@' in front of it.
		cmdToCheck = title.startsWith("@") ? ("@" + cmdToCheck) : cmdToCheck;
		if (title.startsWith(cmdToCheck)) {
			trcMsg("set graphCommand = " + cmdToCheck + "\n");
			paramString = title.substring(cmdToCheck.length());
			trcMsg("paramString = " + paramString + "\n");
			// The single character after the command is the brush thickness, so only 0 to 9 are
			// possible, and a non-digit throws NumberFormatException. For a command string cmd,
			// the title "@cmd2BUMPX" gives thickness 2 and style BUMP.
			theGraphicBrushThickness = Integer.parseInt(paramString
					.substring(0, 1));
			trcMsg("brushThickness = " + theGraphicBrushThickness + "\n");
			paramString = paramString.substring(1);
			trcMsg("paramString = " + paramString + "\n");
			// SOLID/{BUMP/HOLE/DITCH/RIDGE}
			if (paramString.startsWith("SOLID")) {
				theGraphBorderStyle = GRAPHBORDERSTYLE_SOLID;
			} else if (paramString.startsWith("BUMP")) {
				theGraphBorderStyle = GRAPHBORDERSTYLE_BUMP;
			} else if (paramString.startsWith("HOLE")) {
				theGraphBorderStyle = GRAPHBORDERSTYLE_HOLE;
			} else if (paramString.startsWith("DITCH")) {
				theGraphBorderStyle = GRAPHBORDERSTYLE_DITCH;
			} else if (paramString.startsWith("RIDGE")) {
				theGraphBorderStyle = GRAPHBORDERSTYLE_RIDGE;
			} else {
				theGraphBorderStyle = GRAPHBORDERSTYLE_INVALID;
			}
			trcMsg("graph borderStyle =" + theGraphBorderStyle + "\n");
		}
		// A title that does not start with the command leaves the style as set before, which is
		// INVALID on every call made from setGraphicCommand, so it reports no match.
		return !theGraphBorderStyle.equals(GRAPHBORDERSTYLE_INVALID);
	}

	/**
	 * Parse the string to return a boolean value. All strings, whose first
	 * character is 'y' or 'Y' return <code>true</code>, all other return
	 * <code>false</code>.
	 */
	private boolean parseBoolean(String s) {
		boolean b = false;

		// An empty string is false; only a leading 'y' or 'Y' counts as true.
		if (s.length() > 0) {
			char c = s.charAt(0);
			b = (c == 'y' || c == 'Y');
		}
		return b;
	}

	/**
	 * Parse the string to return an integer value.
	 */
	private int parseInt(String s) throws NumberFormatException {
		return parseInt(s, true);
	}

	/**
	 * Parse the string to return an integer value.
	 * 
	 * @param check
	 *            determines if an exception should be generated for illegal
	 *            number format or not.
	 */
	private int parseInt(String s, boolean check)
			throws NumberFormatException {
		int i = 0;

		try {
			i = Integer.parseInt(s);
		} catch (NumberFormatException e) {
			// With check off, unparsable input, null included, quietly yields 0.
			if (check) {
				throw e;
			}
		}
		return i;
	}

	private char parseAccess(String s) {
		// Only the first character counts, and an empty token means invisible.
		return s.length() > 0 ? s.charAt(0) : ACC_INVISIBLE;
	}

	private boolean theEncodedFlag = false;
}
