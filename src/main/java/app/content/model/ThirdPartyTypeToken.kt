package app.content.model

import app.content.ThirdPartyInfo
import com.google.gson.reflect.TypeToken

/**
 * Gson type token that fromEntity uses to parse stored ThirdPartyInfo JSON.
 */
class ThirdPartyTypeToken : TypeToken<ThirdPartyInfo>()
