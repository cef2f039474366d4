/*
 * Starts the film download when the download link is tapped. It shows a wait dialog, then sends a
 * GET to the URL held in the tapped view's tag, with "https" replaced by the app's configured
 * scheme. FilmDownloadCallback receives the dialog so it can close it.
 */
package app.base;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import app.data.AppHelper;

import com.android.volley.Request;
import com.brineno.app.charge.G;

import network.HttpRequestBuilder;

class FilmDownloadClickListener implements View.OnClickListener {
    final Activity activity;

    FilmDownloadClickListener(PurchaseActivity outer, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final Dialog dialog = AppHelper.createWaitDialog(G.topActivity);
        dialog.show();

	    HttpRequestBuilder httpRequestBuilder = new HttpRequestBuilder();
	    httpRequestBuilder.setContext(G.appContext)
			    .setUrl((v.getTag().toString().replace("https", G.getUrlScheme())))
                           .setMethod(Request.Method.GET)
			    .setRequestType((byte) 1)
			    .send(new FilmDownloadCallback(FilmDownloadClickListener.this, dialog));

    }
}
