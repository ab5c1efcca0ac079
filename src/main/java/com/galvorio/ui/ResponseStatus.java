package com.galvorio.ui;

/**
 * RESULT marks a response whose inner result failed.
 */
public enum ResponseStatus {
    NONE,
    SQL,
    NO_INTERNET,
    COUNT,
    RESULT
}
