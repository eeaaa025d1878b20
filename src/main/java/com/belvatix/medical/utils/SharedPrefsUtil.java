/*
 * Wraps Android SharedPreferences across three preference files: "Setting" for the typed values,
 * "TEST" for strings written through the overloads with an extra int, and "my_guide" for the guide
 * flags. Every write opens a fresh editor, changes or removes one key and commits it
 * synchronously, so a getter called afterwards sees the new value at once. Getters never write and
 * return the caller's default when the key is missing. The public string constants are key names
 * that callers pass in. Which file a value lands in depends only on the method chosen, so a value
 * must be read back through the matching getter.
 */
package com.belvatix.medical.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SharedPrefsUtil {

    //存储键
    public static final String KEY_SHOW_PRIVACY = "key_show_privacy";// 存储键    隐私规则
    public final static String Key_WebUrl = "Key_WebUrl";// 存储键   广告类型
    public final static String Key_Banner = "Key_Banner";
    public final static String Key_Notify_UpdateVer = "Key_Notify_UpdateVer";//存储键   用于记住是否需要跳转到下载页
    public final static String Key_Title = "Key_Title";// 存储键   banner的标题
    public final static String KEY_lEAD_ACTIVITY = "KEY_lEAD_ACTIVITY"; // 存储键  引导页
    public final static String KEY_TEACH_ACTIVITY = "KEY_TEACH_ACTIVITY"; //存储键  使用说明
    /**
     * This key is stored under "IsFirstEnter", not under the constant's name, so readers must use
     * the constant rather than the name.
     */
    public final static String KEY_GUIDE_ACTIVITY = "IsFirstEnter";//存储键  引导页
    private static final String SHAREDPREFERENCES_NAME = "my_guide";//引导页名字


    /**
     * The file behind all the plain put, get, del and clear methods; the TEST overloads and the
     * guide pair use other files.
     */
    public static final String SETTING = "Setting";
    public static final String institutional_account = "institutional_account";
    public static final String personal_account = "personal_account";
    public static final String product_name = "product_name";
    public static final String product_version = "product_version";
    public static final String procduct_certificate = "procduct_certificate";


    /**
     * 设置具体的数值
     *
     * @param context
     * @param skey
     * @param value
     */
    public static void putValue(Context context, String skey, int value) {
        Editor sp = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE).edit();
        sp.putInt(skey, value);
        // commit() writes on the calling thread before returning; its success flag is not checked.
        sp.commit();
    }

    /**
     * Read back only with getLongValue, because reading a long key through the int getValue throws
     * ClassCastException.
     */
    public static void putLongValue(Context context, String skey, long value) {
        Editor sp = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE).edit();
        sp.putLong(skey, value);
        sp.commit();
    }

    /**
     * 设置具体的数值
     *
     * @param context
     * @param skey
     * @param value
     */
    public static void putValue(Context context, String skey, boolean value) {
        Editor sp = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE).edit();
        sp.putBoolean(skey, value);
        sp.commit();
    }

    /**
     * 设置具体的数值
     *
     * @param context
     * @param skey
     * @param value
     */
    public static void putValue(Context context, String skey, String value) {
        Editor sp = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE).edit();
        sp.putString(skey, value);
        sp.commit();
    }

    /**
     * 获取具体的数值
     *
     * @param context
     * @param skey
     * @param defaultValue
     * @return
     */
    public static int getValue(Context context, String skey, int defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        // defaultValue is returned only when the key is absent; a key stored with another type
        // throws ClassCastException instead.
        int value = sp.getInt(skey, defaultValue);
        return value;
    }


    /**
     * 获取具体的数值
     *
     * @param context
     * @param skey
     * @param defaultValue
     * @return
     */
    public static boolean getValue(Context context, String skey, boolean defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        boolean value = sp.getBoolean(skey, defaultValue);
        return value;
    }

    /**
     * 获取具体的数值
     *
     * @param context
     * @param skey
     * @param defaultValue
     * @return
     */
    public static long getLongValue(Context context, String skey, long defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        long value = sp.getLong(skey, defaultValue);
        return value;
    }


    /**
     * 获取具体的数值
     *
     * @param context
     * @param skey
     * @param defaultValue
     * @return
     */
    public static String getValue(Context context, String skey, String defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        String value = sp.getString(skey, defaultValue);
        return value;
    }

    /**
     * Empties only the Setting file; entries in TEST and my_guide survive.
     */
    public static void clear(Context context) {
        Editor sp = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE).edit();
        sp.clear();
        sp.commit();
    }

    public static void delValue(Context context, String skey) {
        Editor sp = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE).edit();
        // Removing a key that does not exist leaves the file unchanged.
        sp.remove(skey);
        sp.commit();
    }

    /**
     * 设置广告链接或邮件的键
     *
     * @param context
     * @param KEY
     * @param value
     * @param TEST
     */
    public static void putValue(Context context, String KEY, String value, int TEST) {
        // The TEST argument is never read; it only tells this overload apart from
        // putValue(Context, String, String). The value goes to the TEST file, so getValue without
        // the int cannot see it.
        Editor sp = context.getSharedPreferences("TEST", Context.MODE_PRIVATE).edit();
        sp.putString(KEY, value);
        sp.commit();
    }
    /**
     * 获取广告链接或邮件的键
     *
     * @param context
     * @param KEY
     * @param defValue
     * @param TEST
     * @return
     */
    public static String getValue(Context context, String KEY, String defValue, int TEST) {
        // Reads the TEST file only; the same key in Setting is a separate entry.
        SharedPreferences sp = context.getSharedPreferences("TEST", Context.MODE_PRIVATE);
        String value = sp.getString(KEY, defValue);
        return value;
    }


    /**
     * 引导页参数
     */
    public static void putFirstEnter(Context context, String KEY_IS_FIRST_ENTER, boolean value) {
        // Guide flags live in their own my_guide file, so clear() leaves them intact.
        Editor sp = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        sp.putBoolean(KEY_IS_FIRST_ENTER, value);
        sp.commit();

    }

    public static boolean getFirstEnter(Context context, String key, boolean isNight) {
        SharedPreferences sp = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
        // isNight is only the default, returned when the key has never been written.
        boolean value = sp.getBoolean(key, isNight);
        return value;
    }

}
