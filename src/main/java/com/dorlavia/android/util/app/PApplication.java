package com.dorlavia.android.util.app;

import android.app.Application;

/**
 * The application base of the library.
 */
public class PApplication extends Application {
}
