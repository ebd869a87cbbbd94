/*
 * Static application settings: the data root and its subdirectory names, logo sizes, point-count
 * choices, product naming and licence values.
 */
package com.ixsavio.chronocomp.ent;

import java.io.File;

public class BasicConfig {

	/**
	 * Must be assigned before DemoService resolves the demo directory beneath it.
	 */
	public static File chronocompRootDataDir;

	public static final String CHRONO_COMP_RELDIR="ChronoComp";
	public static final String CHRONO_COMP_ARCHIVE_RELDIR="ChronoComp-Archive";
	public static String DATA_RELDIR="Data";
	public static String REPORT_RELDIR="Report";
	public static String DEMO_RELDIR="Demo";

	public static final String LOGO_FILE_NAME = "logo.png";
	public static final String USER_LOGO_FILE_NAME = "userlogo";
	public static final int MAX_USER_LOGO_WITH=150;
	public static final int MAX_USER_LOGO_HEIGHT=150;
	public static final int USER_LOGO_SCALE_FACTOR=3;



	public static String USER_LOGO_FILE_EXT="png";
	public static final int LOGO_WITH=95;
	/**
	 * The 5 is added on top of 130, giving 135.
	 */
	public static final int LOGO_HEIGHT=130+5;



	/**
	 * Index into DEFAULT_POINTS_COUNT; 3 selects 100.
	 */
	public static final int DEFAULT_POINTS_COUNT_INDEX = 3;
	public static final int[] DEFAULT_POINTS_COUNT = new int[]{10,20,50,100,200,300,400,500,600,1200};
	/**
	 * PRODUCT_NAME is a constant, so this forward reference resolves to "ChronoComp-report.pdf".
	 */
	public static final String DEFAULT_REPORT_FILE_NAME = BasicConfig.PRODUCT_NAME+"-report.pdf";
	public static final String PRODUCT_NAME = "ChronoComp";

	public static String CLIENT_INFO;


	public static final String VENDOR = "Sample Vendor";
	public static final String EMAIL = "contact@vendor.example";



	protected static File chronocompRootLicDir;
	public static String LICENCE_KEY = null;
	public static long LICENCE = 0L;



	public static final boolean PRINT_SUPPORT = true;
	public static final boolean NETBOOK_VERSION = false;

}
