/*
 * Empty abstract type; AppConfig stores an instance through setCallback.
 */
package com.galvorio.ui;

public abstract class SettingsCallback {
}
