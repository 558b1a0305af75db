/*
 * Lock protocol for an entry: lock with a given or generated actor, unlock by owner, and inspect
 * the state.
 */
package com.jalvono.er;

import java.util.Date;

public interface Lockable {
    
    public boolean lock(Actor oNewOwner, String sReason) throws LockException;
    public Actor lock(String sReason) throws LockException;

    public boolean unlock(Actor oOwner) throws LockException;

    public boolean isLocked();

    public Date getLockDate();

}
