package obronix.me.beta.utils;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Pulse animations that draw the eye to a view: animateImageView returns an endless pulse for the
 * caller to start and stop; animateTextView starts a short pulse on a button-like text.
 */
public class MyAnimationUtils {

    public static ObjectAnimator animateImageView(ImageView imageView) {
        ObjectAnimator animator = pulse(imageView, 1.2f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        return animator;
    }

    public static ObjectAnimator animateTextView(TextView textView) {
        ObjectAnimator animator = pulse(textView, 1.1f);
        animator.setRepeatCount(3);
        animator.start();
        return animator;
    }

    private static ObjectAnimator pulse(View view, float scale) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", scale),
                PropertyValuesHolder.ofFloat("scaleY", scale));
        animator.setDuration(400);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        return animator;
    }
}
