// Stand-in for the Paytm All-in-One SDK's transaction callback (a billing SDK that no registry
// serves): the outcomes the SDK reports.
package com.paytm.pgsdk;

import android.os.Bundle;

public interface PaytmPaymentTransactionCallback {
    void onTransactionResponse(Bundle bundle);

    void networkNotAvailable();

    void onErrorProceed(String errorMessage);

    void onTransactionCancel(String errorMessage, Bundle bundle);

    void onBackPressedCancelTransaction();

    void someUIErrorOccurred(String errorMessage);
}
