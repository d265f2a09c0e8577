/*
 * Static regex checks for phone-number strings and image URLs, returning false for null or empty
 * input.
 */
package app.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtils {

    /**
     * With matches() the whole string must end in one of the listed lowercase extensions:
     * "a/b.png" passes, while "a.png?x=1" and "A.PNG" fail.
     */
    public static final Pattern IMAGE_PATTERN = Pattern.compile(".*?(gif|jpeg|png|jpg|bmp)");

    /**
     * 验证手机号码
     */
    public static boolean isPhoneNumber(String str) {
        // Anchored at both ends, the pattern needs 11 digits: a 1, then a digit from 3 to 9, then
        // nine more.
        return containsMatch(str, "^[1]((3|5|7|8|9|4|6)\\d{1})\\d{8}$");
    }

    public static boolean isImageUrl(String url) {
        if (url != null && url.trim().length() != 0) {
            return IMAGE_PATTERN.matcher(url).matches();
        }
        return false;
    }

    /**
     * 使用正则表达式判断 flag：true 包含，false 不包含
     */
    public static boolean containsMatch(String str, String regexp) {
        if (str != null && !str.equals("")) {
            Pattern pattern = Pattern.compile(regexp);
            Matcher matcher = pattern.matcher(str);
            return matcher.find();
        } else {
            return false;
        }
    }

}
