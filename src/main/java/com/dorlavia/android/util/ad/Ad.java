/*
 * Lazily supplies one shared Service. The first call instantiates a class looked up by name
 * through reflection; if any Throwable occurs, it logs it and uses AppServiceTestImpl. Later calls
 * return the cached instance.
 */
package com.dorlavia.android.util.ad;

import com.dorlavia.android.util.ad.test.AppServiceTestImpl;
import com.dorlavia.android.util.log.LogUtil;

public class Ad {

    public static final String TAG = LogUtil.getUtilTagForClass(Ad.class);

    private static Service appService;


    public static Service getService() {
        if (appService == null) {
            try {
                appService = (Service) Class.forName("com.dorlavia.android.util.ServiceImpl").newInstance();
            } catch (Throwable ex) {
                LogUtil.i(TAG, ex);
                appService = new AppServiceTestImpl();
            }
        }
        return appService;
    }

}
