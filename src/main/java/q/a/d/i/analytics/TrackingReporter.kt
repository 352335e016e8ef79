/*
 * Base class holding tracker ids and publisher name for reporters.
 */
package q.a.d.i.analytics

abstract class TrackingReporter(var properties: List<String>, val publisher: String)
