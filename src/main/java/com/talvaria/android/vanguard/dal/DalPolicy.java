/*
 * Loads the user's policies from a content-provider URI and builds policy objects, with their
 * vehicles and named drivers, for a listener. getPolicy and getPolicies reset the shared result
 * fields and restart loader 1 or 2. onLoadFinished fills the field that matches the id and hands
 * it to the listener. Vehicles and named drivers are fetched per policy number through PolicyUtils
 * while the cursor is being read.
 */
package com.talvaria.android.vanguard.dal;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.talvaria.android.vanguard.dataobjects.NamedDriverKeyValuePair;
import com.talvaria.android.vanguard.dataobjects.PolicyDetailsDataObject;
import com.talvaria.android.vanguard.dataobjects.VehicleDetailsDataObject;
import com.talvaria.android.vanguard.policy.PolicyUtils;
import com.talvaria.android.vanguard.sqlite.ProviderPolicies;

import java.util.ArrayList;

public class DalPolicy implements LoaderManager.LoaderCallbacks<Cursor> {

    FragmentActivity                     context;
    IDalPolicyListener                   listener;
    /**
     * Filled in place by loader 1 and created in getPolicy, so that loader must be started through
     * getPolicy.
     */
    PolicyDetailsDataObject              policy;
    /**
     * Collects loader 2's policies; getPolicies replaces it with a new list before each load, so
     * rows from earlier calls never pile up.
     */
    ArrayList<PolicyDetailsDataObject> policies;

    public interface IDalPolicyListener {

        void onPolicyReceived(PolicyDetailsDataObject list);
        
        void onPoliciesReceived(ArrayList<PolicyDetailsDataObject> list);
    }

    public DalPolicy(FragmentActivity context, IDalPolicyListener callback) {

        this.context = context;
        this.listener = callback;
    }

    public void getPolicy() {

        policy = new PolicyDetailsDataObject();
        policies = new ArrayList<PolicyDetailsDataObject>();

        context.getSupportLoaderManager().restartLoader(1,
                null,
                this);
    }
    
    public void getPolicies() {

        policies = new ArrayList<PolicyDetailsDataObject>();

        context.getSupportLoaderManager().restartLoader(2,
                null,
                this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        Loader<Cursor> loader = null;

        switch (id) {
            case 1:

                // Loaders 1 and 2 query the same URI; loader 1 differs only in the sort-order text
                // it hands the provider.
                loader = new CursorLoader(context, ProviderPolicies.getGetPoliciesForUser(context),
                        null, null, null, " ASC LIMIT 1");
                break;
            case 2:

                loader = new CursorLoader(context, ProviderPolicies.getGetPoliciesForUser(context), null,
                        null, null, null);
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        int id = loader.getId();

        if (context != null && data != null && data.moveToFirst()) {

            switch (id) {
                case 1:

                    // The policy number from column b is the key for the vehicle and driver
                    // lookups that follow.
                    final String policyId = data.getString(data.getColumnIndex("b"));

                    policy.setPolicyNumber(data.getString(data.getColumnIndex("b")));
                    policy.setExpiryDate(data.getString(data.getColumnIndex("q")));
                    policy.setRenewalDate(data.getString(data.getColumnIndex("r")));

                    ArrayList<VehicleDetailsDataObject> vehicles = PolicyUtils.getVehiclesForPolicy(context,
                            policyId);

                    // Vehicles and drivers are set only when the lookup returns any, so a policy
                    // without them keeps what the object held from construction.
                    if (vehicles.size() > 0) {
                        policy.setVehicleDetails(vehicles);
                    }

                    ArrayList<NamedDriverKeyValuePair> drivers = PolicyUtils.getNamedDriversForPolicy(context,
                            policyId);

                    if (drivers.size() > 0) {
                        policy.setNamedDrivers(drivers);
                    }

                    break;
                case 2:

                    while (!data.isAfterLast()) {

                        // This local hides the policy field, so loader 2 never touches the
                        // single-policy result.
                        PolicyDetailsDataObject policy = new PolicyDetailsDataObject();
                        final String id2 = data.getString(data.getColumnIndex("b"));
                        policy.setPolicyNumber(id2);
                        policy.setExpiryDate(data.getString(data.getColumnIndex("q")));
                        policy.setRenewalDate(data.getString(data.getColumnIndex("r")));

                        ArrayList<VehicleDetailsDataObject> vehicles2 = PolicyUtils.getVehiclesForPolicy(context,
                                id2);

                        // The same non-empty checks as loader 1 apply to each policy in the list.
                        if (vehicles2.size() > 0) {
                            policy.setVehicleDetails(vehicles2);
                        }

                        ArrayList<NamedDriverKeyValuePair> drivers2 = PolicyUtils.getNamedDriversForPolicy(context,
                                id2);

                        if (drivers2.size() > 0) {
                            policy.setNamedDrivers(drivers2);
                        }

                        policies.add(policy);
                        data.moveToNext();
                    }

                    break;
            }
        }

        if (listener != null && context != null) {

            // Any id other than 1 reports the list. With an empty cursor, loader 1 still delivers
            // the blank object made in getPolicy.
            if (id == 1) {
                listener.onPolicyReceived(policy);
            } else {
                listener.onPoliciesReceived(policies);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
