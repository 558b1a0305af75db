package com.jalvono.er.axalant;

import com.jalvono.er.AttributeTypeEnum;
import com.jalvono.er.ConversionException;
import com.jalvono.er.IconAttribute;

import java.awt.MediaTracker;
import java.io.File;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * AXALANT icon attribute.
 *
 * @see AxalantAttribute
 * @see AxalantBinaryAttribute
 */
public class AxalantIconAttribute extends AxalantBinaryAttribute
    implements IconAttribute
{
    

    /**
     * Constructor.
     *
     * @param oRecord Record this attribute belongs to.
     * @param oClass Meta attribute defining this attribute.
     * @see AxalantRecord#findAttribute
     */
     protected AxalantIconAttribute(AxalantRecord oRecord,
				    AxalantMetaAttribute oClass) {
	super(oRecord, oClass);
    }


    /**
     * Set field value.
     *
     * @param b New value for attribute.
     * @exception ConversionException If conversion failed.
     * @exception IllegalArgumentException If failed to set value.
     * @see #setAsValidatedString(String)
     */
    void setValue(byte[] b)
	throws ConversionException, IllegalArgumentException {
	super.setValue(b);
	// The cached icon is dropped so that the next getIcon() rebuilds it from the new bytes.
	theIcon = null;
    }


    /**
     * Set attribute from a local file.
     *
     * @param f File to base icon on.
     * @exception SecurityException If file access is not permitted.
     * @exception ConversionException If conversion failed.
     * @exception IllegalArgumentException If file could not
     *  be read.
     * @exception IOException If file could not be read.
     * @see #setAsValidatedString(String)
     */
    void setValue(File f)
	throws IllegalArgumentException, IOException,
	SecurityException, ConversionException {
	super.setValue(f);
    }


    /**
     * Get attribute's current value.
     *
     * @return Current value for attribute as image icon (if possible)
     *  or byte array.
     *
     * @see #getBlob
     * @see #getIcon()
     * @see #setAsValidatedString(String)
     */
    public Object getValue() {
	// When no icon can be made (empty, invalid or undecodable), the raw value from the superclass
	// is returned.
	Object val = getIcon();
	if (val == null) {
	    val = super.getValue();
	}
	return val;
    }


    /**
     * Get image icon for attribute's current value. Note that in contrast
     * to <code>getValue()</code>, this method returns only an Icon instance.
     * 
     * @return Icon instance, or <code>null</code> if none could be created.
     * @see #getBlob()
     * @see #getValue()
     * @see #setAsValidatedString(String)
     * @see #toString()
     */
    public synchronized Icon getIcon() {
	enter("getIcon", "");
	// An invalid attribute returns whatever icon is cached and never decodes again. createIcon
	// marks the attribute invalid on a load error, so a failed decode is not retried.
	if (!isInvalid()) {
	    // An empty value clears any cached icon, so a stale image is not returned.
	    if (isEmpty()) {
		theIcon = null;
	    }
	    if (theIcon == null) {
		//--- create icon from blob data
		theIcon = createIcon(getBlob());
	    }
	}
	leave("getIcon", "" + theIcon);
	return theIcon;
    }


    /**
     * Get attribute data type.
     *
     * @return Type specifying this attribute.
     */
    public AttributeTypeEnum getType() {
	return AttributeTypeEnum.ICON;
    }


    /**
     * Get the CVS Id of this class.
     *
     * @return CVS Id of this class.
     * @see #getNameId()
     * @see #getClassRCSId()
     */
    public String getRCSId() {
	return getClassRCSId();
    }


    /**
     * Get the CVS Id of this class.
     *
     * @return CVS Id of this class.
     * @see #getRCSId()
     */
    public static String getClassRCSId() {
	return "$Id: AxalantIconAttribute.java,v 34.2 2007/02/05 09:53:33 dev Exp $";
    }


    /**
     * Create image icon from blob. If loading the image fails,
     * this attribute becomes invalid.
     *
     * @param blob Blob data.
     * @return Image icon for given blob, or <code>null</code>.
     */
    protected Icon createIcon(byte[] blob) {
	enter("createIcon", "bytes=" + blob);
	ImageIcon image = null;
	// This compares identity with EMPTY_BLOB, not contents.
	if ((blob != null) && (blob != EMPTY_BLOB)) {
	    image
		= new ImageIcon(blob, getName() + "#" + (++iconCounter));
	    switch (image.getImageLoadStatus()) {
	    // Only ERRORED discards the image. Other load statuses keep it.
	    case MediaTracker.ERRORED:
		setInvalid();
		image = null;
		break;
	    }
	}
	leave("createIcon", "image=" + image);
	return image;
    }
    
    
    private static int iconCounter = 0;
    
    
    /**
     * Icon for this attribute.
     */
    private Icon theIcon;
}
