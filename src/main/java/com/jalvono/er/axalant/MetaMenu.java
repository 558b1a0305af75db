/*
 * Loads a menu's selections from the repository through ECI calls and keeps those that the
 * repository's selection filter accepts, along with the USX calls that kept type-1 selections
 * carry. Button menus are read flat, one row per selection. Other menus are read as a whole tree
 * in one call, and sub-menus are built recursively from that same reply. If the repository reports
 * that call as unsupported, they fall back to the flat read. Callers then walk the result through
 * selections() and usxCalls().
 */
package com.jalvono.er.axalant;

import com.jalvono.eci.CallException;
import com.jalvono.eci.EciPar;
import com.jalvono.eci.EciParBuffer;
import com.jalvono.er.MapException;
import com.jalvono.er.RepositoryException;
import com.jalvono.share.trace.Trace;
import com.jalvono.share.util.StringIterator;
import com.jalvono.share.util.StringList;

import java.util.ArrayList;
import java.util.Enumeration;

public class MetaMenu extends AxalantMapEntry {

    public static final String M_TOP = "TOP";

    public static final String M_TOP_BUT = "TOP_BUT";

    /**
     * Starts empty so that a menu whose reply has no rows still reports zero selections instead of
     * failing.
     */
    private MetaMenuSelection theSelections[] = new MetaMenuSelection[0];

    private MenuTypeEnum      theType;

    private boolean           theButtonFlag;

    /**
     * Holds the USX calls of kept type-1 selections, in selection order; filtered rows add
     * nothing.
     */
    private ArrayList<UsxCall> theUsxCalls = new ArrayList<UsxCall>();

    private String            theLabel;

    /**
     * Reads nothing; createSubMenu() binds a name to it, and readMenu(MetaMenu, int, EciPar) fills
     * it later.
     */
    protected MetaMenu(AxalantRepository repository) {
        super(repository);
    }

    public MetaMenu(AxalantRepository oRepository, String sName) {
        this(oRepository, sName, menuTypeFromName(sName));
    }

    MetaMenu(AxalantRepository oRepository, String sName, MenuTypeEnum oType) {
        this(oRepository, sName, oType, oType.isButton());
    }

    /**
     * Button menus are read flat with readMenu(); all others go through readMenuTree(), which may
     * itself fall back to the flat read.
     */
    MetaMenu(AxalantRepository oRepository, String sName, MenuTypeEnum oType,
            boolean bButton) throws MapException, RepositoryException {
        super(oRepository, sName);
        if (isTraced()) {
            enter(null, "name=" + sName + ", type=" + oType + ", isButton="
                    + bButton);
        }
        theType = oType;
        theButtonFlag = bButton;
        if (bButton) {
            readMenu();
        }
        else {
            readMenuTree();
        }
        leave(null, "" + theSelections.length + " selection(s)");
    }

    /**
     * A field's menu type "B" means a button menu; anything else is read as a tree scoped to this
     * widget and field.
     */
    MetaMenu(AxalantWidget widget, MetaField field) throws RepositoryException {
        super(widget.getAxalantRepository(), field.getMenuName());
        if (isTraced()) {
            enter(null, "widget=" + widget + ", field=" + field);
        }
        String menuType = field.getMenuType();
        if (menuType.equals("B")) {
            theType = MenuTypeEnum.BUT_SEL;
            theButtonFlag = true;
            readMenu();
        }
        else {
            theType = MenuTypeEnum.MEN_SEL;
            theButtonFlag = false;
            String menuName = field.getMenuName();
            try {
                EciParBuffer par = new EciParBuffer();
                par.add(menuName);
                // The reply starts with a row count; rows follow only when it is positive, and the
                // tree starts at level 1.
                par.addNew(widget.getId());
                par.add(field.getName());
                EciPar retPar = widget.callEci("eci_rea_men_cpl", par);
                int num = retPar.getInt();
                if (num > 0) {
                    readMenu(null, 1, retPar);
                }
            }
            catch (CallException e) {
                RepositoryException re = new RepositoryException(
                        "Could not read menu " + getName() + ": " + e + "\n");
                leave(null, re);
                throw re;
            }
        }
        if (isTraced()) {
            leave(null, "" + theSelections.length + " selection(s)");
        }
    }

    /**
     * In the reply, index 0 is the count and index 1 is the label, so selection i is the list at
     * index i + 2. Selections are numbered i + 1 before filtering, so a filtered row leaves a gap:
     * for three rows with the second filtered, the kept numbers are 1 and 3.
     */
    protected void readMenu() {
        boolean isTraced = Trace.isTraced(this);
        EciPar oRetPar = null;
        AxalantRepository repository = getAxalantRepository();
        try {
            oRetPar = repository.callEci(isButton() ? "eci_rea_but"
                    : "eci_rea_men", getName());
        }
        catch (CallException e) {
            RepositoryException re = new RepositoryException(
                    "Could not read menu " + getName() + ": " + e + "\n");
            leave(null, re);
            throw re;
        }
        int iCount = oRetPar.getInt();
        theLabel = oRetPar.get();
        SelectionFilter filter = repository.getSelectionFilter();
        theUsxCalls = new ArrayList<UsxCall>(iCount);
        ArrayList<MetaMenuSelection> vSel = new ArrayList<MetaMenuSelection>(iCount);
        for (int i = 0; i < iCount; i++) {
            MetaMenuSelection sel = new MetaMenuSelection(this, i + 1,
                    oRetPar.getList(i + 2), theType, theButtonFlag);
            if (filter.accepts(sel)) {
                if (isTraced) {
                    trcMsg("Adding selection " + sel);
                }
                vSel.add(sel);
                if (sel.getType() == 1) {
                    UsxCall call = sel.getUsxCall();
                    if (call != null) {
                        if (isTraced) {
                            trcMsg("Adding UsxCall " + call);
                        }
                        theUsxCalls.add(call);
                    }
                }
            }
            else if (isTraced) {
                trcMsg("Filtering " + sel);
            }
        }
        theSelections = new MetaMenuSelection[vSel.size()];
        vSel.toArray(theSelections);
    }

    /**
     * The sub-menu inherits this menu's type and button flag, and its label is the label of the
     * parent row that opens it.
     */
    protected MetaMenu createSubMenu(String name, String label) {
        MetaMenu subMenu = new MetaMenu(getAxalantRepository());
        subMenu.bind(name);
        subMenu.theType = theType;
        subMenu.theButtonFlag = theButtonFlag;
        subMenu.theLabel = label;
        return subMenu;
    }

    /**
     * Consumes consecutive rows of retPar whose column 0 is ourLevel and stops at the first row
     * with a lower level or at the end. It then leaves the reply positioned at that row so the
     * caller can continue from it. The row number counts only rows met at this level. For levels
     * 1, 1 (sub-menu X), 2, 2, 1, the top menu gets rows 1, 2 and 3, while X reads the two level-2
     * rows as its rows 1 and 2.
     */
    protected void readMenu(MetaMenu parentMenu, int ourLevel, EciPar retPar) {
        boolean isTraced = isTraced();
        SelectionFilter filter = getAxalantRepository().getSelectionFilter();
        theUsxCalls = new ArrayList<UsxCall>();
        ArrayList<MetaMenuSelection> vSel = new ArrayList<MetaMenuSelection>();

        StringList list = retPar.nextList();
        int level = 0;
        int row = 0;
        do {
            MetaMenuSelection sel = null;
            boolean filtered = false;
            row++;
            StringIterator it = list.stringIterator();
            // column 0 holds the level, column 5 the sub-menu name
            level = Integer.parseInt(it.nextString());
            if (level == ourLevel) {
                // A non-empty sub-menu name marks this row as opening a nested menu; columns 1 and
                // 2 give its selection name and label.
                String subMenuName = list.getString(5);
                if (subMenuName.length() != 0) {
                    String selName = it.nextString();
                    String selLabel = it.nextString();
                    MetaMenu subMenu = createSubMenu(subMenuName, selLabel);
                    sel = new MetaMenuSelection(this, row, selName, selLabel,
                            subMenu);
                    filtered = !filter.accepts(sel);
                    if (filtered) {
                        // skip all rows belonging to the filtered sub-menu
                        do {
                            list = retPar.nextList();
                            if (list != null) {
                                level = Integer.parseInt(list.getString(0));
                            }
                        }
                        while (list != null && level > ourLevel);
                    }
                    else {
                        // The child reads the deeper rows and returns when it reaches a shallower
                        // one. That row is then taken back here through getList() so the loop
                        // handles it at this level.
                        subMenu.readMenu(this, level + 1, retPar);
                        list = retPar.getList();
                    }
                }
                else {
                    sel = new MetaMenuSelection(this, row, it, theType,
                            theButtonFlag);
                    filtered = !filter.accepts(sel);
                    list = retPar.nextList();
                }
                if (filtered) {
                    if (isTraced) {
                        trcMsg("Filtering " + sel);
                    }
                }
                else {
                    if (isTraced) {
                        trcMsg("Adding selection " + sel);
                    }
                    vSel.add(sel);
                    if (sel.getType() == 1) {
                        UsxCall call = sel.getUsxCall();
                        if (call != null) {
                            if (isTraced) {
                                trcMsg("Adding UsxCall " + call);
                            }
                            theUsxCalls.add(call);
                        }
                    }
                }
            }
        }
        while (list != null && level >= ourLevel);

        theSelections = new MetaMenuSelection[vSel.size()];
        vSel.toArray(theSelections);
    }

    protected void readMenuTree() {
        AxalantRepository repository = getAxalantRepository();
        // Caches the outcome in a repository property so that later menus skip the unsupported
        // call. While the property is null and the tree call succeeds, it stays null and no flat
        // read follows.
        Boolean readMenuTree = (Boolean) repository.getProperty("readMenuTree");
        if (readMenuTree == null || readMenuTree) {
            try {
                EciPar retPar = repository.callEci("eci_rea_men_cpl",
                        getName());
                int num = retPar.getInt();
                if (num > 0) {
                    readMenu(null, 1, retPar);
                }
            }
            catch (CallException e) {
                // Only return code 100 switches to the flat read; any other failure is rethrown as
                // a RepositoryException.
                if (e.getRC() == 100) { // eci_rea_men_cpl not supported, fall back to readMenu()
                    trcMsg("readMenuTree failed: eci_rea_men_cpl not supported\n");
                    readMenuTree = Boolean.FALSE;
                    repository.putProperty("readMenuTree", readMenuTree);
                }
                else {
                    RepositoryException re = new RepositoryException(
                            "Could not read menu " + getName() + ": " + e
                                    + "\n");
                    leave(null, re);
                    throw re;
                }
            }
        }
        if (readMenuTree != null && !readMenuTree.booleanValue()) {
            readMenu();
        }
    }

    void setMenuType(MenuTypeEnum oType) {
        theType = oType;
    }

    public MenuTypeEnum getMenuType() {
        return theType;
    }

    public String getLabel() {
        return theLabel;
    }

    public String getName() {
        return getId();
    }

    public boolean isButton() {
        return theButtonFlag;
    }

    public UsxCallIterator usxCalls() {
        // Yields only the USX calls gathered by the last read, so filtered selections contribute
        // none.
        return new UsxCallIteratorImpl(theUsxCalls.iterator());
    }

    public SelectionEnumeration selections() {
        return new SelectionEnumeration();
    }

    /**
     * A name ending in "-BUT" or "_BUT", such as "ORDER-BUT", gives BUT_NOS; null or any other
     * name gives MEN_NOS.
     */
    static MenuTypeEnum menuTypeFromName(String sName) {
        MenuTypeEnum oType = MenuTypeEnum.MEN_NOS;
        if (sName != null && (sName.endsWith("-BUT") || sName.endsWith("_BUT"))) {
            oType = MenuTypeEnum.BUT_NOS;
        }
        return oType;
    }

    public String getRCSId() {
        return getClassRCSId();
    }

    public static String getClassRCSId() {
        return "$Id: MetaMenu.java,v 34.10 2007/07/10 17:55:39 jdoe Exp $";
    }

    /**
     * Each instance keeps its own cursor over the outer theSelections array, starting at zero. It
     * reads the array as it is at each call, so a later read of the menu changes what it returns.
     * Calling nextElement() past the end throws ArrayIndexOutOfBoundsException instead of
     * NoSuchElementException.
     */
    public class SelectionEnumeration implements
                                       Enumeration<MetaMenuSelection> {

        public boolean hasMoreElements() {
            return theIndex < theSelections.length;
        }

        public MetaMenuSelection nextElement() {
            return theSelections[theIndex++];
        }

        public MetaMenuSelection nextSelection() {
            return nextElement();
        }

        private int theIndex = 0;
    }
}
