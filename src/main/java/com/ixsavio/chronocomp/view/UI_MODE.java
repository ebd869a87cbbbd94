/*
 * Interface layouts; COMPACT makes the playback dialog full screen.
 */
package com.ixsavio.chronocomp.view;

public enum UI_MODE {
	FULL, COMPACT
}
