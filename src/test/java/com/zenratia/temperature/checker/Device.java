/*
 * Static helpers the tests use to fake a battery reading, run the main looper until background
 * work lands, and read or click the latest dialog. Each helper idles the main looper itself, so
 * callers see posted results straight away.
 */
package com.zenratia.temperature.checker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** What the tests' device has: a battery, the main thread's queue and dialogs. */
final class Device {

    /**
     * Sends a sticky battery-changed broadcast with the temperature extra in tenths of a degree,
     * so 347 means 34.7 °C; because it is sticky, screens that register later still receive it.
     */
    static void battery(int tenths) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("temperature", tenths));
    }

    /** Runs the main thread until the task has finished and posted its result. */
    static void await(AsyncTask<?, ?, ?> task) throws InterruptedException {
        await(() -> task.getStatus() == AsyncTask.Status.FINISHED);
    }

    /** Runs the main thread until done holds, for 10 s at most. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Idling once first means a task that has already finished returns at once, without
        // sleeping.
        shadowOf(Looper.getMainLooper()).idle();
        // 200 rounds of 50 ms give the 10 s limit; on timeout it returns quietly, and the caller's
        // next assertion reports the failure.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The header of the dialog on dialog_rate shown last. */
    static String dialogHeader() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_conform_txt_header)).getText().toString();
    }

    static void clickDialog(int button_id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button_id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
