/*
 * Lists recently used or running apps, lets the user kill their background processes, then opens a
 * done screen; a banner ad area is handled on every resume. SetView starts GetAppsTask, whose
 * worker thread rebuilds the static array_running_apps list and posts message 0 (or 99 on failure)
 * to data_handler. data_handler runs on the main thread, fills the RecyclerView and reveals the
 * cool-down button. Clicking that button runs CoolingProcess, which kills and drains the same
 * list, stores a count in EUGeneralHelper and opens BoosterDoneActivity. onResume walks stored
 * FastSave flags to decide whether to hide the ad area, start the consent flow or load an adaptive
 * banner.
 */
package com.zenratia.temperature.checker;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zenratia.temperature.checker.adapters.RunningAppsRecyclerAdapter;
import com.zenratia.temperature.checker.classes.RunningAppData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BoostingAppsActivity extends AppCompatActivity {

    RecyclerView rv_running_apps;
    RunningAppsRecyclerAdapter adapter_rv_apps;

    LottieAnimationView lottie_loading_view;
    RelativeLayout rel_ad_layout;
    AdRequest banner_adRequest;
    AdView admob_ad_view;

    /**
     * Static handle to the live instance, passed to EUGeneralClass.DoConsentProcess and cleared in
     * onDestroy only while it still points to this instance.
     */
    public static Activity overheating_apps_activity;

    GetAppsTask get_app_task;
    /**
     * Static list shared by the whole screen. doInBackground clears and fills it on the worker
     * thread, data_handler reads it on the main thread and CoolingProcess empties it, so its
     * contents outlive any one activity instance.
     */
    public static ArrayList<RunningAppData> array_running_apps = new ArrayList<RunningAppData>();
    /**
     * Scratch fields reassigned on the worker thread for each scanned app, so they hold only the
     * last item looked up.
     */
    RunningAppData running_app_data;

    RelativeLayout rel_cool_down;
    ActivityManager manager,activity_manager;
    PackageManager mPackManager;
    PackageInfo packageInfo;
    String package_name,app_label;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppConstants.overridePendingTransitionEnter(this);
        SetView();
    }

    private void SetView()
    {
        setContentView(R.layout.activity_boosting_apps);
        // Set before onResume runs, because AdMobConsent hands this reference to the consent flow.
        overheating_apps_activity = this;

        EUGeneralHelper.is_show_open_ad = true;

        setUpActionBar();

        lottie_loading_view=findViewById(R.id.lottie_animation_view);
        // Starts hidden; GetAppsTask.onPreExecute shows it and data_handler hides it again when
        // the scan ends.
        lottie_loading_view.setVisibility(View.GONE);

        rv_running_apps = findViewById(R.id.boosting_apps_rv_apps);
        rv_running_apps.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        rv_running_apps.setLayoutManager(layoutManager);

        rel_cool_down=findViewById(R.id.boosting_apps_rel_cool_down);
        // Stays hidden until data_handler finds at least one app, so the button appears only after
        // a non-empty scan.
        rel_cool_down.setVisibility(View.GONE);

        get_app_task = new GetAppsTask();
        // Runs the scan off the main thread; results come back through data_handler, not through
        // onPostExecute.
        get_app_task.execute();

        rel_cool_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CoolingProcess();
            }
        });

    }

    /**
     * Kills background processes for the listed packages while removing them from the shared list,
     * records a kill message and moves on to the done screen.
     */
    protected void CoolingProcess()
    {
        activity_manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Taken before any removal, so the message counts every entry present at the click; for
        // example, 4 listed apps give "4 Apps killed...".
        int kill_count = array_running_apps.size();
        // The header has no increment: removing at index loop shifts the next entry into that
        // slot, so the checked branch stays on the same index.
        for(int loop = 0;loop < array_running_apps.size();)
        {
            if(array_running_apps.get(loop).chk)
            {
                activity_manager.killBackgroundProcesses(array_running_apps.get(loop).pak);
                array_running_apps.remove(loop);
            }
            else
            {
                activity_manager.killBackgroundProcesses(array_running_apps.get(loop).pak);
                array_running_apps.remove(loop);
                loop++;
            }
        }

        EUGeneralHelper.total_apps_killed = kill_count + " Apps killed...";

        // Rebinds the adapter to whatever is left, or hides the list when nothing remains, before
        // leaving the screen.
        if (array_running_apps.size() > 0)
        {
            adapter_rv_apps = new RunningAppsRecyclerAdapter(this, array_running_apps);
            rv_running_apps.setAdapter(adapter_rv_apps);
        }
        else
        {
            rv_running_apps.setVisibility(View.GONE);
        }

        DoneScreen();
    }

    private void DoneScreen() {
        Intent i_start = new Intent(this, BoosterDoneActivity.class);
        startActivity(i_start);

        // Finishes this screen so it is not left on the back stack under BoosterDoneActivity.
        finish();
    }




    /**
     * Sums the total PSS reported for the listed process ids and only logs it. Every path returns
     * 0, and any exception is printed and swallowed.
     */
    public int process_memory()
    {
        try {
            ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            int[] pid = new int[array_running_apps.size()];
            for (int i = 0; i < array_running_apps.size(); i++) {
                pid[i] = array_running_apps.get(i).Pid;
            }
            android.os.Debug.MemoryInfo[] memoryInfoArray = am.getProcessMemoryInfo(pid);
            int totalReal = 0;
            for (int i = 0; i < memoryInfoArray.length; i++) {
                totalReal += memoryInfoArray[i].getTotalPss();
            }
            Log.e("Process Memory ::", String.valueOf(totalReal));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * The title is split across two toolbar TextViews, so the built-in title is turned off. The
     * home button is shown as up, which onOptionsItemSelected routes to onBackPressed.
     */
    private void setUpActionBar()
    {
        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);

        TextView actionbar_title_1 = findViewById(R.id.toolbar_title_1);
        actionbar_title_1.setText(getResources().getString(R.string.lbl_boosting));

        TextView actionbar_title_2 = findViewById(R.id.toolbar_title_2);
        actionbar_title_2.setText(getResources().getString(R.string.lbl_apps));

        setSupportActionBar(toolbar);
        ActionBar action_bar = getSupportActionBar();

        action_bar.setDisplayShowTitleEnabled(false);
        action_bar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.blank_menu,menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up behaves like back, including BackScreen's cleanup; the call still falls
                // through to super afterwards.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Bound to the main looper so the scan thread can hand results to UI code. Message 0 means the
     * scan finished; 99 means doInBackground threw.
     */
    private Handler data_handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg) {

            switch(msg.what)
            {
                case 0:

                    Log.e("Running Apps ::",String.valueOf(array_running_apps.size()));

                    // An empty result hides both the list and the cool-down button.
                    if(array_running_apps.size() > 0)
                    {
                        rel_cool_down.setVisibility(View.VISIBLE);
                        adapter_rv_apps = new RunningAppsRecyclerAdapter(BoostingAppsActivity.this, array_running_apps);
                        rv_running_apps.setAdapter(adapter_rv_apps);

                        // Its return value is ignored; the call only logs memory use.
                        process_memory();
                    }
                    else
                    {
                        rel_cool_down.setVisibility(View.GONE);
                        rv_running_apps.setVisibility(View.GONE);
                    }
                    DismissProgressbar();

                    break;

                // The failure path only stops the spinner; the list and button keep whatever
                // visibility they had, so the button stays hidden from SetView.
                case 99:
                    DismissProgressbar();
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * Its type parameters carry nothing: execute is called with no arguments, and doInBackground
     * always returns null.
     */
    public class GetAppsTask extends AsyncTask< String, Void, String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ShowProgressbar();
        }

        @Override
        public String doInBackground(String... params)
        {
            try
            {
                List< ActivityManager.RunningTaskInfo> mTaskInfos;
                List< ActivityManager.RunningAppProcessInfo> runningProcesses;

                // Cleared first so each run starts from an empty list; this happens on the worker
                // thread.
                array_running_apps.clear();
                manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                mPackManager = getPackageManager();

                // Called before either branch; the pre-Lollipop branch later checks
                // Utills.installAppList.
                Utills.InstallApp(BoostingAppsActivity.this);

                // From Lollipop on, recent apps come from usage statistics; older releases query
                // running processes and tasks directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    try
                    {
                        UsageStatsManager mUsageStatsManager = (UsageStatsManager) getSystemService(USAGE_STATS_SERVICE);
                        long time = System.currentTimeMillis();
                        Calendar cal = Calendar.getInstance();
                        // Starts the usage query window 2 days back, so it covers the 48 hours up
                        // to now; daily buckets keep a year's total out of it.
                        cal.add(Calendar.DATE, -2); //minus number would decrement the days

                        // Daily buckets mean one package can appear in more than one UsageStats
                        // entry across the window.
                        List<UsageStats> stats =  mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,cal.getTimeInMillis(),time);
                        Log.e("runningProcesses2size","" + stats.size());
                        if (stats != null)
                        {
                            for (int i = 0; i < stats.size(); i++)
                            {UsageStats mUsageStats = stats.get(i);

                                running_app_data = new RunningAppData();
                                packageInfo = null;

                                Log.e("totalTime",""+mUsageStats.getTotalTimeInForeground());
                                String pkName = mUsageStats.getPackageName();
                                long totaltime = mUsageStats.getTotalTimeInForeground();

                                try
                                {
                                    packageInfo = getPackageManager().getPackageInfo(pkName, 0);
                                }
                                catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }

                                // A NameNotFoundException leaves packageInfo null, so packages the
                                // PackageManager can't find are skipped.
                                if (packageInfo != null)
                                {
                                    // Skips this app itself.
                                    if(pkName.equalsIgnoreCase(BuildConfig.APPLICATION_ID))
                                    {

                                    }
                                    else
                                    {
                                        running_app_data.pak = pkName;
                                        app_label = String.valueOf(mPackManager.getApplicationLabel(mPackManager.getApplicationInfo(pkName,0)));
                                        running_app_data.label = app_label;
                                        running_app_data.icon = mPackManager.getApplicationIcon(mPackManager.getApplicationInfo(pkName,0));

                                        // Only entries for which Utills.duplicateCheck returns 1
                                        // go further. Of those, only buckets with more than 100000
                                        // ms (100 seconds) of foreground time are added, so a
                                        // bucket of exactly 100000 is left out.
                                        if(Utills.duplicateCheck(array_running_apps,pkName) == 1)
                                        {
                                            running_app_data.chk = true;
                                            if(totaltime > 100000)
                                            {
                                                array_running_apps.add(running_app_data);
                                            }
                                        }

                                    }
                                }
                            }

                        }

                    }
                    catch (SecurityException e)
                    {
                        // A SecurityException from the usage query is logged and not rethrown, so
                        // message 0 is still sent with whatever was added before it.
                        Log.e("exception",""+e);
                    }
                }
                else
                {
                    // Asks for up to 50 tasks; both lists are read before either loop runs.
                    mTaskInfos = manager.getRunningTasks(50);
                    runningProcesses = manager.getRunningAppProcesses();
                    if (runningProcesses != null)
                    {
                        for (int i = 0; i < runningProcesses.size(); i++)
                        {
                            ActivityManager.RunningAppProcessInfo activityInfo = runningProcesses.get(i);

                            running_app_data = new RunningAppData();
                            packageInfo = null;
                            // The process name is used as the package name, so a process named
                            // like package:service fails the lookup and is skipped.
                            String pkName = activityInfo.processName.trim();
                            try
                            {
                                packageInfo = getPackageManager().getPackageInfo(pkName, 0);
                            }
                            catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                            if (packageInfo != null)
                            {
                                if(activityInfo.processName.equalsIgnoreCase(BuildConfig.APPLICATION_ID))
                                {

                                }
                                else
                                {
                                    running_app_data.pak = pkName;

                                    running_app_data.Pid = activityInfo.pid;

                                    running_app_data.label = String.valueOf(mPackManager.getApplicationLabel(mPackManager.getApplicationInfo(pkName,0)));

                                    running_app_data.icon = mPackManager.getApplicationIcon(mPackManager.getApplicationInfo(pkName,0));
                                    running_app_data.chk = true;
                                    // Added with no duplicate check, unlike the task loop below.
                                    array_running_apps.add(running_app_data);


                                }
                            }
                        }
                    }
                    if (mTaskInfos != null)
                    {
                        for (int i = 0; i < mTaskInfos.size(); i++)
                        {
                            ActivityManager.RunningTaskInfo appInfo = mTaskInfos.get(i);

                            packageInfo = null;
                            try
                            {
                                packageInfo = getPackageManager().getPackageInfo(appInfo.topActivity.getPackageName(), 0);
                            }
                            catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                            if (packageInfo != null)
                            {
                                if (appInfo.topActivity.getPackageName().equalsIgnoreCase(BuildConfig.APPLICATION_ID))
                                {

                                }
                                else
                                {
                                    running_app_data = new RunningAppData();
                                    running_app_data.Pid = appInfo.id;
                                    package_name = appInfo.topActivity.getPackageName();
                                    running_app_data.pak = package_name;

                                    running_app_data.icon = mPackManager.getApplicationIcon(mPackManager.getApplicationInfo(mTaskInfos.get(i).topActivity.getPackageName(),0));
                                    running_app_data.label = String.valueOf(mPackManager.getApplicationLabel(mPackManager.getApplicationInfo(mTaskInfos.get(i).topActivity.getPackageName(),0)));
                                    // A task's package is added only if Utills.contain finds it in
                                    // Utills.installAppList and Utills.duplicateCheck returns 1.
                                    if(Utills.contain(Utills.installAppList,appInfo.topActivity.getPackageName()) == 1)
                                    {
                                        if (Utills.duplicateCheck(array_running_apps, package_name) == 1)
                                        {
                                            Thread.sleep(50);
                                            running_app_data.chk = true;
                                            array_running_apps.add(running_app_data);
                                        }
                                    }
                                }
                            }
                        }
                        // The worker waits 3300 ms after the task loop before posting, so on this
                        // path the spinner stays up at least that long.
                        Thread.sleep(3300);
                    }

                }

                // Posting to data_handler moves UI work to the main thread; doInBackground's
                // return value is not used.
                data_handler.sendMessage(data_handler.obtainMessage(0));
            }
            catch (Exception e)
            {
                // Any other exception lands here, for example a NameNotFoundException from
                // getApplicationInfo.
                data_handler.sendMessage(data_handler.obtainMessage(99));
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
        }
    }

    public void ShowProgressbar() {
        // Null-checked because lottie_loading_view is assigned only in SetView.
        if (lottie_loading_view != null) {
            lottie_loading_view.setVisibility(View.VISIBLE);
        }
    }
    public void DismissProgressbar() {
        if (lottie_loading_view != null) {
            lottie_loading_view.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, so the ad area follows flag changes made while the screen was
        // away.
        AdMobConsent();
    }

    /**
     * Decision order: REMOVE_ADS hides ads, and being offline hides them. An EEA user without
     * ADS_CONSENT_SET goes to the consent flow; everyone else reaches AdsProcess. Each flag reads
     * as false when unset.
     */
    private void AdMobConsent() {
        if (FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            HideViews();
        } else {
            if (EUGeneralClass.isOnline(this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        AdsProcess();
                    } else {
                        // Passes the static activity reference set in SetView.
                        EUGeneralClass.DoConsentProcess(this, overheating_apps_activity);
                    }
                } else {
                    AdsProcess();
                }
            } else {
                HideViews();
            }
        }
    }

    private void AdsProcess() {
        // A banner loads only when GOOGLE_PLAY_STORE_USER_ONLY is true; with the default false,
        // the ad area is hidden.
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
            LoadAdMobBannerAd();
        } else {
            HideViews();
        }
    }

    private void HideViews() {

        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    private void LoadAdMobBannerAd() {
        Bundle extras = new Bundle();
        // npa set to "1" is AdMob's network extra for non-personalized ads, attached only when
        // SHOW_NON_PERSONALIZE_ADS is set.
        extras.putString("npa", "1");

        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS",false)) {
            banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            banner_adRequest = new AdRequest.Builder().build();
        }

        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.VISIBLE);

        // Each resume replaces the last banner instead of stacking another.
        if (admob_ad_view != null) {
            rel_ad_layout.removeView(admob_ad_view);
            admob_ad_view.destroy();
        }
        admob_ad_view = new AdView(this);

        admob_ad_view.setAdSize(getAdSize());
        admob_ad_view.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id);
        admob_ad_view.loadAd(banner_adRequest);

        rel_ad_layout.addView(admob_ad_view);
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Configuration configuration = getResources().getConfiguration();
        // screenWidthDp is already in dp, the unit the adaptive banner call takes, so no pixel
        // conversion is needed.
        int adWidth = configuration.screenWidthDp;

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static reference must not keep a destroyed screen alive.
        if (overheating_apps_activity == this) {
            overheating_apps_activity = null;
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, BackScreen also closes the AppAnalysisActivity instance
        // if one is held and re-enables the open-ad flag.
        super.onBackPressed();
        BackScreen();
    }

    private void BackScreen() {
        if (AppAnalysisActivity.app_analysis_activity != null) {
            AppAnalysisActivity.app_analysis_activity.finish();
        }

        EUGeneralHelper.is_show_open_ad = true;
        finish();
        // Runs after finish so the exit animation applies to this closing screen.
        AppConstants.overridePendingTransitionExit(this);
    }
}
