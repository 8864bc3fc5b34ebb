/*
 * Every confirmation dialog is built from the one dialog_rate layout by ShowDialog, which shows it
 * at once, and each caller then wires its two buttons. The exit dialog finishes the given
 * activity, while the consent dialog writes two FastSave flags and then recreates the activity.
 * The toast and connectivity helpers take any Context and keep no state.
 */
package com.zenratia.temperature.checker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.appizona.yehiahd.fastsave.FastSave;

/**
 * Helpers the screens share: error toasts, the connectivity check, the EEA ads consent and the
 * exit dialog.
 */
public class EUGeneralClass {

    public static void ShowErrorToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network_info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, so the null check turns that
        // case into false instead of a NullPointerException.
        return network_info != null && network_info.isConnected();
    }

    /**
     * Asks an EEA user for personalised or non-personalised ads, stores the choice and applies it
     * at once by recreating the screen, whose consent check then goes on to the ads.
     */
    public static void DoConsentProcess(Context context, final Activity activity) {
        // Yes is the personalised button and No the non-personalised one, so the stored flag is
        // the inverse of which button was pressed.
        final Dialog consent_dialog = ShowDialog(context, "Ads Consent",
                "We show ads to keep this app free. Do you allow personalised ads?",
                "Personalised", "Non-personalised");

        consent_dialog.findViewById(R.id.dialog_conform_btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveConsent(consent_dialog, activity, false);
            }
        });

        consent_dialog.findViewById(R.id.dialog_conform_btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveConsent(consent_dialog, activity, true);
            }
        });
    }

    private static void SaveConsent(Dialog consent_dialog, Activity activity, boolean non_personalized) {
        // Both flags are written before recreate, so the new instance reads the choice. Dismissing
        // first keeps the dialog from outliving the activity it was shown over.
        FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
        FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", non_personalized);
        consent_dialog.dismiss();
        activity.recreate();
    }

    public static void ExitDialog(Context context, final Activity activity) {
        final Dialog exit_dialog = ShowDialog(context, "Exit", "Do you want to exit?", "Yes", "No");

        exit_dialog.findViewById(R.id.dialog_conform_btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit_dialog.dismiss();
                // Only the given activity finishes; any other screens on the back stack stay.
                activity.finish();
            }
        });

        exit_dialog.findViewById(R.id.dialog_conform_btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit_dialog.dismiss();
            }
        });
    }

    /** Shows dialog_rate with the given header, message and button labels. */
    private static Dialog ShowDialog(Context context, String header, String message, String yes, String no) {
        Dialog dialog = new Dialog(context, R.style.TransparentBackground);
        // The title feature must be requested before setContentView, or the platform throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The same layout serves the exit and consent dialogs, so only its texts change. The
        // button ids dialog_conform_btn_yes and dialog_conform_btn_no stay fixed for callers to
        // wire.
        dialog.setContentView(R.layout.dialog_rate);

        ((TextView) dialog.findViewById(R.id.dialog_conform_txt_header)).setText(header);
        ((TextView) dialog.findViewById(R.id.dialog_conform_txt_message)).setText(message);
        ((Button) dialog.findViewById(R.id.dialog_conform_btn_yes)).setText(yes);
        ((Button) dialog.findViewById(R.id.dialog_conform_btn_no)).setText(no);

        // The dialog is already visible when it is returned, and callers attach their button
        // listeners afterwards.
        dialog.show();
        return dialog;
    }
}
