package app.ui.rows.dialog.view

/**
 * A dialog a row view keeps a reference to while it is shown.
 */
interface DialogView
