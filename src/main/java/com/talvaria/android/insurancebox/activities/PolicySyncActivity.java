/*
 * Base activity that listens for the local policy-synchronised broadcast while resumed and can
 * start a policy fetch through fetchPolicy. The subclass supplies the receiver, which is read once
 * in onCreate, registered in onResume and unregistered in onPause.
 */
package com.talvaria.android.insurancebox.activities;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import com.talvaria.android.vanguard.policy.AsyncTaskGetPolicyDetails;

public abstract class PolicySyncActivity extends AppCompatActivity
{
    private BroadcastReceiver policySyncReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        policySyncReceiver = getPolicySyncReceiver();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(
                policySyncReceiver, new IntentFilter("com.talvaria.android.vanguard.policy.policy_details_synchronised"));
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(policySyncReceiver);
    }

    protected void fetchPolicy()
    {
        // A new task object is created for each call, since an AsyncTask instance can only be
        // executed once.
        new AsyncTaskGetPolicyDetails(this).execute();
    }

    /**
     * Called once from onCreate and cached there, so a different receiver returned later is never
     * registered.
     */
    protected abstract BroadcastReceiver getPolicySyncReceiver();
}
