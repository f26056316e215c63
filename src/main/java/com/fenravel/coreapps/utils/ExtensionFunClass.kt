/*
 * Extension functions, grouped in a singleton object so callers import them from it, that animate
 * card and layout visibility, toggle a fragment container's input, set up a WebView and step back
 * through its history. The zoom and fade pairs mirror each other: each "out" leaves the view
 * hidden at scale or alpha zero, and each "in" restarts from zero. Nothing is shared between
 * calls, and every animator is built per call.
 */
package com.fenravel.coreapps.utils

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.util.Log
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentContainerView
import com.fenravel.coreapps.MyApplication

object ExtensionFunClass {

    /**
     * Shrinks the card to zero over 500 ms, then moves it to initialX/initialY and makes it
     * INVISIBLE, with scale left at 0. Only a VISIBLE card is animated.
     */
    fun CardView.zoomOutCardView(
        initialX: Float,
        initialY: Float,
    ) {
        if (visibility == View.VISIBLE) {
            val scaleDownX = ObjectAnimator.ofFloat(this, "scaleX", 1f, 0f)
            val scaleDownY = ObjectAnimator.ofFloat(this, "scaleY", 1f, 0f)
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(scaleDownX, scaleDownY)
            animatorSet.duration = 500
            animatorSet.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {}

                override fun onAnimationEnd(animator: Animator) {
                    x = initialX
                    y = initialY
                    visibility = View.INVISIBLE
                }

                override fun onAnimationCancel(animator: Animator) {}

                override fun onAnimationRepeat(animator: Animator) {}
            })
            animatorSet.start()
        }
    }

    /**
     * Runs only on a card that is not VISIBLE, and shows it before scaling from 0 to 1 so the
     * growth is drawn.
     */
    fun CardView.zoomInCardView() {
        if (visibility != View.VISIBLE) {
            visibility = View.VISIBLE
            val scaleUpX = ObjectAnimator.ofFloat(this, "scaleX", 0f, 1f)
            val scaleUpY = ObjectAnimator.ofFloat(this, "scaleY", 0f, 1f)
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(scaleUpX, scaleUpY)
            animatorSet.duration = 500
            animatorSet.start()
        }
    }

    /**
     * The five keyframes are evenly spaced over 400 ms. Scale dips to 0.85 a quarter of the way
     * through the eased progress, peaks at 1.15 halfway, passes 0.90 at three quarters and ends at
     * 1.
     */
    fun CardView.applyFastBounceAnimation() {
        // Define the scaling property values with a consistent bounce effect
        val scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.85f, 1.15f, 0.90f, 1f)
        val scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.85f, 1.15f, 0.90f, 1f)

        // Create the ObjectAnimator
        val bounceAnimator = ObjectAnimator.ofPropertyValuesHolder(this, scaleX, scaleY)
        bounceAnimator.duration = 400 // Animation duration for a quick effect
        bounceAnimator.interpolator = AccelerateDecelerateInterpolator() // Natural ease-in and ease-out

        // Start the animation
        bounceAnimator.start()
    }

    fun ConstraintLayout.fadeOutLayout() {
        // Animator for fade-out effect (alpha 1 to 0)
        val fadeOutAnimator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f)

        fadeOutAnimator.duration = 500 // Animation duration
        fadeOutAnimator.interpolator = AccelerateDecelerateInterpolator() // Smooth easing

        // Hide the layout after the animation completes
        fadeOutAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                // GONE is set only after the fade so the fade is seen, and alpha is left at 0.
                visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })

        // Start the animation
        fadeOutAnimator.start()
    }

    /**
     * Alpha always restarts at 0, so calling this on a layout already shown makes it blink out and
     * fade back.
     */
    fun ConstraintLayout.fadeInLayout() {
        visibility = View.VISIBLE // Ensure the layout is visible before starting fade-in
        val fadeInAnimator = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f) // Alpha from 0 to 1
        fadeInAnimator.duration = 500 // Animation duration
        fadeInAnimator.interpolator = AccelerateDecelerateInterpolator() // Smooth easing
        fadeInAnimator.start() // Start the animation
    }

    /**
     * Keeps isEnabled and isClickable in step.
     */
    fun FragmentContainerView.isEnableIsClickable(isOn: Boolean) {
        isEnabled = isOn
        isClickable = isOn
    }

    fun WebView.webViewDeclarationSetUp() {
        val ws: WebSettings = settings
        ws.userAgentString = MyApplication().appUserAgent()
        ws.javaScriptEnabled = true
        ws.javaScriptCanOpenWindowsAutomatically = true
        ws.domStorageEnabled = true
        ws.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        ws.loadWithOverviewMode = true
        ws.allowFileAccess = true
        ws.displayZoomControls = false
        isVerticalScrollBarEnabled = false
        ws.allowContentAccess = true
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        visibility = View.VISIBLE
        // Passing true also deletes the disk cache files, so the next load fetches from the
        // network.
        clearCache(true)
        setLayerType(View.LAYER_TYPE_HARDWARE, null)
        canGoBack()
    }


    fun Context.showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Walks back-history from the entry before the current one down to the oldest, and jumps to
     * the nearest exact URL match. Example: currentIndex 4 with a match at index 1 gives
     * goBackOrForward(-3). With no match, or no earlier entries, it only logs.
     */
    fun WebView.goBackToUrl(targetUrl: String) {
        val history = copyBackForwardList()
        for (i in history.currentIndex - 1 downTo 0) {
            val item = history.getItemAtIndex(i)
            if (item.url == targetUrl) {
                goBackOrForward(i - history.currentIndex) // Navigate to the target
                return
            }
        }
        Log.d("WebView", "Target URL not found in history: $targetUrl")
    }

}
