/*
 * Holds the one shared config model. It is volatile, so a new model assigned on any thread is seen
 * by readers on every other thread.
 */
package app.config

import tv.floatleft.flicore.config.FLIConfigModel

/** The configuration every accessor reads: the schema's defaults until ConfigManager loads one. */
object Globals {
    @Volatile
    var globalConfig: FLIConfigModel = FLIConfigModel(ConfigSchemas.latestSchema)
}
