/*
 * Downloads one item's URL into a cache file on a background thread so playback can begin before
 * the download finishes. The constructor opens the connection and chooses the file. run() copies
 * the stream into the file and, once enough bytes are on disk, posts the callback once through the
 * handler. Other code polls isDone() and getCurrPos() and reads the growing file through getPath()
 * or getFd(). Calling done() from another thread ends the copy loop after the chunk it is reading.
 */
package com.zalralor.mediaplayer;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.zalralor.app_1588.R;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Strings;
import com.zalralor.models.DataRow;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLConnection;

public class DownloadThread extends Thread{
    
    public static final String TAG = DownloadThread.class.getName();
    
    public static final String SAVE_DIR = "/livestream";
    //put this much of the file into the buffer before starting the mediaplayer
    public static final int BUFFER_BEFORE_PLAY = 160000;
    
    private URLConnection connection;
    private DataRow item;
    private String fileName;
    private File file;
    private File dir;
    /**
     * Set by done(), either from outside to stop the copy or by run() when it finishes, which also
     * happens after an exception.
     */
    private boolean done = false;
    /**
     * Keeps the callback from being posted more than once per download.
     */
    private boolean notified = false;
    private long currPos; 
    private Context context;
    private Runnable callback;
    private FileInputStream fdStream;
    private Handler handler;
    
    public DownloadThread(Context context, Handler handler, DataRow item, Runnable callback) {
        super(Strings.build(new String[]{TAG, "->", "constructor"})); 
        
        this.callback = callback;
        this.context = context;
        this.item = item;
        this.handler = handler;
        
        HttpClient httpClient = HttpClient.get();
        connection = httpClient.makeUrlConnection(item.getValue(R.string.K_URL));
        build_file_name();
    }
    
    public DownloadThread(Context context, DataRow item, Runnable callback) {
        // new Handler() binds to the calling thread's Looper, so this constructor must run on a
        // thread that has one, and the callback then runs on that thread.
        this(context, new Handler(), item, callback);
    }

    @Override
    public void run() {
        /* Set the download thread to background priority, so we don't starve other UI threads. */
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        try {
            FileOutputStream output = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int numRead;
            InputStream is = connection.getInputStream();
            while((numRead = is.read(buffer)) != -1 && !done){
                output.write(buffer, 0, numRead);
                currPos += numRead;
                // If every read fills the 1024-byte buffer, the threshold is first reached after
                // 157 chunks (157 × 1024 = 160768), because 156 chunks give only 159744.
                if(currPos >= BUFFER_BEFORE_PLAY && !notified){
                    //give it about a second to settle in and actually buffer
                    handler.postDelayed(callback, 1000);
                    notified= true;
                }
            }
            is.close();
            output.close();
            output.flush();
        } catch(Exception e) {Log.e(TAG,"",e); }
        done();
    }
    
    public void build_file_name(){
        // The same GUID always maps to the same file, and FileOutputStream without append
        // truncates it, so downloading that item again overwrites the earlier copy.
        fileName = item.getValue(R.string.K_GUID) + ".mp3";      
        dir = new File(context.getCacheDir() + SAVE_DIR);
        dir.mkdirs();
        file = new File(dir.getAbsolutePath(), fileName);
    }
    
    public void done(){
        this.done = true;
    }
    
    public boolean isDone(){
        return this.done;
    }
    
    public String getPath(){
        return file.getAbsolutePath();
    }
    
    /**
     * Opens a new stream on the file on each call and keeps it in fdStream so the descriptor stays
     * backed by an open stream. Returns null if opening fails.
     */
    public FileDescriptor getFd(){
        try {
            FileInputStream fis = new FileInputStream(file);
            FileDescriptor fd = fis.getFD();
            fdStream = fis;
            return fd;
        } catch(Exception e){Log.e(TAG,"",e);}
        
        return null;
    }
    
    public long getCurrPos(){
        return currPos;
    }
    
}
