package com.jalvono.plmapi.api;

/**
 * A status event of kind "warn".
 */
public interface PlmWarnStatus extends PlmStatusEvent {
}
