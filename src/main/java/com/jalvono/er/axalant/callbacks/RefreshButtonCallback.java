package com.jalvono.er.axalant.callbacks;

import com.jalvono.eci.CallException;
import com.jalvono.eci.EciPar;
import com.jalvono.eci.EciServerConnection;
import com.jalvono.er.axalant.AxalantRepository;
import com.jalvono.er.axalant.AxalantWidget;
import com.jalvono.er.axalant.MenuTypeEnum;
import com.jalvono.er.axalant.MetaMask;
import com.jalvono.share.callable.CallableException;

/**
 * Abstract callback for refreshing a single button of a widget, identified by widget ID and button
 * name. It runs asynchronously.
 */
public abstract class RefreshButtonCallback extends AbstractWidgetCallback {
    
    /**
     * Passed parameters match arguments from ECI call.
     * @see AbstractEciCallable#callEci(EciServerConnection,String,EciPar)
     */
    public EciPar callEci(EciServerConnection con, String function, EciPar par)
        throws CallException {
        /*
         * parameter order is:
         * 
         * 1. widget id         (string)
         * 2. button name       (string)
         */
        enter("callEci", "con=" + con + ", function=" + function + ", par=\n" + par);
        String widgetId = par.get(1);
        String buttonName = par.get(2);
        // Stored before refreshButton runs, so that updateMenu and the inherited widget helpers
        // work with this call's widget. updateMenu also reports this ID when no widget is found.
        setWidgetId(widgetId);
        trcMsg("Widget ID to refresh is " + widgetId + ", button name is " + buttonName);
        EciPar result = refreshButton(con, widgetId, buttonName);
        leave("callEci", "par=" + result);
        return result;
    }

    /**
     * Returns true, indicating that this callback is asynchronous.
     */
    public boolean isAsynchronous() {
        return true;
    }

    /**
     * Updates the menu name
     * @param aRepository repository with assigned client widgets
     * @param aMenuName menu name to be used from now on
     * @throws CallableException
     */
    protected void updateMenu(AxalantRepository aRepository, String aMenuName)  throws CallableException {
        AxalantWidget aClientWidget = getWidget(aRepository);
        if (aClientWidget == null) {
            throw new CallException("No client widget assigned to widget ID " + getWidgetId());
        }
        MetaMask maskDescriptor = aClientWidget.getMetaMask();
        MenuTypeEnum matchingMenuType = null;
        // The first menu type whose current name equals aMenuName wins. aMenuName must not be
        // null, since equals is called on it.
        for (MenuTypeEnum menuType : MenuTypeEnum.values()) {
            if (aMenuName.equals(maskDescriptor.getMenuName(menuType))) {
                matchingMenuType = menuType;
                break;
            }
        }
        // A name that matches no menu type is silently ignored and leaves the mask unchanged.
        if (matchingMenuType != null) {
            maskDescriptor.setMenuName(matchingMenuType, aMenuName);
        }
    }
    
    /**
     * Refreshes the widget
     * @param con server connection
     * @param widgetId widget ID of the widget to be refreshed
     * @param componentName name of the button
     * @return the result parameter
     */
    protected abstract EciPar refreshButton(EciServerConnection con, String widgetId, String componentName)
        throws CallException;
    
    public static String getClassRCSId() {
        return "$Id: RefreshButtonCallback.java,v 1.2 2007/08/23 13:01:37 jdoe Exp $";
    }

    public String getRCSId() {
        return RefreshButtonCallback.getClassRCSId();
    }
}
