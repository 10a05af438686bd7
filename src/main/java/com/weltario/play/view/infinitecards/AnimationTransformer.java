/*
 * Callbacks that receive a card view with an animation fraction, its index among childCount cards,
 * and start and end indices.
 */
package com.weltario.play.view.infinitecards;

import android.view.View;

public interface AnimationTransformer {
	void transformAnimation(View view, float fraction, int index, int childCount, int startIndex, int endIndex);

	void transformInterpolatedAnimation(View view, float fraction, int index, int childCount, int startIndex,
			int endIndex);
}
