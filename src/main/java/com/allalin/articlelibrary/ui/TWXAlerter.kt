/*
 * Shows dialogs through AlertDialog.Builder. All one-button overloads pass through show, which
 * gives the dialog a single positive button and makes it non-cancelable, so only that button
 * closes it. String resource ids are resolved with context.getString before they reach show.
 * showOkCancel builds its own two-button dialogs.
 */
package com.allalin.articlelibrary.ui

import android.content.Context
import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion

/**
 * Alerts with one button (errors, messages) or two (ok / cancel); the callback runs when the
 * first button is pressed.
 */
object TWXAlerter {

    fun showError(message: String?, context: Context) {
        // The cast picks the TWXCallback overload, so the error runs with no callback.
        showError(message, context, null as TWXCallback?)
    }

    fun showError(message: Int, context: Context) {
        showError(context.getString(message), context)
    }

    fun showError(message: String?, context: Context, callback: TWXCallback?) {
        // The TWXCallback is adapted to a click lambda; a null callback means the button only
        // closes the dialog.
        showError(message, context) { _, _ -> callback?.callback() }
    }

    fun showError(message: String?, context: Context, onClick: (DialogInterface, Int) -> Unit) {
        // Errors have no title, and their button is the platform's own OK label.
        show(null, message, context.getString(android.R.string.ok), context, onClick)
    }

    fun showMessage(title: String?, message: String, button: String, context: Context, callback: TWXCallback?) {
        show(title, message, button, context) { _, _ -> callback?.callback() }
    }

    /**
     * The button's arguments are dropped, so onDismiss only learns that the button was pressed.
     */
    fun showMessage(title: String?, message: String, button: String, context: Context, onDismiss: () -> Unit) {
        show(title, message, button, context) { _, _ -> onDismiss() }
    }

    /**
     * All three resource ids are resolved here, then handled like the string form.
     */
    fun showMessage(title: Int, message: Int, button: Int, context: Context, callback: TWXCallback?) {
        showMessage(context.getString(title), context.getString(message), context.getString(button), context, callback)
    }

    fun showMessage(title: Int, message: Int, button: Int, context: Context, onClick: (DialogInterface, Int) -> Unit) {
        show(context.getString(title), context.getString(message), context.getString(button), context, onClick)
    }

    /**
     * The cancel button has no listener, so it only closes the dialog; the callback runs for ok
     * alone.
     */
    fun showOkCancel(title: String, message: String, context: Context, ok: String, cancel: String, callback: TWXCallback) {
        AlertDialog.Builder(context).setTitle(title).setMessage(message)
            .setPositiveButton(ok) { _, _ -> callback.callback() }
            .setNegativeButton(cancel, null)
            .show()
    }

    /** Completes with the label of the button pressed, or null when the dialog is cancelled. */
    fun showOkCancel(title: String, message: String, context: Context, ok: String, cancel: String, completion: TWXCallbackCompletion) {
        // Each of the three ways out completes exactly once: ok and cancel give their labels, and
        // back or a touch outside gives null.
        AlertDialog.Builder(context).setTitle(title).setMessage(message)
            .setPositiveButton(ok) { _, _ -> completion.complete(ok) }
            .setNegativeButton(cancel) { _, _ -> completion.complete(cancel) }
            .setOnCancelListener { completion.complete(null) }
            .show()
    }

    private fun show(title: String?, message: String?, button: String, context: Context, onClick: (DialogInterface, Int) -> Unit) {
        // Not cancelable, so back and outside touches are ignored and onClick is the only way out.
        AlertDialog.Builder(context).setTitle(title).setMessage(message)
            .setPositiveButton(button, onClick)
            .setCancelable(false)
            .show()
    }
}
