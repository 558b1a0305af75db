/*
 * Extends StringEnum with an icon, a preferred IconTypeEnum and a context Class.
 */
package com.jalvono.share.resource;

import com.jalvono.share.enums.StringEnum;

import javax.swing.Icon;

public interface IconEnum extends StringEnum
  {
      public abstract Icon getIcon();
      
      public abstract IconTypeEnum getPreferredType();
          
      public abstract Class<?> getContext();
  
  }
