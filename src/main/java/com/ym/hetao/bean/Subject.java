/*
 * One group of the health-information form: title names the group and answers lists its checkable
 * options. EditActivity builds one Subject per group. Each Answer records its group index and its
 * index within the group, so the pair points back into EditActivity's subjects list and that
 * group's answers.
 */
package com.ym.hetao.bean;

import java.util.List;

/**
 * 健康信息表单中的一组题目：title 为组名，answers 为该组可勾选的选项
 */

public class Subject {

    private String title;
    private List<Answer> answers;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Answer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<Answer> answers) {
        this.answers = answers;
    }

    /**
     * 一个选项：id 为提交用的选项 id，letter 为显示的文字，check 为是否已选，
     * subjectPosition 为所在组的位置，position 为在组内的位置
     */
    public static class Answer {

        private int id;
        private String letter;
        /**
         * check starts false when EditActivity builds the answer, and each tap flips it. submit
         * sends the id of every answer whose check is true.
         */
        private boolean check;
        private int subjectPosition;
        private int position;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getLetter() {
            return letter;
        }

        public void setLetter(String letter) {
            this.letter = letter;
        }

        /**
         * The getter is named getCheck rather than isCheck, so Kotlin code reads and writes it as
         * the property check.
         */
        public boolean getCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }

        public int getSubjectPosition() {
            return subjectPosition;
        }

        public void setSubjectPosition(int subjectPosition) {
            this.subjectPosition = subjectPosition;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }
}
