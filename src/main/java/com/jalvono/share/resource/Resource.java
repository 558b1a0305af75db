/*
 * Declares a source of strings, objects, labels, tips, mnemonics, formatted messages and icons,
 * looked up by StringEnum, IconEnum or plain name, with a settable default Resource and
 * IconManager. The setResources and setMnemonic methods apply such values to Swing components.
 */
package com.jalvono.share.resource;

import com.jalvono.share.enums.StringEnum;

import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * A Resource defines an interface for obtaining components from a named set of
 * configuration data dynamically at runtime.
 */
public interface Resource
{

    /**
     * Interface fields are implicitly public static final, so implementations and callers share
     * these constants.
     */
    char MNEMONIC_INDICATOR = '_';

    char NO_MNEMONIC = ' ';

    String TIP_SUFFIX = ".Tip";

    public Locale getLocale();

    public void setDefault(Resource oResource);

    public void setDefault(Class<?> oResCls);

    public Resource getDefault();

    public boolean hasDefault(Resource oResource);

    public String getString(StringEnum oId);

    public String getString(String sName);

    public String[] getStringArray(StringEnum oId);

    public Object getObject(StringEnum oId);

    public Object getObject(String sName);

    public Object getObject(String sName, Class<?> oResCls);

    public String getLabel(StringEnum oId);

    public Icon getIcon(IconEnum oId);

    public Icon getIcon(IconEnum oId, IconTypeEnum oIconType);

    public String getTip(StringEnum oId);

    public char getMnemonic(StringEnum oId);

    public String getMsg(StringEnum oId);

    public String getMsg(StringEnum oId, Object[] oArgs);

    public JLabel getMsgLabel(StringEnum oId);

    public JLabel getMsgLabel(StringEnum oId, Object[] oArgs);

    /**
     * RMenuItem and RRadioButtonMenuItem call this with themselves each time their resource, id or
     * icon id changes.
     */
    public void setResources(ResourceItem oComp);

    public void setResources(JComponent oComp, ResourceItem oRItem);

    public void setResources(AbstractButton oBtn, StringEnum oId);

    public void setResources(JLabel oLabel, StringEnum oId);

    public void setResources(JComponent oComp, StringEnum oId);

    public void setMnemonic(AbstractButton oBtn, StringEnum oId);

    public IconManager getIconMan();

    public void setIconMan(IconManager oIconMan);

}
