/*
 * Sets a card's zIndex to 1 + 0.01*slot, interpolating from startIndex to endIndex as fraction
 * goes from 0 to 1: start 0 and end 2 take it from 1.00 to 1.02, passing 1.01 halfway.
 */
package com.weltario.play.view.infinitecards.transformer;

import com.weltario.play.view.infinitecards.CardItem;
import com.weltario.play.view.infinitecards.ZIndexTransformer;

public class DefaultZIndexTransformerCommon implements ZIndexTransformer {
	@Override
	public void transformAnimation(CardItem cardItem, float fraction,
			int index, int childCount, int startIndex, int endIndex) {
		float targetZIndex = 1f + startIndex * 0.01f;
		float zIndexIncrease = (endIndex - startIndex) * 0.01f * fraction;
		cardItem.zIndex = targetZIndex + zIndexIncrease;
	}

	@Override
	public void transformInterpolatedAnimation(CardItem cardItem,
			float fraction, int index, int childCount, int startIndex,
			int endIndex) {
	}
}
