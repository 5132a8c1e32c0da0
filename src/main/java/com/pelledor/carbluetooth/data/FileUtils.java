/*
 * Wraps common storage work: recursive delete, zip extraction, copying a bundled asset out to
 * storage, and reading or writing whole text files. Each public method first asks quietly for the
 * storage permission it needs, then reports the outcome as a boolean or a null string instead of
 * throwing. ensureDirectories is the shared step that unzip, copyAsset and writeText call to
 * create missing parent directories before opening an output stream.
 */
package com.pelledor.carbluetooth.data;

import android.Manifest;

import com.pelledor.carbluetooth.AppConfig;
import com.pelledor.carbluetooth.util.AppLogger;
import com.pelledor.carbluetooth.util.PermissionHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

    /**
     * Deletes a file or a whole directory tree and returns true when nothing remains at the path;
     * a path that does not exist already counts as success.
     */
    public static boolean deleteRecursively(File file) {
        PermissionHelper.requestPermissionQuietly(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!file.exists()) return true;
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // Children go first because File.delete only removes an empty directory; if listFiles
            // returns null, only the directory itself is tried.
            if (children != null) for (File f : children) deleteRecursively(f);
            file.delete();
        } else
            file.delete();
        return !file.exists();
    }

    /**
     * Entry paths are built by plain string concatenation, so destination should end with a
     * separator: "out/" plus "a/b.txt" gives "out/a/b.txt". Returns false on any I/O error.
     */
    public static boolean unzip(String source, String destination) {
        PermissionHelper.requestPermissionQuietly(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int BUFFER = 3 * 1024;
        try {
            ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(source)));
            ZipEntry entry;
            byte data[] = new byte[BUFFER];
            while ((entry = zin.getNextEntry()) != null) {
                // Each entry is checked before anything is written for it, and one bad entry
                // aborts the whole extraction with an IOException.
                if (!isWithinDestination(destination, destination + entry.getName()))
                    throw new IOException("Zip entry is outside of the destination: " + entry.getName());
                if (!entry.isDirectory()) {
                    ensureDirectories(destination + entry.getName());
                    BufferedOutputStream bout = new BufferedOutputStream(new FileOutputStream(destination + entry.getName()));
                    int count;
                    while ((count = zin.read(data)) != -1) bout.write(data, 0, count);
                    bout.flush();
                    bout.close();
                } else ensureDirectories(destination + entry.getName());
                zin.closeEntry();
            }
            zin.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            AppLogger.logError("解压文件出错：from %s to %s, e = %s", source, destination, e);
            return false;
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links: with destination
     * "/data/out/", entry "../x" resolves to "/data/x", which does not start with "/data/out/", so
     * it is rejected.
     */
    private static boolean isWithinDestination(String destination, String path) throws IOException {
        String base = new File(destination).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        if (destination.endsWith("/"))
            return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        return target.startsWith(base);
    }

    /**
     * Returns true on a completed copy, or when overwrite is false and the target already exists,
     * in which case the file is left untouched.
     */
    public static boolean copyAsset(String assetFilePath, String destFilePath, boolean overwrite) {
        boolean success = false;
        PermissionHelper.requestPermissionQuietly(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean[] isDirAndSuccess = ensureDirectories(destFilePath);
        // When destFilePath ends with "/", the asset path is appended: asset "model.bin" with
        // destination "/sdcard/app/" becomes "/sdcard/app/model.bin".
        if (isDirAndSuccess[1] && isDirAndSuccess[0])
            destFilePath = destFilePath + assetFilePath;
        File destFile = new File(destFilePath);
        if (!overwrite && destFile.exists()) return true;
        if (isDirAndSuccess[1]) {
            BufferedInputStream fin = null;
            BufferedOutputStream fout = null;
            try {
                fin = new BufferedInputStream(AppConfig.appContext.getAssets().open(assetFilePath));
                fout = new BufferedOutputStream(new FileOutputStream(destFilePath));
                byte[] buffer = new byte[5 * 1024];
                int count;
                while ((count = fin.read(buffer)) != -1) fout.write(buffer, 0, count);
                fout.flush();
                success = true;

            } catch (Exception e) { e.printStackTrace();
            } finally {
                try {
                    if (fout != null) fout.close();
                    if (fin != null) fin.close();
                } catch (IOException e) { e.printStackTrace(); success = false;}
            }
        }
        return success;
    }

    /**
     * Returns {isDir, success}. A path ending in "/" is a directory and is created whole, so
     * "a/b/" makes "a/b/" and gives isDir true; otherwise only the part before the last "/" is
     * created, so "a/b/c.txt" makes "a/b" and gives isDir false.
     */
    public static boolean[] ensureDirectories(String destFilePath) {
        boolean isDir, success;
        PermissionHelper.requestPermissionQuietly(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int index = destFilePath.lastIndexOf("/");
        File destFile;
        if (index == destFilePath.length() - 1) {
            destFile = new File(destFilePath);
            isDir = true;
        } else if (index > 0) {
            destFile = new File(destFilePath.substring(0, index));
            isDir = false;
        } else return new boolean[]{false, true};
        if (!destFile.exists()) success = destFile.mkdirs();
        else success = true;
        if (!success) AppLogger.logError("Error happens when ensuring directories!!! path: %s", destFilePath);
        return new boolean[]{isDir, success};
    }

    /**
     * Returns null when the file is missing or reading fails, which callers must tell apart from
     * an empty file's "".
     */
    public static String readText(String filePath) {
        String text = null;
        PermissionHelper.requestPermissionQuietly(Manifest.permission.READ_EXTERNAL_STORAGE);
        File file = new File(filePath);
        if (file.exists()) {
            try {
                Scanner in = new Scanner(file);
                StringBuilder sb = new StringBuilder();
                while (in.hasNextLine()) sb.append(in.nextLine()).append("\n");
                // Lines are rejoined with "\n" and the final one dropped, so "a\nb\n" and "a\nb"
                // both read back as "a\nb", and "\r\n" endings become "\n".
                if (sb.length() > 0) sb.deleteCharAt(sb.length() - 1);
                in.close();
                text = sb.toString();
            } catch (IOException e) {
                e.printStackTrace();
                AppLogger.logError("读取文本文件出错：path=%s, e=%s", filePath, e);                    }
        } else AppLogger.logError("Tries to read a not existing file");
        return text;
    }

    /**
     * Appends when append is true and replaces the file otherwise; if the parent directories
     * cannot be created it returns false without writing.
     */
    public static boolean writeText(String filePath, String content, boolean append) {
        boolean success = true;
        PermissionHelper.requestPermissionQuietly(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean[] isDirAndSuccess = ensureDirectories(filePath);
        if (isDirAndSuccess[1]) {
            try {
                PrintWriter out = new PrintWriter(new FileWriter(filePath, append));
                out.print(content);
                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
                AppLogger.logError("写入文本文件出错：e = %s", e);
                success = false;
            }
        } else success = false;
        return success;
    }

    public static boolean deleteFile(String filePath) {
        return deleteRecursively(new File(filePath));
    }


}
