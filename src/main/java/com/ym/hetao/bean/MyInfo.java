/*
 * Wraps the user's own profile in one msg object. It holds a numeric id and the strings name,
 * phone and pic, each returned unchanged.
 */
package com.ym.hetao.bean;

/**
 * 个人信息的实体类
 */

public class MyInfo {

    private MsgBean msg;

    public MsgBean getMsg() {
        return msg;
    }

    public void setMsg(MsgBean msg) {
        this.msg = msg;
    }

    public static class MsgBean {

        /**
         * id is an int here, unlike the String ids of News and Test, so mixing them needs a
         * conversion.
         */
        private int id;
        private String name;
        private String phone;
        private String pic;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }
    }
}
