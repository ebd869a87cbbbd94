/*
 * Activity that adds nothing, inheriting all behaviour from AbstractManageSpaceActivity.
 */
package com.ixsavio.chronocomp.light;

import com.ixsavio.chronocomp.AbstractManageSpaceActivity;

public class ManageSpaceActivity extends AbstractManageSpaceActivity {
	
}
