/*
 * Lists menu identifiers as fixed strings, where most item ids carry their menu's id and a hyphen
 * as prefix, such as FILE-NEW under FILE. getString and getValue both return that same string, and
 * no constant has a description.
 */
package com.jalvono.share.resource;

import com.jalvono.share.enums.StringEnum;

/**
 * Generally known menu names
 */

public enum GenMenuEnum  implements StringEnum {
  GEN_STOP("GEN-STOP"),
  FILE("FILE"),
  FILE_NEW("FILE-NEW"),
  FILE_OPEN("FILE-OPEN"),
  FILE_SAVE("FILE-SAVE"),
  FILE_SAVEAS("FILE-SAVEAS"),
  FILE_CLEAR("FILE-CLEAR"),
  FILE_CLOSE("FILE-CLOSE"),
  FILE_PRINTSETUP("FILE-PRINTSETUP"),
  FILE_PRINTALL("FILE-PRINTALL"),
  FILE_QUIT("FILE-QUIT"),
  EDIT("EDIT"),
  EDIT_COPY("EDIT-COPY"),
  EDIT_CUT("EDIT-CUT"),
  EDIT_PASTE("EDIT-PASTE"),
  EDIT_DELETE("EDIT-DELETE"),
  EDIT_UNDO("EDIT-UNDO"),
  EDIT_REDO("EDIT-REDO"),
  EDIT_SELECTALL("EDIT-SELECTALL"),
  EDIT_MARK("EDIT-MARK"),
  EDIT_LINEWRAP("EDIT-LINEWRAP"),
  EDIT_FIND("EDIT-FIND"),
  EDIT_REPLACE("EDIT-REPLACE"),
  VIEW_AUTOSCROLL("VIEW-AUTOSCROLL"),
  HELP("HELP"),
  HELP_ABOUT("HELP-ABOUT"),
  HELP_CONTENTS("HELP-CONTENTS");

  /**
   * Public as well as final, so callers may read it directly instead of through getString or
   * getValue.
   */
  public final String value;

  private GenMenuEnum(String sValue) {
    value = sValue;
  }

  public String getString() {
    return value;
  }

  /**
   * Always null, so callers that need display text cannot take it from these constants.
   */
  public String getDescription() {
    return null;
  }

  public Object getValue() {
    return value;
  }

  public String getRCSId() {
    return getClassRCSId();
  }

  public static String getClassRCSId() {
    return "$Id: GenMenuEnum.java,v 34.4 2007/03/05 16:00:44 jdoe Exp $";
  }
}
