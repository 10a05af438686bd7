/*
 * Fades a card in while it grows from the slot just behind endIndex into endIndex, with alpha
 * equal to fraction.
 */
package com.weltario.play.view.infinitecards.transformer;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;
import com.weltario.play.view.infinitecards.AnimationTransformer;

public class DefaultTransformerAdd implements AnimationTransformer {
	@Override
	public void transformAnimation(View view, float fraction, int index,
			int childCount, int startIndex, int endIndex) {

		// startIndex is ignored here: with endIndex 0 the scale runs from 0.7 to 0.8, and the
		// offset margin runs from 0.02 to 0 per index.
		int removeIndex = endIndex + 1;
		float targetScale = 0.8f - removeIndex * 0.1f;
		float scaleIncrease = 0.1f * fraction * (removeIndex - endIndex);
		float scale = targetScale + scaleIncrease;

		ViewHelper.setScaleX(view, scale);
		ViewHelper.setScaleY(view, scale);
		float distanceReduce = (0.8f - scale) * -childCount * 0.5f;
		float marginReduce = 0.02f * removeIndex - 0.02f * fraction
				* (removeIndex - endIndex);
		float distance = distanceReduce - marginReduce * index;
		ViewHelper.setTranslationY(view, distance * view.getHeight());
		ViewHelper.setAlpha(view, fraction);

	}

	@Override
	public void transformInterpolatedAnimation(View view, float fraction,
			int index, int childCount, int startIndex, int endIndex) {
	}
}
