/*
 * Supplies one server profile for ServerConfig by overriding seven string properties of
 * ServerConfigBase. Each getter returns the same fixed literal on every read.
 */
package app.config.environments

class ConfigProfileG : ServerConfig.ServerConfigBase() {
    override val primaryKey get() = "b8bb0a2f-00c6-4693-8466-818fd42d6d5d"
    override val primaryBasicAuth get() = "b8bb0a2f-00c6-4693-8466-818fd42d6d5d"
    override val secondaryKey get() = "b8bb0a2f-00c6-4693-8466-818fd42d6d5d"
    override val secondaryBasicAuth get() = "b8bb0a2f-00c6-4693-8466-818fd42d6d5d"
    override val phoneNumber get() = "b8bb0a2f-00c6-4693-8466-818fd42d6d5d"
    override val publicKey get() = "b8bb0a2f-00c6-4693-8466-818fd42d6d5d"
    override val serverUrl get() = "b8bb0a2f-00c6-4693-8466-818fd42d6d5d"
}
