/*
 * Removes a splash screen view once its exit animation ends. The animator calls onAnimationEnd,
 * which removes the SplashScreenView this listener was built with.
 */
package app.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.window.SplashScreenView;

import com.obsator.incaseof.MainActivity;

public final class AnimationEndListener extends AnimatorListenerAdapter {
    public final MainActivity activity;
    public final int kind;
    public final SplashScreenView view;

    public AnimationEndListener(MainActivity activity, int kind, SplashScreenView view) {
        this.activity = activity;
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // This runs only after the animation has finished, so the splash stays on screen for the
        // whole exit animation.
        view.remove();
    }
}
