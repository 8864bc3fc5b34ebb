/*
 * Holds the booster's list checks: a static cache of installed package names that InstallApp
 * refills, and two lookups that answer 1 or 0 rather than a boolean.
 */
package com.zenratia.temperature.checker;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.zenratia.temperature.checker.classes.RunningAppData;

import java.util.ArrayList;
import java.util.List;

/**
 * The booster's list helpers: the installed packages, and whether a package is listed yet.
 */
public class Utills {

    /** Package names of the installed apps, filled by InstallApp. */
    public static ArrayList<String> installAppList = new ArrayList<>();

    public static void InstallApp(Context context) {
        // Cleared first, so a repeated call replaces the list instead of appending duplicates.
        installAppList.clear();
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            installAppList.add(info.packageName);
        }
    }

    /** Gives 1 when no entry of the list holds the package yet, else 0. */
    public static int duplicateCheck(List<RunningAppData> list, String package_name) {
        for (RunningAppData data : list) {
            // A null package_name throws here, while an entry whose pak is null simply does not
            // match.
            if (package_name.equals(data.pak)) {
                return 0;
            }
        }
        return 1;
    }

    /** Gives 1 when the list holds the package, else 0. */
    public static int contain(List<String> list, String package_name) {
        // List.contains compares with equals, so the match is exact and case-sensitive.
        return list.contains(package_name) ? 1 : 0;
    }
}
