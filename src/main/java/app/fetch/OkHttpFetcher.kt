/*
 * Glide data fetcher that loads an InputStream for a remote URL through an asynchronous HTTP call.
 * loadData builds a request carrying the URL's headers, stores Glide's callback, creates a
 * CallImpl and enqueues it with this object as the response callback. onResponse or onFailure then
 * reports to the stored callback. On success, the response body is wrapped in a ContentStream
 * sized by its content length. Both the stream and the body are kept in fields so cleanup can
 * close them and drop the callback.
 */
package app.fetch

import android.util.Log
import app.media.RemoteUrl
import calls.CallImpl
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.HttpException
import com.bumptech.glide.load.data.DataFetcher
import httpclient.Call
import httpclient.CallFactory
import httpclient.Callback
import httpclient.HttpBody
import httpclient.HttpClientHolder
import httpclient.HttpResponse
import httpclient.Request
import httpclient.RequestBuilder
import streams.ContentStream
import java.io.IOException
import java.io.InputStream

class OkHttpFetcher constructor(
    val callFactory: CallFactory, //  主要的 OkHttp 客户端
    val url: RemoteUrl
) //  我们需要加载的 URL
    :
    DataFetcher<InputStream>, Callback {
    /**
     * Stream handed to Glide in onDataReady; closed in cleanup.
     */
    var stream: ContentStream? = null
    var responseBody: HttpBody? = null
    var callback: DataFetcher.DataCallback<in InputStream>? = null

    /**
     * Volatile so that cancel, which may run on another thread, sees the call set by loadData;
     * cancel copies it to a local so the null check and the cancel use the same reference.
     */
    @Volatile
    var call: CallImpl? = null //  用于取消当前的 call



    override fun getDataClass(): Class<InputStream> = InputStream::class.java

    override fun cancel() {
        val local = call
        local?.cancel()
    }

    override fun cleanup() {
        // An IOException from closing the stream is swallowed, so the body is still closed and the
        // callback still cleared.
        try {
            if (stream != null) {
                stream!!.close()
            }
        } catch (e: IOException) {
            // Ignored
        }
        if (responseBody != null) {
            responseBody!!.close()
        }
        callback = null
    }

    override fun getDataSource(): DataSource = DataSource.REMOTE

    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
        val requestBuilder: RequestBuilder = RequestBuilder().url(url.toStringUrl())
        for ((key, value) in url.headers.headers.entries) {
            requestBuilder.headers.add(key, value)

        }
        val request: Request = requestBuilder.build()
        this.callback = callback
        // The factory is cast to HttpClientHolder, so a factory of any other type throws
        // ClassCastException here.
        call = CallImpl(callFactory as HttpClientHolder, request, false)
        call!!.enqueue(this)
    }

    override fun onFailure(call: Call, e: IOException) {
        Log.isLoggable(TAG, Log.DEBUG)
        callback!!.onLoadFailed(e)
    }

    override fun onResponse(call: Call, response: HttpResponse) {
        // Stored before the success check, so cleanup closes the body on error responses too.
        responseBody = response.body
        if (response.isSuccessful) {
            val body = responseBody
            com.bumptech.glide.c_2.i(body)
            val contentLength: Long = body!!.contentLength()
            val contentStream = ContentStream(body.byteStream(), contentLength)
            stream = contentStream
            callback!!.onDataReady(contentStream)
        } else {
            // A non-success status is reported as an HttpException carrying the response message
            // and code.
            callback!!.onLoadFailed(HttpException(
                    response.message, response.code, null))
        }
    }

    companion object {
        private val TAG = "OkHttpFetcher"
    }
}
