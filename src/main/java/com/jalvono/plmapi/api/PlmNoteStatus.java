package com.jalvono.plmapi.api;

/**
 * A status event of kind "note".
 */
public interface PlmNoteStatus extends PlmStatusEvent {
}
