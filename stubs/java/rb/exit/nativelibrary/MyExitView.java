package rb.exit.nativelibrary;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Stand-in for the exit-screen library (not served by any registry): a plain exit screen over the
 * activity given to init. Its native ad is not rebuilt; the ad flags and unit id are taken and
 * left unused. Exit leaves the app, Cancel stays.
 */
public final class MyExitView {

    private static Activity activity;

    private MyExitView() {
    }

    public static void init(Activity exitActivity) {
        activity = exitActivity;
    }

    public static void OpenExitScreen(boolean isAdFree, boolean isEeaUser, boolean isConsentSet,
                                      boolean showNonPersonalizedAds, String nativeAdId) {
        new AlertDialog.Builder(activity)
                .setTitle("Exit")
                .setMessage("Do you want to exit the app?")
                .setPositiveButton("Exit", (dialog, which) -> activity.finishAffinity())
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                .show();
    }
}
