/*
 * Forwards a call to the connector held by the context, passing the operation name and request
 * through unchanged. forwardCall is final, so subclasses cannot change this routing.
 */
package com.jalvono.plmapi.ext;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;
import com.jalvono.plmapi.connector.PlmConnector;

public abstract class AbstractPlmApiCallForwarder
  implements 
    PlmApiCallForwarder
{
  public final PlmResponse forwardCall(final PlmContext context,
                                       final String plmOperation,
                                       final PlmRequest plmRequest)
  {
    PlmConnector connector = context.getConnector();
    return connector.delegateCall(plmOperation, plmRequest);
  }
}
