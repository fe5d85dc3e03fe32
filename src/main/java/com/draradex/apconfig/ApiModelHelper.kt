/*
 * Static, Java-callable helpers that each forward one call to a platform or Material view API and
 * return its result, keeping no state. The colorOf overloads run the same getColor lookup for four
 * separate AbsBaseActivity classes, so callers with any of those activities can share one entry
 * point.
 */
package com.draradex.apconfig

import android.content.res.loader.ResourcesLoader
import android.os.LocaleList
import android.view.ViewStructure
import android.view.WindowInsets
import android.view.autofill.AutofillId
import com.google.android.material.navigation.NavigationBarItemView
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.textfield.TextInputLayout
import com.draradex.localmode.deye_5408_full.view.base.AbsBaseActivity
import java.util.Locale

object ApiModelHelper {
    @JvmStatic
    fun colorOf(activity: AbsBaseActivity, i: Int) = activity.getColor(i)
    @JvmStatic
    fun colorOf(activity: com.draradex.localmode.deye_5412_full.view.base.AbsBaseActivity, i: Int) = activity.getColor(i)
    @JvmStatic
    fun colorOf(activity: com.draradex.localmode.deye_5417_full.view.base.AbsBaseActivity, i: Int) = activity.getColor(i)
    @JvmStatic
    fun colorOf(activity: com.draradex.localmode.deye_charge_full.view.base.AbsBaseActivity, i: Int) = activity.getColor(i)

    @JvmStatic
    fun createResourcesLoader() = ResourcesLoader()

    @JvmStatic
    fun createLocaleList(locales: Array<Locale>) = LocaleList(*locales)

    @JvmStatic
    fun rootWindowInsetsOf(layout: BaseTransientBottomBar.SnackbarBaseLayout): WindowInsets? = layout.rootWindowInsets

    @JvmStatic
    fun autofillIdOf(layout: TextInputLayout): AutofillId? = layout.autofillId

    @JvmStatic
    fun noOp3() = Unit

    @JvmStatic
    fun setFocusHighlightEnabled(view: NavigationBarItemView, z: Boolean) = view.setDefaultFocusHighlightEnabled(z)

    @JvmStatic
    fun provideAutofillStructure(layout: TextInputLayout, structure: ViewStructure, i: Int) = layout.onProvideAutofillStructure(structure, i)

    @JvmStatic
    fun noOp() = Unit

    @JvmStatic
    fun provideAutofillVirtualStructure(layout: TextInputLayout, structure: ViewStructure, i: Int) = layout.onProvideAutofillVirtualStructure(structure, i)
}
