package com.jalvono.share.resource;

import javax.swing.Icon;

//====================================================================================
//
// This interface is used by the IconManager class
//
//====================================================================================
public interface IconOwner
{
   public Icon getIcon();
}
