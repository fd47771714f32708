/*
 * Plain data holder for a symptom-editing response: a result code plus five category lists of
 * Subject entries (status, work, history, life, disease). All five lists share the same element
 * type, so each entry carries only an id, a content text and a total count. The getters return the
 * stored list references directly. Any list stays null until its setter is called.
 */
package com.ym.hetao.bean;

import java.util.List;

/**
 * 添加症状的实体类
 */

public class Edit {

    private int code;
    private List<Subject> status;
    private List<Subject> work;
    private List<Subject> history;
    private List<Subject> life;
    private List<Subject> disease;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<Subject> getStatus() {
        return status;
    }

    public void setStatus(List<Subject> status) {
        this.status = status;
    }

    public List<Subject> getWork() {
        return work;
    }

    public void setWork(List<Subject> work) {
        this.work = work;
    }

    public List<Subject> getHistory() {
        return history;
    }

    public void setHistory(List<Subject> history) {
        this.history = history;
    }

    public List<Subject> getLife() {
        return life;
    }

    public void setLife(List<Subject> life) {
        this.life = life;
    }

    public List<Subject> getDisease() {
        return disease;
    }

    public void setDisease(List<Subject> disease) {
        this.disease = disease;
    }

    /**
     * Subject is an inner (non-static) class, so code that builds one with new needs an enclosing
     * Edit instance, as in edit.new Subject().
     */
    public class Subject {

        private int id;
        private String content;
        private int total;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }
    }
}
