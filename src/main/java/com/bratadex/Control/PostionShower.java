/*
 * Shows a centred row of dot images, one per page, with the current page drawn as reddot and the
 * rest as greendot; switchToPage recolours the whole row.
 */
package com.bratadex.Control;

import android.content.Context;
import android.view.Gravity;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bratadex.R;

public class PostionShower extends AbsoluteLayout {
	private int curPage = 0;
	private ImageView[] img;
	private int pageCount;

	@SuppressWarnings("deprecation")
	public PostionShower(Context context, LayoutParams layoutParams, int pageCount) {
		super(context);
		this.setLayoutParams(layoutParams);
		this.pageCount = pageCount;
		// pageCount sets the number of dots: zero gives an empty row, and a negative value throws
		// NegativeArraySizeException.
		img = new ImageView[pageCount];
		LinearLayout line = new LinearLayout(context);
		line.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		line.setGravity(Gravity.CENTER);
		for (int i = 0; i < pageCount; i++) {
			img[i] = new ImageView(context);
			img[i].setImageResource((curPage == i) ? R.drawable.reddot
					: R.drawable.greendot);
			line.addView(img[i]);
		}
		this.addView(line);
	}

	public void switchToPage(int curPage) {
		this.curPage = curPage;
		// A page outside 0 to pageCount-1 leaves every dot green.
		for (int i = 0; i < pageCount; i++) {
			img[i].setImageResource((curPage == i) ? R.drawable.reddot
					: R.drawable.greendot);
		}
	}

}
