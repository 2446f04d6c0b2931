/*
 * Callbacks for journey recording. A start reports its VGDJourneyStartType, a stop reports its
 * VGDJourneyStopType with a VGDJourneyError, and a failed start reports only the error.
 */
package com.rallevio.risk.telematics.vanguard.sdk.interfaces;

import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyStartType;
import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyStopType;
import com.rallevio.risk.telematics.vanguard.sdk.errors.VGDJourneyError;

public interface IVGDJourneyRecording {
    void didStartWithType(VGDJourneyStartType startType);

    void didStopWithType(VGDJourneyStopType stopType, VGDJourneyError error);

    void failedToStartWithError(VGDJourneyError error);
}
