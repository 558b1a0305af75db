package com.jalvono.plmapi.api;

/**
 * An event (note, warning, error or fatal) of a <code>PlmStatus</code>.
 */
public interface PlmStatusEvent {
}
