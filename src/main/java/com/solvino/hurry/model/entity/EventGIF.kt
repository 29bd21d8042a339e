/*
 * Holds one GIF tied to an event as still, full and small URLs plus a last-used timestamp, and
 * converts to and from the Giphy API's Gif type.
 */
package com.solvino.hurry.model.entity

import com.solvino.hurry.model.annotation.FieldOnly
import com.solvino.hurry.utils.api.GiphyApi

data class EventGIF(
    @field:FieldOnly var id: Long = 0,
    var eventId: String = "",
    var stillUrl: String = "",
    var gifUrl: String = "",
    var smallGifUrl: String = "",
    var lastUsed: Long = 0
) {
  companion object {
    /**
     * Copies only the three URLs, so id, eventId and lastUsed keep their defaults of 0 and empty.
     */
    fun fromGiphy(gif: GiphyApi.Gif) = EventGIF(
        stillUrl = gif.still,
        gifUrl = gif.gifUrl,
        smallGifUrl = gif.smallGifUrl
    )
  }

  fun toGiphy(): GiphyApi.Gif {
    return GiphyApi.Gif(
        gifUrl = gifUrl,
        smallGifUrl = smallGifUrl,
        still = stillUrl
    )
  }
}
