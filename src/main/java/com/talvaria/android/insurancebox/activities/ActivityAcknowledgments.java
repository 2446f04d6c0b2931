/*
 * Shows the app's acknowledgments page, loaded from a bundled HTML asset into a WebView drawn over
 * a transparent background. It also nests a background task and a callback type for fetching the
 * Google Play services open-source license text; the task reads the text off the main thread and
 * passes it to the callback on the main thread.
 */
package com.talvaria.android.insurancebox.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.talvaria.android.insurancebox.R;

/**
 * File: ActivityAcknowledgments.java
 */
public class ActivityAcknowledgments extends AppCompatActivity {
    private TextView licenseText;
    private ProgressBar progressBar;

    public static Intent newIntent(Context context) {
        return new Intent(context, ActivityAcknowledgments.class);
    }

    /**
     * When called, it replaces the progress bar with the license text. It uses licenseText and
     * progressBar, so both must be assigned first.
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

        setContentView(R.layout.activity_acknowledgments);

        WebView webView = (WebView)findViewById(R.id.acknowledgments_web_view);
        webView.loadUrl("file:///android_asset/html/acknowledgments.htm");
        // Transparent background
        webView.setBackgroundColor(Color.TRANSPARENT);
        // setLayerType only exists from API 11, hence the version check. The WebView is then
        // rendered through a software layer instead of hardware.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread, so the listener
     * may touch views directly.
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
            // Fetching the license text is kept off the main thread. Whatever string comes back,
            // null included, is passed on unchanged.
            return GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(context);
        }

        @Override
        protected void onPostExecute(String s) {
            // The listener is called without a null check, so the constructor must receive a
            // non-null one.
            licenseListener.onLoaded(s);
        }

        public interface OnLicenseLoaded {
            void onLoaded(String license);
        }
    }

}
