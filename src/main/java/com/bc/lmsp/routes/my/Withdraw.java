/*
 * Runs the withdraw screen. It loads the offered amounts once when created and the balance each
 * time it starts, and shows the amounts in a grid where a tap moves the choice. The button sends
 * the chosen amount and its privilege id, then reloads the balance. The fields list, selected and
 * adapter are shared by the grid click, the load callback, the withdraw step and the adapter's
 * drawing. A separate screen, opened from tvWithdrawFlow, lists past withdrawals.
 */
package com.bc.lmsp.routes.my;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.bc.lmsp.R;
import com.bc.lmsp.common.MyCallBack;
import com.bc.lmsp.components.LoadingDialog;
import com.bc.lmsp.model.AmountInfo;
import com.bc.lmsp.model.UserAccountDto;
import com.bc.lmsp.services.Api;
import com.bc.lmsp.services.WindowService;
import com.bc.lmsp.tt.utils.TToast;
import com.bc.lmsp.utils.StatisticsUtils;
import com.bc.lmsp.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现
 * Shows the cash balance and the amount under review (account info), the amounts the server offers
 * (amountMsg), and withdraws the chosen one.
 */
public class Withdraw extends AppCompatActivity {

    private TextView tvWithdrawBalance;
    private TextView tvWithdrawAudit;
    private GridView gvWithdrawAmount;
    private TextView tvWithdrawBtn;
    private TextView tvWithdrawFlow;

    /**
     * Kept so that the anonymous callbacks can pass the activity to Api, Utils and the toasts.
     */
    private AppCompatActivity mActivity;
    /**
     * Filled only by loadAmounts and empty until that reply arrives, a case doWithdraw checks for.
     */
    private List<AmountInfo> list = new ArrayList<>();
    /**
     * Index of the chosen amount in list; the first one is chosen when the amounts arrive.
     */
    private int selected = 0;
    private AmountAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;

        setContentView(R.layout.activity_withdraw);
        tvWithdrawBalance = (TextView) findViewById(R.id.tvWithdrawBalance);
        tvWithdrawAudit = (TextView) findViewById(R.id.tvWithdrawAudit);
        gvWithdrawAmount = (GridView) findViewById(R.id.gvWithdrawAmount);
        tvWithdrawBtn = (TextView) findViewById(R.id.tvWithdrawBtn);
        tvWithdrawFlow = (TextView) findViewById(R.id.tvWithdrawFlow);

        adapter = new AmountAdapter();
        gvWithdrawAmount.setAdapter(adapter);
        // A tap only records the position and redraws, so getView repaints both the old and the
        // new choice; nothing is sent yet.
        gvWithdrawAmount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                selected = position;
                adapter.notifyDataSetChanged();
            }
        });
        tvWithdrawBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap that Utils.isFastDoubleClick reports as too quick is ignored.
                if(Utils.isFastDoubleClick()) return;
                doWithdraw();
            }
        });
        tvWithdrawFlow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Utils.isFastDoubleClick()) return;
                Utils.goPage(mActivity, WithdrawFlow.class);
            }
        });

        // The amounts are loaded only here, while the balance is loaded in onStart, so coming back
        // from the record screen refreshes the balance but not the amounts.
        loadAmounts();
    }

    @Override
    protected void onStart() {
        super.onStart();
        WindowService.setFull(mActivity);
        rendBalance();
    }

    /**
     * A reply that Utils.isHttpOk rejects leaves both balance views unchanged, and no error is
     * shown.
     */
    private void rendBalance(){
        Api.accountInfo(mActivity, new MyCallBack() {
            @Override
            public void callback(JSONObject jo) {
                if(Utils.isHttpOk(jo)){
                    UserAccountDto account = new UserAccountDto(jo);
                    tvWithdrawBalance.setText(Utils.moneyFmt(account.getCashBalance()));
                    // The amount under review is shown only while there is one.
                    if(account.getAuditWithdrawCash() > 0){
                        tvWithdrawAudit.setText("审核中 " + Utils.moneyFmt(account.getAuditWithdrawCash()) + "元");
                        tvWithdrawAudit.setVisibility(View.VISIBLE);
                    }else{
                        tvWithdrawAudit.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void loadAmounts(){
        Api.accountWithdrawAmountMsg(new JSONObject(), mActivity, new MyCallBack() {
            @Override
            public void callback(JSONObject jo) {
                try {
                    // Any code other than 200 shows the server's error and keeps the old list; a
                    // JSONException from a missing key goes to StatisticsUtils.doException.
                    if(jo.getInt("code") == 200){
                        JSONArray arr = jo.getJSONArray("data");
                        list.clear();
                        for(int i = 0; i < arr.length(); i++){
                            list.add(new AmountInfo(arr.getJSONObject(i)));
                        }
                        // The choice resets to the first amount, so that selected cannot point
                        // past the end of a shorter new list.
                        selected = 0;
                        adapter.notifyDataSetChanged();
                    }else{
                        Utils.showError(mActivity, jo);
                    }
                } catch (JSONException e) {
                    StatisticsUtils.doException(mActivity, e);
                }
            }
        });
    }

    private void doWithdraw(){
        // Before the amounts arrive, or when the server offered none, the button does nothing.
        if(list.isEmpty()) return;
        AmountInfo amountInfo = list.get(selected);
        JSONObject jo = new JSONObject();
        // If putting a key fails, the exception is reported and the request is still sent with
        // whatever keys were already put.
        try {
            jo.put("amount", amountInfo.getAmount());
            jo.put("userPrivilegeId", amountInfo.getUserPrivilegeId());
        } catch (JSONException e) {
            StatisticsUtils.doException(mActivity, e);
        }
        // Final so the callback can reach it; it is dismissed on both the success path and the
        // error path.
        final LoadingDialog loadingDialog = new LoadingDialog(mActivity);
        Api.accountWithdraw(jo, mActivity, new MyCallBack() {
            @Override
            public void callback(JSONObject jo) {
                loadingDialog.dismiss();
                if(Utils.isHttpOk(jo)){
                    // optString returns an empty string for a missing key, so a reply with no
                    // message shows the fixed text 提现申请已提交.
                    String msg = jo.optString("message");
                    TToast.show(mActivity, Utils.isEmpty(msg) ? "提现申请已提交" : msg);
                    // Only the balance is reloaded; the grid keeps the amounts it already had and
                    // the same choice.
                    rendBalance();
                }else{
                    Utils.showError(mActivity, jo);
                }
            }
        });
    }

    /**
     * One cell per amount: the amount in yuan and the server's note for it; the chosen cell is red.
     */
    private class AmountAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every item reports id 0; the click listener works from the position, never the id.
            return 0;
        }

        @Override
        public View getView(int pos, View view, ViewGroup viewGroup) {
            // A new cell is inflated on every call instead of reusing view, so each cell's
            // background and colours are set from scratch.
            view = getLayoutInflater().inflate(R.layout.fragment_withdraw_amount, null);
            AmountInfo amountInfo = list.get(pos);
            TextView tvAmount = view.findViewById(R.id.tvWithdrawAmountItemNum);
            TextView tvDescn = view.findViewById(R.id.tvWithdrawAmountItemDescn);
            tvAmount.setText(Utils.moneyFmt(amountInfo.getAmount()) + "元");
            tvDescn.setText(Utils.isEmpty(amountInfo.getDescn()) ? "" : amountInfo.getDescn());
            // The chosen cell gets the red border and white text, the rest the gray background and
            // dark text; e.g. with selected 1, cell 1 is red while cells 0 and 2 are gray.
            boolean isSelected = pos == selected;
            view.setBackgroundResource(isSelected ? R.drawable.border_red2 : R.drawable.btn_bg_gray);
            int color = getResources().getColor(isSelected ? R.color.white : R.color.colorBlackForFont);
            tvAmount.setTextColor(color);
            tvDescn.setTextColor(color);
            return view;
        }
    }
}
