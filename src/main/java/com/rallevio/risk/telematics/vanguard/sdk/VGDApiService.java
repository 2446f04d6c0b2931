package com.rallevio.risk.telematics.vanguard.sdk;

import android.content.Context;

import com.rallevio.risk.telematics.vanguard.sdk.interfaces.IVGDApiService;
import com.rallevio.risk.telematics.vanguard.sdk.interfaces.IVGDHttpCompleteListener;
import com.rallevio.risk.telematics.vanguard.sdk.model.VGDHttpRequest;
import com.rallevio.risk.telematics.vanguard.sdk.tasks.AsyncTaskApiService;

/**
 * Carry out a service operation using the Mobile Telematics API
 */
public class VGDApiService implements IVGDApiService {
    private static final String logTag = VGDApiService.class.getSimpleName();

    private final Context context;

    public VGDApiService(final Context context) {
        this.context = context;
    }

    /**
     * Send a request to the server on a background task
     *
     * @param request The {@link VGDHttpRequest} request object containing the required items to make the request to the server, see class for all properties
     * @param listener Interface used to return the result of the request operation
     */
    @Override
    public void sendRequest(final VGDHttpRequest request, IVGDHttpCompleteListener listener) {
        // A new task is built for every call because an AsyncTask instance can run only once. This
        // method returns at once, and the result arrives later through the listener.
        new AsyncTaskApiService(context, request, listener).execute();
    }
}
