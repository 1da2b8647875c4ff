/*
 * Stand-in for Google Play services' Api, for builds where Play services can't run. Only names an
 * API for GoogleApiClient.Builder.addApi.
 */
package com.google.android.gms.common.api;

/**
 * Not generic, unlike Play services' Api, which takes an options type.
 */
public final class Api {
}
