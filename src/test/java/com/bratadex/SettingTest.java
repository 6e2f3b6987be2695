package com.bratadex;

import static org.junit.Assert.*;

import org.robolectric.RuntimeEnvironment;
import android.content.Context;

import com.bratadex.MobileTool.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	@Test
	public void configStoreTextsAndDrawablesByName() {
		Context ctx = RuntimeEnvironment.getApplication();
		Setting.InitSetting(ctx);
		Setting.SetConfig("IeHome", "http://127.0.0.1/home");
		assertEquals("http://127.0.0.1/home", Setting.GetConfig("IeHome", ""));
		assertEquals("Computer", Setting.GetText("DeskMyComputer"));
		assertTrue(Setting.GetDrawableId(ctx, "wall_480_640") != 0);
	}
}
