package com.galvorio.ui;

/**
 * NONE is the only status that isOk accepts as success.
 */
public enum QueryStatus {
    NONE,
    SQL,
    NO_INTERNET
}
