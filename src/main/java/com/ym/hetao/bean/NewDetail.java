/*
 * Holds one news article under msg: name, title, content, chinese and url. All are strings kept
 * and returned as set, with no parsing or formatting here.
 */
package com.ym.hetao.bean;

/**
 * 资讯详情的实体类
 */

public class NewDetail {

    private MsgBean msg;

    public MsgBean getMsg() {
        return msg;
    }

    public void setMsg(MsgBean msg) {
        this.msg = msg;
    }

    public static class MsgBean {

        private String name;
        private String title;
        private String content;
        private String chinese;
        /**
         * url is stored as plain text; nothing here checks that it is well formed or absolute
         * before a caller uses it.
         */
        private String url;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getChinese() {
            return chinese;
        }

        public void setChinese(String chinese) {
            this.chinese = chinese;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
