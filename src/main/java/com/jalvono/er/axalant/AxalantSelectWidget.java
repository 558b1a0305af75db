/*
 * Opens a select widget on the server with eci_wdg_opn, positioned either on a parent widget's
 * current row and field or on a widget record's row. Each constructor sets the USX call, sends the
 * open request and then parses the reply into this widget. Without a field spec, "on" is used.
 * callSelectWidgetPreMask sends the current attributes with eci_wdg_prm, refreshes the list from
 * the reply and returns the integer found in it.
 */
package com.jalvono.er.axalant;

import com.jalvono.eci.CallException;
import com.jalvono.eci.ConnectionException;
import com.jalvono.eci.EciPar;
import com.jalvono.eci.EciParBuffer;
import com.jalvono.er.RepositoryException;
import com.jalvono.share.callable.CallableException;

/**
 * Represents a select widget opened from a parent widget or widget record.
 */
public class AxalantSelectWidget extends AxalantWidget
{
    public AxalantSelectWidget(AxalantRepository rep, UsxCall aUsxCall,
    		AxalantWidget parentWidget)
    throws ConnectionException, CallException, RepositoryException
    {
    	// Delegates with the default field spec "on".
    	this(rep, aUsxCall, parentWidget, "on");
    }
   
    public AxalantSelectWidget(AxalantRepository rep, UsxCall aUsxCall,
    		AxalantWidget parentWidget, String fieldSpec)
        throws ConnectionException, CallException, RepositoryException
    {
        super(rep);
 
        enter (null,
        	"usxCall=" + aUsxCall +
            ", parentWidget=" + parentWidget);
        
        EciPar lastRow;
       
        setUsxCall (aUsxCall);
        
        // The open request must come before parse, which consumes its reply. The widget id is
        // logged only after parsing.
        lastRow = createWidget(aUsxCall, parentWidget, fieldSpec);

        parse (lastRow);

        leave(null, "widgetId=" + getWidgetId());

   }

    public AxalantSelectWidget(AxalantRepository rep, UsxCall aUsxCall,
    		AxalantWidgetRecord parent)
    throws ConnectionException, CallException, RepositoryException
	{
    	this(rep, aUsxCall, parent, "on");
	}

    public AxalantSelectWidget(AxalantRepository rep, UsxCall aUsxCall,
    		AxalantWidgetRecord parent, String fieldSpec)
    throws ConnectionException, CallException, RepositoryException
    {
        super(rep);
 
        enter (null,
         	"usxCall=" + aUsxCall +
            ", parent=" + parent);

        EciPar lastRow;
        
        setUsxCall (aUsxCall);

        lastRow = createWidget(aUsxCall, parent, fieldSpec);

        parse (lastRow);

        leave(null, "widgetId=" + getWidgetId());
    }
    
    protected EciPar createWidget(UsxCall call, AxalantWidget lastWidget, 
    	String fieldSpec)
        throws ConnectionException, CallException
    {
        String lastField = lastWidget.getCurrentField();
        EciParBuffer par = new EciParBuffer();
        
        par.add (call.getName());
        par.addNew (call.getParam());
        par.addNew ("on");
        par.addNew (fieldSpec);
        par.addNew ("0");
        par.addNew ("0");
        par.addNew ("0");
        par.addNew (lastWidget.getWidgetId());
        par.add (lastWidget.getCurrentRow());
        // Without a current field, an empty string is sent so the parameter position stays filled.
        par.add ((lastField == null) ? "" : lastField);
        par.end();

        return callEci("eci_wdg_opn", par);
    }

    protected EciPar createWidget(UsxCall call, AxalantWidgetRecord parent, 
    	String fieldSpec)
        throws ConnectionException, CallException
    {
        AxalantWidget lastWidget = parent.getWidget();
        String lastField = lastWidget.getCurrentField();
        EciParBuffer par = new EciParBuffer();
        
        par.add (call.getName());
        par.addNew (call.getParam());
        par.addNew ("on");
        par.addNew (fieldSpec);
        par.addNew ("0");
        par.addNew ("0");
        par.addNew ("0");
        par.addNew (lastWidget.getWidgetId());
        // Differs from the widget variant only in the row: it is the record's own row, while the
        // widget id still comes from the record's widget.
        par.add (parent.getRow());
        par.add ((lastField == null) ? "" : lastField);
        par.end();

        return callEci("eci_wdg_opn", par);
    }
    
    /**
     * Calls the server method to prepare the selection of a related record.
     */
    int callSelectWidgetPreMask(AxalantWidget lastWidget)
        throws RepositoryException, CallException, CallableException
    {
    	String lastField = lastWidget.getCurrentField();
    	EciParBuffer par = new EciParBuffer();

        par.add(getWidgetId());
        par.addNew(lastWidget.getWidgetId());
        par.add(lastWidget.getCurrentRow());
        par.add ((lastField == null) ? "" : lastField);
        // The first end closes the position block; the attributes are then added as a second
        // block, closed by its own end.
        par.end();

        addAttributesToPar(par);
        par.end();
        
        EciPar retPar = callEci("eci_wdg_prm", par);
        
        // The list is refreshed from the reply starting at position 3; position 2 holds the
        // returned integer.
        refreshList(retPar, 3);
        return retPar.getInt(2);
    }    

    public String getRCSId()
    {
        return getClassRCSId();
    }

    public static String getClassRCSId()
    {
        return "$Id: AxalantSelectWidget.java,v 34.3 2007/01/29 17:09:43 devuser Exp $";
    }
};
