/*
 * Runs a started service whose work happens only when the app's task is removed from recents. It
 * then appends a {"time", "status": "exit"} record to the JSON array kept under "activities" in
 * the shared preferences, stores a "wait_time" value and stops itself.
 */
package com.brineno.app.charge;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dortaro.AppLog;

public class OnClearFromRecentService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY: the system does not recreate the service after killing it.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        try {
            SharedPreferences sharedPreferences = G.appContext.getSharedPreferences("user_identifier_variable", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            JSONArray activities;
            String jsonString = sharedPreferences.getString("activities", "");
            if (jsonString.equals(""))
                activities = new JSONArray();
            else
                activities = new JSONArray(jsonString);
            Date date = Calendar.getInstance().getTime();
            // Formats in the device's default time zone and locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String strDate = dateFormat.format(date);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("time", strDate);
            jsonObject.put("status", "exit");
            activities.put(jsonObject);
            editor.putString("activities", String.valueOf(activities));
            editor.putInt("wait_time", 120000);
            editor.apply();
            stopSelf();
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.logException("", "kill json exception: ", e, G.debugLogging);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }
}
