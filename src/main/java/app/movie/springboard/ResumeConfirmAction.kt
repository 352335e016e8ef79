/*
 * Dialog action that passes true to the resume callback when invoked.
 */
package app.movie.springboard

class ResumeConfirmAction(private val callback: (resume: Boolean) -> Unit) : () -> Unit
{
    override fun invoke() = callback(true)
}
