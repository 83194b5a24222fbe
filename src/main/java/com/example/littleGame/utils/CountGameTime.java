/*
 * Accumulates play time in seconds per game per calendar day in one JSON document kept under
 * "CountData" in LocalStorageHelp, shaped {"gameList2":{"yyyy-MM-dd":{name:seconds}}}. Every
 * public call first reloads the document through load, so the cached object only mirrors storage;
 * AddGameTime writes it back with save, while getGameTime never saves.
 */
package com.example.littleGame.utils;

import android.content.Context;

import com.example.littleGame.model.PersistenceData;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CountGameTime {

    /**
     * Replaced by each load; keeps its previous value, possibly null, when the stored text does
     * not parse.
     */
    private JSONObject _jsonObject;
    private static CountGameTime instance;
    public synchronized static CountGameTime getInstance() {
        if (instance == null) {
            instance = new CountGameTime();
        }
        return instance;
    }

    public void load() {
        String item = LocalStorageHelp.getInstance(PersistenceData.getInstance().getContext(), "100000", "100000").getItem("CountData");
        // Missing or empty storage starts from an empty object.
        if (item == null || item.length() == 0) {
            item = "{}";
        }

        try {
            _jsonObject = new JSONObject(item);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void save() {
        Context context = PersistenceData.getInstance().getContext();
        if (context != null) {
            LocalStorageHelp storage = LocalStorageHelp.getInstance(context, "100000", "100000");
            if (_jsonObject != null) {
                storage.setItem("CountData", _jsonObject.toString());
            }
        }
    }

    private String getDateStr() {
        Date dt = new Date();
        // Formatted in the device's default time zone, so totals roll over at local midnight.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(dt);
    }

    public void AddGameTime(String miniName, long seconds) {
        load();
        try {
            JSONObject gameList = _jsonObject.optJSONObject("gameList2");
            if (gameList == null) {
                gameList = new JSONObject();
                _jsonObject.putOpt("gameList2", gameList);
            }

            String date = getDateStr();
            JSONObject child = gameList.optJSONObject(date);
            if (child == null) {
                child = new JSONObject();
                gameList.putOpt(date, child);
            }
            // optLong yields 0 for a game with no entry yet; e.g. 120 stored plus 30 gives 150.
            long value = child.optLong(miniName);
            value+= seconds;
            child.putOpt(miniName, value);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        save();
    }

    public long getGameTime(String miniName) {
        load();
        try {
            JSONObject gameList = _jsonObject.optJSONObject("gameList2");
            if (gameList == null) {
                gameList = new JSONObject();
                _jsonObject.putOpt("gameList2", gameList);
            }

            String date = getDateStr();
            JSONObject child = gameList.optJSONObject(date);
            if (child == null) {
                child = new JSONObject();
                gameList.putOpt(date, child);
            }
            // Only today's bucket is read; earlier days are not summed, and the empty containers
            // created above are not saved.
            return child.optLong(miniName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

}
