/*
 * Names a fixed set of icons, each constant pairing a lookup string with a short human-readable
 * description. Icon loading is delegated: getIcon hands the constant itself to the shared
 * IconManager, while getString and getValue both expose the same lookup string. findValue maps a
 * string back to a constant through EnumHelper. Each icon reports no preferred type and uses this
 * enum class as its context.
 */
package com.jalvono.share.resource;

import com.jalvono.share.enums.EnumHelper;

import javax.swing.Icon;

/**
 * Generic icons well known
 */

public enum GenIconEnum implements IconEnum {
  ERROR("OptionPane.errorIcon", "Error icon"),
  QUESTION("OptionPane.questionIcon", "Question mark"),
  WARNING("OptionPane.warningIcon", "Warning sign"),
  INFORMATION("OptionPane.informationIcon", "Information icon"),
  AGILE_LOGO_ANIMATED_60("agile_animated_logo_60x60", "Agile Logo"),
  AGILE_LOGO_TRANSPARENT_45("agile_transparent_logo_69x45", "Agile Transparent Logo"),

  RED("red-ball", "red ball"),
  YELLOW("yellow-ball", "yellow ball"),
  GREEN("green-ball", "green ball"),
  STOP("stop", "stop sign"),
  /**
   * DELIVERY_MAN and CONSTRUCT reuse the lookup string of AGILE_LOGO_ANIMATED_60, so three
   * constants share one string and findValue cannot tell them apart; which of them it returns is
   * up to EnumHelper.
   */
  DELIVERY_MAN("agile_animated_logo_60x60", "delivery man"),
  CONSTRUCT("agile_animated_logo_60x60", "under construction"),

  CONNECT("connect", "connect symbol"),
  DISCONNECT("disconnect", "disconnect symbol"),
  CONNECTION("connection", "connection symbol"),
  INFO("info", "information symbol"),
  EMPTY("empty", "empty icon"),
  HELP("help", "help symbol"),
  BACK("back", "backward symbol"),
  FORWARD("forward", "forward symbol"),
  MSG_PANEL_OPEN("msg_panel_open", "'open MessagePanel' symbol"),
  MSG_PANEL_CLOSE("msg_panel_close", "'close MessagePanel' symbol"),
  MSG_WINDOW_OPEN("msg_window_open", "'open MessageWindow' symbol"),
  MSG_WINDOW_CLOSE("msg_window_close", "'close MessageWindow' symbol"),
  FORMVIEW("formview", "Formular view"),
  LISTVIEW("listview", "List view"),
  REFRESH("refresh", "Refresh"),
  SEARCH("search", "Search"),
  THUMBS("thumbs", "show thumbnails"),
  VIEW("view", "view object"),
  RESERVE("reserve", "reserve object"),
  EDIT("edit", "edit object"),
  CHECKOUT("checkout", "checkout file"),
  CHECKIN("checkin", "checkin file"),
  GETCOPY("getcopy", "get file copy"),
  COMMIT("commit", "commit changes"),
  STATE_CHANGE("crmnxt", "state change"),
  SHIFT("shiftnode", "shift node"),
  CLOCK("clock", "show/set time"),
  TRASHCAN("trash", "trashcan"),
  TRASHCAN_FULL("trashfull", "trashcan"),
  PROPERTIES("properties", "change properties"),
  PREFERENCES("settings", "change settings"),
  SERVER("server", "server acess"),
  HOST("host", "a host"),
  TIP("tip", "tip of the day"),
  PRINT("print", "print something"),
  NEXT_STATE("crmnxt_f", "next state"),
  ABOUT("about", "about something"),
  QUESTION_MARK("question_mark", "Question"),
  LOOK("object-display", "Look for something to display");

  /**
   * Lookup string, returned by both getString and getValue, while name holds the human-readable
   * description.
   */
  private final String value;
  private final String name;

  private GenIconEnum(String aValue, String aName) {
    value = aValue;
    name = aName;
  }


  /**
   * Nothing is cached here; each call asks the IconManager singleton, passing the constant rather
   * than its lookup string.
   */
  public Icon getIcon() {
    return IconManager.getIconMan().get(this);
  }

  public String getString() {
    return value;
  }

  public String getDescription() {
    return name;
  }

  public Object getValue() {
    return value;
  }

  /**
   * Always null, so callers must handle a missing preferred type.
   */
  public IconTypeEnum getPreferredType() {
    return null;
  }

  public Class<?> getContext() {
    return GenIconEnum.class;
  }

  /**
   * Searches every constant; what comes back for an unknown or shared string depends on
   * EnumHelper.
   */
  public static GenIconEnum findValue(String aValue) {
    return EnumHelper.findValue(GenIconEnum.values(), aValue);
  }

  /**
   * The instance method delegates to the static one, so the id can also be read without a
   * constant.
   */
  public String getRCSId() {
    return getClassRCSId();
  }

  public static String getClassRCSId() {
    return "$Id: GenIconEnum.java,v 34.8 2007/08/28 13:36:12 jdoe Exp $";
  }
}
