package com.jalvono.er.query;

import com.jalvono.er.RepositoryClass;

public class RefreshQuerySelection extends RepositoryClassQuerySelection {

  // Contructors ==============================================================

  /**
   * Create a empty query selection for the specified repository class.
   */
  public RefreshQuerySelection(RepositoryClass rc) {
    super(rc);
  }

  // Basic functionalities ====================================================

  public boolean isEmpty() {
    return true;
  }

  public String getRCSId() {
    return getClassRCSId();
  }
  /**
   * Get RCS id.
   */
  public static String getClassRCSId() {
    return "$Id: RefreshQuerySelection.java,v 34.2 2007/02/05 09:53:34 jdoe Exp $";
  }

}
