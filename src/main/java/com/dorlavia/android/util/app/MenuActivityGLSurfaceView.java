/*
 * Variant of the menu screen that puts an optional GL surface behind the menu instead of a
 * background image. Subclasses supply the surface through getBackgroundGLSurfaceView; null leaves
 * the frame without one.
 */
package com.dorlavia.android.util.app;

import android.opengl.GLSurfaceView;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dorlavia.android.util.Style;
import com.dorlavia.android.util.widget.BorderLayout;

public class MenuActivityGLSurfaceView extends MenuActivity {

    protected GLSurfaceView getBackgroundGLSurfaceView() {
        return null;
    }

    @Override
    protected void initView() {

        // the content view is the frame holding the GL surface, not the border layout
        borderLayoutMenuActivity = new BorderLayout(this);

        // initParentView runs before the border layout is placed in any parent, unlike the base
        // class.
        this.initParentView(this.borderLayoutMenuActivity);

        GLSurfaceView backgroundGLSurfaceView = getBackgroundGLSurfaceView();
        frameLayoutMenuActivity = new FrameLayout(this);
        if (backgroundGLSurfaceView != null) {
            frameLayoutMenuActivity.addView(backgroundGLSurfaceView);
        }
        this.setContentView(frameLayoutMenuActivity);

        // iniTopImage needs borderLayoutMenuActivity, created above, to set the top image.
        iniTopImage();

        frameLayoutMenuBuilder = new FrameLayout(this);
        LinearLayout linearLayout = Style.createLinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.addView(menuBuilder.getLayout());
        frameLayoutMenuBuilder.addView(linearLayout);
        if (getLinearLayoutOnTopMenuBuilder() != null) {
            frameLayoutMenuBuilder.addView(getLinearLayoutOnTopMenuBuilder());
        }

        borderLayoutMenuActivity.setCenter(frameLayoutMenuBuilder);
        // Added last, the border layout holding the menu is drawn above the GL surface.
        frameLayoutMenuActivity.addView(borderLayoutMenuActivity);
    }
}
