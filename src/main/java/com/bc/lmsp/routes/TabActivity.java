/*
 * Runs the app's four-tab main screen: a ViewPager whose page changes restyle the bottom tab bar,
 * while taps on the bar and a "setCurrentItem" broadcast both move the pager. Startup runs as a
 * chain: onCreate builds the tabs and preloads ad slots, the version check then shows an update
 * dialog or goes on to the newcomer red-packet popup, and that step falls back to the daily
 * sign-in popup. Local-midnight timestamps and day numbers saved as strings through ConfigService
 * limit the earnings-tab badge and the sign reminder notification to once per local day. The quit
 * dialog opened by the back key shares the alertDialog and loadingDialog fields with the flows
 * that set them, and it only appears once a banner ad has shown.
 */
package com.bc.lmsp.routes;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.bc.lmsp.MainApplication;
import com.bc.lmsp.R;
import com.bc.lmsp.common.MyCallBack;
import com.bc.lmsp.components.CommonOnFragmentInteractionListener;
import com.bc.lmsp.components.LoadingDialog;
import com.bc.lmsp.model.AdParam;
import com.bc.lmsp.model.UserAccountDto;
import com.bc.lmsp.services.Api;
import com.bc.lmsp.services.ConfigService;
import com.bc.lmsp.services.PhoneService;
import com.bc.lmsp.services.WindowService;
import com.bc.lmsp.step.RedRain;
import com.bc.lmsp.tt.utils.TToast;
import com.bc.lmsp.utils.AdUtils;
import com.bc.lmsp.utils.DownloadApk;
import com.bc.lmsp.utils.PermissionHelper;
import com.bc.lmsp.utils.StatisticsUtils;
import com.bc.lmsp.utils.Utils;

import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the fragment interaction listener so hosted fragments can call back into it, and
 * handles clicks for all four tab buttons itself through onClick.
 */
public class TabActivity extends FragmentActivity implements View.OnClickListener, CommonOnFragmentInteractionListener.OnFragmentInteractionListener {
    private LinearLayout tab1;
    private LinearLayout tab2;
    private LinearLayout tab3;
    private LinearLayout tab4;
    private ImageView tab1_img;
    private ImageView tab2_img;
    private ImageView tab3_img;
    private ImageView tab4_img;
    private TextView tab1_txt;
    private TextView tab2_txt;
    private TextView tab3_txt;
    private TextView tab4_txt;
    private ViewPager viewPager;

    private LinearLayout llDongDongTagWrap;
    private TextView tvDongDongTag;

    private FragmentActivity mActivity;
    /**
     * Tab labels are each two characters long, which getSelTxt relies on when it colours the first
     * and second character separately.
     */
    private String tab1Txt = "走走";
    private String tab2Txt = "动动";
    private String tab3Txt = "赚赚";
    private String tab4Txt = "我的";

    /**
     * Moves the pager when a "setCurrentItem" broadcast arrives, which lets popups and other
     * screens switch tabs.
     */
    private BroadcastReceiver broadcastReceiver = null;
    /**
     * Registered only on days when the third tab has not yet been tapped; it stays null otherwise,
     * which onClick and onDestroy both check.
     */
    private BroadcastReceiver broadcastReceiverZhuan = null;
    /**
     * Never assigned in this class; onDestroy still unregisters it if it is non-null.
     */
    private BroadcastReceiver broadcastReceiverRedNew;

    /**
     * True once the third tab has been opened today, either restored in registerZhuan from the
     * stored timestamp or set on the first tap.
     */
    boolean zhuanClicked = false;
    /**
     * Config key that holds the local-midnight time, in epoch milliseconds as a string, of the day
     * the third tab was last tapped.
     */
    final String zhuanTagKey = "zhuan_tab_click";
    //是否已请求过签到
    boolean doingSign = false;

    /**
     * Keeps shakeAni repeating on the current sign-in day; set when the sign popup starts shaking
     * and cleared when the popup is closed or the day is tapped.
     */
    boolean shaking = false;
    /**
     * Ad slot inside the quit dialog, found in onKeyDown and handed to loadQuitAd, so the dialog
     * must be built before the ad is requested.
     */
    FrameLayout flFragQuitAppContainer;
    /**
     * The quit dialog; while it is non-null a back press does nothing more, and it is set back to
     * null whenever the user stays in the app.
     */
    AlertDialog alertDialog = null;
    /**
     * Shared by the quit flow and the red-packet doubling flow; each new flow replaces the
     * reference, and onDestroy dismisses whichever one it holds last.
     */
    LoadingDialog loadingDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the application's static starting flag now that the main screen exists.
        MainApplication.starting = false;
        mActivity = this;
        setContentView(R.layout.tab);
        // WindowService is initialised with this activity before the layout is used, since setFull
        // and setLightStatusBar below work on the same window.
        WindowService.init(mActivity);
        initView();
        // Must run after initView because its receiver writes into the badge views that initView
        // looks up.
        registerZhuan();
        render();
        show(0);
        // Listens for tab-switch requests; the sign popup's current-day tap sends this action with
        // index 2.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bc.lmsp.routes.TabActivity.setCurrentItem");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An intent without "index" falls back to 0, the first tab.
                int index = intent.getIntExtra("index", 0);
                viewPager.setCurrentItem(index);
            }
        };
        registerReceiver(broadcastReceiver, filter);
        // The light status bar is applied again 100 ms later, after setFull has taken effect, so
        // that the first tab's light style is in place once the window is full screen.
        WindowService.setFull(mActivity);
        Utils.setTimeout(new MyCallBack(){
            @Override
            public void callback(JSONObject data) {
                WindowService.setLightStatusBar(mActivity, true);
            }
        }, 100);
        // Preloads banner and reward-video ads for the listed comma-separated ad zones, so the
        // quit banner and later popups can show without a cold load.
        AdUtils.bannerAdCacheOneWithAdzoneId(mActivity, "layer_banner,me_bottom_banner,out_banner");
        AdUtils.videoAdCacheOneWithAdzoneId(mActivity, "layer_reward_banner");

        //检查升级
        loadUpdate();
    }

    /**
     * Looks up every view the other methods use; must run before render, show and registerZhuan
     * touch any of these fields.
     */
    private void initView() {
        tab1 = findViewById(R.id.tab1);
        tab2 = findViewById(R.id.tab2);
        tab3 = findViewById(R.id.tab3);
        tab4 = findViewById(R.id.tab4);

        tab1_img = findViewById(R.id.tab1_img);
        tab2_img = findViewById(R.id.tab2_img);
        tab3_img = findViewById(R.id.tab3_img);
        tab4_img = findViewById(R.id.tab4_img);

        tab1_txt = findViewById(R.id.tab1_txt);
        tab2_txt = findViewById(R.id.tab2_txt);
        tab3_txt = findViewById(R.id.tab3_txt);
        tab4_txt = findViewById(R.id.tab4_txt);

        viewPager = findViewById(R.id.viewPagerMain);
        llDongDongTagWrap = (LinearLayout) findViewById(R.id.llDongDongTagWrap);
        tvDongDongTag = (TextView) findViewById(R.id.tvDongDongTag);
    }

    /**
     * Decides whether today still needs the earnings-tab badge: if the tab was tapped since local
     * midnight the flag is restored, otherwise a receiver is registered that shows a count on the
     * badge.
     */
    void registerZhuan() {
        long now = new Date().getTime();
        // Gives the epoch milliseconds of the last local midnight: adding the zone offset gives
        // wall-clock time, the remainder modulo 86,400,000 is the time since midnight, and
        // subtracting it from now leaves midnight. With UTC+8 and now = 867,600,000, the local
        // remainder is 32,400,000 and today = 835,200,000.
        long today = now - (now + TimeZone.getDefault().getOffset(now)) % (60 * 60 * 24 * 1000);
        String prevTimeStr = ConfigService.getValue(mActivity, zhuanTagKey);
        // A stored midnight at or after today's means the tab was tapped today; on the next day
        // today exceeds the stored value and the badge returns.
        if (!Utils.isEmpty(prevTimeStr) && today <= Long.parseLong(prevTimeStr)) {
            //今天已经点过赚赚页面
            zhuanClicked = true;
        } else {
            // Only registered while the badge can still be shown; onClick unregisters it on the
            // first tap of the third tab.
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.bc.lmsp.routes.TabActivity.setZhuanZhuan");
            broadcastReceiverZhuan = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A missing "num" extra shows 0 on the badge.
                    int num = intent.getIntExtra("num", 0);
                    tvDongDongTag.setText("" + num);
                    llDongDongTagWrap.setVisibility(View.VISIBLE);
                }
            };
            registerReceiver(broadcastReceiverZhuan, filter);
        }
    }

    /**
     * Wires the tab buttons and the pager; the page-change listener calls show, so every pager
     * move, whether from a tap, a broadcast or onStart, restyles the tab bar.
     */
    void render() {
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tab3.setOnClickListener(this);
        tab4.setOnClickListener(this);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // setOnPageChangeListener replaces any earlier listener rather than adding to it, so this
        // is the only page listener on the pager.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                show(position);
            }
        });
        viewPager.setCurrentItem(0);
        // A limit of 3 keeps up to three pages on each side of the current one attached instead of
        // rebuilding them when tabs are switched.
        viewPager.setOffscreenPageLimit(3);
    }

    /**
     * Resets all four tabs to their plain icon and normal text, then highlights the one at index
     * with the active icon, bold two-colour text and a page-view stat; any index outside 0 to 3
     * leaves every tab plain.
     */
    private void show(int index) {
        //清除所有
        tab1_img.setImageResource(R.drawable.shou);
        tab1_txt.setText(tab1Txt);
        tab1_txt.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);

        tab2_img.setImageResource(R.drawable.shang);
        tab2_txt.setText(tab2Txt);
        tab2_txt.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);

        tab3_img.setImageResource(R.drawable.ren);
        tab3_txt.setText(tab3Txt);
        tab3_txt.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);

        tab4_img.setImageResource(R.drawable.wo);
        tab4_txt.setText(tab4Txt);
        tab4_txt.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        // Only the first tab uses a light status bar; the other three switch it off.
        if (index == 0) {
            StatisticsUtils.statShow(mActivity,"tab_zouzou");
            WindowService.setLightStatusBar(mActivity, true);
            tab1_img.setImageResource(R.drawable.shou_act);
            tab1_txt.setText(getSelTxt(tab1Txt));
            tab1_txt.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        } else if (index == 1) {
            StatisticsUtils.statShow(mActivity,"tab_dongdong");
            WindowService.setLightStatusBar(mActivity, false);
            tab2_img.setImageResource(R.drawable.shang_act);
            tab2_txt.setText(getSelTxt(tab2Txt));
            tab2_txt.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        } else if (index == 2) {
            StatisticsUtils.statShow(mActivity,"tab_zhuanzhuan");
            WindowService.setLightStatusBar(mActivity, false);
            tab3_img.setImageResource(R.drawable.ren_act);
            tab3_txt.setText(getSelTxt(tab3Txt));
            tab3_txt.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        } else if (index == 3) {
            StatisticsUtils.statShow(mActivity,"tab_my");
            WindowService.setLightStatusBar(mActivity, false);
            tab4_img.setImageResource(R.drawable.wo_act);
            tab4_txt.setText(getSelTxt(tab4Txt));
            tab4_txt.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        }
    }

    /**
     * Colours the first character green and the second blue; a label shorter than two characters
     * would make substring throw.
     */
    private CharSequence getSelTxt(String txt) {
        return Html.fromHtml("<font color=\"#38eb93\">" + txt.substring(0, 1) + "</font>" +
                "<font color=\"#58d3f4\">" + txt.substring(1, 2) + "</font>");
    }

    @Override
    public void onClick(View view) {
        // Tab taps are ignored entirely while the red-rain feature reports it is running.
        if (RedRain.redraining){
            return;
        }
        switch (view.getId()) {
            case R.id.tab1:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tab2:
                viewPager.setCurrentItem(1);
                break;
            case R.id.tab3:
                viewPager.setCurrentItem(2);
                // Only the first tap of the day does this work; later taps just move the pager.
                if (!zhuanClicked) {
                    zhuanClicked = true;
                    if (broadcastReceiverZhuan != null) {
                        // The receiver is removed here, and onDestroy wraps its own unregister in
                        // a try because calling unregisterReceiver on a receiver that is no longer
                        // registered throws.
                        unregisterReceiver(broadcastReceiverZhuan);
                    }
                    long now = new Date().getTime();
                    // Same local-midnight formula as registerZhuan, so the stored value compares
                    // directly against the one computed there on the next start.
                    long today = now - (now + TimeZone.getDefault().getOffset(now)) % (60 * 60 * 24 * 1000);
                    ConfigService.insert(mActivity, zhuanTagKey, "" + today);
                    llDongDongTagWrap.setVisibility(View.GONE);
                }
                break;
            case R.id.tab4:
                viewPager.setCurrentItem(3);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // broadcastReceiver is always registered in onCreate, so it is unregistered without a try;
        // the other two may already be gone or never registered.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        if (broadcastReceiverZhuan != null) {
            try {
                unregisterReceiver(broadcastReceiverZhuan);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (broadcastReceiverRedNew != null) {
            try {
                unregisterReceiver(broadcastReceiverRedNew);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Tells other components listening for this action that the tab screen is going away.
        Intent intent = new Intent("com.bc.lmsp.routes.TabActivity.onDestroy");
        mActivity.sendBroadcast(intent);
        // Dismisses any dialog still showing so it is not left attached to a destroyed window.
        if(loadingDialog != null){
            loadingDialog.dismiss();
        }
        if(alertDialog != null){
            alertDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that onStart, which follows when the activity is brought
        // back, reads the new "tabIndex", for example from the sign reminder notification.
        setIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = getIntent();
        // The extra stays on the intent, so each onStart with the same intent jumps to that tab
        // again.
        if (intent.hasExtra("tabIndex")) {
            viewPager.setCurrentItem(intent.getIntExtra("tabIndex", 0));
        }
        // Re-checks the sign reminder notification on each start.
        setSignMind();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled here without passing it to super; it builds the quit dialog, and
        // the dialog itself only shows after its banner ad has rendered.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A quit dialog already in progress swallows further back presses.
            if(alertDialog != null){
                return false;
            }
            // Uses the full-screen alert dialog style, the same style as the update and red-packet
            // dialogs.
            alertDialog = new AlertDialog.Builder(mActivity, R.style.AlertDialogFull).create();
            View view = mActivity.getLayoutInflater().inflate(R.layout.fragment_quit_app,null);
            alertDialog.setView(view);
            // The ad container must be looked up before loadQuitAd, which hands it to the banner
            // request.
            flFragQuitAppContainer = (FrameLayout) view.findViewById(R.id.flFragQuitAppContainer);
            view.findViewById(R.id.ivFragQuitAppClose).setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    if (Utils.isFastDoubleClick()) {
                        return;
                    }
                    // Both close controls dismiss the dialog and clear the field, so the next back
                    // press builds a fresh dialog and ad.
                    TabActivity.this.alertDialog.dismiss();
                    TabActivity.this.alertDialog = null;
                }

            });
            view.findViewById(R.id.tvFragQuitAppBtnClose).setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    if (Utils.isFastDoubleClick()) {
                        return;
                    }
                    TabActivity.this.alertDialog.dismiss();
                    TabActivity.this.alertDialog = null;
                }

            });
            view.findViewById(R.id.tvFragQuitAppBtn).setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    if (Utils.isFastDoubleClick()) {
                        return;
                    }
                    // The confirm button ends this activity.
                    TabActivity.this.mActivity.finish();
                }

            });
            // Not cancelable, so only the three buttons close it.
            alertDialog.setCancelable(false);
            // The dialog is not shown yet; loadQuitAd shows it once the banner has appeared.
            loadQuitAd();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Loads the "out_banner" ad into the quit dialog behind a loading dialog: a shown ad reveals
     * the dialog, a dislike drops it, and any failure or the loading timeout finishes the
     * activity.
     */
    private void loadQuitAd(){
        // Stored in the shared field so onDestroy can dismiss it if the activity ends while the ad
        // loads.
        loadingDialog = new LoadingDialog(mActivity, "退出中...");
        MyCallBack showCallback = new MyCallBack(){
            @Override
            public void callback(JSONObject response) {
                loadingDialog.dismiss();
                // the quit dialog is up: the user stays or quits, the loading timeout no longer ends the app
                loadingDialog.setMcbTimeout(null);
                alertDialog.show();
            }
        };
        // Dismissing and clearing the field lets the next back press start over.
        MyCallBack dislikeCallback = new MyCallBack(){
            @Override
            public void callback(JSONObject response) {
                alertDialog.dismiss();
                alertDialog = null;
            }
        };
        // Shared by the loading timeout, load failure and render failure: without an ad, back
        // quits the app directly.
        MyCallBack finishCallback = new MyCallBack(){
            @Override
            public void callback(JSONObject response) {
                mActivity.finish();
            }
        };
        // The timeout is armed before the ad request starts; showCallback disarms it once the
        // dialog is up.
        loadingDialog.setMcbTimeout(finishCallback);
        // Targets the container found in onKeyDown with the zone that onCreate preloaded.
        AdParam adParam = new AdParam(mActivity, null,flFragQuitAppContainer,"out_banner");
        adParam.setMcbAfterShow(showCallback);
        adParam.setMcbAfterDislike(dislikeCallback);
        adParam.setMcbAfterFail(finishCallback);
        adParam.setMcbAfterFailRender(finishCallback);
        AdUtils.loadBannerAd(adParam);
    }

    /**
     * Posts a sign-in reminder notification at most once per local day, and only when both
     * calendar permissions are granted; notification id 1 is always cancelled first, so no
     * reminder from earlier stays up.
     */
    private void setSignMind() {
        NotificationManager nm = (NotificationManager)mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(1);
        // Without both calendar permissions nothing is posted and the stored day is left
        // unchanged.
        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            String today = ConfigService.getValue(mActivity,"todaySignRemind");
            // the day number of the phone's own time zone, as for the task badge
            long now = System.currentTimeMillis();
            // The division is on longs, so floor only turns the whole day count into a double;
            // with local time 896,400,000 ms the day is 10 and is stored as "10.0", the same text
            // the check below compares against.
            double d = Math.floor((now + TimeZone.getDefault().getOffset(now)) / (60 * 60 * 24 * 1000));
            // Posts again only when the stored day text differs from today's, so a day change or
            // an empty value triggers it.
            if(Utils.isEmpty(today) || !today.equals(d+"")) {
                RemoteViews views = new RemoteViews(getPackageName(), R.layout.fragment_notification);
                views.setTextViewText(R.id.noti_title, "点我签到送金币");
                views.setTextViewText(R.id.noti_context, "累积一定数量可提现");
                // Tapping the reminder reopens this activity on the third tab; onNewIntent and
                // onStart read the "tabIndex" extra.
                Intent intent = new Intent(mActivity, TabActivity.class);
                intent.putExtra("tabIndex", 2);
                // The request code is the low 32 bits of the current time in milliseconds.
                views.setOnClickPendingIntent(R.id.rlNotification, PendingIntent.getActivity(mActivity,
                        new Long(System.currentTimeMillis()).intValue(),intent, PendingIntent.FLAG_UPDATE_CURRENT));
                // Reuses id 1, the same id cancelled at the top, and auto-cancels once tapped.
                nm.notify(1, new Notification.Builder(mActivity)
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContent(views)
                        .setAutoCancel(true)
                        .build());
                // Saved after posting so later starts the same day skip the reminder.
                ConfigService.insert(mActivity,"todaySignRemind",""+d);
            }

        }
    }

    /**
     * Shows the newcomer red-packet popup when it has never been claimed locally and a user is
     * stored; if the server says it was already claimed, or either local check fails, it goes
     * straight to renderSign.
     */
    private void showInit() {
        // The "RedPackForNew" key is written only after a successful claim, so until then the
        // server is asked on every start.
        if(Utils.isEmpty(ConfigService.getValue(mActivity, "RedPackForNew")) && ConfigService.getUser(mActivity) != null) {
            Api.actRegInfo(mActivity, new MyCallBack() {
                @Override
                public void callback(JSONObject response) {
                    try {
                        // A non-200 response shows the error and ends the chain here, with no
                        // sign-in popup.
                        if (response.getInt("code") == 200) {
                            JSONObject data = response.getJSONObject("data");
                            // A missing "doStatus" counts as not yet claimed.
                            if (data.has("doStatus") && data.getBoolean("doStatus")) {
                                //已领取过
                                renderSign();
                            } else {
                                // This local dialog hides the activity's alertDialog field, so the
                                // listeners below dismiss the red-packet dialog and never the quit
                                // dialog.
                                AlertDialog alertDialog = new AlertDialog.Builder(mActivity, R.style.AlertDialogFull).create();
                                alertDialog.setCancelable(false);
                                View view = mActivity.getLayoutInflater().inflate(R.layout.fragment_redpack_new, null);
                                ConstraintLayout clFragRedNew1 = (ConstraintLayout)view.findViewById(R.id.clFragRedNew1);
                                ConstraintLayout clFragRedNew2 = (ConstraintLayout)view.findViewById(R.id.clFragRedNew2);
                                ConstraintLayout clFragRedNew3 = (ConstraintLayout)view.findViewById(R.id.clFragRedNew3);
                                ConstraintLayout clFragRedNew4 = (ConstraintLayout)view.findViewById(R.id.clFragRedNew4);
                                ImageView chaiImage = (ImageView)view.findViewById(R.id.ivFragRedNewChai);
                                ImageView closeImage = (ImageView)view.findViewById(R.id.ivRedpackClose);
                                ImageView ivFragRedNewBtnFan = (ImageView)view.findViewById(R.id.ivFragRedNewBtnFan);
                                View vFragRedNewBtnLin = view.findViewById(R.id.vFragRedNewBtnLin);
                                ImageView ivFragRedNewDone = (ImageView)view.findViewById(R.id.ivFragRedNewDone);
                                ImageView ivFragRedNewDone2 = (ImageView)view.findViewById(R.id.ivFragRedNewDone2);
                                FrameLayout flFragRedNewBanner = (FrameLayout)view.findViewById(R.id.flFragRedNewBanner);
                                // The layout has four stages, clFragRedNew1 to clFragRedNew4: the
                                // unopened packet, then the claimed packet, then a finished screen
                                // with or without a banner.
                                chaiImage.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.scale_bigsmall));
                                chaiImage.setOnClickListener(new View.OnClickListener(){
                                    @Override
                                    public void onClick(View v) {
                                        if (Utils.isFastDoubleClick()) {
                                            return;
                                        }
                                        // The claim goes to the server; only a 200 moves the popup
                                        // on, and any other code shows the error and leaves the
                                        // first stage up.
                                        StatisticsUtils.statClick(mActivity, "first_redpack");
                                        //领取
                                        Api.actRegAwardApply(mActivity, new MyCallBack() {
                                            @Override
                                            public void callback(JSONObject response2) {
                                                try {
                                                    if (response2.getInt("code") == 200) {
                                                        Utils.statTrace(mActivity, "app_redpackfornew_get_success");
                                                        // Recorded locally so later starts skip the
                                                        // actRegInfo request.
                                                        ConfigService.insert(mActivity, "RedPackForNew", "true");
                                                        clFragRedNew1.setVisibility(View.GONE);
                                                        clFragRedNew2.setVisibility(View.VISIBLE);
                                                        ivFragRedNewBtnFan.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.scale_bigsmall));
                                                        ivFragRedNewBtnFan.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                if (Utils.isFastDoubleClick()) {
                                                                    return;
                                                                }
                                                                // The doubling button first plays a reward video and
                                                                // asks the server to double only after the video is
                                                                // closed.
                                                                AdParam unlockParam = new AdParam(mActivity, null,null,"red_layer_reward_video");
                                                                unlockParam.setMcbAfterClose(new MyCallBack() {
                                                                    @Override
                                                                    public void callback(JSONObject response3) {
                                                                        // The doubling request is sent from the video's
                                                                        // close callback.
                                                                        Api.actRegAwardMultiple(mActivity, new MyCallBack() {
                                                                            @Override
                                                                            public void callback(JSONObject response4) {
                                                                                try {
                                                                                    // On success a banner is loaded into the popup, and
                                                                                    // the result of that load picks the final stage.
                                                                                    if (response4.getInt("code") == 200) {
                                                                                        Utils.statTrace(mActivity, "app_redpackfornew_double_success");
                                                                                        loadingDialog = new LoadingDialog(mActivity, "翻倍中...");
                                                                                        // Takes a non-null argument when the banner showed,
                                                                                        // which leads to stage 3, and null when it failed,
                                                                                        // which leads to stage 4 without it; both final
                                                                                        // buttons switch to the third tab and close the
                                                                                        // popup.
                                                                                        MyCallBack mcbAfterBanner = new MyCallBack() {
                                                                                            @Override
                                                                                            public void callback(JSONObject response5) {
                                                                                                loadingDialog.dismiss();
                                                                                                clFragRedNew2.setVisibility(View.GONE);
                                                                                                if (response5 == null) {
                                                                                                    clFragRedNew4.setVisibility(View.VISIBLE);
                                                                                                    ivFragRedNewDone2.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.scale_bigsmall));
                                                                                                    ivFragRedNewDone2.setOnClickListener(new View.OnClickListener() {
                                                                                                        @Override
                                                                                                        public void onClick(View v) {
                                                                                                            if (Utils.isFastDoubleClick()) {
                                                                                                                return;
                                                                                                            }
                                                                                                            viewPager.setCurrentItem(2);
                                                                                                            alertDialog.dismiss();
                                                                                                        }
                                                                                                    });
                                                                                                } else {
                                                                                                    clFragRedNew3.setVisibility(View.VISIBLE);
                                                                                                    ivFragRedNewDone.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.scale_bigsmall));
                                                                                                    ivFragRedNewDone.setOnClickListener(new View.OnClickListener() {
                                                                                                        @Override
                                                                                                        public void onClick(View v) {
                                                                                                            if (Utils.isFastDoubleClick()) {
                                                                                                                return;
                                                                                                            }
                                                                                                            viewPager.setCurrentItem(2);
                                                                                                            alertDialog.dismiss();
                                                                                                        }
                                                                                                    });
                                                                                                }
                                                                                            }
                                                                                        };
                                                                                        // Passes an empty object rather than null so
                                                                                        // mcbAfterBanner picks the banner stage.
                                                                                        MyCallBack showCallback = new MyCallBack() {
                                                                                            @Override
                                                                                            public void callback(JSONObject response5) {
                                                                                                mcbAfterBanner.callback(new JSONObject());
                                                                                            }
                                                                                        };
                                                                                        MyCallBack failCallback = new MyCallBack() {
                                                                                            @Override
                                                                                            public void callback(JSONObject response5) {
                                                                                                mcbAfterBanner.callback(null);
                                                                                            }
                                                                                        };
                                                                                        // Uses the same 250 by 200 size that showInit
                                                                                        // preloaded for "red_banner".
                                                                                        AdParam bannerParam = new AdParam(mActivity, null, flFragRedNewBanner,"red_banner");
                                                                                        bannerParam.setAdWidth(250);
                                                                                        bannerParam.setAdHeight(200);
                                                                                        bannerParam.setMcbAfterShow(showCallback);
                                                                                        bannerParam.setMcbAfterFail(failCallback);
                                                                                        bannerParam.setMcbAfterFailRender(failCallback);
                                                                                        AdUtils.loadBannerAd(bannerParam);
                                                                                    }else{
                                                                                        Utils.showError(mActivity, response4);
                                                                                    }
                                                                                } catch (JSONException e) {
                                                                                    e.printStackTrace();
                                                                                }
                                                                            }
                                                                        });

                                                                    }
                                                                });
                                                                // The doubling stat is recorded when the video is
                                                                // requested, whether or not it is watched.
                                                                AdUtils.loadVideoAd(unlockParam);
                                                                StatisticsUtils.statAwardMultiple(mActivity, "first_redpack");
                                                            }
                                                        });
                                                        // Skips doubling and goes straight to the third tab.
                                                        vFragRedNewBtnLin.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                if (Utils.isFastDoubleClick()) {
                                                                    return;
                                                                }
                                                                viewPager.setCurrentItem(2);
                                                                alertDialog.dismiss();
                                                            }
                                                        });
                                                    } else {
                                                        Utils.showError(mActivity, response2);
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });

                                    }
                                });
                                // The close control starts hidden and is only revealed by the
                                // 3-second timer below.
                                closeImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (Utils.isFastDoubleClick()) {
                                            return;
                                        }
                                        alertDialog.dismiss();
                                    }
                                });
                                alertDialog.setView(view);
                                // The popup is only shown while the activity is alive; the close
                                // timer below is still scheduled either way.
                                if (!mActivity.isFinishing()){
                                    alertDialog.show();
                                    Utils.statTrace(mActivity, "app_redpackfornew_show");
                                    StatisticsUtils.statShow(mActivity, "first_redpack");
                                }
                                Utils.setTimeout(new MyCallBack(){
                                    @Override
                                    public void callback(JSONObject response2) {
                                        closeImage.setVisibility(View.VISIBLE);
                                    }
                                },3000);
                            }
                        }else{
                            Utils.showError(mActivity, response);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Preloads the doubling banner while the user is still on the first stage.
            AdUtils.bannerAdCacheOneWithAdzoneId(mActivity, "red_banner", 250,200);
        }else{
            renderSign();
        }
    }

    /**
     * Asks the server for today's sign state and shows either the seven-day sign popup or, when
     * that popup is not shown, a promotional popup; also reached from showInit.
     */
    public void renderSign(){
        // Guards against overlapping requests; the flag is cleared as soon as the response
        // arrives, before it is parsed.
        if(doingSign){
            return;
        }
        doingSign = true;
        Api.signInfo(mActivity, new MyCallBack() {
            @Override
            public void callback(JSONObject response) {
                doingSign = false;
                try {
                    if (response.getInt("code") == 200) {
                        JSONObject data = response.getJSONObject("data");
                        // A tab screen closed meanwhile shows no popup.
                        if(!data.getBoolean("doStatus") && !mActivity.isFinishing()) {
                            // Built only when today is unsigned and the activity is not finishing;
                            // otherwise the else branch runs.
                            Dialog signTreePopDialog = new Dialog(mActivity);
                            View view = mActivity.getLayoutInflater().inflate(R.layout.fragment_sign_zouzou, null);
                            signTreePopDialog.setContentView(view);
                            signTreePopDialog.setCancelable(false);
                            signTreePopDialog.show();
                            signTreePopDialog.getWindow().setBackgroundDrawable(null);
                            // Seven fixed slots, one per day of the sign cycle; the loop below
                            // expects at least seven "steps" entries.
                            FrameLayout[] item = new FrameLayout[7];
                            item[0] = (FrameLayout) view.findViewById(R.id.flFragSignZouItem1);
                            item[1] = (FrameLayout) view.findViewById(R.id.flFragSignZouItem2);
                            item[2] = (FrameLayout) view.findViewById(R.id.flFragSignZouItem3);
                            item[3] = (FrameLayout) view.findViewById(R.id.flFragSignZouItem4);
                            item[4] = (FrameLayout) view.findViewById(R.id.flFragSignZouItem5);
                            item[5] = (FrameLayout) view.findViewById(R.id.flFragSignZouItem6);
                            item[6] = (FrameLayout) view.findViewById(R.id.flFragSignZouItem7);
                            TextView[] itemTxt = new TextView[7];
                            itemTxt[0] = (TextView) view.findViewById(R.id.tvFragSignZouItemTxt1);
                            itemTxt[1] = (TextView) view.findViewById(R.id.tvFragSignZouItemTxt2);
                            itemTxt[2] = (TextView) view.findViewById(R.id.tvFragSignZouItemTxt3);
                            itemTxt[3] = (TextView) view.findViewById(R.id.tvFragSignZouItemTxt4);
                            itemTxt[4] = (TextView) view.findViewById(R.id.tvFragSignZouItemTxt5);
                            itemTxt[5] = (TextView) view.findViewById(R.id.tvFragSignZouItemTxt6);
                            itemTxt[6] = (TextView) view.findViewById(R.id.tvFragSignZouItemTxt7);
                            ImageView[] itemImg = new ImageView[7];
                            itemImg[0] = (ImageView) view.findViewById(R.id.ivFragSignZouImg1);
                            itemImg[1] = (ImageView) view.findViewById(R.id.ivFragSignZouImg2);
                            itemImg[2] = (ImageView) view.findViewById(R.id.ivFragSignZouImg3);
                            itemImg[3] = (ImageView) view.findViewById(R.id.ivFragSignZouImg4);
                            itemImg[4] = (ImageView) view.findViewById(R.id.ivFragSignZouImg5);
                            itemImg[5] = (ImageView) view.findViewById(R.id.ivFragSignZouImg6);
                            itemImg[6] = (ImageView) view.findViewById(R.id.ivFragSignZouImg7);
                            TextView tvFragSignZouMyCoin = (TextView) view.findViewById(R.id.tvFragSignZouMyCoin);
                            TextView tvFragSignZouAddCoin = (TextView) view.findViewById(R.id.tvFragSignZouAddCoin);
                            ImageView ivFragSignZouItemLight = (ImageView) view.findViewById(R.id.ivFragSignZouItemLight);
                            //设置光环动画
                            ivFragSignZouItemLight.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.rotate_circle));
                            view.findViewById(R.id.vFragSignZouClose).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    signTreePopDialog.dismiss();
                                    shaking = false;
                                }
                            });

                            // Fills in the coin total on its own request; a failed response leaves
                            // the text as the layout set it.
                            Api.accountInfo(mActivity, new MyCallBack() {
                                @Override
                                public void callback(JSONObject response) {
                                    if (Utils.isHttpOk(response)) {
                                        //请求成功
                                        UserAccountDto account = new UserAccountDto(response);
                                        int cashBalance = account.getCashBalance();
                                        int jbBalance = account.getJbBalance();
                                        int conversionAmount = account.getConversionAmount();
                                        // Counts cash at the conversion rate: with 500 coins, a
                                        // rate of 100 and a cash balance of 3 this gives 500 + 300
                                        // = 800.
                                        int coinCount = jbBalance + account.getConversionRate() * cashBalance;
                                        tvFragSignZouMyCoin.setText("我的金币" + Utils.numberFmt(coinCount) + "≈" + Utils.moneyFmt(cashBalance + conversionAmount) + "元");
                                    }
                                }
                            });

                            // Fewer than seven steps makes getJSONObject throw; the catch below
                            // then skips the rest, including the banner.
                            JSONArray steps = data.getJSONArray("steps");
                            // doCode is 1-based on the server and becomes a 0-based slot: doCode 3
                            // makes slots 0 and 1 signed and slot 2 the current day.
                            int doCode = data.getInt("doCode") - 1;
                            for (int i = 0; i < 7; i++) {
                                JSONObject step = steps.getJSONObject(i);
                                // Each day shows its base amount plus bonus, for example 100 + 20
                                // shown as 120.
                                int amount = step.getInt("amount") + step.getInt("addAmount");
                                itemTxt[i].setText(amount + "");
                                // Signed days get the done style, with the image resized to 42 by
                                // 23 dp and pinned to the bottom of its slot.
                                if (i < doCode) {
                                    //已签到
                                    item[i].setBackgroundResource(R.drawable.border_red2);
                                    itemTxt[i].setTextColor(Color.parseColor("#f55b2b"));
                                    itemImg[i].setImageResource(R.mipmap.sign_pop_item_done);
                                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Utils.dip2px(mActivity,42), Utils.dip2px(mActivity,23));
                                    params.bottomMargin = 0;
                                    params.gravity = Gravity.BOTTOM;
                                    itemImg[i].setLayoutParams(params);
                                }
                                // Only the current day shakes and is clickable; later days keep
                                // their default look.
                                if (i == doCode) {
                                    //当前
                                    tvFragSignZouAddCoin.setText("+" + amount);
                                    // Set before shakeAni so its repeat check keeps the loop
                                    // going.
                                    shaking = true;
                                    shakeAni(item[i]);
                                    item[i].setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            signTreePopDialog.dismiss();
                                            shaking = false;

                                            // Uses the broadcast that onCreate registered to open
                                            // the third tab.
                                            Intent i = new Intent("com.bc.lmsp.routes.TabActivity.setCurrentItem");
                                            i.putExtra("index", 2);
                                            mActivity.sendBroadcast(i);
                                        }
                                    });
                                }
                            }

                            // The wrapper is shown only once the "sign_in_banner" ad appears, and
                            // is hidden again if the user dislikes it.
                            FrameLayout mBannerContainerWrap = (FrameLayout)view.findViewById(R.id.mBannerContainerWrap);
                            FrameLayout mBannerContainer = (FrameLayout)view.findViewById(R.id.mBannerContainer);
                            MyCallBack showCallback = new MyCallBack(){
                                @Override
                                public void callback(JSONObject response) {
                                    mBannerContainerWrap.setVisibility(View.VISIBLE);
                                }
                            };
                            MyCallBack dislikeCallback = new MyCallBack(){
                                @Override
                                public void callback(JSONObject response) {
                                    mBannerContainerWrap.setVisibility(View.GONE);
                                }
                            };
                            AdParam bannerParam = new AdParam(mActivity, null, mBannerContainer,"sign_in_banner");
                            bannerParam.setMcbAfterShow(showCallback);
                            bannerParam.setMcbAfterDislike(dislikeCallback);
                            bannerParam.setAdWidth(290);
                            AdUtils.loadBannerAd(bannerParam);
                        }else{
                            // Runs whenever the sign popup is not shown.
                            int layoutId;
                            double rand = Math.random();
                            layoutId = R.layout.fragment_phone_pop;
                            Dialog signTreePopDialog = new Dialog(mActivity);
                            View view = mActivity.getLayoutInflater().inflate(layoutId,null);
                            signTreePopDialog.setContentView(view);
                            signTreePopDialog.setCancelable(false);
                            signTreePopDialog.show();
                            StatisticsUtils.statShow(mActivity, "phone_pop");
                            signTreePopDialog.getWindow().setBackgroundDrawable(null);
                            ImageView popBtn = (ImageView)view.findViewById(R.id.ivFragTreePopBtn);
                            ImageView ivFragTreePopClose = (ImageView)view.findViewById(R.id.ivFragTreePopClose);
                            popBtn.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.scale_bigsmall));
                            popBtn.setOnClickListener(new View.OnClickListener(){
                                @Override
                                public void onClick(View v) {
                                    signTreePopDialog.dismiss();
                                    String url;

                                    if(layoutId == R.layout.fragment_tree_pop){
                                        url = "zoubaobao://"+"moneytree";
                                    }else if(layoutId == R.layout.fragment_card_pop){
                                        url = "zoubaobao://"+"scratchcard";
                                    }else{
                                        url = "zoubaobao://"+"nineblock";
                                    }
                                    // The popup is dismissed before navigating so it does not stay
                                    // on top of the opened page.
                                    Utils.goPage(mActivity, url);
                                    StatisticsUtils.statClick(mActivity, "phone_pop");
                                }
                            });
                            ivFragTreePopClose.setOnClickListener(new View.OnClickListener(){
                                @Override
                                public void onClick(View v) {
                                    signTreePopDialog.dismiss();
                                }
                            });
                            // Like the red-packet popup, the close button only appears after 3
                            // seconds.
                            Utils.setTimeout(new MyCallBack(){
                                @Override
                                public void callback(JSONObject response) {
                                    ivFragTreePopClose.setVisibility(View.VISIBLE);
                                }
                            },3000);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Wobbles the view in eight 100 ms steps whose swing shrinks from 16 to 0 degrees, for 800 ms
     * in all, then waits 700 ms and starts again while shaking is true; each repeat is a new
     * timer, not a nested call.
     */
    void shakeAni(final View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", 16f,-14f);
        animator.setDuration(100);
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(view, "rotation", -14f,12f);
        animator1.setDuration(100);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(view, "rotation", 12f,-10f);
        animator3.setDuration(100);
        ObjectAnimator animator5 = ObjectAnimator.ofFloat(view, "rotation", -10f,8f);
        animator5.setDuration(100);
        ObjectAnimator animator7 = ObjectAnimator.ofFloat(view, "rotation", 8f,-6f);
        animator7.setDuration(100);
        ObjectAnimator animator9 = ObjectAnimator.ofFloat(view, "rotation", -6f,4f);
        animator9.setDuration(100);
        ObjectAnimator animator11 = ObjectAnimator.ofFloat(view, "rotation", 4f,-2f);
        animator11.setDuration(100);
        ObjectAnimator animator13 = ObjectAnimator.ofFloat(view, "rotation", -2f,0f);
        animator13.setDuration(100);
        // playSequentially runs the eight rotations one after another, each starting at the angle
        // where the previous one ended.
        AnimatorSet set = new AnimatorSet(); //创建AnimatorSet对象
        set.playSequentially(animator,animator1,animator3,animator5,animator7,animator9,animator11,animator13); //按照顺序执行动画
        set.start(); //开始执行动画
        // The listener is added right after start, which is still in time because the 800 ms run
        // cannot end before this line executes.
        set.addListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // 停顿后继续摇动
                Utils.setTimeout(new MyCallBack(){
                    @Override
                    public void callback(JSONObject response) {
                        // Checked only when the pause ends, so after closing the popup at most one
                        // more wobble can still be scheduled.
                        if (shaking) {
                            shakeAni(view);
                        }
                    }
                },700);
            }
        });
    }
    /**
     * Fetches the latest version info; a newer server version opens the update dialog and stops
     * the chain there, while an equal or older version, or an error response, goes on to showInit.
     */
    private void loadUpdate(){
        Api.openAppVersion(new JSONObject(),this,new MyCallBack(){
            @Override
            public void callback(JSONObject response) {
                try {
                    if (response.getInt("code") == 200) {
                        JSONObject data = response.getJSONObject("data");
                        JSONObject app_version = data.getJSONObject("app_version");
                        // Stays 0 when the local version cannot be parsed, and the check below
                        // treats 0 as no update.
                        int versionCode = 0;
                        try {
                            versionCode = Integer.parseInt(PhoneService.getAppVersion());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        String url = app_version.getString("down_url");
                        boolean needUpdate = app_version.getBoolean("need_update");
                        String update_desc = app_version.getString("update_desc");
                        // Only a known local version lower than the server's "version" prompts an
                        // update.
                        if (versionCode < app_version.getInt("version") && versionCode != 0) {
                            // 提醒升级
                            showUpdateDialog(url,needUpdate,update_desc);

                        }else{
                            showInit();
                        }
                    }else{
                        // The chain continues despite the error so the popups still appear.
                        Utils.showError(mActivity, response);
                        showInit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Builds the update dialog; when needUpdate is true the close button is hidden, so the only
     * way out is the download button.
     */
    private void showUpdateDialog(final String url,boolean needUpdate,String update_desc) {
        // Skipped if the activity is already closing, since the response can arrive late.
        if (mActivity.isFinishing()) {
            return;
        }
        // Storage permission is requested as soon as the dialog opens, ahead of the download tap.
        String[] permissionStr = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionHelper.requestPermission(mActivity, permissionStr);
        final AlertDialog dialog = new AlertDialog.Builder(mActivity, R.style.AlertDialogFull).create();
        View view = mActivity.getLayoutInflater().inflate(R.layout.fragment_update_popup,null);
        dialog.setView(view);
        dialog.setCancelable(false);
        TextView tvUpdatePopupClose = (TextView) view.findViewById(R.id.tvUpdatePopupClose);
        TextView tvFragUpdatePopTopTxt = (TextView) view.findViewById(R.id.tvFragUpdatePopTopTxt);
        TextView tvFragUpdatePopTxt = (TextView) view.findViewById(R.id.tvFragUpdatePopTxt);
        TextView btn =(TextView) view.findViewById(R.id.tvFragUpdatePopBtn);
        if (needUpdate) {
            tvUpdatePopupClose.setVisibility(View.GONE);
        } else {
            tvUpdatePopupClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (Utils.isFastDoubleClick()) {
                        return;
                    }
                    dialog.dismiss();
                }
            });
        }
        tvFragUpdatePopTopTxt.setText(PhoneService.getAppVersionStr());
        // replaceAll treats "\\n" as the regex for a newline, so "a\nb" becomes "a<br />b" and
        // Html.fromHtml shows each line break.
        tvFragUpdatePopTxt.setText(Html.fromHtml("【更新内容】<br />" + update_desc.replaceAll("\\n", "<br />")));
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                // Downloads only with storage permission; otherwise it asks again and the user has
                // to tap once more after granting.
                if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    downloadApk(url);
                } else {
                    PermissionHelper.requestPermission(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                }
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < grantResults.length; i++) {

            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                // If Android will still show the rationale, the permission is requested again, and
                // a toast explains the need if the rationale is still allowed afterwards.
                if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permissions[i])) {
                    PermissionHelper.requestPermission(mActivity, new String[]{permissions[i]});
                    if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permissions[i])) {
                        TToast.show(mActivity, "请开通相关权限，否则无法正常使用本应用");
                    }
                } else {
                    // Otherwise the system no longer shows the prompt, so this dialog sends the
                    // user to the app's settings page instead.
                    new AlertDialog.Builder(this)
                            .setMessage("\r\n权限获取失败,将导致部分功能无法正常使用，需要到设置页面手动授权")
                            .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    TToast.show(mActivity, "引导用户手动授权，权限请求失败");
                                }
                            })
                            .setCancelable(false)
                            .show();
                }
                // Ends the loop after the first denial.
                return;
            }
        }
    }

    /**
     * Shows a non-cancelable horizontal progress dialog and hands it with the URL to DownloadApk,
     * which runs on its own thread so the download does not block the UI thread.
     */
    private void downloadApk(String url) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        //设置进度条风格，风格为长形
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // An empty number format hides the "current/max" text under the bar.
        progressDialog.setProgressNumberFormat("");
        //设置ProgressDialog 点击窗口外和按返回键是否关闭窗口,默认可以关闭
        progressDialog.setCancelable(false);
        //让ProgressDialog显示
        progressDialog.show();
        // The progress dialog is passed in, so updating and closing it are left to DownloadApk.
        final DownloadApk downloadApk = new DownloadApk(mActivity,progressDialog,url);
        Thread downLoadThread = new Thread(downloadApk);
        downLoadThread.start();
    }
    /**
     * Required by the fragment listener interface; calls from fragments have no effect here.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
        
    }

}
