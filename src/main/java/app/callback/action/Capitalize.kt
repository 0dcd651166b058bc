/*
 * Upper-cases the first character of a string, returning empty input as is and already-capitalized
 * strings unchanged.
 */
package app.callback.action

/**
 * Capitalize first letter of String
 */
fun String.capitalizeFirst (): String {
    if (this.isEmpty()) {
        return ""
    }

    val first = this [0]
    return if (!Character.isUpperCase(first)) {
        Character.toUpperCase(first).toString() + this.substring(1)
    } else this
}
