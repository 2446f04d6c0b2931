/*
 * Hosts a FragmentJourney for a single journey and passes it the journey id taken from the
 * launching intent. The id comes from one of two extras, and the Up button closes the screen.
 */
package com.talvaria.android.insurancebox.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.talvaria.android.insurancebox.R;
import com.talvaria.android.insurancebox.fragments.FragmentJourney;

public class ActivityJourney extends AppCompatActivity {
    public static final String TAG_JOURNEY_ID = "tag_journey_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_default);

        // Retrieve data from intent
        long journeyId = 0;
        // The standard extra is read first. If it is absent, journeyId stays 0.
        if(getIntent() != null && getIntent().hasExtra(TAG_JOURNEY_ID)) journeyId = getIntent().getLongExtra(TAG_JOURNEY_ID, 0);
        // This is a fallback for intents that carry only the notification extra. For example, with
        // no TAG_JOURNEY_ID and journey_ready_notification_jid = 42, the first line leaves 0 and
        // this line sets 42. A positive value from the first extra is never overridden.
        if(journeyId <= 0 && getIntent() != null && getIntent().hasExtra("journey_ready_notification_jid")) journeyId = getIntent().getLongExtra("journey_ready_notification_jid", 0);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FragmentManager fm = getSupportFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();
        FragmentJourney fragment = new FragmentJourney();
        Bundle args = new Bundle();
        // The fragment receives the id under the same key, 0 included when neither extra held a
        // value.
        args.putLong(TAG_JOURNEY_ID, journeyId);
        fragment.setArguments(args);
        ft.replace(R.id.activity_default_fragment_container, fragment, FragmentJourney.class.getSimpleName());
        ft.commit();
    }

    // menu handler
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch(item.getItemId()){
            case android.R.id.home:
                handled = true;
                // Up simply finishes, returning to whatever activity is beneath this one in the
                // task.
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

}
