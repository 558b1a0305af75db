/*
 * Links a parent and a child entity record through an AxalantRelation. A record is set up by one
 * of three init variants: from a server result set, from an id with a required parent, or as a new
 * local record with both parent and child given. setParent and setChild check the record's master
 * entity name against the relation's parent or child entity and allow replacing an existing link
 * only on local records. Children are loaded lazily by id, and write, delete and refresh go to the
 * relation. BLOB reads are built as an ECI parameter buffer.
 */
package com.jalvono.er.axalant;

import com.jalvono.eci.CallException;
import com.jalvono.eci.ConnectionException;
import com.jalvono.eci.DecodingFailedException;
import com.jalvono.eci.EciParBuffer;
import com.jalvono.eci.EciResultSet;
import com.jalvono.er.Actor;
import com.jalvono.er.EntityRecord;
import com.jalvono.er.LockException;
import com.jalvono.er.Record;
import com.jalvono.er.Relation;
import com.jalvono.er.RelationRecord;
import com.jalvono.er.RepositoryException;
import com.jalvono.share.callable.CallableException;

import java.util.Iterator;

/**
 * Represents a relation record in an Axalant repository, linking a parent
 * and a child entity record.
 */
public class AxalantRelationRecord
    extends AxalantRecord
    implements RelationRecord
{
    /** Parent entity record. */
    private AxalantEntityRecord theParent;
    /** Child entity record. */
    private AxalantEntityRecord theChild;

    /** Initialises this server relation according to the source parameters. */
    public void init(AxalantRelation aRelation, AxalantEntityRecord aParent,
        EciResultSet anResultSet)
    throws RepositoryException
    {
        // The parent is validated only after base initialisation, because setParent compares it
        // with getRelation(). A null parent is accepted silently here, since setParent skips null.
        super.init(aRelation, anResultSet);

        setParent(aParent);
    }


    /** Initialises this server relation with the given id. The parent
    record must not be null.
    */
    public void init(AxalantRelation aRelation, AxalantEntityRecord aParent,
        String anId)
    throws RepositoryException
    {
        super.init(aRelation, anId);

        // Only this variant rejects a null parent; the other two accept it because setParent
        // ignores null.
        if (aParent == null)
        {
            throw new RepositoryException("Parent record is null");
        }

        setParent(aParent);
    }

    /** Initialises a new local client relation. The attributes of concern
    may be read from the child entity record. */
    public void init(AxalantRelation aRelation, AxalantEntityRecord aParent,
        AxalantEntityRecord anChild)
    {
        // This variant declares no exception, yet setParent and setChild throw
        // RepositoryException, so that exception type must be unchecked.
        super.init(aRelation);

        setParent(aParent);
        // Set after the parent; setChild also copies matching attribute values from the child into
        // this record.
        setChild(anChild);
    }

    /** Returns always false.
    @return whether the corresponding entity has a version control relation
    */
    public boolean hasVersion()
    {
        return false;
    }

    public Relation getRelation()
    {
        return (Relation) getAxalantClass();
    }

    public AxalantRelation getAxalantRelation()
    {
        return (AxalantRelation) getAxalantClass();
    }

    public void setParent(EntityRecord parent)
        throws RepositoryException
    {
        // Passing an EntityRecord that is not an AxalantEntityRecord fails with a
        // ClassCastException.
        setParent((AxalantEntityRecord) parent);
    }

    public void setChild(EntityRecord child)
        throws RepositoryException
    {
        setChild((AxalantEntityRecord) child);
    }

    /** Sets a new parent to this record. The new parent must belong to
    the parent entity of the relation. */
    public void setParent(AxalantEntityRecord aParent)
        throws RepositoryException
    {
        enter("setParent", "parent=" + aParent);

        // A null argument leaves the current parent unchanged instead of clearing it.
        if (aParent != null)
        {
            // The first assignment always passes; replacing an existing parent is only allowed
            // while the record is local.
            if ((theParent != null) && (! isLocal()))
            {
                throw new RepositoryException(
                    "Only allowed for local or uninitialized records");
            }

            // Compares names: the master entity of the given record against the relation's parent
            // entity. Any record whose master name matches is accepted.
            if (! aParent.getAxalantMasterEntity().getName().equals(
                    getRelation().getParentEntity().getName()))
            {
                throw new RepositoryException("Wrong parent entity");
            }

            theParent = aParent;
        }

        leave("setParent", "");
    }

    public EntityRecord getParent()
    {
        return theParent;
    }

    /** Links a child entity record to this relation and copies the values
    of matching non-system attributes from the child. */
    public void setChild(AxalantEntityRecord aChild)
        throws RepositoryException
    {
        enter("setChild", "child=" + aChild);

        if (aChild != null)
        {
            if ((theChild != null) && (! isLocal()))
            {
                throw new RepositoryException(
                    "Only allowed for local or uninitialized records");
            }

            if (! aChild.getAxalantMasterEntity().getName().equals(
                    getRelation().getChildEntity().getName()))
            {
                throw new RepositoryException("Wrong child entity");
            }

            // Stored before copying, so the link holds even if the copy loop below throws.
            theChild = aChild;

            // Decides the copy rule: values from a local child are merged, values from a server
            // child overwrite.
            boolean isLocalChild = aChild.isLocal();

            Iterator<AxalantAttribute> it = aChild.attributes();

            while (it.hasNext())
            {
                AxalantAttribute childAttrib = it.next();

                // Child attributes with no attribute of the same name on this record are skipped.
                AxalantAttribute attrib =
                    getAxalantAttribute(childAttrib.getName());

                if (attrib != null)
                {
                    if (attrib.isSystem())
                    {
                        trcMsg("Ignoring system attribute " + attrib + "\n");
                    }
                    else if (isLocalChild)
                    {
                        // Example: the child's C_NAME is "A" and this record's C_NAME is dirty
                        // with "B". The second branch keeps "B". If the child value were null,
                        // nothing would be copied.
                        if (childAttrib.isNull())
                        {
                            trcMsg("Ignoring empty child attribute " + attrib + "\n");
                        }
                        else if (attrib.isDirty() && (! attrib.isNull()))
                        {
                            trcMsg("Ignoring dirty non-empty attribute " + attrib + "\n");
                        }
                        else
                        {
                            attrib.copyValue(childAttrib);

                            // A value that cannot be written back is not left marked dirty.
                            if (! attrib.isWritable())
                            {
                                attrib.setDirty(false);
                            }
                        }
                    }
                    else
                    {
                        // A server child holds stored data, so values overwrite unconditionally
                        // and are marked clean.
                        attrib.copyValue(childAttrib);
                        attrib.setDirty(false);
                    }
                }
            }
        }

        leave("setChild", "");
    }

    public EntityRecord getChild()
        throws ConnectionException, RepositoryException
    {
        enter("getChild", "");

        // Loads only once and only for server records; a local record without a child returns
        // null.
        if ((theChild == null) && (! isLocal()))
        {
            AxalantRelation rel = getAxalantRelation();
            AxalantEntity entChild = (AxalantEntity)rel.getChildEntity();

            // With a null-class child entity no lookup is done, and null is returned.
            if (! entChild.isNullClass())
            {
                // The child's id comes from this record's attribute named by the relation's child
                // id attribute.
                theChild = (AxalantEntityRecord)
                    entChild.getRecord(getString(rel.getChildIdAttributeName()));
            }
        }

        leave("getChild", "child=" + theChild);

        return theChild;
    }

    /** Overridden from AxalantRecord, sets the parent and child
    entity records. */
    public synchronized Record copy(Actor anNewOwner)
        throws RepositoryException, LockException
    {
        // The base copy does not carry the links. Re-setting the child also re-runs the attribute
        // copy on the new record.
        AxalantRelationRecord rec =
            (AxalantRelationRecord) super.copy(anNewOwner);

        rec.setParent(theParent);
        rec.setChild(theChild);

        return rec;
    }

    public Integer callUsx(UsxCall usxCall)
        throws CallableException
    {
        // Runs the USX call through the repository's callable manager with a select context built
        // from the relation, the parent record and this record; the manager's Integer result is
        // returned.
        return getAxalantRepository().getUsxCallableManager().callUsx(
                new SelectUsxContext(getAxalantRelation(), null,
                    (AxalantEntityRecord)getParent(),
                    this), usxCall.getName(), usxCall);
    }

    /** Calls the server to write this record into the repository. */
    protected EciResultSet writeRecord(boolean checkReservation)
    {
        return getAxalantRelation().writeToServer(this, checkReservation);
    }

    /** Calls the server to delete this record from the repository. */
    protected void deleteRecord(boolean checkReservation, boolean useTrashcan)
    {
        getAxalantRelation().deleteFromServer(this, checkReservation, useTrashcan);
    }

    /** Calls the server to refresh this record from the repository. */
    protected EciResultSet refreshRecord()
        throws CallException, RepositoryException
    {
        // Re-reads this relation row from the server by parent and id.
        EciResultSet result =
            getAxalantRelation().readFromServer(theParent, getId());

        int num = result.size();

        // Exactly one row must come back. Zero rows gives "Record lost"; two rows gives "Strange:
        // found 2 record(s)".
        if (num != 1)
        {
            throw new CallException((num == 0) ?
                "Record lost" :
                ("Strange: found " + num + " record(s)"));
        }

        return result;
    }

    /** Supports the reading of BLOBs. */
    protected byte[]loadBlob(String attribName) throws
        ConnectionException, CallException, DecodingFailedException
    {
        byte[] blob = null;

        // Local records have no server copy, so null is returned.
        if (! isLocal())
        {
            trcMsg("Trying to read BLOB value\n");

            AxalantRelation rel = getAxalantRelation();
            AxalantEntity parent = (AxalantEntity)rel.getParentEntity();
            AxalantEntity child = (AxalantEntity)rel.getChildEntity();

            // Names and masks are taken from the master entities.
            parent = parent.getMaster();
            child = child.getMaster();

            // The order is fixed: the parent entity block and the parent id, then the child
            // entity, view, type and mask block, then this record's id and finally the attribute
            // name.
            EciParBuffer par = new EciParBuffer();

            par.add(parent.getName());
            par.addNew(parent.getMaskName());
            par.addNew("off");
            par.addNew(parent.getMaskMode());
            par.addNew("bat");
            theParent.addIdToPar(par);
            par.addNew(child.getName());
            par.addNew(rel.getView());
            par.addNew(rel.getType());
            par.addNew(rel.getMaskName());
            par.addNew("off");
            par.addNew(rel.getMaskMode());
            addIdToPar(par);
            par.addNew(attribName);
            par.end();

            // The BLOB is taken from position 2 of the server reply.
            blob = callEci("eci_rea_rel", par).getBlob(2);
        }

        return blob;
    }

    public String getRCSId()
    {
        return getClassRCSId();
    }

    public static String getClassRCSId()
    {
        return "$Id: AxalantRelationRecord.java,v 34.4 2007/02/19 16:43:50 devuser Exp $";
    }
}
