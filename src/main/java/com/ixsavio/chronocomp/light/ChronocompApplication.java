/*
 * Application subclass that adds nothing, inheriting all behaviour from ChronocompApp.
 */
package com.ixsavio.chronocomp.light;

import com.ixsavio.chronocomp.ChronocompApp;

public class ChronocompApplication extends ChronocompApp{

}
