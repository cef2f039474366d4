/*
 * Handles the server's reply to one batch of queued user activities sent by G.sendActivityQueue,
 * and moves through the batch list one request at a time. A "Success" reply removes the sent batch
 * from the shared G.activitiesQueueArray and sends the next batch. Each reply path flattens the
 * batches still queued back into the "activities" preference, so unconfirmed entries are kept.
 * When the action is "exit", a task delayed by one second then sets G.exitRequested and either
 * ends the process or, when G.keepAppAlive is set, starts a new guest-token round that reports
 * "enter".
 */
package com.brineno.app.charge;

import android.content.SharedPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import network.RequestCallback;

import app.dortaro.AppLog;

/**
 * One instance is built for each batch, and its fields carry the request's position so that the
 * reply can send the next batch.
 */
class ActivityQueueCallback extends RequestCallback {
    /**
     * Position of this request's batch inside batches; the last batch sits at batches.size()-1.
     */
    final int index;
    /**
     * The full batch list of one updateUserActivity round, shared by every callback in that round;
     * each element is a JSONArray of up to ten activity objects.
     */
    final ArrayList batches;
    /**
     * Status of the reported activity; the value "exit" makes the reply handlers end or reset the
     * session.
     */
    final String action;
    /**
     * Passed on unchanged to the next sendActivityQueue call.
     */
    final String detail;
    /**
     * Bearer token reused for the next batch's request.
     */
    final String token;
    /**
     * Editor of the "user_identifier_variable" preferences; sendActivityQueue cleared "activities"
     * through it before sending, and the handlers write the remaining queue back through it.
     */
    final SharedPreferences.Editor editor;

    ActivityQueueCallback(int index, ArrayList batches, String action, String detail, String token, SharedPreferences.Editor editor) {
        this.index = index;
        this.batches = batches;
        this.action = action;
        this.detail = detail;
        this.token = token;
        this.editor = editor;
    }

    /**
     * On a transport failure nothing is removed, so every batch still in G.activitiesQueueArray,
     * this one included, is saved again and resent with the next updateUserActivity call.
     */
    @Override
    public void onFailure(int code, String error) {
        try {
            AppLog.logMessage("", "activities queue failure: " + error, G.debugLogging);
            JSONArray pendingActivities = new JSONArray();
            for (int j = 0; j < G.activitiesQueueArray.size(); j++) {
                // Each batch is parsed again from its string form, and its items are appended one
                // by one so the saved value is one flat list rather than a list of batches; for
                // example, batches of ten and one items give a single eleven-item array.
                JSONArray failed = new JSONArray(String.valueOf(G.activitiesQueueArray.get(j)));
                for (int k = 0; k < failed.length(); k++) {
                    pendingActivities.put(failed.get(k));
                }
            }
            editor.putString("activities", String.valueOf(pendingActivities));
            editor.apply();
            // Runs on G.mHandler after one second; apply() writes asynchronously, and the delay
            // comes before System.exit can end the process.
            G.mHandler.postDelayed(new Runnable() {
                public void run() {
                    // Unlike the success path, any failed batch runs the exit step, because no
                    // later batch will be sent after a failure.
                    if (action.equals("exit")) {
                        G.exitRequested = true;
                        if (!G.keepAppAlive)
                            System.exit(0);
                        else {
                            // With keepAppAlive set, the process stays alive, a new guest-token
                            // round reports an "enter" activity, and enterEnabled is cleared.
                            G.ensureGuestToken("enter", "");
                            G.enterEnabled = false;
                        }
                    }
                }
            }, 1000);
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.logException("", "activities queue failure exception: ", e, G.debugLogging);
        }
    }

    /**
     * Parses the reply body itself; the json argument is not read.
     */
    @Override
    public void onSuccess(JSONObject json, String res) {
        if (!res.equals("")) {
            try {
                // A missing "status" key leaves status empty, which falls into the error branch;
                // there getString("errorMessage") throws if that key is missing too, and the outer
                // catch handles it.
                JSONObject contentJson = new JSONObject(res);
                String status = "";
                if (contentJson.has("status"))
                    status = contentJson.getString("status");
                if (status.equals("Success")) {
                    AppLog.logMessage("", "activities queue content: " + res, G.debugLogging);
                    // drop the batch that was just sent; earlier removals shift the indexes
                    G.activitiesQueueArray.remove(batches.get(index));
                    // Requests are chained: the next batch goes out only after this one succeeds,
                    // so three batches are answered for index 0, 1 and 2 in that order, and an
                    // error or failure stops the chain.
                    if (index < batches.size()-1)
                        G.sendActivityQueue(action,detail,index+1,token,batches);
                    try {
                        AppLog.logMessage("", "activities queue try status: " + action, G.debugLogging);
                        JSONArray activitiesFailure = new JSONArray();
                        JSONArray failureArray;
                        // Runs after the removal, so the saved preference holds only the batches
                        // not yet confirmed.
                        for (int j = 0; j < G.activitiesQueueArray.size(); j++) {
                            failureArray = new JSONArray(String.valueOf(G.activitiesQueueArray.get(j)));
                            for (int k = 0; k < failureArray.length(); k++)
                                activitiesFailure.put(failureArray.get(k));
                        }
                        editor.putString("activities", String.valueOf(activitiesFailure));
                        editor.apply();
                        G.mHandler.postDelayed(new Runnable() {
                            public void run() {
                                // Only the reply for the last batch runs the exit step, so earlier
                                // batches in an exit round do not end the process while later ones
                                // are still pending.
                                if (action.equals("exit") && index == batches.size()-1) {
                                    AppLog.logMessage("", "activities queue exit", G.debugLogging);
                                    G.exitRequested = true;
                                    if (!G.keepAppAlive)
                                        System.exit(0);
                                    else {
                                        G.ensureGuestToken("enter", "");
                                        G.enterEnabled = false;
                                    }
                                }
                            }
                        }, 1000);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppLog.logException("", "activitiesQueue success array exception: ", e, G.debugLogging);
                    }
                } else {
                    // A non-Success status keeps this batch queued, and the chain stops here.
                    String errorMessage = contentJson.getString("errorMessage");
                    AppLog.logMessage("", "activities queue error: " + errorMessage, G.debugLogging);
                    try {
                        JSONArray activitiesFailure = new JSONArray();
                        JSONArray failureArray;
                        for (int j = 0; j < G.activitiesQueueArray.size(); j++) {
                            failureArray = new JSONArray(String.valueOf(G.activitiesQueueArray.get(j)));
                            for (int k = 0; k < failureArray.length(); k++)
                                activitiesFailure.put(failureArray.get(k));
                        }
                        editor.putString("activities", String.valueOf(activitiesFailure));
                        editor.apply();
                        G.mHandler.postDelayed(new Runnable() {
                            public void run() {
                                if (action.equals("exit")) {
                                    G.exitRequested = true;
                                    if (!G.keepAppAlive)
                                        System.exit(0);
                                    else {
                                        G.ensureGuestToken("enter", "");
                                        G.enterEnabled = false;
                                    }
                                }
                            }
                        }, 1000);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppLog.logException("", "activities queue error exception: ", e, G.debugLogging);
                    }
                }
            } catch (Exception e) {
                // Any exception while handling the reply lands here, for example a malformed body
                // or a missing errorMessage; it is treated like a failure, so the queue is saved
                // and an exit is still carried out.
                e.printStackTrace();
                AppLog.logException("", "activities queue exception: ", e, G.debugLogging);
                try {
                    JSONArray activitiesFailure = new JSONArray();
                    JSONArray failureArray;
                    for (int j = 0; j < G.activitiesQueueArray.size(); j++) {
                        failureArray = new JSONArray(String.valueOf(G.activitiesQueueArray.get(j)));
                        for (int k = 0; k < failureArray.length(); k++)
                            activitiesFailure.put(failureArray.get(k));
                    }
                    editor.putString("activities", String.valueOf(activitiesFailure));
                    editor.apply();
                    G.mHandler.postDelayed(new Runnable() {
                        public void run() {
                            if (action.equals("exit")) {
                                G.exitRequested = true;
                                if (!G.keepAppAlive)
                                    System.exit(0);
                                else {
                                    G.ensureGuestToken("enter", "");
                                    G.enterEnabled = false;
                                }
                            }
                        }
                    }, 1000);
                } catch (JSONException e2) {
                    e2.printStackTrace();
                    AppLog.logException("", "activities queue exception in exception: ", e2, G.debugLogging);
                }
            }
        } else
            // An empty reply is handled as a failed send: the batches are kept and an exit goes on.
            onFailure(0, res);
    }

    @Override
    public void onFinish() {
    }
}
