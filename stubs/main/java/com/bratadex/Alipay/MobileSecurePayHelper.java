/*
 * Stand-in for the Alipay secure-payment plug-in helper (billing, not rebuilt). The plug-in is
 * absent here: detectMobile_sp tells the user that paying is not possible and answers false, so
 * the caller stops.
 */
package com.bratadex.Alipay;

import android.content.Context;

import com.bratadex.MobileTool.Setting;

public class MobileSecurePayHelper {
	private Context context;

	public MobileSecurePayHelper(Context context) {
		this.context = context;
	}

	public boolean detectMobile_sp() {
		Setting.ShowMessage(context, Setting.GetText("PayFailure"));
		return false;
	}
}
