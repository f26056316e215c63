/*
 * Inflates or wraps the home screen's layout and keeps its views as typed fields, including the
 * nested header binding. inflate goes through bind, so both paths look up the same ids.
 */
package com.fenravel.coreapps.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.fenravel.coreapps.R

/**
 * View binding of res/layout/fragment_home.xml.
 */
class FragmentHomeBinding private constructor(
    val root: FrameLayout,
    val btnBack: Button,
    val crdCloseApp: CardView,
    val lytHeader: LayoutHeaderBinding,
    val lytNoInternet: LinearLayout,
    val lytSettingHeader: LinearLayout,
    val swInternet: SwipeRefreshLayout,
    val tvConfigPage: TextView,
    val wvWhatsapp: WebView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentHomeBinding {
            // The parent is still passed so the root gets layout params from it, and attaching
            // happens afterwards. When parent is null, attachToParent adds nothing.
            val root = inflater.inflate(R.layout.fragment_home, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(rootView: View) = FragmentHomeBinding(
            rootView as FrameLayout,
            rootView.findViewById(R.id.btnBack),
            rootView.findViewById(R.id.crdCloseApp),
            LayoutHeaderBinding.bind(rootView.findViewById(R.id.lytHeader)),
            rootView.findViewById(R.id.lytNoInternet),
            rootView.findViewById(R.id.lytSettingHeader),
            rootView.findViewById(R.id.swInternet),
            rootView.findViewById(R.id.tvConfigPage),
            rootView.findViewById(R.id.wvWhatsapp)
        )
    }
}
