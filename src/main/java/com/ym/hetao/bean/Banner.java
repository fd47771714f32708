/*
 * Holds the home carousel data as a list pic of entries. Each entry carries its own image string
 * pic, a name and an integer news_id. The classes only store and return what a caller sets.
 */
package com.ym.hetao.bean;

import java.util.List;

/**
 * 首页轮播图的实体类
 */

public class Banner {

    private List<PicBean> pic;

    public List<PicBean> getPic() {
        return pic;
    }

    public void setPic(List<PicBean> pic) {
        this.pic = pic;
    }

    public static class PicBean {

        private String pic;
        private String name;
        /**
         * news_id is an int here, while News.getId returns a String, so code comparing the two
         * must convert one side.
         */
        private int news_id;

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getNews_id() {
            return news_id;
        }

        public void setNews_id(int news_id) {
            this.news_id = news_id;
        }
    }
}
