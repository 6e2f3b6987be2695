/*
 * Holds the permission string constant for the download manager.
 */
package com.bratadex;

public final class Manifest {
    public static final class permission {
        /**
         * 文件下载
         */
        public static final String ACCESS_DOWNLOAD_MANAGER="android.permission.ACCESS_DOWNLOAD_MANAGER";
    }
}
