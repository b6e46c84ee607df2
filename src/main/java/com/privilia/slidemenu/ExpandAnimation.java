/*
 * A 250 ms TranslateAnimation that starts itself on the given view when it is constructed. When it
 * ends, the animation is dropped and translationX is set to menuWidth, so the shift becomes a real
 * view property that stays after the animation.
 */
package com.privilia.slidemenu;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides the main view aside to show the menu, and leaves it shifted by the menu width.
 */
public class ExpandAnimation extends TranslateAnimation implements Animation.AnimationListener {

	private final View view;
	/**
	 * Pixel distance the view keeps after the slide.
	 */
	private final int menuWidth;

	public ExpandAnimation(View view, int menuWidth, int fromXType, float fromXValue, int toXType,
			float toXValue, int fromYType, float fromYValue, int toYType, float toYValue) {
		super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
		this.view = view;
		this.menuWidth = menuWidth;
		setDuration(250);
		setAnimationListener(this);
		view.startAnimation(this);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		view.clearAnimation();
		view.setTranslationX(menuWidth);
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
