/*
 * Runs when the user acknowledges the call-permission explanation. It closes that dialog and opens
 * PermissionsResultActivity in a new task. It passes the fixed service name "operatorsServices"
 * and, as the "operator" extra, the code text read from the row at the moment of the tap.
 */
package app.base;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brineno.app.charge.G;
import com.brineno.app.charge.activity.PermissionsResultActivity;

class PermissionRequestClickListener implements View.OnClickListener {
    final CallClickListener outer;
    final Dialog dialog;
    final TextView ussdCodeView;

    PermissionRequestClickListener(CallClickListener outer, Dialog dialog, TextView ussdCodeView) {
        this.outer = outer;
        this.dialog = dialog;
        this.ussdCodeView = ussdCodeView;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Intent mIntent = new Intent(G.appContext, PermissionsResultActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.putExtra("service", "operatorsServices");
        mIntent.putExtra("operator", ussdCodeView.getText().toString());
        outer.activity.startActivity(mIntent);
    }
}
