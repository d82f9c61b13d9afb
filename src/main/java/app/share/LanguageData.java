/*
 * Supplies a fixed list of twelve languages from three arrays read at the same index: code, native
 * display name and selection flag. getLanguages builds a new Language for each index, and all of
 * them are unselected.
 */
package app.share;

import java.util.ArrayList;
import java.util.List;

public class LanguageData {
	private static String[] codes = {
			"en", "hi", "bn",
			"te", "mr", "ta",
			"ur", "gu", "kn",
			"pa", "ml", "bh"
	};

	private static String[] displayNames = {
			"English", "हिन्दी", "বাংলা",
			"తెలుగు", "मराठी", "தமிழ்",
			"\u0627\u064f\u0631\u062f\u064f\u0648\u200e","ગુજરાતી","ಕನ್ನಡ",
			"ਪੰਜਾਬੀ","മലയാളം","भोजपुरी"
	};

	private static boolean[] selected = {
			false, false, false,
			false, false, false,
			false, false, false,
			false, false, false
	};

	public static List<Language> getLanguages() {
		List<Language> result = new ArrayList<>();
		for (int i = 0; i < codes.length; i++) {
			Language l = new Language(codes[i], displayNames[i], selected[i]);
			result.add(l);
		}
		return result;
	}
}
