/*
 * Stand-in for Google Play services' Result, for builds where Play services can't run.
 */
package com.google.android.gms.common.api;

/**
 * Declares no getStatus(), which Play services' Result requires of every result.
 */
public interface Result {
}
