package http2

import kotlin.math.min
import okio.Buffer
import okio.Sink
import okio.Timeout

/**
 * A [Sink] for a [Http2Stream].
 * It buffers outgoing bytes and sends them in flow-controlled data frames through the stream's connection.
 */
class StreamSink(
    val stream: Http2Stream,
    /** True if the outgoing side of the stream is already finished. */
    val finished: Boolean
) : Sink
{
    /** Whether the stream is closed; synchronized(stream) when reading/modifying this field. */
    var closed : Boolean = false
    
    /** Buffer containing the bytes that will eventually be written to the connection. */
    val buffer = Buffer()
    
    /** Sends one data frame from [buffer], first waiting for room in the write window. */
    fun sendData(outFinishedOnLastFrame: Boolean)
    {
        // Both values are fixed under the lock, so the window reservation and the END_STREAM
        // choice agree even when another thread writes at the same time.
        val byteCount : Long
        val outFinished : Boolean
        synchronized(stream)
        {
            stream.writeTimeout.enter()
            try
            {
                // The loop also ends when the stream is finished, closed or has an error code, so
                // the check below can react instead of waiting forever.
                while ((stream.writeBytesTotal >= stream.writeBytesMaximum) && !finished && !closed && stream.errorCode == null)
                {
                    stream.waitForIo() // Wait for the write window to open.
                }
            }
            finally
            {
                stream.writeTimeout.exit()
            }
            
            stream.checkOutNotClosed()  // Kick out if the stream was reset or closed while waiting.
            val bytesLeftInWriteWindow : Long = stream.writeBytesMaximum - stream.writeBytesTotal
            // For example, with a maximum of 65535, a total of 60000 and 10000 bytes buffered,
            // this frame carries 5535 bytes.
            byteCount = min(bytesLeftInWriteWindow, buffer.size)
            // The bytes are reserved before the lock is released, so no other writer can claim the
            // same window space.
            stream.writeBytesTotal += byteCount
            // END_STREAM is set only on the frame that empties the buffer.
            outFinished = outFinishedOnLastFrame && byteCount == buffer.size
        }
        
        // The network write runs outside synchronized(stream), but the write timeout still bounds
        // it.
        stream.writeTimeout.enter()
        try
        {
            stream.connection.writeData(stream.id, outFinished, buffer, byteCount)
        }
        finally
        {
            stream.writeTimeout.exit()
        }
    }
    
    override fun close()
    {
        val hasErrorCode = synchronized(stream)
        {
            // Returning here also leaves close, so a second call does nothing.
            if (closed) return // Already closed.
            stream.errorCode == null
        }
        
        if (!stream.sink.finished)
        {
            // Emit any buffered data, setting END_STREAM on the last frame.
            if (buffer.size > 0) while (buffer.size > 0) sendData(true)
            else if (hasErrorCode)
            {
                // Nothing is buffered: send an empty data frame with END_STREAM set.
                stream.connection.writeData(stream.id, true, null, 0L)
            }
        }
        
        // Closed is set only after the last frames are sent, so sendData above still waits for
        // window space.
        synchronized(stream) { closed = true }
        stream.connection.flush()
        stream.cleanup()
    }
    
    override fun flush()
    {
        synchronized(stream)
        {
            stream.checkOutNotClosed()
        }
        // Every buffered byte is sent, and the connection is flushed after each frame.
        while (buffer.size > 0)
        {
            sendData(false)
            stream.connection.flush()
        }
    }
    
    override fun write(source: Buffer, byteCount: Long)
    {
        // Less than 16384 bytes stays buffered until the next write, a flush or close.
        buffer.write(source, byteCount)
        // Send a frame for every full 16 KiB that is buffered.
        while (buffer.size >= 16384L) sendData(false)
    }
    
    override fun timeout() : Timeout = stream.writeTimeout
}
