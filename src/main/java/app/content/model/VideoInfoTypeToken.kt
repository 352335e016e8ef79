/*
 * Gson type token that fromEntity uses to parse stored PlaybackTime JSON.
 */
package app.content.model

import com.google.gson.reflect.TypeToken

class VideoInfoTypeToken : TypeToken<PlaybackTime>()
