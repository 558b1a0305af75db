package com.jalvono.er.axalant;

import com.jalvono.eci.CallException;
import com.jalvono.eci.ConnectionException;
import com.jalvono.eci.EciPar;
import com.jalvono.eci.EciParBuffer;
import com.jalvono.er.RepositoryException;

/** This class opens a widget as a child of another widget or of a
 * widget record. */
public class AxalantChildWidget extends AxalantWidget
{

  /**
   * theParent and parentChanged are read and written only under this object's lock.
   */
  private AxalantWidgetRecord theParent;
  private boolean parentChanged = false;

  public AxalantChildWidget (AxalantRepository rep, UsxCall aUsxCall, AxalantWidget parentWidget) throws ConnectionException, CallException, RepositoryException
  {
    // "on" is the default field specification for every constructor that omits one.
    this(rep, aUsxCall, parentWidget, "on");
  }

  public AxalantChildWidget (AxalantRepository rep, UsxCall aUsxCall, AxalantWidget parentWidget, String fieldSpec) throws ConnectionException, CallException, RepositoryException
  {
    super(rep);
    enter(null, "usxCall=" + aUsxCall + ", parentWidget=" + parentWidget);
    setUsxCall(aUsxCall);
    // This constructor never calls setParent, so getParentId returns "" and getParentRow returns
    // "0".
    parse(createWidget(aUsxCall, parentWidget, fieldSpec));
    leave(null, "widgetId=" + getWidgetId());
  }

  public AxalantChildWidget (AxalantRepository rep, UsxCall aUsxCall, AxalantWidgetRecord parent) throws ConnectionException, CallException, RepositoryException
  {
    this(rep, aUsxCall, parent, "on");
  }

  public AxalantChildWidget (AxalantRepository rep, UsxCall aUsxCall, AxalantWidgetRecord parent, String fieldSpec) throws ConnectionException, CallException, RepositoryException
  {
    super(rep);
    enter(null, "usxCall=" + aUsxCall + ", parent=" + parent);
    setUsxCall(aUsxCall);
    parse(createWidget(aUsxCall, parent, fieldSpec));
    // Setting the parent after parse sets parentChanged, so the first getParentId returns this
    // record's CID.
    setParent(parent);
    leave(null, "widgetId=" + getWidgetId());
  }

  /** Try to connect to an already existing widget.
   *  @param rep the repository
   *  @param widgetId the widget id
   * */
  public AxalantChildWidget (AxalantRepository rep, String widgetId) throws ConnectionException, CallException, RepositoryException
  {
    this(rep, widgetId, "on");
  }

  /** Try to connect to an already existing widget.
   *  @param rep the repository
   *  @param widgetId the widget id
   *  @param fieldSpec the field specification
   * */
  public AxalantChildWidget (AxalantRepository rep, String widgetId, String fieldSpec) throws ConnectionException, CallException, RepositoryException
  {
    super(rep, widgetId, fieldSpec);
    enter(null, "widgetId=" + widgetId);
    // The cast keeps the call off the String overload, which always throws in this class.
    setParent((AxalantRecord) null);
    leave(null, "");
  }

  // Abstract method implementation
  public AxalantEntity getEntityForWidget ()
  {
    return null;
  }

  protected EciPar createWidget (UsxCall call, AxalantWidget parentWidget, String fieldSpec) throws ConnectionException, CallException
  {
/*
eci_wdg_opn(const char * usx,
	    const char * param,
	    const char * context,
	    const char * fld_tab_cid,
	    const int quiet,
	    const char * widget_id_mother,
	    const char * row_mother,
	    char ** widget_id);
*/
    EciParBuffer par = new EciParBuffer();
    par.add(call.getName());
    par.addNew(call.getParam());
    // Arguments follow eci_wdg_opn order: context, field table, quiet flag, mother widget id and
    // mother row.
    par.addNew("on");
    par.addNew(fieldSpec);
    par.addNew("0");
    par.addNew(parentWidget.getWidgetId());
    // Row "0" is used because the mother is a whole widget, not a record row.
    par.addNew("0");

    return callEci("eci_wdg_opn", par);
  }

  protected EciPar createWidget (UsxCall call, AxalantWidgetRecord parent, String fieldSpec) throws ConnectionException, CallException
  {
/*
eci_wdg_opn(const char * usx,
	    const char * param,
	    const char * context,
	    const char * fld_tab_cid,
	    const int quiet,
	    const char * widget_id_mother,
	    const char * row_mother,
	    char ** widget_id);
*/
    EciParBuffer par = new EciParBuffer();
    par.add(call.getName());
    par.addNew(call.getParam());
    par.addNew("on");
    par.addNew(fieldSpec);
    par.addNew("0");
    par.addNew(parent.getWidget().getWidgetId());
    par.addNew(parent.getRow());

    return callEci("eci_wdg_opn", par);
  }

  public synchronized void setParent (AxalantWidgetRecord parent)
  {
    enter("setParent", "parent=" + parent);
    if (theParent != parent)
    {
      theParent = parent;
      parentChanged = true;
    }
    leave("setParent", "");
  }

  public synchronized void setParent (String cid)
  {
    // A child widget can only be tied to a parent record; a bare CID is refused.
    throw new java.lang.UnsupportedOperationException("AxalantChildWidget needs a parent Record");
  }

  protected synchronized String getParentId ()
  {
    String id = "";
    // The parent id is reported once per change; later calls get "" until setParent receives a
    // different record.
    if (parentChanged)
    {
      id = AxalantWidget.getCID(theParent);
      parentChanged = false;
    }
    return id;
  }

  protected synchronized String getParentRow ()
  {
    // "0" stands for no parent row when there is no parent record.
    return theParent != null ? theParent.getRow() : "0";
  }

  public String getRCSId () { return getClassRCSId(); }
  public static String getClassRCSId () { return "$Id: AxalantChildWidget.java,v 34.5 2007/02/22 17:43:43 dev Exp $"; }
}
