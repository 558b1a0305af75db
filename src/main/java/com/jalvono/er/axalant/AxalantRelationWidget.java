/*
 * Relation widget that adds no behaviour of its own. Each of its three constructors passes its
 * arguments unchanged to AxalantChildWidget: opening from a parent widget, opening from a widget
 * record, or binding an existing widget id.
 */
package com.jalvono.er.axalant;

import com.jalvono.eci.CallException;
import com.jalvono.eci.ConnectionException;
import com.jalvono.er.RepositoryException;

/** 
 * Represents a relation widget.
 */
public class AxalantRelationWidget
    extends AxalantChildWidget
{
	
    public AxalantRelationWidget(AxalantRepository rep, UsxCall aUsxCall,
    		AxalantWidget parentWidget)
        throws ConnectionException, CallException, RepositoryException
    {
    	super(rep, aUsxCall, parentWidget);
    }

    public AxalantRelationWidget(AxalantRepository rep, UsxCall aUsxCall,
    		AxalantWidgetRecord parent)
    throws ConnectionException, CallException, RepositoryException
	{
    	super(rep, aUsxCall, parent);
	}

    /**
     * Binds to a widget that already exists on the server, given its id.
     */
    public AxalantRelationWidget(AxalantRepository rep, String widgetId)
    throws ConnectionException, CallException, RepositoryException
    {
    	super (rep, widgetId);
    }
    
};
