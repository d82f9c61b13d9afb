/*
 * Derives an uppercase index letter from a contact name's first character, with "#" for digits,
 * punctuation and whitespace, and orders those letters so "#" sorts after all letters.
 */
package app.share;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class ContactIndexUtils {
    static String specialCharRegex = "[ _`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？0-9]|\n|\r|\t";

    public static int compareIndex(String lastName, String preLastName) {
        String index1 = getIndexLetter(lastName);
        String index2 = getIndexLetter(preLastName);

        if (TextUtils.equals(index1, index2)) {
            return 0;
        }

        // Once equal letters are excluded, "#" sorts last, e.g. compareIndex("7Up", "Bob") returns
        // 1.
        if (TextUtils.equals(index1, "#")) return 1;
        if (TextUtils.equals(index2, "#")) return -1;

        return index1.compareTo(index2);
    }

    public static String getIndexLetter(String contact) {
        // A null or empty name gives "", which compareIndex orders by plain string comparison.
        if (TextUtils.isEmpty(contact)) {
            return "";
        }
        char firstName = contact.charAt(0);
        if (containsSpecialChar(String.valueOf(firstName))) {
            return "#";
        }

        // Other first characters are converted with PinyinUtil, and the first letter of the result
        // is uppercased.
        String pingYin = PinyinUtil.toPinyin(firstName);
        String letterIs = String.valueOf(pingYin.charAt(0)).toUpperCase();
        return letterIs;
    }

    //判断test字符串是否包含特殊字符
    public static boolean containsSpecialChar(String test) {
        return Pattern.compile(specialCharRegex).matcher(test).find();
    }

}
