/*
 * Runs one scratch-card round: onCreate reads the card id from the launching intent and finds the
 * views, then loadData fetches the card's info, render wires the scratch layer and toolbar, and
 * loadBalance fills the balance labels. The card info kept in scratchCardDto is shared by the tile
 * layout and the later claim. Once enough of the layer is scratched, cardDo sends the claim and
 * shows the award popup, sometimes after a video ad, and the page finishes when the popup closes
 * or the claim fails. Until then, back and the toolbar close only show a toast.
 */
package com.bc.lmsp.routes.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bc.lmsp.R;
import com.bc.lmsp.common.MyCallBack;
import com.bc.lmsp.components.AwardPopup;
import com.bc.lmsp.components.CommonToolBar;
import com.bc.lmsp.components.inte.ToolBarListener;
import com.bc.lmsp.model.AdParam;
import com.bc.lmsp.model.ScratchCardDto;
import com.bc.lmsp.model.UserAccountDto;
import com.bc.lmsp.services.Api;
import com.bc.lmsp.tt.utils.TToast;
import com.bc.lmsp.utils.AdUtils;
import com.bc.lmsp.utils.StatisticsUtils;
import com.bc.lmsp.utils.Utils;
import com.clock.scratch.ScratchView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 刮刮卡 - 任务
 */
public class ScratchCard extends AppCompatActivity {

    Activity mActivity;

    /**
     * Card id taken from the intent's params JSON and sent with both the info and the claim
     * requests; it stays 0 if that JSON cannot be parsed.
     */
    int id;

    /**
     * The six tiles under the scratch layer, each set by setScratchCards to products[index[i]]
     * from getRandomIndex.
     */
    ImageView ivScratchCard1, ivScratchCard2, ivScratchCard3, ivScratchCard4, ivScratchCard5, ivScratchCard6;

    /**
     * Six image slots filled in order from getImg(0) through getImg(5) of the card info.
     */
    ImageView ivScratchCardAwardTop1, ivScratchCardAwardTop2, ivScratchCardAwardTop3, ivScratchCardAwardTop4, ivScratchCardAwardTop5, ivScratchCardAwardTop6;

    /**
     * Amount labels under those images: the first five show "+" and getAmount(0..4), and the sixth
     * shows getAmount(5) formatted as money.
     */
    TextView tvScratchCardAwardBottomItemNum1, tvScratchCardAwardBottomItemNum2, tvScratchCardAwardBottomItemNum3, tvScratchCardAwardBottomItemNum4, tvScratchCardAwardBottomItemNum5, tvScratchCardAwardBottomItemNum6;

    ImageView ivScratchCardAwardImgSel;

    TextView tvScratchCardAwardTxtSel;

    ScratchView svScratchCard;

    CommonToolBar ctbScratchCard;

    /**
     * Set only when the info request returns code 200; the tile layout reads it, and cardDo closes
     * the page if it is still null.
     */
    ScratchCardDto scratchCardDto;

    /**
     * Cash and coin balance labels, written only by loadBalance.
     */
    TextView tvScratchCardMyCash;
    TextView tvScratchCardMyCoin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_scratch_card);
        Intent intent = getIntent();
        try {
            // A reply that is not valid JSON or has no "id" is only logged, leaving id at 0.
            JSONObject params = new JSONObject(intent.getStringExtra("params"));
            id = params.getInt("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Views must be looked up first, because every later step writes to them or sets listeners
        // on them.
        initView();
        loadData();
        render();
        loadBalance();
        StatisticsUtils.statShow(mActivity, "scratch_card");
    }


    // 渲染
    void render() {
        // The watermark is the cover image drawn over the tiles, and the user wipes it away.
        svScratchCard.setWatermark(R.mipmap.img_tuceng);
        svScratchCard.setMaxPercent(30);
        // The 40dp eraser width is converted to pixels so it has the same physical size on every
        // screen density.
        svScratchCard.setEraserSize(Utils.dip2px(mActivity, 40));

        svScratchCard.setEraseStatusListener(new ScratchView.EraseStatusListener() {
            @Override
            public void onProgress(int percent) {

            }

            @Override
            public void onCompleted(View view) {
                // The layer is hidden and its listener removed, so a later completion report
                // cannot send a second claim.
                svScratchCard.setVisibility(View.GONE);
                svScratchCard.setEraseStatusListener(null);

                // The claim and its click statistic wait 1000 ms after the reveal, giving the user
                // time to see the uncovered tiles.
                Utils.setTimeout(new MyCallBack() {
                    @Override
                    public void callback(JSONObject params) {
                        StatisticsUtils.statClick(mActivity, "scratch_card");
                        cardDo();
                    }
                }, 1000);
            }
        });

        ctbScratchCard.setToolBarListener(new ToolBarListener() {
            @Override
            public boolean canClose() {
                // Returning false keeps the toolbar from closing the page, so the toast is the
                // only effect.
                doIntercept();
                return false;
            }
        });
    }

    // 刮卡
    void cardDo() {
        // Without the card's info there is nothing to pay: the page closes, as back and close
        // are blocked.
        if (scratchCardDto == null) {
            mActivity.finish();
            return;
        }
        // The claim sends the same id used for the info request and the award count from that
        // reply.
        JSONObject params = new JSONObject();
        try {
            params.put("id", id);
            params.put("awardNum", scratchCardDto.getAwardNum());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Api.scratchCardDo(params, mActivity, new MyCallBack() {
            @Override
            public void callback(JSONObject response) {
                try {
                    if (response.getInt("code") == 200) {
                        JSONObject data = response.getJSONObject("data");
                        // Amount won, as given by the server; the popup shows this value, not a
                        // value worked out on the device.
                        int amount = data.getInt("amount");

                        // The path given here is the request the popup uses for its multiple
                        // option, and the awardLogId set just below identifies this claim in that
                        // request.
                        AwardPopup popup = new AwardPopup(mActivity, amount, "/api/scratchCard/award/multiple.htm");

                        JSONObject apiParams = new JSONObject();
                        apiParams.put("awardLogId", data.getString("awardLogId"));
                        popup.setApiParams(apiParams);

                        popup.setAdzoneKeyBanner("scratch_card_banner");
                        popup.setAdzoneKeyVideo("scratch_card_video");
                        popup.setStatCode("scratch_card");
                        // Closing the popup is the only way out of the page after a successful
                        // claim.
                        popup.setMcbAfterClose(new MyCallBack() {
                            @Override
                            public void callback(JSONObject jsonObject) {
                                mActivity.finish();
                            }
                        });

                        // When the server asks for an ad, the popup is shown only after the video
                        // closes, with the multiple option turned off. If the ad fails, a toast
                        // is shown and the popup appears all the same.
                        if (data.has("isShowAd") && data.getBoolean("isShowAd")) {
                            MyCallBack mcbAfterFail = new MyCallBack() {
                                @Override
                                public void callback(JSONObject params) {
                                    TToast.show(mActivity, "当前参与人数较多，请稍后重试");
                                    popup.setShowMulti(false);
                                    popup.show();
                                }
                            };

                            MyCallBack mcbAfterClose = new MyCallBack() {
                                @Override
                                public void callback(JSONObject jsonObject) {
                                    popup.setShowMulti(false);
                                    popup.show();
                                }
                            };
                            // The video uses its own ad slot key, separate from the banner key
                            // given to the popup.
                            AdParam adParam = new AdParam(mActivity, null, null, "scratch_card_video");
                            adParam.setMcbAfterClose(mcbAfterClose);
                            adParam.setMcbAfterFail(mcbAfterFail);
                            AdUtils.loadVideoAd(adParam);
                        } else {
                            popup.show();
                        }
                    } else {
                        // A refused card shows why and closes the page, as back and close are
                        // blocked.
                        Utils.showError(mActivity, response);
                        mActivity.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that cannot be read still ends the round, because the user has no
                    // other way to leave.
                    mActivity.finish();
                }
            }
        });
    }

    void initView() {
        ivScratchCard1 = (ImageView) findViewById(R.id.ivScratchCard1);
        ivScratchCard2 = (ImageView) findViewById(R.id.ivScratchCard2);
        ivScratchCard3 = (ImageView) findViewById(R.id.ivScratchCard3);
        ivScratchCard4 = (ImageView) findViewById(R.id.ivScratchCard4);
        ivScratchCard5 = (ImageView) findViewById(R.id.ivScratchCard5);
        ivScratchCard6 = (ImageView) findViewById(R.id.ivScratchCard6);

        ivScratchCardAwardTop1 = (ImageView) findViewById(R.id.ivScratchCardAwardTop1);
        ivScratchCardAwardTop2 = (ImageView) findViewById(R.id.ivScratchCardAwardTop2);
        ivScratchCardAwardTop3 = (ImageView) findViewById(R.id.ivScratchCardAwardTop3);
        ivScratchCardAwardTop4 = (ImageView) findViewById(R.id.ivScratchCardAwardTop4);
        ivScratchCardAwardTop5 = (ImageView) findViewById(R.id.ivScratchCardAwardTop5);
        ivScratchCardAwardTop6 = (ImageView) findViewById(R.id.ivScratchCardAwardTop6);

        tvScratchCardAwardBottomItemNum1 = (TextView) findViewById(R.id.tvScratchCardAwardBottomItemNum1);
        tvScratchCardAwardBottomItemNum2 = (TextView) findViewById(R.id.tvScratchCardAwardBottomItemNum2);
        tvScratchCardAwardBottomItemNum3 = (TextView) findViewById(R.id.tvScratchCardAwardBottomItemNum3);
        tvScratchCardAwardBottomItemNum4 = (TextView) findViewById(R.id.tvScratchCardAwardBottomItemNum4);
        tvScratchCardAwardBottomItemNum5 = (TextView) findViewById(R.id.tvScratchCardAwardBottomItemNum5);
        tvScratchCardAwardBottomItemNum6 = (TextView) findViewById(R.id.tvScratchCardAwardBottomItemNum6);

        ivScratchCardAwardImgSel = (ImageView) findViewById(R.id.ivScratchCardAwardImgSel);
        tvScratchCardAwardTxtSel = (TextView) findViewById(R.id.tvScratchCardAwardTxtSel);

        svScratchCard = (ScratchView) findViewById(R.id.svScratchCard);
        ctbScratchCard = (CommonToolBar) findViewById(R.id.ctbScratchCard);

        tvScratchCardMyCash = (TextView) findViewById(R.id.tvScratchCardMyCash);
        tvScratchCardMyCoin = (TextView) findViewById(R.id.tvScratchCardMyCoin);
    }

    // 加载数据
    void loadData() {
        JSONObject params = new JSONObject();
        try {
            params.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Api.scratchCardInfo(params, mActivity, new MyCallBack() {
            @Override
            public void callback(JSONObject response) {
                try {
                    if (response.getInt("code") == 200) {
                        // The DTO must be stored before setScratchCards, which reads it through
                        // getRandomIndex.
                        scratchCardDto = new ScratchCardDto(response.getJSONObject("data"));
                        Utils.setImageValue(mActivity, ivScratchCardAwardImgSel, scratchCardDto.getProductMain());
                        // The headline prize is the amount at index 5, shown with a yuan sign and
                        // money formatting, like the sixth label below.
                        tvScratchCardAwardTxtSel.setText("￥" + Utils.moneyFmt(scratchCardDto.getAmount(5)));
                        setScratchCards();

                        Utils.setImageValue(mActivity, ivScratchCardAwardTop1, scratchCardDto.getImg(0));
                        Utils.setImageValue(mActivity, ivScratchCardAwardTop2, scratchCardDto.getImg(1));
                        Utils.setImageValue(mActivity, ivScratchCardAwardTop3, scratchCardDto.getImg(2));
                        Utils.setImageValue(mActivity, ivScratchCardAwardTop4, scratchCardDto.getImg(3));
                        Utils.setImageValue(mActivity, ivScratchCardAwardTop5, scratchCardDto.getImg(4));
                        Utils.setImageValue(mActivity, ivScratchCardAwardTop6, scratchCardDto.getImg(5));

                        tvScratchCardAwardBottomItemNum1.setText("+" + scratchCardDto.getAmount(0));
                        tvScratchCardAwardBottomItemNum2.setText("+" + scratchCardDto.getAmount(1));
                        tvScratchCardAwardBottomItemNum3.setText("+" + scratchCardDto.getAmount(2));
                        tvScratchCardAwardBottomItemNum4.setText("+" + scratchCardDto.getAmount(3));
                        tvScratchCardAwardBottomItemNum5.setText("+" + scratchCardDto.getAmount(4));
                        tvScratchCardAwardBottomItemNum6.setText(Utils.moneyFmt(scratchCardDto.getAmount(5)));
                    } else {
                        // On a refused info request scratchCardDto stays null, so scratching later
                        // just closes the page.
                        Utils.showError(mActivity, response);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 刮刮卡item
    void setScratchCards() {
        // Each of the six indexes lies between 0 and the number of products minus one, so every
        // lookup below stays inside the products array.
        int[] index = getRandomIndex();
        Utils.setImageValue(mActivity, ivScratchCard1, scratchCardDto.getProducts()[index[0]]);
        Utils.setImageValue(mActivity, ivScratchCard2, scratchCardDto.getProducts()[index[1]]);
        Utils.setImageValue(mActivity, ivScratchCard3, scratchCardDto.getProducts()[index[2]]);
        Utils.setImageValue(mActivity, ivScratchCard4, scratchCardDto.getProducts()[index[3]]);
        Utils.setImageValue(mActivity, ivScratchCard5, scratchCardDto.getProducts()[index[4]]);
        Utils.setImageValue(mActivity, ivScratchCard6, scratchCardDto.getProducts()[index[5]]);
    }

    // 生成随机索引
    int[] getRandomIndex() {
        // Fills six slots so that index 0 appears as many times as the award count. Slots are free
        // while enough remain to place the missing 0s, then forced to 0, and after the last 0 is
        // placed they avoid 0. Example with awardNum 2 and 4 products: random picks 3, 0 (count
        // 1), 2, 1 and 2, and then the sixth slot has 1 slot left for 1 owed 0, so it is forced to
        // 0, giving [3,0,2,1,2,0]. The count is exact when awardNum is 0 to 6 and there are at
        // least two products.
        int[] index = new int[6];
        int awardNum = scratchCardDto.getAwardNum();
        int productNum = scratchCardDto.getProducts().length;

        int counter = 0;
        int num;
        for (int i = 0; i < 6; i++) {
            if (counter < awardNum) {
                // 6 - i is the number of slots left including this one, and awardNum - counter is
                // the number of 0s still owed. A free random pick is allowed only while the slots
                // outnumber the debt.
                if (6 - i > awardNum - counter) {
                    // Math.random is below 1, so floor(random × productNum) lands in 0 to
                    // productNum - 1, which can include 0.
                    num = new Double(Math.floor(Math.random() * productNum)).intValue();
                    if (num == productNum) {
                        num--;
                    }
                } else {
                    num = 0;
                }
            } else {
                // Once every owed 0 is placed, the pick comes from 0 to productNum - 2 and is
                // shifted up by one. That gives 1 to productNum - 1, so no extra 0 can appear.
                int rand = productNum - 1;

                num = new Double(Math.floor(Math.random() * rand)).intValue();
                if (num == rand) {
                    num--;
                }
                num++;
            }
            // A 0 is counted whether it came from a free pick or a forced one, so forced slots
            // only make up the 0s that are still missing.
            if (num == 0) {
                counter++;
            }
            index[i] = num;
        }

        return index;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back shows the toast and is not passed to super, so the default back handling never
        // starts and the page stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doIntercept();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    void doIntercept() {
        TToast.show(mActivity, "刮完大奖再离开吧亲！");
    }

    // 余额
    void loadBalance() {
        Api.accountInfo(mActivity, new MyCallBack() {
            @Override
            public void callback(JSONObject response) {
                // A failed balance request leaves both labels with their layout text; nothing else
                // depends on them.
                if (Utils.isHttpOk(response)) {
                    UserAccountDto dto = new UserAccountDto(response);
                    tvScratchCardMyCash.setText("￥" + Utils.moneyFmt(dto.getCashBalance()));
                    tvScratchCardMyCoin.setText(Utils.numberFmt(dto.getJbBalance()));
                }
            }
        });
    }
}
