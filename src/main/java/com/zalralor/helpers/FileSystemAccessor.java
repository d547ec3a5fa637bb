/*
 * Saves one Java-serialized object per named file in the app's private internal storage and reads
 * it back, using the App.get() context. Access goes through one lazily created instance. A read
 * returns nothing for a name until putObjectToFile has stored it, and hands back a plain Object
 * for the caller to cast. Caught exceptions are logged and give false on write and null on read.
 */
package com.zalralor.helpers;

import android.content.Context;
import android.util.Log;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Static instance that provides access for serialized objects on the file system to be returned
 * stored on the file system.
 */
public class FileSystemAccessor {

    private static FileSystemAccessor instance;
    public static final String TAG = FileSystemAccessor.class.getName();

    private FileSystemAccessor() {}

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static FileSystemAccessor get() {
        if (instance == null) instance = new FileSystemAccessor();
        return instance;
    }

    /**
     * A missing file, corrupt data, or a class that no longer matches the stored bytes gives null.
     */
    public Object getReadFileToObject(final String fileName) {
        Object obj;
        try {
            ObjectInputStream in = new ObjectInputStream(App.get().openFileInput(fileName));
            obj = in.readObject();
            in.close();
        } catch (Exception e) {
            Log.w(TAG, "Exception accessing disk", e);
            obj = null;
        }
        return obj;
    }

    public boolean putObjectToFile(String fileName, Object obj) {
        boolean result = false;
        try {
            Context ctx = App.get();
            // MODE_PRIVATE replaces any earlier file contents. An obj that is not Serializable
            // makes writeObject throw, which is logged under fileName as the tag and gives false.
            ObjectOutputStream out = new ObjectOutputStream(ctx.openFileOutput(fileName, Context.MODE_PRIVATE));
            out.writeObject(obj);
            out.close();
            result = true;
        } catch (Exception e) {
            Log.e(fileName, "Error putting object to file", e);
        }
        return result;
    }

}
