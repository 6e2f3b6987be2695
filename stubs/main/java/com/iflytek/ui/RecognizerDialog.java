/*
 * Stand-in for the iFlytek speech SDK's speech-recognition dialog (com.iflytek.ui), which no
 * registry serves. Speech needs a microphone: this dialog shows a text field and an OK button in
 * its place. On OK it hands the typed words to the listener as one RecognizerResult (isLast
 * true), then onEnd(null), and closes. setEngine and setSampleRate only keep their values.
 */
package com.iflytek.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;

import java.util.ArrayList;

public class RecognizerDialog extends Dialog {
	private RecognizerDialogListener listener;
	private String engine;
	private String engineParams;
	private String grammar;
	private SpeechConfig.RATE rate;

	public RecognizerDialog(Context context, String params) {
		super(context);
		final EditText words = new EditText(context);
		Button ok = new Button(context);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
				results.add(new RecognizerResult(words.getText().toString()));
				// The next show starts with an empty field, as the microphone starts silent.
				words.setText("");
				listener.onResults(results, true);
				listener.onEnd(null);
				dismiss();
			}
		});
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(words);
		layout.addView(ok);
		setContentView(layout);
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	public void setEngine(String engine, String params, String grammar) {
		this.engine = engine;
		this.engineParams = params;
		this.grammar = grammar;
	}

	public void setSampleRate(SpeechConfig.RATE rate) {
		this.rate = rate;
	}
}
