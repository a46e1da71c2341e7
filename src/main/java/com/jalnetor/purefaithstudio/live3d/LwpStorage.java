/*
 * Stores wallpaper bitmaps and serialized objects under an "LWPData" folder inside the app's
 * private files directory, and checks whether a saved wallpaper folder is present. Bitmaps go into
 * named subfolders, into automatically numbered "created_N" folders, or into a "cache" subfolder.
 * Objects are written with Java serialization as ".bin" files. Every method is static
 * synchronized, so calls from different threads run one at a time. Failures are printed and turned
 * into an empty string, null or false instead of being thrown.
 */
package com.jalnetor.purefaithstudio.live3d;

import android.content.Context;
import android.graphics.Bitmap;

import com.jalnetor.purefaithstudio.live3d.model.WallpaperItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;

public class LwpStorage {
    public static Marker marker;

    /**
     * Returns the folder name actually used, or "" if anything throws; callers need that name to
     * find the file again.
     */
    public static synchronized String saveBitmap(Context context, Bitmap bitmap, String fileName, Bitmap.CompressFormat type, String folderName) {
        try {

            File storageFilesDir = context.getFilesDir();

            File storageDir = new File(storageFilesDir,"LWPData");

            if(!storageDir.isDirectory()) storageDir.mkdir();

            // An empty folder name asks for a new folder numbered one above the highest "created"
            // folder present.
            if (folderName.equals("")) {
                String[] directories = storageDir.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File current, String name) {
                        return name.startsWith("created");
                    }
                });
                // Sorting by the number after the underscore, not by text, keeps "created_10"
                // after "created_9"; a name without an underscore, such as "created", counts as 0.
                Arrays.sort(directories, new Comparator<String>() {
                    @Override
                    public int compare(final String o1, final String o2) {
                        int folder1Num = 0, folder2Num=0;
                        String[] folder1 = o1.split("_");
                        if (folder1.length>1) folder1Num = Integer.parseInt(folder1[1]);
                        String[] folder2 = o2.split("_");
                        if (folder2.length>1) folder2Num = Integer.parseInt(folder2[1]);
                        if (folder1Num > folder2Num) return 1;
                        else if (folder1Num < folder2Num) return -1;
                        else return 0;
                    }
                });
                int folderNum = 0;
                if (directories.length != 0) {
                    // highest existing number, the list is sorted ascending
                    String[] folder = directories[directories.length - 1].split("_");
                    if (folder.length>1) folderNum = Integer.parseInt(folder[1]);
                }
                // For example, existing folders created, created_1 and created_3 sort to 0, 1, 3,
                // so the new folder is created_4; with none present it is created_1.
                folderName = "created_" +(folderNum+1);
            }

            File subDir = new File(storageFilesDir,"LWPData/"+folderName);

            if (!subDir.isDirectory()) subDir.mkdir();

            // Every format other than JPEG gets the ".png" extension.
            String fileExt = (type == Bitmap.CompressFormat.JPEG) ? ".jpg" : ".png";

            String filePath = storageFilesDir+"/LWPData/" + folderName+"/"+ fileName + fileExt;

            File file = new File(filePath);

            // Removing the old file first and opening without append means a save always replaces
            // the file rather than adding to it.
            if (file.exists()) file.delete(); // just in case

            FileOutputStream fos = new FileOutputStream(file, false);

            // Quality 100 is the highest JPEG quality; PNG is lossless and ignores this value.
            bitmap.compress(type, 100, fos);

            fos.flush();
            fos.close();

            return folderName;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The file name is relative to LWPData and given without ".bin", so it may include a subfolder
     * path; null is returned when the file is absent or cannot be read.
     */
    public static synchronized Object loadObject(Context context, String fileName) {
        Object obj = null;
        File storageFilesDir = context.getFilesDir();
        try{
            String filePath = storageFilesDir + "/LWPData/" + fileName + ".bin";

            File file = new File(filePath);

            if (file.exists()) {
                try (ObjectInputStream objInput = new ObjectInputStream(new FileInputStream(file))) {
                    obj = objInput.readObject();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Like saveBitmap, but always writes into LWPData/cache and returns nothing, so a failure
     * shows only in the printed stack trace.
     */
    public static synchronized void saveCacheBitmap(Context context, Bitmap bitmap, String fileName, Bitmap.CompressFormat type) {
        try {

            File storageFilesDir = context.getFilesDir();

            File storageDir = new File(storageFilesDir,"LWPData");

            if(!storageDir.isDirectory()) storageDir.mkdir();

            File subDir = new File(storageFilesDir,"LWPData/cache");

            if (!subDir.isDirectory()) subDir.mkdir();

            String fileExt = (type == Bitmap.CompressFormat.JPEG) ? ".jpg" : ".png";

            String filePath = storageFilesDir+"/LWPData/cache/"+ fileName + fileExt;

            File file = new File(filePath);

            if (file.exists()) file.delete(); // just in case

            FileOutputStream fos = new FileOutputStream(file, false);

            bitmap.compress(type, 100, fos);

            fos.flush();
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes to LWPData/<fileName>.bin, replacing any earlier file; the object must be
     * serializable or the write fails and is only printed.
     */
    public static synchronized void saveObject(Context context, Object object, String fileName) {
        try {

            File storageFilesDir = context.getFilesDir();

            File storageDir = new File(storageFilesDir,"LWPData");

            if(!storageDir.isDirectory()) storageDir.mkdir();


            String filePath = storageFilesDir+"/LWPData/"+ fileName + ".bin";

            File file = new File(filePath);
            try (ObjectOutputStream objectOutputStream = new ObjectOutputStream(new FileOutputStream(file))) {
                objectOutputStream.writeObject(object);
                objectOutputStream.flush();
            } //write complete.

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when LWPData or the named folder is missing, when the list is empty, or on any
     * error.
     */
    public static synchronized boolean hasSavedFiles(Context context, ArrayList<WallpaperItem> items, String folderName) {
        // verify currently used wallpaper files, only the first item is checked
        boolean hasFile = false;
        try {
            File filesDir = context.getFilesDir();

            File marks = new File(filesDir,"LWPData");

            if (!marks.isDirectory()) return false;

            File marksFolder = new File(filesDir, "LWPData/"+folderName);

            if (!marksFolder.isDirectory()) {
                return false; // no label and marks saved
            }

            File[] savedfiles = marksFolder.listFiles();

            Iterator<WallpaperItem> iterator = items.iterator();
            if (iterator.hasNext()) {
                WallpaperItem item = iterator.next();

                for (File file:savedfiles) {
                    // The folder counts as saved if any file has the first item's file name or any
                    // file has a "bin" extension.
                    if (file.getName().equals(item.getFileName()) || "bin".equals(getFileExtension(file.getAbsolutePath()))) {
                        hasFile = true;
                        break;
                    }
                }
                return hasFile;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the lower-cased text after the last dot, or null when there is no dot or the only
     * dot is at index 0.
     */
    private static String getFileExtension(String mystr) {
        int index = mystr.lastIndexOf(".");
        return index > 0 ? mystr.substring(index + 1).toLowerCase() : null;
    }

    public interface Marker {}
}
