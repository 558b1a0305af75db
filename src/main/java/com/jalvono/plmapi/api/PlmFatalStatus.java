package com.jalvono.plmapi.api;

/**
 * A status event of kind "fatal".
 */
public interface PlmFatalStatus extends PlmStatusEvent {
}
