/*
 * Carries msg, a list of News items, and count. MessageFragment lists msg and shows count on its
 * badge only when it is above zero.
 */
package com.ym.hetao.bean;

import java.util.List;

/**
 * 用户消息的实体类：msg 为消息列表，count 为未读消息数
 */

public class Message {

    private List<News> msg;
    private int count;

    public List<News> getMsg() {
        return msg;
    }

    public void setMsg(List<News> msg) {
        this.msg = msg;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
