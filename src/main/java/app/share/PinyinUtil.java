package app.share;

import android.os.Build;

/**
 * Spells Chinese characters in pinyin (Latin letters, no tone marks) so names can be indexed by
 * letter; other text is returned as it is. Uses the system's ICU transliterator (API 29 and up);
 * on older systems the text stays unchanged.
 */
public final class PinyinUtil {

    private static Object transliterator;

    private PinyinUtil() {
    }

    public static String toPinyin(char c) {
        return toPinyin(String.valueOf(c));
    }

    public static String toPinyin(String text) {
        if (text == null || text.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return text;
        }
        try {
            synchronized (PinyinUtil.class) {
                if (transliterator == null) {
                    transliterator = android.icu.text.Transliterator.getInstance("Han-Latin; Latin-ASCII");
                }
                return ((android.icu.text.Transliterator) transliterator).transliterate(text);
            }
        } catch (RuntimeException e) {
            return text;
        }
    }
}
