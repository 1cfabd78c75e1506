// Stand-in for Play services common's Api (no reachable registry serves Play services): names an
// API that a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public final class Api<O> {
}
