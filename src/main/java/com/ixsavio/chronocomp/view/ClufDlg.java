/*
 * Static helper that shows an AlertDialog with the licence number and licence owner at the top,
 * then a separator, then the given message in a scroll area. The dialog has one positive button
 * with the given label and an optional icon.
 */
package com.ixsavio.chronocomp.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixsavio.chronocomp.ChronocompApp;
import com.ixsavio.lib.i18n.I18n;
import com.ixsavio.lib.ui.LineSeparator;

public class ClufDlg {

    /**
     * Shows a message dialog preceded by the licence details.
     * @param context
     * @param message
     * @param title
     * @param button
     * @param icon
     */
    public static void showMessageDialog(Context context, String message, String title, String button, Integer icon) {

        LinearLayout layoutMain = new LinearLayout(context);
        layoutMain.setOrientation(LinearLayout.VERTICAL);
        
        TextView tv2 = new TextView(context);
        // A space is added between the label and the licence number.
        tv2.setText(I18n.get("eula.licenceNumber")+" "+ChronocompApp.getLicenceNumber(context));
        layoutMain.addView(tv2);
        
        TextView tv21 = new TextView(context);
        // No space is inserted here, unlike the licence number line above.
        tv21.setText(I18n.get("eula.licenceOwner")+ChronocompApp.getClientInfo(context));
        layoutMain.addView(tv21);
        
        LineSeparator ls = new LineSeparator(context, 3);
        layoutMain.addView(ls);
        
        LinearLayout layout = new LinearLayout(context);

        TextView tv = new TextView(context);
        tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tv.setText(message);
        tv.setTextSize(11);
        
        layout.addView(tv);
        
        layout.setOrientation(LinearLayout.VERTICAL);

        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        
        // Only the message sits in the ScrollView, so the licence lines and separator stay fixed
        // while a long text scrolls.
        ScrollView scorllPane = new ScrollView(context);
        scorllPane.setScrollbarFadingEnabled(false);
       
        scorllPane.addView(layout);
        
        layoutMain.addView(scorllPane);
        
        alertDialog.setView(layoutMain);
        // With a null listener, the button only closes the dialog.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, button, (DialogInterface.OnClickListener) null);

        // The icon is a resource id; null leaves the dialog without an icon.
        if (icon != null)
            alertDialog.setIcon(icon);

        alertDialog.show();
    }
}
