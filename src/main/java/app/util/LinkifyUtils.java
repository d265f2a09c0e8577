/*
 * Turns plain text into a SpannableString whose links, found with TextPatterns, are drawn as
 * MyURLSpan in linkColor. LINK mode marks URLs, and FEED mode marks hashtags under the topic
 * scheme. Topic links whose text is empty or longer than 30 characters are left unlinked.
 */
package app.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.text.util.Linkify;

import app.text.TextPatterns;

import net.prinelin.www.span.MyURLSpan;

public class LinkifyUtils {

  public static String  linkColor = "#D31423";

  public static SpannableString buildLinkedText(String text, LinkType type) {

    if (text.startsWith("[") && text.endsWith("]")) {
      text += " ";
    }

    SpannableString spannableString = SpannableString.valueOf(text);

    switch (type) {
      case LINK:
        Linkify.addLinks(spannableString, TextPatterns.URL_PATTERN, "http://");
        break;
      case FEED:
        Linkify.addLinks(spannableString, TextPatterns.HASHTAG_PATTERN, "com.zheblog.weibo.topic://");
        break;
    }

    int length = spannableString.length();
    URLSpan[] urlSpans = spannableString.getSpans(0, length, URLSpan.class);

    for (URLSpan span : urlSpans) {

      if (span.getURL().startsWith("com.zheblog.weibo.topic://")) {
        String topic = span.getURL().substring("com.zheblog.weibo.topic://".length(), span.getURL().length());

        // Drops the first and last character and trims, e.g. "#news#" yields "news"; a topic
        // shorter than two characters makes substring throw.
        topic = topic.substring(1, topic.length() - 1).trim();
        if ((1 > topic.length()) || (topic.length() > 30)) {
          spannableString.removeSpan(span);
          continue;
        }
      }

      // The replacement keeps the same URL, start and end.
      MyURLSpan newSpan = new MyURLSpan(span.getURL(),linkColor);

      int begin = spannableString.getSpanStart(span);
      int end = spannableString.getSpanEnd(span);
      spannableString.removeSpan(span);
      spannableString.setSpan(newSpan, begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    return spannableString;
  }

  public enum LinkType {
    LINK,
    FEED
  }
}
