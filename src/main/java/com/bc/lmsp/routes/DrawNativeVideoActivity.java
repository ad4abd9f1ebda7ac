/*
 * Shows a full-screen, vertically paged list of videos with feed ads mixed in, and runs a circular
 * progress timer whose completion plays a reward animation and then requests a reward. Pages of
 * VideoDto from the server are appended to the shared datas list, which MyAdapter reads directly.
 * Ad items start an async ad load that later attaches the ad to the same VideoDto and rebinds its
 * row. The ViewPagerLayoutManager listener picks the current item, starts it after a short delay,
 * releases the page left behind and fetches more near the end. Fields such as videoView,
 * currentView, currentVideo and hasSaw are shared by the page listener, playback callbacks,
 * lifecycle methods and the progress callback.
 */
package com.bc.lmsp.routes;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.androidquery.AQuery;
import com.bc.lmsp.R;
import com.bc.lmsp.common.MyCallBack;
import com.bc.lmsp.components.CircularProgressView;
import com.bc.lmsp.components.SharePopup;
import com.bc.lmsp.model.UserDto;
import com.bc.lmsp.model.VideoDto;
import com.bc.lmsp.services.Api;
import com.bc.lmsp.services.ConfigService;
import com.bc.lmsp.services.PhoneService;
import com.bc.lmsp.tt.config.TTAdManagerHolder;
import com.bc.lmsp.tt.utils.TToast;
import com.bc.lmsp.utils.NetworkUtils;
import com.bc.lmsp.utils.Utils;
import com.bc.lmsp.viewpager.OnViewPagerListener;
import com.bc.lmsp.viewpager.ViewPagerLayoutManager;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 竖屏视频滑动播放.
 */
public class DrawNativeVideoActivity extends AppCompatActivity {

    private static final String TAG = "DrawNativeVideoActivity";
    /**
     * Item types compared with VideoDto.getType(). The same numbers come back from getItemViewType
     * and are sent to the server as productType.
     */
    private static final int TYPE_COMMON_ITEM = 1;
    private static final int TYPE_AD_ITEM = 2;
    /**
     * A single list shared with MyAdapter, whose constructor keeps this same reference, so appends
     * here are what the adapter shows. Indexes in it are the RecyclerView positions the page
     * listener reports.
     */
    private List<VideoDto> datas = new ArrayList<>();
    private Activity mActivity;
    private Context mContext;
    private RecyclerView mRecyclerView;

    private ViewPagerLayoutManager mLayoutManager;
    private MyAdapter mAdapter;
    private TTAdNative mTTAdNative;
    private LinearLayout mBottomLayout;
    private RelativeLayout mTopLayout;
    private AQuery mQuery;
    /**
     * The VideoView that playVideo last started. It stays null until a delayed start finds a
     * laid-out row, and onStart restarts it.
     */
    private VideoView videoView = null;
    /**
     * The last page number requested. loadVideo increments it before sending, so the first request
     * asks for page 1. The collection screen starts from the page passed in the intent.
     */
    private int page = 0;
    /**
     * True while a list request is in flight, so overlapping triggers from onPageSelected send
     * only one request. The callback clears it at its end, including for non-200 codes and parse
     * errors.
     */
    private boolean doing = false;
    /**
     * While true, the progress circle is not resumed for the current video. It is set when
     * playback passes overTimeNum, when a video completes, or when an ad video loads after the
     * first load. playVideo resets it to false on each start.
     */
    private boolean hasSaw = false;
    /**
     * Lets the first ad onVideoLoad after initAdViewAndAction pass without setting hasSaw.
     * initAdViewAndAction sets it back to false each time an ad is bound.
     */
    private boolean ttInit = false;
    private VideoDto currentVideo = null;
    /**
     * Set once a user is seen in onStart and the award info has been requested. While it is false,
     * a full progress circle shows the login dialog instead of running the reward.
     */
    private boolean isLoadFirstRedpack = false;
    /**
     * Chooses the animation the next full circle plays: 1 runs the ivDrawAwardImg coin sequence,
     * and any other value runs the egg sequence. renderRedEgg overwrites it from each server
     * response.
     */
    private int awardType = 1;
    /**
     * Time of the last back press that was consumed, in epoch milliseconds, with 0 meaning none. A
     * second press is passed on only if it comes less than backPressSeq (3000 ms) after the first.
     */
    private long backPressTime = 0;
    private long backPressSeq = 3000;
    /**
     * Playback position in milliseconds (40 s). Past it, the once-a-second check in onStart pauses
     * the circle for the current video.
     */
    private long overTimeNum = 40 * 1000;
    private CountDownTimer task = null;
    /**
     * The repeating check created in onStart and cancelled in onStop.
     */
    private CountDownTimer taskOverTime = null;
    private UserDto user;

    private CircularProgressView circularProgressView;
    private TextView tvDrawLogin;
    private ImageView ivDrawLogo;
    private ImageView civDrawTouXiang;
    private ImageView ivDrawAwardImg;
    private ImageView ivDrawAwardImgEgg;
    private TextView tvDrawEggNum;
    private ImageView ivDrawEggNumBefore;
    private TextView tvDrawEggTxt;
    private ImageView ivDrawCoin1;
    private ImageView ivDrawCoin2;
    private ImageView ivDrawCoin3;
    private ImageView ivDrawCoin4;
    private TextView tvDrawAwardCoinNum;
    private ImageView ivDrawAwardImgEggCrack;
    private ImageView ivDrawAwardImgEggOpen;
    private ImageView ivDrawAwardImgEggAwardNum;
    private TextView tvDrawAwardEggNum;

    private View currentView = null;
    /**
     * 1 for the normal feed and 2 when opened with a collection list in the intent. It decides
     * which list API is used, whether onCreate loads page one, and whether back needs a double
     * press.
     */
    private int pageState = 1;
    /**
     * The delay in milliseconds (100) before playVideo looks up the selected row. If the row is
     * not laid out by then, nothing plays.
     */
    private int taskTime = 100;
    /**
     * onLayoutComplete starts the first item only while currentPosition still equals initPosition.
     * After playVideo has run for another position, the two differ.
     */
    private int currentPosition = 0;

    private int initPosition = 0;
    private int index;

    /**
     * The pending delayed start. Each playVideo call cancels it, so quick swipes start only the
     * last selected page.
     */
    private CountDownTimer playVideoTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mActivity = this;
        PhoneService.init(mActivity);
        setContentView(R.layout.activity_draw_native_video);

        // With no network the method returns before any view lookup, listener, ad client or video
        // load is set up, so every field filled below stays null, and onStart and onStop do nothing.
        if (NetworkUtils.getNetworkType(this) == NetworkUtils.NetworkType.NONE) {
            return;
        }

        // AQuery on the application context loads ad icon URLs into row holders in
        // onBindViewHolder.
        mQuery = new AQuery(this.getApplicationContext());
        // initView must run first. onCreateCollect scrolls the mLayoutManager that initView
        // creates, and initListener sets listeners on the views and layout manager it creates.
        initView();
        initListener();
        onCreateCollect();
        // Must exist before any list response arrives, because the loadVideo callback calls
        // loadDrawNativeAd, which uses mTTAdNative.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);
        //step5:请求广告权限
        //请求权限,非必要步骤，但是有助于提高广告填充率。
        TTAdManagerHolder.get().requestPermissionIfNecessary(this);

        // mContext is read by onBindViewHolder and by the ad pause-icon decode, both of which run
        // from later layout passes and callbacks.
        mContext = this;
        //加载视频列表
        if (pageState == 1) {
            loadVideo();
        }
    }

    /**
     * Reads the collection mode from the launching intent. With pageState 2 it copies the passed
     * VideoDto list into datas and records the starting page, so later loadVideo calls continue
     * from page + 1. It also points initPosition and currentPosition at index, so onLayoutComplete
     * plays that item first. Example: page 2 with index 5 opens on the sixth item, and the next
     * request asks for page 3. Without a pageState extra, the defaults stay at pageState 1 and
     * page 0.
     */
    private void onCreateCollect() {
        Intent intent = getIntent();
        if (intent.hasExtra("pageState")) {
            this.pageState = intent.getIntExtra("pageState", 1);
            if (this.pageState == 2) {
                this.page = intent.getIntExtra("page", 0);
                this.index = intent.getIntExtra("index", 0);
                List<Parcelable> list = intent.getParcelableArrayListExtra("datas");
                // Items arrive as Parcelable and are cast one at a time. Each must be a VideoDto,
                // or the cast throws ClassCastException.
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    VideoDto item = (VideoDto) it.next();
                    this.datas.add(item);
                }
                this.initPosition = this.index;
                this.currentPosition = this.index;
                // The adapter reads the same datas list, so the first layout after this scroll
                // sees the copied items without a notify call.
                mLayoutManager.scrollToPosition(this.index);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // circularProgressView is null only when onCreate returned early for lack of network. The
        // whole setup below is then skipped.
        if (circularProgressView == null) {
            return;
        }
        // The user is read again on every start, so coming back from the login screen switches the
        // header from the login prompt to the avatar.
        user = ConfigService.getUser(mActivity);
        if (user != null) {
            tvDrawLogin.setVisibility(View.GONE);
            ivDrawLogo.setVisibility(View.GONE);
            civDrawTouXiang.setVisibility(View.VISIBLE);
            // The award info is requested once per activity, on the first start that has a user.
            // Setting the flag also lets the progress callback run rewards.
            if (!isLoadFirstRedpack) {
                isLoadFirstRedpack = true;
                loadFirstRedpack();
            }
            String url = user.getHeadImg();
            if (!Utils.isEmpty(url)) {
                // The avatar bytes come back through MyCallBack under the key "data" and are
                // decoded to a Bitmap for the header image.
                Utils.getByteArrayFromImageUrl(url, new MyCallBack() {
                    @Override
                    public void callback(JSONObject json) {

                        try {
                            Bitmap bm = Utils.getBitmapFromByte((byte[]) json.get("data"));
                            civDrawTouXiang.setImageBitmap(bm);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        } else {
            tvDrawLogin.setVisibility(View.VISIBLE);
            ivDrawLogo.setVisibility(View.VISIBLE);
            civDrawTouXiang.setVisibility(View.GONE);

            // With no user the circle still fills over 30 s. When it is full, the progress
            // callback shows the login dialog because isLoadFirstRedpack is false.
            circleDo();
        }

        // Resumes only if the current video has not already passed the 40 s limit or finished.
        if (!hasSaw) {
            this.circularProgressView.resume();
        }

        // playVideo sets videoView and currentView in the same step, so whenever videoView is set
        // the play icon can be found in currentView.
        if (this.videoView != null) {
            ImageView imgPlay = (ImageView) this.currentView.findViewById(R.id.img_play);
            imgPlay.animate().alpha(0).start();
            this.videoView.start();
        }

        // Ticks every second while the activity is started; with a Long.MAX_VALUE length it never
        // finishes on its own. onStop cancels it and each onStart builds a new one. Example: once
        // a playing video reports position 40000 ms or more, the circle pauses and hasSaw stops
        // later resumes.
        taskOverTime = new CountDownTimer(Long.MAX_VALUE, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                if ((videoView != null && videoView.isPlaying()) && videoView.getCurrentPosition() >= overTimeNum) {
                    //大于40秒停止
                    circularProgressView.pause();
                    hasSaw = true;
                }
            }

            @Override
            public void onFinish() {
            }
        };
        taskOverTime.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (circularProgressView == null) {
            return;
        }
        // Pausing the circle and cancelling the check stops reward progress while the screen is
        // hidden. The video itself is not paused here.
        this.circularProgressView.pause();
        this.taskOverTime.cancel();
    }

    /**
     * 视频列表
     */
    private void loadVideo() {

        // Requests the next page and appends it to datas. The doing flag allows one request at a
        // time. page is incremented before sending and is not rolled back on an error code, so the
        // next call asks for the page after it.
        if (doing) {
            return;
        }
        page++;
        JSONObject input = new JSONObject();
        try {
            input.put("page", page);
            doing = true;
            MyCallBack callback = new MyCallBack() {
                @Override
                public void callback(JSONObject result) {
                    try {
                        if (result.getInt("code") == 200) {
                            JSONArray jsonArray = result.getJSONArray("data");
                            // start is the size before appending, so notifyItemRangeInserted
                            // covers exactly the new rows. For example, 10 existing items plus 5
                            // returned inserts positions 10 to 14.
                            int start = datas.size();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each JSON object becomes one VideoDto appended in server order.
                                // Ad items bind with no ad at first and are rebound once
                                // loadDrawNativeAd attaches it.
                                VideoDto item = new VideoDto(jsonArray.getJSONObject(i));
                                datas.add(item);

                                if (item.getType() == TYPE_AD_ITEM) {
                                    //广告项加载 draw 信息流广告
                                    loadDrawNativeAd(item.getCodeId(), item);
                                }
                            }
                            // Only the first page triggers a full refresh. Items from later pages,
                            // or a collection's first load, are announced as inserted.
                            if (page == 1) {
                                mAdapter.notifyDataSetChanged();
                            } else {
                                mAdapter.notifyItemRangeInserted(start, datas.size() - start);
                            }

                        } else {
                            Utils.showError(mActivity, result);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    doing = false;
                }
            };
            // The collection screen pages through its own list endpoint with the same callback, so
            // both modes append to datas the same way.
            if (this.pageState == 2) {
                Api.recordVideoCollectList(input, mActivity, callback);
            } else {
                Api.videoList(input, mActivity, callback);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 进度条归零后 30 秒走满
     */
    private void circleDo() {
        // Setting 0 first restarts the 30000 ms fill from empty, even when the circle was already
        // full.
        this.circularProgressView.setProgress(0);
        this.circularProgressView.setProgress(100, 30000);
    }

    /**
     * Requests one draw feed ad for the item's code id, with the accepted image size set to the
     * full screen in pixels. Each returned ad gets the activity for downloads, interruptible
     * playback, a pause icon (60) and a video listener, and is stored on the given VideoDto. The
     * row is then rebound at the item's current index in datas.
     */
    private void loadDrawNativeAd(final String codeId, final VideoDto data) {
        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float expandWidth = dm.widthPixels;
        float expandHeight = dm.heightPixels;
        //step4:创建feed广告请求类型参数AdSlot,具体参数含义参考文档
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize((int) expandWidth, (int) expandHeight)
                .setAdCount(1)
                .build();
        //step5:请求广告，调用feed广告异步请求接口，加载到广告后，拿到广告素材自定义渲染
        mTTAdNative.loadDrawFeedAd(adSlot, new TTAdNative.DrawFeedAdListener() {
            @Override
            public void onError(int code, String message) {
                // A failure is only logged and shown as a toast. The item keeps no ad and binds as
                // an empty view.
                Log.d(TAG, message);
                showToast(message);
            }

            @Override
            public void onDrawFeedAdLoad(List<TTDrawFeedAd> ads) {
                if (ads == null || ads.isEmpty()) {
                    TToast.show(DrawNativeVideoActivity.this, " ad is null!");
                    return;
                }
                for (TTDrawFeedAd ad : ads) {
                    ad.setActivityForDownloadApp(mActivity);
                    ad.setCanInterruptVideoPlay(true);
                    ad.setPauseIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.dislike_icon), 60);
                    ad.setVideoAdListener(new TTFeedAd.VideoAdListener() {
                        @Override
                        public void onVideoLoad(TTFeedAd ad) {
                            // The first onVideoLoad after an ad is bound only flips ttInit. Later
                            // loads set hasSaw, which keeps the progress circle from resuming.
                            if (!ttInit) {
                                ttInit = true;
                                return;
                            }
                            hasSaw = true;
                        }

                        @Override
                        public void onVideoError(int errorCode, int extraCode) {
                            Log.e("onVideoError", errorCode + "," + extraCode);
                            showToast("onVideoError");
                        }

                        @Override
                        public void onVideoAdStartPlay(TTFeedAd ad) {

                        }

                        @Override
                        public void onVideoAdPaused(TTFeedAd ad) {

                        }

                        @Override
                        public void onVideoAdContinuePlay(TTFeedAd ad) {
                            if (hasSaw) {

                            }
                        }

                        @Override
                        public void onProgressUpdate(long current, long duration) {

                        }

                        @Override
                        public void onVideoAdComplete(TTFeedAd ad) {

                        }
                    });
                    data.setAd(ad);
                }
                // An item bound before its ad came is bound again with it.
                mAdapter.notifyItemChanged(datas.indexOf(data));
            }
        });
    }

    /**
     * Attaches a vertical ViewPagerLayoutManager and a MyAdapter over the shared datas list to the
     * RecyclerView. It then looks up the header and reward views used by onStart, the progress
     * callback and renderRedEgg.
     */
    private void initView() {

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
        mBottomLayout = (LinearLayout) findViewById(R.id.bottom);
        mTopLayout = (RelativeLayout) findViewById(R.id.top);
        mLayoutManager = new ViewPagerLayoutManager(this, OrientationHelper.VERTICAL);
        mAdapter = new MyAdapter(datas);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        this.circularProgressView = (CircularProgressView) this.findViewById(R.id.processCir);
        this.tvDrawLogin = (TextView) this.findViewById(R.id.tvDrawLogin);
        this.ivDrawLogo = (ImageView) this.findViewById(R.id.ivDrawLogo);
        this.civDrawTouXiang = (ImageView) this.findViewById(R.id.civDrawTouXiang);
        this.ivDrawAwardImg = (ImageView) this.findViewById(R.id.ivDrawAwardImg);
        this.ivDrawAwardImgEgg = (ImageView) this.findViewById(R.id.ivDrawAwardImgEgg);
        this.tvDrawEggNum = (TextView) this.findViewById(R.id.tvDrawEggNum);
        this.ivDrawEggNumBefore = (ImageView) this.findViewById(R.id.ivDrawEggNumBefore);
        this.tvDrawEggTxt = (TextView) this.findViewById(R.id.tvDrawEggTxt);
        this.ivDrawCoin1 = (ImageView) this.findViewById(R.id.ivDrawCoin1);
        this.ivDrawCoin2 = (ImageView) this.findViewById(R.id.ivDrawCoin2);
        this.ivDrawCoin3 = (ImageView) this.findViewById(R.id.ivDrawCoin3);
        this.ivDrawCoin4 = (ImageView) this.findViewById(R.id.ivDrawCoin4);
        this.tvDrawAwardCoinNum = (TextView) this.findViewById(R.id.tvDrawAwardCoinNum);
        this.ivDrawAwardImgEggCrack = (ImageView) this.findViewById(R.id.ivDrawAwardImgEggCrack);
        this.ivDrawAwardImgEggOpen = (ImageView) this.findViewById(R.id.ivDrawAwardImgEggOpen);
        this.ivDrawAwardImgEggAwardNum = (ImageView) this.findViewById(R.id.ivDrawAwardImgEggAwardNum);
        this.tvDrawAwardEggNum = (TextView) this.findViewById(R.id.tvDrawAwardEggNum);
    }

    /**
     * Each common item gets a new VideoView on the activity, which onBindViewHolder places in the
     * row's video_layout.
     */
    private View getView() {

        return new VideoView(mActivity);
    }

    /**
     * Registers the page listener that drives playback and paging, the login and avatar taps, and
     * the progress callback that runs rewards. The page listener reads datas by the positions it
     * is given.
     */
    private void initListener() {
        mLayoutManager.setOnViewPagerListener(new OnViewPagerListener() {
            @Override
            public void onInitComplete() {

                onLayoutComplete();
            }

            @Override
            public void onPageRelease(boolean isNext, int position) {
                // isNext picks RecyclerView child 0, and otherwise child 1, for release. Only
                // common items are released, judged by the type at the released position.
                int index = 0;
                if (isNext) {
                    index = 0;
                } else {
                    index = 1;
                }
                VideoDto video = datas.get(position);
                if (video.getType() == TYPE_COMMON_ITEM) {
                    releaseVideo(index);
                }
            }

            @Override
            public void onPageSelected(int position, boolean isBottom) {
                // Every selection pauses the circle. For common items, playVideo resumes it after
                // its delay; an ad page leaves it paused.
                currentVideo = datas.get(position);
                //停止
                circularProgressView.pause();
                if (currentVideo.getType() == TYPE_COMMON_ITEM) {
                    playVideo(position);
                    changeBottomTopLayoutVisibility(true);
                } else if (currentVideo.getType() == TYPE_AD_ITEM) {
                    changeBottomTopLayoutVisibility(false);
                }

                // More items are fetched when exactly four remain after this position, or when the
                // last page is reached. With 20 items, selecting position 16 triggers a load. The
                // doing flag drops repeat calls while a request is pending.
                if (mLayoutManager.getItemCount() - position == 4 || isBottom) {
                    loadVideo();
                }
            }

            // Plays or hides controls for the starting item once the first layout is done. It acts
            // only while currentPosition still equals initPosition.
            private void onLayoutComplete() {

                if (currentPosition == initPosition) {

                    //第一页
                    currentVideo = datas.get(initPosition);
                    if (currentVideo.getType() == TYPE_COMMON_ITEM) {
                        //点击第一页进来的
                        playVideo(initPosition);
                        changeBottomTopLayoutVisibility(true);
                    } else if (currentVideo.getType() == TYPE_AD_ITEM) {
                        changeBottomTopLayoutVisibility(false);
                    }
                }
            }
        });
        // Tapping the login text opens the login flow.
        this.tvDrawLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.goLogin(mActivity);
            }
        });

        this.civDrawTouXiang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PersonCenter is a Fragment, the "my" tab of TabActivity: open that tab
                Intent intent = new Intent(mActivity, TabActivity.class);
                intent.putExtra("tabIndex", 3);
                startActivity(intent);
            }
        });

        // Runs when the circle completes. Without loaded award info, it shows a non-cancelable
        // login dialog and gives nothing. Otherwise it empties the circle, plays the animation for
        // awardType, and only when that animation ends asks the server for the reward for
        // currentVideo.
        this.circularProgressView.setMcbProcess(new MyCallBack() {
            @Override
            public void callback(JSONObject result) {
                if (!isLoadFirstRedpack) {

                    AlertDialog dialog = new AlertDialog.Builder(mActivity)
                            .setTitle("温馨提示")
                            .setMessage("登录看视频，领取海量金币，提现提不停")
                            //这里给按钮添加一个为一个点击事件，做一些点击阻止对话框消失等操作
                            .setPositiveButton("马上登录", null)
                            .setNegativeButton("暂不登录", new DialogInterface.OnClickListener() {
                                //添加取消按钮
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                    // The positive button gets its listener after show(), since getButton returns
                    // it only once the dialog is shown. A tap opens login and then dismisses the
                    // dialog.
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.goLogin(mActivity);
                            dialog.dismiss();
                        }
                    });
                    // With cancelable off, back presses and outside taps do not close the dialog,
                    // so only its two buttons do.
                    dialog.setCancelable(false);
                    return;
                }
                // The circle is refilled only by circleDo after a successful reward response. An
                // error response leaves it at 0.
                circularProgressView.setProgress(0);

                /**
                 * 奖励 开始
                 * 1 普通奖励类型   2 额外奖励类型
                 */
                if (awardType == 1) {
                    //大奖
                    Animation shake = AnimationUtils.loadAnimation(mActivity, R.anim.scale_jump1);
                    ivDrawAwardImg.startAnimation(shake);
                    shake.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Coins 2 and 4 fall together, coin 1 follows after 100 ms and coin 3
                            // after 200 ms. The end of coin 3's fall hides all four and sends the
                            // reward request.
                            ivDrawAwardImg.setImageResource(R.drawable.redopen);

                            ivDrawCoin2.setVisibility(View.VISIBLE);
                            Animation translateAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.translate_down1);
                            ivDrawCoin2.startAnimation(translateAnimation);

                            ivDrawCoin4.setVisibility(View.VISIBLE);
                            Animation translateAnimation2 = AnimationUtils.loadAnimation(mActivity, R.anim.translate_down1);
                            ivDrawCoin4.startAnimation(translateAnimation2);

                            //延时间
                            Utils.setTimeout(new MyCallBack() {
                                @Override
                                public void callback(JSONObject result) {
                                    ivDrawCoin1.setVisibility(View.VISIBLE);
                                    Animation translateAnimation3 = AnimationUtils.loadAnimation(mActivity, R.anim.translate_down1);
                                    ivDrawCoin1.startAnimation(translateAnimation3);

                                }
                            }, 100);

                            Utils.setTimeout(new MyCallBack() {
                                @Override
                                public void callback(JSONObject result) {

                                    ivDrawCoin3.setVisibility(View.VISIBLE);
                                    Animation translateAnimation4 = AnimationUtils.loadAnimation(mActivity, R.anim.translate_down1);
                                    ivDrawCoin3.startAnimation(translateAnimation4);

                                    translateAnimation4.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            ivDrawAwardImg.setImageResource(R.drawable.redopen2);

                                            ivDrawCoin1.setVisibility(View.GONE);
                                            ivDrawCoin2.setVisibility(View.GONE);
                                            ivDrawCoin3.setVisibility(View.GONE);
                                            ivDrawCoin4.setVisibility(View.GONE);

                                            //拉接口 把真正赚钱的钱告诉用户
                                            JSONObject input = new JSONObject();
                                            try {
                                                // The reward is claimed for currentVideo as it
                                                // stands when the coin animation ends.
                                                input.put("productId", currentVideo.getId());
                                                input.put("productType", currentVideo.getType());
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            Api.userVideoAwardApply(input, mActivity, new MyCallBack() {
                                                @Override
                                                public void callback(JSONObject result) {
                                                    try {
                                                        if (result.getInt("code") == 200) {
                                                            JSONObject data = result.getJSONObject("data");

                                                            tvDrawAwardCoinNum.setVisibility(View.VISIBLE);
                                                            // The returned amount shows as "+amount" for 2000
                                                            // ms. Then the image is reset, the next award from
                                                            // data.next is rendered and the circle starts
                                                            // filling again.
                                                            tvDrawAwardCoinNum.setText("+" + data.getInt("amount"));
                                                            Utils.setTimeout(new MyCallBack() {
                                                                @Override
                                                                public void callback(JSONObject result) {
                                                                    tvDrawAwardCoinNum.setVisibility(View.GONE);

                                                                    ivDrawAwardImg.setImageResource(R.drawable.redpack2);
                                                                    try {
                                                                        // renderRedEgg sets awardType again, so the next
                                                                        // full circle may play the other animation.
                                                                        renderRedEgg(data.getJSONObject("next"));
                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                    circleDo();
                                                                }
                                                            }, 2000);
                                                        } else {
                                                            Utils.showError(mActivity, result);
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });
                                }
                            }, 200);

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                } else {
                    //彩蛋
                    ivDrawAwardImgEggCrack.setVisibility(View.VISIBLE);
                    // The crack image scales in, then is swapped for the open egg and award image.
                    // When the second scale ends, the same reward request as the coin branch is
                    // sent.
                    Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.scale_common);
                    ivDrawAwardImgEggCrack.startAnimation(animation);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            ivDrawAwardImgEggCrack.setVisibility(View.GONE);
                            ivDrawAwardImgEgg.setVisibility(View.GONE);
                            ivDrawAwardImgEggOpen.setVisibility(View.VISIBLE);
                            ivDrawAwardImgEggAwardNum.setVisibility(View.VISIBLE);

                            Animation animation2 = AnimationUtils.loadAnimation(mActivity, R.anim.scale_common);
                            ivDrawAwardImgEggAwardNum.startAnimation(animation2);

                            animation2.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    //2秒后自动消失

                                    JSONObject input = new JSONObject();
                                    try {
                                        input.put("productId", currentVideo.getId());
                                        input.put("productType", currentVideo.getType());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    Api.userVideoAwardApply(input, mActivity, new MyCallBack() {
                                        @Override
                                        public void callback(JSONObject result) {
                                            try {
                                                if (result.getInt("code") == 200) {
                                                    JSONObject data = result.getJSONObject("data");

                                                    tvDrawAwardEggNum.setText("+" + data.getInt("amount"));
                                                    tvDrawAwardEggNum.setVisibility(View.VISIBLE);
                                                    Utils.setTimeout(new MyCallBack() {
                                                        @Override
                                                        public void callback(JSONObject result) {

                                                            tvDrawAwardEggNum.setVisibility(View.GONE);
                                                            // The award image loses animation2 and is hidden,
                                                            // and the closed egg shows again, returning the egg
                                                            // views to their state before the sequence.
                                                            ivDrawAwardImgEggAwardNum.clearAnimation();
                                                            ivDrawAwardImgEggAwardNum.setVisibility(View.GONE);
                                                            ivDrawAwardImgEggOpen.setVisibility(View.GONE);
                                                            ivDrawAwardImgEgg.setVisibility(View.VISIBLE);
                                                            ivDrawAwardImg.setImageResource(R.drawable.redpack2);
                                                            try {
                                                                renderRedEgg(data.getJSONObject("next"));
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                            circleDo();
                                                        }
                                                    }, 2000);
                                                } else {
                                                    Utils.showError(mActivity, result);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });


                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                }
                /**
                 * 奖励 结束
                 */
            }
        });

    }

    /**
     * Sends a stat call with action video_has_saw for currentVideo and ignores the response.
     * playVideo sends it each time its delay ends, before checking that the row exists.
     */
    private void videoHasSaw() {
        //告诉后台 看视频了
        JSONObject input = new JSONObject();
        try {
            input.put("action", "video_has_saw");
            input.put("productId", currentVideo.getId());
            input.put("productType", currentVideo.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Api.statTrace(input, mActivity, new MyCallBack() {
            @Override
            public void callback(JSONObject result) {

            }
        });
    }

    /**
     * Starts the video at position after a taskTime (100 ms) delay. When the delay ends, it
     * reports the view and finds the row. If the row holds a VideoView, that becomes the shared
     * videoView and currentView, hasSaw resets and the circle resumes. Completion replays the
     * video with the circle paused, and the play icon toggles pause. If the row is not laid out
     * yet, nothing plays.
     */
    private void playVideo(final int position) {
        this.currentPosition = position;
        if (this.playVideoTask != null) {
            this.playVideoTask.cancel();
        }
        // A single-tick timer: its length and interval are both taskTime, so only onFinish does
        // any work.
        this.playVideoTask = new CountDownTimer(taskTime, taskTime) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                videoHasSaw();

                View itemView = mRecyclerView.getLayoutManager().findViewByPosition(position);
                if (itemView == null) {
                    return;
                }
                final FrameLayout videoLayout = (FrameLayout) itemView.findViewById(R.id.video_layout);
                currentView = itemView;
                // Ad rows hold the ad's own view rather than a VideoView, so this check limits
                // playback to common items.
                if (videoLayout.getChildAt(0) instanceof VideoView) {
                    DrawNativeVideoActivity.this.videoView = (VideoView) videoLayout.getChildAt(0);
                    final ImageView imgPlay = (ImageView) itemView.findViewById(R.id.img_play);
                    final ImageView imgThumb = (ImageView) itemView.findViewById(R.id.img_thumb);
                    // A one-slot array so the info listener, an anonymous inner class, can store
                    // the MediaPlayer it is handed.
                    final MediaPlayer[] mediaPlayer = new MediaPlayer[1];

                    //开始
                    circularProgressView.resume();
                    hasSaw = false;
                    // setOnInfoListener needs API 17. On older devices the thumbnail is not faded
                    // here.
                    if (Build.VERSION.SDK_INT >= 17) {
                        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                            @Override
                            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                                mediaPlayer[0] = mp;
                                // Looping is turned off so completion fires and the completion
                                // listener below handles the replay.
                                mp.setLooping(false);
                                imgThumb.animate().alpha(0).setDuration(200).start();
                                return false;
                            }
                        });
                    }
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // Completion restarts the same video but sets hasSaw, so the circle
                            // stays paused for the replay.
                            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    //视频播放完成时自动重头开始播放
                                    circularProgressView.pause();
                                    videoView.start();
                                    //视频播放完成之后不再计时
                                    hasSaw = true;
                                }
                            });
                        }
                    });

                    videoView.start();

                    //开始
                    circularProgressView.resume();

                    // Tapping toggles pause. While paused, the icon shows and the circle pauses;
                    // on resume the circle continues only if hasSaw is false. The isPlaying field
                    // only mirrors this state.
                    imgPlay.setOnClickListener(new View.OnClickListener() {
                        boolean isPlaying = true;

                        @Override
                        public void onClick(View v) {

                            if (videoView.isPlaying()) {
                                imgPlay.animate().alpha(1).start();
                                videoView.pause();
                                isPlaying = false;
                                //暂停
                                circularProgressView.pause();
                            } else {
                                imgPlay.animate().alpha(0).start();
                                videoView.start();
                                isPlaying = true;
                                //开始
                                if (!hasSaw) {
                                    circularProgressView.resume();
                                }
                            }

                        }
                    });

                }
            }
        };
        this.playVideoTask.start();

    }

    /**
     * Stops playback in the RecyclerView child at index (0 or 1, from onPageRelease), fades its
     * thumbnail back in and hides the play icon. Rows without a video_layout or without a
     * VideoView are left alone.
     */
    private void releaseVideo(int index) {
        View itemView = mRecyclerView.getChildAt(index);
        if (itemView != null) {
            final FrameLayout videoLayout = (FrameLayout) itemView.findViewById(R.id.video_layout);
            if (videoLayout == null) return;
            if (videoLayout.getChildAt(0) instanceof VideoView) {
                final VideoView videoView = (VideoView) videoLayout.getChildAt(0);
                final ImageView imgThumb = (ImageView) itemView.findViewById(R.id.img_thumb);
                final ImageView imgPlay = (ImageView) itemView.findViewById(R.id.img_play);
                videoView.stopPlayback();
                imgThumb.animate().alpha(1).start();
                imgPlay.animate().alpha(0).start();
            }
        }
    }

    /**
     * Binds each VideoDto to an item_view_pager row, placing a new VideoView or the ad's view in
     * video_layout. It remembers the last bound position and holder so it can drop an identical
     * repeat bind.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        List<VideoDto> datas = null;
        int oldPosition = 0;
        MyAdapter.ViewHolder oldHolder = null;

        public MyAdapter(List<VideoDto> datas) {
            this.datas = datas;
        }

        @NonNull
        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_pager, parent, false);
            return new MyAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final MyAdapter.ViewHolder holder, final int position) {

            // Binding is skipped when the same position above 0 is bound twice in a row to the same
            // holder, so a rebind does not rebuild its player. Position 0 is always rebound.
            if (position > 0) {
                if (this.oldPosition == position && this.oldHolder == holder) {
                    return;
                }
            }
            this.oldPosition = position;
            this.oldHolder = holder;

            // The row's placeholder. It stays an empty View when an ad item has no ad yet, so that
            // row is blank until loadDrawNativeAd rebinds it.
            View videoView = new View(mContext);
            VideoDto item = null;

            if (this.datas != null) {
                item = this.datas.get(position);
                final VideoDto current = item;
                if (current.getType() == TYPE_COMMON_ITEM) {
                    // Thumbnail bytes are fetched from the item's pic URL and decoded into this
                    // holder's img_thumb when they arrive.
                    Utils.getByteArrayFromImageUrl(current.getPic(), new MyCallBack() {
                        @Override
                        public void callback(JSONObject json) {

                            try {
                                Bitmap img = Utils.getBitmapFromByte((byte[]) json.get("data"));
                                holder.img_thumb.setImageBitmap(img);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });


                    // Each bind builds a new VideoView from the item's URL. The previous one is
                    // dropped by removeAllViews below.
                    videoView = getView();
                    ((VideoView) videoView).setVideoURI(Uri.parse(current.getUrl()));
                    loadVideoInfo(current, holder);
                    holder.clItemBottomWrap.setVisibility(View.VISIBLE);

                } else if (current.getType() == TYPE_AD_ITEM) {

                    if (current.getAd() != null) {
                        // The ad supplies its own view. Its icon URL loads through AQuery, or the
                        // ad logo bitmap is used when there is no icon URL.
                        videoView = current.getAd().getAdView();
                        if (current.getAd().getIcon() != null && current.getAd().getIcon().getImageUrl() != null) {
                            mQuery.id(holder.img_head_icon).image(current.getAd().getIcon().getImageUrl());
                        } else {
                            holder.img_head_icon.setImageBitmap(current.getAd().getAdLogo());
                        }

                        holder.clItemBottomWrap.setVisibility(View.GONE);
                    }

                }

                // Sends status 2 when the item is already praised and 1 otherwise. On success the
                // heart flips and the count moves by one; for example, 7 becomes 8 on a praise.
                holder.tvItemZan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        JSONObject input = new JSONObject();
                        try {
                            input.put("id", current.getId());
                            input.put("status", holder.isPraise() ? 2 : 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Api.videoPraise(input, mActivity, new MyCallBack() {
                            @Override
                            public void callback(JSONObject result) {
                                try {
                                    if (result.getInt("code") == 200) {
                                        holder.setPraise(!holder.isPraise());
                                        holder.setCollectNum(holder.getCollectNum() + (holder.isPraise() ? 1 : -1));
                                    } else {
                                        Utils.showError(mActivity, result);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
                holder.tvItemShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        MyCallBack callback = new MyCallBack() {
                            @Override
                            public void callback(JSONObject result) {

                            }
                        };
                        // Share opens a SharePopup with an empty after-share callback.
                        SharePopup sp = new SharePopup(mActivity);
                        sp.setMcbAfterShare(callback);
                        sp.show();
                    }
                });
            }

            // Clearing video_layout first removes the view from the previous bind and, on ad rows,
            // the buttons added by initAdViewAndAction.
            holder.videoLayout.removeAllViews();
            holder.videoLayout.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

            if (item != null) {
                if (item.getType() == TYPE_AD_ITEM) {
                    // Ad buttons are added after the ad view, so they sit above it in the
                    // FrameLayout.
                    initAdViewAndAction(item.getAd(), holder.videoLayout);
                }
            }
            // Ad rows hide the thumbnail and play icon; all other types show them.
            changeUIVisibility(holder, item.getType());
        }

        /**
         * For common items, asks videoShowInfo for the row's praise status, collect count and
         * share count, and sets them on the holder. The introduce text is written only when it is
         * not empty, so an empty one leaves the row's earlier text. Other items just reset the
         * praise icon.
         */
        private void loadVideoInfo(final VideoDto item, final MyAdapter.ViewHolder holder) {

            if (item.getType() == TYPE_COMMON_ITEM) {
                JSONObject input = new JSONObject();
                try {
                    input.put("id", item.getId());
                    Api.videoShowInfo(input, mActivity, new MyCallBack() {
                        @Override
                        public void callback(JSONObject result) {
                            try {
                                if (result.getInt("code") == 200) {
                                    JSONObject data = result.getJSONObject("data");

                                    JSONObject collectInfo = data.getJSONObject("collectInfo");
                                    holder.setPraise(collectInfo.getInt("status") == 1);
                                    holder.setCollectNum(data.getInt("collectNum"));
                                    holder.setShareNum(data.getInt("shareNum"));

                                    if (!Utils.isEmpty(item.getIntroduce())) {
                                        holder.tvDrawDesc.setText(item.getIntroduce());
                                    }

                                } else {
                                    Utils.showError(mActivity, result);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                holder.setPraise(false);
            }
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Returns the item's raw type. onCreateViewHolder inflates the same layout for every
            // type.
            return datas.get(position).getType();
        }

        @Override
        public void onViewAttachedToWindow(@NonNull MyAdapter.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
        }

        /**
         * Caches the row's views along with the praise flag and counts that the like tap reads
         * back.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout rootView; //根部局

            ImageView img_thumb;//缩略图
            FrameLayout videoLayout;//播放器父布局
            ImageView img_play;//播放按钮

            LinearLayout verticalIconLayout;
            CircleImageView img_head_icon;//头像
            TextView tvItemZan;//点赞
            TextView tvItemCom;//评论
            TextView tvItemShare;//分享
            ConstraintLayout clItemBottomWrap;//底部信息

            TextView tvDrawDesc;//文本描述


            boolean isPraise;
            int collectNum;
            int shareNum;

            public ViewHolder(View itemView) {
                super(itemView);
                img_thumb = itemView.findViewById(R.id.img_thumb);
                videoLayout = itemView.findViewById(R.id.video_layout);
                img_play = itemView.findViewById(R.id.img_play);

                rootView = itemView.findViewById(R.id.root_view);
                verticalIconLayout = itemView.findViewById(R.id.vertical_icon);
                img_head_icon = itemView.findViewById(R.id.head_icon);
                tvItemZan = (TextView) itemView.findViewById(R.id.tvItemZan);
                tvItemCom = (TextView) itemView.findViewById(R.id.tvItemCom);
                tvItemShare = (TextView) itemView.findViewById(R.id.tvItemShare);
                tvDrawDesc = (TextView) itemView.findViewById(R.id.tvDrawDesc);
                clItemBottomWrap = (ConstraintLayout) itemView.findViewById(R.id.clItemBottomWrap);

                isPraise = false;
                collectNum = 0;
                shareNum = 0;
            }

            public boolean isPraise() {
                return isPraise;
            }

            public void setPraise(boolean praise) {
                isPraise = praise;

                // setCompoundDrawables needs explicit bounds, so the heart is sized to its minimum
                // width and height before it is placed left of the count.
                Drawable img_on = getResources().getDrawable((isPraise ? R.mipmap.heart_icon_red : R.mipmap.heart_icon));
                img_on.setBounds(0, 0, img_on.getMinimumWidth(), img_on.getMinimumHeight());
                tvItemZan.setCompoundDrawables(img_on, null, null, null);
            }

            public int getCollectNum() {
                return collectNum;
            }

            /**
             * Shown as text on the like button, and this is the count the like tap adjusts.
             */
            public void setCollectNum(int collectNum) {
                this.collectNum = collectNum;
                tvItemZan.setText("" + collectNum);
            }

            public int getShareNum() {
                return shareNum;
            }

            public void setShareNum(int shareNum) {
                this.shareNum = shareNum;
                tvItemShare.setText("" + shareNum);
            }
        }

    }

    /**
     * Ad items map to showType 0, which hides the play icon and thumbnail; every other type shows
     * both.
     */
    private void changeUIVisibility(MyAdapter.ViewHolder holder, int itemType) {

        int showType;
        if (itemType == TYPE_AD_ITEM) {
            showType = 0;
        } else {
            showType = 1;
        }
        holder.img_play.setVisibility(showType != 0 ? View.VISIBLE : View.GONE);
        holder.img_thumb.setVisibility(showType != 0 ? View.VISIBLE : View.GONE);

    }

    //为TTFeedAd绑定视图，显示广告
    private void initAdViewAndAction(TTDrawFeedAd ad, FrameLayout container) {
        // Adds a call-to-action button at the bottom right and a title button at the bottom left,
        // each 150 by 50 dp with 10 dp margins. It then registers the container with the ad, with
        // the title as a click view and the button as a creative view. Finally it resets ttInit so
        // the next ad video load is not counted.
        if (ad == null) {
            return;
        }
        Button btn = new Button(this);
        btn.setText(ad.getButtonText());

        Button tv = new Button(this);
        tv.setText(ad.getTitle());
        // On a density 3.0 screen, 10 dp gives 30.5, cast to 30 px, and 50 dp gives 150 px, so
        // each button is 450 by 150 px.
        int margin = (int) dip2Px(this, 10) ;
        int widt = (int) dip2Px(this, 50);
        FrameLayout.LayoutParams btnLp = new FrameLayout.LayoutParams(widt * 3, widt);
        btnLp.gravity = Gravity.END | Gravity.BOTTOM;
        btnLp.rightMargin = margin;
        btnLp.bottomMargin = margin;
        container.addView(btn, btnLp);

        FrameLayout.LayoutParams tvLp = new FrameLayout.LayoutParams(widt * 3, widt);
        tvLp.gravity = Gravity.START | Gravity.BOTTOM;
        tvLp.rightMargin = margin;
        tvLp.bottomMargin = margin;
        container.addView(tv, tvLp);

        //可以被点击的view
        List<View> clickViews = new ArrayList<>();
        clickViews.add(tv);
        //触发创意广告的view（点击下载或拨打电话）
        List<View> creativeViews = new ArrayList<>();
        creativeViews.add(btn);
        //重要，需要传入整个广告的容器
        ad.registerViewForInteraction(container, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {

            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                showToast("onAdClicked");
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                showToast("onAdCreativeClick");
            }

            @Override
            public void onAdShow(TTNativeAd ad) {

            }
        });
        ttInit = false;
    }

    /**
     * 根据dp转换为px
     */
    private float dip2Px(Context context, float dp) {
        // Adding 0.5 makes the caller's int cast round to nearest. For example, 10 dp at density
        // 2.75 is 27.5 + 0.5 = 28.0, cast to 28 rather than 27.
        float scale = context.getResources().getDisplayMetrics().density;
        return dp * scale + 0.5f;
    }

    private void showToast(String msg) {
        TToast.show(this, msg);
    }


    /**
     * 加载默认的红包信息
     */
    private void loadFirstRedpack() {
        // Fetches the starting award info, renders it and starts the first 30 s fill. An error
        // response only shows the error, leaving the circle as it was.
        Api.videoAwardInfo(mActivity, new MyCallBack() {
            @Override
            public void callback(JSONObject result) {
                try {
                    if (result.getInt("code") == 200) {
                        JSONObject data = result.getJSONObject("data");

                        renderRedEgg(data);

                        circleDo();

                    } else {
                        Utils.showError(mActivity, result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 渲染红包
     */
    private void renderRedEgg(JSONObject data) {
        // awardType 1 shows ivDrawAwardImg and a doNum/planNum counter from highAwardInfo, such as
        // 3/10. Any other value shows the egg image and its text. A missing key stops partway,
        // after awardType has already been stored.
        try {
            awardType = data.getInt("awardType");
            if (awardType == 1) {
                ivDrawAwardImg.setVisibility(View.VISIBLE);
                ivDrawAwardImgEgg.setVisibility(View.GONE);

                JSONObject highAwardInfo = data.getJSONObject("highAwardInfo");
                tvDrawEggNum.setText(highAwardInfo.getInt("doNum") + "/" + highAwardInfo.getInt("planNum"));
                ivDrawEggNumBefore.setVisibility(View.VISIBLE);
                tvDrawEggNum.setVisibility(View.VISIBLE);
                tvDrawEggTxt.setVisibility(View.GONE);
            } else {
                ivDrawAwardImg.setVisibility(View.GONE);
                ivDrawAwardImgEgg.setVisibility(View.VISIBLE);

                ivDrawEggNumBefore.setVisibility(View.GONE);
                tvDrawEggNum.setVisibility(View.GONE);
                tvDrawEggTxt.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the normal feed needs a double back press; the collection screen and other keys go
        // straight to default handling. A first press records the time, shows a toast and consumes
        // the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && pageState == 1) {
            //判断是否在三秒之内连续点击返回键，是则退出，否则不退出
            if (this.backPressTime != 0 && new Date().getTime() - this.backPressTime < this.backPressSeq) {
                return super.onKeyDown(keyCode, event);
            }
            if (this.task != null) {
                this.task.cancel();
            }
            this.backPressTime = new Date().getTime();
            this.task = new CountDownTimer(this.backPressSeq, this.backPressSeq) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    DrawNativeVideoActivity.this.backPressTime = 0;
                }
            };
            TToast.show(mActivity, "再按一次退出程序");
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void changeBottomTopLayoutVisibility(boolean visibility) {
    }

}
