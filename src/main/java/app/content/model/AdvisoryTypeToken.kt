/*
 * Gson type token that fromEntity uses to parse stored advisory JSON into Advisory.
 */
package app.content.model

import com.google.gson.reflect.TypeToken

class AdvisoryTypeToken : TypeToken<Advisory>()
