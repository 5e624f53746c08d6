package com.selsarix.crckosher.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stores and reads pictures under a file name in one of the app's private directories.
 */
public class ImageSaver {

    private final Context mContext;
    private String mDirectoryName;
    private String mFileName;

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
     * Writes the picture as a PNG, replacing any stored under the same name.
     */
    public void save(Bitmap bitmap) throws IOException {
        try (FileOutputStream out = new FileOutputStream(createFile())) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Returns null when no picture is stored under that name.
     */
    public Bitmap load() {
        File file = createFile();
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    private File createFile() {
        return new File(mContext.getDir(mDirectoryName, Context.MODE_PRIVATE), mFileName);
    }
}
