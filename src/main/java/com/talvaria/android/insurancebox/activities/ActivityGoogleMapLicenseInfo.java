/*
 * Shows the Google Play services open-source license text. onCreate finds the text and progress
 * views and starts a background task. The task reads the license string off the main thread and
 * hands it to licenseListener on the main thread. The listener then swaps the progress bar for the
 * text.
 */
package com.talvaria.android.insurancebox.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.talvaria.android.insurancebox.R;

/**
 * File: ActivityGoogleMapLicenseInfo.java
 */
public class ActivityGoogleMapLicenseInfo extends AppCompatActivity {
    private TextView licenseText;
    private ProgressBar progressBar;

    public static Intent newIntent(Context context) {
        return new Intent(context, ActivityGoogleMapLicenseInfo.class);
    }

    /**
     * Runs from onPostExecute on the main thread. It relies on licenseText and progressBar, which
     * onCreate assigns before the task starts.
     */
    private LoadSoftwareLicenses.OnLicenseLoaded licenseListener = new LoadSoftwareLicenses.OnLicenseLoaded(){
        @Override
        public void onLoaded(String license) {
            licenseText.setText(license);
            licenseText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_google_maps_license_info);

        // Both views must be found before execute below, because the listener dereferences them
        // once the task finishes.
        licenseText = (TextView)findViewById(R.id.acknowledgments);
        progressBar = (ProgressBar)findViewById(R.id.progress_bar);

        // An empty Void array is passed because doInBackground takes no input. The activity itself
        // is the Context used for the license lookup.
        new LoadSoftwareLicenses(this, licenseListener).execute(new Void[0]);
    }

    /**
     * The worker thread only produces the string, and the callback is invoked from onPostExecute,
     * so views are updated only on the main thread.
     */
    public static class LoadSoftwareLicenses extends AsyncTask<Void, Void, String>{
        private Context context;
        private OnLicenseLoaded licenseListener;

        public LoadSoftwareLicenses(Context context, OnLicenseLoaded licenseLoaded) {
            this.context = context;
            this.licenseListener = licenseLoaded;
        }

        @Override
        protected String doInBackground(Void... voids) {
            return GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(context);
        }

        @Override
        protected void onPostExecute(String s) {
            // Called unconditionally, so a non-null listener is required. A null license string
            // still reaches setText.
            licenseListener.onLoaded(s);
        }

        public interface OnLicenseLoaded {
            void onLoaded(String license);
        }
    }

}
