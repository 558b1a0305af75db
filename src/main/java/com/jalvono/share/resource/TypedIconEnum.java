/*
 * Decorates an IconEnum with a preferred icon size: string, value, description and context come
 * from the wrapped id, while getIcon fetches the icon from IconManager for that type and restricts
 * it to the type's width and height.
 */
package com.jalvono.share.resource;

import javax.swing.Icon;

/**
 * Wrapper around all {@link IconEnum} IDs that defines general type, i.e.
 * Tiny or Small icon, to use
 */
public class TypedIconEnum
    implements IconEnum
{
    private IconEnum    theId;
    private IconTypeEnum theType;

    public TypedIconEnum(IconEnum id, IconTypeEnum type)
    {
        theId = id;
        theType = type;
    }

    public TypedIconEnum(IconEnum id, String typeName)
    {
        theId = id;

        // Only "SmallIcon" and "TinyIcon" are recognised; any other name, null included, leaves
        // the type null.
        if ("SmallIcon".equals(typeName))
        {
            theType = IconTypeEnum.SMALL;
        }
        else if ("TinyIcon".equals(typeName))
        {
            theType = IconTypeEnum.TINY;
        }
        else
        {
            theType = null;
        }
    }

    public String getString()
    {
        return theId.getString();
    }

    public Object getValue()
    {
        return theId.getValue();
    }

    public String getDescription()
    {
        return theId.getDescription();        
    }

    public Icon getIcon()
    {
        Icon icon = IconManager.getInstance().get(theId, theType);
        // Without a type the icon is returned at whatever size IconManager supplied.
        if (theType == null)
        {
            return icon;
        }
        return IconManager.restrictIconSize(icon, theType.width, theType.height);
    }

    public IconTypeEnum getPreferredType()
    {
        return theType;
    }

    public Class<?> getContext()
    {
        return theId.getContext();
    }    
}
