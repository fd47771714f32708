/*
 * Holds a report response: a result code plus newest, history and user payloads. It also defines
 * three Parcelable beans, so report parts can be passed between Android components through a
 * Parcel. Each bean's writeToParcel and its Parcel constructor must keep the same field order. The
 * newest, history and user fields are typed as Object, so any value can be stored in them. A
 * caller must check and cast a value before treating it as one of the nested beans.
 */
package com.ym.hetao.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 生成报告bean
 */

public class Report {

    private int code;
    /**
     * Typed as Object, so nothing here ties it to NewestBean; the getter returns whatever value
     * was set.
     */
    private Object newest;
    private Object history;
    private Object user;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Object getNewest() {
        return newest;
    }

    public void setNewest(Object newest) {
        this.newest = newest;
    }

    public Object getHistory() {
        return history;
    }

    public void setHistory(Object history) {
        this.history = history;
    }

    public Object getUser() {
        return user;
    }

    public void setUser(Object user) {
        this.user = user;
    }

    /**
     * Parcels exactly two strings, content then answer; the reading constructor takes them back in
     * that same order.
     */
    public static class UserBean implements Parcelable {

        private String content;
        private String answer;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        @Override
        public int describeContents() {
            // Returning 0 declares that the parcelled data holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.content);
            dest.writeString(this.answer);
        }

        public UserBean() {
        }

        /**
         * Reads in the order writeToParcel wrote: content first, then answer; swapping the two
         * lines would put each value into the other field.
         */
        protected UserBean(Parcel in) {
            this.content = in.readString();
            this.answer = in.readString();
        }

        /**
         * Android looks up this public static CREATOR field by name to rebuild a UserBean from a
         * Parcel, so renaming or removing it breaks unparcelling.
         */
        public static final Parcelable.Creator<UserBean> CREATOR = new Parcelable.Creator<UserBean>() {
            @Override
            public UserBean createFromParcel(Parcel source) {
                return new UserBean(source);
            }

            @Override
            public UserBean[] newArray(int size) {
                return new UserBean[size];
            }
        };
    }


    /**
     * Carries the same nine fields, in the same parcel order, as NewestBean; the two classes are
     * separate types, so a parcelled HistoryBean cannot be read back as a NewestBean through its
     * CREATOR.
     */
    public static class HistoryBean implements Parcelable {

        private int id;
        private String result;
        /**
         * Kept as an int, so it is parcelled with writeInt rather than as a string.
         */
        private int addtime;
        private String type;
        private String treatment_plan;
        private String tips;
        private String style;
        private String analysis;
        private String branch;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }

        public int getAddtime() {
            return addtime;
        }

        public void setAddtime(int addtime) {
            this.addtime = addtime;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getTips() {
            return tips;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        public String getTreatment_plan() {
            return treatment_plan;
        }

        public void setTreatment_plan(String treatment_plan) {
            this.treatment_plan = treatment_plan;
        }

        public String getStyle() {
            return style;
        }

        public void setStyle(String style) {
            this.style = style;
        }

        public String getAnalysis() {
            return analysis;
        }

        public void setAnalysis(String analysis) {
            this.analysis = analysis;
        }

        public String getBranch() {
            return branch;
        }

        public void setBranch(String branch) {
            this.branch = branch;
        }

        public HistoryBean() {
        }

        /**
         * Write order is id, result, addtime, type, treatment_plan, tips, style, analysis, branch;
         * a new field must be added here and in the Parcel constructor at the same position.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeString(this.result);
            dest.writeInt(this.addtime);
            dest.writeString(this.type);
            dest.writeString(this.treatment_plan);
            dest.writeString(this.tips);
            dest.writeString(this.style);
            dest.writeString(this.analysis);
            dest.writeString(this.branch);
        }

        /**
         * Each read must match the type and position of the matching write. For example, reading
         * addtime with readString where writeInt was used would shift every later field.
         */
        protected HistoryBean(Parcel in) {
            this.id = in.readInt();
            this.result = in.readString();
            this.addtime = in.readInt();
            this.type = in.readString();
            this.treatment_plan = in.readString();
            this.tips = in.readString();
            this.style = in.readString();
            this.analysis = in.readString();
            this.branch = in.readString();
        }

        /**
         * Needed by Android to create HistoryBean instances and arrays from a Parcel; newArray
         * only allocates an array of the given size with null slots.
         */
        public static final Parcelable.Creator<HistoryBean> CREATOR = new Parcelable.Creator<HistoryBean>() {
            @Override
            public HistoryBean createFromParcel(Parcel source) {
                return new HistoryBean(source);
            }

            @Override
            public HistoryBean[] newArray(int size) {
                return new HistoryBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }


    /**
     * Same layout and parcel order as HistoryBean: two ints (id, addtime) interleaved with seven
     * strings.
     */
    public static class NewestBean implements Parcelable {

        private int id;
        private String result;
        private int addtime;
        private String type;
        private String treatment_plan;
        private String tips;
        private String style;
        private String analysis;
        private String branch;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }

        public int getAddtime() {
            return addtime;
        }

        public void setAddtime(int addtime) {
            this.addtime = addtime;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getTips() {
            return tips;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        public String getTreatment_plan() {
            return treatment_plan;
        }

        public void setTreatment_plan(String treatment_plan) {
            this.treatment_plan = treatment_plan;
        }

        public String getStyle() {
            return style;
        }

        public void setStyle(String style) {
            this.style = style;
        }

        public String getAnalysis() {
            return analysis;
        }

        public void setAnalysis(String analysis) {
            this.analysis = analysis;
        }

        public String getBranch() {
            return branch;
        }

        public void setBranch(String branch) {
            this.branch = branch;
        }

        public NewestBean() {
        }

        /**
         * The sequence int, string, int, then six strings must match the Parcel constructor below,
         * or fields after the first mismatch get the wrong values.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeString(this.result);
            dest.writeInt(this.addtime);
            dest.writeString(this.type);
            dest.writeString(this.treatment_plan);
            dest.writeString(this.tips);
            dest.writeString(this.style);
            dest.writeString(this.analysis);
            dest.writeString(this.branch);
        }

        /**
         * Rebuilds the bean by reading the Parcel in the exact order writeToParcel wrote it.
         */
        protected NewestBean(Parcel in) {
            this.id = in.readInt();
            this.result = in.readString();
            this.addtime = in.readInt();
            this.type = in.readString();
            this.treatment_plan = in.readString();
            this.tips = in.readString();
            this.style = in.readString();
            this.analysis = in.readString();
            this.branch = in.readString();
        }

        public static final Parcelable.Creator<NewestBean> CREATOR = new Parcelable.Creator<NewestBean>() {
            @Override
            public NewestBean createFromParcel(Parcel source) {
                return new NewestBean(source);
            }

            @Override
            public NewestBean[] newArray(int size) {
                return new NewestBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }


}
