/*
 * Moves a card from its startIndex slot to its endIndex slot as fraction goes from 0 to 1. Scale
 * runs from 0.8 - 0.1*startIndex to 0.8 - 0.1*endIndex, so start 2 and end 1 take it from 0.6 to
 * 0.7. The vertical offset, in multiples of view height, follows the scale and shifts by 0.02 per
 * slot times index.
 */
package com.weltario.play.view.infinitecards.transformer;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;
import com.weltario.play.view.infinitecards.AnimationTransformer;

public class DefaultCommonTransformer implements AnimationTransformer {
	@Override
	public void transformAnimation(View view, float fraction, int index,
			int childCount, int startIndex, int endIndex) {
		float targetScale = 0.8f - startIndex * 0.1f;
		float scaleReduce = 0.1f * fraction * (startIndex - endIndex);
		float scale = targetScale + scaleReduce;
		ViewHelper.setScaleX(view, scale);
		ViewHelper.setScaleY(view, scale);
		float distanceReduce = (0.8f - scale) * -childCount * 0.5f;
		float marginReduce = 0.02f * startIndex - 0.02f * fraction
				* (startIndex - endIndex);
		float distance = distanceReduce - marginReduce * index;
		ViewHelper.setTranslationY(view, distance * view.getHeight());
	}

	@Override
	public void transformInterpolatedAnimation(View view, float fraction,
			int index, int childCount, int startIndex, int endIndex) {
	}
}
