/*
 * Adapts a Task<Boolean> completion to a two-way callback: exactly one of onSuccess or onFailure
 * runs for each completion.
 */
package sdk.payments.internal.ui.listener;

import com.cashfree.pg.ui.gpay.PaymentCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Turns Google Pay's isReadyToPay answer into onSuccess (ready) or onFailure.
 */
public class GooglePayReadyListener implements OnCompleteListener<Boolean> {
    public final PaymentCallback callback;

    public GooglePayReadyListener(PaymentCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onComplete(Task<Boolean> task) {
        // A task that failed, or that completed with false or null, goes to onFailure. Because
        // isSuccessful is checked first, getResult is never read on a failed task.
        if (task.isSuccessful() && Boolean.TRUE.equals(task.getResult())) {
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
    }
}
