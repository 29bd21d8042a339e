package com.solvino.hurry.utils.api

import io.reactivex.Single
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.io.IOException

/**
 * Client of the GIPHY search API. Its base URL is the system property `hurry.giphy.url`, read on
 * every search, and defaults to GIPHY's own host.
 */
object GiphyApi {
  private const val API_KEY = "YOUR_GIPHY_API_KEY"
  private const val LIMIT = 25
  private val client = OkHttpClient()

  fun baseUrl(): String = System.getProperty("hurry.giphy.url", "https://api.giphy.com")

  /**
   * Emits the GIFs GIPHY finds for the query, or an error when the request fails.
   */
  fun search(query: String): Single<List<Gif>> = Single.fromCallable {
    val url = HttpUrl.get(baseUrl()).newBuilder()
        .addPathSegments("v1/gifs/search")
        .addQueryParameter("api_key", API_KEY)
        .addQueryParameter("q", query)
        .addQueryParameter("limit", LIMIT.toString())
        .build()
    client.newCall(Request.Builder().url(url).build()).execute().use { response ->
      if (!response.isSuccessful) throw IOException("GIPHY search failed: HTTP ${response.code()}")
      parse(response.body()!!.string())
    }
  }

  /**
   * Reads the "data" array of a search answer: the original rendition is the full GIF, the
   * fixed-height one (".../200.gif") the small GIF, and its still the preview.
   */
  private fun parse(json: String): List<Gif> {
    val data = JSONObject(json).getJSONArray("data")
    return (0 until data.length()).map {
      val images = data.getJSONObject(it).getJSONObject("images")
      Gif(gifUrl = images.getJSONObject("original").getString("url"),
          smallGifUrl = images.getJSONObject("fixed_height").getString("url"),
          still = images.getJSONObject("fixed_height_still").getString("url"))
    }
  }

  data class Gif(val gifUrl: String, val smallGifUrl: String, val still: String)
}
