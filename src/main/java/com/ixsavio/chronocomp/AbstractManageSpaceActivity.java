/*
 * Shows a "completed" toast, logs the call and finishes at once, without showing any layout of its
 * own.
 */
package com.ixsavio.chronocomp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.ixsavio.chronocomp.common.lib.log.LogMessage;
import com.ixsavio.lib.i18n.I18n;

public abstract class AbstractManageSpaceActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Toast.makeText(this, I18n.get("completed"), Toast.LENGTH_SHORT).show();
		LogMessage.debug("ManageSpaceActivity called");
		finish();
	}
}
