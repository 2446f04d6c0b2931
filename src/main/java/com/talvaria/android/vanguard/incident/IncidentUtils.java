/*
 * Static helpers that manage incident records through the app's content provider, together with
 * the files for each incident kept in a per-incident folder under the external cache directory.
 * Rows are keyed by id in column a, and most updates, the delete and the current-incident query
 * also require column j to match the active user's id. createIncident makes the folder and inserts
 * an in-progress row, the update methods change fields or status, and completeIncident marks the
 * row ready. Images are taken into a temporary file and renamed to numbered jpg names, and
 * addIncidentGPSData writes gpsdata.txt from journey pulses around the incident time.
 */
package com.talvaria.android.vanguard.incident;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ResultReceiver;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.talvaria.android.vanguard.base.AsyncServiceBase;
import com.talvaria.android.vanguard.dataobjects.IncidentDataObject;
import com.talvaria.android.vanguard.dataobjects.PulseDataObject;
import com.talvaria.android.vanguard.notifications.PermissionsNotification;
import com.talvaria.android.vanguard.permissions.Permissions;
import com.talvaria.android.vanguard.sqlite.ContentProviderVanguard;
import com.talvaria.android.vanguard.sqlite.ProviderPulses;
import com.talvaria.android.vanguard.sqlite.TableHelperPulses;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.FileUtils;
import com.talvaria.android.wunelliutilities.MathUtils;
import com.talvaria.android.wunelliutilities.StringUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class IncidentUtils {

    /**
     * Incident type codes stored in column i; the single-id createIncident overload uses the
     * accident type.
     */
    public static final int INCIDENT_TYPE_ACCIDENT = 0;
    public static final int INCIDENT_TYPE_BREAKDOWN = 1;
    public static final int INCIDENT_TYPE_THEFT = 2;

    /**
     * Status codes stored in column g. This class writes IN_PROGRESS on insert and READY in
     * completeIncident; any other value arrives through updateIncidentStatus from the caller.
     */
    public static final int INCIDENT_IN_PROGRESS = 1;
    public static final int INCIDENT_READY = 2;
    public static final int INCIDENT_PROCESSED = 3;
    public static final int INCIDENT_SENDING = 4;
    public static final int INCIDENT_SENT = 5;

    // Incident table columns: a = id, b = customer name, c = customer contact, d = latitude,
    // e = longitude, f = notes, g = status, h = last send attempt, i = incident type,
    // j = user id, k = local incident time, l = notified time

    public static void deleteIncidentImage(Context context, long id, int imageID) {
        // The path is built by getIncidentImagePath, so this targets the same file that
        // renameTempIncidentImage produced. A missing file is a no-op, and the log line follows
        // the delete call whatever delete returns.
        String path = getIncidentImagePath(context, id, imageID);
        File targetFile = new File(path);
        if (targetFile.exists()) {
            targetFile.delete();
            ExternalLogger.d(context, "Image deleted");
        }
    }

    /**
     * Unlike the other updates, this matches on id alone and not on the active user; true means at
     * least one row changed.
     */
    public static boolean updateIncidentLocation(Context context, long id, double latitude, double longitude) {

        ContentValues values = new ContentValues();
        values.put("d", latitude);
        values.put("e", longitude);

        // The long id is concatenated straight into the selection, so no selection arguments are
        // passed.
        String where = "a = " + id;

        int result = context.getContentResolver().update(ContentProviderVanguard.CONTENT_URI_INCIDENT,values,where,null);

        if (result > 0) {
            return true;
        }

        return false;
    }

    /**
     * The receiver travels as an Intent extra under AsyncServiceBase.TAG_SERVICE_RECEIVER for
     * ServiceIncidentProcessor to read.
     */
    public static void processIncidents(Context context, ResultReceiver receiver) {
        Intent intent = new Intent(context, ServiceIncidentProcessor.class);
        intent.putExtra(AsyncServiceBase.TAG_SERVICE_RECEIVER, receiver);
        context.startService(intent);
    }

    /**
     * Setting READY takes the row out of getCurrentIncident's results, because that query only
     * selects IN_PROGRESS. The match is on id only, without the user check.
     */
    public static boolean completeIncident(Context context, long id) {
        ContentValues values = new ContentValues();
        values.put("g", IncidentUtils.INCIDENT_READY);

        String where = "a = " + id;

        int result = context.getContentResolver().update(ContentProviderVanguard.CONTENT_URI_INCIDENT,values,where,null);

        if (result > 0) {
            return true;
        }

        return false;
    }

    public static boolean createIncident(Context context, long id) {
        // 255 for latitude and longitude is the same value getCurrentIncident substitutes for a
        // null coordinate. Strings default to empty and the notified time defaults to 0.
        return createIncident(context, id, INCIDENT_TYPE_ACCIDENT, "", "", "", 255,255,"",0);
    }

    public static boolean createIncident(Context context, long id, int type, String customerName, String customerContact, String notes, double latitude, double longitude, String incidentLocalTime, long incidentNotifiedTime) {
        // When external storage is not mounted this returns false without touching the database.
        // Otherwise it returns true whatever the insert does.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            File root = new File(IncidentUtils.getIncidentRoot(context, id));
            if (!root.exists()) {
                root.mkdirs();
                // The .nomedia file goes in the external cache root, not in the incident folder.
                // It is only checked when a new incident folder has to be created.
                File newOneNoMedia = new File(context.getExternalCacheDir().getPath() + File.separator + ".nomedia");
                if (!newOneNoMedia.exists()) {
                    try {
                        // An IOException here is ignored and the row is still inserted. A
                        // SecurityException shows the permissions notification instead.
                        newOneNoMedia.createNewFile();
                    } catch (IOException e) {
                    } catch (SecurityException e) {
                        PermissionsNotification notification = new PermissionsNotification(context);
                        notification.show();
                    }
                }
            }

            ContentValues values = new ContentValues();
            values.put("a", id);
            values.put("b", customerName);
            values.put("c", customerContact);
            values.put("f", notes);
            values.put("d", latitude);
            values.put("e", longitude);
            values.put("i", type);
            values.put("g", IncidentUtils.INCIDENT_IN_PROGRESS);
            values.put("k", incidentLocalTime);
            values.put("l", incidentNotifiedTime);
            // The row is tagged with the active user so that the user-scoped updates, delete and
            // current-incident query can find it later.
            values.put("j", UserUtils.getActiveUserId(context));

            context.getContentResolver().insert(ContentProviderVanguard.CONTENT_URI_INCIDENT, values);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Overwrites every editable field but leaves status, id and user untouched. A row owned by
     * another user is not matched, so it stays unchanged and the method returns false.
     */
    public static boolean updateIncident(Context context, long id, int type, String customerName, String customerContact, String notes, double latitude, double longitude, String incidentLocalTime,long incidentTimeNotified) {
        ContentValues values = new ContentValues();
        values.put("b", customerName);
        values.put("c", customerContact);
        values.put("f", notes);
        values.put("d", latitude);
        values.put("e", longitude);
        values.put("i", type);
        values.put("k", incidentLocalTime);
        values.put("l", incidentTimeNotified);

        String where = "a = " + id + " AND j = " + UserUtils.getActiveUserId(context);

        int result = context.getContentResolver().update(ContentProviderVanguard.CONTENT_URI_INCIDENT,values,where,null);

        if (result > 0) {
            return true;
        }

        return false;
    }

    /**
     * Any int is written as the status; nothing limits it to the constants above. The match is
     * scoped to the active user.
     */
    public static boolean updateIncidentStatus(Context context, long id, int status) {
        ContentValues values = new ContentValues();
        values.put("g", status);
        String where = "a = " + id + " AND j = " + UserUtils.getActiveUserId(context);

        int result = context.getContentResolver().update(ContentProviderVanguard.CONTENT_URI_INCIDENT,values,where,null);

        if (result > 0) {
            return true;
        }

        return false;
    }

    /**
     * Column h is read back by getCurrentIncident as the last process time, with null there
     * turning into 0.
     */
    public static boolean updateIncidentAttemptTime(Context context, long id, long time) {
        ContentValues values = new ContentValues();
        values.put("h", time);
        String where = "a = " + id + " AND j = " + UserUtils.getActiveUserId(context);

        int result = context.getContentResolver().update(ContentProviderVanguard.CONTENT_URI_INCIDENT,values,where,null);

        if (result > 0) {
            return true;
        }

        return false;
    }

    public static IncidentDataObject getCurrentIncident(Context context) {
        // Returns null when the active user has no IN_PROGRESS incident. If several match, the
        // first row in the provider's order is used, since no sort order is given.
        IncidentDataObject incident = null;

        String where = "g = " + IncidentUtils.INCIDENT_IN_PROGRESS + " and j = " + UserUtils.getActiveUserId(context);

        Cursor c = context.getContentResolver().query(ContentProviderVanguard.CONTENT_URI_INCIDENT, null, where , null, null);

        // The cursor is used without a null check. Any exception while reading columns is
        // swallowed, so the returned object may be only partly filled.
        if (c.moveToFirst()) {
            try {
                incident = new IncidentDataObject();
                incident.setId(c.getLong(c.getColumnIndex("a")));
                incident.setStatus(c.getInt(c.getColumnIndex("g")));
                incident.setCustomerName(c.getString(c.getColumnIndex("b")));
                incident.setCustomerContact(c.getString(c.getColumnIndex("c")));
                incident.setNotes(c.getString(c.getColumnIndex("f")));
                // Null coordinates become 255, the same value createIncident uses as its default.
                incident.setLatitude(c.isNull(c.getColumnIndex("d")) ? 255 : c.getDouble(c.getColumnIndex("d")));
                incident.setLongitude(c.isNull(c.getColumnIndex("e")) ? 255 : c.getDouble(c.getColumnIndex("e")));
                incident.setIncidentTimeLocal(c.getString(c.getColumnIndex("k")));
                incident.setIncidentTimeNotified(c.getLong(c.getColumnIndex("l")));
                incident.setIncidentType(c.getInt(c.getColumnIndex("i")));
                incident.setLastProcessTime(c.isNull(c.getColumnIndex("h")) ? 0 : c.getLong(c.getColumnIndex("h")));
            } catch (Exception ex) {

            }
        }
        c.close();
        return incident;
    }

    public static boolean addIncidentGPSData(Context context, long id, long journeyID, long incidentEpoch) {
        File gpsFile;

        // Requires permissions, mounted storage and an existing incident folder, which
        // createIncident or createTemporaryIncidentImageFile create. It does not create the folder
        // itself.
        if(!Permissions.check(context))
        {
            ExternalLogger.e(context, "Unable to save incident GPS data. Permissions error");
            return false;
        }

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File root = new File(IncidentUtils.getIncidentRoot(context, id));
            if (!root.exists()) {
                ExternalLogger.e(context, String.format("Unable to save incident GPS data for incident ID %1$s as incident root folder does not exist at %2$s", String.valueOf(id), root.getAbsolutePath()));
                return false;
            }
        }
        else
        {
            ExternalLogger.e(context, "Unable to save incident GPS data as external storage is not mounted");
            return false;
        }

        ArrayList<PulseDataObject> incidentData = new ArrayList<PulseDataObject>();

        // Pulses within 30 seconds either side of the incident
        String where = "d >= " + (incidentEpoch - 30000) + " AND d <= " + (incidentEpoch + 30000);

        // Pulses are read through the journey-specific provider URI, formed as the
        // pulses-for-journey path, a slash, then journeyID.
        Cursor cursor = context.getContentResolver().query(Uri.parse(ProviderPulses.getGetPulsesForJourney(context) + "/" + journeyID), TableHelperPulses.AVAILABLE_COLUMNS, where, null, null);

        // Latch flag: once it is cleared, every remaining pulse is written with -1 whatever column
        // t holds.
        boolean screenOnOff = true;
        String appName = SdkSettingUtil.getStringSetting(context, SdkSetting.APP_NAME);
        // The list index is the app key written for each pulse. Index 0 is "ScreenOff", index 1 is
        // the configured app name, and each new name is appended with the next index.
        ArrayList<String> apps = new ArrayList<>();
        apps.add("ScreenOff");
        apps.add(appName);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        PulseDataObject tmp = new PulseDataObject();
                        tmp.setPulseId(cursor.getLong(cursor.getColumnIndex("_id")));
                        tmp.setLatitude(cursor.getDouble(cursor.getColumnIndex("b")));
                        tmp.setLongitude(cursor.getDouble(cursor.getColumnIndex("c")));
                        tmp.setDateCreatedEpochUTC(cursor.getLong(cursor.getColumnIndex("d")));
                        tmp.setDateCreatedLocal(cursor.getString(cursor.getColumnIndex("e")));
                        tmp.setTimeZone(cursor.getString(cursor.getColumnIndex("f")));
                        tmp.setSpeed(cursor.getDouble(cursor.getColumnIndex("g")));
                        tmp.setHeading(cursor.getDouble(cursor.getColumnIndex("h")));
                        tmp.setHorizontal_accuracy(cursor.getInt(cursor.getColumnIndex("i")));
                        tmp.setAltitude(cursor.getDouble(cursor.getColumnIndex("j")));
                        tmp.setBattery_level(cursor.getInt(cursor.getColumnIndex("k")));
                        tmp.setBattery_charging_state(cursor.getInt(cursor.getColumnIndex("l")));
                        tmp.setBattery_charging_type(cursor.getInt(cursor.getColumnIndex("m")));
                        tmp.setBattery_health(cursor.getInt(cursor.getColumnIndex("n")));
                        tmp.setScreen_on(cursor.getInt(cursor.getColumnIndex("o")));
                        tmp.setCall_state(cursor.getInt(cursor.getColumnIndex("p")));
                        tmp.setAccessory_connected(cursor.getInt(cursor.getColumnIndex("q")));

                        if (screenOnOff == false) {
                            tmp.setCurrent_app(-1);
                        } else {
                            String runningApp = cursor.getString(cursor.getColumnIndex("t"));
                            // A blank running app gets key 0, the same index as "ScreenOff" in the
                            // apps list.
                            if (StringUtils.isNullOrWhiteSpace(runningApp)) {
                                tmp.setCurrent_app(0);
                            } else {
                                // A value of "-1" clears the latch, so this pulse and all later
                                // ones in the window get key -1.
                                if (runningApp.equals("-1")) {
                                    screenOnOff = false;
                                    tmp.setCurrent_app(-1);
                                } else if (runningApp.equals(appName)) {
                                    tmp.setCurrent_app(1);
                                } else if (apps.contains(runningApp)) {
                                    tmp.setCurrent_app(apps.indexOf(runningApp));
                                } else {
                                    tmp.setCurrent_app(apps.size());
                                    apps.add(runningApp);
                                }
                            }
                        }

                        incidentData.add(tmp);

                        cursor.moveToNext();
                    }

                }
            } finally {
                cursor.close();
            }
        }

        // incidentData is never null here. An empty window only logs a warning and returns true
        // without writing a file.
        if (incidentData == null || incidentData.isEmpty()) {
            ExternalLogger.w(context, String.format("Unable to save incident GPS data as there are no pulses to record! Incident ID %1$s on Journey ID %2$s", String.valueOf(id), String.valueOf(journeyID)));
            return true;
        }

        // The file is opened with append set to false, so each call replaces any earlier
        // gpsdata.txt for this incident.
        gpsFile = new File(IncidentUtils.getIncidentRoot(context, id) + File.separator + "gpsdata.txt");

        BufferedWriter bufferedWriter = null;
        try {
            FileWriter fileWriter = new FileWriter(gpsFile.getAbsoluteFile(), false);
            bufferedWriter = new BufferedWriter(fileWriter);

            if (apps != null) {
                // The header line looks like appKeys:"ScreenOff","App","Maps". A key's position in
                // this list is the runningappkey value written in each row below.
                bufferedWriter.append("appKeys:");
                for (int i = 0; i < apps.size(); i++) {
                    bufferedWriter.append(("\"" + apps.get(i) + "\""));
                    if (i < (apps.size() - 1))
                        bufferedWriter.append(",");
                }
                bufferedWriter.newLine();
            }


            // The column names must stay in the same order as the appends in the loop below.
            bufferedWriter.append("localdtm,latitude,longitude,speed,heading,haccuracy,altitude,batterylevel,batterycharging,batterychargingtype,batteryhealth,isscreenon,callstate,accessoryconnected,runningappkey");
            bufferedWriter.newLine();

            for (PulseDataObject obj : incidentData) {
                bufferedWriter.append(obj.getDateCreatedLocal() + ",");
                // Latitude and longitude are rounded to 6 decimals by MathUtils.RoundDouble.
                // Altitude is rounded to a whole number by Math.round, and speed and heading are
                // written with default double formatting.
                bufferedWriter.append(MathUtils.RoundDouble(obj.getLatitude(), 6) + ",");
                bufferedWriter.append(MathUtils.RoundDouble(obj.getLongitude(), 6) + ",");
                bufferedWriter.append(obj.getSpeed() + ",");
                bufferedWriter.append(obj.getHeading() + ",");
                bufferedWriter.append(obj.getHorizontal_accuracy() + ",");
                bufferedWriter.append(String.valueOf(Math.round(obj.getAltitude())) + ",");
                bufferedWriter.append(String.valueOf(obj.getBattery_level()) + ",");
                bufferedWriter.append(String.valueOf(obj.getBattery_charging_state()) + ",");
                bufferedWriter.append(String.valueOf(obj.getBattery_charging_type()) + ",");
                bufferedWriter.append(String.valueOf(obj.getBattery_health()) + ",");
                bufferedWriter.append(String.valueOf(obj.getScreen_on()) + ",");
                bufferedWriter.append(String.valueOf(obj.getCall_state()) + ",");
                bufferedWriter.append(String.valueOf(obj.getAccessory_connected()) + ",");

                bufferedWriter.append(String.valueOf(obj.getCurrent_app()));
                bufferedWriter.newLine();
            }

            // Closing flushes the buffer. On an IOException the writer is closed quietly and false
            // is returned, so the file may hold only part of the data.
            bufferedWriter.close();
        } catch (IOException ioex) {
            ExternalLogger.ex(context, "IO Exception while writing incident GPS data to " + gpsFile.getAbsolutePath(), ioex);
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                }
            }
            return false;
        }

        return true;
    }

    public static boolean deleteIncident(Context context, long id) {

        // Returns false on a permission failure before anything is deleted.
        if(!Permissions.check(context))
        {
            ExternalLogger.e(context, "Unable to delete incident. Permissions error");
            return false;
        }

        String where = "a = " + id + " AND j = " + UserUtils.getActiveUserId(context);
        // Only a row owned by the active user is deleted. The result depends only on this count,
        // not on the file removal below.
        int count = context.getContentResolver().delete(ContentProviderVanguard.CONTENT_URI_INCIDENT, where, null);

        // Jpg files are removed even when no row was deleted. gpsdata.txt and any .tmp files
        // remain, so the folder is not empty afterwards.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File root = new File(IncidentUtils.getIncidentRoot(context, id));
            if (root.isDirectory()) {
                String[] fileList = root.list();

                for (int i = 0; i < fileList.length; i++) {
                    File file = new File(root, fileList[i]);
                    // Only files whose extension matches ".jpg" (dot included, any case) are
                    // removed. Other files and the folder itself stay.
                    if (FileUtils.getExtensionFromPath(file.getPath()).equalsIgnoreCase(".jpg")) {
                        file.delete();
                    }
                }
            }
        }

        if (count > 0) {
            return true;
        }

        return false;
    }

    public static boolean deleteIncidentFolder(Context context, long id) {
        // File.delete removes a directory only when it is empty. This returns false while
        // gpsdata.txt, temporary files or images remain.
        File incidentRoot = new File(IncidentUtils.getIncidentRoot(context, id));
        return incidentRoot.delete();
    }

    public static int getNextIncidentImageNumber(Context context, long id) {
        // Returns -1 when permissions fail, storage is not mounted or the folder is missing.
        // Otherwise it returns the first number from 1 up with no matching image file.
        int number = -1;

        if(!Permissions.check(context))
        {
            ExternalLogger.e(context, "Unable to get next incident image. Permissions error");
            return number;
        }

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File incidentRoot = new File(IncidentUtils.getIncidentRoot(context, id));
            if (incidentRoot.isDirectory()) {
                File dest;
                number = 1;

                do
                {
                    // The name must match getIncidentImagePath. With _1 and _2 present the result
                    // is 3; with only _2 present the result is 1, because the scan stops at the
                    // first gap.
                    dest = new File(incidentRoot + File.separator + "Incident_" + id + "_" + number + ".jpg");
                    if (dest.exists()) {
                        number++;
                    } else {
                        break;
                    }

                } while(true);
            }
        }

        return number;
    }

    public static File createTemporaryIncidentImageFile(Context context, long id) throws IOException {
        // Returns null when the permission check fails or storage is not mounted. An IOException
        // from createTempFile propagates to the caller.
        File temp = null;

        if(!Permissions.check(context))
        {
            ExternalLogger.e(context, "Unable to create image incident file. Permissions error");
            return temp;
        }

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            File root = new File(IncidentUtils.getIncidentRoot(context, id));
            // Creates the folder and the cache-root .nomedia in the same way createIncident does,
            // with IOException ignored.
            if (!root.exists()) {
                root.mkdirs();
                File newOneNoMedia = new File(context.getExternalCacheDir().getPath() + File.separator + ".nomedia");
                if (!newOneNoMedia.exists()) {
                    try {
                        newOneNoMedia.createNewFile();
                    } catch (IOException e) {

                    }
                }
            }

            // A null suffix makes createTempFile use ".tmp", which renameTempIncidentImage
            // requires before it will rename.
            temp = File.createTempFile("tempimage", null, root);
        }

        return temp;
    }

    public static void deleteTemporaryIncidentImageFile(Context context, File source) throws IOException {
        // A source that no longer exists is a no-op.
        if (source.exists())
            source.delete();
    }

    public static boolean renameTempIncidentImage(Context context, File source, long incidentID, int imageID) {
        // Returns true only when the source exists and ends in ".tmp". The result of renameTo does
        // not affect the value returned.
        if (source.exists()) {
            if (source.getAbsolutePath().endsWith(".tmp")) {
                String destination = getIncidentImagePath(context, incidentID, imageID);

                File destFile = new File(destination);
                source.renameTo(destFile);
                return true;
            }
        }
        return false;
    }

    public static String getIncidentImagePath(Context context, long id, int imageID) {
        // For example, id 7 and imageID 2 give <external cache>/Incident_7/Incident_7_2.jpg.
        return getIncidentRoot(context, id) + File.separator + "Incident_" + id + "_" + imageID + ".jpg";
    }

    public static String getIncidentRoot(Context context, long id) {
        // Every incident path in this class is built from this folder inside the app's external
        // cache directory.
        return context.getExternalCacheDir().getPath() + File.separator + "Incident_" + id;
    }

}
