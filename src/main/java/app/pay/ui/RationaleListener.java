package app.pay.ui;

/**
 * Told the request code when a rationale is accepted or declined.
 */
public interface RationaleListener {

	void onRationaleAccepted(int requestCode);

	void onRationaleDenied(int requestCode);
}
