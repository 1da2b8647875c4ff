/*
 * Stand-in for Google Play services' ResultCallback, for builds where Play services can't run.
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {

    void onResult(R result);
}
