package com.jalvono.er.axalant;

import com.jalvono.er.Entity;
import com.jalvono.er.query.EntityQuerySelection;
import com.jalvono.er.query.Operator;
import com.jalvono.er.query.OperatorList;
import com.jalvono.share.util.StringArray;

/**
* This class is used to create default query restrictions for top level queries.
* For Axalant entities with an AGG_FLAG attribute, the query
* is restricted to AGG_FLAG = 0.
* 
*/
public class TopQuerySelection
   extends EntityQuerySelection
{
    public TopQuerySelection(Entity aEntity)
   {
        super(aEntity);
		// Only AxalantEntity instances with an AGG_FLAG attribute get a restriction. Other
		// entities keep whatever selection the superclass sets up.
		if(AxalantEntity.class.isInstance(aEntity) && aEntity.hasAttribute("AGG_FLAG"))
		{
			AxalantEntity entity = (AxalantEntity)aEntity;
			// Names, operators and values are parallel one-entry lists, giving
			// MASTER_TABLE.AGG_FLAG = 0.
			this.setNames(new StringArray(entity.getMaster().getTableName() + "." + "AGG_FLAG"));
			this.setOperators(new OperatorList(Operator.EQ));
			this.setValues(new StringArray("0"));
		}
    }

	/**
	 * This method returns the RCS source id with version number.
	 *
	 * @return RCS id
	 */
	public String getRCSId()
		{ return getClassRCSId(); } // getRCSId

	/**
	 * This method returns the RCS source id with version number.
	 *
	 * @return RCS id
	 */
	public static String getClassRCSId()
		{ return "$Id: TopQuerySelection.java,v 34.3 2007/02/19 18:12:10 xqz Exp $"; } // getClassRCSId
}
