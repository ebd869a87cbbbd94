/*
 * Answers device questions about manufacturer, screen size class and density by reading framework
 * fields through reflection, guarded by the parsed SDK level. Any reflection failure is logged and
 * reported as false, the same answer given below API 4.
 */
package com.dorlavia.android.util.resource;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.dorlavia.android.util.log.LogUtil;

public class ApiLevelUtil {
	
public static final String MANUFACTURER_HUAWEI = "HUAWEI";
	
	public static final String MANUFACTURER_AMAZON = "AMAZON";
	public static final String MANUFACTURER_SAMSUNG = "SAMSUNG";
	
	private static final String TAG = LogUtil.getUtilTagForClass(ApiLevelUtil.class);
	
	/**
	 * Parsed once at class load from the string SDK field; a non-numeric value would throw here
	 * and fail initialization of every class that reads this constant.
	 */
	public static final int API_LEVEL = Integer.parseInt(android.os.Build.VERSION.SDK);
	
	public static boolean isManufacturer(String manufacturer){
		if(API_LEVEL > 3){
			try{  
				String result = (String)android.os.Build.class.getDeclaredField("MANUFACTURER").get(null);
				// The match is a case-insensitive substring test, so passing "samsung" matches a
				// reported value of "SAMSUNG".
				return result.toUpperCase().contains(manufacturer.toUpperCase());
			} catch(Exception ignore){
				LogUtil.e(TAG, ignore);
			}
		}
		return false;
	}	
	
	@TargetApi(11)
	public static boolean isScreenSize(Context context, int screenSizeXxxFlag){
		if(API_LEVEL > 3){
			try{  
				Configuration config = context.getResources().getConfiguration();
				int screenLayout = (Integer)Configuration.class.getDeclaredField("screenLayout").get(config);
				// Only the size bits are kept and compared exactly, so a large screen matches
				// SCREENLAYOUT_SIZE_LARGE but not SCREENLAYOUT_SIZE_XLARGE.
				int temp = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
				return temp == screenSizeXxxFlag;
			} catch(Exception ignore){
				LogUtil.e(TAG, ignore);
			}
		}
		return false;
	}	
	
	public static boolean isDensityDpi(Context context, int dpi){
		if(API_LEVEL > 3){
			try{  
				DisplayMetrics metrics = context.getResources().getDisplayMetrics();
				int curentDensityDpi = (Integer)DisplayMetrics.class.getDeclaredField("densityDpi").get(metrics);
				return curentDensityDpi == dpi;
			} catch(Exception ignore){
				LogUtil.e(TAG, ignore);
			}
		}
		return false;
	}
}
