package com.jalvono.plmapi.api;

/**
 * A status event of kind "error".
 */
public interface PlmErrorStatus extends PlmStatusEvent {
}
