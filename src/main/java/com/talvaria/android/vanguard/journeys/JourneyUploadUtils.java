/*
 * Turns a stored journey into the text payload uploaded for it, in one of two layouts.
 * createV3CsvFileContent writes a line-based header block, followed by one comma-separated row per
 * pulse. The header block holds the token, journey id, device time, header keys and values, and an
 * optional appKeys line. createV4CsvFileContent instead writes pipe-separated records through
 * appendMetricRecord, in the order header, device state, start, pulses, extra metrics and stop.
 * Both read only the JourneyDataObject and their arguments. The optional context supplies the app
 * version in V3 and is passed to the error logger in V4.
 */
package com.talvaria.android.vanguard.journeys;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.talvaria.android.vanguard.dataobjects.JourneyDataObject;
import com.talvaria.android.vanguard.dataobjects.MetricDataObject;
import com.talvaria.android.vanguard.dataobjects.PulseDataObject;
import com.talvaria.android.vanguard.metrics.LNTMetricType;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.wunelliutilities.ConversionUtils;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.MathUtils;
import com.talvaria.android.wunelliutilities.StringUtils;

import java.util.ArrayList;
import java.util.TimeZone;

public class JourneyUploadUtils {

    /**
     * Null when the no-argument constructor is used; in that case the V3 header values carry no
     * app version entry.
     */
    private Context context;

    public JourneyUploadUtils() {
    }

    public JourneyUploadUtils(Context context) {
        this.context = context;
    }

    /**
     * Builds the CSV file content from the Pulses of the given journey, with the columns displayed below
     * |-----------------------------------------------------------------------------------------------------------------------------------------------------------|
     * |localdtm,latitude,longitude,speed,heading,haccuracy,altitude,batterylevel,batterycharging,batterychargingtype,batteryhealth,isscreenon,callstate,accessoryconnected|
     * |-----------------------------------------------------------------------------------------------------------------------------------------------------------|
     *
     * Expanded Header Information to be saved to the CSV file should always looks like
     * |------------------------------------------|
     * |[Token]                                   |
     * |[Journey ID]                              |
     * |[Device Current Time]                     |
     * |[Header Information Keys]                 |
     * |[Header Information Values]               |
     * |appKeys:"key1","key2","key3"              |
     * |[localdtm,latitude,longitude,speed,.....] |
     * |------------------------------------------|
     *
     * @param jdo the JourneyDataObject
     * @param token The user token
     * @return the string parsed CSV File data
     */
    public String createV3CsvFileContent(JourneyDataObject jdo, String token, long deviceCurrentTimeEpoch) {
        // Each line ends with the line.separator system property, so the separator follows the
        // platform running the code.
        StringBuilder resultStringBuilder = new StringBuilder();
        String headerInfo = "localdtm,latitude,longitude,speed,heading,haccuracy,altitude,batterylevel,batterycharging,batterychargingtype,batteryhealth,isscreenon,callstate,accessoryconnected";

        // The same null check on app keys controls the extra header column, the appKeys line and
        // the extra value on each pulse row, which keeps the three in step.
        if (jdo.getAppKeys() != null) {
            headerInfo = headerInfo + ",runningappkey";
        }

        resultStringBuilder.append(token).append(System.getProperty("line.separator"));

        //Generate the second line of CSV file (Journey ID)
        resultStringBuilder.append(String.valueOf(jdo.getJourneyId())).append(System.getProperty("line.separator"));

        //Generate the third line of CSV file (The device's current time)
        resultStringBuilder.append(ConversionUtils.EpochToLocalTime(deviceCurrentTimeEpoch, TimeZone.getDefault())).append(System.getProperty("line.separator"));

        //Construct Header Info Here
        String headerInfoKeys = "recordstarttype,recordstoptype,appversion,phonecallsmade,phonecallsreceived,platform,startpressdtm,stoppressdtm,journeyrole,locationorigin,locationdestination";
        // The keys line is followed by one line of values written in the same order.
        resultStringBuilder.append(String.valueOf(headerInfoKeys)).append(System.getProperty("line.separator"));

        resultStringBuilder.append(jdo.getRecordStartType()).append(",");
        resultStringBuilder.append(jdo.getRecordStopType()).append(",");

        if (context != null) {
            String versionNumber;
            try {
                // The version name comes from the package manager. If the package is not found,
                // SettingsUtils.getVersionCode is used instead.
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionNumber = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                ExternalLogger.ex(context, JourneyUploadUtils.class.getSimpleName(), "Unable to get version number from package manager", e);
                versionNumber = SettingsUtils.getVersionCode(context);
            }
            resultStringBuilder.append(versionNumber).append(",");
        }
        resultStringBuilder.append(String.valueOf(jdo.getPhoneCallsMade())).append(",");
        resultStringBuilder.append(String.valueOf(jdo.getPhoneCallsReceived())).append(",");
        resultStringBuilder.append("android,");
        // The start and stop press times are rendered in the journey's own start and end zones,
        // not in the device zone used for the third line.
        resultStringBuilder.append(ConversionUtils.EpochToLocalTime(jdo.getStartTime(), TimeZone.getTimeZone(jdo.getStartTimeZone()))).append(",");
        //Use the start timezone when no end timezone is set
        String timezone = !StringUtils.isNullOrWhiteSpace(jdo.getEndTimeZone()) ? jdo.getEndTimeZone() : jdo.getStartTimeZone();
        resultStringBuilder.append(ConversionUtils.EpochToLocalTime(jdo.getEndTime(), TimeZone.getTimeZone(timezone))).append(",");
        resultStringBuilder.append(String.valueOf(jdo.getJourneyRole())).append(",");
        resultStringBuilder.append(jdo.getStartLocality()).append(",");
        resultStringBuilder.append(jdo.getEndLocality());
        resultStringBuilder.append(System.getProperty("line.separator"));

        //Generate the rest of the Header
        if (jdo.getAppKeys() != null) {
            resultStringBuilder.append("appKeys:");
            for (int i=0; i<jdo.getAppKeys().size(); i++) {
                // Each key is wrapped in double quotes and the keys are comma-joined with nothing
                // after the last one, so keys x and y give appKeys:"x","y".
                String key = "\"" + jdo.getAppKeys().get(i) + "\"";
                resultStringBuilder.append(key);
                if (i < (jdo.getAppKeys().size() - 1))
                    resultStringBuilder.append(",");
            }
            resultStringBuilder.append(System.getProperty("line.separator"));
        }
        //End Header Information

        //Write the CSV Header
        resultStringBuilder.append(String.valueOf(headerInfo));
        resultStringBuilder.append(System.getProperty("line.separator"));

        //Generate the CSV file from the List of Pulses
        for (PulseDataObject pulse : jdo.getPulses()) {
            resultStringBuilder.append(pulse.getDateCreatedLocal()).append(",");
            // Latitude, longitude and speed are rounded to 6 decimal places; heading and altitude
            // are rounded to whole numbers with Math.round.
            resultStringBuilder.append(String.valueOf(MathUtils.RoundDouble(pulse.getLatitude(), 6))).append(",");
            resultStringBuilder.append(String.valueOf(MathUtils.RoundDouble(pulse.getLongitude(), 6))).append(",");
            resultStringBuilder.append(String.valueOf(MathUtils.RoundDouble(pulse.getSpeed(), 6))).append(",");
            resultStringBuilder.append(String.valueOf(Math.round(pulse.getHeading()))).append(",");
            resultStringBuilder.append(String.valueOf(pulse.getHorizontal_accuracy())).append(",");
            resultStringBuilder.append(String.valueOf(Math.round(pulse.getAltitude()))).append(",");
            resultStringBuilder.append(String.valueOf(pulse.getBattery_level())).append(",");
            resultStringBuilder.append(String.valueOf(pulse.getBattery_charging_state())).append(",");
            resultStringBuilder.append(String.valueOf(pulse.getBattery_charging_type())).append(",");
            resultStringBuilder.append(String.valueOf(pulse.getBattery_health())).append(",");
            resultStringBuilder.append(String.valueOf(pulse.getScreen_on())).append(",");
            resultStringBuilder.append(String.valueOf(pulse.getCall_state())).append(",");
            resultStringBuilder.append(String.valueOf(pulse.getAccessory_connected())).append(",");
            if (jdo.getAppKeys() != null)
                resultStringBuilder.append(",").append(String.valueOf(pulse.getCurrent_app()));
            resultStringBuilder.append(System.getProperty("line.separator"));
        }

        return resultStringBuilder.toString();
    }

    public String createV4CsvFileContent(JourneyDataObject jdo, ArrayList<MetricDataObject> metricList, String token, String deviceId, long deviceCurrentTime, TimeZone timezone) {
        StringBuilder resultStringBuilder = new StringBuilder();

        // The header and device-state records carry the device time in the caller's timezone. The
        // start record uses the journey's start time and start zone.
        appendMetricRecord(resultStringBuilder, deviceCurrentTime, timezone, LNTMetricType.HEADER, token, String.valueOf(jdo.getJourneyId()));
        // The device-state subfields are the device id, "android", the OS release, the build id,
        // the model, "android" again and the manufacturer.
        appendMetricRecord(resultStringBuilder, deviceCurrentTime, timezone, LNTMetricType.DEVICE_STATE, deviceId, "android", Build.VERSION.RELEASE, Build.ID, Build.MODEL, "android", Build.MANUFACTURER);
        appendMetricRecord(resultStringBuilder, jdo.getStartTime(), TimeZone.getTimeZone(jdo.getStartTimeZone()), LNTMetricType.START, String.valueOf(jdo.getRecordStartType()), jdo.getStartLocality());

        //Generate the CSV file from the List of Pulses
        long journeyEndTime = 0;
        for (PulseDataObject pulse : jdo.getPulses()) {

            if (journeyEndTime < pulse.getDateCreatedEpochUTC())
                journeyEndTime = pulse.getDateCreatedEpochUTC();

            // Each pulse record is stamped with that pulse's own time zone, so records from one
            // journey can carry different offsets.
            appendMetricRecord(resultStringBuilder, pulse.getDateCreatedEpochUTC(), TimeZone.getTimeZone(pulse.getTimeZone()),
                    LNTMetricType.PULSE,
                    String.valueOf(MathUtils.RoundDouble(pulse.getLatitude(), 6)),
                    String.valueOf(MathUtils.RoundDouble(pulse.getLongitude(), 6)),
                    String.valueOf(MathUtils.RoundDouble(pulse.getSpeed(), 6)),
                    String.valueOf(Math.round(pulse.getHeading())),
                    String.valueOf(pulse.getHorizontal_accuracy()),
                    String.valueOf(Math.round(pulse.getAltitude()))
            );

        }

        // Metric names are mapped to record types by LNTMetricType.typeFromStringCode, and each
        // metric keeps its own time and zone.
        for (MetricDataObject metric : metricList) {
            appendMetricRecord(resultStringBuilder, metric.getMetricDateTime(), metric.getMetricTimeZone(),
                    LNTMetricType.typeFromStringCode(metric.getMetricName()), metric.getMetricValue());
        }

        TimeZone tz;
        long endTime;
        // Both branches pick the stop time the same way: the stored end time when it is positive,
        // otherwise the latest pulse time. For example, an end time of 0 with pulses at 1000 and
        // 2500 gives 2500. Only the zone and the logged error differ between the branches.
        if (!StringUtils.isNullOrWhiteSpace(jdo.getEndTimeZone())) {
            tz = TimeZone.getTimeZone(jdo.getEndTimeZone());
            endTime = jdo.getEndTime() > 0 ? jdo.getEndTime() : journeyEndTime;
        } else {
            ExternalLogger.e(context, JourneyUploadUtils.class.getSimpleName(), "Journey " + jdo.getJourneyId() + " has no end timezone, using start timezone of " + jdo.getStartTimeZone());
            tz = TimeZone.getTimeZone(jdo.getStartTimeZone());
            endTime = jdo.getEndTime() > 0 ? jdo.getEndTime() : journeyEndTime;
        }

        appendMetricRecord(resultStringBuilder, endTime, tz, LNTMetricType.STOP, String.valueOf(jdo.getRecordStopType()), jdo.getEndLocality(), String.valueOf(jdo.getJourneyRole()));

        return resultStringBuilder.toString();
    }

    /**
     * Writes one record as the local time, "|", the type code, "|", then the comma-joined
     * subfields and a line separator.
     */
    private static void appendMetricRecord(StringBuilder stringBuilder, long timeStamp, TimeZone timezone, LNTMetricType eventType, String...subfields) {

        // A null builder makes the call do nothing.
        if (stringBuilder == null)
            return;

        stringBuilder.append(ConversionUtils.EpochToLocalTime(timeStamp, timezone)).append("|").append(eventType.getCode()).append("|");
        for (int i=0; i<subfields.length; i++) {
            // Uri.encode percent-encodes each subfield but leaves commas as they are. A "|" inside
            // a value therefore becomes %7C and cannot be mistaken for the record delimiter, and
            // "New York" becomes "New%20York".
            String fieldValue = Uri.encode(subfields[i], ",");
            // No comma follows the last subfield, and a call with no subfields ends right after
            // the second "|".
            stringBuilder.append(fieldValue).append((i<subfields.length-1) ? "," : "");
        }
        stringBuilder.append(System.getProperty("line.separator"));

    }
}
