// Stand-in for NineOldAndroids' com.nineoldandroids.view.ViewHelper (obfuscated short names as the
// transformers call them); it sets the properties on the View itself.
package com.nineoldandroids.view;

import android.view.View;

public final class ViewHelper {
	private ViewHelper() {
	}

	/** alpha */
	public static void a(View view, float alpha) {
		view.setAlpha(alpha);
	}

	/** rotationX */
	public static void b(View view, float rotationX) {
		view.setRotationX(rotationX);
	}

	/** scaleX */
	public static void c(View view, float scaleX) {
		view.setScaleX(scaleX);
	}

	/** scaleY */
	public static void d(View view, float scaleY) {
		view.setScaleY(scaleY);
	}

	/** translationY, given as a fraction of the view's height */
	public static void e(View view, float fraction) {
		view.setTranslationY(fraction * view.getHeight());
	}
}
