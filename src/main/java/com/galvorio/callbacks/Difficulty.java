/*
 * Four difficulty levels; GameOptions maps each to a display name and a one-letter code.
 */
package com.galvorio.callbacks;

public enum Difficulty {EASY, MEDIUM, HARD, EXTREME}
