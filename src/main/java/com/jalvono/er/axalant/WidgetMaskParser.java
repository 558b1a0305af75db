/*
 * Adapts the mask parser to widgets, deciding entity status from the mask's widget type and
 * choosing which attributes and identifier the parser uses.
 */
package com.jalvono.er.axalant;

public class WidgetMaskParser extends MaskParser {
public WidgetMaskParser(AxalantWidget parent, MetaMask mask, boolean joinWritable) {
	super(parent,mask,joinWritable);
}

boolean isEntity() {
	MetaMask mask = getMask();
	// A missing mask yields false; type widgets count as entities too.
	return (mask == null)?false:( mask.getWidgetTypeEnum()== WidgetTypeEnum.ENT || isType());
}

boolean isType() {
	return getMask().getWidgetTypeEnum()==WidgetTypeEnum.TYP;
}

protected AxalantMetaAttribute findId() {
	AxalantMetaAttribute id = null;
	if(getEciId()!=null) {
		id = getEciId();
	} else {
		id = super.findId();
	}
	return id;
}

protected boolean isEciAttribute(AxalantMetaAttribute attrib) {
	// System attributes always qualify; other attributes must be visible and not binary.
	return attrib.isSystem() || (attrib.isVisible() && !attrib.isBinary());
}

protected boolean isWidgetParser() {
	return true;
}

public String getRCSId() {
	return getClassRCSId();
}

public static String getClassRCSId() {
	return "$Id: WidgetMaskParser.java,v 34.1 2006/01/20 18:04:08 jsmith Exp $";
}
}
