package com.jalvono.er.axalant;

/** 
 * Handle subforms as MetaRelations.
 *
 */
public class SubMetaRelation extends MetaRelation
{

	/**
	 * Create a SubMetaRelation.
	 *
	 * @param metaRel the relation which spawns this SubMetaRelation.
	 * @param maskName name of the mask to apply
	 */
	public SubMetaRelation(MetaRelation metaRel, String maskName)
	{
		enter(null, "metaRel="+metaRel+", mask="+maskName);

		// The "Sub-" prefix keeps this id distinct from the id of the relation that spawns it.
		setId("Sub-"+metaRel.getId());
		setType(metaRel.getTypeEnum());
		setViewName(metaRel.getView());
		setEntId(metaRel.getEntId());
		setTable(metaRel.getTable());
		setParent(metaRel.getParent());
		setChild(metaRel.getChild());
		setList(metaRel.getList());
		setForm(metaRel.getForm());
		setName(metaRel.getName());

		// A non-empty mask replaces either the copied form or the copied list, as MetaMask.isForm
		// decides. A null or empty mask falls back to the list of metaRel.
		if((maskName != null) && (maskName.length() > 0))
		{
			if(MetaMask.isForm(maskName))
				setForm(maskName);
			else
				setList(maskName);
		}
		else
			maskName = getList();

		setMask(maskName);

		leave(null, "with name="+getName());
	}

    public String getRCSId()
    {
        return getClassRCSId();
    } // getRCSId

    /*
     * This method returns the RCS source id with version number.
     *
     * @return RCS id
     */
    public static String getClassRCSId ()
    {
        return "$Id: SubMetaRelation.java,v 34.3 2007/02/22 17:43:43 xqz Exp $";
    } // getClassRCSId

} // SubMetaRelation
