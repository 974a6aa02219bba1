/*
 * A settings screen of three list rows for voice guidance: picking a text-to-speech voice, going
 * back to the default voice, and opening the store listing of an external speech engine.
 * onCreateView builds the rows and starts a TextToSpeech engine, whose onInit callback records
 * whether the voice picker may open and, on success, writes the current voice name into the first
 * row. Choosing a voice stores its index in GlobalConfig.ttsLocale, where -1 means the app's own
 * language. For any other language it hands AsyncTaskLoader a task that translates each phrase of
 * a string array and has the engine write one WAV file per phrase. Utterance completions move a
 * progress dialog forward and close it at the last phrase.
 */
package com.veltatia.workout.fragments;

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
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.veltatia.workout.AsyncTaskLoader;
import com.veltatia.workout.GlobalConfig;
import com.veltatia.workout.IAsyncCallback;
import com.veltatia.workout.R;
import com.veltatia.workout.activities.MainMenuActivity;
import com.veltatia.workout.adapters.SettingsAdapter;
import com.flurry.android.FlurryAgent;
import com.viniciusmo.androidtextspeech.Language;
import com.viniciusmo.androidtextspeech.Translator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * VoiceGuidanceSettingsFragment - Voice Guidance settings fragment
 * 
 * This class is responsible for creating the voice guidance settings fragment
 * It handles creating all the different settings options for:
 * 		Setting the language
 * 		Resetting the language to default
 * 		*links to Ivona software
 */

public class VoiceGuidanceSettingsFragment extends Fragment implements
		TextToSpeech.OnUtteranceCompletedListener, TextToSpeech.OnInitListener {

	/**
	 * These are list positions: the click listener switches on the clicked row's position, so they
	 * must match the order in which onCreateView adds the rows.
	 */
	private static final int SELECT_LANGUAGE = 0;
	private static final int RESET = 1;
	private static final int GET_IVONA = 2;

	private ListView mLayout;
	private SettingsAdapter mAdapter;
	private SettingsAdapter.SettingsListItems mItems;

	/**
	 * Opened by selectVoice when a new voice is picked; onUtteranceCompleted advances and
	 * dismisses it.
	 */
	private ProgressDialog mProgressDialog;
	private TextToSpeech mTTS;
	/**
	 * mTTSInit becomes true once onInit runs, whatever the status, while mTTSSupported becomes
	 * true only on SUCCESS; selectVoice checks both before opening the picker.
	 */
	private boolean mTTSInit = false;
	private boolean mTTSSupported = false;
	private String mLocaleName = "";

	/**
	 * Static list refilled each time the picker opens; spinner positions index into it.
	 */
	private static ArrayList<Locale> mLocales;
	/**
	 * Number of phrases in tts_statements, set by the file-writing task; onUtteranceCompleted
	 * compares utterance ids against it.
	 */
	private int mVoiceCount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// With no container there is nothing to attach to, so no view is returned and no engine is
		// created.
		if (container == null) {
			return null;
		}

		mLayout = (ListView) inflater.inflate(R.layout.settings, container,
				false);
		// The engine starts asynchronously and reports through onInit; until then mTTSInit stays
		// false and the voice picker only shows a toast.
		mTTS = new TextToSpeech(getActivity().getApplicationContext(), this);

		Resources res = getActivity().getResources();
		SettingsAdapter.SettingsListItems items = new SettingsAdapter.SettingsListItems();
		// The first row's second line shows tts_init until onInit replaces it with the voice name in
		// the row's item, so it shows whenever the row is laid out. resetToDefault and selectVoice
		// write the row's view through getChildAt(0).
		mItems = items;
		items.add(res.getString(R.string.settings_tts_locale_set),
				res.getString(R.string.settings_tts_init), SettingsAdapter.PLAIN);
		items.add(res.getString(R.string.settings_tts_reset), "", SettingsAdapter.PLAIN);
		items.add(res.getString(R.string.settings_tts_ivona), "", SettingsAdapter.PLAIN);

		// initialize the adapter
		mAdapter = new SettingsAdapter(getActivity(),
				R.id.base_list_text, items);

		// set the list with the adapter
		mLayout.setAdapter(mAdapter);
		mLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case SELECT_LANGUAGE:
					selectVoice();
					break;
				case RESET:
					resetToDefault();
					break;
				case GET_IVONA:
					FlurryAgent.logEvent("User sent to download IVONA");
					Intent goToMarket = new Intent(Intent.ACTION_VIEW)
							.setData(Uri
									.parse("market://details?id=com.ivona.tts"));
					try {
						startActivity(goToMarket);
					} catch (ActivityNotFoundException e) {
						// No store app handles market links: the store's web page opens instead.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse("http://play.google.com/store/apps/details?id=com.ivona.tts")));
					}
					break;
				default:
					break;
				}

				// User data is saved after every row click, including clicks that match no case.
				GlobalConfig.saveUserData(getActivity());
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

	@Override
	public void onDestroy() {
		super.onDestroy();
		// One decrement for each fragment destroyed.
		MainMenuActivity.numFragments--;
	}

	@Override
	public void onUtteranceCompleted(String utteranceId) {

		try {
			// Utterance ids are the phrase indices that createVoiceFiles sets as strings, so an id
			// that does not parse as an int is ignored.
			int id = Integer.valueOf(utteranceId);
			// Example: with 20 phrases, id 19 dismisses the dialog, while id 9 sets progress to (9
			// / 20) * 100 = 45.
			if (id == (mVoiceCount - 1)) {
				mProgressDialog.dismiss();
			} else {
				mProgressDialog.setProgress((int) ((id / (float) mVoiceCount) * 100));
			}
		} catch (NumberFormatException e) {
			// pass
		}
	}

	@Override
	public void onInit(int status) {

		mTTSInit = true;
		if (status == TextToSpeech.SUCCESS) {
			mTTSSupported = true;

			// -1 means the app's own language, so the name comes from GlobalConfig.locale; any
			// other value is an index into the list getTTSLocales returns for this engine.
			if (GlobalConfig.ttsLocale == -1) {
				mLocaleName = VoiceGuidanceSettingsFragment
						.getLocaleDisplayName(new Locale(GlobalConfig.locale));
				mItems.settingsSecondItem.set(0, mLocaleName);
				mAdapter.notifyDataSetChanged();
			} else {
				ArrayList<Locale> locales = GlobalConfig
						.getTTSLocales(getActivity(), mTTS);
				mLocaleName = VoiceGuidanceSettingsFragment
						.getLocaleDisplayName(locales
								.get(GlobalConfig.ttsLocale));
				mItems.settingsSecondItem.set(0, mLocaleName);
				mAdapter.notifyDataSetChanged();
			}
			// Progress callbacks are wired only after a successful init.
			mTTS.setOnUtteranceCompletedListener(this);
		} else {
			mTTSSupported = false;
		}
	}
	
	/**
	 * resetToDefault()
	 * 
	 * This method resets the language of the application to default
	 * This is used to reset to default after using multiple languages
	 
	 *	@return - none
	 */
	private void resetToDefault(){
		// Sets the marker for the app's own language and saves it at once; the first row's label
		// is then rebuilt from GlobalConfig.locale.
		GlobalConfig.ttsLocale = -1;
		GlobalConfig.saveUserData(getActivity());
		String localeName;
		if (GlobalConfig.ttsLocale == -1) {
			localeName = VoiceGuidanceSettingsFragment
					.getLocaleDisplayName(new Locale(GlobalConfig.locale));
		} else {
			Locale[] locales = Locale.getAvailableLocales();
			localeName = locales[GlobalConfig.ttsLocale].getDisplayName();
		}
		TextView t = (TextView) mLayout.getChildAt(0).findViewById(
				R.id.base_list_text_second);
		t.setText(localeName);
	}
	
	/**
	 * selectVoice()
	 * 
	 * This method handles selecting a different voice for the application
	 * It handles building the language select dialog and renaming the text to match the selection
	 * This also starts creating the voice files once the language is changed
	 
	 *	@return - none
	 */
	private void selectVoice() {

		// The toasts explain why no picker opens: either the engine has not finished starting, or
		// it failed to start.
		if (!mTTSInit) {
			Toast toast = Toast.makeText(getActivity(),
					R.string.tts_not_init, Toast.LENGTH_LONG);
			toast.show();
		} else if (!mTTSSupported) {
			Toast toast = Toast.makeText(getActivity(),
					R.string.tts_not_supported, Toast.LENGTH_LONG);
			toast.show();
		} else {
			Resources res = this.getResources();
			showLanguageSelectDialog(res.getString(R.string.tts_language),
					res.getString(R.string.tts_set_language), mTTS,
					new IInputCallback() {
						@Override
						public void inputReturned(int input) {
							// Picking the voice already stored does nothing, so no dialog opens
							// and no files are written.
							if (GlobalConfig.ttsLocale != input) {
								mProgressDialog = showProgressDialog(getResources()
										.getString(R.string.tts_loading));

								// input is a spinner position, so it indexes this list in the
								// order showLanguageSelectDialog displayed it.
								Locale locale =  GlobalConfig
										.getTTSLocales(getActivity(), mTTS).get(
												input);
								// A voice whose language code contains the app's language counts
								// as the default: ttsLocale returns to -1, no files are made, and
								// the progress dialog just shown is closed at once. Example: with
								// app locale "en", picking a voice whose language is "en" stores
								// -1. Any other voice stores its index, switches the engine to it
								// and starts writing files.
								if (locale.getLanguage().contains(
										GlobalConfig.locale)) {
									GlobalConfig.ttsLocale = -1;
									mProgressDialog.dismiss();
								} else {
									GlobalConfig.ttsLocale = input;
								}
								GlobalConfig.saveUserData(getActivity());
								String localeName;
								if (GlobalConfig.ttsLocale == -1) {
									localeName = VoiceGuidanceSettingsFragment
											.getLocaleDisplayName(locale);
								} else {
									localeName = locale.getDisplayName();
									mTTS.setLanguage(locale);
									createVoiceFiles(locale);
								}
								TextView t = (TextView) mLayout.getChildAt(0)
										.findViewById(R.id.base_list_text_second);
								t.setText(localeName);
							}
						}
					});
		}
	}

	/**
	 * Builds the label shown in the spinner and the first row. A locale matching the app's
	 * language gets a fixed name, chosen by whether GlobalConfig.locale contains "en". Any other
	 * locale shows its display name, prefixed with "Ivona - " when it has a variant that is not
	 * empty and does not contain POSIX.
	 */
	public static String getLocaleDisplayName(Locale locale) {

		String display;
		if (locale.getLanguage().contains(GlobalConfig.locale)) {
			if (GlobalConfig.locale.contains("en")) {
				display = "Ivan(English)";
			} else {
				display = "Ivan(Polish)";
			}
		} else {
			if (locale.getVariant().isEmpty()
					|| locale.getVariant().contains("POSIX")) {
				display = locale.getDisplayName();
			} else {
				display = "Ivona - " + locale.getDisplayName();
			}
		}
		return display;
	}
	/**
	 * createVoiceFiles(locale)
	 * 
	 * This method takes a given locale and creates a separate voice pack for the locale
	 * It also loads up all the phrases and things that need to be spoken by the tts
	 
	 *	@return - none
	 */
	public void createVoiceFiles(Locale locale) {

		// Output goes under the external storage root. mkdirs also creates the Workout and Voices
		// parents, which is where the WAV files are written.
		final File path = Environment.getExternalStorageDirectory();
		final File workoutFolder = new File(path.getPath()
				+ "/Workout/Voices/base");

		if (!workoutFolder.isDirectory()) {
			workoutFolder.mkdirs();
		}

		IAsyncCallback callback = new IAsyncCallback() {

			@Override
			public void workToDo() {
				// Each entry reads "file,text": the field before the first comma names the WAV
				// file, and only the second comma-separated field is translated from English into
				// the locale's language and spoken.
				String[] statements = getResources().getStringArray(
						R.array.tts_statements);
				// Set before any synthesis is queued, so progress callbacks divide by the full
				// phrase count.
				mVoiceCount = statements.length;
				int count = 0;
				for (String s : statements) {
					String file = s.split(",")[0];
					String str = s.split(",")[1];

					String language = locale.getLanguage();
					Language tolang = Language.fromString(language);
					str = Translator.translate(Language.ENGLISH, tolang, str);

					HashMap<String, String> params = new HashMap<String, String>();
					// The phrase index becomes the utterance id, which onUtteranceCompleted parses
					// back to update the progress bar.
					params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, count + "");
					String tofile = path.getPath() + "/Workout/Voices/"
							+ file + ".wav";
					// The rate of 0.75 is applied again before each file is written.
					mTTS.setSpeechRate((float) 0.75);
					mTTS.synthesizeToFile(str, params, tofile);
					count++;
				}
			}

			// Nothing happens here, so the progress dialog closes only through utterance
			// callbacks.
			@Override
			public void onComplete() {
			}

		};

		AsyncTaskLoader taskLoader = new AsyncTaskLoader();
		taskLoader.execute(callback);
	}

	/**
	 * The argument bundle stays empty; the fragment reads everything it needs from GlobalConfig.
	 */
	public static VoiceGuidanceSettingsFragment newInstance() {

		VoiceGuidanceSettingsFragment frag = new VoiceGuidanceSettingsFragment();
		Bundle args = new Bundle();

		frag.setArguments(args);

		return frag;
	}

	/**
	 * Receives the spinner position when OK is pressed; Cancel calls nothing.
	 */
	private interface IInputCallback {
		public void inputReturned(int input);
	}

	private void showLanguageSelectDialog(String title, String message,
			TextToSpeech tts, final IInputCallback onPositive) {

		final Context context = this.getActivity();

		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(title);
		alert.setMessage(message);

		final Spinner spinner = new Spinner(context);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item);

		// The spinner labels are added in list order, so the selected position maps straight back
		// to an index in this list.
		mLocales = GlobalConfig.getTTSLocales(getActivity(), tts);
		for (Locale l : mLocales) {
			adapter.add(getLocaleDisplayName(l));
		}

		spinner.setAdapter(adapter);
		alert.setView(spinner);
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				onPositive.inputReturned(spinner.getSelectedItemPosition());
			}

		});
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});

		alert.show();
	}

	/**
	 * A horizontal bar running from 0 to 100 that the user cannot cancel; only code closes it.
	 */
	private ProgressDialog showProgressDialog(String message) {

		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMessage(message);
		dialog.setMax(100);
		dialog.setCancelable(false);
		dialog.show();

		return dialog;
	}
}
