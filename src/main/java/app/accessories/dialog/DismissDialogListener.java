/*
 * Dialog button listener that cancels its dialog when clicked; the activity passed in is not
 * stored.
 */
package app.accessories.dialog;

import android.content.DialogInterface;

import com.t11.skyview.view.accessories.AccessoriesActivity;

public class DismissDialogListener implements DialogInterface.OnClickListener {

    public DismissDialogListener(AccessoriesActivity context) { }

    @Override
    public void onClick(DialogInterface dialog, int which) { dialog.cancel(); }
}
