/*
 * Receives the result of the film download request started by FilmDownloadClickListener. Both the
 * success and failure paths close the wait dialog first. On success it parses the raw response
 * text again. When the status is "Success", it opens the returned downloadUrl in a viewer through
 * the listener's activity; any other status shows the server's errorMessage as a long toast.
 * Failures and JSON errors are only logged.
 */
package app.base;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.brineno.app.charge.G;

import org.json.JSONException;
import org.json.JSONObject;

import network.RequestCallback;

import app.dortaro.AppLog;

class FilmDownloadCallback extends RequestCallback {
    final FilmDownloadClickListener outer;
    final Dialog dialog;

    FilmDownloadCallback(FilmDownloadClickListener outer, Dialog dialog) {
        this.outer = outer;
        this.dialog = dialog;
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onFailure(int code, String response) {
        dialog.dismiss();
        AppLog.logMessage("", "download film fail: " + response, G.debugLogging);
    }

    @Override
    public void onSuccess(JSONObject resultJson, String response) {
        dialog.dismiss();
        AppLog.logMessage("", "download film content: " + response, G.debugLogging);
        // An empty body is ignored, and the JSON is rebuilt from response rather than taken from
        // resultJson. A body without a status key is skipped silently.
        if (!response.equals(""))
            try {
                JSONObject responseJson = new JSONObject(response);
                if (responseJson.has("status")) {
                    String status = responseJson.getString("status");
                    if (status.equals("Success")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(responseJson.getString("downloadUrl")));
                        // The viewer is started in a new task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        outer.activity.startActivity(intent);
                    } else {
                        // getString throws when errorMessage is absent, which lands in the
                        // JSONException handler, so no toast is shown.
                        String errorMessage = responseJson.getString("errorMessage");
                        Toast.makeText(G.topActivity, errorMessage, Toast.LENGTH_LONG).show();
                        AppLog.logMessage("", "download film error message: " + errorMessage, G.debugLogging);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppLog.logException("", "download film exception: ", e, G.debugLogging);
            }

    }
}
