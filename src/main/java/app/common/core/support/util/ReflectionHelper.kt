/*
 * Walks the class chain upward and returns the first matching field's value. A null result also
 * means no class declared the field.
 */
package app.common.core.support.util

/** Reads declared fields by name, including the field that holds a delegated property's delegate. */
object ReflectionHelper {
    fun getFieldValue(target: Any, name: String): Any? {
        var type: Class<*>? = target.javaClass
        while (type != null) {
            // For a property declared with by, the delegate object is returned, not the property's
            // value.
            val field = type.declaredFields.firstOrNull { it.name == name || it.name == "$name\$delegate" }
            if (field != null) {
                field.isAccessible = true
                return field.get(target)
            }
            type = type.superclass
        }
        return null
    }
}
