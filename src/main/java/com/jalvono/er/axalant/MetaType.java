/*
 * Describes a type nested under a master entity and built from a positional parameter list: id,
 * name, table, list and form. Its name is qualified with the master's name. Relation lookups are
 * delegated to the master, and a type has no nested types of its own. createMask opens the type's
 * mask and falls back to the list mask when that fails.
 */
package com.jalvono.er.axalant;

import com.jalvono.er.RelationTypeEnum;
import com.jalvono.er.RepositoryException;
import com.jalvono.share.util.StringArray;
import com.jalvono.share.util.StringList;

public class MetaType extends MetaEntity implements Cloneable {

    public MetaType(final MetaEntity master, final StringList params) {
	this(master, params, null);
    }

    public MetaType(final MetaEntity master, final StringList params,
	final String mask) {
	// The init call receives the master's repository and a map id derived from the type name and
	// the mask.
	init(master.getRepository(), getMapId(params.getString(1), mask));
	theMaster = master;
	setEntityImpl("com.jalvono.er.axalant.AxalantType");
	setCId(params.getString(0));
	setName(params.getString(1));
	setTable(params.getString(2));
	setList(params.getString(3));
	setForm(params.getString(4));
	setMaskDirect(mask);
	// The key field comes from the master's table, not from the type's own table.
	setKeyFieldNames(new StringArray(master.getTable() + "." + "C_ID"));
    }

    /**
     * For example, master "M" and type "T" give "M.T".
     */
    public String getName() {
	return theMaster.getName() + "." + super.getName();
    }

    public Object clone() {
	return super.clone();
    }

    public String getMasterName() {
	return theMaster.getName();
    }

    public String getTypeName() {
	return super.getName();
    }

    public String toString() {
	return "(TYPE)-" + super.getName();
    }

    public MetaEntity getMaster() {
	return theMaster;
    }

    public String getRCSId() {
	return getClassRCSId();
    }

    public static String getClassRCSId() {
	return "$Id: MetaType.java,v 34.5 2007/02/22 17:43:43 devuser Exp $";
    }

    public MetaRelation[] getMetaRelations() {
	return theMaster.getMetaRelations();
    }

    public MetaRelation getMetaRelation(final String entity,
	    final RelationTypeEnum type, final String view) {
	return theMaster.getMetaRelation(entity, type, view);
    }

    public MetaRelation getMetaRelation(final String entity,
	    final RelationTypeEnum type, final ViewTypeEnum oView) {
	return theMaster.getMetaRelation(entity, type, oView);
    }

    public MetaRelation[] getMetaRelations(final String entity,
	    final RelationTypeEnum type, final String view) {
	return theMaster.getMetaRelations(entity, type, view);
    }

    /**
     * A type has no nested types, so this returns null here and an empty array below.
     */
    public MetaType getMetaType(final String name) {
	return null;
    }

    public MetaType[] getMetaTypes() {
	return new MetaType[0];
    }

    /**
     * Returns null when the mask is empty. If opening fails and the mask is not the list, it sets
     * the mask to the list and tries again; a failure on the list mask itself is rethrown.
     */
    public MetaMask createMask() throws RepositoryException {
	MetaMask mask = null;

	if (getMask().length() > 0) {
	    try {
		mask = getAxalantRepository().createMetaMask(getMask(),
		    getMasterName(), getTypeName());
	    } catch (RepositoryException e) {
		trcMsg("Could not open mask " + getMask() + "\n");
		if (getList().equals(getMask())) {
		    throw e;
		}
		setMaskDirect(getList());
		return createMask();
	    }
	}
	return mask;
    }

    private MetaEntity theMaster;
}
