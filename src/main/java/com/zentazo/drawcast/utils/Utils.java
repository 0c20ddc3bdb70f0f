package com.zentazo.drawcast.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.text.format.Formatter;

import java.io.File;

public class Utils {

    /**
     * The manifest's versionCode, or 0 if the package cannot be read.
     */
    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The one file that share writes and that a chosen background image is copied to, in the same
     * CastPad folder as saved images. The folder is made if it is missing, so the file can be written.
     */
    public static File getTempFile() {
        File folder = new File(Environment.getExternalStorageDirectory() + "/CastPad/");
        // Its result is not checked. It is also false when the folder already exists.
        folder.mkdirs();
        return new File(folder, "temp.jpg");
    }

    /**
     * The Wi-Fi IPv4 address as dotted text, for example "192.168.1.5".
     */
    public static String getIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
    }
}
