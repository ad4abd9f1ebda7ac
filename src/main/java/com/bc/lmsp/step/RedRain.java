/*
 * Runs a multi-stage full-screen mini game laid over the activity's root frame. A looping teaser
 * animation waits until the user taps the cat or pulls the scroll view down far enough. A drop-in
 * banner and a short cat intro then lead to a ten-second shower of tappable packets. The coins
 * collected are sent to the server and shown in a reward popup, which offers doubling after a
 * video ad. State passes through instance fields: hbyInfo refreshes applyStatus, hasAddApply and
 * the left-time fields before each branch, touch positions drive the pull animation, and
 * coinCounter grows during the rain and is read by renderPop. Call init first, and set the scroll
 * view with setMsvStepMain before the delayed render reaches renderStep1In.
 */
package com.bc.lmsp.step;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bc.lmsp.R;
import com.bc.lmsp.common.MyCallBack;
import com.bc.lmsp.components.MyScrollview;
import com.bc.lmsp.components.MyViewPager;
import com.bc.lmsp.model.AdParam;
import com.bc.lmsp.services.Api;
import com.bc.lmsp.services.ConfigService;
import com.bc.lmsp.tt.utils.TToast;
import com.bc.lmsp.utils.AdUtils;
import com.bc.lmsp.utils.StatisticsUtils;
import com.bc.lmsp.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns one activity's overlay views and the timers and animators that move them. Every method here
 * touches views bound by initView, so none of them may run before init.
 */
public class RedRain {
    /**
     * Becomes true when the rain stage starts and false just before the result popup opens.
     * Because it is public and static, code elsewhere can read it without an instance.
     */
    public static boolean redraining=false;
    Activity activity;
    FrameLayout flStepMainRoot;

    FrameLayout flRedRainWrap1;
    ImageView ivRedRainFirework1;
    ImageView ivRedRainFirework2;
    FrameLayout flRedRainWrap2;
    ImageView ivRedRainCat2;
    FrameLayout flRedRainWrap3;
    ImageView ivRedRainCat3;
    ImageView ivRedRainRed3;

    ImageView ivRedRainStep1Cat;
    ImageView ivRedRainStep1Claw;
    ImageView ivRedRainStep1Star;
    ImageView ivRedRainStep1Red1;
    ImageView ivRedRainStep1Red2;
    ImageView ivRedRainStep1Red3;
    ImageView ivRedRainStep1Red4;
    ImageView ivRedRainStep1Red5;

    FrameLayout flRedRainWrap4;
    TextView tvRedRainCoinCur;
    TextView tvRedRainSeconds;

    TextView tvRedRainReady;
    TextView tvRedRainCountDown;
    FrameLayout flRedRainWrap4In;
    FrameLayout flRedRainWrap5;
    FrameLayout flRedRain5Top;
    ImageView flRedRain5TopLight;
    FrameLayout flRedRainWrap5In;
    TextView tvRedRainPopTitle;
    TextView tvRedRainPopMoney;
    TextView tvRedRainPopBtnDouble;
    TextView tvRedRainPopBtnGiveup;


    List<ImageView> imageViewList=new ArrayList();
    LinearLayout llFragRedRainTop;
    TextView tvFragmentAwardPopupMoneyFirst;
    TextView tvFragmentAwardPopupMoneySecond;
    ImageView ivFragRedRainArrow;
    FrameLayout flFragRedRainShao;
    /**
     * Filled by hbyInfo from the server; render starts the teaser only when this equals 2.
     */
    int applyStatus;
    FrameLayout flRedRainTimeDown;
    TextView tvRedRainTimeDown;
    /**
     * Filled by hbyInfo; showStep2 goes straight to the banner only for 1, and the pull path plays
     * a video first only for 2.
     */
    int hasAddApply;

    /**
     * Only stores the activity; no view is bound until init runs.
     */
    public RedRain(Activity activity) {
        this.activity = activity;
    }
    /**
     * If a view with id flRedRain is found, init removes it from flStepMainRoot before inflating
     * and adding a fresh copy of the layout.
     */
    public void init(){
        flStepMainRoot=activity.findViewById(R.id.flStepMainRoot);
        FrameLayout v=activity.findViewById(R.id.flRedRain);
        if(v!=null){
            flStepMainRoot.removeView(v);
        }
        LayoutInflater li=activity.getLayoutInflater();
        // Inflating with a null parent means the root's XML layout params are not applied, so lp
        // supplies a full-size MATCH_PARENT box when the view is added.
        FrameLayout parent=(FrameLayout) li.inflate(R.layout.fragment_red_rain,null);
        FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        flStepMainRoot.addView(parent,lp);

        // initView must come after addView, because activity.findViewById only finds views that
        // are already attached to the activity's hierarchy.
        initView();
        render();
    }
    /**
     * Binds each field with an activity-wide lookup; a field stays null if its id is not in the
     * attached hierarchy, and later calls on it would then throw.
     */
    void initView(){
        flRedRainWrap1=activity.findViewById(R.id.flRedRainWrap1);
        ivRedRainFirework1=activity.findViewById(R.id.ivRedRainFirework1);
        ivRedRainFirework2=activity.findViewById(R.id.ivRedRainFirework2);
        flRedRainWrap2=activity.findViewById(R.id.flRedRainWrap2);
        ivRedRainCat2=activity.findViewById(R.id.ivRedRainCat2);
        flRedRainWrap3=activity.findViewById(R.id.flRedRainWrap3);
        ivRedRainCat3=activity.findViewById(R.id.ivRedRainCat3);
        ivRedRainRed3=activity.findViewById(R.id.ivRedRainRed3);
        ivRedRainStep1Cat=activity.findViewById(R.id.ivRedRainStep1Cat);
        flRedRainWrap4=activity.findViewById(R.id.flRedRainWrap4);
        tvRedRainCoinCur=activity.findViewById(R.id.tvRedRainCoinCur);
        tvRedRainSeconds=activity.findViewById(R.id.tvRedRainSeconds);
        tvRedRainReady=activity.findViewById(R.id.tvRedRainReady);
        tvRedRainCountDown=activity.findViewById(R.id.tvRedRainCountDown);
        flRedRainWrap4In=activity.findViewById(R.id.flRedRainWrap4In);
        flRedRainWrap5=activity.findViewById(R.id.flRedRainWrap5);
        flRedRain5Top=activity.findViewById(R.id.flRedRain5Top);
        flRedRain5TopLight=activity.findViewById(R.id.flRedRain5TopLight);
        flRedRainWrap5In=activity.findViewById(R.id.flRedRainWrap5In);
        tvRedRainPopTitle=activity.findViewById(R.id.tvRedRainPopTitle);
        tvRedRainPopMoney=activity.findViewById(R.id.tvRedRainPopMoney);
        tvRedRainPopBtnDouble=activity.findViewById(R.id.tvRedRainPopBtnDouble);
        tvRedRainPopBtnGiveup=activity.findViewById(R.id.tvRedRainPopBtnGiveup);
        flRedRainTimeDown=activity.findViewById(R.id.flRedRainTimeDown);
        tvRedRainTimeDown=activity.findViewById(R.id.tvRedRainTimeDown);

        ivRedRainStep1Claw=activity.findViewById(R.id.ivRedRainStep1Claw);
        ivRedRainStep1Star=activity.findViewById(R.id.ivRedRainStep1Star);
        ivRedRainStep1Red1=activity.findViewById(R.id.ivRedRainStep1Red1);
        ivRedRainStep1Red2=activity.findViewById(R.id.ivRedRainStep1Red2);
        ivRedRainStep1Red3=activity.findViewById(R.id.ivRedRainStep1Red3);
        ivRedRainStep1Red4=activity.findViewById(R.id.ivRedRainStep1Red4);
        ivRedRainStep1Red5=activity.findViewById(R.id.ivRedRainStep1Red5);
        tvFragmentAwardPopupMoneyFirst=activity.findViewById(R.id.tvFragmentAwardPopupMoneyFirst);
        tvFragmentAwardPopupMoneySecond=activity.findViewById(R.id.tvFragmentAwardPopupMoneySecond);
        ivFragRedRainArrow=activity.findViewById(R.id.ivFragRedRainArrow);
        flFragRedRainShao=activity.findViewById(R.id.flFragRedRainShao);
        llFragRedRainTop=activity.findViewById(R.id.llFragRedRainTop);
    }
    void render(){
        // With no logged-in user, nothing is scheduled and the overlay stays idle.
        if(ConfigService.getUser(activity)==null){
            return;
        }
        // Cancelling the pending timer keeps at most one delayed state check outstanding, even
        // when render is called again from the popup's close paths.
        if(_taskRender!=null){
            _taskRender.cancel();
        }
        // After 3000 ms the server state is refreshed, and the teaser starts only when applyStatus
        // is 2; any other status leaves the overlay untouched.
        _taskRender=Utils.setTimeoutRet(new MyCallBack() {
            @Override
            public void callback(JSONObject res) {
                hbyInfo(new MyCallBack() {
                    @Override
                    public void callback(JSONObject res) {
                        if(applyStatus==2){
                            renderStep1In();

                        }
                    }
                });
            }
        },3000);

    }
    /**
     * Copied from the hbyInfo response along with the other state fields.
     */
    int maxAmount=0;
    /**
     * Seconds left as the server reported them at fetch time; getLeftTime combines it with
     * leftApplyHbSecondTime to get the current remainder.
     */
    int leftApplyHbSecond=0;
    /**
     * Fetches the game state and calls mcb with null only when the response code is 200, after
     * copying four integers and stamping the fetch time. For any other code the error is shown and
     * mcb never runs, so the calling stage goes no further. A missing key throws JSONException,
     * which is printed and also skips mcb.
     */
    void hbyInfo(MyCallBack mcb){
        Api.hbyInfo(activity,new MyCallBack() {
            @Override
            public void callback(JSONObject res) {
                try {
                    int code=res.getInt("code");
                    if(code==200){
                        JSONObject data=res.getJSONObject("data");
                        applyStatus=data.getInt("applyStatus");
                        maxAmount=data.getInt("maxAmount");
                        leftApplyHbSecond=data.getInt("leftApplyHbSecond");
                        hasAddApply=data.getInt("hasAddApply");
                        // Epoch milliseconds divided by 1000 give whole seconds, which are stored
                        // as an int for getLeftTime to subtract from later.
                        leftApplyHbSecondTime=Math.round(new Date().getTime()/1000);
                        mcb.callback(null);
                    }
                    else{
                        Utils.showError(activity,res);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Set in renderRedRain from the display metrics; it is the pixel Y at which each falling
     * packet ends its drop.
     */
    int phoneHeight;
    MyScrollview msvStepMain;
    /**
     * Pull bounds in pixels, set by renderStep1In: minY is the banner's hidden offset, midY is
     * where growth starts, and maxY is the resting spot.
     */
    float midY,maxY,minY,scalePerY;
    /**
     * Derives the pull bounds, starts the teaser loop and puts a touch listener on msvStepMain,
     * which must already be set. As a worked case, if Utils.dip2px(-100) returns -200, then
     * scalePerY = 0.36 / 200 = 0.0018 per pixel, so the banner grows from 0.64 at midY to exactly
     * 1.0 at maxY.
     */
    void renderStep1In(){
        minY=Utils.dip2px(activity,-(60f+93f+63f));
        midY=Utils.dip2px(activity,-100f);
        maxY=0;
        scalePerY=(1f-0.64f)/(maxY-midY);
        renderStep1();

        msvStepMain.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // A pull counts only while the scroll view sits at its top; any event when it is
                // scrolled resets the pull and restarts the teaser.
                if(msvStepMain.getScrollY()==0){
                    int action=ev.getActionMasked();
                    // Only the first pointer's Y is tracked, so a second finger does not change
                    // the pull distance.
                    posY=ev.getY(0);
                    switch(action){
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_MOVE:{
                            // A posYStart of -1 marks that no pull is in progress; the first DOWN
                            // or MOVE at the top records where the finger started.
                            if(posYStart==-1f)
                                posYStart=posY;
                            // A pull starts only once the finger has moved below its start point.
                            // The pending 2-second teaser restart is cancelled so it cannot fire
                            // over the banner.
                            if(!moving&&posY-posYStart>0){
                                moving=true;
                                if(_task!=null){
                                    _task.cancel();
                                }
                            }
                        }
                        break;
                        // On release, the drag distance is added to minY. For example, with minY
                        // at -432 px, a 450 px drag gives y = 18, which reaches maxY and counts as
                        // a full pull, while a 300 px drag gives -132 and falls back. A plain tap
                        // gives a distance of 0, so y equals minY and also falls back.
                        case MotionEvent.ACTION_UP:{
                            flRedRainWrap2.setVisibility(View.GONE);
                            moving=false;
                            float y=posY-posYStart+minY;
                            posYStart=-1f;
                            // A full pull skips the banner animation of renderStep2 and refreshes
                            // state before going straight to the cat intro.
                            if(y>=maxY){
                                Utils.statTrace(activity,"redrain_scroll_top_done");
                                hbyInfo(new MyCallBack() {
                                    @Override
                                    public void callback(JSONObject res) {
                                        // For hasAddApply 2, the listener is removed so no further
                                        // pull can start. A toast is shown, and 3 seconds later a
                                        // video ad loads: closing it starts the cat intro, while a
                                        // failure only shows another toast.
                                        if(hasAddApply==2) {
                                            msvStepMain.setOnTouchListener(null);
                                            TToast.show(activity,"观看视频可获得一次红包雨机会");
                                            Utils.setTimeout(new MyCallBack() {
                                                @Override
                                                public void callback(JSONObject res) {
                                                    MyCallBack mcbAfterFail=new MyCallBack() {
                                                        @Override
                                                        public void callback(JSONObject res) {
                                                            TToast.show(activity,"当前参与人数较多，请稍后重试");
                                                        }
                                                    };

                                                    MyCallBack mcbAfterClose=new MyCallBack() {
                                                        @Override
                                                        public void callback(JSONObject res2) {
                                                            renderStep3();
                                                        }
                                                    };
                                                    AdParam ap=new AdParam(activity,null,null,"redrain_video");
                                                    ap.setMcbAfterClose(mcbAfterClose);
                                                    ap.setMcbAfterFail(mcbAfterFail);
                                                    AdUtils.loadVideoAd(ap);
                                                }
                                            },3000);
                                        }else{
                                            renderStep3();
                                        }
                                    }
                                });
                            }else{
                                // A short pull hides the teaser and clears the pull state, then
                                // schedules the teaser to restart in 2000 ms through _task, which
                                // the next pull cancels.
                                renderStep1After();
                                moving=false;
                                posYStart=-1f;
                                _task=Utils.setTimeoutRet(new MyCallBack() {
                                    @Override
                                    public void callback(JSONObject res) {
                                        renderStep1();
                                    }
                                },2000);
                            }
                        }
                        break;

                    }

                    // While a pull is active, every DOWN or MOVE event repositions the banner; UP
                    // has already cleared moving, so the release itself does not.
                    if(moving){
                        renderStep1CatScroll();
                    }
                    Log.e("renderStep1CatScroll","renderStep1CatScroll"+action+",moving="+moving);

                }else{
                    moving=false;
                    posYStart=-1f;
                    renderStep1();
                    Log.e("renderStep1","renderStep1");

                }

                // Returning true while pulling consumes the event, so the scroll view does not
                // also handle the drag; at other times events reach the scroll view as usual.
                return moving;
            }
        });
    }
    /**
     * Current and starting finger Y of the pull, in view pixels; posYStart uses -1 as its "not
     * pulling" value.
     */
    float posY,posYStart=-1f;
    /**
     * Pending teaser restart after a short pull; it is cancelled when a new pull begins or when
     * showStep2 runs.
     */
    CountDownTimer _task=null;
    /**
     * Pending delayed state check made by render; it is kept so a repeat call or showStep2 can
     * cancel it.
     */
    CountDownTimer _taskRender=null;
    CountDownTimer _taskLeftTime=null;
    AnimatorSet animatorSetBlink=null;
    boolean moving=false;
    /**
     * Moves the banner with the finger, clamped to [minY, maxY]. The scale stays at 0.64 until the
     * banner passes midY, then rises linearly. Using the numbers above (midY -200 px, scalePerY
     * 0.0018), tr = -100 gives 0.64 + 100 × 0.0018 = 0.82. renderStep2Before resets the banner to
     * its start pose on every call, and the lines that follow overwrite that pose at once.
     */
    void renderStep1CatScroll(){
        float y=posY-posYStart;
        float tr=y+minY;
        if(tr<minY){
            tr=minY;
        }else if(tr>maxY){
            tr=maxY;
        }
        renderStep1After();
        renderStep2Before();

        flRedRainWrap2.setTranslationY(tr);
        float sx=0.64f,sy=0.64f;
        if(tr>midY){
            sx=0.64f+(tr-midY)*scalePerY;
            sy=sx;
        }
        flRedRainWrap2.setScaleX(sx);
        flRedRainWrap2.setScaleY(sy);
    }

    /**
     * Resets every teaser view to the pose its animation starts from and cancels the three delayed
     * flight timers, so a restarted cycle gets no flights left over from the previous one. The
     * packet offsets here match the start points passed to setLinearTranslation in renderStep1:
     * for example, Red3 starts at (0, -38) dp in both places.
     */
    void renderStep1Before(){
        ivRedRainStep1Cat.setOnClickListener(null);
        ivRedRainStep1Red1.clearAnimation();
        ivRedRainStep1Red2.clearAnimation();
        ivRedRainStep1Red3.clearAnimation();
        ivRedRainStep1Red4.clearAnimation();
        ivRedRainStep1Red5.clearAnimation();
        ivRedRainStep1Cat.clearAnimation();
        ivRedRainStep1Claw.clearAnimation();
        ivRedRainStep1Star.clearAnimation();
        ivRedRainFirework1.clearAnimation();
        ivRedRainFirework2.clearAnimation();
        ivRedRainStep1Claw.setTranslationY(Utils.dip2px(activity,-30));
        ivRedRainStep1Cat.setTranslationY(Utils.dip2px(activity,-30));
        // The star starts at zero scale so it stays invisible until setScale grows it in the first
        // flight timer.
        ivRedRainStep1Star.setScaleX(0f);
        ivRedRainStep1Star.setScaleY(0f);


        ivRedRainStep1Red1.setTranslationX(Utils.dip2px(activity,47));
        ivRedRainStep1Red1.setTranslationY(Utils.dip2px(activity,-2.4f));
        ivRedRainStep1Red1.setVisibility(View.GONE);
        ivRedRainStep1Red2.setTranslationX(Utils.dip2px(activity,32.5f));
        ivRedRainStep1Red2.setTranslationY(Utils.dip2px(activity,-29));
        ivRedRainStep1Red2.setVisibility(View.GONE);
        ivRedRainStep1Red3.setTranslationX(Utils.dip2px(activity,0));
        ivRedRainStep1Red3.setTranslationY(Utils.dip2px(activity,-38));
        ivRedRainStep1Red3.setVisibility(View.GONE);
        ivRedRainStep1Red4.setTranslationX(Utils.dip2px(activity,-30));
        ivRedRainStep1Red4.setTranslationY(Utils.dip2px(activity,-27));
        ivRedRainStep1Red4.setVisibility(View.GONE);
        ivRedRainStep1Red5.setTranslationX(Utils.dip2px(activity,-41));
        ivRedRainStep1Red5.setTranslationY(Utils.dip2px(activity,-1.5f));
        ivRedRainStep1Red5.setVisibility(View.GONE);
        // Fireworks start fully transparent and at zero scale, which is where renderFireWork
        // starts them as well.
        ivRedRainFirework1.setAlpha(0f);
        ivRedRainFirework1.setScaleX(0f);
        ivRedRainFirework1.setScaleY(0f);
        ivRedRainFirework2.setAlpha(0f);
        ivRedRainFirework2.setScaleX(0f);
        ivRedRainFirework2.setScaleY(0f);

        flRedRainWrap1.setVisibility(View.VISIBLE);
        if(cdtStep1Fly1 !=null){
            cdtStep1Fly1.cancel();
        }
        if(cdtStep1Fly2 !=null){
            cdtStep1Fly2.cancel();
        }
        if(cdtStep1Fly3 !=null){
            cdtStep1Fly3.cancel();
        }

    }
    /**
     * Guards the teaser loop: renderStep1 does nothing while it is true, and the loop only
     * continues while it stays true, so renderStep1After stops the loop by clearing it.
     */
    boolean step1Doing=false;
    CountDownTimer cdtStep1Fly1 =null,cdtStep1Fly2 =null,cdtStep1Fly3 =null;
    /**
     * One teaser cycle runs as follows. The claw drops over 600 ms; when it lands the cat drops,
     * and 400, 450 and 500 ms later the packets fly out in three groups. The second firework ends
     * 450 + 600 = 1050 ms after the claw lands, and if the loop is still on, the next cycle starts
     * there, making each cycle about 1650 ms long.
     */
    void renderStep1(){
        if(step1Doing){
            return;
        }
        renderStep1Before();
        step1Doing=true;

        ObjectAnimator anim2= ObjectAnimator.ofFloat(ivRedRainStep1Claw, "translationY",Utils.dip2px(activity,-30),0);
        anim2.setDuration(600);
        anim2.setInterpolator(new OvershootInterpolator());
        anim2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ObjectAnimator anim3= ObjectAnimator.ofFloat(ivRedRainStep1Cat, "translationY",Utils.dip2px(activity,-30),0);
                anim3.setDuration(600);
                anim3.setInterpolator(new LinearInterpolator());
                anim3.start();
                // 400 ms after the claw lands, the centre packet falls 57 dp straight down, from
                // -38 to 19 dp, while the star pops in.
                cdtStep1Fly1 =new CountDownTimer(400,400) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        setLinearTranslation(ivRedRainStep1Red3,0,-38,0,19,null);
                        setScale(ivRedRainStep1Star,0,0,1,1,null);
                    }
                };
                cdtStep1Fly1.start();
                // At 450 ms, two side packets fly out and both fireworks go off; only the second
                // firework's end restarts the loop.
                cdtStep1Fly2 =new CountDownTimer(450,450) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        setLinearTranslation(ivRedRainStep1Red2,32.5f,-29,-16,14,null);
                        setLinearTranslation(ivRedRainStep1Red5,-41,-1.5f,20,0.7f,null);
                        renderFireWork(ivRedRainFirework1,null);
                        renderFireWork(ivRedRainFirework2,new MyCallBack() {
                            @Override
                            public void callback(JSONObject res) {
                                // renderStep1After does not cancel these timers, so this re-check
                                // stops a loop that was ended while the fireworks played. The flag
                                // must be cleared before the call, or renderStep1 would return at
                                // once.
                                if(step1Doing){
                                    step1Doing=false;
                                    renderStep1();
                                }
                            }
                        });

                    }
                };
                cdtStep1Fly2.start();
                // At 500 ms, the last two packets fly from the outer positions toward the middle.
                cdtStep1Fly3 =new CountDownTimer(500,500) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        setLinearTranslation(ivRedRainStep1Red1,47,-2.4f,-23,1.2f,null);
                        setLinearTranslation(ivRedRainStep1Red4,-30,-27,15,13,null);
                    }
                };
                cdtStep1Fly3.start();
            }
        });
        anim2.start();

        // The cat accepts taps only while a cycle is running, since renderStep1Before and
        // renderStep1After both detach this listener; the fast-double-click check drops repeated
        // taps.
        ivRedRainStep1Cat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.isFastDoubleClick()){
                    return;
                }
                showStep2();

            }
        });



    }

     /**
      * Public entry into the game that skips the pull. It cancels every pending timer and the
      * blink set, hides the teaser and removes the pull listener, then refreshes state. With
      * hasAddApply 1 the banner plays at once; any other value shows a toast, waits 3 s and loads
      * a video ad, which leads to the banner only when it is closed.
      */
     public void showStep2(){
        if(_task!=null){
            _task.cancel();
        }
        if(_taskRender!=null){
            _taskRender.cancel();
        }
        if(_taskLeftTime!=null){
            _taskLeftTime.cancel();
        }
        if(animatorSetBlink!=null){
            animatorSetBlink.cancel();
        }
        renderStep1After();
        msvStepMain.setOnTouchListener(null);
        hbyInfo(new MyCallBack() {
            @Override
            public void callback(JSONObject res) {
                if(hasAddApply==1) {
                    renderStep2();
                }
                else{
                    TToast.show(activity,"观看视频可获得一次红包雨机会");
                    Utils.setTimeout(new MyCallBack() {
                        @Override
                        public void callback(JSONObject res) {
                            // On ad failure only a toast appears; nothing in this method restarts
                            // the teaser or puts back the pull listener.
                            MyCallBack mcbAfterFail=new MyCallBack() {
                                @Override
                                public void callback(JSONObject res) {
                                    TToast.show(activity,"当前参与人数较多，请稍后重试");
                                }
                            };

                            MyCallBack mcbAfterClose=new MyCallBack() {
                                @Override
                                public void callback(JSONObject res2) {
                                    renderStep2();
                                }
                            };
                            AdParam ap=new AdParam(activity,null,null,"redrain_video");
                            ap.setMcbAfterClose(mcbAfterClose);
                            ap.setMcbAfterFail(mcbAfterFail);
                            AdUtils.loadVideoAd(ap);
                        }
                    },3000);
                }
            }
        });
    }
    /**
     * Stops the teaser by clearing step1Doing, detaching the cat's click listener and hiding its
     * wrapper. The flight timers are left running; renderStep1Before cancels them.
     */
    void renderStep1After(){
        step1Doing=false;
        ivRedRainStep1Cat.setOnClickListener(null);
        ivRedRainStep1Red1.clearAnimation();
        ivRedRainStep1Red2.clearAnimation();
        ivRedRainStep1Red3.clearAnimation();
        ivRedRainStep1Red4.clearAnimation();
        ivRedRainStep1Red5.clearAnimation();
        ivRedRainStep1Cat.clearAnimation();
        ivRedRainStep1Claw.clearAnimation();
        ivRedRainStep1Star.clearAnimation();
        ivRedRainFirework1.clearAnimation();
        ivRedRainFirework2.clearAnimation();
        flRedRainWrap1.setVisibility(View.GONE);




    }
    /**
     * Arguments are dp offsets, converted with Utils.dip2px. The view is shown, moved on both axes
     * together in a straight line over 300 ms, and hidden again at the end, so each packet is seen
     * only during its flight. mcb may be null.
     */
    void setLinearTranslation(View v,float l,float t,float r,float b,MyCallBack mcb){
        v.setVisibility(View.VISIBLE);
        ObjectAnimator anim21= ObjectAnimator.ofFloat(v, "translationX", Utils.dip2px(activity,l),Utils.dip2px(activity,r));
        anim21.setInterpolator(new LinearInterpolator());
        anim21.setDuration(300);
        ObjectAnimator anim22= ObjectAnimator.ofFloat(v, "translationY", Utils.dip2px(activity,t),Utils.dip2px(activity,b));
        anim22.setInterpolator(new LinearInterpolator());
        anim22.setDuration(300);
        AnimatorSet as2=new AnimatorSet();
        as2.playTogether(anim21,anim22);
        as2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                v.setVisibility(View.GONE);
                if(mcb!=null)
                    mcb.callback(null);
            }
        });
        as2.start();
    }
    /**
     * Unlike setLinearTranslation, the values here are raw scale factors and the view's visibility
     * is not changed. With no interpolator set, both animators use the default
     * accelerate-decelerate curve over 200 ms.
     */
    void setScale(View v,float sx1,float sy1,float sx2,float sy2,MyCallBack mcb){
        ObjectAnimator anim21= ObjectAnimator.ofFloat(v, "scaleX", sx1,sx2);
        anim21.setDuration(200);
        ObjectAnimator anim22= ObjectAnimator.ofFloat(v, "scaleY", sy1,sy2);
        anim22.setDuration(200);
        AnimatorSet as2=new AnimatorSet();
        as2.playTogether(anim21,anim22);
        as2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if(mcb!=null)
                    mcb.callback(null);
            }
        });
        as2.start();
    }
    /**
     * Scales the view from 0 to 2 while its alpha goes 0, 1, 0 over the same 600 ms, so it is most
     * opaque about halfway and fully transparent when mcb is called.
     */
    void renderFireWork(View v,MyCallBack mcb){
        ObjectAnimator anim21= ObjectAnimator.ofFloat(v, "scaleX", 0,2);
        anim21.setInterpolator(new AccelerateDecelerateInterpolator());
        anim21.setDuration(600);

        ObjectAnimator anim22= ObjectAnimator.ofFloat(v, "scaleY", 0,2);
        anim22.setInterpolator(new AccelerateDecelerateInterpolator());
        anim22.setDuration(600);

        ObjectAnimator ob3= ObjectAnimator.ofFloat(v, "alpha", 0,1,0);
        ob3.setInterpolator(new AccelerateDecelerateInterpolator());
        ob3.setDuration(600);
        AnimatorSet as2=new AnimatorSet();
        as2.playTogether(anim21,anim22,ob3);
        as2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if(mcb!=null)
                    mcb.callback(null);
            }
        });
        as2.start();

    }
    /**
     * Puts the banner at the same hidden offset as minY, -(60+93+63) = -216 dp, at scale 0.64 and
     * visible, with the timer view hidden.
     */
    void renderStep2Before(){
        flRedRainWrap2.setTranslationY(Utils.dip2px(activity,-(60+93+63)));
        flRedRainWrap2.setScaleX(0.64f);
        flRedRainWrap2.setScaleY(0.64f);
        flRedRainTimeDown.setVisibility(View.GONE);
        flRedRainWrap2.setVisibility(View.VISIBLE);
    }
    int leftApplyHbSecondTime=0;//拉取leftApplyHbSecond的时间，用于计算剩余时间
    /**
     * Subtracts the seconds elapsed since the fetch from the server's value. For example, 120 s
     * reported at second 1000 and read at second 1030 gives 90. It returns 0 when the server sent
     * 0, and it goes negative once more time has passed than was reported.
     */
    int getLeftTime(){
        int l=0;
        if(leftApplyHbSecond!=0) {
            l=leftApplyHbSecond-(Math.round(new Date().getTime() / 1000) - leftApplyHbSecondTime);
        }
        return l;
    }
    /**
     * The banner runs in three phases. It drops from -216 to -100 dp at scale 0.64 (300 ms), then
     * springs to 0 while growing to full size (300 ms), then holds for 500 ms and slides up to
     * -183 dp (300 ms). It is then hidden and the cat intro starts, about 1.4 s after the call.
     */
    void renderStep2(){
        renderStep2Before();
        ObjectAnimator anim2= ObjectAnimator.ofFloat(flRedRainWrap2, "translationY",Utils.dip2px(activity,-(60+93+63)),Utils.dip2px(activity,-100));
        anim2.setDuration(300);
        anim2.setInterpolator(new DecelerateInterpolator());
        anim2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                getLeftTime();

                ObjectAnimator anim2= ObjectAnimator.ofFloat(flRedRainWrap2, "translationY",Utils.dip2px(activity,-100),Utils.dip2px(activity,0));
                anim2.setDuration(300);
                anim2.setInterpolator(new AnticipateOvershootInterpolator());
                ObjectAnimator anim22= ObjectAnimator.ofFloat(flRedRainWrap2, "scaleX",0.64f,1);
                anim22.setDuration(300);
                anim22.setInterpolator(new AnticipateOvershootInterpolator());
                ObjectAnimator anim23= ObjectAnimator.ofFloat(flRedRainWrap2, "scaleY",0.64f,1);
                anim23.setDuration(300);
                anim23.setInterpolator(new AnticipateOvershootInterpolator());
                AnimatorSet as2=new AnimatorSet();
                as2.playTogether(anim2,anim22,anim23);
                as2.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        Utils.setTimeout(new MyCallBack() {
                            @Override
                            public void callback(JSONObject res) {
                                ObjectAnimator anim202= ObjectAnimator.ofFloat(flRedRainWrap2, "translationY",0,Utils.dip2px(activity,-183));
                                anim202.setDuration(300);
                                anim202.setInterpolator(new AccelerateInterpolator());
                                anim202.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        flRedRainWrap2.setVisibility(View.GONE);
                                        renderStep3();
                                    }
                                });
                                anim202.start();
                            }
                        },500);
                    }
                });
                as2.start();
            }
        });
        anim2.start();
    }
    /**
     * Counts a start of the rain in the statistics. The starting offsets, zero scale and zero
     * alpha set here are the same start values used by the animators, so nothing jumps on the
     * first frame. The cat drops 28 dp in 150 ms, then the packet falls 150 dp while growing and
     * fading in over 150 ms. After a 500 ms pause the rain begins.
     */
    void renderStep3(){
        StatisticsUtils.statClick(activity,"redpack_rain");
        ivRedRainCat3.setTranslationY(Utils.dip2px(activity,-28));
        ivRedRainRed3.setTranslationY(Utils.dip2px(activity,-150));
        ivRedRainRed3.setScaleX(0);
        ivRedRainRed3.setScaleY(0);
        ivRedRainRed3.setAlpha(0f);
        flRedRainWrap3.setVisibility(View.VISIBLE);
        ObjectAnimator anim2= ObjectAnimator.ofFloat(ivRedRainCat3, "translationY",Utils.dip2px(activity,-28),0);
        anim2.setDuration(150);
        anim2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ObjectAnimator anim3= ObjectAnimator.ofFloat(ivRedRainRed3, "translationY",Utils.dip2px(activity,-150),0);
                anim3.setDuration(150);
                anim3.setInterpolator(new AccelerateInterpolator());
                ObjectAnimator anim4s= ObjectAnimator.ofFloat(ivRedRainRed3, "scaleX",0,1);
                anim4s.setDuration(150);
                anim4s.setInterpolator(new AccelerateInterpolator());
                ObjectAnimator anim4sy= ObjectAnimator.ofFloat(ivRedRainRed3, "scaleY",0,1);
                anim4sy.setDuration(150);
                anim4sy.setInterpolator(new AccelerateInterpolator());
                ObjectAnimator anim4r= ObjectAnimator.ofFloat(ivRedRainRed3, "alpha",0,1);
                anim4r.setDuration(150);
                anim4r.setInterpolator(new AccelerateInterpolator());
                AnimatorSet as2=new AnimatorSet();

                as2.playTogether(anim3,anim4s,anim4sy,anim4r);
                as2.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        Utils.setTimeout(new MyCallBack() {
                            @Override
                            public void callback(JSONObject res) {
                                flRedRainWrap3.setVisibility(View.GONE);
                                renderRedRain();
                            }
                        },500);
                    }
                });
                as2.start();
            }
        });
        anim2.start();

    }
    /**
     * Reset to zero when the rain starts, raised by renderCoin for each collected coin, and read
     * by renderPop for the display and the doubled amount.
     */
    int coinCounter;

    /**
     * Starts the rain stage. The wrapper's touch listener consumes every touch so nothing beneath
     * it reacts, and sliding in the main view pager stays off until the popup is about to open.
     * "3" is shown at once; the 4-second timer then ticks about once a second, and integer
     * division turns 2999 ms into "2". When it finishes, the 10-second rain timer starts.
     */
    void renderRedRain(){
        coinCounter=0;
        DisplayMetrics dm = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        phoneHeight=dm.heightPixels;
        flRedRainWrap4.setVisibility(View.VISIBLE);
        tvRedRainReady.setVisibility(View.VISIBLE);
        tvRedRainCountDown.setVisibility(View.VISIBLE);
        flRedRainWrap4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        MyViewPager myViewPager=activity.findViewById(R.id.viewPagerMain);
        myViewPager.setCanSlide(false);
        redraining=true;
        tvRedRainSeconds.setText("10s");
        countDown("3");
        new CountDownTimer(4000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countDown(""+millisUntilFinished/1000);
            }

            @Override
            public void onFinish() {
                tvRedRainReady.setVisibility(View.GONE);
                tvRedRainCountDown.setVisibility(View.GONE);
                // Each tick shows the whole seconds left; because of integer division, 8999 ms
                // shows as "8s".
                CountDownTimer cdt10s=new CountDownTimer(10000,1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        tvRedRainSeconds.setText(millisUntilFinished/1000+"s");
                        // The first tick comes at once, with the wave started below: it adds
                        // none, so ten waves fall in ten seconds.
                        if (millisUntilFinished < 9500) {
                            redRainSecond();
                        }
                    }

                    @Override
                    public void onFinish() {
                        tvRedRainSeconds.setText("0s");
                        // A wave added one second before onFinish has its last line delayed 666 ms
                        // and falling for 4000 ms, so that packet lands 666 + 4000 - 1000 = 3666
                        // ms after onFinish. Then the overlay closes, sliding comes back on and
                        // the popup flow starts.
                        Utils.setTimeout(new MyCallBack() {
                            @Override
                            public void callback(JSONObject res) {
                                myViewPager.setCanSlide(true);
                                redraining=false;
                                flRedRainWrap4.setVisibility(View.GONE);
                                renderPop();
                            }
                        },3666);

                    }
                };
                cdt10s.start();
                redRainSecond();
            }
        }.start();

    }
    /**
     * Resets the number to zero scale before setting the text, so each value pops in with an
     * overshoot over 500 ms instead of just replacing the previous one.
     */
    void countDown(String s){
        tvRedRainCountDown.setScaleX(0);
        tvRedRainCountDown.setScaleY(0);
        tvRedRainCountDown.setText(s);
        ObjectAnimator moveIn = ObjectAnimator.ofFloat(tvRedRainCountDown, "scaleX", 0.f, 1f);
        moveIn.setDuration(500);
        moveIn.setInterpolator(new OvershootInterpolator());
        ObjectAnimator moveIn2 = ObjectAnimator.ofFloat(tvRedRainCountDown, "scaleY", 0.f, 1f);
        moveIn2.setDuration(500);
        moveIn2.setInterpolator(new OvershootInterpolator());
        AnimatorSet moveInSet=new AnimatorSet();
        moveInSet.playTogether(moveIn,moveIn2);
        moveInSet.start();
    }
    /**
     * One wave is three lines started 0, 333 and 666 ms apart, which spreads the packets over
     * about one second.
     */
    void redRainSecond(){
        redRainLine(0);
        redRainLine(333);
        redRainLine(666);

    }
    /**
     * Picks 1, 2 or 3 packets with chances of 50, 25 and 25 percent, and places their left edges
     * in dp across a 0–262 range for packets 97 dp wide.
     */
    void redRainLine(int startDelay){
        double r=Math.random();
        int OneLineHbNum;

        if(r<=0.5){
            OneLineHbNum=1;//50%的时候，每行飘出1个
        }else if(r>0.5&&r<=0.75){
            OneLineHbNum=2;//25%的时候，每行飘出2个
        }else{
            OneLineHbNum=3;//25%的时候，每行飘出3个
        }
        long[] lefts=new long[OneLineHbNum];

        if(OneLineHbNum==1){
            lefts[0]=Math.round(Math.random()*262);
        }else if(OneLineHbNum==2){
            // With two packets, the second goes on the wider side of the first, at least 97 dp
            // away. If lefts[0] is 200, the second lands in 0..103; if it is 50, the second lands
            // in 147..262. Either range is always at least 34 dp wide.
            lefts[0]=Math.round(Math.random()*262);
            if(lefts[0]>262L-lefts[0]){
                lefts[1]=Math.round(Math.random()*(lefts[0]-97L));
            }else{
                lefts[1]=Math.round(Math.random()*(262L-lefts[0]-97L))+lefts[0]+97L;
            }
        }else{
            // With three packets, each takes a fixed 30 dp band starting at 0, 120 or 240 dp, so
            // neighbouring left edges are at least 90 dp apart.
            lefts[0]=Math.round(Math.random()*30);
            lefts[1]=Math.round(Math.random()*30)+120L;
            lefts[2]=Math.round(Math.random()*30)+240L;
        }
        for(long p:lefts){
            double rn=Math.random();
            int img=R.drawable.red_rain_flyred1;
            // Each packet draws one of three images, each about a third of the time.
            if(rn<=0.33){
                img=R.drawable.red_rain_flyred1;
            }
            else if(rn<=0.66){
                img=R.drawable.red_rain_flyred2;
            }
            else{
                img=R.drawable.red_rain_flyred3;
            }

            renderOne(p,startDelay,img);
        }
    }

    /**
     * Adds a 97×98 dp packet just above the top edge and drops it to phoneHeight pixels in 4000 ms
     * using the default accelerate-decelerate curve. The view is removed when the fall ends.
     */
    void renderOne(long left,int startDelay,int img){
        ImageView redRain=new ImageView(activity);
        redRain.setImageResource(img);
        redRain.setTranslationX(Utils.dip2px(activity,left));
        // The start offset is set before the animator starts, so the packet stays out of sight
        // during its start delay.
        redRain.setTranslationY(Utils.dip2px(activity,-98f));
        FrameLayout.LayoutParams lp2=new FrameLayout.LayoutParams(Utils.dip2px(activity,97f),Utils.dip2px(activity,98f));
        flRedRainWrap4In.addView(redRain,lp2);


        ObjectAnimator objectAnimatorTranslationY = ObjectAnimator.ofFloat(redRain, "translationY", Utils.dip2px(activity,-98f),phoneHeight);
        objectAnimatorTranslationY.setDuration(4000);
        objectAnimatorTranslationY.setStartDelay(startDelay);
        objectAnimatorTranslationY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                objectAnimatorTranslationY.cancel();
                redRain.clearAnimation();
                flRedRainWrap4In.removeView(redRain);
            }
        });
        objectAnimatorTranslationY.start();
        // The listener is detached first so one packet cannot be counted twice. Cancelling the
        // animator also fires its end listener, which removes the view, and the view's translation
        // can still be read afterwards to place the burst and the coin.
        redRain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redRain.setOnClickListener(null);
                objectAnimatorTranslationY.cancel();
                redRain.clearAnimation();
                renderClick(redRain.getTranslationX(),redRain.getTranslationY());
                flRedRainWrap4In.removeView(redRain);
            }
        });
    }

    /**
     * Puts the burst image over the tapped packet: its 170×172 dp box, offset by -37 dp, has its
     * centre at (48, 49) dp, which matches the packet's centre of (48.5, 49). It shrinks to
     * nothing in 150 ms with an anticipate curve, growing briefly first, and is then replaced by a
     * coin.
     */
    void renderClick(float translationX,float translationY){
        ImageView redRainClicked=new ImageView(activity);
        redRainClicked.setImageResource(R.drawable.red_rain_flyred_clicked);
        redRainClicked.setTranslationX(translationX-Utils.dip2px(activity,37f));
        redRainClicked.setTranslationY(translationY-Utils.dip2px(activity,37f));
        FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(Utils.dip2px(activity,170),Utils.dip2px(activity,172f));
        flRedRainWrap4In.addView(redRainClicked,lp);


        ObjectAnimator scaleX5 = ObjectAnimator.ofFloat(redRainClicked, "scaleX", 1f, 0.f);
        scaleX5.setDuration(150);
        scaleX5.setInterpolator(new AnticipateInterpolator());
        ObjectAnimator scaleY5 = ObjectAnimator.ofFloat(redRainClicked, "scaleY", 1f, 0.f);
        scaleY5.setDuration(150);
        scaleY5.setInterpolator(new AnticipateInterpolator());
        AnimatorSet animatorSet5=new AnimatorSet();
        animatorSet5.playTogether(scaleX5,scaleY5);
        animatorSet5.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                flRedRainWrap4In.removeView(redRainClicked);
                renderCoin(translationX,translationY);
            }
        });
        animatorSet5.start();

    }

    /**
     * Places a 37 dp coin at the packet's origin plus (60, 61) dp, then moves it to the fixed spot
     * (83, 52) dp while shrinking it to zero over 150 ms. Only at the end is the count raised, so
     * a coin whose animation does not end adds nothing.
     */
    void renderCoin(float translationX,float translationY){
        ImageView coin=new ImageView(activity);
        coin.setImageResource(R.drawable.red_rain_coin);
        float ix=translationX+Utils.dip2px(activity,60f);
        float iy=translationY+Utils.dip2px(activity,61f);
        coin.setTranslationX(ix);
        coin.setTranslationY(iy);
        FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(Utils.dip2px(activity,37f),Utils.dip2px(activity,37f));
        flRedRainWrap4In.addView(coin,lp);


        ObjectAnimator coinTX = ObjectAnimator.ofFloat(coin, "translationX", ix,Utils.dip2px(activity,83));
        coinTX.setDuration(150);
        coinTX.setInterpolator(new AccelerateInterpolator());
        ObjectAnimator coinTY = ObjectAnimator.ofFloat(coin, "translationY", iy,Utils.dip2px(activity,52));
        coinTY.setDuration(150);
        coinTY.setInterpolator(new AccelerateInterpolator());
        ObjectAnimator coinSX = ObjectAnimator.ofFloat(coin, "scaleX", 1f, 0f);
        coinSX.setDuration(150);
        coinSX.setInterpolator(new AccelerateInterpolator());
        ObjectAnimator coinSY = ObjectAnimator.ofFloat(coin, "scaleY", 1f, 0f);
        coinSY.setDuration(150);
        coinSY.setInterpolator(new AccelerateInterpolator());
        AnimatorSet coinMove=new AnimatorSet();
        coinMove.playTogether(coinTX,coinTY,coinSX,coinSY);
        coinMove.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                flRedRainWrap4In.removeView(coin);
                // Math.random() × 3 lies in [0, 3), so its ceiling is 1, 2 or 3 (0 only if random
                // returns exactly 0), and the award is 4, 8 or 12. The compound assignment narrows
                // the double to int.
                coinCounter+=Math.ceil(Math.random()*3)*4;
                tvRedRainCoinCur.setText(coinCounter+"");

            }
        });
        coinMove.start();

    }

    /**
     * Id returned by hbyAwardApply; the doubling request sends it back so the server knows which
     * award to multiply.
     */
    String awardLogId;
    /**
     * Sends the collected amount with hbyAwardApply and shows the popup only on code 200, after
     * storing awardLogId. The popup scales in over 300 ms. Its top part then slides up from 171
     * dp, a light starts turning, and only then are the two buttons bound. Any other code shows
     * the error instead; a JSON error is reported through StatisticsUtils and no popup appears.
     */
    void renderPop(){
        MyCallBack mcbShowPop=new MyCallBack() {
            @Override
            public void callback(JSONObject res) {
                flRedRainWrap5In.setScaleX(0f);
                flRedRainWrap5In.setScaleY(0f);
                flRedRain5Top.setTranslationY(Utils.dip2px(activity,171f));
                // The texts show the earned amount and twice that amount, formatted by
                // Utils.numberFmt.
                if(coinCounter>0){
                    String money=Utils.numberFmt(coinCounter);
                    String mul=Utils.numberFmt(coinCounter*2);
                    tvFragmentAwardPopupMoneyFirst.setText(money+"金币");
                    tvFragmentAwardPopupMoneySecond.setText(mul+"金币");
                    tvRedRainPopMoney.setText(Html.fromHtml("恭喜获得<font color=\"#fb4b47\">"+money+"金币</font>,翻倍可获得<font color=\"#fb4b47\">"+mul+"金币</font>"));
                    tvRedRainPopTitle.setText("恭喜获得金币");
                    tvRedRainPopBtnDouble.setText("金币翻倍");
                    tvRedRainPopBtnGiveup.setVisibility(View.VISIBLE);
                    flRedRain5Top.setVisibility(View.VISIBLE);
                }else {
                    // A round with no coins is shown as a 50-coin reward. The replacement happens
                    // inside this callback, after the request amount was already set.
                    coinCounter=50;
                    String money=Utils.numberFmt(coinCounter);
                    String mul=Utils.numberFmt(coinCounter*2);
                    tvFragmentAwardPopupMoneyFirst.setText(money+"金币");
                    tvFragmentAwardPopupMoneySecond.setText(mul+"金币");
                    tvRedRainPopMoney.setText(Html.fromHtml("鼓励奖励<font color=\"#fb4b47\">"+money+"金币</font>,翻倍可获得<font color=\"#fb4b47\">"+mul+"金币</font>"));
                    tvRedRainPopTitle.setText("一个红包都未获得");
                    tvRedRainPopBtnDouble.setText("金币翻倍");
                    tvRedRainPopBtnGiveup.setVisibility(View.VISIBLE);
                    flRedRain5Top.setVisibility(View.VISIBLE);
                }
                flRedRainWrap5.setVisibility(View.VISIBLE);
                // The popup consumes every touch so nothing beneath it reacts while it is open.
                flRedRainWrap5.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                ObjectAnimator moveUp1 = ObjectAnimator.ofFloat(flRedRainWrap5In, "scaleX", 0.f, 1f);
                moveUp1.setDuration(300);
                moveUp1.setInterpolator(new OvershootInterpolator());
                ObjectAnimator moveUp2 = ObjectAnimator.ofFloat(flRedRainWrap5In, "scaleY", 0.f, 1f);
                moveUp2.setDuration(300);
                moveUp2.setInterpolator(new OvershootInterpolator());
                AnimatorSet moveUpSet=new AnimatorSet();
                moveUpSet.playTogether(moveUp1,moveUp2);
                moveUpSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // After the branch above, coinCounter is positive, so this passes unless
                        // the counter changes meanwhile.
                        if(coinCounter>0){
                            ObjectAnimator moveUp11 = ObjectAnimator.ofFloat(flRedRain5Top, "translationY",Utils.dip2px(activity,171f),0);
                            moveUp11.setDuration(300);
                            moveUp11.setInterpolator(new OvershootInterpolator());
                            moveUp11.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);

                                    // One full turn every 5000 ms, repeated without end until
                                    // myCallBack cancels it.
                                    ObjectAnimator objectAnimatorRotation=ObjectAnimator.ofFloat(flRedRain5TopLight, "rotation", 0f,360f);
                                    objectAnimatorRotation.setInterpolator(new LinearInterpolator());
                                    objectAnimatorRotation.setDuration(5000);
                                    objectAnimatorRotation.setRepeatCount(ValueAnimator.INFINITE);
                                    objectAnimatorRotation.setRepeatMode(ValueAnimator.RESTART);
                                    objectAnimatorRotation.start();

                                    // Shared close action: stops the light, hides the popup and
                                    // calls render, so a new state check comes 3 s later.
                                    MyCallBack myCallBack=new MyCallBack() {
                                        @Override
                                        public void callback(JSONObject res) {
                                            objectAnimatorRotation.cancel();
                                            flRedRain5TopLight.clearAnimation();
                                            flRedRainWrap5.setVisibility(View.GONE);
                                            render();
                                        }
                                    };
                                    // Gives up the doubling; myCallBack already calls render, and
                                    // the second call cancels and reschedules that timer.
                                    tvRedRainPopBtnGiveup.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if(Utils.isFastDoubleClick()){
                                                return;
                                            }
                                            myCallBack.callback(null);
                                            render();
                                        }
                                    });
                                    // Plays a video ad. When it is closed, hbyAwardMultiple is
                                    // sent with awardLogId. On code 200 the popup changes to the
                                    // doubled total, the give-up button is hidden, and the double
                                    // button is rebound to close the popup. Any other code leaves
                                    // the popup as it was. If the ad fails, only a toast appears.
                                    tvRedRainPopBtnDouble.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if(Utils.isFastDoubleClick()){
                                                return;
                                            }
                                            MyCallBack mcbAfter=new MyCallBack() {
                                                @Override
                                                public void callback(JSONObject res) {
                                                    JSONObject params=new JSONObject();
                                                    try {
                                                        params.put("awardLogId",awardLogId);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                    Api.hbyAwardMultiple(params, activity, new MyCallBack() {
                                                        @Override
                                                        public void callback(JSONObject res) {
                                                            try {
                                                                if(res.getInt("code")==200){
                                                                    flFragRedRainShao.setVisibility(View.GONE);
                                                                    ivFragRedRainArrow.setVisibility(View.GONE);
                                                                    tvRedRainPopTitle.setText("恭喜您翻倍成功");
                                                                    tvRedRainPopBtnDouble.setText("继续探索");
                                                                    String mul=Utils.numberFmt(coinCounter*2);
                                                                    tvRedRainPopMoney.setText(Html.fromHtml("共获得<font color=\"#fb4b47\">"+mul+"金币</font>"));
                                                                    tvRedRainPopBtnDouble.setOnClickListener(new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            if(Utils.isFastDoubleClick()){
                                                                                return;
                                                                            }
                                                                            myCallBack.callback(null);
                                                                        }
                                                                    });
                                                                    tvRedRainPopBtnGiveup.setVisibility(View.GONE);

                                                                }
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });
                                                }
                                            };
                                            MyCallBack mcbAfterFail=new MyCallBack() {
                                                @Override
                                                public void callback(JSONObject res) {
                                                    TToast.show(activity,"当前参与人数较多，请稍后重试");
                                                }
                                            };

                                            AdParam ap=new AdParam(activity,null,null,"turn_layer_reward_video");
                                            ap.setMcbAfterClose(mcbAfter);
                                            ap.setMcbAfterFail(mcbAfterFail);
                                            AdUtils.loadVideoAd(ap);
                                            // The doubling statistic is recorded on the tap
                                            // itself, before the ad's result is known.
                                            StatisticsUtils.statAwardMultiple(activity,"redpack_rain");

                                        }
                                    });

                                }
                            });
                            moveUp11.start();
                        }


                    }
                });
                moveUpSet.start();
            }
        };

        // The request carries the count as it stands at the end of the rain, which is 0 when
        // nothing was collected.
        JSONObject data=new JSONObject();
        try {
            data.put("amount",coinCounter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Api.hbyAwardApply(data, activity, new MyCallBack() {
            @Override
            public void callback(JSONObject res) {
                try {
                    int code=res.getInt("code");
                    if(code==200){
                        JSONObject data=res.getJSONObject("data");
                        awardLogId=data.getString("awardLogId");
                        mcbShowPop.callback(null);

                    }
                    else{
                        Utils.showError(activity,res);
                    }
                } catch (JSONException e) {
                    StatisticsUtils.doException(activity,e);
                }
            }
        });

    }

    /**
     * Returns the scroll view whose touches drive the pull gesture.
     */
    public MyScrollview getMsvStepMain() {
        return msvStepMain;
    }

    /**
     * Must be set before render's delayed callback reaches renderStep1In, which installs the touch
     * listener on this view.
     */
    public void setMsvStepMain(MyScrollview msvStepMain) {
        this.msvStepMain = msvStepMain;
    }
}
