/*
 * Keeps a card at its startIndex scale and fades it out, with alpha 1 - fraction.
 */
package com.weltario.play.view.infinitecards.transformer;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;
import com.weltario.play.view.infinitecards.AnimationTransformer;

public class DefaultTransformerRemove implements AnimationTransformer {
	@Override
	public void transformAnimation(View view, float fraction, int index,
			int childCount, int startIndex, int endIndex) {
		float targetScale = 0.8f - startIndex * 0.1f;
		float scale = targetScale;

		ViewHelper.setScaleX(view, scale);
		ViewHelper.setScaleY(view, scale);
		float targetDistance = -childCount * (0.8f - targetScale) * 0.5f;
		float targetMargin = 0.02f * index;
		targetDistance -= targetMargin * startIndex;
		// Positive Y moves the view down. It drops childCount view heights over the whole
		// animation, so with 3 cards and fraction 1 it has moved 3 heights below its starting
		// offset.
		float distanceReduce = childCount * fraction;
		float distance = targetDistance + distanceReduce;
		ViewHelper.setTranslationY(view, distance * view.getHeight());

		ViewHelper.setAlpha(view, 1 - fraction);
	}

	@Override
	public void transformInterpolatedAnimation(View view, float fraction,
			int index, int childCount, int startIndex, int endIndex) {
	}
}
