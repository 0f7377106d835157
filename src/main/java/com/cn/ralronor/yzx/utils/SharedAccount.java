package com.cn.ralronor.yzx.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The saved account and the app's switches, kept in SharedPreferences.
 * Login type 1 is a mobile and password, 2 a third-party login (authorize type and open id).
 */
public class SharedAccount {

    private static final String NAME = "shared_account";

    private static final String LOGIN_TYPE = "loginType";
    private static final String MOBILE = "mobile";
    private static final String PASSWORD = "password";
    private static final String TYPE = "type";
    private static final String IDS = "ids";
    private static final String IS_FIRST = "isFirst";
    private static final String MEDITATION = "meditation";
    private static final String MEDITATION_ID = "meditationId";
    private static final String VOICE = "voice";
    private static final String DATE = "date";

    private SharedPreferences sp;

    private SharedAccount(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * A view on the preferences of context's application (cheap: the platform caches the file).
     */
    public static SharedAccount getInstance(Context context) {
        return new SharedAccount(context);
    }

    /**
     * Remembers a mobile log-in.
     */
    public void save(String mobile, String password) {
        sp.edit().putInt(LOGIN_TYPE, 1).putString(MOBILE, mobile).putString(PASSWORD, password).apply();
    }

    /**
     * Remembers a third-party log-in: the authorize type and the open id.
     */
    public void save(int type, String ids) {
        sp.edit().putInt(LOGIN_TYPE, 2).putInt(TYPE, type).putString(IDS, ids).apply();
    }

    /**
     * Marks that the app has been opened before.
     */
    public void save(boolean openedBefore) {
        sp.edit().putBoolean(IS_FIRST, openedBefore).apply();
    }

    /**
     * Forgets the saved account; the app's switches stay.
     */
    public void delete() {
        sp.edit().remove(LOGIN_TYPE).remove(MOBILE).remove(PASSWORD).remove(TYPE).remove(IDS).apply();
    }

    public int getLoginType() {
        return sp.getInt(LOGIN_TYPE, 0);
    }

    public String getMobile() {
        return sp.getString(MOBILE, "");
    }

    public String getPassword() {
        return sp.getString(PASSWORD, "");
    }

    public int getType() {
        return sp.getInt(TYPE, 0);
    }

    public String getIds() {
        return sp.getString(IDS, "");
    }

    /**
     * false until save(true): the splash shows the welcome pages while it is false.
     */
    public boolean getOpenedBefore() {
        return sp.getBoolean(IS_FIRST, false);
    }

    public void putMeditation(boolean play) {
        sp.edit().putBoolean(MEDITATION, play).apply();
    }

    /**
     * Whether meditation music plays; off until switched on.
     */
    public boolean getMeditation() {
        return sp.getBoolean(MEDITATION, false);
    }

    public void putMeditationId(int id) {
        sp.edit().putInt(MEDITATION_ID, id).apply();
    }

    /**
     * Position of the chosen track in Constant.musicsName.
     */
    public int getMeditationId() {
        return sp.getInt(MEDITATION_ID, 0);
    }

    public void putVoice(boolean voice) {
        sp.edit().putBoolean(VOICE, voice).apply();
    }

    /**
     * Whether the prayer hall plays sound; on until switched off.
     */
    public boolean getVoice() {
        return sp.getBoolean(VOICE, true);
    }

    /**
     * The day the fortune was last opened.
     */
    public void putDate(String date) {
        sp.edit().putString(DATE, date).apply();
    }
}
