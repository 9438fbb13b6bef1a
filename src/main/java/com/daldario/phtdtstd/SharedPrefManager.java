/*
 * Keeps the app's premium flag, install date and free-day grant in the private "prefs"
 * SharedPreferences file, and works out day counts from the stored dates. Every method opens the
 * file through the Context it is given, so all state lives in the preferences and the singleton
 * holds no data of its own. Dates are saved as dd/MM/yyyy strings, so the time of day is lost and
 * a parsed date stands for midnight in the default time zone. setFreeDays and hasFreeDays both
 * compare getDaysSinceFree with the stored total, so a new grant must record a start date
 * alongside it.
 */
package com.daldario.phtdtstd;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SharedPrefManager {
    private static final String SHARED_PREF_NAME = "prefs";
    private static final String KEY_HAS_PREMIUM = "hasPremium";
    private static final String KEY_INSTALL_DATE = "installDate";
    private static final String KEY_FREE_DAYS = "freeDays";
    private static final String KEY_FREE_DAYS_DATE = "freeDaysDate";
    /**
     * Created lazily by getInstance; it has no instance fields, so it only serves as a shared
     * entry point.
     */
    private static SharedPrefManager mInstance;

    private SharedPrefManager() {
    }

    /**
     * synchronized so that two threads calling for the first time still create a single instance.
     */
    public static synchronized SharedPrefManager getInstance() {
        if (mInstance == null) {
            mInstance = new SharedPrefManager();
        }
        return mInstance;
    }



    /**
     * apply() writes to disk in the background, but hasPremium sees the new value straight away.
     */
    public void setHasPremium(boolean hasPremium, Context mCtx) {
        SharedPreferences sharedPreferences =mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_HAS_PREMIUM, hasPremium);
        editor.apply();
    }

    /**
     * Returns false until a value has been stored.
     */
    public boolean hasPremium(Context mCtx) {
        SharedPreferences sharedPreferences =mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(KEY_HAS_PREMIUM, false);
    }

    /**
     * Saves today's date with day precision, formatted with an English locale so the digits are
     * ASCII.
     */
    public void setInstallDate(Context mCtx) {
        SharedPreferences sharedPreferences =mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        Date d = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        String dateString = dateFormat.format(d);
        editor.putString(KEY_INSTALL_DATE, dateString);

        editor.apply();
    }

    /**
     * Stores the string unchanged, but getDaysSinceInstall will parse it as dd/MM/yyyy.
     */
    public void setInstallDate(Context mCtx, String date) {
        SharedPreferences sharedPreferences =mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(KEY_INSTALL_DATE, date);

        editor.apply();
    }



    public String getInstallDate(Context mCtx) {
        SharedPreferences sharedPreferences =mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_INSTALL_DATE, "");
    }

    /**
     * Counts whole days from midnight of the install date until now, truncated. For example, at
     * 15:00 two days after install the gap is 63 hours, and 63/24 gives 2.
     */
    public long getDaysSinceInstall(Context mCtx) {

        SharedPreferences sharedPreferences =mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        Date install_date = null;
        String sInstall_date = sharedPreferences.getString(KEY_INSTALL_DATE, "");

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        Date today_date = new Date();

        // On the first call with no stored date, today is recorded and the result is 0. The value
        // can be read back at once because apply() has already updated the in-memory copy.
        if(sInstall_date.equals("")){
            setInstallDate(mCtx);
            sInstall_date = sharedPreferences.getString(KEY_INSTALL_DATE, "");
        }
        try {
            install_date =dateFormat.parse(sInstall_date);
        }catch (Exception e){
            e.printStackTrace();
        }

        long difference = today_date.getTime() - install_date.getTime();
        // Divides by 86,400,000 ms, the number of milliseconds in a day, which fits in an int.
        difference = difference/ (1000 * 60 * 60 * 24);
        return difference;
    }


    /**
     * While the current grant is still running, a new grant is added to it; otherwise a new period
     * starts today. For example, with a total of 7 and 3 days gone, granting 5 makes 12 with the
     * same start date. With 9 days gone, the total becomes 5 and the start date resets.
     */
    public void setFreeDays(Context mCtx,int freeDays) {
        SharedPreferences sharedPreferences =mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        int totalFreeDays= sharedPreferences.getInt(KEY_FREE_DAYS, 0);
        if (totalFreeDays>0){ //already exists free days
            if (getDaysSinceFree(mCtx)<=totalFreeDays){
                // add to the current free days
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt(KEY_FREE_DAYS, (freeDays+totalFreeDays));
                editor.apply();
            }
            else{
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt(KEY_FREE_DAYS, freeDays);
                editor.apply();
                setFreeStartDate(mCtx);
            }

        }else {
            // With no positive total stored, the grant always begins a new period from today.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(KEY_FREE_DAYS, freeDays);
            editor.apply();
            setFreeStartDate(mCtx);
        }
    }

    /**
     * Returns an empty string while no grant has been started.
     */
    public String getFreeStartDate(Context mCtx) {
        SharedPreferences sharedPreferences =mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);

        return sharedPreferences.getString(KEY_FREE_DAYS_DATE, "");
    }

    public void setFreeStartDate(Context mCtx) {
        Date free_date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        String sFree_date = dateFormat.format( free_date);

        SharedPreferences sharedPreferences =mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(KEY_FREE_DAYS_DATE, sFree_date);

        editor.apply();
    }

    public void setFreeStartDate(Context mCtx, String free_date) {

        SharedPreferences sharedPreferences =mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(KEY_FREE_DAYS_DATE, free_date);

        editor.apply();
    }

    public long getDaysSinceFree(Context mCtx) {

        SharedPreferences sharedPreferences =mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        Date free_date = null;
        // When no start date is stored this default of 365 is returned, so any total below 365
        // counts as used up.
        long difference = 365;
        String sFree_date = sharedPreferences.getString(KEY_FREE_DAYS_DATE, "");

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        Date today_date = new Date();
        if(!sFree_date.equals("")){
            try {
                free_date =dateFormat.parse(sFree_date);
            }catch (Exception e){
                e.printStackTrace();
            }

            difference = today_date.getTime() - free_date.getTime();
            difference = difference/ (1000 * 60 * 60 * 24);
        }

        return difference;
    }

    /**
     * Returns true only when the total is positive and no more than that many whole days have
     * passed since the start date. With a total of 7 it is true through day 7 and false from day
     * 8.
     */
    public boolean hasFreeDays(Context mCtx){
        boolean ret=false;
        SharedPreferences sharedPreferences =mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        int totalFreeDays= sharedPreferences.getInt(KEY_FREE_DAYS, 0);
        System.out.println("totalFreeDays: "+totalFreeDays);
        if (totalFreeDays>0){
            if (getDaysSinceFree(mCtx)<= totalFreeDays){
                ret=true;
            }else {
                ret=false;
            }

        }
        return ret;
    }
}
