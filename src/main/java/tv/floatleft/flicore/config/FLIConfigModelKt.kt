/*
 * Writes a string into a map held by an AppInfo, using the delegated property's name both to find
 * the map field by reflection and as the key.
 */
package tv.floatleft.flicore.config

import androidx.annotation.Keep
import app.common.core.support.util.ReflectionHelper
import kotlin.reflect.KProperty

fun Any.setValueCompat(thisRef: FLIConfigModel.AppInfo, property: KProperty<*>, value: String) {
    setValue(thisRef, property, value)
}

@Keep
fun Any.setValue(thisRef: FLIConfigModel.AppInfo, property: KProperty<*>, value: String) {
    val propValue = ReflectionHelper.getFieldValue(thisRef, property.name)
    // If the field is not a LinkedHashMap, the cast gives null and the write is skipped.
    val propMap = propValue as? LinkedHashMap<String, String>
    propMap?.put(property.name, value)
}
