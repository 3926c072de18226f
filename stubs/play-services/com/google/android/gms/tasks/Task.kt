/*
 * Stand-in for Google Play services' Task (not served here): the result handle that
 * startSmsUserConsent returns. The app does not read it.
 */
package com.google.android.gms.tasks

class Task<T>
