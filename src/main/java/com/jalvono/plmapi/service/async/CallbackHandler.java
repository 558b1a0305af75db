package com.jalvono.plmapi.service.async;

import java.util.Properties;

/**
 * Job interface released from API layer to back end.
 */
public interface CallbackHandler {

	/**
	 * Constant used in request message properties that indicates to the callback handler the operation to perform.
	 */
	public static final String HEADER_ACTION = "callbackAction";
	
	/**
	 * Update the operation timestamp in the message that represents that the callback is active. 
	 */
	public static final String ACTION_KEEPALIVE = "actionKeepalive";
	
	/**
	 * Job handle message.
	 *
	 * @param reqMessage the request message.
	 * @param this_context Message for this back-end connector execution context
	 * @return Message instance
	 * @throws AsyncException exception
	 */
	Message handle(
		Message reqMessage,
		Properties this_context) throws AsyncException;
}
