package com.selsarix.crckosher.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Reads pictures stored under a file name in one of the app's private directories.
 */
public class ImageSaver {

    private final Context mContext;
    private String mDirectoryName = "images";
    private String mFileName = "image.png";

    public ImageSaver(Context context) {
        mContext = context;
    }

    public ImageSaver setFileName(String fileName) {
        mFileName = fileName;
        return this;
    }

    public ImageSaver setDirectoryName(String directoryName) {
        mDirectoryName = directoryName;
        return this;
    }

    /**
     * Returns null when no picture is stored under that name.
     */
    public Bitmap load() {
        return BitmapFactory.decodeFile(createFile().getPath());
    }

    private File createFile() {
        return new File(mContext.getDir(mDirectoryName, Context.MODE_PRIVATE), mFileName);
    }
}
