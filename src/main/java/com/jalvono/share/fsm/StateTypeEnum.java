package com.jalvono.share.fsm;

import com.jalvono.share.enums.AbstractIntEnum;
import com.jalvono.share.enums.Enumerator;

/**
 * Enum class for defining different types of FSM states. So far the class
 * handles start, normal and end states for FSM states.
 */
public class StateTypeEnum extends AbstractIntEnum
{
    /**
     * Protected constructor of FSM state type
     */
    protected StateTypeEnum(
                            int iValue,
                            String sName
                           )
    {
        super( iValue, sName );
    }

    /**
     * Answers state type of a specified integer type.  If a specified integer
     * is not defined as state type value, then null is returned.
     *
     * @param    iValue  Value to get state type for.
     * @return   State type of type <tt>iValue</tt>.
     */
    public static StateTypeEnum fromValue( int iValue )
    {
        // The Class is found once, through an array's component type, and cached; it equals
        // StateTypeEnum.class. Unknown values such as 4 answer null.
        return ( StateTypeEnum )findInt( stateTypeEnumClass != null ? stateTypeEnumClass : ( stateTypeEnumClass = new StateTypeEnum[0].getClass().getComponentType() ), iValue );
    }

    /**
     * Enumerates all defined state types.
     *
     * @return  Enumerator All defined state types enumerator.
     */
    public static Enumerator enumerator()
    {
        return enumerator( stateTypeEnumClass != null ? stateTypeEnumClass : ( stateTypeEnumClass = new StateTypeEnum[0].getClass().getComponentType() ) );
    }

    /**
     * Answers number of defined state types.
     *
     * @return  int - number of defined state types.
     */
    public static int getCount()
    {
        return getCount( stateTypeEnumClass != null ? stateTypeEnumClass : ( stateTypeEnumClass = new StateTypeEnum[0].getClass().getComponentType() ) );
    }

    /**
     * Answers the revision control version string.
     *
     * @return  String Source code control id.
     */
    public String getRCSId()
    {
        return getClassRCSId();
    }

    /**
     * Answers the revision control version string.
     *
     * @return  String Source code control id.
     */
    public static String getClassRCSId()
    {
        return "$Id: StateTypeEnum.java,v 34.1 2005/12/05 18:11:52 devuser Exp $";
    }


    /**
     * FSM state types
     */
    public static final StateTypeEnum START      = new StateTypeEnum( 1, "start state" );
    /**
     * The values 1, 2 and 3 must stay distinct. A repeated value throws during class
     * initialization and makes the class unusable.
     */
    public static final StateTypeEnum NORMAL     = new StateTypeEnum( 2, "normal state" );
    public static final StateTypeEnum END        = new StateTypeEnum( 3, "end state" );

    /**
     * This field has no initializer, so declaring it after the constants never resets the cached
     * Class.
     */
    static Class stateTypeEnumClass;

}
