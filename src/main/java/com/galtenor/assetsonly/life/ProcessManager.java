/*
 * Records a process id as a 4-byte big-endian int in a file named after the process, under
 * lebian/proc/ in the app's data directory. There is one file per name, and each call overwrites
 * it. The lazily created singleton creates the directory once, and any failure while writing is
 * dropped silently.
 */
package com.galtenor.assetsonly.life;

import android.content.Context;

import com.galtenor.assetsonly.util.Logger;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ProcessManager {

    private static ProcessManager instance;
    private File recordDir = null;

    private ProcessManager(Context context){
        recordDir = new File(context.getApplicationInfo().dataDir +"/lebian/proc/");
        if(!recordDir.exists()){
            recordDir.mkdirs();
        }
    }

    public static ProcessManager getInstance(Context context){
        if(instance == null){
            instance = new ProcessManager(context);
        }
        return instance;
    }

    public void recordPid(String name, int pid){
        Logger.debug("ProcessManager","record: name:"+name+" pid:"+pid);
        File file = new File(recordDir,name);
        // FileOutputStream truncates any earlier record, and try-with-resources closes the stream
        // even when writeInt fails.
        try(DataOutputStream dos = new DataOutputStream(new FileOutputStream(file))){
            dos.writeInt(pid);
        }catch (Exception e){
        }
    }
}
