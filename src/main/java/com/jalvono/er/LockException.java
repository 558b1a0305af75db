/*
 * Reports a lock conflict, keeping the IDs of the requesting actor and of the current owner rather
 * than the actors themselves.
 */
package com.jalvono.er;

public class LockException extends RepositoryException {
    public LockException(Actor oActor, Actor oOwner) {
        this(oActor, oOwner, null);
    }

    public LockException(Actor oActor, Actor oOwner, String sReason) {
        super(sReason);
        // A null actor or owner is stored as a placeholder text instead of an ID.
        actorId = (oActor == null) ? "<unknown actor>" : oActor.getId();
        ownerId = (oOwner == null) ? "<released>"      : oOwner.getId();
    }

    public String getActorId() {
        return actorId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String toString() {
        return super.toString() + "[actor=" + getActorId() +
                                  ", owner=" + getOwnerId() + "]";
    }

    private String actorId;
    private String ownerId;
}
