/*
 * Builds the path of an .apk file under an xigua folder on external storage and creates the folder
 * and an empty file. It stores both in shared static fields. It also formats byte counts as KB, MB
 * or GB strings.
 */
package com.belrovia.Util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

import tv.danmaku.ijk.media.vr.GetPath;

public class FileUtil
{
    public static File updateDir = null;
    public static File updateFile = null;

    public FileUtil()
    {
    }

    /**
     * Returns early when external storage is not mounted, leaving updateDir and updateFile as they
     * were.
     */
    public static void createFile(String temp)
    {
        String oldsdcardpath;
        File oldpath;
        File newpath;
        String sdcardpath;
        boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (!sdCardExist)
            return;
        oldsdcardpath = GetPath.getNormalSDCardPath();
        sdcardpath = GetPath.getSDCardPath();
        oldpath = new File(oldsdcardpath + "/xigua");
        newpath = new File(sdcardpath + "/xigua");
        // Switches to the old card path only when the two paths differ, the old xigua folder
        // exists and the new one does not, so existing downloads stay where they are.
        if (!(sdcardpath.equals(oldsdcardpath) || !oldpath.exists() || newpath.exists()))
            sdcardpath = oldsdcardpath;
        updateDir = new File(sdcardpath + "/xigua");
        updateFile = new File(updateDir + "/" + temp + ".apk");
        if (!updateDir.exists())
            updateDir.mkdirs();
        if (!updateFile.exists())
            try
            {
                updateFile.createNewFile();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
    }

    /**
     * Sizes of zero are treated as 1 byte and come out as 0.0 KB. Below 1 MB one decimal is kept,
     * so 1536 bytes gives 15/10 = 1.5 KB. GB values keep two decimals.
     */
    public static String getSize(long lSize)
    {
        float size = lSize;
        String sizStr = "-- KB";
        if (size == 0F)
            size = 1F;
        if (lSize == 0L)
            size = 1F;
        if (size == 0F)
            sizStr = "-- KB";
        else if (size < 1048576F)
            sizStr = Math.round(10F * (size / 1024F)) / 10F + " KB";
        else if (size >= 1048576F && size < 1073741824F)
            sizStr = Math.round(10F * (size / 1024F / 1024F)) / 10F + " MB";
        else if (size >= 1073741824F)
            sizStr = Math.round(100F * (size / 1024F / 1024F / 1024F)) / 100F + " GB";
        else
            sizStr = "-- KB";
        return sizStr;
    }
}
