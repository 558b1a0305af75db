package com.jalvono.share.util;

import com.jalvono.share.trace.Trace;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Enumeration;
import java.util.Stack;

/**
 * A history manager class. The implementation maintains two
 * stacks (Vectors) for back traversal and forward traversal of
 * the history.
 *
 * Implementation details:
 * <UL>
 * <LI> If an element is added and another is the currently
 * active, the active element is moved to the backward stack
 * </LI>
 * <LI> If the maximum depth of the backward stack is reached,
 * elements are dropped from its top before the active element
 * is pushed </LI>
 * <LI> The forward stack gets emptied when adding a new element </LI>
 * <LI> The forward and backward stack can be traversed with
 * <CODE>forward()</CODE> and <CODE>back()</CODE>
 * respectively </LI>
 * </UL>
 */
public class DefaultHistory<E> implements History<E>
{
    public static final int DEFAULT_DEPTH   = 10;

    public static final int UNLIMITED_DEPTH = Integer.MAX_VALUE;

    protected E OCurrent;
    protected Stack<E> VForward;
    protected Stack<E> VBackward;
    private PropertyChangeSupport OPropSupport;
    private int IDepth;

    /**
     * Creates a new history with the default search depth.
     */
    public DefaultHistory()
    {
        this(DEFAULT_DEPTH);
    }

    /**
     * Creates a new history with the specified search depth
     *
     * @param iDepth the maximum search depth, must be positive
     * @throws IllegalArgumentException if the depth is 0 or negative
     */
    public DefaultHistory(int iDepth)
    {
        enter(null, "depth=" + iDepth); // $NON-NLS-1$
        // A positive depth is required because add() trims the backward stack to depth - 1 before
        // pushing.
        if (iDepth<=0)
            throw new IllegalArgumentException("Illegal history depth "+iDepth); //$NON-NLS-1$
        IDepth = iDepth;
        VForward = new Stack<E>();
        VBackward = new Stack<E>();
        leave(null, "");    //$NON-NLS-1$
    }

    public synchronized void clear()
    {
        enter("clear", ""); //$NON-NLS-1$ //$NON-NLS-2$
        // Fires only when there was a current element. A single event from the old element to null
        // covers the whole reset.
        if (!isEmpty()) {
            E oLast = OCurrent;
            OCurrent = null;
            VForward.removeAllElements();
            VBackward.removeAllElements();
            firePropertyChange(PROP_CURRENT_ELEMENT, oLast, null);
        }
        leave("clear", ""); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public synchronized void add(E oElement)
    {
        enter("add", "element="+oElement); // $NON-NLS-1$ //$NON-NLS-2$
        // Re-adding the current element, matched by identity or equals, does nothing: the forward
        // stack is kept and no event fires.
        if (OCurrent == oElement ||
            (OCurrent != null && OCurrent.equals(oElement))) {
            trcMsg("New element equals current element\n"); // $NON-NLS-1$
        } else {
            E oLast = OCurrent;
            // Nothing is pushed when there is no current element.
            if (!isEmpty()) {
                // Trimming to IDepth - 1 before the push keeps the backward stack at no more than
                // IDepth entries after add, e.g. at most 10 with the default depth.
                ensureDepth(VBackward, IDepth - 1);
                VBackward.push(OCurrent);
            }
            OCurrent = oElement;
            // A new element starts a new branch, so forward history is discarded.
            VForward.removeAllElements();
            firePropertyChange(PROP_CURRENT_ELEMENT, oLast, OCurrent);
        }
        leave("add", "");   // $NON-NLS-1$ //$NON-NLS-2$
    }

    public synchronized void remove(E oElement)
        throws IllegalArgumentException
    {
        enter("remove", "element="+oElement); // $NON-NLS-1$ //$NON-NLS-2$
        // The current element is matched by identity, but the stacks are matched by equals.
        // removeElement drops only the first equal entry, counting from the bottom of the stack.
        if (OCurrent != oElement &&
            !VBackward.removeElement(oElement) &&
            !VForward.removeElement(oElement)) {
            String sMsg = "Not a histtory element: "+oElement; // $NON-NLS-1$
            errMsg(sMsg);
            throw new IllegalArgumentException(sMsg);
        }
        // Removing the current element moves back if possible, otherwise forward, otherwise
        // empties the history.
        if (OCurrent == oElement) {
            // back() and forward() push the removed element onto the
            // opposite stack, so take it off again
            if (!isBackwardEmpty()) {
                back();
                // back() pushed the old current element only if it was non-null, and that element
                // is oElement here, so this pop follows the same condition.
                if (oElement != null)
                    VForward.pop();
            } else if (!isForwardEmpty()) {
                forward();
                if (oElement != null)
                    VBackward.pop();
            } else {
                clear();
            }
        }
        leave("remove", "");    // $NON-NLS-1$ //$NON-NLS-2$
    }

    public synchronized E forward()
    {
        trcMsg("Forward\n"); // $NON-NLS-1$
        // A null current element is not pushed.
        if (OCurrent != null)
            VBackward.push(OCurrent);
        return pop(VForward);
    }

    public synchronized E back()
    {
        trcMsg("Back\n"); // $NON-NLS-1$
        if (OCurrent != null)
            VForward.push(OCurrent);
        return pop(VBackward);
    }

    public int getForwardDepth()
    {
        return VForward.size();
    }

    public int getBackwardDepth()
    {
        return VBackward.size();
    }

    public boolean isEmpty()
    {
        return OCurrent == null;
    }

    public boolean isForwardEmpty()
    {
        return VForward.isEmpty();
    }

    public boolean isBackwardEmpty()
    {
        return VBackward.isEmpty();
    }

    public E getCurrent()
    {
        return OCurrent;
    }

    public Enumeration forwardElements()
    {
        return VForward.elements();
    }

    public Enumeration backwardElements()
    {
        return VBackward.elements();
    }

    public void addPropertyChangeListener(PropertyChangeListener oListener)
    {
        // The support object is created on the first registration. Until then, firePropertyChange
        // notifies only the currentElementChanged hook.
        if (OPropSupport == null)
            OPropSupport = new PropertyChangeSupport(this);
        OPropSupport.addPropertyChangeListener(oListener);
    }

    public void removePropertyChangeListener(PropertyChangeListener oListener)
    {
        /*
         * Ignore if we don't have a property support object. No
         * listener can have been registered in that case anyway.
         */
        if (OPropSupport != null)
            OPropSupport.removePropertyChangeListener(oListener);
    }

    public String getRCSId() {
        return getClassRCSId();
    }

    public static String getClassRCSId() {
        return "$Id: DefaultHistory.java,v 34.3 2006/01/17 10:34:24 devuser Exp $"; //$NON-NLS-1$
    }

    protected E pop(Stack<E> vStack)
    {
        // An empty stack leaves the current element unchanged and fires nothing. The current
        // element is returned either way.
        if (!vStack.isEmpty()) {
            E oLast = OCurrent;
            OCurrent = vStack.pop();
            firePropertyChange(PROP_CURRENT_ELEMENT, oLast, OCurrent);
        }
        return OCurrent;
    }

    protected void firePropertyChange(String sProperty, E oldValue, E newValue)
    {
        trcMsg(sProperty+" changed: "+oldValue+" -> "+newValue+"\n"); // $NON-NLS-1$ //$NON-NLS-2$
        // Any exception from the hook or a listener is logged and swallowed, so a failing listener
        // cannot abort add, back, forward or clear after their state has changed.
        try {
            currentElementChanged(oldValue, newValue);
            if (OPropSupport != null) {
                // PropertyChangeSupport sends no event when the old and new values are equal and
                // non-null.
                OPropSupport.firePropertyChange(
                    PROP_CURRENT_ELEMENT, oldValue, newValue);
            }
        } catch (Throwable t) {
            errMsg("Exception in firePropertyChange: "+t+"\n"); // $NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * This hook runs before the listeners, inside the same catch, with the same old and new
     * values.
     */
    protected void currentElementChanged(E oldValue, E newValue)
    {
        //  The default implementation does nothing.
        //  Subclasses may override this.
    }

    protected void ensureDepth(Stack<E> vStack, int iDepth)
    {
        // Locks the stack itself, the same monitor its synchronized Vector methods use, so the
        // size check and each removal stay together.
        synchronized (vStack) {
            while(vStack.size() > iDepth)
            {
                // Removes from the top, the most recently pushed entries, until at most iDepth
                // remain.
                vStack.removeElementAt(vStack.size()-1);
            }
        }
    }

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
