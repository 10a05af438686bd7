/*
 * Same callback shape as AnimationTransformer, but given a CardItem, whose zIndex field is
 * mutable, instead of a view.
 */
package com.weltario.play.view.infinitecards;

public interface ZIndexTransformer {
	void transformAnimation(CardItem cardItem, float fraction, int index, int childCount, int startIndex,
			int endIndex);

	void transformInterpolatedAnimation(CardItem cardItem, float fraction, int index, int childCount,
			int startIndex, int endIndex);
}
