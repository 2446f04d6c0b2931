/*
 * Routes log messages, filtered by a shared static level, to logcat, to a dated file in the app's
 * external cache, and optionally to standard output. It can also pack the log files into a zip and
 * offer it for sending by e-mail. The static flags and keep times are set by setLogLevel,
 * setLogTargets, setLogKeepTimes or updateSettings, and every logging call reads them. File output
 * goes through appendLog, which appends one pipe-separated line to today's vanguard_yyyyMMdd.log.
 * Creating a new day's file starts a background thread that deletes dated files older than
 * keepLogFileDays, and the nested handler sends uncaught exceptions through the same ex path.
 */
package com.talvaria.android.wunelliutilities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * External logger that can write to log files in the external cache dir in addition to logcat
 * Also sends zip of logs by email
 */
public class ExternalLogger {

    /**
     * Levels rise with verbosity. A v, d, i, w or e call passes only when logLevel is at least
     * that call's constant, while the ex methods skip the level check entirely.
     */
    private static final int LEVEL_EXCEPTION = 0;
    private static final int LEVEL_ERROR = 1;
    private static final int LEVEL_WARN = 2;
    private static final int LEVEL_INFO = 3;
    private static final int LEVEL_DEBUG = 4;
    private static final int LEVEL_VERBOSE = 5;

    /**
     * The default of 0 means only the ex methods produce output until setLogLevel raises the
     * level. Example: level 3 lets i, w and e through but drops d and v.
     */
    private static int logLevel = 0;
    private static boolean logToLogcat = true;
    /**
     * File logging starts off, and updateSettings or setLogTargets turns it on.
     */
    private static boolean logToFile = false;
    private static boolean logToConsole = false;
    /**
     * Number of days a dated file may age before deleteOldLogFiles removes it.
     */
    private static long keepLogFileDays = 999L;
    /**
     * Number of days that getExternalLogFileTimelimit counts back from now.
     */
    private static int externalLogFileDaysBack = 99;
    private static final String TAG = ExternalLogger.class.getSimpleName();

    public static final String LOG_FILENAME = "vanguard";

    /**
     * Cleared after the first SecurityException from the cache check. After that,
     * isExternalCacheWritable returns false for the rest of the process and nothing more is
     * written to file.
     */
    private static boolean checkExternalCache = true;


    /**
     * Prefixes the message with a month-day timestamp, which has no year, and the tag. The context
     * argument is not used.
     */
    private static void printToConsole(Context context, String tag, String logString) {
        if(logToConsole) {
            SimpleDateFormat logDf = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
            String timestamp = logDf.format(new Date());
            logString = timestamp + " " + tag + ": " + logString;
            System.out.println(logString);
        }
    }

    /**
     * A null tag is replaced by the simple class name of the context. Each of the three outputs is
     * checked on its own, so one message can reach logcat, the file and the console at once. A
     * null context drops the message.
     */
    public static void v(Context context, String tag, String logString) {
        if (context != null && logLevel >= LEVEL_VERBOSE){
            if (tag == null) {
                tag = getLogTag(context);
            }
            if(logToLogcat)
                Log.v(tag, logString);
            if(logToFile)
                appendLog(context, LEVEL_VERBOSE, tag, logString);
            printToConsole(context, tag, logString);
        }
    }

    public static void v(Context context, String logString) {
        if (context != null && logLevel >= LEVEL_VERBOSE) {
            String tag = getLogTag(context);
            if(logToLogcat)
                Log.v(tag, logString);
            if(logToFile)
                appendLog(context, LEVEL_VERBOSE, tag, logString);
            printToConsole(context, tag, logString);
        }
    }

    public static void d(Context context, String tag, String logString) {
        if (context != null && logLevel >= LEVEL_DEBUG){
            if(tag == null) {
                tag = getLogTag(context);
            }
            if(logToLogcat)
                Log.d(tag, logString);
            if(logToFile)
                appendLog(context, LEVEL_DEBUG, tag, logString);
            printToConsole(context, tag, logString);
        }
    }

    public static void d(Context context, String logString) {
        if (context != null && logLevel >= LEVEL_DEBUG){
            String tag = getLogTag(context);
            if(logToLogcat)
                Log.d(tag, logString);
            if(logToFile)
                appendLog(context, LEVEL_DEBUG, tag, logString);
            printToConsole(context, tag, logString);
        }
    }

    public static void i(Context context, String tag, String logString) {
        if (context != null && logLevel >= LEVEL_INFO){
            if(tag == null) {
                tag = getLogTag(context);
            }
            if(logToLogcat)
                Log.i(tag, logString);
            if(logToFile)
                appendLog(context, LEVEL_INFO, tag, logString);
            printToConsole(context, tag, logString);
        }
    }

    public static void i(Context context, String logString) {
        if (context != null && logLevel >= LEVEL_INFO){
            String tag = getLogTag(context);
            if(logToLogcat)
                Log.i(tag, logString);
            if(logToFile)
                appendLog(context, LEVEL_INFO, tag, logString);
            printToConsole(context, tag, logString);
        }
    }

    public static void w(Context context, String tag, String logString) {
        if (context != null && logLevel >= LEVEL_WARN) {
            if(tag == null) {
                tag = getLogTag(context);
            }

            if(logToLogcat)
                Log.w(tag, logString);
            if(logToFile)
                appendLog(context, LEVEL_WARN, tag, logString);
            printToConsole(context, tag, logString);
        }
    }

    public static void w(Context context, String logString) {
        if (context != null && logLevel >= LEVEL_WARN) {
            String tag = getLogTag(context);
            if(logToLogcat)
                Log.w(tag, logString);
            if(logToFile)
                appendLog(context, LEVEL_WARN, tag, logString);
            printToConsole(context, tag, logString);
        }
    }

    public static void e(Context context, String tag, String logString) {
        if (context != null && logLevel >= LEVEL_ERROR){
            if(tag == null) {
                tag = getLogTag(context);
            }
            if(logToLogcat)
                Log.e(tag, logString);
            if(logToFile)
                appendLog(context, LEVEL_ERROR, tag, logString);
            printToConsole(context, tag, logString);
        }
    }

    public static void e(Context context, String logString) {
        if (context != null && logLevel >= LEVEL_ERROR){
            String tag = getLogTag(context);
            if(logToLogcat)
                Log.e(tag, logString);
            if(logToFile)
                appendLog(context, LEVEL_ERROR, tag, logString);
            printToConsole(context, tag, logString);
        }
    }

    /**
     * Unlike the level methods, this ignores logLevel and always writes to logcat, whatever
     * logToLogcat says. With file logging on, it writes two lines: the message at error level,
     * then the full stack trace at exception level under the tag "Exception".
     */
    public static void ex(Context context, String tag, String logMessage, Throwable t) {
        if (context != null) {
            if(tag == null) {
                tag = getLogTag(context);
            }
            Log.e(tag, logMessage, t);
            if(logToFile)
                appendLog(context, LEVEL_ERROR, tag, logMessage);
            if(logToFile)
                appendLog(context, LEVEL_EXCEPTION, "Exception", Log.getStackTraceString(t));
            printToConsole(context, tag, logMessage);
        }
    }

    public static void ex(Context context, String logMessage, Throwable t) {
        if (context != null) {
            String tag = getLogTag(context);
            Log.e(tag, logMessage, t);
            if(logToFile)
                appendLog(context, LEVEL_ERROR, tag, logMessage);
            if(logToFile)
                appendLog(context, LEVEL_EXCEPTION, "Exception", Log.getStackTraceString(t));
            printToConsole(context, tag, logMessage);

        }
    }

    /**
     * Get Log Tag from the class name of the context
     *
     * @return Log Tag string
     */
    static private String getLogTag(Context context) {
        // A null context gives an empty tag. Example: an Activity class named MainActivity
        // produces the tag "MainActivity".
        String tag = "";
        if (context != null)
            tag = context.getClass().getSimpleName();
        return tag;
    }

    public static void emailLog(Context context, String emailAddress,
                                String emailSubject, String userMessage, int[] keyOffsets,
                                String externalLogFileSpec){
        i(context, "Sending Logs by e-mail...");
        ArrayList<File> filesToEmail = listLogFiles(context);
        if(filesToEmail != null && filesToEmail.size() > 0) {
            File zipDestFile = new File(getLogFolder(context) + "/" +
                    LOG_FILENAME + "_" + System.currentTimeMillis() + ".zip");
            CompressEncryptUtils.archiveFilesAndDirectories(context, filesToEmail,
                    getExternalLogs(context, externalLogFileSpec),
                    zipDestFile, CompressEncryptUtils.getUploadKey(context, keyOffsets), true);
            final Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("plain/text");
            emailIntent.putExtra(android.content.Intent.EXTRA_STREAM,
                    Uri.parse("file://" + zipDestFile.getAbsolutePath()));
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                    new String[]{emailAddress});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, userMessage);
            context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.sending_email)));
        }
    }

    /**
     * Starts a new thread on each call. It is called only from appendLog when a new day's file is
     * created.
     */
    private static void deleteOldLogFiles(final Context context) {
        // The scan runs on a new thread, so the appendLog call that started it returns without
        // waiting for the deletions.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<File> logFiles = listLogFiles(context);
                if(logFiles != null && logFiles.size() > 0) {
                    for (File logFile : logFiles) {
                        try {
                            // The pattern finds the first yyyyMMdd run in the file name, for years
                            // 1900 to 2099. If no run is found, group() throws
                            // IllegalStateException. The outer catch logs that exception and the
                            // file is kept.
                            String pattern = "(19|20)\\d\\d" +
                                      "(0[1-9]|1[012])" +
                                      "(0[1-9]|[12][0-9]|3[01])";

                            Pattern compiled = Pattern.compile(pattern);
                            Matcher matcher = compiled.matcher(logFile.getName());
                            matcher.find();
                            String date = matcher.group();
                            if(date != null && !date.isEmpty()) {
                                try {
                                    DateFormat fileDateFormat = new SimpleDateFormat("yyyyMMdd");
                                    Date dateFromName = fileDateFormat.parse(date);
                                    Date todayDate = new Date();
                                    // keepLogFileDays is a long, so the product is computed in
                                    // long arithmetic. Example: 7 days gives 604,800,000 ms. The
                                    // date in the name parses to local midnight, so at 10:00 a
                                    // file dated seven days earlier is 7 days and 10 hours old and
                                    // is deleted.
                                    long compFileTime = keepLogFileDays * 24 * 60 * 60 * 1000;
                                    if ((todayDate.getTime() - dateFromName.getTime()) > compFileTime) {
                                        logFile.delete();
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (IllegalStateException e) {
                            ExternalLogger.ex(context, TAG, "Unable to match the regex for log deletition.", e);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Writability is checked on every call while checkExternalCache is true. Other exceptions are
     * not caught here; they reach the outer catch in appendLog, which drops the message.
     */
    private static boolean isExternalCacheWritable(Context context) {
        boolean flag = false;
        if(checkExternalCache) {
            try {
                flag = context.getApplicationContext().getExternalCacheDir().canWrite();
            } catch (SecurityException e) {
                checkExternalCache = false;
            }
        }
        return flag;
    }

    /**
     * Opens, appends and closes the file on every call, so each line is flushed to the file before
     * the method returns. Any failure is reported straight to logcat, and the message is dropped
     * rather than thrown to the caller.
     */
    private static void appendLog(Context context, final int level, final String tag, final String logMessage) {
        try {
            if (isExternalCacheWritable(context)) {
                File logFile = new File(getLogFileFullPath(context));
                // The file is missing only on the first write to a new day's name, so cleanup of
                // old files starts when that file is created.
                if (!logFile.exists()) {
                    try {
                        logFile.createNewFile();
                        deleteOldLogFiles(context);
                    } catch (IOException e) {
                        Log.e(TAG, "{ appendLog() : I/O Exception }", e);
                    } catch (SecurityException e) {
                        Log.e(TAG, "{ appendLog() : Security Exception }", e);
                    }
                }

                BufferedWriter buf = null;
                try {
                    String pattern = "yyyy-MM-dd HH:mm:ss.SSSZ";
                    SimpleDateFormat logDf = new SimpleDateFormat(pattern, Locale.getDefault());
                    String timestamp = logDf.format(new Date());
                    buf = new BufferedWriter(new FileWriter(logFile, true));
                    // Each line has the form level|timestamp|tag|message, for example
                    // "e|<timestamp>|MainActivity|Sync failed". The timestamp uses the device
                    // locale and includes a zone offset.
                    buf.append(levelName(level) + "|" + timestamp + "|" + tag + "|" + logMessage);
                    buf.newLine();
                } catch (IOException e) {
                    Log.e(TAG, "{ appendLog() : I/O Exception }", e);
                } finally {
                    if (buf != null) {
                        try {
                            buf.close();
                        } catch (IOException e) {
                            Log.e(TAG, "{ appendLog() : I/O Exception }", e);
                        }
                    }
                }
            }
        }
        catch(Exception e) {
            Log.e(TAG, "{ appendLog() : Unhandled exception }", e);
        }
    }

    /**
     * INFO and any unrecognised level both map to "i".
     */
    private static String levelName(int level) {
        String s = "i";
        switch (level) {
            case LEVEL_EXCEPTION:
                s = "ex";
                break;
            case LEVEL_ERROR:
                s = "e";
                break;
            case LEVEL_WARN:
                s = "w";
                break;
            case LEVEL_DEBUG:
                s = "d";
                break;
            case LEVEL_VERBOSE:
                s = "v";
                break;
        }
        return s;
    }
    /**
     * Deletes the dated .log files that listLogFiles finds. Returns false and shows a toast when
     * there are none.
     */
    public static boolean deleteLog(Context context) {
        // Returns true whenever files were found, even if a delete fails, because the delete
        // results are not checked.
        boolean fileDeleted = true;
        ArrayList<File> logFiles = listLogFiles(context);
        if (!logFiles.isEmpty()) {
            for (File logFile : logFiles) {
                logFile.delete();
            }
            ThreadSafeToast.toast(context, "Log deleted", Toast.LENGTH_LONG);
        }
        else {
            ThreadSafeToast.toast(context, "No logs to delete", Toast.LENGTH_LONG);
            fileDeleted = false;
        }
        return fileDeleted;
    }
    /**
     * True only means the file existed; the result of delete itself is not checked.
     */
    public static boolean deleteZipLog(String zipLogFile) {
        boolean fileDeleted = false;
        File logFile = new File(zipLogFile);
        if(logFile.exists()) {
            logFile.delete();
            fileDeleted = true;
        }
        return fileDeleted;
    }

    /**
     * Keeps whichever handler was the default when this one was constructed. It must therefore be
     * created before it is installed as the default if it is to chain to the previous handler.
     * When silent is true, exceptions are only logged and are not passed on.
     */
    public static class TalvariaUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

        private Context context;
        private Thread.UncaughtExceptionHandler defaultHandler;
        private boolean silent;
        public TalvariaUncaughtExceptionHandler(Context context, boolean silent) {
            this.context = context;
            this.silent = silent;
            this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            ExternalLogger.ex(context, "Uncaught exception handler caught exception", e);
            if(!this.silent)
                defaultHandler.uncaughtException(t, e);
        }
    }

    /**
     * Set the log level for redundant logging
     *
     * @param level
     *            The new log level. default: ExternalLogger.LEVEL_EXCEPTION
     */
    public static void setLogLevel(int level) {
        logLevel = level;
    }

    /**
     * Reads the console flag, keep times and target flags from SDK settings. A debug-signed build
     * always turns on both logcat and file. Otherwise file logging is on when logLevel is above 0
     * or the setting asks for it, so setLogLevel must be called before this for the level to
     * count.
     */
    public static void updateSettings(Context context) {
        logToConsole = SdkSettingUtil.getBooleanSetting(context, SdkSetting.LOG_TO_CONSOLE);
        setLogKeepTimes(SdkSettingUtil.getLongSetting(context, SdkSetting.KEEP_LOG_FILE_DAYS),
                SdkSettingUtil.getIntegerSetting(context, SdkSetting.EXTERNAL_LOG_FILE_DAYS_BACK));
        if(SystemUtils.isUsingDebugKey(context))
            setLogTargets(true, true);
        else {
            setLogTargets(
                SdkSettingUtil.getBooleanSetting(context, SdkSetting.LOG_TO_LOGCAT),
                logLevel > 0 //enable log to file if any level selected
                    || SdkSettingUtil.getBooleanSetting(context, SdkSetting.LOG_TO_FILE)
            );
        }
    }

    /**
     * Overwrites both targets together; no level is checked here.
     */
    public static void setLogTargets(boolean logToLogcat, boolean logToFile) {
        ExternalLogger.logToLogcat = logToLogcat;
        ExternalLogger.logToFile = logToFile;
    }

    public static void setLogKeepTimes(long keepLogFileDays, int externalLogFileDaysBack) {
        ExternalLogger.keepLogFileDays = keepLogFileDays;
        ExternalLogger.externalLogFileDaysBack = externalLogFileDaysBack;
    }

    /**
     * The name comes from the current date in the default zone, so writes move to a new file after
     * local midnight. That new file is what triggers cleanup in appendLog.
     */
    public static String getLogFileFullPath(Context context) {
        String fullPath = null;
        String logFolder = getLogFolder(context) + "/";
        DateFormat fileDateFormat = new SimpleDateFormat("yyyyMMdd");
        Date dateNow = Calendar.getInstance().getTime();
        String currentDate = fileDateFormat.format(dateNow);
        fullPath = logFolder + LOG_FILENAME + "_" + currentDate + ".log";
        return fullPath;
    }

    public static String getLogFolder(Context context) {
        return context.getApplicationContext().getExternalCacheDir().getPath();
    }

    /**
     * Returns an empty list, never null, when the folder cannot be listed. Only names made of
     * vanguard_, an eight-digit date and the log extension are kept, so zip archives in the same
     * folder are left out.
     */
    public static ArrayList<File> listLogFiles(Context context) {
        ArrayList<File> foundFiles = new ArrayList<>();
        String logFolder = getLogFolder(context);
        File path = new File(logFolder);
        File[] tmpFoundFiles = path.listFiles();
        if (tmpFoundFiles != null) {
            for (File file : tmpFoundFiles) {
                if(file.getName().matches(LOG_FILENAME+"_(19|20)\\d\\d(0[1-9]|1[012])(0[1-9]|[12][0-9]|3[01]).log"))
                    foundFiles.add(file);
            }
        }
        return foundFiles;
    }

    /**
     * Returns the epoch time in milliseconds that lies externalLogFileDaysBack days before now;
     * with the default of 99, that is 99 days back from the current moment.
     */
    public static long getExternalLogFileTimelimit(Context context) {
        Calendar calendar = new GregorianCalendar();
        calendar.add(Calendar.DATE, -externalLogFileDaysBack);
        return calendar.getTime().getTime();
    }

    /**
     * Each comma-separated entry becomes a File exactly as written, without any check that it
     * exists. Example: "a.log,b.log" gives two entries.
     */
    public static ArrayList<File> getExternalLogs(Context context, String externalLogFileSpec) {
        ArrayList<File> externalLogs = new ArrayList<>();
        try {
            for(String file : externalLogFileSpec.split(","))
                externalLogs.add(new File(file));
        } catch (Resources.NotFoundException e) {
            //do nothing
        }
        return externalLogs;
    }
}
