/*
 * Debug helpers that send text, objects and stack traces to Logcat or standard output, outline
 * identified views on screen, and start a logcat dump to a file. Non-string values are turned into
 * JSON with Gson and then cut into 2000-character pieces, and each piece is written as its own log
 * line. Caller details come from the current thread's stack trace, taking the first frame in the
 * app's root package that lies outside this file. Most helpers only act when
 * DebugSettings.state.isEnabled() is true; the exception is logToLogcat, which always writes INFO
 * and ERROR priorities.
 */
package app.debug.log

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.graphics.drawable.shapes.Shape
import android.os.Build
import android.util.Log
import android.view.View
import android.view.ViewGroup
import app.core.DebugSettings
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.io.IOException

private const val LOG_TAG = "FLILOG"
private const val EMPTY_PREFIX = ""
private const val EMPTY_VALUE = ""


/**
 * Throws from Gson if the text is not valid JSON or if its top level is not an object, such as an
 * array.
 */
fun prettyJson(json: String): String {
    val jsonObject: JsonObject = JsonParser().parse(json).asJsonObject
    return GsonBuilder().setPrettyPrinting().create().toJson(jsonObject)
}


/**
 * Writes with println instead of Log; a null value becomes an empty string, and only the first
 * chunk of className is appended.
 */
fun logWithCaller(value: Any?, className: String? = null) {
    if (DebugSettings.state.isEnabled()) {
        val caller = getCallerInfo()
        val chunks = (value ?: EMPTY_PREFIX).toLogChunks()
        val classChunk = (className ?: EMPTY_VALUE).toLogChunks()

        if (chunks.size == 1) {
            println("${makeTag(EMPTY_PREFIX)} => ${caller} ${chunks[0]} ${classChunk.first()}")
        } else {
            // With several chunks, the caller line is followed by a newline and the first chunk;
            // each later chunk is printed followed by two blank lines.
            println("${makeTag(EMPTY_PREFIX)} => ${caller} \n${chunks[0]} ${classChunk.first()}")
            chunks.forEachIndexed { index, s ->
                if (index > 0) {
                    println("$s\n\n")
                }
            }
        }
    }
}


fun Any.logToLogcat(
    TAG: String = EMPTY_PREFIX,
    priority: Int = Log.DEBUG
) {
    // Tags over 23 characters are cut to their first 22; "FLILOG:" takes 7, so a 17-character TAG
    // gives 24 characters and is trimmed.
    val tag: String = makeTag(TAG).let {
        if (it.length > 23) {
            it.substring(0, 22)
        } else {
            it
        }
    }
    // The stack lookup is skipped when debugging is off, so special priorities then log without a
    // caller prefix.
    val callerData = if (DebugSettings.state.isEnabled()) getCallerInfo() else EMPTY_PREFIX
    val dataChunks = toLogChunks()

    // INFO and ERROR pass even with debugging off; other priorities need it enabled.
    if (priority.definedAsSpecial() || DebugSettings.state.isEnabled()) {
        if (dataChunks.size == 1) {
            Log.println(priority, tag, callerData + dataChunks[0])
        } else {
            Log.println(priority, tag, "$callerData\n${dataChunks[0]}")

            dataChunks.forEachIndexed { index, s ->
                if (index > 0) {
                    Log.println(priority, tag, s)
                }
            }
        }
    }

}


fun printCallTrace(
    TAG: String = EMPTY_PREFIX,
    isFliCall: Boolean = true
) {
    if (DebugSettings.state.isEnabled()) {
        // An empty prefix matches every class name, so a non-app call keeps all frames except
        // those of this file's own class.
        val rootPackagePath = if (isFliCall) "tv.floatleft" else EMPTY_PREFIX
        Thread.currentThread().let { thread ->
            thread.stackTrace.let {
                val stackTraceList = mutableListOf<StackTraceElement>()

                it.forEach {
                    if (it.className.startsWith(rootPackagePath)
                        && !it.className.endsWith("LogcatDebugKt")
                    ) {
                        stackTraceList.add(it)
                    }
                }

                // Stack traces list the innermost frame first, so reversing prints from the
                // outermost call inward; with no matching frame, only the END line appears.
                stackTraceList.reversed().forEachIndexed { index, element ->
                    if (index == 0) {
                        println(makeTag(TAG) + " :: START TRACE HERE")
                    }
                    val baseClass = element.className
                    val classPath = baseClass.split(*charArrayOf()).firstOrNull() ?: baseClass
                    // Every "$1" anonymous-class marker is removed, and mainClass keeps the part
                    // after the last dot.
                    val modules = baseClass.replace("$1", EMPTY_VALUE)
                    val className = modules.split(*charArrayOf()).lastOrNull() ?: baseClass
                    val modulesChunk = className.split(".")
                    val mainClass = modulesChunk.last()
                    println(
                        "${makeTag(TAG)} :: --> ${classPath.beautyNotation()} :: ${mainClass} :: ${element.methodName} :: (${element.lineNumber})"
                    )
                }
                println(makeTag(TAG) + " :: END TRACE HERE")
            }
        }
    }

}



/**
 * Strings and the String and Int companion objects are kept as their text; anything else goes
 * through Gson, and a serialization failure becomes an error message that is logged in its place.
 */
private fun Any.toLogChunks(): List<String> {
    return when {
        this is String -> this.toString()
        this == String.Companion || this == Int.Companion -> this.toString()
        else -> try {
            Gson().toJson(this) ?: ""
        } catch (e: Exception) {
            "LocalDebug error to convert Json: ${e.message}"
        }
    }.splitIntoChunks()
}

/**
 * Example: 4500 characters give chunkCount 2 and the pieces 0..1999, 2000..3999 and 4000..4499; an
 * empty string yields one empty piece.
 */
private fun String.splitIntoChunks(): List<String> {
    var chunks: List<String> = emptyList()

    val chunkSize = 2000

    val chunkCount: Int = this.length / chunkSize


    for (i in 0..chunkCount) {
        val max = if (this.length >= (chunkSize * (i + 1))) chunkSize * (i + 1) else this.length
        val item = this.substring(IntRange((chunkSize * i), (max - 1)))
        chunks = chunks.plus(item)
    }

    return chunks
}

/**
 * Only these two priorities bypass the debug switch in logToLogcat.
 */
private fun Int.definedAsSpecial(): Boolean = arrayOf(
    Log.INFO,
    Log.ERROR
).contains(this)

/**
 * An empty className gives the bare LOG_TAG; otherwise the tag is LOG_TAG, a colon and the name.
 */
private fun makeTag(className: String): String = if (className.isNotEmpty()) {
    "$LOG_TAG:${className}"
} else {
    LOG_TAG
}

/**
 * Dots become slashes before the two package prefixes are replaced, so the prefixes are matched in
 * slash form.
 */
private fun String.beautyNotation(): String {
    return this.replace('.', '/').replace("tv/floatleft/flicore", "CORE").replace("tv/floatleft/flicast", "CLIENT")
}

/**
 * Frames are searched innermost first, so the nearest app frame outside this file is taken; if
 * none matches, the class, method and line print as null.
 */
private fun getCallerInfo(): String {
    val ste = (Thread.currentThread().stackTrace.let {
        return@let it.filter { it.className.startsWith("tv.floatleft") }
    }).find { it.fileName != "LogcatDebug.kt" }

    val classPath = ste?.className?.split(*charArrayOf())?.firstOrNull() ?: ste?.className
    val mainClass = classPath?.beautyNotation()
    return "${mainClass} :: ${ste?.methodName} :: Line:${ste?.lineNumber} => "
}

/**
 * The receiver must be a ViewGroup, since collectIdentifiedViews casts it; foregrounds are only
 * set on API 23 and above.
 */
fun View.debugLayout() {
    if (DebugSettings.state.isEnabled()) {
        collectIdentifiedViews().forEach {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                it.foreground = it.createDebugDrawable()
            }
        }
    }
}

/**
 * Walks depth-first; a nested group's identified descendants are added before the group itself,
 * and views without an id are skipped but still searched.
 */
private fun View.collectIdentifiedViews(): ArrayList<View> {
    val viewList = ArrayList<View>()
    val group = this as ViewGroup

    for (i in 0 until group.childCount) {
        val child = group.getChildAt(i)

        if (child is ViewGroup) {
            viewList.addAll(child.collectIdentifiedViews())
        }

        if (child.id != View.NO_ID) {
            viewList.add(child)
        }
    }

    return viewList
}

/**
 * Expects a view with a resource id and a View parent; getResourceEntryName throws if the id has
 * no resource entry.
 */
private fun View.createDebugDrawable(): LayerDrawable {
    val borderDrawable = ShapeDrawable(RectShape()).apply {
        paint.color = Color.RED
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 3f
    }

    val parentView = parent as View
    val realName = javaClass.simpleName.replace("AppCompat", "")
    val resName = resources.getResourceEntryName(id)
    val realSize = "${width}${height}"
    // Text offset used when the view is as tall as its parent
    val textOffset = if (parentView.height != height) 0f else 15f

    val defaultColor: Int = Color.BLUE
    val defaultSize: Float = 15f
    val hTextPosition: HAlign = HAlign.Center
    val vTextPosition: VAlign = VAlign.Top

    // The text is drawn on every draw call using the values captured above; with Center and Top
    // alignment, the name sits at x = width/2 - 20 and y = 25 plus textOffset, for example 40 when
    // the view matches its parent's height.
    val textShape = object : Shape() {
        override fun draw(canvas: Canvas, paint: Paint) {
            paint.color = defaultColor
            paint.textSize = defaultSize

            val x = when (hTextPosition) {
                HAlign.Left -> 10f
                HAlign.Right -> canvas.width - 100f
                HAlign.Center -> canvas.width / 2f - 20f
            }

            val y = when (vTextPosition) {
                VAlign.Top -> 25f + textOffset
                VAlign.Bottom -> canvas.height - textOffset
                VAlign.Center -> canvas.height / 2f + textOffset
            }

            canvas.drawText("${realName}/${resName}", x, y, paint)
            paint.color = Color.RED
            // The size label is always drawn in red at width - 100, vertically centred plus the
            // same offset.
            canvas.drawText(realSize, canvas.width - 100f, (canvas.height / 2f) + textOffset, paint)
        }
    }

    // Layers draw in array order, so the text appears over the red border.
    return LayerDrawable(arrayOf(borderDrawable, ShapeDrawable(textShape)))
}


/**
 * exec starts logcat without waiting, so the returned file may still be empty or not yet created;
 * an IOException is only printed, and the same file is still returned.
 */
fun createLogcatFile(context: Context): File {

    val file = File(context.cacheDir, "logcat_${System.currentTimeMillis()}.txt")

    try {
        Runtime.getRuntime().exec("logcat -f ${file.absolutePath}")
    } catch (e: IOException) {
        e.printStackTrace()
    }


    return file
}

/**
 * Unknown names fall back to 0, the same as "dark".
 */
private fun colorIndex(color: String): Int {
    return when (color) {
        "dark" -> 0
        "red" -> 1
        "green" -> 2
        "yellow" -> 3
        "blue" -> 4
        "purple" -> 5
        "cyan" -> 6
        "white" -> 7
        else -> 0
    }
}

private fun fontStyleCode(fontStyle: String): String {
    return when (fontStyle) {
        "bold" -> ""
        "normal" -> ""
        "underline" -> ""
        else -> ""
    }
}

/**
 * Joins the font-style code with the background index prefixed by 10 and the foreground index
 * prefixed by 9, separated by semicolons.
 */
private fun buildStyleSequence(
    foreground: String = "",
    fontStyle: String = "",
    background: String = ""
): String {
    return "${fontStyleCode(fontStyle)};10${colorIndex(background)};9${colorIndex(foreground)}"
}
