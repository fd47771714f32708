/*
 * Two file kinds. DownloadInfo parcels them by ordinal, so their order matters.
 */
package com.ym.hetao.util.download;

public enum DownloadType {
    IMAGE, APK
}
