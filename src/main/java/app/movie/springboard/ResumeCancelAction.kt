/*
 * Dialog action that passes false to the resume callback when invoked.
 */
package app.movie.springboard

class ResumeCancelAction(private val callback: (resume: Boolean) -> Unit) : () -> Unit
{
    override fun invoke() = callback(false)
}
