/*
 * Stand-in for RxAndroid's AndroidSchedulers: mainThread() runs work by posting it to the main
 * Looper.
 */
package rx.android.schedulers

import android.os.Handler
import android.os.Looper
import rx.Scheduler
import rx.schedulers.Schedulers
import java.util.concurrent.Executor

object AndroidSchedulers {
    @JvmStatic
    fun mainThread(): Scheduler = Schedulers.from(Executor { Handler(Looper.getMainLooper()).post(it) })
}
