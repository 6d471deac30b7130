/*
 * Stores the screen's subdomain, branch id and screen id in private shared preferences and derives
 * every server address and realtime channel name from them. Each getter reads preferences again on
 * every access, so derived URLs and channel names always reflect the latest saved values. When no
 * subdomain is stored, the literal fallback test is used, and an unset branch id or screen id
 * reads as -1.
 */
package com.gardetra.tv.core.config

import android.content.Context
import android.content.SharedPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Application configuration and settings
 */
@Singleton
class AppConfig @Inject constructor(
    @ApplicationContext private val context: Context
) {
    private val prefs: SharedPreferences = context.getSharedPreferences(
        PREFS_NAME,
        Context.MODE_PRIVATE
    )

    // API Configuration
    val apiBaseUrl: String
        get() = "https://${subdomain ?: "test"}.${API_BASE_DOMAIN}/api/${API_VERSION}/"

    /**
     * Secure WebSocket address on a fixed port, with the app key in the path and the client
     * protocol parameters in the query string.
     */
    val webSocketUrl: String
        get() = "wss://${subdomain ?: "test"}.${API_BASE_DOMAIN}:${WS_PORT}/app/${PUSHER_APP_KEY}" +
                "?protocol=${PUSHER_PROTOCOL}&client=${PUSHER_CLIENT}&version=${PUSHER_VERSION}&flash=false"

    // Pusher WebSocket channels
    val screenUpdateChannel: String
        get() = "${subdomain ?: "test"}-update-screen-${screenId}"

    /**
     * Channel names end in the screen id, but event names carry only the subdomain; for example,
     * subdomain acme and screenId 7 give channel acme-update-screen-7 and event
     * acme-update-screen, and with no saved screen the channel ends in -1.
     */
    val screenUpdateEvent: String
        get() = "${subdomain ?: "test"}-update-screen"

    fun getMediaUpdateChannel(mediaId: Int): String = "${subdomain ?: "test"}-update-media-$mediaId"

    val mediaUpdateEvent: String
        get() = "${subdomain ?: "test"}-update-media"

    val screenHideChannel: String
        get() = "${subdomain ?: "test"}-hide-screen-${screenId}"

    val screenHideEvent: String
        get() = "${subdomain ?: "test"}-hide-screen"

    // Configuration storage
    val subdomain: String?
        get() = prefs.getString(KEY_SUBDOMAIN, null)

    /**
     * commit() blocks until the value is written to disk, and its success result is ignored.
     */
    fun setSubdomain(subdomain: String) {
        prefs.edit().putString(KEY_SUBDOMAIN, subdomain).commit()
    }

    var branchId: Int
        get() = prefs.getInt(KEY_BRANCH_ID, -1)
        set(value) {
            prefs.edit().putInt(KEY_BRANCH_ID, value).commit()
        }

    var screenId: Int
        get() = prefs.getInt(KEY_SCREEN_ID, -1)
        set(value) {
            prefs.edit().putInt(KEY_SCREEN_ID, value).commit()
        }

    var isConfigured: Boolean
        get() = prefs.getBoolean(KEY_IS_CONFIGURED, false)
        set(value) {
            prefs.edit().putBoolean(KEY_IS_CONFIGURED, value).commit()
        }

    /**
     * Writes all four keys through one editor so they change together; apply() updates the
     * in-memory values at once and writes to disk in the background, unlike the committing
     * setters.
     */
    fun saveConfiguration(subdomain: String, branchId: Int, screenId: Int) {
        prefs.edit().apply {
            putString(KEY_SUBDOMAIN, subdomain)
            putInt(KEY_BRANCH_ID, branchId)
            putInt(KEY_SCREEN_ID, screenId)
            putBoolean(KEY_IS_CONFIGURED, true)
            apply() // Use apply() for async write
        }
    }

    /**
     * Removes every key, including isConfigured, so the getters return their defaults and the
     * addresses fall back to the test subdomain.
     */
    fun clearConfiguration() {
        prefs.edit().clear().commit() // Use commit() for synchronous write
    }

    companion object {
        private const val PREFS_NAME = "light_screens_config"
        private const val KEY_SUBDOMAIN = "subdomain"
        private const val KEY_BRANCH_ID = "branch_id"
        private const val KEY_SCREEN_ID = "screen_id"
        private const val KEY_IS_CONFIGURED = "is_configured"

        private const val API_BASE_DOMAIN = "api-light.net"
        private const val API_VERSION = "v1"
        private const val WS_PORT = 6001
        private const val PUSHER_APP_KEY = "anyKey"
        private const val PUSHER_PROTOCOL = "7"
        private const val PUSHER_CLIENT = "js"
        private const val PUSHER_VERSION = "8.4.0-rc2"
    }
}
