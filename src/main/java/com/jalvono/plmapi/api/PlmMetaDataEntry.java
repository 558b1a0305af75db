package com.jalvono.plmapi.api;

/**
 * A node of the metadata tree of a response (lists, subclasses,
 * autonumbers, revisions, ...).
 */
public interface PlmMetaDataEntry {
}
