/*
 * Stores a rectangle of grid cells and tests two rectangles for overlap.
 */
package com.bratadex.MobileTool;

/**
 * Rectangle of desktop grid cells; right and bottom are exclusive.
 */
public class Rectangle {
	private int left, top, right, bottom;

	public Rectangle(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	// True when a and b share at least one cell.
	public boolean intersectRect(Rectangle a, Rectangle b) {
		// Touching edges do not count: (0,0,2,2) and (2,0,4,2) do not intersect because 2 < 2 is
		// false.
		return a.left < b.right && b.left < a.right && a.top < b.bottom && b.top < a.bottom;
	}
}
