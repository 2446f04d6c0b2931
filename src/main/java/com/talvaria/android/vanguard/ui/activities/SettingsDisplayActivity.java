/*
 * Shows a read-only, searchable list of diagnostic values: app and library versions from manifest
 * meta-data, SDK settings, the maps from SettingsUtils and UserUtils, and per-type counts of the
 * active user's journeys. Other activities start it through launch, or through check when their
 * intent's data URI has the display host; both pass the version name and code as extras that
 * onCreate reads back. onCreate fills a SettingsAdapter once, sorts it and hooks a text filter to
 * the search box. The menu can close the screen, open the log sender, or share the listed rows as
 * plain text through an email chooser.
 */
package com.talvaria.android.vanguard.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.talvaria.android.vanguard.R;
import com.talvaria.android.vanguard.logging.LogSenderActivity;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.sqlite.ProviderJourneys;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.wunelliui.adapters.SimpleHashMapAdapter;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.StringUtils;

public class SettingsDisplayActivity extends ActionBarActivity
{
    /** the version name identifier stored in the intent */
    private String versionName = "0";

    /** the version code identifier stored in the intent */
    private int versionCode = 0;

    /**
     * Filled once in onCreate; buildSettingsText reads its items and returns empty text while it
     * is null.
     */
    private SettingsAdapter settingsAdapter = null;

    /**
     * launches this activity
     * @param context
     */
    public static void launch(Activity context, String versionName, int versionCode)
    {
        Intent intent = new Intent(context, SettingsDisplayActivity.class);
        // CLEAR_TOP removes activities stacked above an existing instance of this screen; the
        // caller finishes right after starting it, so Back does not return to the caller.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_VERSION_NAME, versionName);
        intent.putExtra(INTENT_VERSION_CODE, versionCode);
        context.startActivity(intent);
        context.finish();
    }

    /**
     * launches this activity when the intent's data host is the display parameter
     * @param context
     */
    public static void check(Activity context, String versionName, int versionCode)
    {
        Uri data = context.getIntent().getData();
        if (data != null)
        {
            // A missing data URI or any other host leaves the calling activity running untouched.
            if (context.getString(R.string.app_schema_param_display).equals(data.getHost()))
            {
                SettingsDisplayActivity.launch(context, versionName, versionCode);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_display_activity);

        if(getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        /** list view for the settings */
        ListView infoFooterListView = (ListView)findViewById(R.id.fragment_info_listview);

        settingsAdapter = new SettingsAdapter(this);
        infoFooterListView.setAdapter(settingsAdapter);

        Intent intent = getIntent();
        // This local, not the field, holds the text shown; it becomes "name code N" only when both
        // extras are present and the code is nonzero, for example "2.1 code 40", else it stays
        // DEFAULT_VERSION_NAME.
        String versionName = DEFAULT_VERSION_NAME;
        if (intent != null)
        {
            this.versionName = getIntent().getStringExtra(INTENT_VERSION_NAME);
            this.versionCode = getIntent().getIntExtra(INTENT_VERSION_CODE, 0);
            if (this.versionName != null && this.versionCode != 0)
            {
                versionName = String.format("%s code %d", this.versionName, this.versionCode);
            }
        }

        try
        {
            // Any exception here, such as a missing meta-data bundle, skips all four version rows
            // and is logged; the rest of the list still loads, and a missing key shows as the text
            // null.
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            settingsAdapter.add("Version", versionName + " (Git Hash " + bundle.getString("application_gitHash") + ")");
            settingsAdapter.add("Vanguard Version", bundle.getString("vanguard_version") + " (Git Hash " + bundle.getString("vanguard_gitHash") + ")");
            settingsAdapter.add("TalvariaUi Version", bundle.getString("wunelliui_version") + " (Git Hash " + bundle.getString("wunelliui_gitHash") + ")");
            settingsAdapter.add("TalvariaUtilities Version", bundle.getString("wunelliutilities_version") + " (Git Hash " + bundle.getString("wunelliutilities_gitHash") + ")");
        }
        catch (Exception e)
        {
            ExternalLogger.e(this,SettingsDisplayActivity.class.getSimpleName(), "Failed to load meta-data: " + e.getMessage());
        }
        settingsAdapter.add("Schema", SdkSettingUtil.getStringSetting(this, SdkSetting.APP_SCHEMA));
        settingsAdapter.add("Client ID", SdkSettingUtil.getStringSetting(this, SdkSetting.CLIENT_ID));
        settingsAdapter.add("App ID", SdkSettingUtil.getStringSetting(this, SdkSetting.APP_ID));
        settingsAdapter.add("DataBase Version", Integer.toString(35));
        settingsAdapter.add(SettingsUtils.toMap(this));
        settingsAdapter.add(UserUtils.toMap(this));

        // Counts come from one provider query made as the screen is created, so they reflect
        // journeys at the time the screen opened.
        SettingsDisplayActivity.JourneyCounts compactJourneysCounts = getJourneyCounts();
        settingsAdapter.add("Journey(s) Recording", Integer.toString(compactJourneysCounts.getRecording()));
        settingsAdapter.add("Journey(s) InComplete", Integer.toString(compactJourneysCounts.getIncomplete()));
        settingsAdapter.add("Journey(s) Complete", Integer.toString(compactJourneysCounts.getComplete()));
        settingsAdapter.add("Journey(s) Sending", Integer.toString(compactJourneysCounts.getSending()));
        settingsAdapter.add("Journey(s) Scoring", Integer.toString(compactJourneysCounts.getScoring()));
        settingsAdapter.add("Journey(s) Retrieved", Integer.toString(compactJourneysCounts.getRetrieved()));
        settingsAdapter.add("Journey(s) Retrieved Not Scored", Integer.toString(compactJourneysCounts.getNotScored()));

        // Sorting runs after every row has been added, before the first filter pass shows the
        // list.
        settingsAdapter.sort();

        final EditText settingsFilter = (EditText)findViewById(R.id.fragment_info_search);
        settingsFilter.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Each change refilters with the box's whole current text, not just the edit.
                settingsAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        // init the list
        settingsAdapter.getFilter().filter("");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.settings_display_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Starts true so the three ids handled here report the event as consumed; any other id
        // falls back to the superclass.
        boolean handled = true;
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            // The up arrow just finishes this screen rather than starting a parent activity.
            finish();
        }
        else if (id == R.id.action_send_log)
        {
            Intent intent = new Intent(SettingsDisplayActivity.this, LogSenderActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.action_send_settings)
        {
            emailSettings(this);
        }
        else
        {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Returning false from isEnabled and areAllItemsEnabled makes every row non-clickable, so the
     * list is display only.
     */
    class SettingsAdapter extends SimpleHashMapAdapter
    {
        public SettingsAdapter(Context context)
        {
            super(context);
        }

        @Override
        public boolean isEnabled(int position)
        {
            return false;
        }

        @Override
        public boolean areAllItemsEnabled()
        {
            return false;
        }
    }

    /**
     * Per-type tallies of journeys filled by getJourneyCounts, one counter for each journey type
     * code from 1 to 7.
     */
    private class JourneyCounts
    {
        int recording = 0;
        int incomplete = 0;
        int complete = 0;
        int sending = 0;
        int scoring = 0;
        int retrieved = 0;
        int notScored = 0;

        public void recordJourney(int journeyType)
        {
            // Codes outside 1 to 7 are dropped; for types 3, 3, 6 and 9 the counts end as complete
            // 2, retrieved 1, and 9 is counted nowhere.
            switch (journeyType)
            {
                case 1:
                    recording++;
                    break;
                case 2:
                    incomplete++;
                    break;
                case 3:
                    complete++;
                    break;
                case 4:
                    sending++;
                    break;
                case 5:
                    scoring++;
                    break;
                case 6:
                    retrieved++;
                    break;
                case 7:
                    notScored++;
                    break;
                default:
                    break;
            }
        }

        public int getRecording() { return recording; }

        public int getIncomplete() { return incomplete; }

        public int getComplete() { return complete; }

        public int getSending() { return sending; }

        public int getScoring() {return scoring;}

        public int getRetrieved() { return retrieved; }

        public int getNotScored() { return notScored; }
    }

    /**
     * Counts the active user's journeys by journey type
     * @return
     */
    private SettingsDisplayActivity.JourneyCounts getJourneyCounts()
    {
        SettingsDisplayActivity.JourneyCounts counts = new SettingsDisplayActivity.JourneyCounts();
        Cursor cursor = null;

        // Selects rows where q is 0 and s equals the active user id, ordered by a; the finally
        // closes the cursor even if a read throws, and a null cursor or no rows leaves every count
        // at 0.
        try
        {
            // column "j" holds the journey type
            cursor = getContentResolver().query(ProviderJourneys.getJourneyBase(this), new String[]{"a", "j"}, "q = 0  and s = " + UserUtils.getActiveUserId(this), null, "a ASC");
            if (cursor != null)
            {
                // parse out each journey
                if (cursor.moveToFirst())
                {
                    while (!cursor.isAfterLast())
                    {
                        int journeyType = cursor.getInt(cursor.getColumnIndex("j"));
                        counts.recordJourney(journeyType);
                        cursor.moveToNext();
                    }
                }
            }
        } finally
        {
            if (cursor != null)
                cursor.close();
        }
        return counts;
    }

    public void emailSettings(Context context)
    {
        ExternalLogger.i(context, "Sending Settings by e-mail...");

        String userName = "Unknown";
        // The subject names the user by login, then by email when the login is null or blank, and
        // by Unknown when there is no active user.
        if (UserUtils.getActiveUser(context) != null)
        {
            userName = UserUtils.getActiveUser(context).getLogin();
            if (StringUtils.isNullOrWhiteSpace(userName))
            {
                userName = UserUtils.getActiveUser(context).getEmail();
            }
        }

        Intent mailIntent = new Intent(Intent.ACTION_SEND);
        mailIntent.setType("plain/text");
        // An empty recipient array leaves the address for the user to fill in the mail app.
        mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{});
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, "Settings from " + userName);
        mailIntent.putExtra(Intent.EXTRA_TEXT, buildSettingsText(context));

        // A chooser lets the user pick any app that accepts the send intent, titled by the
        // sending_email string.
        context.startActivity(Intent.createChooser(mailIntent, context.getString(R.string.sending_email)));
    }

    private String buildSettingsText(Context context)
    {
        String text = "";

        if (this.settingsAdapter == null)
        {
            return text;
        }
        StringBuffer buffer = new StringBuffer();
        // Writes one "title: value" line per item the adapter reports, so a row titled Schema
        // becomes "Schema: " plus its value and a newline.
        for (int i = 0; i < this.settingsAdapter.getCount(); i++)
        {
            SimpleHashMapAdapter.MapPair pair = (SimpleHashMapAdapter.MapPair) settingsAdapter.getItem(i);
            buffer.append(pair.getTitle()).append(": ").append(pair.getValue()).append("\n");
        }

        return buffer.toString();
    }

    /**
     * Extra keys shared by launch, which writes them, and onCreate, which reads them back.
     */
    private static final String INTENT_VERSION_NAME = "version.name";
    private static final String INTENT_VERSION_CODE = "version.code";
    /**
     * Shown when the version extras are missing or the code is 0.
     */
    private static final String DEFAULT_VERSION_NAME = "1.0.0";
}
