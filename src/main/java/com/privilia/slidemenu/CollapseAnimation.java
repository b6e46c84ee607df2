package com.privilia.slidemenu;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides the main view back over the menu, and leaves it in place.
 */
public class CollapseAnimation extends TranslateAnimation implements Animation.AnimationListener {

	private final View view;

	public CollapseAnimation(View view, int menuWidth, int fromXType, float fromXValue, int toXType,
			float toXValue, int fromYType, float fromYValue, int toYType, float toYValue) {
		super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
		this.view = view;
		setDuration(250);
		setAnimationListener(this);
		// the animation starts from the shifted place itself
		view.setTranslationX(0);
		view.startAnimation(this);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		view.clearAnimation();
		view.setTranslationX(0);
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
