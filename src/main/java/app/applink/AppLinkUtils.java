package app.applink;

import android.content.Intent;
import android.os.Bundle;

public final class AppLinkUtils {

	/**
	 * Use this method for handling app link
	 */
	public static Bundle extractAppLinkData(Intent intent) {
		// Returns null when the intent carries no bundle under this key.
		return intent.getBundleExtra("al_applink_data");
	}
}
