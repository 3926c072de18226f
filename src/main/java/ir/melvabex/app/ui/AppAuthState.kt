/*
 * Holds the signed-in user's token and profile fields as Compose state and mirrors them into the
 * private shared-preferences file digex_auth. load fills the fields from that file once per
 * process. save stores a new OTP session, update replaces only the profile fields, and clear
 * empties both memory and the file. Because each field is observable state, composables reading it
 * recompose when any of these calls changes it.
 */
package ir.melvabex.app.ui

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import ir.melvabex.app.data.AccountProfile
import ir.melvabex.app.data.OtpSession

object AppAuthState {
    var token by mutableStateOf("")
    var name by mutableStateOf("")
    var mobile by mutableStateOf("")
    var avatarUrl by mutableStateOf("")
    var profileUrl by mutableStateOf("")
    /**
     * Only load sets this, so later load calls skip rereading preferences. save, update and clear
     * leave it unchanged.
     */
    private var loaded = false

    fun load(context: Context) {
        if (loaded) return
        val preferences = context.getSharedPreferences("digex_auth", Context.MODE_PRIVATE)
        token = preferences.getString("token", "").orEmpty()
        name = preferences.getString("name", "").orEmpty()
        mobile = preferences.getString("mobile", "").orEmpty()
        avatarUrl = preferences.getString("avatar_url", "").orEmpty()
        profileUrl = preferences.getString("profile_url", "").orEmpty()
        loaded = true
    }

    fun save(context: Context, session: OtpSession) {
        token = session.token
        name = session.name
        mobile = session.mobile
        // A new session starts with no avatar or profile link until update supplies them.
        avatarUrl = ""
        profileUrl = ""
        context.getSharedPreferences("digex_auth", Context.MODE_PRIVATE)
            .edit()
            .putString("token", token)
            .putString("name", name)
            .putString("mobile", mobile)
            .putString("avatar_url", avatarUrl)
            .putString("profile_url", profileUrl)
            .apply()
    }

    /**
     * The token is not touched here, so a profile refresh keeps the current session.
     */
    fun update(profile: AccountProfile, context: Context) {
        name = profile.name
        mobile = profile.mobile
        avatarUrl = profile.avatarUrl
        profileUrl = profile.profileUrl
        context.getSharedPreferences("digex_auth", Context.MODE_PRIVATE)
            .edit()
            .putString("name", name)
            .putString("mobile", mobile)
            .putString("avatar_url", avatarUrl)
            .putString("profile_url", profileUrl)
            .apply()
    }

    fun clear(context: Context) {
        token = ""
        name = ""
        mobile = ""
        avatarUrl = ""
        profileUrl = ""
        // Removing every key means a fresh process's load falls back to empty-string defaults.
        context.getSharedPreferences("digex_auth", Context.MODE_PRIVATE).edit().clear().apply()
    }
}
