package app.protocol

import okhttp3.Protocol

/** An HTTP response status line like "HTTP/1.1 200 OK". */
class StatusLine (
    val protocol: Protocol,
    val code: kotlin.Int,
    val message: kotlin.String)
{
    override fun toString(): kotlin.String = buildString {
        // Every protocol other than HTTP/1.0, including HTTP/2, is written as "HTTP/1.1".
        append(if (protocol == Protocol.HTTP_1_0) "HTTP/1.0" else "HTTP/1.1")
        append(' ').append(code)
        append(' ').append(message)
    }
}
