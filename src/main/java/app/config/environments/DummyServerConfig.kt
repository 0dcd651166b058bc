package app.config.environments

/**
 * Configurationfiles
 */
class DummyServerConfig : ServerConfig.ServerConfigBase() {
    override val phoneNumber: String
        get() = "b8bb0a2f-00c6-4693-8466-818fd42d6d5d"
    override val primaryKey: String
        get() = "b8bb0a2f-00c6-4693-8466-818fd42d6d5d"
    override val primaryBasicAuth: String
        get() = "b8bb0a2f-00c6-4693-8466-818fd42d6d5d"
    override val secondaryKey: String
        get() = "b8bb0a2f-00c6-4693-8466-818fd42d6d5d"
    override val secondaryBasicAuth: String
        get() = "b8bb0a2f-00c6-4693-8466-818fd42d6d5d"
    override val publicKey: String
        get() = "b8bb0a2f-00c6-4693-8466-818fd42d6d5d"
    override val serverUrl: String
        get() = "b8bb0a2f-00c6-4693-8466-818fd42d6d5d"
}
