/*
 * Dialog button listener that cancels the dialog it belongs to; the activity passed to the
 * constructor is not kept.
 */
package app.accessories.dialog;

import android.content.DialogInterface;

import com.t11.skyview.view.accessories.AccessoriesAddNewActivity;

public class CancelAddNewListener implements DialogInterface.OnClickListener {

    public CancelAddNewListener(AccessoriesAddNewActivity context) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.cancel();
    }
}
