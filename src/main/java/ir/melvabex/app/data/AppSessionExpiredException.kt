/*
 * Signals an expired session with a fixed user-facing message and no cause.
 */
package ir.melvabex.app.data

class AppSessionExpiredException : Exception("نشست شما منقضی شده؛ دوباره وارد شوید.")
