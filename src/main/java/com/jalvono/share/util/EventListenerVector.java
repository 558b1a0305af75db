package com.jalvono.share.util;

import java.util.EventListener;
import java.util.Vector;

/**
 * A subclass of Vector which will strictly follow the contract of
 * EventListener. Only one reference to a listener is stored, which is
 * usually the one convention for EventListeners.
 */
public class EventListenerVector extends Vector<EventListener> {
    public EventListenerVector(int initialCapacity) {
        super(initialCapacity);
    }
    public EventListenerVector() {
        super();
    }
    /**
     * Adds a listener to the vector. Each listener may be stored only once.
     *
     * @param listener the listener to be added
     * @exception java.lang.IllegalArgumentException, if the listener is already
     * registered
     */
    public synchronized void addListener(EventListener listener)
    throws IllegalArgumentException {
        // contains() compares with equals(), so an equal but distinct listener also counts as
        // registered. The method is synchronized so the check and the add run under one lock, and
        // two threads cannot both add the same listener.
        if (contains(listener))
            throw new IllegalArgumentException("Listener already registered");
        // Only addListener enforces uniqueness; the inherited add and insert methods of Vector do
        // not check.
        add(listener);
    }
    /**
     * This method removes a listener from the listener list. If the listener is
     * unknown, an Exception is thrown
     */
    public void removeListener(EventListener listener) throws IllegalArgumentException {
        // remove() drops only the first match and returns false when nothing matched.
        if (!remove(listener)) throw new IllegalArgumentException("Unknown listener");
    }
    public String getRCSId() {
        return EventListenerVector.getClassRCSId();
    }
    public static String getClassRCSId() {
        return "$Id: EventListenerVector.java,v 34.2 2007/02/05 09:49:39 devuser Exp $"; //$NON-NLS-1$
    }
}
