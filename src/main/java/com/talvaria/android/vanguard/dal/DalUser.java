/*
 * Loads the active user's row from a content-provider URI and copies its columns into a
 * UserDataObject for one listener. getUser restarts loader 42 and onCreateLoader builds the query
 * for it. onLoadFinished then parses the first row and hands a user object to the listener
 * whenever both the listener and the context are present.
 */
package com.talvaria.android.vanguard.dal;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.talvaria.android.vanguard.dataobjects.UserDataObject;
import com.talvaria.android.vanguard.sqlite.ProviderUser;
import com.talvaria.android.vanguard.sqlite.TableHelperUser;

public class DalUser implements LoaderManager.LoaderCallbacks<Cursor> {

    FragmentActivity   context;
    IDalUserListener   listener;
    /**
     * getUser and the id check in onLoadFinished both use this value, while onCreateLoader ignores
     * the id.
     */
    int                loaderId = 42;

    public interface IDalUserListener {

        public void onUserReceived(UserDataObject user);
    }

    public DalUser(FragmentActivity context, IDalUserListener callback) {

        this.context = context;
        this.listener = callback;
    }

    public void getUser() {

        context.getSupportLoaderManager().restartLoader(loaderId, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // The same query is built whatever id is passed, asking only for the columns listed in
        // TableHelperUser.AVAILABLE_COLUMNS.
        CursorLoader loader = new CursorLoader(context, ProviderUser.getUriGetActiveUser(context),
                TableHelperUser.AVAILABLE_COLUMNS, null, null, null);

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // Created before the checks so that the listener gets an unfilled object instead of null
        // when the id differs or no row exists.
        UserDataObject user = new UserDataObject(null);

        if (loader.getId() == loaderId && context != null && data != null && data.moveToFirst()) {

            user.setUserId(data.getInt(data.getColumnIndex(BaseColumns._ID)));
            user.setFirstName(data.getString(data.getColumnIndex("c")));

            user.setEmail(data.getString(data.getColumnIndex("f")));
            user.setDob(data.getLong(data.getColumnIndex("e")));
            user.setSurName(data.getString(data.getColumnIndex("d")));
            user.setVrm(data.getString(data.getColumnIndex("g")));
            user.setLogin(data.getString(data.getColumnIndex("n")));
            user.setPassword(data.getString(data.getColumnIndex("h")));
            user.setRegion(data.getString(data.getColumnIndex("m")));
            user.setPostCode(data.getString(data.getColumnIndex("l")));

            // Only the value 1 in column k passes true to setGender.
            final boolean isMale = data.getInt(data.getColumnIndex("k")) == 1 ? true : false;
            user.setGender(isMale);
            user.setLoyaltyNumber(data.getString(data.getColumnIndex("w")));
            user.setQuoteUrl(data.getString(data.getColumnIndex("v")));
            user.setPromoCode(data.getString(data.getColumnIndex("u")));
            // Column t is read as text so that a null stays null; a non-null value is parsed with
            // Integer.valueOf, so "15" becomes 15, and non-numeric text throws
            // NumberFormatException.
            final String maybeNull = data.getString(data.getColumnIndex("t"));
            user.setDiscountAmount(maybeNull != null ? Integer.valueOf(maybeNull) : null);
            user.setQuoteFetchCount(data.getInt(data.getColumnIndex("s")));
        }

        if (listener != null && context != null) {

            listener.onUserReceived(user);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
