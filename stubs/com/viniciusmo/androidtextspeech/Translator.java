// Stand-in for com.viniciusmo.androidtextspeech.Translator of android-text-speech, which sends
// text to an online translation service; no such service can be had, so translate answers the
// text as given, untranslated.
package com.viniciusmo.androidtextspeech;

public class Translator {
	private Translator() {
	}

	/** Answers text unchanged: no translation service is available. */
	public static String translate(Language from, Language to, String text) {
		return text;
	}
}
