/*
 * Contract for sending a named operation and its request onward within a context and returning the
 * response.
 */
package com.jalvono.plmapi.ext;

import com.jalvono.plmapi.api.PlmRequest;
import com.jalvono.plmapi.api.PlmResponse;

public interface PlmApiCallForwarder
{
  PlmResponse forwardCall(final PlmContext context,
                          final String plmOperation,
                          final PlmRequest plmRequest);
}
