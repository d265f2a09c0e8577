/*
 * Response holding a code, a message and a list of article categories. Each category is identified
 * by name and ordered by its sort value.
 */
package net.prinelin.www.bean;

import java.io.Serializable;
import java.util.List;

public class ArticleClasses implements Serializable{

    public int code;
    public String msg;
    public List<DataBean> data;

    public static class DataBean implements Serializable,Comparable<DataBean>{

        public int id;
        public String name;
        public String redirectUrl;
        public int sort;
        public String template;

        @Override
        public boolean equals(Object obj) {
            // Two categories with the same name are equal even when their ids differ, so a HashSet
            // keeps only one of them; a non-DataBean falls back to identity.
            if (obj instanceof DataBean){
                DataBean item = (DataBean) obj;
                return name.equals(item.name);
            }

            return super.equals(obj);
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }

        @Override
        public int compareTo(DataBean o) {

            // Ascending by sort: an item with sort 1 comes before one with sort 3.
            return Integer.compare(this.sort, o.sort);
        }
    }
}
