/*
 * Sends HTTP POST requests in three ways and returns the response body as a string. The first
 * sends a text body through OkHttp with full logging, the second sends a raw body through
 * URLConnection and reads the reply line by line, and the third uploads one file plus user fields
 * as multipart through OkHttp with timeouts. The OkHttp methods build a new client on each call
 * and run it with the synchronous execute, so they block the caller and cannot run on Android's
 * main thread. HttpLogger receives the traffic logged by the first method.
 */
package com.pelsara.repair.core.util

import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.net.ConnectException
import java.net.URL
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor

object HttpHelper {


    /**
     * IOException from execute propagates to the caller; the body is "info=" followed by reqBody
     * as is, e.g. reqBody abc is sent as info=abc.
     */
    @Throws(IOException::class)
    fun sendPostArrayRequest(reqBody: String, url: String, charset: String = "utf-8"): String {
        val loggingInterceptor = HttpLoggingInterceptor(HttpLogger())
        // BODY level logs headers and full bodies of both request and response, so every payload
        // reaches LogUtils.d.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY

        val builder = OkHttpClient().newBuilder().addNetworkInterceptor(loggingInterceptor)

        val request =
            Request.Builder().url(url)
                .post(
                    RequestBody.create(
                        "text/plain; utf-8".toMediaTypeOrNull(),
                        "info=$reqBody"
                    )
                )
                .build()
        val response = builder.build().newCall(request).execute()
        return "${response.body?.string()}"
    }

    /**
     * Post請求
     */
    fun sendPostRequest(reqBody: String, url: String, charset: String = "utf-8"): String {
        // Errors while writing or reading are caught and printed, and whatever was collected is
        // returned, so a failed exchange gives an empty string rather than an exception.
        var result = StringBuffer()
        val httpUrl = URL(url)
        val httpURLConnection = httpUrl.openConnection()
        httpURLConnection.setRequestProperty("accept", "*/*")
        httpURLConnection.setRequestProperty("connection", "Keep-Alive")
        httpURLConnection.setRequestProperty(
            "user-agent",
            "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)"
        )

        // doOutput must be set before getOutputStream is requested, and for an HTTP URL it also
        // turns the request into a POST.
        httpURLConnection.doOutput = true
        httpURLConnection.doInput = true
        LogUtils.v(".......=:" + reqBody.indexOf("=") + ".......=:" + reqBody.indexOf("="))
        var bfReader: BufferedReader? = null
        try {
            // The body is always encoded as UTF-8; the charset parameter only governs decoding of
            // the reply.
            httpURLConnection.getOutputStream().write(reqBody.toByteArray(Charset.forName("UTF-8")))
            httpURLConnection.getOutputStream().flush()
            bfReader = BufferedReader(
                InputStreamReader(
                    httpURLConnection.getInputStream(),
                    charset
                )
            )
            val buffer = StringBuilder()

            var inputLine: String
            // readLine strips line terminators, so a reply of "a\nb" comes back as "ab".
            while (true) {
                val nullTemp = bfReader.readLine()
                if (nullTemp != null) {
                    inputLine = nullTemp
                    buffer.append(inputLine)
                } else {
                    break
                }
            }
            result.append(buffer.toString())

        } catch (e: ConnectException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            bfReader?.close()
        }

        return result.toString()
    }


    /**
     * Sends multipart/form-data with four text fields and the file under the field bytestr as
     * application/octet-stream; the file is read while the request is being written, so a missing
     * file fails inside execute.
     */
    @Throws(IOException::class)
    fun uploadPostRequest(
        url: String,
        filePath: String,
        userName: String,
        userAddress: String,
        safeCheckDate: String
    ): String {
        val mediaType = "application/octet-stream".toMediaTypeOrNull()
        val fileBody: RequestBody = RequestBody.create(mediaType, File(filePath))
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("filename", "aa")
            .addFormDataPart("userName", userName)
            .addFormDataPart("userAddress", userAddress)
            .addFormDataPart("safeCheckDate", safeCheckDate)
            .addFormDataPart("bytestr", "bytestr", fileBody)
            .build() //创建RequestBody把参数添加进去
        val request: Request = Request.Builder().url(url).post(body).build()
        // The connect timeout is 10 s and the write timeout 15 s; the read timeout stays at
        // OkHttp's default.
        val okHttpClient: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS).build()
        val call: Call = okHttpClient.newCall(request)
        val response = call.execute()
        return "${response.body?.string()}"
    }

}
