// Stand-in for the Paytm native SDK's callback (a billing SDK that no registry serves).
package net.one97.paytm.nativesdk.app;

import net.one97.paytm.nativesdk.transcation.model.TransactionInfo;

public interface PaytmSDKCallbackListener {
    void onTransactionResponse(TransactionInfo transactionInfo);

    void networkError();

    void onGenericError(int code, String message);

    void onBackPressedCancelTransaction();
}
