package app.share;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Extracts a verification code from an SMS message.
 */
public class SmsCodeExtractor {

    private String pattern;

    private String prefix;

    public SmsCodeExtractor() {
        this("WeShare.*(\\d{4})");
    }

    public SmsCodeExtractor(String pattern) {
        this("", pattern);
    }

    /**
     * Example: 6 gives "WeShare.*(\d{6})". The greedy .* makes the match the last run of that many
     * digits after "WeShare": "WeShare 123456" with 4 gives "3456".
     */
    public SmsCodeExtractor(int numOfSmsCode) {
        this("", String.format("WeShare.*(\\d{%s})", numOfSmsCode));
    }

    public SmsCodeExtractor(String prefix, String pattern) {
        this.prefix = prefix;
        this.pattern = pattern;
    }

    /**
     * Extracts a verification code from the given SMS message.
     *
     * @return the code value or {@code null} if no match is found.
     */
    public String extractCode(String phoneNumber, String messageBody) {
        // A non-empty prefix must equal phoneNumber exactly, otherwise null.
        if (!TextUtils.isEmpty(prefix) && !prefix.equals(phoneNumber)) {
            return null;
        }
        String code = null;
        if (!TextUtils.isEmpty(pattern)) {
            code = matchPattern(messageBody);
        }

        return code;
    }

    /**
     * 取默认pattern第一个group
     */
    private String matchPattern(String messageBody) {
        Pattern pattern = Pattern.compile(this.pattern);
        Matcher matcher = pattern.matcher(messageBody);
        // groupCount guards patterns without a capture group; only the first match is used.
        if (matcher.find() && matcher.groupCount() > 0) {
            return matcher.group(1);
        }

        return null;
    }
}
