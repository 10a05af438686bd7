/*
 * Flips a card from its startIndex slot to endIndex. Scale interpolates between the two slots,
 * while rotation around X and a vertical excursion both peak at the halfway point.
 */
package com.weltario.play.view.infinitecards.transformer;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;
import com.weltario.play.view.infinitecards.AnimationTransformer;

public class DefaultTransformerToFront implements AnimationTransformer {
	@Override
	public void transformAnimation(View view, float fraction, int index,
			int childCount, int startIndex, int endIndex) {
		int removeIndex = startIndex;
		float targetScale = 0.8f - removeIndex * 0.1f;
		float scaleIncrease = 0.1f * fraction * (removeIndex - endIndex);
		float scale = targetScale + scaleIncrease;

		ViewHelper.setScaleX(view, scale);
		ViewHelper.setScaleY(view, scale);

		// The angle rises from 0 to 90 degrees at fraction 0.5 and falls back to 0 at 1; at 0.25
		// it is 45.
		float angle = 180f * Math.min(fraction, 1 - fraction);

		ViewHelper.setRotationX(view, angle);

		// Both branches give the same offset at fraction 0.5: the card has risen childCount/2 view
		// heights, and the margin term equals 0.02*index*(startIndex - 0.5*(startIndex -
		// endIndex)) in both.
		if (fraction < 0.5f) {
			float targetDistance = -childCount * (0.8f - scale)
					* 0.5f;
			float targetMargin = 0.02f * index;
			targetDistance -= targetMargin * (startIndex - fraction * (startIndex - endIndex));

			float distanceReduce = -childCount * fraction;
			float distance = targetDistance + distanceReduce;
			ViewHelper.setTranslationY(view, distance * view.getHeight());
		} else {
			float targetDistance = -childCount * (0.8f - scale) * 0.5f;
			float marginReduce = 0.02f * removeIndex - 0.02f * fraction
					* (removeIndex - endIndex);
			// In the second half the upward excursion shrinks back to zero as fraction reaches 1.
			float distanceReduce = -childCount * (1 - fraction);
			float distance = targetDistance - marginReduce * index
					+ distanceReduce;
			ViewHelper.setTranslationY(view, distance * view.getHeight());
		}

	}

	@Override
	public void transformInterpolatedAnimation(View view, float fraction,
			int index, int childCount, int startIndex, int endIndex) {
	}
}
