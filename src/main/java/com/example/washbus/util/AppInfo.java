/*
 * Stores and reads back user session values in the private SharedPreferences file named "info",
 * through paired static setters and getters that each take a Context. Every method reopens that
 * file into the shared static field, and each setter also takes a fresh shared editor, writes one
 * key and commits it. Getters fall back to fixed defaults when a key was never written: 0 for the
 * user id, null for strings and false for the two flags.
 */
package com.example.washbus.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 关于SharedPreferences工具类
 */
public class AppInfo {
    /**
     * Holds the handle from the most recent call; every method reassigns it, so none depends on an
     * earlier call having set it.
     */
    private static SharedPreferences info;
    /**
     * Replaced by each setter before writing, so no edits carry over between setters.
     */
    private static SharedPreferences.Editor editor;

    public static void setUserId(Context context, int userId) {
        info = context.getSharedPreferences("info",
                Context.MODE_PRIVATE);
        editor = info.edit();
        editor.putInt("userId", userId);
        // commit writes before returning, so a getter called right afterwards sees the new value.
        editor.commit();
    }

    public static int getUserId(Context context) {
        info = context.getSharedPreferences("info",
                Context.MODE_PRIVATE);
        // Returns 0 when no id has been saved yet.
        return info.getInt("userId", 0);
    }

    public static void setPhoneNumber(Context context, String phonenumber) {
        info = context.getSharedPreferences("info",
                Context.MODE_PRIVATE);
        editor = info.edit();
        editor.putString("phonenumber", phonenumber);
        editor.commit();
    }

    public static String getPhoneNumber(Context context) {
        info = context.getSharedPreferences("info",
                Context.MODE_PRIVATE);
        // A null result means no phone number was ever stored.
        return info.getString("phonenumber", null);
    }

    public static void setPassWord(Context context, String password) {
        info = context.getSharedPreferences("info",
                Context.MODE_PRIVATE);
        editor = info.edit();
        editor.putString("password", password);
        editor.commit();
    }

    public static String getPassWord(Context context) {
        info = context.getSharedPreferences("info",
                Context.MODE_PRIVATE);
        return info.getString("password", null);
    }

    public static void setUserName(Context context, String userName) {
        info = context.getSharedPreferences("info",
                Context.MODE_PRIVATE);
        editor = info.edit();
        editor.putString("userName", userName);
        editor.commit();
    }

    public static String getUserName(Context context) {
        info = context.getSharedPreferences("info",
                Context.MODE_PRIVATE);
        return info.getString("userName", null);
    }

    public static void setUserImg(Context context, String headimg) {
        info = context.getSharedPreferences("info",
                Context.MODE_PRIVATE);
        editor = info.edit();
        // The key is "headimg", which differs from the method name, so any code reading the file
        // directly must use this key.
        editor.putString("headimg", headimg);
        editor.commit();
    }

    public static String getUserImg(Context context) {
        info = context.getSharedPreferences("info",
                Context.MODE_PRIVATE);
        return info.getString("headimg", null);
    }

    public static void setUserPv(Context context, String PV) {
        info = context.getSharedPreferences("info",
                Context.MODE_PRIVATE);
        editor = info.edit();
        editor.putString("PV", PV);
        editor.commit();
    }

    public static String getUserPv(Context context) {
        info = context.getSharedPreferences("info",
                Context.MODE_PRIVATE);
        return info.getString("PV", null);
    }

    public static void setIsLogin(Context context, boolean isLogin) {
        info = context.getSharedPreferences("info",
                Context.MODE_PRIVATE);
        editor = info.edit();
        editor.putBoolean("isLogin", isLogin);
        editor.commit();
    }

    public static boolean getIsLogin(Context context) {
        info = context.getSharedPreferences("info",
                Context.MODE_PRIVATE);
        // Defaults to false, so a fresh install reads as logged out.
        return info.getBoolean("isLogin", false);
    }

    public static void setIsAffirm(Context context, boolean isAffirm) {
        info = context.getSharedPreferences("info",
                Context.MODE_PRIVATE);
        editor = info.edit();
        editor.putBoolean("isAffirm", isAffirm);
        editor.commit();
    }

    public static boolean getIsAffirm(Context context) {
        info = context.getSharedPreferences("info",
                Context.MODE_PRIVATE);
        return info.getBoolean("isAffirm", false);
    }
}
