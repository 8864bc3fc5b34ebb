/*
 * Holds one scanned app's package name, label and icon, together with the fields chk and Pid.
 */
package com.zenratia.temperature.checker.classes;

import android.graphics.drawable.Drawable;

/**
 * One app found by the booster's scan.
 */
public class RunningAppData {
    public String pak;
    public String label;
    public Drawable icon;
    public boolean chk;
    public int Pid;
}
