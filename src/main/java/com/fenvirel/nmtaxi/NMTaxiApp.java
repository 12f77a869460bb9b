/*
 * Application subclass that stores itself in a static field during onCreate, so static helpers can
 * reach a Context from anywhere in the app. It also holds process-wide state shared by the
 * screens: the last GPS point, the activity registered as current, and a lazily created
 * FirebaseDatabase. Setting the GPS point also writes its latitude and longitude to the
 * "preferencias" shared preferences. Helpers that read instance work only after onCreate has run;
 * before that they throw a NullPointerException.
 */
package com.fenvirel.nmtaxi;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.ActivityCompat;

import com.fenvirel.nmtaxi.modelo.GpsPointBean;
import com.fenvirel.nmtaxi.utils.Utils;
import com.google.firebase.database.FirebaseDatabase;

@SuppressWarnings("ALL")
public class NMTaxiApp extends MultiDexApplication {
    private static final String TAG = NMTaxiApp.class.getSimpleName();
    /**
     * Null until onCreate assigns it; every static helper except getVersionCode, getVersionName
     * and the plain getters and setters goes through it.
     */
    private static NMTaxiApp instance;
    private static GpsPointBean gpsPointBean;
    private static Activity mCurrentActivity;
    private static FirebaseDatabase mDatabase;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getContext(){
        return instance.getApplicationContext();
    }

    public static String getAppDirectory(){
        // Stays empty when the package lookup fails, so callers get "" rather than null.
        String mLocalStorage="";
        try {
            mLocalStorage = instance.getApplicationContext().getPackageManager().getPackageInfo(instance.getPackageName(), 0).applicationInfo.dataDir;
        } catch (PackageManager.NameNotFoundException e) {
            Utils.log(TAG,e);
        }
        return mLocalStorage;
    }

    public static String getDeviceId_2() {
        return Settings.Secure.getString(NMTaxiApp.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns the name of the first account of type "com.fenvirel.nmtaxi". It returns "" when
     * GET_ACCOUNTS is not granted, when no such account exists, or when any exception is thrown.
     */
    public static String getUsername() {
        String nombreCuenta = "";
        try {
            AccountManager accountManager = AccountManager.get(instance.getApplicationContext());
            if (accountManager != null) {
                // The account lookup is skipped when GET_ACCOUNTS is not granted, leaving the
                // empty name as the result.
                if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                    return nombreCuenta;
                }
                Account[] account = accountManager.getAccountsByType("com.fenvirel.nmtaxi");
                if (account != null && account.length > 0) {
                    nombreCuenta = account[0].name;
                }
            }
        } catch (Exception ex) {
            Utils.log(TAG,ex);
        }
        return nombreCuenta;
    }

    public static int getVersionCode(Context context) throws PackageManager.NameNotFoundException {
        PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        return pInfo.versionCode;
    }

    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        return pInfo.versionName;
    }


    public static GpsPointBean getGpsPointBean() {
        return gpsPointBean;
    }

    /**
     * The in-memory field is set before anything else, so it changes even if persisting fails. A
     * null argument stores null and then throws inside the try; that exception is logged and no
     * preferences are written.
     */
    public static void setGpsPointBean(GpsPointBean newPointBean) {
        gpsPointBean = newPointBean;
        try {
            Context context = NMTaxiApp.getContext();
            SharedPreferences shared = context.getSharedPreferences("preferencias", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = shared.edit();
            // Doubles are narrowed to float, so the saved coordinates lose precision beyond about
            // seven significant digits.
            editor.putFloat("lastLatitud", (float) newPointBean.getmLatitude());
            editor.putFloat("lastLongitud", (float) newPointBean.getmLongitude());
            // commit writes synchronously on the calling thread and returns only after the values
            // are on disk.
            editor.commit();
        }catch (Exception ex){
            Utils.log(TAG,ex);
        }
    }

    public static Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public static void setCurrentActivity(Activity mCurrentActivity) {
        NMTaxiApp.mCurrentActivity = mCurrentActivity;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so that classes in secondary dex files
        // can be loaded during startup.
        MultiDex.install(this);
    }

    /**
     * Firebase requires setPersistenceEnabled to be called before the database is first used. It
     * is therefore done only when the shared instance is first created.
     */
    public static FirebaseDatabase getDatabase(){
        if(mDatabase==null) {
            mDatabase = FirebaseDatabase.getInstance();
            mDatabase.setPersistenceEnabled(false);
        }
        return mDatabase;
    }
}
