package com.bc.lmsp.utils;

import android.content.Context;

import java.io.File;

/**
 * The app's cache: its internal cache dir and its external cache dir (where Utils.cacheFile keeps
 * downloaded images and DownloadApk the update).
 */
public class FileUtils {

    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        File externalCacheDir = context.getExternalCacheDir();
        // Null when shared storage is not available; only the internal cache is counted then.
        if (externalCacheDir != null) {
            size += getFolderSize(externalCacheDir);
        }
        return getFormatSize(size);
    }

    /**
     * Deletes what the cache dirs hold. Utils.getFileCache drops index entries whose file is
     * gone, so cached images are simply downloaded again.
     */
    public static void clearAllCache(Context context) {
        deleteContent(context.getCacheDir());
        File externalCacheDir = context.getExternalCacheDir();
        if (externalCacheDir != null) {
            deleteContent(externalCacheDir);
        }
    }

    private static long getFolderSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        // Null for a non-directory or on an I/O error; it then adds 0.
        if (files != null) {
            for (File child : files) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static void deleteContent(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File child : files) {
                // The children are emptied first because File.delete fails on a non-empty
                // directory. The cache dirs themselves are kept.
                deleteContent(child);
                child.delete();
            }
        }
    }

    /**
     * e.g. 512 -> "512B", 2048 -> "2.00KB", 3670016 -> "3.50MB".
     */
    private static String getFormatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        if (size < 1024 * 1024) {
            return String.format("%.2fKB", size / 1024.0);
        }
        // 1024^3 = 1073741824 still fits in an int.
        if (size < 1024 * 1024 * 1024) {
            return String.format("%.2fMB", size / (1024.0 * 1024));
        }
        return String.format("%.2fGB", size / (1024.0 * 1024 * 1024));
    }
}
