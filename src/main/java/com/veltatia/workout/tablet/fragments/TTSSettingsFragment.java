package com.veltatia.workout.tablet.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.speech.tts.TextToSpeech.OnUtteranceCompletedListener;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.veltatia.workout.AsyncTaskLoader;
import com.veltatia.workout.GlobalConfig;
import com.veltatia.workout.IAsyncCallback;
import com.veltatia.workout.R;
import com.veltatia.workout.adapters.SettingsAdapter;
import com.flurry.android.FlurryAgent;
import com.viniciusmo.androidtextspeech.Language;
import com.viniciusmo.androidtextspeech.Translator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/*
 * Fragment that appears when on the text to speech settings page.  Meant to
 * show text to speech info and allow user to select the text to speech file
 * that will be used/download IVONA if needed
 */

public class TTSSettingsFragment extends Fragment implements OnUtteranceCompletedListener, OnInitListener {

	private View mLayout;
	// tts variables
	private boolean mTTSInit = false;
	private boolean mTTSSupported = false;
	private TextToSpeech mTTS;
	// count variables
	private int mVoiceCount;
	// name of the current locale/voice
	private String mLocaleName = "";
	private ProgressDialog mProgressDialog;
	private SettingsAdapter mAdapter;
	private static ArrayList<Locale> mLocales;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}

		// onInit runs later, so selectVoice checks mTTSInit before using the engine.
		mTTS = new TextToSpeech(this.getActivity().getApplicationContext(),
				this);

		mLayout = inflater.inflate(R.layout.settings_tts, container, false);

		TextView setButton = (TextView) mLayout
				.findViewById(R.id.settings_tts_set);
		setButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectVoice();
			}
		});

		TextView resetButton = (TextView) mLayout
				.findViewById(R.id.settings_tts_reset);
		resetButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				resetToDefault();
			}
		});

		TextView ivonaButton = (TextView) mLayout
				.findViewById(R.id.settings_tts_ivona);
		ivonaButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("User sent to download IVONA");
				Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri
						.parse("market://details?id=com.ivona.tts"));
				try {
					startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					// No store app handles market links: the store's web page opens instead.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("http://play.google.com/store/apps/details?id=com.ivona.tts")));
				}
			}
		});

		return mLayout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The engine made with the view is released with it; there is none without a container.
		if (mTTS != null) {
			mTTS.shutdown();
		}
	}

	// run for every item loaded
	@Override
	public void onUtteranceCompleted(String utteranceId) {
		try {
			// Utterance ids are the statement indexes set in createVoiceFiles; any other id is
			// ignored.
			int id = Integer.valueOf(utteranceId);

			// The last index closes the dialog. Otherwise the progress is id / count, so with 20
			// statements id 9 shows 45.
			if (id == mVoiceCount - 1) {
				mProgressDialog.dismiss();
			} else {
				float progress = ((float) id / mVoiceCount);
				mProgressDialog.setProgress((int) (progress * 100));
			}
		} catch (NumberFormatException e) {
		}
	}

	// run when TTS is first initialized
	@Override
	public void onInit(int status) {
		mTTSInit = true;
		// Any other status leaves voice selection blocked.
		if (status == TextToSpeech.SUCCESS) {
			// TTS is supported
			mTTSSupported = true;

			// -1 means the default voice; any other value indexes the list returned by
			// getTTSLocales.
			if (GlobalConfig.ttsLocale == -1) {
				mLocaleName = getLocaleDisplayName(new Locale(GlobalConfig.locale));
				updateDisplay(mLocaleName);
			} else {
				// user has set a preference on which TTS they want to use
				ArrayList<Locale> locales = GlobalConfig.getTTSLocales(
						this.getActivity(), mTTS);
				mLocaleName = getLocaleDisplayName(locales
						.get(GlobalConfig.ttsLocale));
				updateDisplay(mLocaleName);
			}

			// add the callback so that we can keep track of the progress
			mTTS.setOnUtteranceCompletedListener(this);

		} else {
			// TTS is not supported
			mTTSSupported = false;
		}

	}

	public static TTSSettingsFragment newInstance() {
		TTSSettingsFragment frag = new TTSSettingsFragment();

		Bundle args = new Bundle();
		frag.setArguments(args);

		return frag;
	}

	// resets audio preferences back to initial settings
	private void resetToDefault() {
		// -1 selects the default voice and is saved at once.
		GlobalConfig.ttsLocale = -1;
		GlobalConfig.saveUserData(this.getActivity());

		String localeName;
		if (GlobalConfig.ttsLocale == -1) {
			localeName = getLocaleDisplayName(new Locale(GlobalConfig.locale));
		} else {
			Locale[] locales = Locale.getAvailableLocales();
			localeName = locales[GlobalConfig.ttsLocale].getDisplayName();
		}
		updateDisplay(localeName);

	}

	// select the tts/audio preferences
	private void selectVoice() {
		// This is checked before mTTSSupported, because that flag stays false until onInit has
		// run.
		if (!mTTSInit) {
			Toast.makeText(this.getActivity(), R.string.tts_not_init,
					Toast.LENGTH_LONG).show();
		} else if (!mTTSSupported) {
			Toast.makeText(this.getActivity(), R.string.tts_not_supported,
					Toast.LENGTH_LONG).show();
		} else {
			Resources res = getResources();
			showLanguageSelectDialog(res.getString(R.string.tts_language),
					res.getString(R.string.tts_set_language), mTTS,
					new IInputCallback() {
						@Override
						public void inputReturned(int input) {
							// Choosing the voice that is already stored does nothing.
							if (GlobalConfig.ttsLocale != input) {
								mProgressDialog = showProgressDialog(TTSSettingsFragment.this
										.getResources()
										.getString(R.string.tts_loading));
								Locale locale = GlobalConfig.getTTSLocales(
										getActivity(), mTTS).get(input);
								// A language containing GlobalConfig.locale is treated as the
								// built-in voice. It is stored as -1 rather than as its index, and
								// no files are made.
								if (locale.getLanguage().contains(
										GlobalConfig.locale)) {
									// user chose the default locale language (so don't create files)
									GlobalConfig.ttsLocale = -1;
									mProgressDialog.dismiss();
								} else {
									// user chose something other than default
									// locale, and the audio files must be
									// created for that locale
									GlobalConfig.ttsLocale = input;
								}

								// save the new information to disk
								GlobalConfig
										.saveUserData(TTSSettingsFragment.this
												.getActivity());

								String localeName;
								if (GlobalConfig.ttsLocale == -1) {
									localeName = getLocaleDisplayName(locale);
								} else {
									// create the files for this language
									localeName = locale.getDisplayName();
									// The engine language is set before the files are synthesized,
									// so they use this voice.
									mTTS.setLanguage(locale);
									createVoiceFiles(locale);
								}
								updateDisplay(localeName);
							}
						}
					});
		}
	}

	/**
	 * The app's own language gets a fixed name chosen by whether GlobalConfig.locale contains
	 * "en". For any other locale, an empty or POSIX variant gives the plain display name, and any
	 * other variant adds the "Ivona - " prefix.
	 */
	public static String getLocaleDisplayName(Locale locale) {
		String name;
		if (locale.getLanguage().contains(GlobalConfig.locale)) {
			// user is using the default audio file
			if (GlobalConfig.locale.contains("en")) {
				name = "Ivan(English)";
			} else {
				name = "Ivan(Polish)";
			}
		} else {
			// user has selected a different language, display indicates it would be ivona
			if ("".equals(locale.getVariant())
					|| locale.getVariant().contains("POSIX")) {
				name = locale.getDisplayName();
			} else {
				name = "Ivona - " + locale.getDisplayName();
			}
		}
		return name;
	}
	
	// creates voice path /Workout/Voices and creates files on the SD card for that voice
	public void createVoiceFiles(final Locale locale) {
		final File path = Environment.getExternalStorageDirectory();
		// mkdirs also creates /Workout/Voices, where the .wav files are written.
		File workoutFolder = new File(path.getPath() + "/Workout/Voices/base");
		if (!workoutFolder.isDirectory()) {
			workoutFolder.mkdirs();
		}

		IAsyncCallback callback = new IAsyncCallback() {
			@Override
			public void workToDo() {
				// create the actual files for text to speech
				int i = 0;
				String[] statements = getResources().getStringArray(
						R.array.tts_statements);
				// The count is set before synthesis starts so that onUtteranceCompleted has its
				// total.
				mVoiceCount = statements.length;

				for (String s : statements) {
					// Each statement is "name,English text". The name becomes the file name, and
					// the text is translated from English into the locale's language.
					String file = s.split(",")[0];
					String translate = s.split(",")[1];

					String language = locale.getLanguage();
					Language tolang = Language.fromString(language);
					String translation = Translator.translate(Language.ENGLISH,
							tolang, translate);
					HashMap<String, String> params = new HashMap<String, String>();
					// The id is the statement index, which onUtteranceCompleted parses to report
					// progress.
					params.put("utteranceId", "" + i);

					String absolutePath = path.getPath() + "/Workout/Voices/"
							+ file + ".wav";

					// creates the text to speech file
					mTTS.setSpeechRate(.75f);
					mTTS.synthesizeToFile(translation, params, absolutePath);
					i++;
				}
			}

			// Nothing happens here; the progress dialog is closed by the last utterance callback
			// instead.
			@Override
			public void onComplete() {
			}
		};

		new AsyncTaskLoader().execute(callback);
	}

	// dialog used for selecting the text to speech voice
	private void showLanguageSelectDialog(String title, String message,
			TextToSpeech tts, final IInputCallback onPositive) {
		Context context = this.getActivity();

		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setTitle(title);
		alert.setMessage(message);

		final Spinner spinner = new Spinner(context);

		// get a list of all the voices available for TTS
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item);
		// The spinner positions follow this list's order, and inputReturned calls getTTSLocales
		// again, so a position is only valid while both calls return the same order.
		mLocales = GlobalConfig.getTTSLocales(this.getActivity(), tts);

		// add all the available TTS's that we found
		for (Locale l : mLocales) {
			String localeName = getLocaleDisplayName(l);
			adapter.add(localeName);
		}

		spinner.setAdapter(adapter);
		alert.setView(spinner);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				onPositive.inputReturned(spinner.getSelectedItemPosition());
			}
		});

		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// ok it was canceled.
					}
				});
		alert.show();
	}

	// shows dialog box that contains the progress bar
	private ProgressDialog showProgressDialog(String message) {
		ProgressDialog dialog = new ProgressDialog(this.getActivity());
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMessage(message);
		// A maximum of 100 matches the percentage worked out in onUtteranceCompleted.
		dialog.setMax(100);
		// The dialog cannot be dismissed by the user; it closes after the last utterance or at
		// once when the default language is chosen.
		dialog.setCancelable(false);
		dialog.show();

		return dialog;
	}

	private void updateDisplay(String whichVoice) {
		TextView t = (TextView) mLayout.findViewById(R.id.settings_tts_current);
		t.setText(whichVoice);
	}

	private interface IInputCallback {
		void inputReturned(int input);
	}
}
