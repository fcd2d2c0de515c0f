// Stand-in for the Paytm native SDK's transaction result (a billing SDK that no registry serves).
package net.one97.paytm.nativesdk.transcation.model;

public class TransactionInfo {
    final Object txnInfo;

    public TransactionInfo(Object txnInfo) {
        this.txnInfo = txnInfo;
    }

    public Object getTxnInfo() {
        return txnInfo;
    }
}
