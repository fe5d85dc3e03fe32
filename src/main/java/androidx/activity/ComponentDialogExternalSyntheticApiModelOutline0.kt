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

/**
 * Each member forwards to one platform call. Several of these types exist only on newer releases,
 * so callers must check the running release first.
 */
public object ComponentDialogExternalSyntheticApiModelOutline0 {
    @JvmStatic
    public fun `m`(intent: Intent): JobWorkItem {
        return JobWorkItem(intent)
    }

    @JvmStatic
    public fun `m`(uri: Uri, sliceSpec: SliceSpec): Slice.Builder {
        return Slice.Builder(uri, sliceSpec)
    }

    @JvmStatic
    public fun `m`(builder: Slice.Builder): Slice.Builder {
        // Starts a sub-slice nested in the given builder's slice, not a copy of that builder.
        return Slice.Builder(builder)
    }

    @JvmStatic
    public fun `m`(): Unit {
        return Unit
    }

    @JvmStatic
    public fun m(s: String, i: Int): SliceSpec {
        return SliceSpec(s, i)
    }

    @JvmStatic
    public fun m(context: Context, theme: Resources.Theme): ContextThemeWrapper {
        return ContextThemeWrapper(context, theme)
    }

    @JvmStatic
    public fun m(domain: ComponentDialog): OnBackInvokedDispatcher {
        return domain.getOnBackInvokedDispatcher()
    }

    @JvmStatic
    public fun m(document: Configuration, format: Int) {
        // Replaces the whole colorMode bit field, so any wide gamut or HDR bit missing from format
        // is cleared.
        document.colorMode = format
    }

    @JvmStatic
    public fun m(query: SearchView.SearchAutoComplete) {
        query.refreshAutoCompleteResults()
    }

    @JvmStatic
    public fun m(completeResults: SearchView.SearchAutoComplete, completionHint: Int) {
        completeResults.setInputMethodMode(completionHint)
    }
}
