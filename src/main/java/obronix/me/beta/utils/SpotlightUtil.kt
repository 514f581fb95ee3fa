/*
 * Runs a two-step spotlight tutorial over a fragment: first a circle around targetView1, then a
 * rounded rectangle around targetView2, with both targets sharing one inflated overlay. The first
 * target's listener hides the bottom button while it shows, and when it ends swaps the overlay's
 * image and text for the second step. The second target shows the bottom button again. In the
 * overlay, the next button advances to the next target and the bottom button finishes the
 * spotlight, and SendinBlueUtils.writeTagToSB is called when the first step ends and when the
 * whole spotlight ends.
 */
package obronix.me.beta.utils

import obronix.me.beta.R
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.takusemba.spotlight.OnSpotlightListener
import com.takusemba.spotlight.OnTargetListener
import com.takusemba.spotlight.Spotlight
import com.takusemba.spotlight.Target
import com.takusemba.spotlight.shape.Circle
import com.takusemba.spotlight.shape.RoundedRectangle
import kotlin.jvm.JvmStatic

object SpotlightUtil {
    @JvmStatic
    fun start(targetView1: View, targetView2: View, fragment: Fragment, firstDescription: String) {
        val context = fragment.requireContext()
        // inflate with a root attaches the layout and returns that root, so layoutView is this
        // FrameLayout holding layout_target.
        val layout = FrameLayout(context)
        val layoutView =
            fragment.layoutInflater.inflate(R.layout.layout_target, layout)
        val btnNext = layoutView.findViewById<TextView>(R.id.next_button)
        fragment.requireActivity().runOnUiThread { MyAnimationUtils.animateTextView(btnNext) }
        val ivTutorial2 = layoutView.findViewById<View>(R.id.image)
        // The second-step image stays hidden until the first target's onEnded makes it visible.
        ivTutorial2.visibility = View.INVISIBLE
        val targetList = ArrayList<Target>()
        val top = layoutView.findViewById<View>(R.id.top)
        val bottomButton = layoutView.findViewById<View>(R.id.bottomButton)
        // Read once at call time, so targetView2 must already be measured; for example, a 300x120
        // view gives width 285 and height 90, passed to RoundedRectangle height first.
        val widthRadius = targetView2.width.toFloat() - 15
        val heightRadius = targetView2.height.toFloat() - 30
        // Declared var because the first target's onEnded looks the same view up again and sets
        // new text on it.
        var tvDescri = layoutView.findViewById<TextView>(R.id.custom_text)
        tvDescri!!.text = firstDescription
        targetList.add(
            Target.Builder()
                .setAnchor(targetView1)
                .setShape(Circle(100f))
                .setOverlay(layoutView)
                .setOnTargetListener(object : OnTargetListener {
                    override fun onStarted() {
                        // Keeps the finish button out of the first step, so there the user can
                        // only move on with next.
                        bottomButton.visibility = View.GONE
                    }

                    override fun onEnded() {
                        layoutView.findViewById<View>(R.id.image_first).visibility = View.INVISIBLE
                        ivTutorial2.visibility = View.VISIBLE
                        tvDescri = layoutView.findViewById(R.id.custom_text)
                        // Replaces the first step's description with the PDF tutorial text for the
                        // second target.
                        tvDescri!!.text = fragment.requireActivity().getString(R.string.tutorial_generate_pdf)
                        SendinBlueUtils.writeTagToSB(SendinBlueUtils.APP_TUTORIAL_ADD_BUTTON)
                    }
                })
                .build()
        )
        targetList.add(
            Target.Builder()
                .setAnchor(targetView2)
                .setShape(RoundedRectangle(heightRadius, widthRadius, 21f))
                .setOverlay(layoutView)
                .setOnTargetListener(object : OnTargetListener {
                    override fun onStarted() {
                        // The bottom button becomes usable only on the second target, where it
                        // finishes the spotlight.
                        bottomButton.visibility = View.VISIBLE

                    }

                    override fun onEnded() {}
                })
                .build()
        )

        val spotlight = Spotlight.Builder(fragment.requireActivity())
            .setTargets(targetList)
            .setBackgroundColorRes(R.color.spotlightBackground)
            .setDuration(1000L)
            .setAnimation(DecelerateInterpolator(2f))
            .setOnSpotlightListener(object : OnSpotlightListener {
                override fun onStarted() {}
                override fun onEnded() {
                    // Runs once after the whole spotlight ends.
                    SendinBlueUtils.writeTagToSB(SendinBlueUtils.APP_TUTORIAL_PDF_BUTTON)
                }
            })
            .build()
        spotlight.start()
        val onClickContinue = View.OnClickListener {
            spotlight.finish()
        }
        // An empty listener still makes top clickable, so taps on it are absorbed and do nothing.
        top.setOnClickListener {

        }
        bottomButton.setOnClickListener(onClickContinue)
        btnNext.setOnClickListener {
            spotlight.next()
        }
    }
}
