/*
 * Handles a tap on a purchase dialog's pin row. It reads the code shown beside the row and dials
 * it, or shows a dialog explaining the call permission when that permission is missing. The code
 * text is found by walking the view tree from the tapped view's parent, and each '#' is
 * percent-encoded before it becomes a tel: URI. On the permission path, the explanation dialog's
 * button passes the dialog and the code view to PermissionRequestClickListener, which carries the
 * flow on.
 */
package app.base;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineno.app.charge.G;

import ir.farasan.app.R;

import app.dortaro.DialogBuilder;

class CallClickListener implements View.OnClickListener {
    /**
     * Used for the permission check and to start the call; PermissionRequestClickListener also
     * reads it through this field.
     */
    final Activity activity;

    CallClickListener(PurchaseActivity outer, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Relies on a fixed row layout: child 1 of the parent must be a horizontal scroll view
        // whose first child's first child is the code text. Changing that layout breaks these
        // casts.
        TextView ussdCodeView = (TextView) ((LinearLayout) ((HorizontalScrollView)
                ((LinearLayout) v.getParent()).getChildAt(1)).getChildAt(0)).getChildAt(0);

        // '#' must be encoded because a raw '#' in a tel: URI starts a fragment, and the rest of
        // the code would be lost. For example, *141*123# becomes *141*123%23.
        String encodedSharp = ussdCodeView.getText().toString().replace("#", Uri.encode("#"));
        final String uri = "tel:" + encodedSharp;
        if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            DialogBuilder dialogBuilder = new DialogBuilder(activity, G.appContext)
                    .setDialogType("simpleDialog")
                    .setTitle(G.resources.getString(R.string.attention));
            dialogBuilder.setShowShareButton(false);
            dialogBuilder.setSimpleContent("", G.resources.getString(R.string.call_permission_description));

            LinearLayout mView = (LinearLayout) G.layoutInflater.inflate(R.layout.view_understand, null);
            Button btn_understand = mView.findViewById(R.id.btnUnderstand);
            dialogBuilder.setExtraView(mView);
            final Dialog mDialog = dialogBuilder.show();

            // The listener is attached after show() so it can dismiss the dialog that show()
            // returned.
            btn_understand.setOnClickListener(new PermissionRequestClickListener(CallClickListener.this, mDialog, ussdCodeView));

        } else
            activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(uri)));

    }
}
