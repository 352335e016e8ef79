package app.support

/**
 * The first commit keeps its sign-in credentials hidden as number arrays. Those are not decoded
 * here (DEVELOPERS.md): this gives an empty string, and a sign-in sends empty Basic credentials.
 */
object CredentialDecoder {
    @Suppress("UNUSED_PARAMETER")
    fun decode(data: IntArray, key: IntArray): String = ""
}
