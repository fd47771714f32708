/*
 * Carries one download request: its URLs, target folder, per-URL file names, thread count, type
 * and pattern. It flattens these into a Parcel so the request can travel in an Intent.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, and CREATOR
 * is the entry point used to rebuild an instance.
 */
package com.ym.hetao.util.download.info;

import android.os.Parcel;
import android.os.Parcelable;

import com.ym.hetao.util.download.DownloadPattern;
import com.ym.hetao.util.download.DownloadType;

import java.util.Arrays;

public class DownloadInfo implements Parcelable {

    private String[] downloadUrl;   // 下载地址
    private String filePath;        // 本地文件存储路径
    /**
     * Index-aligned with downloadUrl. Utils.getFiles reads one name per URL.
     */
    private String[] fileName;      // 本地文件存储名称
    private int threadCount;        // 线程数
    private DownloadType type;      // 文件类型
    private DownloadPattern pattern; // 下载模式

    /**
     * Returns the stored array itself, so changes made by callers show up here.
     */
    public String[] getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String[] downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String[] getFileName() {
        return fileName;
    }

    public void setFileName(String[] fileName) {
        this.fileName = fileName;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    public DownloadType getType() {
        return type;
    }

    public void setType(DownloadType type) {
        this.type = type;
    }

    public DownloadPattern getPattern() {
        return pattern;
    }

    public void setPattern(DownloadPattern pattern) {
        this.pattern = pattern;
    }

    /**
     * Leaves the arrays, path and enums null and threadCount at 0 until the setters run.
     */
    public DownloadInfo() {

    }

    @Override
    public String toString() {
        return "DownloadInfo{" +
                "downloadUrl=" + Arrays.toString(downloadUrl) +
                ", filePath='" + filePath + '\'' +
                ", fileName=" + Arrays.toString(fileName) +
                ", threadCount=" + threadCount +
                ", type=" + type +
                ", pattern=" + pattern +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero, because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is URLs, path, names, count, type, pattern. The Parcel constructor reads
        // in exactly this order.
        dest.writeStringArray(this.downloadUrl);
        dest.writeString(this.filePath);
        dest.writeStringArray(this.fileName);
        dest.writeInt(this.threadCount);
        // A null enum is written as -1. Otherwise the ordinal is written, so reordering the enum
        // constants changes what older parcels decode to.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeInt(this.pattern == null ? -1 : this.pattern.ordinal());
    }

    protected DownloadInfo(Parcel in) {
        this.downloadUrl = in.createStringArray();
        this.filePath = in.readString();
        this.fileName = in.createStringArray();
        this.threadCount = in.readInt();
        int tmpType = in.readInt();
        // Maps -1 back to null. Any other value indexes values(), and an out-of-range ordinal
        // throws.
        this.type = tmpType == -1 ? null : DownloadType.values()[tmpType];
        int tmpPattern = in.readInt();
        this.pattern = tmpPattern == -1 ? null : DownloadPattern.values()[tmpPattern];
    }

    public static final Creator<DownloadInfo> CREATOR = new Creator<DownloadInfo>() {
        @Override
        public DownloadInfo createFromParcel(Parcel source) {
            // Delegates to the protected Parcel constructor, which is the only path that restores
            // fields from a parcel.
            return new DownloadInfo(source);
        }

        @Override
        public DownloadInfo[] newArray(int size) {
            return new DownloadInfo[size];
        }
    };
}
