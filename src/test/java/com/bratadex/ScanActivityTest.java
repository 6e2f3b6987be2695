/*
 * Checks the QR-code install path from end to end. The launcher's tool menu starts ScanActivity
 * for a result, and the test feeds it camera preview frames drawn with ZXing. The scanned text
 * goes back to the launcher, which opens it in its browser window. frame must be sized from the
 * camera's actual preview size, because its pixel offsets depend on the frame width.
 */
package com.bratadex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.webkit.WebView;

import com.bratadex.Control.AppTopMenuBar;
import com.bratadex.Launcher.Launcher;
import com.bratadex.MobileTool.Setting;
import com.bratadex.host.HostServer;
import com.bratadex.host.ShadowHostWebView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp", shadows = ShadowHostWebView.class)
public class ScanActivityTest {
	/** A camera preview frame (NV21) of this size showing the QR code of text, or a blank one. */
	static byte[] frame(Camera.Size size, String text) throws Exception {
		// NV21 is a full-size luminance plane followed by a half-size interleaved chroma plane, so
		// it takes width*height*3/2 bytes. For example, 640x480 gives 460800 bytes. Filling with
		// 255 makes every luminance pixel white.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		java.util.Arrays.fill(nv21, (byte) 255);
		if (text != null) {
			// The code is drawn as a square whose side is the frame height. Only its dark modules
			// write black, and only into the luminance plane; the chroma bytes keep their fill.
			BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
			for (int y = 0; y < qr.getHeight(); y++)
				for (int x = 0; x < qr.getWidth(); x++)
					if (qr.get(x, y))
						nv21[y * size.width + x] = 0;
		}
		return nv21;
	}

	@Test
	public void aScannedAddressOpensInTheBrowser() throws Exception {
		Launcher l = Desk.start();
		Desk.waitThreads(() -> Desk.tapIcon(l, "MenuApplist"));
		Desk.click(Desk.button(Desk.all(Desk.window(l, InstalledApps.class), AppTopMenuBar.class).get(0), Setting.GetText("BtnTool")));
		Desk.menu(l, "QRCodeInstall");
		// The menu entry starts the scanner for a result. The intent is kept so receiveResult can
		// later hand the answer back under the same request.
		ShadowActivity.IntentForResult scan = shadowOf(l).getNextStartedActivityForResult();
		assertEquals(314159, scan.requestCode);
		ScanActivity sa = Robolectric.buildActivity(ScanActivity.class, scan.intent).setup().get();
		Camera.Size size = sa.camera.getParameters().getPreviewSize();

		// A blank frame decodes to nothing, so the activity keeps scanning and does not finish.
		shadowOf(sa.camera).invokePreviewCallback(frame(size, null));
		assertFalse(sa.isFinishing());
		String url = HostServer.root() + "Tools/app.apk";
		shadowOf(sa.camera).invokePreviewCallback(frame(size, url));
		assertTrue(sa.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(sa).getResultCode());
		Intent result = shadowOf(sa).getResultIntent();
		assertEquals(url, result.getStringExtra("SCAN_RESULT"));

		// Delivers the scan result to the launcher as the system would. The idle lets the main
		// looper open the browser window.
		shadowOf(l).receiveResult(scan.intent, Activity.RESULT_OK, result);
		Desk.idle();
		// The browser frame's para carries the URL with #BarCode appended, while the WebView loads
		// the bare URL.
		assertEquals(url + "#BarCode", Desk.frame(l, "WindowsIE").para);
		WindowsIE ie = Desk.window(l, WindowsIE.class);
		assertTrue(ShadowHostWebView.of(Desk.all(ie, WebView.class).get(0)).loadedUrls().contains(url));
	}
}
