/*
 * Builds the rows of the scratch-card list, each showing a card's cover image and its amount at
 * index 5 with a yuan sign. Tapping a row opens the ScratchCard screen with that card's id. The
 * isShowAd flag, set by the list screen after each load, is read at tap time: when it is on, a
 * video ad must close before the card opens, and if the ad fails only a toast is shown and the
 * card does not open.
 */
package com.bc.lmsp.routes.task;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bc.lmsp.R;
import com.bc.lmsp.common.MyCallBack;
import com.bc.lmsp.model.AdParam;
import com.bc.lmsp.model.ScratchCardDto;
import com.bc.lmsp.tt.utils.TToast;
import com.bc.lmsp.utils.AdUtils;
import com.bc.lmsp.utils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 刮刮卡进入列表item
 */
public class ScratchCardAdapter extends BaseAdapter {

    Activity activity;
    /**
     * The owner's list, held by reference: getCount reads its current size, so the owner changes
     * it in place and then calls notifyDataSetChanged.
     */
    List<ScratchCardDto> scratchCardList;

    /**
     * False until the owner sets it; it is read on each tap rather than when the row is built, so
     * a later load changes rows that are already shown.
     */
    boolean isShowAd;

    public ScratchCardAdapter(Activity activity, List<ScratchCardDto> scratchCardList) {
        this.activity = activity;
        this.scratchCardList = scratchCardList;
    }

    @Override
    public int getCount() {
        return scratchCardList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ScratchCardDto one = scratchCardList.get(position);
        ImageView ivFragScratchCardItem;
        TextView tvFragScratchCardAward;
        // A new row is inflated on every call, so the text, image and click handler are always
        // those of the card at this position.
        convertView = activity.getLayoutInflater().inflate(R.layout.fragment_scratch_card, null);
        ivFragScratchCardItem = convertView.findViewById(R.id.ivFragScratchCardItem);
        tvFragScratchCardAward = convertView.findViewById(R.id.tvFragScratchCardAward);
        Utils.setImageValue(activity, ivFragScratchCardItem, one.getCoverImg());
        tvFragScratchCardAward.setText("￥" + Utils.moneyFmt(one.getAmount(5)));

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores a second tap in quick succession, which would otherwise start a second
                // ad or open the card twice.
                if (Utils.isFastDoubleClick()) {
                    return;
                }

                if (isShowAd) {
                    MyCallBack mcbAfterFail = new MyCallBack() {
                        @Override
                        public void callback(JSONObject params) {
                            TToast.show(activity, "当前参与人数较多，请稍后重试");
                        }
                    };

                    // The card opens only after the video closes, and it is given the same id
                    // object as the path with no ad.
                    MyCallBack mcbAfterClose = new MyCallBack() {
                        @Override
                        public void callback(JSONObject params) {
                            JSONObject param = new JSONObject();
                            try {
                                param.put("id", one.getId());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Utils.goPage(activity, ScratchCard.class, param);
                        }
                    };
                    // This slot key is separate from the one the card screen uses for its own
                    // post-claim video.
                    AdParam adParam = new AdParam(activity, null, null, "scratch_card_extra_video");
                    adParam.setMcbAfterClose(mcbAfterClose);
                    adParam.setMcbAfterFail(mcbAfterFail);
                    AdUtils.loadVideoAd(adParam);
                } else {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("id", one.getId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Utils.goPage(activity, ScratchCard.class, params);
                }
            }
        });
        return convertView;
    }

    public boolean isShowAd() {
        return isShowAd;
    }

    public void setShowAd(boolean showAd) {
        isShowAd = showAd;
    }
}
