/*
 * Full-screen activity that plays a video ad described by the AdInfo in its intent and counts down
 * the remaining play time on the close label. The back key is swallowed. On completion the label
 * becomes a close button, and an end panel with the ad image and name is shown. A broadcast then
 * announces the finished video, and the activity finishes itself if the intent asked for it.
 * currentTime, hasClose and task carry state between repeated preparations of the video, so
 * playback resumes or stays stopped instead of starting over.
 */
package com.bc.lmsp.ad;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bc.lmsp.R;
import com.bc.lmsp.model.AdInfo;
import com.bc.lmsp.utils.StatisticsUtils;
import com.bc.lmsp.utils.Utils;

/**
 * 视频广告
 */
public class VideoAdBc extends AppCompatActivity
{
    /**
     * The same object as this, kept for use inside listeners.
     */
    AppCompatActivity mActivity;

    ConstraintLayout rootVideoAd;

    AdInfo adInfo;

    VideoView vvVideoAd;

    TextView tvVideoAdClose;
    LinearLayout llVideoAdLast;
    LinearLayout llVideoAdBottom;
    ImageView ivVideoAdImg;
    ImageView ivVideoAdImgBottom;
    TextView tvVideoAdTxt;
    TextView tvVideoAdTxt1;
    TextView tvVideoAdBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_ad);

        mActivity = this;
        Intent intent = getIntent();
        // Overrides the default of false only when the extra is present.
        if(intent.hasExtra("autoFinishAfterClose")) autoFinishAfterClose = intent.getBooleanExtra("autoFinishAfterClose", false);
        // render reads it immediately, so the intent must carry an AdInfo under "adInfo".
        adInfo= (AdInfo)intent.getSerializableExtra("adInfo");

        initView();
        bindEvent();
        render();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 重写该方法 屏蔽物理返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consumes the back key so it does not leave the ad; other keys get the default
            // handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the countdown while the activity is hidden; currentTime keeps the last remaining
        // time so onPrepared can resume from it.
        if(task != null) task.cancel();
    }

    void initView()
    {
        rootVideoAd = (ConstraintLayout) findViewById(R.id.rootVideoAd);
        vvVideoAd = (VideoView) findViewById(R.id.vvVideoAd);
        tvVideoAdClose = (TextView) findViewById(R.id.tvVideoAdClose);

        llVideoAdLast = (LinearLayout) findViewById(R.id.llVideoAdLast);
        llVideoAdBottom = (LinearLayout) findViewById(R.id.llVideoAdBottom);
        ivVideoAdImg = (ImageView) findViewById(R.id.ivVideoAdImg);
        ivVideoAdImgBottom = (ImageView) findViewById(R.id.ivVideoAdImgBottom);
        tvVideoAdTxt = (TextView) findViewById(R.id.tvVideoAdTxt);
        tvVideoAdTxt1 = (TextView) findViewById(R.id.tvVideoAdTxt1);
        tvVideoAdBtn = (TextView) findViewById(R.id.tvVideoAdBtn);

    }

    void bindEvent()
    {
        //广告点击事件
        rootVideoAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastDoubleClick()) return;
                Utils.openWebPage(mActivity, adInfo.getLink());
                Utils.statTrace(mActivity, "ad_click", "" + adInfo.getAdId(), "" + adInfo.getAdType());
                //广告点击统计
                StatisticsUtils.adClickMonitor(mActivity, adInfo.getAdzoneShowTag());
            }
        });
    }

    /**
     * Remaining milliseconds from the last countdown tick; zero means no tick has happened yet.
     */
    long currentTime = 0;
    CountDownTimer task = null;
    /**
     * Set on completion so any later preparation jumps to the end and stops instead of replaying.
     */
    boolean hasClose = false;
    void render()
    {
        // Prefers the cached video path when one is set, otherwise the video URL.
        String url = Utils.isEmpty(adInfo.getVideoCache()) ? adInfo.getVideo() : adInfo.getVideoCache();

        vvVideoAd.setVideoURI(Uri.parse(url));
        vvVideoAd.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // This listener can run more than once; the branches below tell a first start
                // apart from a resume or a finished video.
                int duration = mediaPlayer.getDuration();
                if (hasClose)
                {
                    mediaPlayer.seekTo(duration);
                    mediaPlayer.stop();
                }
                else
                {
                    // On a resume, the seek makes the remaining time equal currentTime: a 15000 ms
                    // video with 6000 ms left seeks to 9000 and counts down 6000. Only a first
                    // preparation reaches the else branch, so the start statistics are sent once.
                    if (currentTime > 0)
                    {
                        mediaPlayer.seekTo(duration - (int) currentTime);
                        duration = (int)currentTime;
                    }
                    else {
                        //开始播放视频
                        Utils.statTrace(mActivity, "ad_start", "" + adInfo.getAdId(), "" + adInfo.getAdType());
                        //广告展示统计
                        StatisticsUtils.adShowMonitor(mActivity, adInfo.getAdzoneShowTag());
                        StatisticsUtils.showCallback(mActivity, adInfo.getShowCallback());
                    }

                    tvVideoAdClose.setVisibility(View.VISIBLE);
                    tvVideoAdClose.setText("" + getSecond(duration));

                    // Counts down in one-second ticks and stores each remaining value for a later
                    // resume, so currentTime can lag the real position by up to a second.
                    task = new CountDownTimer(duration, 1000) {
                        @Override
                        public void onTick(long l) {
                            currentTime = l;
                            tvVideoAdClose.setText("" + getSecond(l));
                        }

                        @Override
                        public void onFinish() {
                            // Shows 0 at the end; the close button appears only when playback
                            // completes.
                            tvVideoAdClose.setText("0");
                        }
                    };
                    task.start();
                    mediaPlayer.start(); // 启动VideoView
                }
            }
        });
        vvVideoAd.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Until completion the label has no click listener; from here on, tapping it
                // finishes the activity.
                tvVideoAdClose.setText("");
                tvVideoAdClose.setBackgroundResource(R.drawable.close_circle2);
                tvVideoAdClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Utils.isFastDoubleClick()) return;
                        mActivity.finish();
                    }
                });

                llVideoAdLast.setVisibility(View.VISIBLE);

                llVideoAdBottom.setVisibility(View.GONE);
                Utils.setImageValue(mActivity, ivVideoAdImg, adInfo.getImage());
                tvVideoAdTxt.setText(adInfo.getAdName());
                Animation animation= AnimationUtils.loadAnimation(mActivity,R.anim.scale_bigsmall);
                tvVideoAdBtn.startAnimation(animation);//开启动画

                // Marks the ad finished before the broadcast, so a later re-preparation stops at
                // the end. The broadcast carries only its action string.
                hasClose = true;
                //发送广播
                Intent intent = new Intent("com.bc.lmsp.ad.VideoAdBc.awardVideoHasDone");
                mActivity.sendBroadcast(intent);

                Utils.statTrace(mActivity, "ad_end", "" + adInfo.getAdId(), "" + adInfo.getAdType());
                //广告播放结束
                StatisticsUtils.adVideoMonitor(mActivity, adInfo.getAdzoneShowTag());
                // With the default of false, the activity stays on the end panel until the close
                // button is tapped.
                if (autoFinishAfterClose) mActivity.finish();
            }
        });
        vvVideoAd.start();

        // While the video plays, the bottom bar shows the ad image and name; the end panel
        // replaces it at completion.
        Utils.setImageValue(mActivity, ivVideoAdImgBottom, adInfo.getImage());
        tvVideoAdTxt1.setText(adInfo.getAdName());
    }

    /**
     * Rounds to the nearest second, e.g. 14999 gives 15 and 499 gives 0, so the label can show 0
     * shortly before onFinish.
     */
    long getSecond(long ms) {
        return Math.round(ms / 1000.0);
    }
    /**
     * Field initializers run at construction, before onCreate, so the value read from the intent
     * is not reset.
     */
    boolean autoFinishAfterClose = false; //关闭广告的后是否自动结束此页面
}
