/*
 * Callback for refreshing the UI of one position, optionally forcing a refresh.
 */
package com.ixsavio.chronocomp;

import com.ixsavio.chronocomp.common.ent.POSITION;

public interface UIListener {
	void updateUI(final POSITION pos,final boolean refresh);
}
