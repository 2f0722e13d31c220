package http2

import java.io.IOException
import kotlin.math.min
import okhttp3.internal.http2.StreamResetException
import okio.Buffer
import okio.Source
import okio.Timeout

/**
 * A [Source] for a [Http2Stream].
 *
 * It buffers the data received on the stream for the reader and sends window updates as bytes are consumed.
 */
class StreamSource(
    val stream: Http2Stream,
    val windowLimit: Long,
    /** True once no more data will arrive; reads then end with -1 when [readBuffer] is empty. */
    var finished: Boolean
) : Source
{
    /** True once [close] has been called. */
    var closed : Boolean = false
    
    /** Buffer to receive data from the network. */
    val receiveBuffer = Buffer()
    
    /** Buffer with the bytes available to the reader. Guarded by [stream]. */
    val readBuffer = Buffer()
    
    // Drops unread bytes and wakes any reader blocked in waitForIo.
    override fun close()
    {
        val bytesDiscarded : Long
        synchronized(stream)
        {
            closed = true
            bytesDiscarded = readBuffer.size
            readBuffer.clear()
            (stream as java.lang.Object).notifyAll();
        }
        
        // Bytes that were never read still used connection window space, so that space is handed
        // back here.
        if (bytesDiscarded > 0)
        {
            stream.connection.updateConnectionFlowControl(bytesDiscarded)
        }
        stream.cleanup()
    }
    
    override fun read(sink: Buffer, byteCount: Long): Long
    {
        if (byteCount < 0) throw IllegalArgumentException("byteCount < 0: $byteCount")
        while (true)
        {
            // -1 means end of stream or an error, and 0 means the loop waited and must try again.
            var readBytesDelivered : Long = -1L
            var errorExceptionToDeliver : IOException? = null
            var deliveredFromBuffer = false
            
            synchronized(stream)
            {
                stream.readTimeout.enter()
                try
                {
                    // An error is reported only if the stream has not finished; errorException is
                    // used first, otherwise a StreamResetException is built from the code.
                    if (stream.errorCode != null && !finished)
                    {
                        errorExceptionToDeliver = stream.errorException
                        if (errorExceptionToDeliver == null) errorExceptionToDeliver = StreamResetException(stream.errorCode!!)
                    }
                    // Reading after close throws even when bytes are still buffered.
                    if (closed) throw IOException("stream closed")
                    
                    // Buffered bytes are delivered before a pending error, which surfaces only
                    // once the buffer is empty.
                    if (readBuffer.size > 0)
                    {
                        readBytesDelivered = readBuffer.read(sink, min(byteCount, readBuffer.size))
                        stream.readBytesTotal += readBytesDelivered
                        
                        val unacknowledgedBytesRead = stream.readBytesTotal - stream.readBytesAcknowledged
                        // A window update goes out once half the initial window is unacknowledged.
                        // With 65535 that is after 32767 bytes, and never while an error is
                        // pending.
                        if (errorExceptionToDeliver == null && unacknowledgedBytesRead >= (stream.connection.okHttpSettings.initialWindowSize().toLong() / 2L))
                        {
                            stream.connection.writeWindowUpdateLater(stream.id, unacknowledgedBytesRead)
                            // Moving the acknowledged count up to the total keeps the same bytes
                            // from being credited twice.
                            stream.readBytesAcknowledged = stream.readBytesTotal
                        }
                        
                        deliveredFromBuffer = true
                    }
                    else if (finished || (errorExceptionToDeliver != null))
                    {
                        readBytesDelivered = -1L
                    }
                    else
                    {
                        /** Nothing to do. Wait until that changes then try again. */
                        stream.waitForIo()
                        readBytesDelivered = 0L
                    }
                }
                finally
                {
                    stream.readTimeout.exit()
                }
            }
            
            if (deliveredFromBuffer)
            {
                // Connection-level flow control is updated outside the stream lock.
                stream.connection.updateConnectionFlowControl(readBytesDelivered)
                return readBytesDelivered
            }
            
            if (readBytesDelivered == 0L)
            {
                continue // Waited for more data; try again.
            }
            
            // The error is thrown only when no bytes were delivered.
            errorExceptionToDeliver?.let { throw it }
            return -1L
        }
    }
    
    override fun timeout() : Timeout = stream.readTimeout
}
