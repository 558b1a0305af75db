// Stand-in for the PLM server SDK (com.jalvono.api): ids of programs (base class 59).
package com.jalvono.api;

public final class ProgramConstants {
    public static final Integer TABLE_GENERALINFO = Integer.valueOf(1);
    public static final Integer TABLE_PAGETWO = Integer.valueOf(2);
    public static final Integer TABLE_PAGETHREE = Integer.valueOf(3);
    public static final Integer TABLE_ATTACHMENTS = Integer.valueOf(4);
    public static final Integer TABLE_HISTORY = Integer.valueOf(5);
    public static final Integer TABLE_TEAM = Integer.valueOf(14);
    public static final Integer TABLE_DEPENDENCIESDEPENDENTUPON = Integer.valueOf(15);
    public static final Integer TABLE_DEPENDENCIESREQUIREDFOR = Integer.valueOf(16);
    public static final Integer TABLE_RELATIONSHIPS = Integer.valueOf(17);
    public static final Integer ATT_GENERAL_INFO_NUMBER = Integer.valueOf(5901);

    private ProgramConstants() {
    }
}
