/*
 * Sends a VGDHttpRequest and reports the outcome to the given completion listener.
 */
package com.rallevio.risk.telematics.vanguard.sdk.interfaces;

import com.rallevio.risk.telematics.vanguard.sdk.model.VGDHttpRequest;

public interface IVGDApiService {
    void sendRequest(VGDHttpRequest request, IVGDHttpCompleteListener completeListener);
}
