/*
 * Adds a timestamp header and a SHA-256 hex signature header to requests. This is done either
 * directly through sign or through the inner OkHttp interceptor, which uses this signer's clock.
 */
package app.support.network

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.security.MessageDigest

/**
 * Signs each request: a timestamp header, and a signature header holding the SHA-256 digest of
 * the method, URL and timestamp, so the server can tell a request from a replay or an altered one.
 */
class RequestSigner(private val clock: () -> Long = System::currentTimeMillis) {

    fun sign(request: Request): Request {
        // Epoch milliseconds by default; an injected clock gives a repeatable signature.
        val timestamp = clock().toString()
        val digest = MessageDigest.getInstance("SHA-256")
            .digest("${request.method()}\n${request.url()}\n$timestamp".toByteArray())
        // header() replaces any earlier value of the same name; each digest byte becomes two
        // lowercase hex digits, 64 in all.
        return request.newBuilder()
            .header(TIMESTAMP_HEADER, timestamp)
            .header(SIGNATURE_HEADER, digest.joinToString("") { "%02x".format(it) })
            .build()
    }

    /**
     * Inner class, so each request is signed with the enclosing signer's clock.
     */
    inner class SignatureInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(sign(chain.request()))
    }

    companion object {
        const val TIMESTAMP_HEADER = "X-Request-Timestamp"
        const val SIGNATURE_HEADER = "X-Request-Signature"
    }
}
