/*
 * Parses the query part of a URL into a map of names to raw, undecoded values.
 */
package app.util;

import java.util.HashMap;
import java.util.Map;

public class UrlParamUtils {

  /**
   * 根据传入的url，获取url中?后面的内容
   */
  public static String extractQuery(String url) {
    url = url.trim ();
    // The limit of 2 keeps everything after the first "?" together, e.g. "a?b=1?c=2" gives
    // "b=1?c=2".
    String[] urlParts = url.split ("[?]", 2);

    if (url.length () > 1 && urlParts.length > 1) {
      String query = null;
      for (int index = 1; index < urlParts.length; ++index) {
        query = urlParts[index];
      }
      return query;
    }
    return null;
  }

  /**
   * 将url参数转换成map
   */
  public static Map<String, String> parseParams(String param) {
    Map<String, String> paramMap = new HashMap<> ();
    String query = extractQuery (param);
    if(query==null)
      return paramMap;

    String[] paramParts = query.split ("[&]");

    for (String paramPart : paramParts) {
      // "k=a=b" keeps only "a", "k=" maps k to "", and a repeated name keeps its last value.
      String[] paramSplit = paramPart.split ("[=]");
      if (paramSplit.length > 1) {
        paramMap.put (paramSplit[0],paramSplit[1]);
      } else {
        if (!"".equals (paramSplit[0])) {
          paramMap.put (paramSplit[0],"");
        }
      }
    }
    return paramMap;
  }
}
