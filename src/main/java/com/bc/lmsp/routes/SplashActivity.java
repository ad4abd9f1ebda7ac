/*
 * Runs app startup: the agreement dialog, permission requests, guest sign-up, a first-run guide or
 * a splash ad, and then the tab screen. With the intent extra onlySplashAd it skips all of that,
 * shows only the splash ad and finishes. Otherwise each step starts the next from a callback. The
 * protocol switch decides whether the agreement dialog is needed, and passing it asks for
 * permissions. A full grant runs afterPermission once, which registers a guest when no user is
 * stored and then calls afterGetUser. showInit then picks the guide or the ad by the guide switch,
 * and the ad's end arrives as a broadcast that leads to goToMainActivity.
 */
package com.bc.lmsp.routes;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bc.lmsp.MainApplication;
import com.bc.lmsp.R;
import com.bc.lmsp.common.MyCallBack;
import com.bc.lmsp.common.MyCallBackObj;
import com.bc.lmsp.services.Api;
import com.bc.lmsp.services.ConfigService;
import com.bc.lmsp.services.PhoneService;
import com.bc.lmsp.tt.SplashAd;
import com.bc.lmsp.tt.config.TTAdManagerHolder;
import com.bc.lmsp.tt.utils.TToast;
import com.bc.lmsp.utils.PermissionHelper;
import com.bc.lmsp.utils.StatisticsUtils;
import com.bc.lmsp.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
    private Activity mActivity;
    private JSONObject data;
    private List<String> firstImages = new ArrayList<>();
    private boolean goNextSign = false;
    /**
     * Set while guest registration is in flight, so a second afterPermission does not send another
     * request.
     */
    private boolean doing = false;
    /**
     * Set once the agreement step passes; from then on, onStart asks for permissions again on
     * every return to the screen.
     */
    private boolean isAgree = false;
    /**
     * Makes afterPermission run only on the first fully granted result, though permissions may be
     * requested several times.
     */
    private boolean initPermissionDone = false;
    /**
     * True runs only the splash ad, with no agreement, permission or user steps, and
     * goToMainActivity then just finishes.
     */
    private boolean onlySplashAd = false;
    /**
     * Created by showSplashAd and null until then, so onStart and onStop forward to it only once
     * the ad exists.
     */
    SplashAd splashAd = null;

    private ConstraintLayout clSplashFirstIntro;
    private ViewPager viewPager;
    FrameLayout splash_container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TTAdManagerHolder.doInitNative(getApplicationContext());
        // goToMainActivity clears this flag again in the ad-only path.
        MainApplication.starting = true;
        mActivity = this;
        setContentView(R.layout.activity_splash);
        clSplashFirstIntro = findViewById(R.id.clSplashFirstIntro);
        viewPager = findViewById(R.id.viewPager);
        splash_container = findViewById(R.id.splash_container);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Intent intent = getIntent();
        // An absent extra keeps the default false, so a normal launch runs the full startup.
        if (intent.hasExtra("onlySplashAd")) {
            onlySplashAd = intent.getBooleanExtra("onlySplashAd", false);
        }
        if (onlySplashAd) {
            showSplashAd();
        } else {
            final MyCallBack myCallBack = new MyCallBack() {
                @Override
                public void callback(JSONObject obj) {
                    isAgree = true;
                    // Permissions are requested now, whether the agreement was just accepted, the
                    // protocol switch skipped the dialog, or (a null obj) it had been stored earlier.
                    PermissionHelper.requestPermission(mActivity, new String[]{
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    });
                }
            };
            // A switch answer of false (code 200 with data 2) skips the agreement dialog; null
            // shows it, or passes straight on if agreement was stored earlier.
            loadSwitch("switch_protocol", new MyCallBackObj() {
                @Override
                public void callback(Object obj) {
                    if (obj == null) {
                        showAgree(myCallBack);
                    } else {
                        myCallBack.callback(new JSONObject());
                    }
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isAgree) {
            // Asking again on each start means a user returning from the settings page gets a
            // fresh result through onRequestPermissionsResult.
            PermissionHelper.requestPermission(mActivity, new String[]{
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            });
            // A toast is shown only when the system says a rationale should be shown for phone
            // state.
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.READ_PHONE_STATE)) {
                TToast.show(mActivity, "请开通相关权限，否则无法正常使用本应用");
            }
        }
        if (splashAd != null) {
            splashAd.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (splashAd != null) {
            splashAd.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash closed before its ad ended lets go of the ad's receiver.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Reduces the server answer to two values: false when code is 200 and data is 2, and null for
     * any other answer, including a parse error. For example, {code:200,data:1} gives null.
     */
    void loadSwitch(String key, final MyCallBackObj mcb) {
        JSONObject data = new JSONObject();
        try {
            data.put("switch", key);
        } catch (JSONException e) {
            // A failed put still sends the request, just without the switch key.
            StatisticsUtils.doException(mActivity, e);
        }
        Api.searchPackageSwitch(data, mActivity, new MyCallBack() {
            @Override
            public void callback(JSONObject obj) {
                try {
                    if (obj.getInt("code") == 200 && obj.getInt("data") == 2) {
                        mcb.callback(false);
                    } else {
                        mcb.callback(null);
                    }
                } catch (JSONException e) {
                    StatisticsUtils.doException(mActivity, e);
                    mcb.callback(null);
                }
            }
        });
    }

    private void afterPermission() {
        PhoneService.init(mActivity);
        if (ConfigService.getUser(mActivity) == null) {
            // Returns without calling afterGetUser, so the request already in flight is the one
            // that carries startup on.
            if (doing) return;
            doing = true;
            JSONObject obj = new JSONObject();
            Api.passportRegisterGuest(obj, mActivity, new MyCallBack() {
                @Override
                public void callback(JSONObject object) {
                    try {
                        // Cleared before parsing, so a parse error does not leave it set.
                        doing = false;
                        if (object.getInt("code") == 200) {
                            JSONObject data = object.getJSONObject("data");
                            ConfigService.insert(mActivity, "user", data.getJSONObject("user").toString());
                            ConfigService.insert(mActivity, "token", data.getString("token"));
                        }
                        // Startup continues even if registration did not return 200, or returned
                        // an answer without its fields.
                        afterGetUser();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        afterGetUser();
                    }
                }
            });
        } else {
            afterGetUser();
        }
    }

    void afterGetUser() {
        showInit();
        // first_activation stays empty until trackOpen answers 200, so the open is reported on
        // each start until one succeeds.
        if (Utils.isEmpty(ConfigService.getValue(this, "first_activation"))) {
            JSONObject obj = new JSONObject();
            Api.trackOpen(obj, mActivity, new MyCallBack() {
                @Override
                public void callback(JSONObject obj) {
                    try {
                        if (obj.getInt("code") == 200) {
                            ConfigService.insert(mActivity, "first_activation", "true");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // Sent on every start, whatever the activation state.
        StatisticsUtils.appStart(mActivity, null);
    }

    private void showInit() {
        // The guide switch decides what follows: false goes straight to the splash ad, while null
        // shows the guide once per system version, keyed "StartIntro_" plus that version, so a new
        // version string shows the guide again.
        loadSwitch("switch_guide", new MyCallBackObj() {
            @Override
            public void callback(Object obj) {
                if (obj == null) {
                    String skey = "StartIntro_" + PhoneService.getSysVersion();
                    if (Utils.isEmpty(ConfigService.getValue(mActivity, skey))) {
                        renderFirst();
                        // Stored as soon as the guide starts loading, so a failed load does not
                        // show the guide on the next start.
                        ConfigService.insert(mActivity, skey, "true");
                        Utils.statTrace(mActivity, "app_start_guide_show");
                    } else {
                        Utils.statTrace(mActivity, "app_start_page");
                        showSplashAd();
                    }
                } else {
                    Utils.statTrace(mActivity, "app_start_page");
                    showSplashAd();
                }
            }
        });
    }

    /**
     * Set by showSplashAd and cleared when the ad's broadcast arrives; onDestroy unregisters it
     * only while it is still set, so a released receiver is not unregistered again.
     */
    BroadcastReceiver broadcastReceiver;

    private void showSplashAd() {
        IntentFilter intentFilter = new IntentFilter();
        // The ad's end is heard as a broadcast with this action, and goToMainActivity runs on
        // receipt.
        intentFilter.addAction("com.bc.lmsp.tt.SplashAdActivity.onDestroy");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                goToMainActivity();
                mActivity.unregisterReceiver(broadcastReceiver);
                broadcastReceiver = null;
            }
        };
        mActivity.registerReceiver(broadcastReceiver, intentFilter);
        // Created after the receiver is registered, so an ad that ends at once still reaches it.
        splashAd = new SplashAd(mActivity, splash_container);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean ok = true;
        // Stops at the first denied permission. If the system will no longer show its prompt, a
        // dialog sends the user to the app's settings page; otherwise phone state alone is asked
        // again. Either way ok stays false, and startup waits for a later result.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                ok = false;
                if (!ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permissions[i])) {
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
                } else {
                    PermissionHelper.requestPermission(mActivity, new String[]{Manifest.permission.READ_PHONE_STATE});

                    if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.READ_PHONE_STATE)) {
                        TToast.show(mActivity, "请开通相关权限，否则无法正常使用本应用");
                    }
                }
                break;
            }
        }
        // Startup goes on only when no permission came back denied, and only the first time; an
        // empty grantResults also counts as ok.
        if (ok && !initPermissionDone) {
            initPermissionDone = true;
            afterPermission();
        }
    }

    /**
     * Loads the guide image list and shows it in the pager; an error code, a parse error or an
     * empty list goes straight to goToMainActivity.
     */
    private void renderFirst() {
        JSONObject data = new JSONObject();
        try {
            data.put("keys", "open_help_imgs");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Api.constantSystemValue(data, mActivity, new MyCallBack() {
            @Override
            public void callback(JSONObject object) {
                try {
                    if (object.getInt("code") == 200) {
                        JSONArray arr = object.getJSONObject("data").getJSONArray("open_help_imgs");
                        // No guide pages: straight to the main screen, as on a failed load.
                        if (arr.length() == 0) {
                            goToMainActivity();
                            return;
                        }
                        final List<ImageView> imageViewList = new ArrayList<>();
                        for (int i = 0; i < arr.length(); i++) {
                            // Both lists are filled in step, so position i has both its image
                            // value and its view.
                            firstImages.add(arr.getString(i));
                            imageViewList.add(new ImageView(mActivity));
                        }
                        clSplashFirstIntro.setVisibility(View.VISIBLE);
                        viewPager.setAdapter(new PagerAdapter() {
                            @Override
                            public int getCount() {
                                return firstImages.size();
                            }

                            @Override
                            public Object instantiateItem(ViewGroup container, int position) {
                                String value = firstImages.get(position);
                                ImageView iv = imageViewList.get(position);
                                iv.setAdjustViewBounds(true);
                                // Each page's view is built once and reused; destroyItem removes
                                // it from the pager so instantiateItem can add it again.
                                container.addView(iv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                Utils.setImageValue(mActivity, iv, value);
                                return iv;
                            }

                            @Override
                            public void destroyItem(ViewGroup container, int position, Object object) {
                                container.removeView(imageViewList.get(position));
                            }

                            @Override
                            public boolean isViewFromObject(View view, Object object) {
                                return view == object;
                            }
                        });
                        // Only the last page responds to taps, and a tap leaves the guide; the
                        // guide path goes to the tab screen without showing the splash ad.
                        imageViewList.get(imageViewList.size() - 1).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (Utils.isFastDoubleClick()) {
                                    return;
                                }
                                goToMainActivity();
                                Utils.statTrace(mActivity, "app_start_guide_to_home");
                            }
                        });
                    } else {
                        Utils.showError(mActivity, object);
                        goToMainActivity();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    goToMainActivity();
                }
            }
        });
    }

    private void goToMainActivity() {
        if (onlySplashAd) {
            // no startup ran: clear the flag onCreate set, or no later return shows the ad
            MainApplication.starting = false;
            mActivity.finish();
        } else {
            Intent mainIntent = new Intent(this, TabActivity.class);
            // Clearing the task the tab screen starts in keeps this screen from staying behind it.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mainIntent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home are consumed, so the startup sequence cannot be left by these keys.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    void showAgree(final MyCallBack myCallBack) {
        // A stored user_has_agree skips the dialog and calls back with null; accepting stores it
        // and calls back with an empty object, so the callback runs in both cases.
        if (!Utils.isEmpty(ConfigService.getValue(mActivity, "user_has_agree"))) {
            myCallBack.callback(null);
            return;
        }
        final AlertDialog alertDialog = new AlertDialog.Builder(mActivity, R.style.AlertDialogFull).create();
        View view = mActivity.getLayoutInflater().inflate(R.layout.fragment_user_agree, null);
        view.findViewById(R.id.tvHomeAgreeCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                // Declining the agreement leaves the app.
                alertDialog.dismiss();
                mActivity.finish();
            }
        });
        view.findViewById(R.id.tvHomeAgree1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                Utils.openWebPage(mActivity, "http://terms.example/lmsp/agree1.html");
            }
        });
        view.findViewById(R.id.tvHomeAgree2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                Utils.openWebPage(mActivity, "http://terms.example/lmsp/agree2.html");
            }
        });
        view.findViewById(R.id.tvHomeAgreeOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                ConfigService.insert(mActivity, "user_has_agree", "true");
                alertDialog.dismiss();
                myCallBack.callback(new JSONObject());
            }
        });
        alertDialog.setView(view);
        // Not cancelable, so the dialog closes only through agree or cancel.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
}
