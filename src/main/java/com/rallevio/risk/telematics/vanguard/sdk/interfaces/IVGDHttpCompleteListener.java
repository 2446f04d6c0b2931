/*
 * Callback for an HTTP request that receives a VGDHttpResponse together with a VGDError in one
 * call.
 */
package com.rallevio.risk.telematics.vanguard.sdk.interfaces;

import com.rallevio.risk.telematics.vanguard.sdk.errors.VGDError;
import com.rallevio.risk.telematics.vanguard.sdk.model.VGDHttpResponse;

public interface IVGDHttpCompleteListener {
    void onComplete(VGDHttpResponse response, VGDError error);
}
