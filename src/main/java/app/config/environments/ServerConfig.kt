/*
 * Holds the list of server configurations and the one in use. Callers fill servers and call
 * selectServerByUrl to set selectedServer, then read keys, basic-auth values and the URL through
 * getters that dereference it. Each ServerConfigBase derives a host path from its URL, and
 * senderId, toString, equals and the normalized host are built on that path. The two nested
 * configs take their credentials from shared companion values.
 */
package app.config.environments

import app.security.SecurePreferences
import java.util.Locale

/**
 * ServerConfig - the server in use is chosen with [selectServerByUrl]
 */
open class ServerConfig {
    var servers: MutableList<ServerConfigBase> = ArrayList()
    var selectedServer: ServerConfigBase? = null

    /**
     * Each getter throws if no server has been selected yet, so a matching selectServerByUrl call
     * must come first.
     */
    fun getPrimaryKey(): String {
        return selectedServer!!.primaryKey
    }

    fun getPrimaryBasicAuth(): String {
        // Prefixes the stored credential with the HTTP Basic scheme. For example, a stored value
        // abc gives Basic abc.
        return "Basic " + selectedServer!!.primaryBasicAuth
    }

    fun getSecondaryKey(): String {
        return selectedServer!!.secondaryKey
    }

    open fun getSecondaryBasicAuth(): String {
        return "Basic " + selectedServer!!.secondaryBasicAuth
    }

    open fun getServerUrl(): String {
        return selectedServer!!.serverUrl

    }



    val language: String
        get() {
            val locale = Locale.getDefault()

            // Falls back to "de" when no default locale language is available. Otherwise it
            // returns the locale's language code, such as en.
            if (locale == null || locale.language == null) {
                return "de"
            }

            return locale.language
        }

    /**
     * Matches URLs case-insensitively. A null URL, or one that matches nothing, leaves the current
     * selection untouched.
     */
    fun selectServerByUrl(serverUrl: String?, isPersisted: Boolean) {
        // The loop does not stop at a match, so the last matching config in servers wins and, when
        // persisting, is written last.
        for (serverConfig in servers) {
            if (serverConfig.serverUrl.equals(serverUrl, ignoreCase = true)) {
                selectedServer = serverConfig
                if (isPersisted) {
                    // Stores the config's own URL rather than the argument, so the persisted value
                    // keeps the config's casing.
                    SecurePreferences.instance.put("configServerUrl", serverConfig.serverUrl)
                }
            }
        }
    }

    abstract class ServerConfigBase {
        abstract val primaryKey: String
        abstract val primaryBasicAuth: String
        abstract val secondaryKey: String
        abstract val secondaryBasicAuth: String
        abstract val phoneNumber: String
        abstract val publicKey: String
        abstract val serverUrl: String

        /** The push sender: pushes are registered per server. */
        val senderId: String
            get() = hostPath

        val hostPath: String
            get() = serverUrl.substring(serverUrl.indexOf("https://") + 8)

        /**
         * Upper-cases the host path and strips three fixed patterns. They are regular expressions,
         * so each dot matches any character.
         */
        fun getNormalizedHost(): String {
            return hostPath.toUpperCase()
                    .replace(Regex("BANK.EXAMPLE"), "")
                    .replace(Regex("BANKGROUP.EXAMPLE"), "")
                    .replace(Regex("PEB"), "")
        }

        /**
         * A config counts as equal when its host path contains the other object's string form. For
         * another config, that string form is its host path. A null argument throws.
         */
        override fun equals(other: Any?): Boolean {
            return hostPath.contains(other!!.toString())
        }

        override fun toString(): String {
           return hostPath
        }
    }

    /**
     * Both nested configs return the same serverUrl, so selecting by that URL picks whichever of
     * them appears later in servers.
     */
    class LiveServerConfig : ServerConfigBase() {
        override val primaryKey: String
            get() = "LIVE_PRIMARY_KEY_PLACEHOLDER"

        override val primaryBasicAuth: String
            get() = defaultPrimaryKey

        override val secondaryKey: String
            get() = "LIVE_SECONDARY_KEY_PLACEHOLDER"

        override val secondaryBasicAuth: String
            get() = defaultPrimaryBasic

        override val publicKey: String
            get() = ServerConfig.publicKey

        override val serverUrl: String
            get() = ebankingUrl

        override val phoneNumber: String
            get() = "000000000000"
    }

    class TestServerConfig : ServerConfigBase() {
        override val primaryKey: String
            get() = "TEST_PRIMARY_KEY_PLACEHOLDER"

        /**
         * Both basic-auth values come from the companion's secondary pair.
         */
        override val primaryBasicAuth: String
            get() = defaultSecondaryKey

        override val secondaryKey: String
            get() = "TEST_SECONDARY_KEY_PLACEHOLDER"
        override val secondaryBasicAuth: String
            get() = defaultSecondaryBasic

        override val publicKey: String
            get() = ServerConfig.publicKey

        override val serverUrl: String
            get() = ebankingUrl
        override val phoneNumber: String
            get() = "0000000000"
    }

    companion object {

        @JvmField
        var isTestMode = false

        @JvmField
        var isConfigured = false

        /** Set for the app's second brand, which has its own store listing. */
        @JvmField
        var isAlternateBrand = false
        @JvmField
        var instance = ServerConfig()
        @JvmField
        var lastServerUrl: String = ""

        val defaultPrimaryKey: String
            get() = "MjA0MjItU0E2NTAyLU05MTgyMy1BTFNLRC1QVVNILVRBTjA0MS1CV0FOT05ZTTpDWVAmOTQxMi1jUmEmdi1uKj9fK0RydC1NUGVxWioqWFB9Jmh+aHlX"

        val defaultPrimaryBasic: String
            get() = "MDQzNzUtNzU0R1JULVhXRTIxMC00NTZISi1aMzQ2WS1QVVNILVRBTkNBUC0wMDM1NC1NUFJXMzQ6V0sqUn5WK2ElbDYwM18/WHozNHQmS3NGOTVHVC0/ZkBqa2tUMT83NDJSdA=="

        val defaultSecondaryKey: String
            get() = "NDA4NDQtU0E2NTAyLU00MDkxMS1NT01VUy1QVVNILVRBTjEwMi1FQUFOT05ZTTo4NzJGY3t+M30rKipGV1I5NDMhRzFXNTFNTl9wXVN6OTYmWC1QV2RS"

        val defaultSecondaryBasic: String
            get() = "TlJXOVEtMDM0RUU0LTVTWlkyMi1SMTg0Vi1HRktTVS1QVVNILVRBTkVBUy01QzlSMUgtWFA4NjI6TVg2NS0qNDIzLVByYlMzLV8qWFZady17UXBzJmVKLTAzNk1zMX5GWUppZA=="

        val ebankingUrl: String
            get() = "https://ebanking.bank.example"

        val publicKey: String
            get() = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxLSFzWXvVmip8ksCRbNFlbxO2OIwlVuDbTb73gRMIBOPCQdIgChtnd4hU8wSzaEWXp/OxFST4mIsl6CWU/RmhD85ptLlReBFCLCDcHTbSFGEkStom2Zn94BGFULNC0M36gC6ptF6/RWPvRF4nQG32fUKJfA72RrIKpVj0Wb5bbgby/A4o4Xi20dCW3aGWEWwspAfYR+7/iMnwhyd+XsmzsabOhh2LXcdDk4+4YFjT/RFGjwGNZJoiDQN7mxk9GYcIBPOG6HIXgvobletQ8I191J6hxFYjHUyGOCBsrTA+AJ8oJTaJCKnApzjvbjRwJWOzmMzfHNxBMru6+Mfbn9B9wIDAQAB"
    }
}
