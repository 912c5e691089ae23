package com.norridor.android.entity;

/**
 * Two install states for an app: installed, or updatable.
 */
public enum InstallStatus {
    INSTALLED, UPDATABLE
}
