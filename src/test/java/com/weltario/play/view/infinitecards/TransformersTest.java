/*
 * Checks each infinite-cards AnimationTransformer at the start, middle and end of an animation. It
 * applies the transformer to a freshly laid-out view and reads back scale, translationY, alpha and
 * rotationX; the z-index transformer works on a CardItem instead.
 */
package com.weltario.play.view.infinitecards;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.weltario.play.view.infinitecards.transformer.DefaultCommonTransformer;
import com.weltario.play.view.infinitecards.transformer.DefaultTransformerAdd;
import com.weltario.play.view.infinitecards.transformer.DefaultTransformerRemove;
import com.weltario.play.view.infinitecards.transformer.DefaultTransformerToBack;
import com.weltario.play.view.infinitecards.transformer.DefaultTransformerToFront;
import com.weltario.play.view.infinitecards.transformer.DefaultZIndexTransformerCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TransformersTest {
	private static final float[] FRACTIONS = { 0f, 0.5f, 1f };

	@Test
	public void transformersMoveTheCardForEachFraction() {
		// card 1 of 3 moving from index 1 to 0; view 100 px high. Per fraction: scale, translationY, alpha, rotationX
		float[] grow = { 0.7f, 0.75f, 0.8f };
		float[] rise = { -17f, -8.5f, 0f };
		float[] one = { 1f, 1f, 1f };
		float[] zero = { 0f, 0f, 0f };
		check(new DefaultCommonTransformer(), grow, rise, one, zero);
		check(new DefaultTransformerToBack(), grow, rise, one, zero);
		check(new DefaultTransformerAdd(), grow, rise, new float[] { 0f, 0.5f, 1f }, zero);
		// Remove keeps the scale, moves the card down 150 px per half step (-17, 133, 283) and
		// fades it out.
		check(new DefaultTransformerRemove(), new float[] { 0.7f, 0.7f, 0.7f }, new float[] { -17f, 133f, 283f },
				new float[] { 1f, 0.5f, 0f }, zero);
		// ToFront tilts the card to 90° and lifts it to -158.5 halfway, then returns both values
		// by the end.
		check(new DefaultTransformerToFront(), grow, new float[] { -17f, -158.5f, 0f }, one,
				new float[] { 0f, 90f, 0f });

		// The z-index falls from 1.01 to 1.0, passing 1.005 halfway.
		float[] zIndex = { 1.01f, 1.005f, 1f };
		for (int i = 0; i < 3; i++) {
			CardItem card = new CardItem();
			new DefaultZIndexTransformerCommon().transformAnimation(card, FRACTIONS[i], 1, 3, 1, 0);
			assertEquals(zIndex[i], card.zIndex, 1e-4f);
		}
	}

	private static void check(AnimationTransformer transformer, float[] scale, float[] translationY, float[] alpha,
			float[] rotationX) {
		for (int i = 0; i < 3; i++) {
			// A fresh view for each fraction, so no value set by an earlier call is read back; the
			// layout gives the 100 px height that the expected translations assume.
			View view = new View(RuntimeEnvironment.getApplication());
			view.layout(0, 0, 100, 100);
			transformer.transformAnimation(view, FRACTIONS[i], 1, 3, 1, 0);
			String at = transformer.getClass().getSimpleName() + " at " + FRACTIONS[i];
			assertEquals(at, scale[i], view.getScaleX(), 1e-4f);
			assertEquals(at, scale[i], view.getScaleY(), 1e-4f);
			assertEquals(at, translationY[i], view.getTranslationY(), 1e-3f);
			assertEquals(at, alpha[i], view.getAlpha(), 1e-4f);
			assertEquals(at, rotationX[i], view.getRotationX(), 1e-4f);
		}
	}
}
