package com.jalvono.er.axalant;

import com.jalvono.eci.CallException;
import com.jalvono.eci.EciPar;
import com.jalvono.er.RelationTypeEnum;
import com.jalvono.er.RepositoryException;
import com.jalvono.share.util.StringList;

/**
 * Meta data for a constraint in the repository
 *  
 */
public class MetaConstraint extends MetaRelation {
    
    private String theTable1;

    private String theKey1;

    private String theKey2;

    private ViewTypeEnum theViewEnum;

    /**
     * Constructor with repository and definition of constraint
     *
     * @param rep repository for which this constraint is valid
     * @param def one of <,> + constraint name
     * @param mask mask to be used by this class 
     * @param parent parent to be used by this class 
     * @exception RepositoryException unable to find definition for constraint
     */
    public MetaConstraint(AxalantRepository rep, String def, String mask, String parent) throws RepositoryException {
        // The def is split by both helpers, so they must agree on the marker characters.
        this(rep, getNameFromDef(def), mask, parent, getViewFromDef(def));
    }

    /**
     * Constructor with repository and name of constraint
     *
     * @param rep repository for which this constraint is valid
     * @param name of the  constraint
     * @param mask mask to be used by this class 
     * @param parent parent to be used by this class 
     * @param view view type of the constraint
     * @exception RepositoryException unable to find definition for constraint or its table
     */
    public MetaConstraint(AxalantRepository rep, String name, String mask, String parent, ViewTypeEnum view) throws RepositoryException {
        enter(null, "name=" + name + ", parent=" + parent + ", mask=" + mask + ", view=" + view);
        Class constraintClass = axalantConstraintClass;
        if (constraintClass == null) {
            // The component type of an empty array is the class itself. It is cached statically so
            // later instances skip this step.
            constraintClass = new AxalantConstraint[0].getClass().getComponentType();
            axalantConstraintClass = constraintClass;
        }
        setRelationImpl(constraintClass.getName());
        Class recordClass = axalantEntityRecordClass;

        if (recordClass == null) {
            recordClass = new AxalantEntityRecord[0].getClass().getComponentType();
            axalantEntityRecordClass = recordClass;
        }

        setRecordImpl(recordClass.getName());

        StringList params = null;

        try {
            EciPar par = rep.callEci("eci_dbi_get_cns", name);

            // A status of 1 at index 1 means the constraint exists. Any other value is reported as
            // an unknown constraint.
            if (par.getInt(1) != 1)
                throw new RepositoryException("Unknown constraint " + name);

            params = par.getList(2);
        } catch (CallException e) {
            throw new RepositoryException("Unable to read definition of constraint " + name, e);
        }

        setId(name);
        setType(RelationTypeEnum.CONSTRAINT);
        theViewEnum = view;
        // A null view throws NullPointerException here. getViewFromDef never returns null, so the
        // def-based constructor avoids this.
        setViewName(view.getString());
        setParent(parent);
        // The mask serves as both the list and the mask.
        setList(mask);
        setMask(mask);

        // The reply list is read by position. The value from getFirst is discarded. Next come
        // name, table1, key1, table2 and key2 in that order.
        params.getFirst();
        setName(params.getNext());
        theTable1 = params.getNext();
        theKey1 = params.getNext();
        setTable(params.getNext());
        theKey2 = params.getNext();
        // skip fields not used here
        params.getNext();
        params.getNext();
        params.getNext();
        params.getNext();
        params.getNext();
        params.getNext();
        setTitle(params.getNext());
        try {
            EciPar oPar = rep.callEci("eci_dbi_get_tab_inf", getTable());
            if (oPar.getInt(1) != 1) {
                throw new RepositoryException("Could not get info for table " + getTable());
            }

            String sTyp = oPar.get(2);
            // Table2 must be of type E. The entry after the type becomes the child and replaces
            // nothing set earlier.
            if (!sTyp.equals("E")) {
                throw new RepositoryException("Constraint table2 " + getTable() + " has wrong type " + sTyp);
            }
            setChild(oPar.get());

        } catch (CallException e) {
            throw new RepositoryException("Unable to read table definition for constraint " + name, e);
        }

        leave(null, "");
    }

    /**
     * Constructor with repository, name of constraint and child entity
     *
     * @param rep repository for which this constraint is valid
     * @param name of the  constraint
     * @param mask mask to be used by this class 
     * @param parent parent to be used by this class 
     * @param child entity to be accessed. May be null or empty
     * @param view view type of the constraint
     * @exception RepositoryException unable to find definition
     */
    public MetaConstraint(AxalantRepository rep, String name, String mask, String parent, String child, ViewTypeEnum view) throws RepositoryException {
        this(rep, name, mask, parent, view);

        // A null or empty child keeps the table and child from the delegated constructor.
        // Otherwise the entity's data replaces both.
        if (child != null && child.length() > 0)
            try {
                EciPar par = rep.getEciConnection().call("eci_dbi_get_ent_dat", child);
                setTable(par.get(2));
                setChild(child);
            } catch (CallException e) {
                throw new RepositoryException("Unable to read definition of entity " + child, e);
            }
    }

    /**
     * constructor for derived classes
     */
    protected MetaConstraint() {

    }

    public ViewTypeEnum getViewType() {
        return theViewEnum;
    }

    public String getView() {
        // The view string is the view type's string followed by the constraint name.
        return theViewEnum.getString() + getName();
    }

    /**
     * retrieve name from one of <,> + String
     * @param def definition
     * @return name
     */
    public static String getNameFromDef(String def) {
        // Only a leading < or > is stripped. For example "<ABC" gives "ABC", while a def with no
        // marker, an empty one or null comes back unchanged.
        String name = def;
        if (def != null && def.length() > 0) {
            switch (def.charAt(0)) {
            case '<':
            case '>':
                name = def.substring(1);
                break;
            }
        }
        return name;
    }

    /**
     * retrieve view type from one of <,> + String
     * @param def definition
     * @return view type
     */
    public static ViewTypeEnum getViewFromDef(String def) {
        // The markers map crosswise: < gives CONSTRAINT2 and > gives CONSTRAINT1. A missing
        // marker, an empty def or null gives EMPTY.
        ViewTypeEnum view = ViewTypeEnum.EMPTY;
        if (def != null && def.length() > 0) {
            switch (def.charAt(0)) {
            case '<':
                view = ViewTypeEnum.CONSTRAINT2;
                break;
            case '>':
                view = ViewTypeEnum.CONSTRAINT1;
                break;
            }
        }
        return view;
    }

    public String toString() {
        return getName()+"[id="+getId()+", parent="+getParent() + ", table1=" + theTable1 + ", key1=" + theKey1
                + ", child=" + getChild() + ", table2=" + getTable() + ", key2=" + theKey2 
                +", view="+getView()+", mask="+getMask()+"]";
    }

    private static Class axalantEntityRecordClass;
    private static Class axalantConstraintClass;
}
