/*
 * Base for repository entries that carry a string ID and a re-entrant lock. The ID is set once
 * through init, either given or generated with a :local: prefix, and bind may replace it later.
 * The prefix decides whether the entry is local, foreign or bound. lock, unlock and checkLock
 * share lockOwner and lockCount under the instance monitor. The remaining helpers forward to Trace
 * with this entry as the source.
 */
package com.jalvono.er;

import com.jalvono.share.trace.Trace;

import java.util.Date;

public abstract class MapEntry implements Mappable, Lockable {
    /**
     * Starts with :local:, so an entry holding this ID counts as local, and bind accepts any
     * non-null ID over it.
     */
    protected static final String BIND_ID = ":local:Unbound entry";

    /**
     * Sets the ID at once; init throws on a null ID.
     */
    protected MapEntry(Repository oRepository, String sId) throws MapException {
        init(oRepository, sId);
    }
    
    protected MapEntry() {
        // subclasses that use this constructor must call
        // init(Repository, String) or init(Repository) 
        // before using the instance of this class
    }

    /**
     * Notification hooks that do nothing here, for subclasses to override.
     */
    public void added() {
    }

    public void modified() {
    }

    public void removed() {
    }

    public boolean isLocked() {
        return lockOwner != null;
    }

    public Date getLockDate() {
        return lockDate;
    }

    /**
     * Re-entrant for the same owner. The first call records owner and date and returns true.
     * Further calls by that owner only raise lockCount and return false, while checkLock throws
     * for any other actor. Example: if A locks twice, lockCount is 2, and two unlock(A) calls are
     * needed to release the lock.
     */
    public synchronized boolean lock(Actor oNewOwner, String sReason)
        throws LockException {
        enter("lock",
                "newOwner=" + oNewOwner.getId() + ", reason=" + sReason);

        boolean locked = false;

        if (lockOwner != null) {
            checkLock(oNewOwner);
            lockCount++;
        } else {
            lockOwner = oNewOwner;
            lockDate = new Date();
            lockCount = 1;
            locked = true;
        }

        // Recomputed on every call that passes, so it reflects whether the ID was local at the
        // latest lock.
        lockTransient = isLocal();

        leave("lock", "locked=" + locked);
        return locked;
    }

    /**
     * Locks with a fresh anonymous actor whose ID names this entry and the reason. Keep the
     * returned actor, because only it can unlock. Throws LockException if another owner already
     * holds the lock.
     */
    public Actor lock(String sReason) throws LockException {

        Actor oNewOwner = new Actor() {
            private String actorId =
                "Actor for " + MapEntry.this.getId() + ", reason=" + sReason; 
            
            public String getId() {
                return actorId;
            }
            
            public String toString() {
                return getId();
            }
            
        };
        
        lock(oNewOwner,sReason);
        return oNewOwner;
    }
    
    /**
     * Returns false when the entry is not locked or while nested locks remain. Returns true only
     * when the count reaches zero and the owner and date are cleared. An actor other than the
     * owner gets a LockException.
     */
    public synchronized boolean unlock(Actor oOwner) throws LockException {
        boolean unlocked = false;

        if (lockOwner != null) {
            checkLock(oOwner);

            if ((--lockCount) <= 0) {
                unlocked = true;
                lockOwner = null;
                lockDate = null;
                lockCount = 0;
            }
        }

        return unlocked;
    }

    /**
     * Fails on any existing lock, whoever holds it; it takes no actor, so the exception reports
     * the requester as unknown.
     */
    protected synchronized void checkLock() throws LockException {
        if (lockOwner != null) {
            throw new LockException(null, lockOwner,
                                    "Entry " + getId() + " locked by another object");
        }
    }

    /**
     * Passes when the actor owns the lock or the entry is unlocked; throws only when someone else
     * holds it.
     */
    protected synchronized void checkLock(Actor oActor) throws LockException {
        if (oActor != lockOwner) {
            if (lockOwner != null) {
                throw new LockException(oActor, lockOwner, "Entry " + getId() + " " +
                                        "must be locked for this operation");
            }
        } else if (oActor == null && !isLocal()) {
            // write access without an actor is tolerated here and only traced
            trcMsg("Attention: Write access without actor will be removed soon!\n");
        }
    }

    /**
     * Tells whether the entry was local when it was last locked; unlock does not reset it.
     */
    protected boolean isLocalLock() {
        return lockTransient;
    }

    public Repository getRepository() {
        return theRepository;
    }

    public String getId() {
        return theId;
    }

    public boolean isLocal() {
        return theId != null && theId.startsWith(":local:");
    }

    public boolean isForeign() {
        return theId != null && theId.startsWith(":foreign:");
    }

    /**
     * Foreign IDs count as bound; a null ID is neither bound nor local.
     */
    public boolean isBound() {
        return theId != null && !isLocal();
    }

    public String toString() {
        return theId;
    }
    
	public String getRCSId() {
		return getClassRCSId();
	}

	public static String getClassRCSId() {
		return "$Id: MapEntry.java,v 34.4 2007/02/19 18:12:00 builder Exp $";
	}

    protected Actor getLockOwner() {
        return lockOwner;
    }

    /**
     * Passes the bare marker so that init generates an ID.
     */
    protected void init(Repository oRepository) {
        init(oRepository, ":local:");
    }

    /**
     * May be called once per instance. A null ID throws IllegalArgumentException after its stack
     * is traced, and a second call throws RepositoryException.
     */
    protected void init(Repository oRepository, String sId) {
        if (sId == null) {
            IllegalArgumentException e =
                new IllegalArgumentException("ID is null!");
            Trace.printStackTrace(e);
            throw e;
        }
        if (theId != null) {
            throw new RepositoryException("Entry already initialized");
        }
        
        theRepository = oRepository;

        // the bare ":local:" marker asks for a generated local ID
        if (sId == ":local:") {
            // The generated form is :local: plus the class name, @ and the hex identity hash, for
            // example :local:pkg.Foo@1a2b3c.
            sId = ":local:" + getClass().getName() + '@' +
                  Integer.toHexString(System.identityHashCode(this));
        }
        
        theId = sId;
    }

    /**
     * Replaces the ID when the current one is BIND_ID or local, or when the new ID equals the
     * current one; any other case throws RepositoryException, and so does a null ID.
     */
    protected synchronized void bind(String sId) {
        if (sId == null) {
            throw new RepositoryException("Cannot set ID of a MapEntry to null");
        }
        if ((theId != BIND_ID) && !isLocal() && !theId.equals(sId)) {
            throw new RepositoryException("MapEntry " + theId +
                                          " already has an ID");
        }
        theId = sId;
    }

    /**
     * Trace helpers pass this entry as the source of each message.
     */
    protected void fatalMsg(String msg) {
        Trace.fatalMsg(this, msg);
    }

    protected void errMsg(String msg) {
        Trace.errMsg(this, msg);
    }

    protected void warnMsg(String msg) {
        Trace.warnMsg(this, msg);
    }

    protected void infoMsg(String msg) {
        Trace.infoMsg(this, msg);
    }

    protected void trcMsg(String msg) {
        Trace.trcMsg(this, msg);
    }

    protected void dbgMsg(String msg) {
        Trace.dbgMsg(this, msg);
    }

    protected void enter(String meth, String msg) {
        Trace.enter(this, meth, msg);
    }

    protected void leave(String meth, String msg) {
        Trace.leave(this, meth, msg);
    }

    protected void leave(String meth, Exception ex) {
        Trace.leave(this, meth, ex);
    }

    protected boolean isTraced() {
        return Trace.isTraced(this);
    }

    protected boolean isDebugged() {
        return Trace.isDebugged(this);
    }

    private Actor   lockOwner     = null;
    /**
     * Counts the nested lock calls of lockOwner; lockDate keeps the time of the first of them.
     */
    private int     lockCount     = 0;
    private Date    lockDate      = null;
    private boolean lockTransient = false;
    private Repository theRepository;

    private String  theId;
}
