/*
 * Dialog button listener that cancels its dialog on any button; the constructor ignores the
 * activity it is given.
 */
package app.accessories.dialog;

import android.content.DialogInterface;

import com.t11.skyview.view.accessories.AccessoriesActivity;

public class CancelDialogListener implements DialogInterface.OnClickListener {

    public CancelDialogListener(AccessoriesActivity context) { }

    @Override
    public void onClick(DialogInterface dialog, int which) { dialog.cancel(); }
}
