/*
 * Stand-in for Google Play services' status codes (not served here): the codes the app reads.
 */
package com.google.android.gms.common.api

object CommonStatusCodes {
    const val SUCCESS = 0
}
