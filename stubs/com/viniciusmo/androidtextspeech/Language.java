/*
 * Stand-in for the languages of an online translation service, each with its ISO 639 code as
 * Locale.getLanguage() gives it.
 */
package com.viniciusmo.androidtextspeech;

public enum Language {
	ENGLISH("en"), FRENCH("fr"), GERMAN("de"), ITALIAN("it"), SPANISH("es"), PORTUGUESE("pt"), DUTCH("nl"),
	RUSSIAN("ru"), POLISH("pl"), TURKISH("tr"), JAPANESE("ja"), KOREAN("ko"), CHINESE("zh");

	private final String code;

	Language(String code) {
		this.code = code;
	}

	/** The language of an ISO 639 code such as "en", or null when the service has none. */
	public static Language fromString(String code) {
		for (Language language : values()) {
			if (language.code.equals(code)) {
				return language;
			}
		}
		return null;
	}
}
