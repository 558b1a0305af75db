package com.jalvono.share.util;

import com.jalvono.share.trace.Trace;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashMap;

/**
 *
 * Event dispatching class with multicasting capabilities. This class
 * handles the registration of listeners and dispatches events upon
 * notification by <CODE>fireEvent</CODE>.
 * <P>
 * Example:
 * <PRE>
 * ...
 * OEventListenerManager = new EventListenerManager();
 * ...
 * public void addClickListener(ClickListener aClickListener) {
 *     OEventListenerManager.addListener(aClickListener, ClickEvent.class);
 * }
 * ...
 * public void removeClickListener(ClickListener aClickListener) {
 *     OEventListenerManager.removeListener(aClickListener, ClickEvent.class);
 * }
 * ...
 * public void fireClickEvent(ClickEvent aClickEvent) {
 *     OEventListenerManager.fireEvent(aClickEvent, "ClickEvent");
 * }
 * </PRE>
 * <P>
 * Events passed often are of class <code>java.util.EventObject</code>
 * and listeners are intended to implement <code>java.util.EventListener</code>
 *
 * The listeners are stored in instances of the class
 * <code>TypedVector</code>
 *
 *
 * @see TypedVector
 * @see EventObject
 * @see EventListener
 */

public class EventListenerManager {

    /**
     * contains mapping of event class to corresponding Vector of EventListeners.
     **/
    private HashMap theListenerVectors;

    /**
     * Lazily filled cache of the EventListener class, shared by all instances. It is written
     * without a lock here and in getListenerMethod, but every write stores the same class.
     */
    static Class eventListenerClass;

public EventListenerManager() {
    super();
    theListenerVectors = new HashMap();
}
/**
 * @param iCapacity int initial capacity of the event class mapping
 */
public EventListenerManager(int iCapacity) {
    super();
    theListenerVectors = new HashMap(iCapacity);
}
/**
 * @param iCapacity int initial capacity of the event class mapping
 * @param iIncrement int, ignored
 */
public EventListenerManager(int iCapacity, int iIncrement) {
    // The increment has no effect; only the capacity is passed on.
    this(iCapacity);
}
/**
 * Method for adding a listener object to an internal vector. This listener
 * will be taken into account upon call of <CODE>fireEvent</CODE>
 * @param aEventListener EventListener, an object implementing the interface
 * which receives all relevant events
 * @param eventClass Class, java.util.EventObject class or derived
 * @exception IllegalArgumentException, if the listener for the Event class is
 * not of the correct type
 */
public void addListener(EventListener aEventListener, Class eventClass)
    throws IllegalArgumentException {
        enter("addListener", "eventListener = "+aEventListener //$NON-NLS-1$ //$NON-NLS-2$
                             +" eventClass = "+eventClass);         //$NON-NLS-1$
        // Registering creates the event class's entry on first use. From then on fireEvent finds
        // the key, even after the list is emptied again.
        getListenerVector(eventClass).addElement(aEventListener);
        leave("addListener", "");    //$NON-NLS-1$ //$NON-NLS-2$
}
/**
 * Method for removing a listener object from an internal list. The first
 * registered occurrence of the listener will be removed.
 * @param aEventListener EventListener
 * @param eventClass Class, java.util.EventObject class or derived
 * @return true if the listener was registered
 */
public boolean removeListener(EventListener aEventListener, Class eventClass)
    throws IllegalArgumentException {
        enter("removeListener", " eventListener = "+aEventListener        //$NON-NLS-1$ //$NON-NLS-2$
                  +" eventClass = "+eventClass);     //$NON-NLS-1$
        // Removing for a class never registered still creates an empty entry for it, as a side
        // effect of getListenerVector.
        boolean result = getListenerVector(eventClass).removeElement(aEventListener);
        leave("removeListener", "removed="+result); //$NON-NLS-1$ //$NON-NLS-2$
        return result;
}
/**
 * Method for removing all listener objects associated with a particular
 * java.util.EventObject class from the internal list.
 * @param eventClass Class, java.util.EventObject class or derived
 */
public void removeAllListenersOfEvent(Class eventClass) {
        enter("removeAllListenersOfEvent", " eventClass " + eventClass);        //$NON-NLS-1$ //$NON-NLS-2$
        // The entry is emptied but the key stays. A later fireEvent then logs "no entries" instead
        // of "not registered".
        getListenerVector(eventClass).clear();
        leave("removeAllListenersOfEvent", "");  //$NON-NLS-1$ //$NON-NLS-2$
}
/**
 * All registered listeners will be freed
 */
public void clear() {
    // Drops the keys as well, so later fires for any class log "event class not registered" until
    // listeners are added again.
    theListenerVectors.clear();
}
/**
 * Fires an event to all currently registered listeners of the
 * event's class.
 * @param anEventObject Event which is fired
 * @param aMethodName name of the listener method to be called
 */
public void fireEvent(EventObject anEventObject, String aMethodName)
    throws IllegalArgumentException {
        // Cloning by default lets listeners add or remove registrations while they are being
        // notified.
        fireEvent(anEventObject, aMethodName, true);
}
/**
 * Fires an event to all currently registered listeners of the
 * event's class. Failures of single listeners are logged and do not
 * stop the dispatching.
 * @param anEventObject Event which is fired
 * @param aMethodName name of the listener method to be called
 * @param cloneListeners boolean if True, the listeners list is cloned and
 *        so one can change the contents of the list in a synchronous
 *        call of the listeners, for example registering a new listener,
 *        or removing another listener.
 */
public void fireEvent(EventObject anEventObject, String aMethodName, boolean cloneListeners)
    throws IllegalArgumentException {
        // Read once, so enter and leave are both traced or both skipped, even if tracing is
        // switched during dispatch.
        boolean isTraced = Trace.isTraced(this);
        if (isTraced) enter("fireEvent", "eventObject = "+anEventObject //$NON-NLS-1$ //$NON-NLS-2$
                                         +" methodname = "+aMethodName);     //$NON-NLS-1$
        /*
         * obtain vector of listeners
         */
        if ( ! theListenerVectors.containsKey( anEventObject.getClass())) {
                    // The lookup uses the event's exact runtime class. Listeners added for a
                    // superclass of the event are in another entry and are not notified. Checking
                    // containsKey first keeps firing from creating entries.
                    dbgMsg("event class not registered:" // $NON-NLS-1$
                          + anEventObject.getClass().getName() + "\n"); // $NON-NLS-1$
        } else {
            TypedVector listenerVector = getListenerVector(anEventObject.getClass());
            if (listenerVector.size() == 0) {
                dbgMsg("no entries in vector "+listenerVector+"\n"); // $NON-NLS-1$ // $NON-NLS-2$
            } else {
                Object eventListener = null;
                Method method = null;
                // Class.getMethod matches parameter types exactly. A listener method declared to
                // take EventObject is not found for a ClickEvent, because the event's runtime
                // class is used here.
                Class[] paramClass = {anEventObject.getClass()};
                Object[] param = {anEventObject};
                IllegalArgumentException listenerException = null;
                // Without the clone, a listener that adds or removes registrations during its call
                // changes the list being walked by this enumeration.
                if (cloneListeners) listenerVector = (TypedVector)listenerVector.clone();
                Enumeration listenerEnum = listenerVector.elements();
                while (listenerEnum.hasMoreElements()) {
                    // Each listener has its own try, so one failing or unsuitable listener does
                    // not stop delivery to the rest.
                    try {
                        eventListener = listenerEnum.nextElement();
                        /*
                        * obtain the method from the listener
                        */
                        method = getListenerMethod(eventListener, aMethodName, paramClass);
                        // A null method means no EventListener-derived interface of the listener
                        // or its superclasses declares the method. That listener is skipped and
                        // logged.
                        if (method != null) {
                            method.invoke(eventListener, param);
                        } else
                            errMsg("method:"+aMethodName+" on "+eventListener+" not found!\n"); // $NON-NLS-1$ // $NON-NLS-2$
                    } catch (IllegalAccessException e) {
                              errMsg(" illegal access of method: " // $NON-NLS-1$
                                      +method+" on EventListener: " // $NON-NLS-1$
                                      +eventListener+"\n"); // $NON-NLS-1$
                      if (listenerException == null)
                          listenerException = new IllegalArgumentException("wrong access of method"); // $NON-NLS-1$
                    } catch (InvocationTargetException e) {
                        // invoke wraps whatever the listener threw; it is unwrapped so the log
                        // shows the listener's own exception and stack trace.
                        Throwable t = e.getTargetException();
                        errMsg("Listener failed with "+t+"\n"); // $NON-NLS-1$ // $NON-NLS-2$
                        Trace.printStackTrace(this, t);
                        if (listenerException == null)
                            listenerException = new IllegalArgumentException(
                                                " Listener failed with " // $NON-NLS-1$
                                                +t.getMessage());
                    } catch (IllegalArgumentException e) {
                        errMsg(" parameters in method: " // $NON-NLS-1$
                                +method+" on EventListener: " // $NON-NLS-1$
                                +eventListener+" not correct\n"); // $NON-NLS-1$
                        if (listenerException == null)
                            listenerException = new IllegalArgumentException("wrong parameters"); // $NON-NLS-1$
                    }
                }
            }
        }
        if (isTraced) leave("fireEvent", ""); //$NON-NLS-1$ //$NON-NLS-2$
}
/**
 * A Vector of all listener objects registered for an event of specified Eventclass
 * is returned. If no vector for this class of event exists yet, an empty vector
 * is created, stored internally and then returned.
 * @param anEventClass Class a java.util.EventObject or a derived class
 */

protected TypedVector getListenerVector(Class anEventClass) {
    TypedVector listenerVector = null;
    // The lock makes the lookup and creation atomic. Two threads asking for a new event class get
    // the same list, not two lists where one is lost.
    synchronized (theListenerVectors) {
        listenerVector = (TypedVector) theListenerVectors.get(anEventClass);
        if (listenerVector == null) {
            Class eventListenerType = eventListenerClass;
            if (eventListenerType == null) {
                // This expression yields EventListener.class; it is computed once and then cached
                // in the static field.
                eventListenerType =
                        new EventListener[0].getClass().getComponentType();
                eventListenerClass = eventListenerType;
            }
            // Each list is typed to EventListener, whatever event class it is stored under.
            listenerVector = new TypedVector(eventListenerType);
            theListenerVectors.put(anEventClass, listenerVector);
        }
    }
    return listenerVector;
}
/**
 * A method of a listening class is returned which is determined by a java
 * Method object being derrived from the universal listener interface
 * java.util.EventListener.
 * @param   anEventListener EventListener a object, implementing the interface
 *          belonging to an Event
 * @param   aMethodName String name of method to be called
 * @param   paramClass Class[] array of parameter classes of the method
 *          being called
 *
 * For an event of class "MyEvent" an event and listener would have the following
 *  class implementations:
 * <PRE>
 * public class MyEvent extends java.util.EventObject {
 *
 *      protected MyEvent() {  }
 * }
 * public interface MyEventListener extends java.util.EventListener {
 *
 *      public void MyEvent1(MyEvent aEvent);
 *      public void MyEvent2(MyEvent aEvent);
 * }
 * </PRE>
 * A retrieved Method should call for example for the method "MyEvent1".
 *
 * @return  the method found, or null if no listener interface declares it
 */
protected Method getListenerMethod(Object anEventListener, String aMethodName,
                                                           Class[] paramClass)  {

 Method method = null;
// receive list of interfaces from class.
 Class listenerClass = anEventListener.getClass();
 // These initial values are overwritten at the start of the loop below.
 Class listenerInterfaces[] = listenerClass.getInterfaces();
 int interfacesCount = listenerInterfaces.length;

/*
 * A class may inherit its listener interface from a
 * superclass, so we must go up the class hierarchy
 */
 while (method == null && listenerClass != null) {
     listenerInterfaces = listenerClass.getInterfaces();
     interfacesCount = listenerInterfaces.length;

 for (int i = 0; i < interfacesCount; i++) {
    Class iFace = listenerInterfaces[i];
    Class eventListenerType = eventListenerClass;
            if (eventListenerType == null) {
                eventListenerType =
                        new EventListener[0].getClass().getComponentType();
                eventListenerClass = eventListenerType;
            }
    // Only interfaces assignable to EventListener are searched. A public method the class declares
    // outside such an interface is never found. The first matching interface wins.
    if (eventListenerType.isAssignableFrom(iFace) && method == null) {
     // the interface is found
        try {
            // getMethod also finds methods inherited from superinterfaces. NoSuchMethodException
            // only means this interface lacks it, so the search goes on.
            method = iFace.getMethod(aMethodName, paramClass);
        } catch (NoSuchMethodException e) {
        }
    }
 }
     // Climbing stops after Object, whose superclass is null, or as soon as a method is found.
     // Interfaces declared on a subclass take precedence.
     listenerClass = listenerClass.getSuperclass();
 }

  return method;
}
public String getRCSId() {
    return EventListenerManager.getClassRCSId();
}
public static String getClassRCSId() {
    return "$Id: EventListenerManager.java,v 34.3 2007/05/07 16:49:23 devuser Exp $"; //$NON-NLS-1$
}

/**
 * These wrappers send all messages through Trace with this instance as the source.
 */
protected void errMsg(String sMsg) {
    Trace.errMsg(this, sMsg);
}

protected void dbgMsg(String sMsg) {
    Trace.dbgMsg(this, sMsg);
}

protected void trcMsg(String sMsg) {
    Trace.trcMsg(this, sMsg);
}

protected void enter(String sMethod, String sParams) {
    Trace.enter(this, sMethod, sParams);
}

protected void leave(String sMethod, String sMsg) {
    Trace.leave(this, sMethod, sMsg);
}

protected void leave(String sMethod, Exception e) {
    Trace.leave(this, sMethod, e);
}
}
