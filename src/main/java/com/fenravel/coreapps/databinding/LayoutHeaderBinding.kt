/*
 * Wraps the header card and its back image as typed fields.
 */
package com.fenravel.coreapps.databinding

import android.view.View
import android.widget.ImageView
import androidx.cardview.widget.CardView
import com.fenravel.coreapps.R

/**
 * View binding of res/layout/layout_header.xml.
 */
class LayoutHeaderBinding private constructor(
    val root: CardView,
    val crdHeader: CardView,
    val ivHeaderBack: ImageView
) {
    companion object {
        @JvmStatic
        fun bind(rootView: View): LayoutHeaderBinding {
            // The root card is itself the header card, so root and crdHeader hold the same view. A
            // root that is not a CardView throws here.
            val root = rootView as CardView
            return LayoutHeaderBinding(root, root, root.findViewById(R.id.ivHeaderBack))
        }
    }
}
