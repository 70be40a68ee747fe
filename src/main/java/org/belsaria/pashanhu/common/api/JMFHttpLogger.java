/*
 * A lazily created singleton that implements OkHttp's logging Logger by writing each message to
 * logcat under the tag JMFHttpLogger. The private dump helper appends text to a per-day file in a
 * JMFLog folder on external storage.
 */
package org.belsaria.pashanhu.common.api;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.logging.HttpLoggingInterceptor;

public class JMFHttpLogger implements HttpLoggingInterceptor.Logger{

    private static JMFHttpLogger sInstance;

    private JMFHttpLogger(){}

    /**
     * Double-checked locking means the lock is taken only while sInstance is still null.
     */
    public static JMFHttpLogger getInstance(){
        if (sInstance == null){
            synchronized (JMFHttpLogger.class) {
                if (sInstance == null) {
                    sInstance = new JMFHttpLogger();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void log(String message) {
        Log.d("JMFHttpLogger", message);
    }

    private void dump(String message){

        Date nowDate = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        String path = Environment.getExternalStorageDirectory() + "/JMFLog";
        // The name follows the pattern api_requests_yyyy-MM-dd.txt in the device's default locale,
        // so each local day gets its own file.
        String fileName = "api_requests_" + simpleDateFormat.format(nowDate) + ".txt";

        File fDirectory = new File(path);
        if (!fDirectory.exists()) {
            fDirectory.mkdirs();
        }

        try {
            File file = new File(path + "/" + fileName);
            file.createNewFile();
            // Opened in append mode, so calls on the same day accumulate in one file with no
            // separator added. I/O failures are printed and swallowed, never thrown.
            FileWriter fw = new FileWriter(file, true);
            fw.write(message);
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
