/*
 * Fetches weather for a latitude and longitude with an OAuth 1.0 HMAC-SHA1 signed GET request and
 * parses the JSON body into a Channel. fetchWeather builds and sorts the parameter list, forms the
 * signature base string from endpointUrl, signs it with the consumer secret, and sends it in the
 * Authorization header. It returns null below API 26 or when the body is empty.
 */
package com.yy.bi.videoeditor.weather

import android.os.Build
import com.bi.basesdk.util.JsonParser
import com.yy.mobile.util.log.MLog
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Base64
import java.util.Collections
import java.util.Date
import java.util.concurrent.TimeUnit
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.io.forEachLine
import okhttp3.Protocol
import okhttp3.OkHttpClient

object WeatherRepository {

    private var appId = "YOUR_APP_ID"
    private var consumerKey = "YOUR_CONSUMER_KEY"
    private var consumerSecret = "YOUR_CONSUMER_SECRET"
    // The weather service's address; the system property "weather.address" sets another one.
    private var endpointUrl = System.getProperty("weather.address", "https://weather-ydn-yql.media.yahoo.com/forecastrss")

    /**
     * Connect, read and write timeouts are 100 seconds each, and the client uses only HTTP/1.1.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(100, TimeUnit.SECONDS)
            .protocols(okhttp3.internal.Util.immutableList(Protocol.HTTP_1_1))
            .build()


    init {
        // Caps this client's dispatcher at five concurrent requests per host.
        client.dispatcher().setMaxRequestsPerHost(5)
    }

    @Throws(IOException::class)
    fun fetchWeather(lat: String?, lon: String?): Channel? {
        var data: Channel? = null
        // java.util.Base64 exists only from Android O, so older devices skip the request and get
        // null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            MLog.info("WeatherRepository", "get weather [lat:$lat][lon:$lon]")
            // Whole seconds since the epoch; integer division drops the milliseconds.
            val timeStamp = Date().time / 1000

            val list = ArrayList<String>()

            list.add("oauth_consumer_key=${consumerKey}")
            list.add("oauth_nonce=${timeStamp}")
            list.add("oauth_signature_method=HMAC-SHA1")
            list.add("oauth_timestamp=${timeStamp}")
            list.add("oauth_version=1.0")
            // The query parameters must be signed along with the oauth_ fields, so they join the
            // same list.
            list.add("lat=$lat")
            list.add("lon=$lon")
            list.add("format=json")

            // OAuth needs parameters in sorted order, e.g. format=json comes before lat=…, which
            // comes before lon=….
            Collections.sort(list)

            val buf = StringBuffer()
            for (i in list.indices) {
                // The first entry gets no separator, so ["a=1","b=2"] becomes "a=1&b=2".
                buf.append(if (i <= 0) "" else "&").append(list[i])
            }

            // OAuth 1.0 signature base string: method, encoded URL and encoded sorted parameters
            val signatureString = "GET&" + URLEncoder.encode(endpointUrl, "UTF-8") + "&" + URLEncoder.encode(buf.toString(), "UTF-8")

            val oauthSignature = try {
                // The key is the consumer secret followed by "&", with no token secret after it.
                val signingKey = SecretKeySpec("${consumerSecret}&".toByteArray(), "HmacSHA1")
                val mac = Mac.getInstance("HmacSHA1")
                mac.init(signingKey)
                val rawSignature = mac.doFinal(signatureString.toByteArray())
                // The 20-byte HMAC-SHA1 digest encodes to 28 Base64 characters.
                Base64.getEncoder().encodeToString(rawSignature)
            } catch (e: Exception) {
                System.err.println("Unable to append signature")
                null
            }

            // Repeats the signed oauth_ values, quoted, and adds the signature.
            val authorizationLine = "OAuth " +
                    "oauth_consumer_key=\"" + consumerKey + "\", " +
                    "oauth_nonce=\"" + timeStamp + "\", " +
                    "oauth_timestamp=\"" + timeStamp + "\", " +
                    "oauth_signature_method=\"HMAC-SHA1\", " +
                    "oauth_signature=\"" + oauthSignature + "\", " +
                    "oauth_version=\"1.0\""

            MLog.info("WeatherRepository", "request")
            // lat, lon and format here must match the signed values, or the server computes a
            // different signature.
            val connection = URL("$endpointUrl?lat=$lat&lon=$lon&format=json").openConnection() as HttpURLConnection
            // These values are in milliseconds, so each is 100 seconds.
            connection.connectTimeout = 100000
            connection.readTimeout = 100000
            connection.useCaches = false
            connection.requestMethod = "GET"
            connection.setRequestProperty("Authorization", authorizationLine)
            connection.setRequestProperty("X-Yahoo-App-Id", appId)
            connection.setRequestProperty("Content-Type", "application/json")
            connection.connect()

            // For an HTTP error status this throws IOException, which reaches the caller.
            val inputStream = connection.inputStream
            val reader = BufferedReader(InputStreamReader(inputStream))
            val sb = StringBuilder()

            reader.forEachLine { sb.append(it) }

            val raw = sb.toString()

            inputStream.close()
            reader.close()

            // An empty body leaves data null.
            if (raw.isNotEmpty()) {
                data = JsonParser.fromJson(raw, Channel::class.java)
            }
        }
        return data

    }




}
