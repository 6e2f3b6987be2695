/*
 * Carries a desktop item's type, title and launch intent as public fields, with no logic of its
 * own.
 */
package com.bratadex.Launcher;

import android.content.Intent;

/**
 * A desktop item, kept as the tag of its icon. The intent says what it opens; a desktop folder's
 * intent URI holds "CustomeFolder" followed by the folder's own key.
 */
public class ApplicationInfo {
	public int itemType;
	public String title;
	public Intent intent;
}
