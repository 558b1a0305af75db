package com.jalvono.share.resource;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.TooManyListenersException;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Popup menu that registers itself as its own menu listener and
 * shows itself on the popup trigger of the mouse events it receives.
 *
 * @see RPopupMenu#setListener
 */
public abstract class AbstractRPopupMenu 
 extends RPopupMenu 
 implements MouseListener, RMenuListener { 

	/** Constructor.  Subclasses should add their own menu items. */
	public AbstractRPopupMenu(Resource oResource) {
		// `this` cannot be passed to the superclass constructor, so no listener is given there and
		// the menu registers itself as its own listener right after.
		super(oResource,null);
		try {
			setListener(this);
		} catch (TooManyListenersException e) {
			errMsg("Cannot happen: " + e + "\n");
		}
	}

	///////////////////////////////////////////////////////////////////////

	/* Implement MouseListener interface */

	/** Mouse press event.  Calls maybeShowPopup to check for popup trigger. */
	public void mousePressed(MouseEvent e) {
		// Some platforms report the popup trigger on press and others on release, so both events
		// are checked.
		maybeShowPopup(e);
	}

	/** Mouse release event.  Calls maybeShowPopup to check for popup trigger. */
	public void mouseReleased(MouseEvent e) {
		maybeShowPopup(e);
	}

	/** Mouse click event.  Does nothing. */
	public void mouseClicked(MouseEvent e) { }

	/** Mouse in event.  Does nothing. */
	public void mouseEntered(MouseEvent e) { }

	/** Mouse out event.  Does nothing. */
	public void mouseExited(MouseEvent e) { }

	///////////////////////////////////////////////////////////////////////

	/**
	 *	Search upward in the component tree until a JApplet is found.
	 *
	 * @param oComp	Component to start search with.
	 * @return Nearest enclosing JApplet component in the tree, <code>null</code>
	 * if none.
	 */
	protected JApplet searchJApplet(Component oComp) {

		// The walk ends at the top of the component tree, where getParent yields null.
		if (oComp == null){
			return null;
		}else if (oComp instanceof JApplet){
			return (JApplet) oComp;
		}else{
			return searchJApplet(oComp.getParent());
		}
	}

	///////////////////////////////////////////////////////////////////////

	/**
	 *	Show the popup menu.
	 *
	 *	<p>The menu is shown relative to the content pane of the enclosing
	 *	JFrame, or of the enclosing JApplet if there is no JFrame; the
	 *	coordinates are converted accordingly.
	 *
	 *	@param oInvoker	Component to popup menu with respect to.
	 *	@param x	X coord with respect to oInvoker.
	 *	@param y	Y coord with respect to oInvoker.
	 */
	public void show(Component oInvoker, int x, int y) {

		/* Set the coords to be with respect to parent frame */
		trcMsg("Received popup trigger at (" + x + "," + y + "\n");

		Component oFrame = JOptionPane.getFrameForComponent(oInvoker);
		if (oFrame != null) {
			// Inside an applet the owning frame is not a JFrame, so the content pane of the
			// enclosing JApplet is used instead. If there is no applet either, the coordinates are
			// taken relative to the frame itself.
			if (oFrame instanceof JFrame){
				oFrame = ((JFrame) oFrame).getContentPane();
			}else{
				JApplet theJApplet = searchJApplet(oInvoker);
				if (theJApplet != null){
					oFrame = theJApplet.getContentPane();
				}
			}
			// Maps the point from the invoker's space into oFrame's space. For an invoker at
			// (40,30) inside the pane, a click at (5,5) becomes (45,35).
			Point oPoint = SwingUtilities.convertPoint
				(oInvoker, x, y, oFrame);
			x = oPoint.x;
			y = oPoint.y;
			// From here on the menu is placed against the pane rather than the original invoker.
			oInvoker = oFrame;
		}
		super.show(oInvoker,x,y);
	}

	///////////////////////////////////////////////////////////////////////

	/** Get the revision ID for this file. */
	public String getRCSId() {

		return getClassRCSId();
	}

	/** Get the revision ID for this file. */
	public static String getClassRCSId() {

		return "$Id: AbstractRPopupMenu.java,v 34.2 2007/03/05 16:00:44 devuser Exp $";
	}

	///////////////////////////////////////////////////////////////////////

	/** Verify whether a popup trigger occurred and show the menu if so.
	 * @param e	Mouse event to check.
	 * 
	 * @see java.awt.event.MouseEvent#isPopupTrigger
	 */
	private void maybeShowPopup(MouseEvent e) {

		if (e.isPopupTrigger()) {
			show(e.getComponent(), e.getX(), e.getY());
		}
	}
}
