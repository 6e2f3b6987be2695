/*
 * Shows a full-screen panel that takes spoken input through a speech recognition dialog and
 * handles it according to the shared Setting.OperateMode. It either translates the words to
 * English through a web service, reads them back in a chosen voice, or types them into a chat page
 * in a hidden web view and reads that page's answer aloud. The constructor lays out all views at
 * absolute positions, and AdjustPosition repeats the same arithmetic for new bounds. Recognition
 * results reach onResults, while chat answers come back through the JavaScript bridge and chained
 * Handler posts. Each exchange is prepended to htmlTxt, shown in labelInfo, and can be saved to a
 * text file from the tool menu.
 */
package com.bratadex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bratadex.Control.EventPool;
import com.bratadex.Control.ImageButtonEx;
import com.bratadex.Control.LanguageTopMenuBar;
import com.bratadex.Control.SelectDir;
import com.bratadex.Control.SuperWindow;
import com.bratadex.Control.WebControl;
import com.bratadex.MobileTool.Setting;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SynthesizerPlayer;
import com.iflytek.speech.SynthesizerPlayerListener;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registers itself with the synthesizer as the playback callback and with the recognizer dialog as
 * its listener; only onResults does real work.
 */
public final class LanguageMaster extends SuperWindow implements
		SynthesizerPlayerListener, RecognizerDialogListener {

	/**
	 * Last answer extracted from the chat page; it is written by the bridge method and read later
	 * by runnableReadInfo.
	 */
	private String webText = "";
	/**
	 * Sentence last submitted to the chat page, kept so the answer can be shown beside it.
	 */
	private String question = "";
	/**
	 * The lazy [\s\S]*? stops each match at the nearest closing tag and also spans line breaks, so
	 * text between two script blocks survives.
	 */
	private final static String regEx_script = "<script[^>]*?>[\\s\\S]*?<\\/script>"; // 定义script的正则表达式
	private final static String regEx_style = "<style[^>]*?>[\\s\\S]*?<\\/style>"; // 定义style的正则表达式
	/**
	 * Applied only after script and style blocks are gone, so their bodies are not left behind as
	 * text.
	 */
	private final static String regEx_html = "<[^>]+>"; // 定义HTML标签的正则表达式
	private Context context = null;

	/**
	 * Bottom-row pieces are placed left to right, each at the previous one's right edge, so these
	 * steps must keep their order. The text area is sized last because its height depends on the
	 * speak button's top.
	 */
	public LanguageMaster(Context context, AbsoluteLayout.LayoutParams lp) {
		super(context);
		this.setLayoutParams(lp);
		this.context = context;
		rcWnd = Setting.GetRect(lp);
		Setting s = new Setting();

		tmb = new LanguageTopMenuBar(context, new AbsoluteLayout.LayoutParams(rcWnd.width,
				Setting.int40, 0, 0));
		this.addView(tmb);
		Setting.Rect rcTmb = Setting.GetRect(tmb);

		// Centred horizontally: left = (screen width − 380 scaled) / 2, placed 10 units under the
		// top bar.
		imgLogo = s.AddImageView(this, R.drawable.toplogo,
				(Setting.ScreenWidth - Setting.Ratio(380)) / 2, rcTmb.bottom
						+ Setting.int10, Setting.Ratio(380),
				Setting.Ratio(100));
		Setting.Rect rcLogo = Setting.GetRect(imgLogo);

		labelInfo = new TextView(context);
		labelInfo.setGravity(Gravity.LEFT | Gravity.TOP);
		labelInfo.setTextColor(Color.BLACK);
		labelInfo.setPadding(Setting.int10, 0, Setting.int10, 0);
		labelInfo.setTextSize(Setting.RatioFont(16));

		sv = new ScrollView(context);
		sv.addView(labelInfo);
		this.addView(sv);

		// The bottom row is 64 scaled units tall and ends at the workspace bottom less the top
		// bar's height.
		int btnTop = Setting.WorkSpaceHeight - rcTmb.height
				- Setting.Ratio(64);
		// Centres the 104-wide speak button, with the 140-wide config button and a 34 gap to its
		// left; with Ratio as identity and width 720: (720 − 104) / 2 − 140 − 34 = 134.
		int btnLeft = (Setting.ScreenWidth - Setting.Ratio(104)) / 2
				- Setting.Ratio(140) - Setting.Ratio(34);
		imgPanelBg1 = s.AddImageView(this, R.drawable.panelbg, 0, btnTop,
				btnLeft, Setting.Ratio(64));
		buttonConfig = new ImageButtonEx(context, "menubtn", new AbsoluteLayout.LayoutParams(
				Setting.Ratio(140), Setting.Ratio(64), btnLeft, btnTop));
		this.addView(buttonConfig);
		Setting.Rect rcConfig = Setting.GetRect(buttonConfig);
		buttonConfig.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowToolMenu();
			}
		});
		imgPanelBg2 = s.AddImageView(this, R.drawable.panelbg, rcConfig.right,
				btnTop, Setting.Ratio(34), Setting.Ratio(64));
		// The speak button is 91 tall rather than 64 and is bottom-aligned with the row, so it
		// rises 27 units above btnTop.
		buttonSpeak = new ImageButtonEx(context, "speak", new AbsoluteLayout.LayoutParams(
				Setting.Ratio(104), Setting.Ratio(91), rcConfig.right
						+ Setting.Ratio(34), Setting.WorkSpaceHeight
						- rcTmb.height - Setting.Ratio(91)));
		this.addView(buttonSpeak);
		Setting.Rect rcSpeak = Setting.GetRect(buttonSpeak);
		buttonSpeak.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				VoiceInput();
			}
		});
		imgPanelBg3 = s.AddImageView(this, R.drawable.panelbg, rcSpeak.right,
				btnTop, Setting.Ratio(42), Setting.Ratio(64));
		// Replays the last translatedText, which stays empty until the first recognition, hence
		// the prompt in that case.
		buttonRead = new ImageButtonEx(context, "repeat", new AbsoluteLayout.LayoutParams(
				Setting.Ratio(96), Setting.Ratio(64), rcSpeak.right
						+ Setting.Ratio(42), btnTop));
		Setting.Rect rcRead = Setting.GetRect(buttonRead);
		this.addView(buttonRead);
		buttonRead.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (translatedText.equals("")) {
					Setting.ShowMessage(Setting.GetText("SaySomeFirst"));
				} else {
					ReadAloud(translatedText);
				}
			}
		});
		// The last strip stretches from the replay button to the right screen edge.
		imgPanelBg4 = s.AddImageView(this, R.drawable.panelbg, rcRead.right,
				btnTop, Setting.ScreenWidth - rcRead.right, Setting.Ratio(64));

		// The top is 15 below the logo but the height is measured from 10 below it, so the scroll
		// view ends 5 units past the speak button's top.
		int txtHeight = rcSpeak.top - rcLogo.bottom - Setting.int10;
		sv.setLayoutParams(Setting.CreateLayoutParams(Setting.int20, rcLogo.bottom
				+ Setting.int15, Setting.ScreenWidth - Setting.int20 * 2, txtHeight));

		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Setting.GetLauncher(context).DesktopClick();
			}
		});
		// The zero-sized web view stays invisible; the chat page is driven purely by script, and
		// local_obj is registered before any page loads.
		wc = new WebControl(context, new AbsoluteLayout.LayoutParams(0, 0, 0, 0), "");
		wc.setTag("WebControl");
		InJavaScriptLocalObj obj = new InJavaScriptLocalObj();
		wc.wv.addJavascriptInterface(obj, "local_obj");
		this.addView(wc);
		// The chat page is first loaded two seconds after construction, through runnable and
		// loadRobot.
		handler.postDelayed(runnable, 2000);
		tmb.bringToFront();
		this.setClickable(true);
		// Returning false lets the touch go on to normal click handling; exceptions from the
		// launcher call are ignored.
		this.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {

				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						try {
							Setting.GetLauncher(context).DesktopClick();
						}
						catch (Exception e) {
						}

						break;
					case MotionEvent.ACTION_MOVE:
						break;
					case MotionEvent.ACTION_UP:
						break;
				}
				return false;
			}
		});
		// The same touch-down handling is attached to the scroll view and the text, so touches on
		// the text area also reach DesktopClick.
		sv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {

				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						try {
							Setting.GetLauncher(context).DesktopClick();
						}
						catch (Exception e) {
						}

						break;
					case MotionEvent.ACTION_MOVE:
						break;
					case MotionEvent.ACTION_UP:
						break;
				}
				return false;
			}
		});
		labelInfo.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {

				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						try {
							Setting.GetLauncher(context).DesktopClick();
						}
						catch (Exception e) {
						}
						break;
					case MotionEvent.ACTION_MOVE:
						break;
					case MotionEvent.ACTION_UP:
						break;
				}
				return false;
			}
		});
	}

	/**
	 * Sends one GET with the URL-encoded word and the from/to codes, joins the body lines, and
	 * keeps the text between "dst":" and the next "}]}. The bratadex.translate system property can
	 * override the endpoint. An IOException yields "", while a body without "dst" makes [1] throw
	 * out of this method. The call blocks, so callers run it off the main thread.
	 */
	protected String translate(String word, String from, String to) {
		String s = Setting.UrlEncode(word);
		String sTotalString = "", sCurrentLine;
		try {
			URL l_url = new URL(
					System.getProperty("bratadex.translate", "http://openapi.baidu.com/public/2.0/bmt/translate") + "?client_id=YOUR_CLIENT_ID&q="
							+ s + "&from=" + from + "&to=" + to);
			HttpURLConnection l_connection = (HttpURLConnection) l_url
					.openConnection();
			l_connection.connect();
			InputStream l_urlStream = l_connection.getInputStream();
			BufferedReader l_reader = new BufferedReader(new InputStreamReader(
					l_urlStream));
			while ((sCurrentLine = l_reader.readLine()) != null) {
				sTotalString += sCurrentLine;
			}
			// Take the "dst" value out of the JSON response
			sTotalString = sTotalString.split("\"dst\":\"")[1].split("\"\\}\\]\\}")[0];
		} catch (IOException e) {
		}

		return sTotalString;
	}

	/**
	 * Asks for confirmation: Confirm finishes the launcher activity, and Cancel only dismisses the
	 * dialog.
	 */
	protected void CloseWnd() {
		new AlertDialog.Builder(context)
				.setTitle(Setting.GetText("Tips"))
				// 提示框标题
				.setMessage(Setting.GetText("ConfirmCloseLangageMaster"))
				.setIcon(R.drawable.icon_question)
				// 提示框标题图标
				.setPositiveButton(Setting.GetText("Confirm"),
						// 提示框的两个按钮
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								Setting.GetLauncher(context).finish();
							}
						})
				.setNegativeButton(Setting.GetText("Cancel"),
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.cancel();
								return;
							}
						}).show();
	}

	@Override
	public void AdjustPosition(AbsoluteLayout.LayoutParams lp) {
		this.setLayoutParams(lp);
		rcWnd = Setting.GetRect(lp);
		tmb.setLayoutParams(new AbsoluteLayout.LayoutParams(rcWnd.width, Setting.int40, 0, 0));
		Setting.Rect rcTmb = Setting.GetRect(tmb);
		imgLogo.setLayoutParams(Setting.CreateLayoutParams(
				(Setting.ScreenWidth - Setting.Ratio(380)) / 2, rcTmb.bottom
						+ Setting.int10, Setting.Ratio(380),
				Setting.Ratio(100)));
		Setting.Rect rcLogo = Setting.GetRect(imgLogo);

		int btnTop = Setting.WorkSpaceHeight - rcTmb.height
				- Setting.Ratio(64);
		int btnLeft = (Setting.ScreenWidth - Setting.Ratio(104)) / 2
				- Setting.Ratio(140) - Setting.Ratio(34);
		imgPanelBg1.setLayoutParams(Setting.CreateLayoutParams(0, btnTop,
				btnLeft, Setting.Ratio(64)));
		buttonConfig.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.Ratio(140),
				Setting.Ratio(64), btnLeft, btnTop));
		Setting.Rect rcConfig = Setting.GetRect(buttonConfig);
		imgPanelBg2.setLayoutParams(Setting.CreateLayoutParams(rcConfig.right,
				btnTop, Setting.Ratio(34), Setting.Ratio(64)));
		buttonSpeak.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.Ratio(104),
				Setting.Ratio(91), rcConfig.right + Setting.Ratio(34),
				Setting.WorkSpaceHeight - rcTmb.height - Setting.Ratio(91)));
		Setting.Rect rcSpeak = Setting.GetRect(buttonSpeak);
		imgPanelBg3.setLayoutParams(Setting.CreateLayoutParams(rcSpeak.right,
				btnTop, Setting.Ratio(42), Setting.Ratio(64)));
		buttonRead.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.Ratio(96), Setting
				.Ratio(64), rcSpeak.right + Setting.Ratio(42), btnTop));
		Setting.Rect rcRead = Setting.GetRect(buttonRead);
		imgPanelBg4.setLayoutParams(Setting.CreateLayoutParams(rcRead.right,
				btnTop, Setting.ScreenWidth - rcRead.right, Setting.Ratio(64)));

		int txtHeight = rcSpeak.top - rcLogo.bottom - Setting.int10;
		sv.setLayoutParams(Setting.CreateLayoutParams(Setting.int20, rcLogo.bottom
				+ Setting.int15, Setting.ScreenWidth - Setting.int20 * 2, txtHeight));

		for (int ctrlIndex = 0; ctrlIndex < this.getChildCount(); ctrlIndex++) {
			if (this.getChildAt(ctrlIndex).getTag() != null
					&& this.getChildAt(ctrlIndex).getTag().toString()
					.startsWith("SelectDir")) {
				((SelectDir) this.getChildAt(ctrlIndex))
						.AdjustPosition(new AbsoluteLayout.LayoutParams(rcWnd.width, rcWnd.height,
								0, 0));
			}
		}
	}

	/**
	 * Turns a dialog cancel into a simulated Back key press, with a null event, on the given
	 * activity.
	 */
	public static class AlixOnCancelListener implements DialogInterface.OnCancelListener {
		Activity mcontext;

		public AlixOnCancelListener(Activity context) {
			super();
			mcontext = context;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}

	/**
	 * Created lazily by the first ReadAloud and reused afterwards; StopRead cancels its playback.
	 */
	protected SynthesizerPlayer mSynthesizerPlayer;
	/**
	 * These Handlers are built on the constructing thread, the main one, so the worker thread and
	 * the bridge post through them to reach views.
	 */
	private Handler handler = new Handler();
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			loadRobot();
		}
	};
	private Handler handlerGetInfo = new Handler();
	/**
	 * Makes the page pass outputArea's outer HTML back to showSource; it is posted a second after
	 * a chat question is submitted.
	 */
	private Runnable runnableGetInfo = new Runnable() {

		@Override
		public void run() {
			wc.wv
					.loadUrl("javascript:window.local_obj.showSource(document.all.outputArea.outerHTML);");
		}
	};

	private Handler handlerReadInfo = new Handler();
	/**
	 * Speaks and shows the extracted answer on the main thread, 500 ms after showSource.
	 */
	private Runnable runnableReadInfo = new Runnable() {

		@Override
		public void run() {
			ReadAloud(webText);
			SetTips(question, webText);
		}
	};
	/**
	 * Text last spoken for the user's words; the replay button reads it again.
	 */
	private String translatedText = "";
	/**
	 * The whole conversation as HTML, newest exchange first; it is shown in labelInfo and saved by
	 * the tool menu.
	 */
	private String htmlTxt = "";

	/**
	 * Sets the sms engine and 16 kHz before every show; iatDialog must already exist, which
	 * translate() ensures.
	 */
	public void showIatDialog() {

		String engine = "sms";

		iatDialog.setEngine(engine, "", null);
		iatDialog.setSampleRate(SpeechConfig.RATE.rate16k);
		iatDialog.show();
	}

	protected RecognizerDialog iatDialog;
	/**
	 * True once the last chunk of a recognition has been handled; later callbacks are ignored
	 * until translate() resets it.
	 */
	protected boolean isGetWord = false;
	/**
	 * Accumulates the chunks of one recognition and is replaced at each new session.
	 */
	private StringBuilder builder = new StringBuilder();

	/**
	 * Prepends one exchange so the newest appears at the top; rendering errors are swallowed.
	 */
	public void SetTips(String yourWords, String myWords) {
		try {
			htmlTxt = "<b>你说：</b>" + yourWords + "<br><br><b>机器人说：</b>" + myWords
					+ "<br><br>" + htmlTxt;
			labelInfo.setText(Html.fromHtml(htmlTxt));
		} catch (Exception e) {
		}
	}

	/**
	 * VoiceEngines is a comma list of name:value pairs, and each value becomes a voice_ menu id.
	 * For example, "a:p,b:q" gives "voice_p,voice_q,", and voice_<voiceValue> is marked as
	 * selected.
	 */
	public void SetVoice(String voiceValue) {
		String[] voices = Setting.GetText("VoiceEngines").split(",");
		String voiceMenus = "";
		for (int i = 0; i < voices.length; i++) {
			String[] menuPara = voices[i].split(":");
			voiceMenus += "voice_" + menuPara[1] + ",";
		}
		Setting.setMenuStatus(voiceMenus, "voice_" + voiceValue);
		Setting.SetConfig("VoiceSpeaker", voiceValue);
	}

	/**
	 * Each mode setter writes the mode to the shared Setting.OperateMode, which onResults and
	 * ReadAloud read, and to config. It then marks its menu item and shows a hint exchange.
	 */
	public void ChangeSoundMode() {
		Setting.OperateMode = "ChangeSoundMode";
		Setting.SetConfig("OperateMode", Setting.OperateMode);
		Setting.setMenuStatus("TranslateMode,ChangeSoundMode,ChatMode",
				Setting.OperateMode);
		SetTips(Setting.GetText("ChangeSoundModeTips1"),
				Setting.GetText("ChangeSoundModeTips2"));
	}

	/**
	 * Unlike the other modes, this one also reloads the chat page.
	 */
	public void ChatMode() {
		Setting.OperateMode = "ChatMode";
		Setting.SetConfig("OperateMode", Setting.OperateMode);
		Setting.setMenuStatus("TranslateMode,ChangeSoundMode,ChatMode",
				Setting.OperateMode);
		loadRobot();
		SetTips(Setting.GetText("ChatModeTips1"),
				Setting.GetText("ChatModeTips2"));
	}

	/**
	 * The bratadex.chatrobot system property can override the page address.
	 */
	private void loadRobot() {
		wc.wv.loadUrl(System.getProperty("bratadex.chatrobot", "http://i.xiaoi.com/"));
	}

	public void TranslateMode() {
		Setting.OperateMode = "TranslateMode";
		Setting.SetConfig("OperateMode", Setting.OperateMode);
		Setting.setMenuStatus("TranslateMode,ChangeSoundMode,ChatMode",
				Setting.OperateMode);
		SetTips(Setting.GetText("TranslateModeTips1"),
				Setting.GetText("TranslateModeTips2"));

	}

	/**
	 * Only the three eng_ items are marked; ReadAloud uses the stored value in TranslateMode.
	 */
	public void SetEnglishVoice(String voiceValue) {
		Setting.setMenuStatus("eng_henry,eng_mary,eng_catherine", "eng_"
				+ voiceValue);
		Setting.SetConfig("EnglishVoiceSpeaker", voiceValue);
	}

	/**
	 * Stores the menu name itself; ReadAloud compares it with HaveBgMusicSetting.
	 */
	public void SetBgMusicSetting(String menuName) {
		Setting.setMenuStatus("HaveBgMusicSetting,NoBgMusicSetting", menuName);
		Setting.SetConfig("BgMusicSetting", menuName);
	}

	/**
	 * Clears only the IEHistory config value; the on-screen htmlTxt is kept.
	 */
	public void ClearHistory() {
		Setting.SetConfig("IEHistory", "");
	}

	public void StopRead() {
		if (mSynthesizerPlayer != null) {
			mSynthesizerPlayer.cancel();
		}
	}

	public void SetPaper() {
	}

	public void VoiceInput() {
			translate();
	}

	/**
	 * Starts recognition rather than translation: it creates the dialog once with this as
	 * listener, resets the chunk state, and shows it.
	 */
	private void translate() {
		if (iatDialog == null) {
			iatDialog = new RecognizerDialog(context, "appid=YOUR_APP_ID");
			iatDialog.setListener(this);
		}
		isGetWord = false;
		builder = new StringBuilder();
		showIatDialog();
	}

	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		if (!isGetWord) {
			// A long sentence comes in several chunks: the words are taken when the last one is in.
			isGetWord = isLast;
			for (RecognizerResult recognizerResult : results) {
				builder.append(recognizerResult.text);
			}
			if (!isLast)
				return;
			final String res = builder.toString();
			try {
				if (Setting.OperateMode.equals("TranslateMode")) {
					// The main thread may not use the network: the reply is fetched on a worker,
					// then shown and read on the main thread.
					new Thread() {
						@Override
						public void run() {
							try {
								// Chinese to English; the reply is URL-decoded before it is shown
								// and read.
								translatedText = Setting.UrlDecode(translate(res, "zh",
										"en"));
								handler.post(new Runnable() {
									@Override
									public void run() {
										SetTips(res, translatedText);
										ReadAloud(translatedText);
									}
								});
							} catch (final Exception e) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										Setting.ShowMessage(e.getLocalizedMessage());
									}
								});
							}
						}
					}.start();
				} else if (Setting.OperateMode.equals("ChangeSoundMode")) {
					// The recognized text is read back unchanged in the selected voice.
					translatedText = res;
					SetTips(res, translatedText);
					ReadAloud(translatedText);
				} else if (Setting.OperateMode.equals("ChatMode")) {
					// Escape the text so it stays inside the JavaScript string literal
					String jsRes = res.replace("\\", "\\\\").replace("'", "\\'");
					// Clears the old answer so the later read sees only the new one, fills the
					// input box, then clicks the send button with a synthetic event. evt is
					// declared with var at page level, so the next calls can still use it.
					wc.wv
							.loadUrl("javascript:document.all.outputArea.innerHTML='';");
					wc.wv.loadUrl("javascript:document.all.inputArea.value='"
							+ jsRes + "';");
					wc.wv
							.loadUrl("javascript:var evt = document.createEvent(\"MouseEvents\");");
					wc.wv
							.loadUrl("javascript:evt.initEvent(\"click\", true, true); ");
					wc.wv
							.loadUrl("javascript:document.all.inputButtonDiv.dispatchEvent(evt); ");
					question = res;
					// The answer is read one second later; whatever outputArea holds at that
					// moment is taken.
					handlerGetInfo.postDelayed(runnableGetInfo, 1000);
				}
			} catch (Exception e) {
				Setting.ShowMessage(e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Synthesis end and playback progress need no handling here.
	 */
	@Override
	public void onEnd(SpeechError error) {

	}

	@Override
	public void onPlayBegin() {

	}

	@Override
	public void onPlayPaused() {

	}

	@Override
	public void onPlayPercent(int percent, int beginPos, int endPos) {

	}

	@Override
	public void onPlayResumed() {

	}

	@Override
	public void onBufferPercent(int percent, int beginPos, int endPos) {

	}

	final class InJavaScriptLocalObj {
		@JavascriptInterface
		public void showSource(String html) {
			// Keeps only what follows the last robotContent"> marker, which is the newest answer.
			// Without the marker, lastIndexOf gives −1, so the first 13 characters are dropped.
			html=html.substring(html.lastIndexOf("robotContent\">")+"robotContent\">".length());
			webText = delHTMLTag(html);
			// Tags became line breaks, so the last line holds the final answer text; some wording
			// is replaced before it is shown and spoken.
			String[] arrInfo = webText.split("\n");
			if (arrInfo.length > 0) {
				webText = arrInfo[arrInfo.length - 1];
				webText = webText.replace("小i", "同声传译精灵").replace(
						"详情见右侧", "请到百度查询").replace("==>", "");
				// Handed to the main-thread handler because views and the player are used there.
				handlerReadInfo.postDelayed(runnableReadInfo, 500);
			}
		}
	}

	/**
	 * Removes script and style blocks with their bodies, then every tag, each replaced by a line
	 * break, and trims the result. For example, "<p>Hi</p><p>there</p>" gives "Hi\n\nthere".
	 */
	public String delHTMLTag(String htmlStr) {
		Pattern p_script = Pattern.compile(regEx_script, Pattern.CASE_INSENSITIVE);
		Matcher m_script = p_script.matcher(htmlStr);
		htmlStr = m_script.replaceAll("\n"); // 过滤script标签

		Pattern p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE);
		Matcher m_style = p_style.matcher(htmlStr);
		htmlStr = m_style.replaceAll("\n"); // 过滤style标签

		Pattern p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
		Matcher m_html = p_html.matcher(htmlStr);
		htmlStr = m_html.replaceAll("\n"); // 过滤html标签

		return htmlStr.trim(); // 返回文本字符串
	}

	/**
	 * Opens a picker suggesting Chat plus a 6-character code plus .txt. The SelectDir tag lets
	 * AdjustPosition and CloseWindow find it.
	 */
	public void ShowToolMenu() {
		SelectDir sd = new SelectDir(context, "SetPhotoDir",
				Setting.GetText("SetSaveChatTips"), "Chat"
						+ Setting.GenerateCheckCode(6) + ".txt",
				SelectDir.SelectMode.DirFile, new AbsoluteLayout.LayoutParams(
						Setting.ScreenWidth, rcWnd.height, 0, 0));
		sd.bringToFront();
		sd.setTag("SelectDir");
		sd.setOnSelectedDirListener(new EventPool().new OperateEventListener() {
			@Override
			public void Operate(EventPool.OperateEvent event) {
				// "CloseEvent" means the picker was dismissed and nothing is written. Otherwise
				// the conversation is saved with <br>, <b> and </b> stripped, replacing any
				// existing file, and write errors are ignored.
				String orgDescPath = event.getPara().toString();
				CloseWindow("SelectDir");
				if (!orgDescPath.equals("CloseEvent")) {
					try {
						if (new File(orgDescPath).exists()) {
							new File(orgDescPath).delete();
						}
						FileWriter f = new FileWriter(orgDescPath);
						f.append(htmlTxt.replace("<br>", "").replace("<b>", "")
								.replace("</b>", ""));
						f.close();
						Setting.ShowMessage(String
								.format(Setting.GetText("SaveChatLogSuccess"),
										orgDescPath));
					} catch (IOException e) {
					}
				}
			}
		});
		this.addView(sd);
		sd.bringToFront();
	}

	/**
	 * onAttachedToWindow can run again on re-attach, but the mode setup runs only the first time.
	 */
	private boolean hasAttached = false;

	@Override
	protected void onAttachedToWindow() {
		// The mode comes from the tag's suffix after _Para_, so "X_Para_ChatMode" gives ChatMode.
		// Without the marker the mode is empty and matches no branch; getTag() must be non-null.
		if (!hasAttached) {
			hasAttached = true;
			String operateType = ""; // ChatMode,ChangeSoundMode,TranslateMode
			if (getTag().toString().indexOf("_Para_") != -1) {
				operateType = getTag().toString().substring(
						getTag().toString().indexOf("_Para_") + "_Para_".length());
			}
			Setting.OperateMode = operateType;
			Setting.SetConfig("OperateMode", Setting.OperateMode);
			if (operateType.equals("TranslateMode")) {
				// Each mode sets a default voice first, replacing any saved choice.
				SetEnglishVoice("mary");
				TranslateMode();
			} else if (operateType.equals("ChangeSoundMode")) {
				SetVoice("vixq");
				ChangeSoundMode();
			} else if (operateType.equals("ChatMode")) {
				SetVoice("vixq");
				ChatMode();
			}
			super.onAttachedToWindow();
		}
	}

	/**
	 * TranslateMode speaks with EnglishVoiceSpeaker (default henry), and the other modes use
	 * VoiceSpeaker (default vixq).
	 */
	public void ReadAloud(String txt) {
		String role;
		if (Setting.OperateMode.equals("TranslateMode")) {
			role = Setting.GetConfig("EnglishVoiceSpeaker", "henry");
		} else {
			role = Setting.GetConfig("VoiceSpeaker", "vixq");
		}
		ReadAloud(txt, role);
	}

	/**
	 * Uses a fixed speed of 50 and volume of 100. The background sound is "1" only when
	 * BgMusicSetting is HaveBgMusicSetting, and playText errors are ignored.
	 */
	public void ReadAloud(String txt, String role) {
		if (mSynthesizerPlayer == null) {
			mSynthesizerPlayer = SynthesizerPlayer.createSynthesizerPlayer(
					context, "appid=YOUR_APP_ID");
		}
		mSynthesizerPlayer.setVoiceName(role);
		mSynthesizerPlayer.setSpeed(50);
		mSynthesizerPlayer.setVolume(100);
		String music = "1";
		if (Setting.GetConfig("BgMusicSetting", "HaveBgMusicSetting")
				.equals("HaveBgMusicSetting")) {
			music = "1";
		} else {
			music = "0";
		}
		mSynthesizerPlayer.setBackgroundSound(music);
		try {
			mSynthesizerPlayer.playText(txt, null, this);
		} catch (Exception e) {
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keycode = event.getKeyCode();
		switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:
				switch (keycode) {
					case KeyEvent.KEYCODE_BACK:
						CloseWnd();
						return true;
					case KeyEvent.KEYCODE_MENU:
						// Menu key opens the tool menu
						Setting.MouseX = Setting.ScreenWidth / 2
								- Setting.int100;
						Setting.MouseY = Setting.ScreenHeight / 2
								- Setting.int100;
						ShowToolMenu();
						return true;
				}
				break;
		}
		return super.dispatchKeyEvent(event);

	}

	/**
	 * Views are kept as fields so AdjustPosition can move them after construction.
	 */
	private ImageView imgLogo;
	private LanguageTopMenuBar tmb;
	private ScrollView sv;
	private TextView labelInfo;

	private ImageView imgPanelBg1;
	private ImageButtonEx buttonConfig;
	private ImageView imgPanelBg2;
	private ImageButtonEx buttonSpeak;
	private ImageView imgPanelBg3;
	private ImageButtonEx buttonRead;
	private ImageView imgPanelBg4;

	/**
	 * Hidden web view that holds the chat page.
	 */
	private WebControl wc;
}
