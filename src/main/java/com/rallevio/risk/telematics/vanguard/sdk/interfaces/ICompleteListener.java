package com.rallevio.risk.telematics.vanguard.sdk.interfaces;

import com.rallevio.risk.telematics.vanguard.sdk.errors.VGDError;

public interface ICompleteListener {
    /**
     * error is null on success.
     */
    void onComplete(VGDError error);
}
