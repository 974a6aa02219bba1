/*
 * Stand-in for a client of an online translation service. No such service can be had here, so
 * translate answers the text as given.
 */
package com.viniciusmo.androidtextspeech;

public class Translator {
	public static String translate(Language from, Language to, String text) {
		return text;
	}
}
