/*
 * A self-test question: a string id and its content text, both stored and returned unchanged.
 */
package com.ym.hetao.bean;

/**
 * 自测题的实体类
 */

public class Test {

    private String id;
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
