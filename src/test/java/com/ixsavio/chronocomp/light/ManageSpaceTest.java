/*
 * Only creating ManageSpaceActivity, without starting or resuming it, must show the toast
 * "Completed" and finish the activity straight away.
 */
package com.ixsavio.chronocomp.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ManageSpaceTest {

	@Test
	public void manageSpaceSaysCompletedAndCloses() {
		ManageSpaceActivity activity = Robolectric.buildActivity(ManageSpaceActivity.class).create().get();
		assertEquals("Completed", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}
