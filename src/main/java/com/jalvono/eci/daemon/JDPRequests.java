package com.jalvono.eci.daemon;

import com.jalvono.share.enums.EnumHelper;
import com.jalvono.share.enums.IntEnum;

import java.util.NoSuchElementException;

/**
 * Enum of request types understood by the data daemon.
 *
 */
public enum JDPRequests implements IntEnum
{
	REQ_ASSIGN_NEW(1, "AssignNewServerHandler"),
	REQ_ASSIGN_EX(2, "AssignExistingServerHandler"),
	REQ_INTERN1(990, "Internal1Handler"),
	REQ_SHUT_DEM(991, "ShutdownDaemonHandler"),
	REQ_INTERN2(992, "Internal2Handler"),
	REQ_SET_PROP(993, "SetDaemonPropertyHandler"),
	REQ_SHUT_SERV(994, "ShutdownServerHandler"),
	REQ_GET_INFO(995, "GetInfoServerHandler"),
	REQ_DIS_DEM(996, "DisableDaemonHandler"),
	REQ_ENB_DEM(997, "EnableDaemonHandler"),
	REQ_GET_PROP(998, "GetDaemonPropertiesHandler"),
	REQ_GET_LIST(999, "GetListOfServersHandler"),
	REQ_GET_PROP2(1000, "GetDaemonProperties2Handler"),
	REQ_REGISTER(1001, "RegisterServerHandler");

	/*
	 *   This field contains the int value of the constant.
	 */
    private Integer theValue;

    /*
     * This field contains the name in the EciDaemon implementation
     * of the class that responds to this type of request.
     */
    private String theHandlerName;

    private JDPRequests(int value, String handlerName)
    {
        // Kept as an Integer so getValue returns the same type that fromInt passes to
        // EnumHelper.fromValue.
        theValue = Integer.valueOf(value);
        theHandlerName = handlerName;
    }

    /**
     * Is this request for an administrator function?
     * @return true if this is an administrator request.
     */
    public boolean isAdminRequest()
    {
    	// Codes from 900 upward are administrator requests. Today that is 990 to 1001, while 1 and
    	// 2 are ordinary requests, so a new constant's code decides which kind it is.
    	return (theValue.intValue() >= 900);
    }

    /**
     * Return the int value of this enumeration.
     * @return The int value.
     */
    public int getInt()
    {
        return theValue.intValue();
    }

    /**
     * Returns the handler name.
     * @return The handler name.
     */
    public String getDescription()
    {
        return theHandlerName;
    }

    public Object getValue()
    {
        return theValue;
    }

    /**
     * Static method to get the enum value that corresponds to an int.
     *
     * @param value The int value
     * @return The Enum that corresponds to value
     * @throws NoSuchElementException If there is no enum corresponding to value.
     */
    public static JDPRequests fromInt(int value) throws NoSuchElementException
    {
	// An unknown code ends in NoSuchElementException rather than a null result, so callers
	// decoding a request must catch it.
	return EnumHelper.fromValue(JDPRequests.values(), Integer.valueOf(value));
    }

    public String getRCSId() {
        return getClassRCSId();
    }

    public static String getClassRCSId() {
        return "$Id: JDPRequests.java,v 34.4 2007/03/05 16:25:14 brg Exp $";
    }

}
