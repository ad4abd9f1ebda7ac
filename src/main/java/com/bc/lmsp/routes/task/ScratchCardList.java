/*
 * Entry screen that lists the scratch cards. onStart reloads the first page of cards and the
 * balance each time the screen becomes visible, so coming back from a played card refreshes the
 * remaining count. Each card reply also gives the seconds until the next refresh, which drive a
 * CountDownTimer whose finish triggers another load; onStop cancels that timer. The card list and
 * the ad flag are handed to the adapter, which opens the chosen card.
 */
package com.bc.lmsp.routes.task;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bc.lmsp.R;
import com.bc.lmsp.common.MyCallBack;
import com.bc.lmsp.model.ScratchCardDto;
import com.bc.lmsp.model.UserAccountDto;
import com.bc.lmsp.services.Api;
import com.bc.lmsp.services.WindowService;
import com.bc.lmsp.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 刮刮卡 -入口
 *
 */
public class ScratchCardList extends AppCompatActivity {

    Activity mActivity;

    TextView tvScratchListTimeDown, tvScratchListLeftTimes, tvScratchListMyCash, tvScratchListMyCoin;

    ListView lvScratchCardList;

    TextView tvScratchListRule;

    ScratchCardAdapter scratchCardAdapter;
    /**
     * Shared by reference with the adapter, so it is cleared and refilled in place and never
     * replaced.
     */
    List<ScratchCardDto> scratchCardList = new ArrayList<>();

    // 下次刷新倒计时
    CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_scratchcard_list);
        WindowService.setFull(mActivity);
        initView();
        render();
        bindEvent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading here rather than in onCreate runs again each time the user returns from a card,
        // and it also restarts the countdown that onStop cancelled.
        loadData();
        loadBalance();
    }

    void initView() {
        tvScratchListTimeDown = (TextView) findViewById(R.id.tvScratchListTimeDown);
        tvScratchListLeftTimes = (TextView) findViewById(R.id.tvScratchListLeftTimes);
        tvScratchListMyCash = (TextView) findViewById(R.id.tvScratchListMyCash);
        tvScratchListMyCoin = (TextView) findViewById(R.id.tvScratchListMyCoin);
        lvScratchCardList = (ListView) findViewById(R.id.lvScratchCardList);
        tvScratchListRule = (TextView) findViewById(R.id.tvScratchListRule);
    }

    void render() {
        Drawable drawable = getResources().getDrawable(R.drawable.coin);
        // setCompoundDrawables draws a drawable only within the bounds already set on it, so the
        // coin icon is sized to 18dp square before it is attached.
        drawable.setBounds(0, 0, Utils.dip2px(mActivity, 18), Utils.dip2px(mActivity, 18));

        tvScratchListMyCoin.setCompoundDrawables(drawable, null, null, null);
        tvScratchListMyCoin.setCompoundDrawablePadding(Utils.dip2px(mActivity, 2));

        scratchCardAdapter = new ScratchCardAdapter(mActivity, scratchCardList);
        lvScratchCardList.setAdapter(scratchCardAdapter);
    }

    void bindEvent() {
        tvScratchListRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) return;
                final Dialog dialog = new Dialog(mActivity);
                View view = mActivity.getLayoutInflater().inflate(R.layout.fragment_scratch_card_list_rule, null);
                // The close control inside the rule dialog dismisses that dialog; it has its own
                // guard against quick repeat taps.
                view.findViewById(R.id.tvFragScratchCardRuld).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Utils.isFastDoubleClick()) return;
                        dialog.dismiss();
                    }
                });
                dialog.setContentView(view);
                dialog.show();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The countdown stops with the screen; onStart's reload starts it again.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    // 加载数据
    void loadData() {
        JSONObject params = new JSONObject();
        try {
            // Only the first page of up to 30 cards is requested, and no further pages are
            // fetched.
            params.put("page", 1);
            params.put("pageSize", 30);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Api.scratchCardList(params, mActivity, new MyCallBack() {
            @Override
            public void callback(JSONObject response) {
                try {
                    if (response.getInt("code") == 200) {
                        JSONObject data = response.getJSONObject("data");

                        JSONArray cardList = data.getJSONArray("cardList");
                        // Clearing first stops repeated loads (from onStart and from each
                        // countdown finish) from adding the same cards again.
                        scratchCardList.clear();
                        for (int i = 0; i < cardList.length(); i++) {
                            JSONObject it = cardList.getJSONObject(i);
                            ScratchCardDto curDto = new ScratchCardDto(it);
                            scratchCardList.add(curDto);
                        }
                        scratchCardAdapter.notifyDataSetChanged();

                        // A missing "isShowAd" key counts as false, turning the pre-card video
                        // off.
                        if (data.has("isShowAd") && data.getBoolean("isShowAd")) {
                            scratchCardAdapter.setShowAd(true);
                        } else {
                            scratchCardAdapter.setShowAd(false);
                        }

                        // Shown as remaining over total, for example 3/5 when leftCardNum is 3 and
                        // cardCount is 5.
                        tvScratchListLeftTimes.setText("剩余可刮卡数:" + data.getInt("leftCardNum") + "/" + data.getInt("cardCount"));

                        int diffNextTime = data.getInt("diffNextTime");
                        tvScratchListTimeDown.setText(Utils.getTimeFormat(diffNextTime));

                        // Any earlier countdown is cancelled so that only one timer updates the
                        // label and triggers the next reload.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // diffNextTime is in seconds. For 90, the timer runs 90000 ms with a tick
                        // every 1000 ms, and each tick shows the whole seconds left, such as 89
                        // then 88.
                        countDownTimer = new CountDownTimer(diffNextTime * 1000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                tvScratchListTimeDown.setText(Utils.getTimeFormat(new Long(millisUntilFinished / 1000).intValue()));
                            }

                            @Override
                            public void onFinish() {
                                // The label is set to zero explicitly, because the last tick can
                                // arrive before the full time has run out.
                                tvScratchListTimeDown.setText("00:00:00");

                                // The reload fetches a fresh diffNextTime and starts a new timer,
                                // so the countdown repeats for as long as the screen stays
                                // visible.
                                loadData();
                            }
                        };
                        countDownTimer.start();
                    } else {
                        Utils.showError(mActivity, response);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 余额
    void loadBalance() {
        Api.accountInfo(mActivity, new MyCallBack() {
            @Override
            public void callback(JSONObject response) {
                // Only a successful account reply updates the cash and coin labels; on failure
                // they keep their earlier values.
                if (Utils.isHttpOk(response)) {
                    UserAccountDto dto = new UserAccountDto(response);
                    tvScratchListMyCash.setText("￥" + Utils.moneyFmt(dto.getCashBalance()));
                    tvScratchListMyCoin.setText(Utils.numberFmt(dto.getJbBalance()));
                }
            }
        });
    }
}
