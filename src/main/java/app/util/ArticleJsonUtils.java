/*
 * Converts article and category lists to JSON text with Gson and back. A null or empty list is
 * written as "", and the reading methods turn null or "" into a new empty list, so an empty list
 * survives a save-and-load round trip.
 */
package app.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.prinelin.www.bean.ArticleClasses;
import net.prinelin.www.bean.ArticleListBean;

public class ArticleJsonUtils {
  /**
   * 将文章内容集合转换为json
   */
  public static String articleListToJson(List<ArticleListBean.DataBean> data) {
    if (data != null && data.size () > 0) {
      Gson gson = new Gson ();
      return gson.toJson (data);
    }
    return "";
  }

  /**
   * 将分类数据集合转换为json
   */
  public static String classesToJson(List<ArticleClasses.DataBean> data) {
    if (data != null && data.size () > 0) {
      Gson gson = new Gson ();
      return gson.toJson (data);
    }
    return "";
  }

  /**
   * 将保存的Json数据转换为文章内容集合
   */
  public static List<ArticleListBean.DataBean> jsonToArticleList(String json) {
    // Null and "", which is what an empty list is saved as, yield the empty list; malformed JSON
    // throws JsonSyntaxException.
    List<ArticleListBean.DataBean> dataList = new ArrayList<>();
    if (json == null || json.isEmpty()) {
      return dataList;
    }
    Gson gson = new Gson();
    // The anonymous TypeToken keeps the element type, so Gson builds DataBean objects rather than
    // generic maps.
    Type type = new TypeToken<List<ArticleListBean.DataBean>>() {}.getType();
    dataList = gson.fromJson(json, type);
    return dataList;
  }

  /**
   * 将保存的Json数据转换为Class集合
   */
  public static List<ArticleClasses.DataBean> jsonToClassList(String json) {
    // Same steps as jsonToArticleList, for category items; malformed JSON throws
    // JsonSyntaxException.
    List<ArticleClasses.DataBean> dataList = new ArrayList<>();
    if (json == null || json.isEmpty()) {
      return dataList;
    }
    Gson gson = new Gson();
    Type type = new TypeToken<List<ArticleClasses.DataBean>>() {}.getType();
    dataList = gson.fromJson(json, type);
    return dataList;
  }

}
