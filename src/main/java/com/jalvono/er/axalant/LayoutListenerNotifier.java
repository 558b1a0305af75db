/*
 * Keeps a list of LayoutListener objects bound to one MetaMask and broadcasts layout changes to
 * them. Each fire method copies the listener list, then calls the matching callback on each
 * listener in the copy, passing the stored mask as the first argument. A listener that throws is
 * logged through the Trace helpers and does not stop the others from being notified. dispose drops
 * the mask and the listeners, so later fire calls reach only listeners added after it.
 */
package com.jalvono.er.axalant;

import com.jalvono.share.trace.Trace;

import java.util.Vector;

/**
 * The layout listener notifier notifies listeners of layout changes.
 */
public class LayoutListenerNotifier {

    public String getRCSId () {
        return LayoutListenerNotifier.getClassRCSId();
    }

    public static String getClassRCSId () {
        return "$Id: LayoutListenerNotifier.java,v 34.8 2007/08/23 12:34:45 jdoe Exp $";
    }
    /**
     * Listeners in registration order; duplicates are kept, so a listener added twice is notified
     * twice per event, and removeListener drops only its first occurrence.
     */
    private Vector<LayoutListener> theListeners;
    /**
     * Mask handed to every callback; set once in the constructor and set to null by dispose.
     */
    private MetaMask theMask;

    /**
     * Constructor.
     */
    public LayoutListenerNotifier (MetaMask mask) {
        theMask      = mask;
        theListeners = new Vector<LayoutListener>();
    }

    /**
     * Add a layout listener to listen to changes (MetaField add/remove/modify
     * and MetaMenu modify).
     */
    public void addListener (LayoutListener listener) {
        theListeners.add(listener);
    }

    /**
     * remove a layout listener.
     */
    public void removeListener (LayoutListener listener) {
        theListeners.remove(listener);
    }

    /**
     * Fire add event.
     */
    public void fireFieldAdded (final MetaField field) {
        // Iterates over a shallow copy, so a listener that adds or removes listeners inside its
        // callback does not disturb this loop; such changes apply from the next fire call. The
        // cast is unchecked because Vector.clone returns Object.
        @SuppressWarnings("unchecked")
        final Vector<LayoutListener> v = (Vector<LayoutListener>)(theListeners.clone());

        for(LayoutListener listener : v){
            try
            {
                listener.fieldAdded(theMask, field);
            }
            catch (Throwable t)
            {
                // Catching Throwable isolates each listener: an exception or error from one is
                // logged with its stack trace and the loop carries on with the next listener in
                // the copy.
                errMsg("fireFieldAdded caught " + t + "\n");
                Trace.printStackTrace(this, t);
            }
        }
    }

    /**
     * Fire field focus event.
     */
    public void fireFieldFocus (MetaField focusField) {
        // Same copy-then-notify pattern; for example, with listeners A, B and C where B throws, A
        // and C still receive fieldFocus and B's failure is logged once.
        @SuppressWarnings("unchecked")
        Vector<LayoutListener> v = (Vector<LayoutListener>) (theListeners.clone());

        for(LayoutListener listener : v){
            try {
                listener.fieldFocus(theMask, focusField);
            } catch (Throwable t) {
                errMsg("fieldFocus caught " + t + "\n");
                Trace.printStackTrace(this, t);
            }
        }
    }
    /**
     * Fire field modify event.
     */
    public void fireFieldModified (MetaField currentField, MetaField modifiedField) {
        @SuppressWarnings("unchecked")
        Vector<LayoutListener> v = (Vector<LayoutListener>) (theListeners.clone());
        for (LayoutListener listener : v) {
            try
            {
                // Both field states are forwarded as given; the notifier does not compare them, so
                // listeners are called even when nothing actually changed.
                listener.fieldModified(theMask, currentField, modifiedField);
            }
            catch (Throwable t)
            {
                errMsg("fireFieldModified caught " + t + "\n");
                Trace.printStackTrace(this, t);
            }
        }
    }

    /**
     * Fire field remove event.
     */
    public void fireFieldRemoved (MetaField field) {
        @SuppressWarnings("unchecked")
        final Vector<LayoutListener> v = (Vector<LayoutListener>)(theListeners.clone());

        for (LayoutListener listener : v){
            try
            {
                listener.fieldRemoved(theMask, field);
            }
            catch (Throwable t)
            {
                errMsg("fireFieldRemoved caught " + t + "\n");
                Trace.printStackTrace(this, t);
            }
        }
    }


    /**
     * Fire menu modify event.
     */
    public void fireMenuModified (MetaMenu currentMenu, MetaMenu modifiedMenu,
                                  MenuTypeEnum type) {
        @SuppressWarnings("unchecked")
        Vector<LayoutListener> v = (Vector<LayoutListener>) (theListeners.clone());

        for (LayoutListener listener : v){
            try {
                // The menu type is passed through untouched, so listeners decide for themselves
                // which kinds of menu they react to.
                listener.menuModified(theMask, currentMenu, modifiedMenu, type);
            } catch (Throwable t) {
                errMsg("fireMenuModified caught " + t + "\n");
                Trace.printStackTrace(this, t);
            }
        }
    }

    /**
     * Fire menu addition event.
     */
    public void fireMenuAdded (MetaMenu menu, MenuTypeEnum type) {
        @SuppressWarnings("unchecked")
        final Vector<LayoutListener> v = (Vector<LayoutListener>)(theListeners.clone());

        for (LayoutListener listener : v){
            try {
                listener.menuAdded(theMask, menu, type);
            } catch (Throwable t) {
                errMsg("fireMenuAdded caught " + t + "\n");
                Trace.printStackTrace(this, t);
            }
        }
    }

    /**
     * Fire mask title modification event (or potential modification).
     */
    public void fireMaskTitleModified (String title) {
        // Also fired for a possible title change, so listeners can receive a title equal to the
        // current one.
        @SuppressWarnings("unchecked")
        Vector<LayoutListener> v = (Vector<LayoutListener>) (theListeners.clone());
        for (LayoutListener listener : v){
            try
            {
                listener.maskTitleModified(theMask, title);
            }
            catch (Throwable t)
            {
                errMsg("fireMaskTitleModified caught " + t + "\n");
                Trace.printStackTrace(this, t);
            }
        }
    }

    /**
     * Fire submask addition event.
     */
    public void fireSubMaskAdded (SubMask submask) {
        @SuppressWarnings("unchecked")
        Vector<LayoutListener> v = (Vector<LayoutListener>) (theListeners.clone());

        for(LayoutListener listener : v){
            try
            {
                listener.subMaskAdded(theMask, submask);
            }
            catch (Throwable t)
            {
                errMsg("fireSubMaskAdded caught " + t + "\n");
                Trace.printStackTrace(this, t);
            }
        }
    }


    /**
     * Fire submask removal event.
     */
    public void fireSubMaskRemoved (SubMask submask) {
        @SuppressWarnings("unchecked")
        final Vector<LayoutListener> v = (Vector<LayoutListener>)(theListeners.clone());

        for (LayoutListener listener : v){
            try
            {
                listener.subMaskRemoved(theMask, submask);
            }
            catch (Throwable t)
            {
                errMsg("fireSubMaskRemoved caught " + t + "\n");
                Trace.printStackTrace(this, t);
            }
        }
    }



    /**
     * Remove all listeners, mask reference.
     */
    public void dispose () {
        // Afterwards fire methods iterate an empty copy and notify nobody; a listener added later
        // would be handed a null mask.
        theMask = null;
        theListeners.clear();
    }







    //
    // tracing wrappers
    //

    protected void fatalMsg (String msg) {
        // These wrappers route messages to Trace with this notifier as the source object; errMsg
        // is the one the fire methods use when a listener fails.
        Trace.fatalMsg(this, msg);
    }

    protected void errMsg (String msg) {
        Trace.errMsg(this, msg);
    }

    protected void warnMsg (String msg) {
        Trace.warnMsg(this, msg);
    }

    protected void infoMsg (String msg) {
        Trace.infoMsg(this, msg);
    }

    protected void trcMsg (String msg) {
        Trace.trcMsg(this, msg);
    }

    protected void dbgMsg (String msg) {
        Trace.dbgMsg(this, msg);
    }

    protected void enter(String method, String params) {
        Trace.enter(this, method, params);
    }

    protected void leave(String method, String msg) {
        Trace.leave(this, method, msg);
    }

    protected void leave(String method, Exception e) {
        Trace.leave(this, method, e);
    }

    /**
     * Reports whether Trace has tracing enabled for this object; isDebugged below does the same
     * for debug output.
     */
    protected boolean isTraced () {
        return Trace.isTraced(this);
    }
    
    protected boolean isDebugged () {
        return Trace.isDebugged(this);
    }
}
