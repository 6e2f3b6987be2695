/*
 * Serves only as the outer class of CellInfo, a mutable record whose fields callers fill and read
 * directly, with no checks on their ranges.
 */
package com.bratadex.Launcher;

/**
 * The desktop's icon grid. Only its cell record is used: Setting.getVacantCell fills one.
 */
public class CellLayout {

	/**
	 * Where a desktop item sits: its screen, the orientation (1 = portrait, 2 = landscape), its
	 * first cell and its size in cells. spanX 0 means no free cell was found.
	 */
	public static final class CellInfo {
		public int screen;
		public int direction;
		public int cellX;
		public int cellY;
		public int spanX;
		public int spanY;
	}
}
