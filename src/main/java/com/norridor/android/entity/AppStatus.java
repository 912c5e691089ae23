/*
 * Only constants; the enum holds no data or behaviour of its own.
 */
package com.norridor.android.entity;

/**
 * What the download button of an app offers next. ListItem_App parcels it by ordinal, so the
 * order of the constants must not change.
 */
public enum AppStatus {
    DOWNLOADABLE, PAUSABLE, RESUMABLE, RETRYABLE, INSTALLABLE, OPENABLE, UPDATABLE, DISABLE
}
