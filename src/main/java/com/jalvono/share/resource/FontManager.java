package com.jalvono.share.resource;

import com.jalvono.share.trace.Logger;
import com.jalvono.share.trace.Trace;

import java.awt.Font;
import java.util.HashMap;

/** Keep track of Fonts. */
public class FontManager {

	//////////////////////////////////////////////////////////////////////

	private static Logger log;
	static Class fontManagerClass;

	static {
		// Caches the FontManager Class object for the logger. The component type of a FontManager
		// array is FontManager.class.
		Class c = fontManagerClass;
		if (c == null) {
			c = (new FontManager[0]).getClass().getComponentType();
			fontManagerClass = c;
		}
		log = Trace.getLogger(c);
	}

	/** Map name-style-size keys to fonts. */
	private HashMap<String, Font> theFonts;

	/////////////////////////////////////////////////////////////////////

	/** Constructor. */
	protected FontManager() {

		log.enter(null, "");
		theFonts = new HashMap<String, Font>();
		log.leave(null, "");
	}

	///////////////////////////////////////////////////////////////////////

	/**
	 *	Return a font, creating it if it is not yet known.
	 * 
	 * @param sName	Name of the font.
	 * @param iStyle	style of the font to create.
	 * @param iSize		point size of the font.
	 */
	public Font createFont(String sName, int iStyle, int iSize) {
		log.enter("createFont", "name=" + sName + ", style=" + iStyle
			+ ", size=" + iSize);
		// The key combines all three arguments; for example, "Serif", Font.BOLD (1) and 12 give
		// "Serif-1-12". Each combination is built once, and the same Font is returned afterwards.
		String key = sName + "-" + iStyle + "-" + iSize;
		Font aFont = (theFonts.get(key));
		if (null == aFont) {
			log.trace("Creating new font with key " + key + "\n");
			theFonts.put(key,
				aFont = new Font(sName, iStyle, iSize));
		}
		log.leave("createFont", "font=" + aFont);
		return aFont;
	}
	
	/** Set the FontManager that will be used by getFontMan(). 
	 * 	<p> Use setFontMan(null) to reset, so that a new FontManger will
	 * 	be created by getFontMan().
	*/
	public static void setFontMan(FontManager oFontMan) {
		// Fonts cached by the replaced manager are not carried over to the new one.
		theFontMan = oFontMan;
	}
	
	/** Alias for getInstance(). */
	public static FontManager getFontMan() {
		return getInstance();
	}

	/**
	 * Return an instance of FontManager.  If there is no FontManager,
	 * create one.
	 */
	public static FontManager getInstance() {
		if (theFontMan == null) {
			// If construction fails, the error is only traced and null is returned. The next call
			// tries again.
			try { theFontMan = new FontManager(); } 
			catch (Exception e) {
				Class c = fontManagerClass;
				if (c == null) {
					c = (new FontManager[0]).getClass().getComponentType();
					fontManagerClass = c;
				}
	 		Trace.errMsg( c, "Could not create font manager: " + e + "\n");
			}
		}
		return theFontMan;
	}

	/////////////////////////////////////////////////////////////////////

	/** Get the revision ID for this file. */
	public String getRCSId() {

		return getClassRCSId();
	}

	/** Get the revision ID for this file. */
	public static String getClassRCSId() {

		return "$Id: FontManager.java,v 34.3 2007/03/05 16:00:44 devuser Exp $";
	}

	//////////////////////////////////////////////////////////////////////

	private static FontManager theFontMan;
}
