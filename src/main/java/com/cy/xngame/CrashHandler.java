/*
 * Installs a process-wide handler for uncaught exceptions that writes a crash report to a
 * timestamped file on external storage and then passes the exception to the default handler that
 * was installed before it. Callers get the one shared instance from getInstance and must call init
 * with a Context before any crash, because the report and the fallback toast both read that
 * Context.
 */
package com.cy.xngame;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler
{
  private static final boolean DEBUG = false;
  private static final String FILE_NAME = "crash";
  private static final String FILE_NAME_SUFFIX = ".log";
  private static final String PATH = Environment.getExternalStorageDirectory().getPath() + "/CYGame/CrashText/log/";
  private static final String TAG = "CrashHandler";
  private static CrashHandler sInstance = new CrashHandler();
  private Context mContext;
  private Thread.UncaughtExceptionHandler mDefaultCrashHandler;
  
  private CrashHandler() {}
  
  public static CrashHandler getInstance()
  {
    return sInstance;
  }
  
  public void init(Context context)
  {
    // Without this guard, a second init would save this instance as the previous handler, and
    // uncaughtException would then call itself.
    if (Thread.getDefaultUncaughtExceptionHandler() != this) {
      this.mDefaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
    }
    Thread.setDefaultUncaughtExceptionHandler(this);
    this.mContext = context;
  }
  
  @Override
  public void uncaughtException(Thread thread, Throwable throwable)
  {
    try
    {
      // Any exception thrown while writing the report is printed and swallowed, so the original
      // throwable still reaches the code below.
      dumpExceptionToSDCard(throwable);
      uploadExceptionToServer();
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
    throwable.printStackTrace();
    // When a previous handler exists, it receives the exception and nothing more happens here. A
    // toast with the throwable's message is shown only when there is no previous handler.
    if (this.mDefaultCrashHandler != null)
    {
      this.mDefaultCrashHandler.uncaughtException(thread, throwable);
      return;
    }
    Toast.makeText(this.mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
  }
  
  private void dumpExceptionToSDCard(Throwable throwable)
    throws IOException
  {
    Log.e("XNGame", "dumpExceptionToSDCard");
    Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    File dir = new File(PATH);
    if (!dir.exists()) {
      dir.mkdirs();
    }
    long currentTime = System.currentTimeMillis();
    String timestamp = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(new Date(currentTime));
    // The name is "crash" followed directly by the timestamp and ".log", with hyphens in place of
    // colons in the time. Two crashes in the same second get the same name, and FileWriter
    // truncates the existing file.
    File logFile = new File(PATH + FILE_NAME + timestamp + FILE_NAME_SUFFIX);
    try
    {
      // The report holds a blank line, the app and device lines, the message and then the stack
      // trace. Any failure here, including a failed package lookup, is only logged.
      PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(logFile)));
      writer.println();
      dumpPhoneInfo(writer, throwable.getMessage());
      throwable.printStackTrace(writer);
      writer.close();
    }
    catch (Exception exception)
    {
      Log.e("XNGame", "dump crash info failed");
    }
  }
  
  private void dumpPhoneInfo(PrintWriter writer, String message)
    throws PackageManager.NameNotFoundException
  {
    // Looks up this app's own package to get its version name and code. NameNotFoundException
    // propagates to the catch block in dumpExceptionToSDCard.
    PackageInfo packageInfo = this.mContext.getPackageManager().getPackageInfo(this.mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
    writer.print("App version:");
    writer.print(packageInfo.versionName);
    writer.print("-");
    writer.println(packageInfo.versionCode);
    writer.print("OS version:");
    writer.print(Build.VERSION.RELEASE);
    writer.print("-");
    writer.println(Build.VERSION.SDK_INT);
    writer.print("Vendor:");
    writer.println(Build.MANUFACTURER);
    writer.print("Model:");
    writer.println(Build.MODEL);
    writer.print("CPU ABI:");
    writer.println(Build.CPU_ABI);
    writer.println("message:");
    writer.println(message);
  }
  
  private void uploadExceptionToServer() {}
}
