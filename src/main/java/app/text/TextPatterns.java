package app.text;

import java.util.regex.Pattern;

public class TextPatterns {
    public static final Pattern URL_PATTERN = Pattern.compile("(((http|https)://)|((?<!((http|https)://))www\\.)).*?(?=(&nbsp;|[\\u4e00-\\u9fa5]|\\s|　|<br />|$|[<>]))");
    //#hashtag#
    public static final Pattern HASHTAG_PATTERN =
            Pattern.compile("#[\\p{Print}\\p{InCJKUnifiedIdeographs}&&[^#]]+#");

    static {
        //@mention
        Pattern.compile("@[\u4e00-\u9fa5a-zA-Z0-9_-\u00b7\\.]+[\u200b]");
    }
}
