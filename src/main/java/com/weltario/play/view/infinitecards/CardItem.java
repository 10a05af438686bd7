/*
 * Holds a single public, mutable zIndex value for a card.
 */
package com.weltario.play.view.infinitecards;

public class CardItem {
	public float zIndex;
}
