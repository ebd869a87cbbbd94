/*
 * Resolves the store named by the "market" config key once, keeps it in a static field, and builds
 * app store URIs from it.
 */
package com.dorlavia.android.util.social;

import android.net.Uri;

import com.dorlavia.android.util.log.AndroidConfig;

public class MarketUtil {

	private static Market CURRENT_MARKET;

	public static String getCurrentMarketName() {
		return getCurrentMarket().name();
	}

	public static Uri getCurrentMarketUriForApp(final String appPackageName) {
		return Uri.parse(getCurrentMarket().getDownloadUri(appPackageName));
	}

	public static Market getCurrentMarket() {
		// Only the first call reads the config; later calls return the cached market.
		if (CURRENT_MARKET == null) {
			CURRENT_MARKET = Market.getByName(AndroidConfig
					.getDefaultInstance()
					.get("market"));
		}
		return CURRENT_MARKET;
	}

}
