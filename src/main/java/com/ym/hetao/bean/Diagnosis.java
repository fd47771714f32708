/*
 * Holds one clinic's details under a single msg object: name, pic, logo, address, phone and
 * traffic. All of them are strings, returned exactly as set. Nothing here checks or formats them,
 * and a field that is never set stays null.
 */
package com.ym.hetao.bean;

/**
 * 门诊信息的实体类
 */

public class Diagnosis {

    private MsgBean msg;

    public MsgBean getMsg() {
        return msg;
    }

    public void setMsg(MsgBean msg) {
        this.msg = msg;
    }

    /**
     * Callers read the details through getMsg(), so a Diagnosis whose msg was never set gives null
     * there, before any of these getters can be reached.
     */
    public static class MsgBean {

        private String name;
        private String pic;
        private String logo;
        private String address;
        private String phone;
        private String traffic;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getTraffic() {
            return traffic;
        }

        public void setTraffic(String traffic) {
            this.traffic = traffic;
        }
    }
}
