// Stand-in for com.viniciusmo.androidtextspeech.Language of android-text-speech: the languages
// of the (online) translation service, each with its ISO 639 code. fromString maps a code, as
// Locale.getLanguage() gives it, to its constant; the old Java codes iw, in and ji and Android's
// nb for Norwegian are accepted too. An unknown code gives null.
package com.viniciusmo.androidtextspeech;

import java.util.Locale;

public enum Language {
	AFRIKAANS("af"),
	ALBANIAN("sq"),
	ARABIC("ar"),
	BELARUSIAN("be"),
	BULGARIAN("bg"),
	CATALAN("ca"),
	CHINESE("zh"),
	CROATIAN("hr"),
	CZECH("cs"),
	DANISH("da"),
	DUTCH("nl"),
	ENGLISH("en"),
	ESTONIAN("et"),
	FILIPINO("tl", "fil"),
	FINNISH("fi"),
	FRENCH("fr"),
	GALICIAN("gl"),
	GERMAN("de"),
	GREEK("el"),
	HEBREW("he", "iw"),
	HINDI("hi"),
	HUNGARIAN("hu"),
	ICELANDIC("is"),
	INDONESIAN("id", "in"),
	IRISH("ga"),
	ITALIAN("it"),
	JAPANESE("ja"),
	KOREAN("ko"),
	LATVIAN("lv"),
	LITHUANIAN("lt"),
	MACEDONIAN("mk"),
	MALAY("ms"),
	MALTESE("mt"),
	NORWEGIAN("no", "nb", "nn"),
	PERSIAN("fa"),
	POLISH("pl"),
	PORTUGUESE("pt"),
	ROMANIAN("ro"),
	RUSSIAN("ru"),
	SERBIAN("sr"),
	SLOVAK("sk"),
	SLOVENIAN("sl"),
	SPANISH("es"),
	SWAHILI("sw"),
	SWEDISH("sv"),
	THAI("th"),
	TURKISH("tr"),
	UKRAINIAN("uk"),
	VIETNAMESE("vi"),
	WELSH("cy"),
	YIDDISH("yi", "ji");

	private final String[] codes;

	Language(String... codes) {
		this.codes = codes;
	}

	/**
	 * The language of an ISO 639 code such as "en" or "de" (case and a region part such as
	 * "pt-BR" or "en_US" are ignored), or null when the service has no such language.
	 */
	public static Language fromString(String code) {
		if (code == null) {
			return null;
		}
		String lang = code.trim().toLowerCase(Locale.ROOT);
		int cut = lang.indexOf('-') >= 0 ? lang.indexOf('-') : lang.indexOf('_');
		if (cut >= 0) {
			lang = lang.substring(0, cut);
		}
		for (Language language : values()) {
			for (String c : language.codes) {
				if (c.equals(lang)) {
					return language;
				}
			}
		}
		return null;
	}
}
