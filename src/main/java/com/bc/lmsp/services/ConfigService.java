package com.bc.lmsp.services;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.bc.lmsp.model.UserDto;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigService {

    private static final String AUTHORITY = "com.bc.lmsp.provider";
    private static final Uri CONFIG_URI = Uri.parse("content://" + AUTHORITY + "/config");

    public static void insert(Activity activity, String cfkey, String cfvalue) {
        // Deleting first keeps at most one row per key when writes go through this method, so
        // getValue reads a single value.
        delete(activity, cfkey);

        ContentValues values = new ContentValues();
        values.put("cfkey", cfkey);
        values.put("cfvalue", cfvalue);
        activity.getContentResolver().insert(ConfigService.CONFIG_URI, values);
    }

    public static String getValue(Activity activity, String cfkey) {
        Cursor cursor = activity.getContentResolver().query(ConfigService.CONFIG_URI, new String[]{"cfkey", "cfvalue"}, "cfkey = ?", new String[]{cfkey}, null);
        // Starts empty, so a missing key yields "". The loop keeps overwriting, so with duplicate
        // rows the last row the cursor returns wins.
        String cfvalue = "";
        while (cursor.moveToNext()) {
            cfvalue = cursor.getString(cursor.getColumnIndex("cfvalue"));
        }
        cursor.close();
        return cfvalue;
    }

    public static UserDto getUserOrigin(Activity activity) {
        String userStr = ConfigService.getValue(activity, "user");
        if ("".equals(userStr)) {
            return null;
        }
        JSONObject userJson;
        UserDto user = null;
        try {
            // If the text is not valid JSON this throws before user is set, and null is returned.
            // A type error in a later getter instead returns a partly filled UserDto, for example
            // with id set but name unset.
            userJson = new JSONObject(userStr);
            user = new UserDto();
            if (userJson.has("id")) {
                user.setId(userJson.getLong("id"));
            }
            if (userJson.has("name")) {
                user.setName(userJson.getString("name"));
            }
            if (userJson.has("nickName")) {
                user.setNickName(userJson.getString("nickName"));
            }
            if (userJson.has("phone")) {
                user.setPhone(userJson.getString("phone"));
            }
            if (userJson.has("headImg")) {
                user.setHeadImg(userJson.getString("headImg"));
            }
            if (userJson.has("phoneActive")) {
                user.setPhoneActive(userJson.getInt("phoneActive"));
            }
            if (userJson.has("type")) {
                user.setType(userJson.getInt("type"));
            }
            if (userJson.has("inviteCode")) {
                user.setInviteCode(userJson.getString("inviteCode"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return user;
    }

    public static UserDto getUser(Activity activity) {
        return getUserOrigin(activity);
    }

    /**
     * Rewrites the rows whose cfkey matches; unlike insert it does not delete first.
     */
    public static void update(Activity activity, String cfkey, String cfvalue) {

        ContentValues values = new ContentValues();
        values.put("cfkey", cfkey);
        values.put("cfvalue", cfvalue);
        activity.getContentResolver().update(ConfigService.CONFIG_URI, values, "cfkey = ?", new String[]{cfkey});
    }

    public static void delete(Activity activity, String cfkey) {
        activity.getContentResolver().delete(ConfigService.CONFIG_URI, "cfkey = ?", new String[]{cfkey});
    }

    public static final String wxLoginSuccessKey = "wxLoginSuccess";
    public static final String redPackForNew = "RedPackForNew";
    public static final String appStart = "app_start";
    public static final String fileCacheKey = "FileCacheKey";
}
