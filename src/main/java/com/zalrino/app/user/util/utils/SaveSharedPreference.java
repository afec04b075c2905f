/*
 * Stores and reads student, school and notification-count values as key-value pairs in the app's
 * default SharedPreferences, so any code using those defaults sees the same keys. Each setter
 * writes its group through one editor and a commit, which blocks until the write finishes; the
 * commit result is not checked. Getters return an empty string, or zero for the count, when a key
 * is absent.
 */
package com.zalrino.app.user.util.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SaveSharedPreference {


    private static final String PREF_SCHOOL_CITY="school_city";
    private static final String PREF_SCHOOL_STATE="school_state";
    private static final String PREF_STUDENT_ID = "student_id";
    private static final String PREF_CLASS_ID = "class_id";
    private static final String PREF_STUDENT_NAME="student_name";
    private static final String PREF_STUDENT_CLASS = "student_class";
    private static final String PREF_STUDENT_PIC = "student_pic";
    private static final String NOTIFICATION_COUNT = "notification_count";

    private static SharedPreferences getSharedPreferences(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }


    /**
     * Lint flags synchronous commit; the suppression keeps commit so the values are persisted
     * before the method returns.
     */
    @SuppressLint("ApplySharedPref")
    public static void setStudentDetails(Context ctx, String sid,String cls, String sname, String sclass, String spic) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();

        editor.putString(PREF_STUDENT_ID, sid);
        editor.putString(PREF_CLASS_ID, cls);
        editor.putString(PREF_STUDENT_NAME, sname);
        editor.putString(PREF_STUDENT_CLASS, sclass);
        editor.putString(PREF_STUDENT_PIC, spic);

        // A null argument acts like remove for that key, so its getter then returns the empty
        // string.
        editor.commit();
    }
    @SuppressLint("ApplySharedPref")
    public static void setSchoolDetails(Context ctx, String city, String state) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(PREF_SCHOOL_CITY, city);
        editor.putString(PREF_SCHOOL_STATE, state);
        editor.commit();
    }

    @SuppressLint("ApplySharedPref")
    public static void setNotificationCount(Context ctx, int count) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putInt(NOTIFICATION_COUNT, count);
        editor.commit();
    }

    /**
     * Removes only the student id; class id, name, class and picture stay stored, so getStudentId
     * returns an empty string while getStudentName still returns the saved name.
     */
    @SuppressLint("ApplySharedPref")
    public static void Delete(Context ctx) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();

        editor.remove(PREF_STUDENT_ID);

        editor.commit();
    }


    /**
     * Clears id, class id and name but keeps student class and picture; for example, afterwards
     * getStudentClass still returns the value given to setStudentDetails.
     */
    @SuppressLint("ApplySharedPref")
    public static void DeleteStudentDetails(Context ctx) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.remove(PREF_STUDENT_ID);
        editor.remove(PREF_CLASS_ID);
        editor.remove(PREF_STUDENT_NAME);
        editor.commit();
    }

    /**
     * Zero when no count has been stored yet.
     */
    public static int getNotificationCount(Context ctx){
        return getSharedPreferences(ctx).getInt(NOTIFICATION_COUNT,0);
    }
    public static String getSchoolCity(Context ctx){
        return getSharedPreferences(ctx).getString(PREF_SCHOOL_CITY,"");
    }

    public static String getSchoolState(Context ctx){
        return getSharedPreferences(ctx).getString(PREF_SCHOOL_STATE,"");
    }

    public static String getStudentId(Context ctx){
        return getSharedPreferences(ctx).getString(PREF_STUDENT_ID,"");
    }
    public static String getClassId(Context ctx){
        return getSharedPreferences(ctx).getString(PREF_CLASS_ID,"");
    }
    public static String getStudentName(Context ctx){
        return getSharedPreferences(ctx).getString(PREF_STUDENT_NAME,"");
    }
    public static String getStudentClass(Context ctx){return getSharedPreferences(ctx).getString(PREF_STUDENT_CLASS,"");}
    public static String getStudentPic(Context ctx){return getSharedPreferences(ctx).getString(PREF_STUDENT_PIC,"");}

}
