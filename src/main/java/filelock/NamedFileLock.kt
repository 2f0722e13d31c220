/*
 * Guards work under one name across threads and, when asked, across processes: instances that
 * share a name get the same ReentrantLock from a process-wide map, and lock can also take an
 * exclusive file lock on name.lck in dir. Each lock call must be paired with unlock, which
 * releases the file lock before the thread lock.
 */
package filelock

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileChannel
import java.util.HashMap
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

/** A thread lock shared by every instance with the same name, optionally combined with a file lock in [dir]. */
class NamedFileLock(name: String, dir: File?, val shared: Boolean)
{
    var channel : FileChannel? = null
    val threadLock : Lock
    val lockFile : File? = if (dir != null) File(dir, "$name.lck") else null
    
    init
    {
        // The lookup and insert both run under the map's monitor, so two instances created at the
        // same time with one name still get a single lock.
        threadLock = synchronized(locks)
        {
            var lock = locks[name]
            if (lock == null)
            {
                lock = ReentrantLock()
                locks[name] = lock
            }
            lock
        }
    }
    
    fun lock(useFileLock: Boolean)
    {
        threadLock.lock()
        if (useFileLock)
        {
            try
            {
                val lockFile = lockFile ?: throw IOException("No lock directory was provided.")
                val parentFile = lockFile.parentFile
                if (parentFile != null)
                {
                    parentFile.mkdirs()
                }
                // Opening the stream creates the file if it is missing; lock blocks until no other
                // process holds the file, and closing the channel in unlock releases it.
                val channel = FileOutputStream(lockFile).channel
                channel.lock()
                this.channel = channel
            }
            catch (e: IOException)
            {
                // The file lock is optional; on failure only the thread lock is held.
                this.channel = null
            }
        }
    }
    
    fun unlock()
    {
        try
        {
            this.channel?.close()
        }
        catch (e: IOException) { }
        
        threadLock.unlock()
    }
    
    companion object
    {
        val locks = HashMap<String, Lock>()
    }
}
