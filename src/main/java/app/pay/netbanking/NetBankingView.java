/*
 * Marker interface for the net-banking screen; presenters cast it to NetBankingActivity.
 */
package app.pay.netbanking;

public interface NetBankingView<T> {

}
