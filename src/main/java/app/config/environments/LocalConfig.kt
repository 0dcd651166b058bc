/*
 * Server profile for a locally run server. It overrides the same properties as the other profiles,
 * but its server URL can be redirected through a system property.
 */
package app.config.environments

class LocalConfig : ServerConfig.ServerConfigBase() {
    override val primaryKey get() = "b8bb0a2f-00c6-4693-8466-818fd42d6d5d"
    override val primaryBasicAuth get() = "b8bb0a2f-00c6-4693-8466-818fd42d6d5d"
    override val secondaryKey get() = "local"
    override val secondaryBasicAuth get() = "b8bb0a2f-00c6-4693-8466-818fd42d6d5d"
    override val phoneNumber get() = "b8bb0a2f-00c6-4693-8466-818fd42d6d5d"
    /**
     * The property is read on every access, so setting it at runtime takes effect on the next
     * read. When it is unset, getProperty returns null and the fixed fallback URL is used.
     */
    override val serverUrl get() = System.getProperty(SERVER_URL_SETTING) ?: "http://172.16.0.17:8080/api/"
    override val publicKey get() = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxLSFzWXvVmip8ksCRbNFlbxO2OIwlVuDbTb73gRMIBOPCQdIgChtnd4hU8wSzaEWXp/OxFST4mIsl6CWU/RmhD85ptLlReBFCLCDcHTbSFGEkStom2Zn94BGFULNC0M36gC6ptF6/RWPvRF4nQG32fUKJfA72RrIKpVj0Wb5bbgby/A4o4Xi20dCW3aGWEWwspAfYR+7/iMnwhyd+XsmzsabOhh2LXcdDk4+4YFjT/RFGjwGNZJoiDQN7mxk9GYcIBPOG6HIXgvobletQ8I191J6hxFYjHUyGOCBsrTA+AJ8oJTaJCKnApzjvbjRwJWOzmMzfHNxBMru6+Mfbn9B9wIDAQAB"

    companion object {
        /** The system property that points this profile at a server on this machine. */
        const val SERVER_URL_SETTING = "securityapp.localServerUrl"
    }
}
