/*
 * Builds the app's configuration as one nested map: the bundled JSON is laid key by key over the
 * schema its "version" selects, later changes are laid over that, and each merge becomes a new
 * FLIConfigModel, with "{serverUrl}" filled in, stored in Globals.globalConfig. update() compares
 * the new model with the one last stored there, and calls a section's listeners only when the
 * value under that section's path differs.
 */
package tv.floatleft.flicore.config

import android.content.Context
import app.config.ConfigSchemas
import app.config.Globals
import com.google.gson.Gson

/**
 * Loads the bundled config (assets/config.json) over ConfigSchemas' schema for its "version",
 * applies later updates (a downloaded config, or a test's override) over it, and tells the section
 * listeners whose value changed. String values may name "{serverUrl}": the config's serverUrl
 * setting, which points the content, ad and analytics endpoints at their server.
 */
class ConfigManager private constructor(private val context: Context) {
    /**
     * Holds the schema until initialize() runs, then the merged raw map; "{serverUrl}" stays
     * unresolved here, so later updates merge over raw values.
     */
    private var values: Map<String, Any?> = ConfigSchemas.latestSchema
    private val listeners = mutableListOf<Pair<String, (FLIConfigModel) -> Unit>>()

    fun initialize() {
        val bundled = readBundled()
        // A missing or non-string "version" falls back to the latest schema.
        val schema = (bundled["version"] as? String)?.let { ConfigSchemas.getSchema(it) } ?: ConfigSchemas.latestSchema
        values = merge(schema, bundled)
        Globals.globalConfig = build()
    }

    fun addListener(section: String, listener: (FLIConfigModel) -> Unit) {
        synchronized(listeners) { listeners.add(section to listener) }
    }

    /** Lays [changes] over the current values and notifies the listeners of changed sections. */
    fun update(changes: Map<String, Any?>) {
        val previous = Globals.globalConfig
        values = merge(values, changes)
        val model = build()
        Globals.globalConfig = model
        // Listeners are copied under the lock and called outside it, so a listener may register
        // others without a concurrent modification; a "license" listener, for example, fires only
        // when "licenseValidation" changed.
        synchronized(listeners) { listeners.toList() }
            .filter { (section, _) -> previous.value(pathOf(section)) != model.value(pathOf(section)) }
            .forEach { (_, listener) -> listener(model) }
    }

    private fun build(): FLIConfigModel {
        // Without a serverUrl setting, every placeholder is replaced by an empty string.
        val serverUrl = values["serverUrl"] as? String ?: ""
        // appInfo is lazy, so the AppInfo filled here is the same object later readers of this
        // model get.
        return FLIConfigModel(resolve(values, serverUrl)).also { AppHolder.fillAppInfo(context, it.appInfo) }
    }

    @Suppress("UNCHECKED_CAST")
    private fun readBundled(): Map<String, Any?> = context.assets.open(CONFIG_FILE).bufferedReader().use {
        // Gson reads a JSON object into a map whose numbers are Doubles; the Section readers
        // convert them through Number.
        Gson().fromJson(it, Map::class.java) as Map<String, Any?>
    }

    companion object {
        const val CONFIG_FILE = "config.json"
        /** Listener names that stand for a setting under another path. */
        private val SECTION_PATHS = mapOf("license" to "licenseValidation", "analytics_dry_run" to "analytics.dryRun")
        private var instance: ConfigManager? = null

        @JvmStatic
        fun getInstance(context: Context): ConfigManager = synchronized(this) {
            // The instance is reused only while it belongs to the same application context;
            // otherwise a new one replaces it.
            instance?.takeIf { it.context === context.applicationContext }
                ?: ConfigManager(context.applicationContext).also { instance = it }
        }

        private fun pathOf(section: String) = SECTION_PATHS[section] ?: section

        /**
         * Merges deeply: a key absent from over keeps base's value, two maps merge recursively,
         * and anything else (lists, scalars, an explicit null) is replaced by over's. Example:
         * base {a:{x:1,y:2}, b:3} with over {a:{y:5}, c:null} gives {a:{x:1,y:5}, b:3, c:null}.
         */
        @Suppress("UNCHECKED_CAST")
        fun merge(base: Map<String, Any?>, over: Map<String, Any?>): Map<String, Any?> =
            (base.keys + over.keys).associateWith { key ->
                val baseValue = base[key]
                val overValue = over[key]
                when {
                    key !in over -> baseValue
                    baseValue is Map<*, *> && overValue is Map<*, *> -> merge(baseValue as Map<String, Any?>, overValue as Map<String, Any?>)
                    else -> overValue
                }
            }

        /**
         * Replaces "{serverUrl}" in strings at any depth, including inside lists, and makes map
         * keys strings; other values pass unchanged.
         */
        private fun resolve(value: Any?, serverUrl: String): Any? = when (value) {
            is String -> value.replace("{serverUrl}", serverUrl)
            is Map<*, *> -> value.entries.associate { it.key.toString() to resolve(it.value, serverUrl) }
            is List<*> -> value.map { resolve(it, serverUrl) }
            else -> value
        }

        @Suppress("UNCHECKED_CAST")
        private fun resolve(values: Map<String, Any?>, serverUrl: String) = resolve(values as Any?, serverUrl) as Map<String, Any?>
    }
}
