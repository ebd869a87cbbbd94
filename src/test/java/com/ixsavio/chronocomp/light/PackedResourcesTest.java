package com.ixsavio.chronocomp.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;

import com.dorlavia.android.util.resource.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PackedResourcesTest {

	@Test
	public void packedResourcesCarryTheIdsOfR() {
		Context context = RuntimeEnvironment.getApplication();
		int id = ResourceUtil.getDrawable(context, "rec_menu");
		assertEquals(R.drawable.rec_menu, id);
		assertNotNull(context.getResources().getDrawable(id, null));
		assertEquals("ChronoComp Light", context.getString(R.string.app_name));
	}
}
