/*
 * One news or message list entry with a string id, name, title and addtime. MessageFragment opens
 * NewDetailActivity with name and id when an entry is tapped.
 */
package com.ym.hetao.bean;

/**
 * 资讯列表项的实体类
 */

public class News {

    private String id;
    private String name;
    private String title;
    /**
     * addtime stays a string, so no date parsing or ordering happens in this class.
     */
    private String addtime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }
}
