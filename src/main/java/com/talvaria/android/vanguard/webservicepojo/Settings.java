/*
 * Holds a configuration payload as plain fields that Gson fills from JSON by field name, with a
 * getter and setter for each field. Every field carries @Expose, so the object maps the same way
 * whether or not Gson is told to skip fields without that annotation. No method validates or
 * converts anything: each getter returns the stored field and each setter overwrites it. A key
 * missing from the JSON leaves its field at the Java default (0, 0.0, false or null), except
 * collecttrips, which starts as true.
 */
package com.talvaria.android.vanguard.webservicepojo;

import com.google.gson.annotations.Expose;

/**
 * Gson builds this class through its implicit no-argument constructor, so field initializers such
 * as the one on collecttrips run before JSON values are applied.
 */
public class Settings {

    @Expose
    private String accidentphone;
    @Expose
    private boolean adnaenabled;
    @Expose
    private int adnajourneydelay;
    @Expose
    private int adnanotificationhour;
    @Expose
    private boolean adnapostthreshold;

    @Expose
    private int autostartdistance;
    @Expose
    private double autostartminspeed;

    @Expose
    private double autostopminspeed;
    @Expose
    private int autostoptime;

    @Expose
    private String breakdownphone;

    /**
     * csemail, csphone and csweb are stored as raw strings; nothing in this class checks their
     * format.
     */
    @Expose
    private String csemail;
    @Expose
    private String csphone;
    @Expose
    private String csweb;

    @Expose
    private int deceleventdistance;
    @Expose
    private int deceleventidletime;
    /**
     * deceleventthreshold is a double while the two decelevent fields above it are ints, so only
     * this one accepts fractional JSON numbers.
     */
    @Expose
    private double deceleventthreshold;

    /**
     * Unlike the other fields these two names are camelCase, so under Gson's default naming the
     * JSON key must match this exact capitalization, e.g. gForceThreshold12VDevice rather than
     * gforcethreshold12vdevice.
     */
    @Expose
    private double gForceThreshold12VDevice;
    @Expose
    private double gForceThresholdVanguard;

    /**
     * Both timestamp fields are kept as unparsed strings; this class never reads them as dates, so
     * their format is whatever the JSON sends.
     */
    @Expose
    private String latesthtmltimestamp;

    @Expose
    private int loglevel;

    @Expose
    private int minaccuracyandroid;

    /**
     * Android and iOS accuracy values arrive side by side; nothing here selects between
     * minaccuracyandroid and minaccuracyios.
     */
    @Expose
    private int minaccuracyios;

    @Expose
    private int minaccuracypercent;

    @Expose
    private int minaccuratepulsegrouping;

    @Expose
    private int minjourneydistance;

    @Expose
    private int minjourneyduration;

    @Expose
    private int minjourneypulsescount;

    @Expose
    private double minjourneyspeed;

    /**
     * Stored as one string; this class does not split or interpret the order it lists.
     */
    @Expose
    private String revgeocodelocalityresolveorder;

    @Expose
    private String theftphone;

    /**
     * The three numbered thresholds are independent ints; no method checks that they are in any
     * order relative to each other.
     */
    @Expose
    private int threshold1;
    @Expose
    private int threshold2;
    @Expose
    private int threshold3;
    @Expose
    private int thresholdmindays;
    @Expose
    private int thresholdminjourneys;

    @Expose
    private String timestamp;

    /**
     * The true initializer holds because Gson constructs through the no-argument constructor, so a
     * payload without collecttrips leaves getCollectTrips() returning true, while an explicit
     * false still overrides it.
     */
    @Expose
    private boolean collecttrips = true;

    /**
     * @return The accidentphone
     */
    public String getAccidentphone() {
        // Returns null when the JSON omitted the key or held null, as does every String getter in
        // this class.
        return accidentphone;
    }

    /**
     * @param accidentphone The accidentphone
     */
    public void setAccidentphone(String accidentphone) {
        // Setters only replace the field with no validation, so an empty string or null is stored
        // as given.
        this.accidentphone = accidentphone;
    }

    /**
     * @return The adnaenabled
     */
    public boolean isAdnaenabled() {
        return adnaenabled;
    }

    /**
     * @param adnaenabled The adnaenabled
     */
    public void setAdnaenabled(boolean adnaenabled) {
        this.adnaenabled = adnaenabled;
    }

    /**
     * @return The adnajourneydelay
     */
    public int getAdnajourneydelay() {
        return adnajourneydelay;
    }

    /**
     * @param adnajourneydelay The adnajourneydelay
     */
    public void setAdnajourneydelay(int adnajourneydelay) {
        this.adnajourneydelay = adnajourneydelay;
    }

    /**
     * @return The adnanotificationhour
     */
    public int getAdnanotificationhour() {
        return adnanotificationhour;
    }

    /**
     * @param adnanotificationhour The adnanotificationhour
     */
    public void setAdnanotificationhour(int adnanotificationhour) {
        // No range is enforced here or in any other int setter; negative or very large values are
        // stored as given.
        this.adnanotificationhour = adnanotificationhour;
    }

    /**
     * @return The adnapostthreshold
     */
    public boolean isAdnapostthreshold() {
        return adnapostthreshold;
    }

    /**
     * @param adnapostthreshold The adnapostthreshold
     */
    public void setAdnapostthreshold(boolean adnapostthreshold) {
        this.adnapostthreshold = adnapostthreshold;
    }

    /**
     * @return The autostartdistance
     */
    public int getAutostartdistance() {
        return autostartdistance;
    }

    /**
     * @param autostartdistance The autostartdistance
     */
    public void setAutostartdistance(int autostartdistance) {
        this.autostartdistance = autostartdistance;
    }

    /**
     * @return The autostartminspeed
     */
    public double getAutostartminspeed() {
        return autostartminspeed;
    }

    /**
     * @param autostartminspeed The autostartminspeed
     */
    public void setAutostartminspeed(double autostartminspeed) {
        this.autostartminspeed = autostartminspeed;
    }

    /**
     * @return The autostopminspeed
     */
    public double getAutostopminspeed() {
        return autostopminspeed;
    }

    /**
     * @param autostopminspeed The autostopminspeed
     */
    public void setAutostopminspeed(double autostopminspeed) {
        this.autostopminspeed = autostopminspeed;
    }

    /**
     * @return The autostoptime
     */
    public int getAutostoptime() {
        return autostoptime;
    }

    /**
     * @param autostoptime The autostoptime
     */
    public void setAutostoptime(int autostoptime) {
        this.autostoptime = autostoptime;
    }

    /**
     * @return The breakdownphone
     */
    public String getBreakdownphone() {
        return breakdownphone;
    }

    /**
     * @param breakdownphone The breakdownphone
     */
    public void setBreakdownphone(String breakdownphone) {
        this.breakdownphone = breakdownphone;
    }

    /**
     * @return The csemail
     */
    public String getCsemail() {
        return csemail;
    }

    /**
     * @param csemail The csemail
     */
    public void setCsemail(String csemail) {
        this.csemail = csemail;
    }

    /**
     * @return The csphone
     */
    public String getCsphone() {
        return csphone;
    }

    /**
     * @param csphone The csphone
     */
    public void setCsphone(String csphone) {
        this.csphone = csphone;
    }

    /**
     * @return The csweb
     */
    public String getCsweb() {
        return csweb;
    }

    /**
     * @param csweb The csweb
     */
    public void setCsweb(String csweb) {
        this.csweb = csweb;
    }

    /**
     * @return The deceleventdistance
     */
    public int getDeceleventdistance() {
        return deceleventdistance;
    }

    /**
     * @param deceleventdistance The deceleventdistance
     */
    public void setDeceleventdistance(int deceleventdistance) {
        this.deceleventdistance = deceleventdistance;
    }

    /**
     * @return The deceleventidletime
     */
    public int getDeceleventidletime() {
        return deceleventidletime;
    }

    /**
     * @param deceleventidletime The deceleventidletime
     */
    public void setDeceleventidletime(int deceleventidletime) {
        this.deceleventidletime = deceleventidletime;
    }

    /**
     * @return The deceleventthreshold
     */
    public double getDeceleventthreshold() {
        return deceleventthreshold;
    }

    /**
     * @param deceleventthreshold The deceleventthreshold
     */
    public void setDeceleventthreshold(double deceleventthreshold) {
        this.deceleventthreshold = deceleventthreshold;
    }

    /**
     * The accessors spell GForce with a capital G while the field starts lowercase; Gson reads the
     * field directly, so accessor naming does not affect JSON mapping.
     */
    public double getGForceThreshold12VDevice() {
        return gForceThreshold12VDevice;
    }

    public void setGForceThreshold12VDevice(double gForceThreshold12VDevice) {
        this.gForceThreshold12VDevice = gForceThreshold12VDevice;
    }

    public double getGForceThresholdVanguard() {
        return gForceThresholdVanguard;
    }

    public void setGForceThresholdVanguard(double gForceThresholdVanguard) {
        this.gForceThresholdVanguard = gForceThresholdVanguard;
    }

    public String getLatesthtmltimestamp() {
        return latesthtmltimestamp;
    }

    public void setLatesthtmltimestamp(String latesthtmltimestamp) {
        this.latesthtmltimestamp = latesthtmltimestamp;
    }

    public int getLoglevel() {
        return loglevel;
    }

    public void setLoglevel(int loglevel) {
        this.loglevel = loglevel;
    }

    public int getMinaccuracyandroid() {
        return minaccuracyandroid;
    }

    public void setMinaccuracyandroid(int minaccuracyandroid) {
        this.minaccuracyandroid = minaccuracyandroid;
    }

    public int getMinaccuracyios() {
        return minaccuracyios;
    }

    public void setMinaccuracyios(int minaccuracyios) {
        this.minaccuracyios = minaccuracyios;
    }

    public int getMinaccuracypercent() {
        return minaccuracypercent;
    }

    public void setMinaccuracypercent(int minaccuracypercent) {
        this.minaccuracypercent = minaccuracypercent;
    }

    public int getMinaccuratepulsegrouping() {
        return minaccuratepulsegrouping;
    }

    public void setMinaccuratepulsegrouping(int minaccuratepulsegrouping) {
        this.minaccuratepulsegrouping = minaccuratepulsegrouping;
    }

    public int getMinjourneydistance() {
        return minjourneydistance;
    }

    public void setMinjourneydistance(int minjourneydistance) {
        this.minjourneydistance = minjourneydistance;
    }

    public int getMinjourneyduration() {
        return minjourneyduration;
    }

    public void setMinjourneyduration(int minjourneyduration) {
        this.minjourneyduration = minjourneyduration;
    }

    public int getMinjourneypulsescount() {
        return minjourneypulsescount;
    }

    public void setMinjourneypulsescount(int minjourneypulsescount) {
        this.minjourneypulsescount = minjourneypulsescount;
    }

    public double getMinjourneyspeed() {
        return minjourneyspeed;
    }

    public void setMinjourneyspeed(double minjourneyspeed) {
        this.minjourneyspeed = minjourneyspeed;
    }

    public String getTheftphone() {
        return theftphone;
    }

    public void setTheftphone(String theftphone) {
        this.theftphone = theftphone;
    }

    /**
     * @return The threshold1
     */
    public int getThreshold1() {
        return threshold1;
    }

    /**
     * @param threshold1 The threshold1
     */
    public void setThreshold1(int threshold1) {
        this.threshold1 = threshold1;
    }

    /**
     * @return The threshold2
     */
    public int getThreshold2() {
        return threshold2;
    }

    /**
     * @param threshold2 The threshold2
     */
    public void setThreshold2(int threshold2) {
        this.threshold2 = threshold2;
    }

    /**
     * @return The threshold3
     */
    public int getThreshold3() {
        return threshold3;
    }

    /**
     * @param threshold3 The threshold3
     */
    public void setThreshold3(int threshold3) {
        this.threshold3 = threshold3;
    }

    /**
     * @return The thresholdmindays
     */
    public int getThresholdmindays() {
        return thresholdmindays;
    }

    /**
     * @param thresholdmindays The thresholdmindays
     */
    public void setThresholdmindays(int thresholdmindays) {
        this.thresholdmindays = thresholdmindays;
    }

    /**
     * @return The thresholdminjourneys
     */
    public int getThresholdminjourneys() {
        return thresholdminjourneys;
    }

    /**
     * @param thresholdminjourneys The thresholdminjourneys
     */
    public void setThresholdminjourneys(int thresholdminjourneys) {
        this.thresholdminjourneys = thresholdminjourneys;
    }

    /**
     * @return The timestamp
     */
    public String getTimestamp() {
        return timestamp;
    }

    /**
     * @param timestamp The timestamp
     */
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Named getCollectTrips rather than following the is-prefix used by isAdnaenabled and
     * isAdnapostthreshold; JSON mapping is unaffected because Gson works on fields.
     */
    public boolean getCollectTrips() {
        return collecttrips;
    }

    public void setCollectTrips(boolean collectTrips) {
        // The parameter is spelled collectTrips and the field collecttrips, so the assignment
        // needs no this qualifier; renaming the parameter to collecttrips would make it assign the
        // parameter to itself.
        collecttrips = collectTrips;
    }

    /**
     * @return The revgeocodelocalityresolveorder
     */
    public String getRevgeocodelocalityresolveorder() {
        // Returns the order string exactly as received, or null when absent.
        return revgeocodelocalityresolveorder;
    }

    /**
     * @param revgeocodelocalityresolveorder The revgeocodelocalityresolveorder
     */
    public void setRevgeocodelocalityresolveorder(String revgeocodelocalityresolveorder) {
        this.revgeocodelocalityresolveorder = revgeocodelocalityresolveorder;
    }
}
