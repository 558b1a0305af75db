package com.jalvono.er.query;

import com.jalvono.er.RepositoryClass;

public class AdvanceQuerySelection extends RepositoryClassQuerySelection {

  /**
   * Create an advance query selection for the specified repository class.
   * @param rc repository class
   */
  public AdvanceQuerySelection(RepositoryClass rc) {
    super(rc);
  }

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
    return "$Id: AdvanceQuerySelection.java,v 34.2 2007/02/05 09:53:34 jdoe Exp $";
  }

}
