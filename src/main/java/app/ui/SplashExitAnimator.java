/*
 * Animates the system splash screen away when it exits. The splash view slides up by its own
 * height over two seconds at constant speed. An AnimationEndListener, built with the activity,
 * mode 1 and the view, is attached for the end of the animation.
 */
package app.ui;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.window.SplashScreen;
import android.window.SplashScreenView;

import app.anim.AnimationEndListener;

import com.obsator.incaseof.MainActivity;

public final class SplashExitAnimator implements SplashScreen.OnExitAnimationListener {
    public final MainActivity activity;

    public SplashExitAnimator(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSplashScreenExit(SplashScreenView splashScreenView) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(splashScreenView, View.TRANSLATION_Y,
                new float[]{0.0F, -splashScreenView.getHeight()});
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(2000L);
        animator.addListener(new AnimationEndListener(activity, 1, splashScreenView));
        animator.start();
    }
}
