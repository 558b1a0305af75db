package com.jalvono.share.resource;

import com.jalvono.share.enums.StringEnum;

import java.text.MessageFormat;

/**
 * Convenience subtype for using resource strings together with MessageFormat.
 *
 * Usage is the same as for MessageFormat, e.g.<br/>
 * <code>
 * Message oMessage = new Message(resource, MessageEnum.MY_MESSAGE);<br/>
 * String str = oMessage.format(new Object[]{arg1, arg2});
 * </code>
 *
 * @see Resource
 * @see MessageFormat
 * @see StringEnum
 */
// @todo message should have tip context also, preferably from a custom subtype of Context, e.g. MessageContext
public class Message extends MessageFormat {
	
	/**
	 * Create a new message object using the resource's label and locale.
	 *
	 * @param theResource resource to fetch label from
	 * @param messageId ID of label to use in resource
	 */
	// @ requires theResource != null
  public Message(Resource theResource, StringEnum messageId)
  {
    // The label is parsed as a MessageFormat pattern here, so a label with unbalanced braces makes
    // this constructor throw IllegalArgumentException.
    super(theResource.getLabel(messageId));
    // The pattern is parsed before the locale is set, and setLocale leaves subformats that already
    // exist unchanged. Number or date parts such as {0,number} keep the default locale.
    setLocale(theResource.getLocale());
  }
  
  /**
   * Get RCS identification of object.
   */
  public String getRCSId() { return getClassRCSId(); }
  
  /**
   * Get RCS identification of class.
   */
  public static String getClassRCSId() 
  { return "$Id: Message.java,v 34.2 2007/03/05 16:00:45 brg Exp $"; }

}
