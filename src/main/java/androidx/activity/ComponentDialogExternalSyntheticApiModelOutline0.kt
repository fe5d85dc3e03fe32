/*
 * Collects one-line static helpers that each construct a platform or library object, or make a
 * single call on one, and return the result unchanged. The object holds no state, so calls are
 * independent and may come in any order. Overloads share the name m and differ only by parameter
 * types.
 */
package androidx.activity

import android.app.job.JobWorkItem
import android.app.slice.Slice
import android.app.slice.SliceSpec
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.net.Uri
import android.view.ContextThemeWrapper
import android.window.OnBackInvokedDispatcher
import androidx.appcompat.widget.SearchView

public object ComponentDialogExternalSyntheticApiModelOutline0 {
    @JvmStatic
    public fun `m`(intent: Intent): JobWorkItem {
        return JobWorkItem(intent)
    }

    @JvmStatic
    public fun `m`(uri: Uri, sliceSpec: SliceSpec): Slice.Builder {
        return Slice.Builder(uri, sliceSpec)
    }

    /**
     * Returns a new builder built from the given one rather than the same instance.
     */
    @JvmStatic
    public fun `m`(builder: Slice.Builder): Slice.Builder {
        return Slice.Builder(builder)
    }

    /**
     * Takes nothing, touches nothing and returns Unit.
     */
    @JvmStatic
    public fun `m`(): Unit {
        return Unit
    }

    @JvmStatic
    public fun m(type: String, revision: Int): SliceSpec {
        return SliceSpec(type, revision)
    }

    @JvmStatic
    public fun m(context: Context, theme: Resources.Theme): ContextThemeWrapper {
        return ContextThemeWrapper(context, theme)
    }

    /**
     * Reads the dispatcher from the dialog on every call, since nothing is cached here.
     */
    @JvmStatic
    public fun m(dialog: ComponentDialog): OnBackInvokedDispatcher {
        return dialog.getOnBackInvokedDispatcher()
    }

    @JvmStatic
    public fun m(configuration: Configuration, colorMode: Int) {
        // Replaces the whole colorMode bit field, so any wide gamut or HDR bit missing from the
        // given mode is cleared.
        configuration.colorMode = colorMode
    }

    @JvmStatic
    public fun m(searchAutoComplete: SearchView.SearchAutoComplete) {
        searchAutoComplete.refreshAutoCompleteResults()
    }

    /**
     * The mode passes through without a range check, so callers must supply a value the view
     * accepts.
     */
    @JvmStatic
    public fun m(searchAutoComplete: SearchView.SearchAutoComplete, inputMethodMode: Int) {
        searchAutoComplete.setInputMethodMode(inputMethodMode)
    }
}
