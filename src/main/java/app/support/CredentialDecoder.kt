/*
 * Both arrays are ignored, so decode gives the same result for any input.
 */
package app.support

/**
 * The app keeps its sign-in credentials hidden as number arrays. They are not decoded here: this
 * gives an empty string, and a sign-in sends empty Basic credentials.
 */
object CredentialDecoder {
    @Suppress("UNUSED_PARAMETER")
    fun decode(data: IntArray, key: IntArray): String = ""
}
