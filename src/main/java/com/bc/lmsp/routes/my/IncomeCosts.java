/*
 * Shows the user's earnings screen: totals at the top and a paged list of income/cost records
 * grouped by month. onCreate wires the ListView to an IncomeCostAdapter over the shared list field
 * and adds a scroll listener that calls loadData near the bottom. onStart calls loadData,
 * rendBalance and loadSwitch each time the screen becomes visible. loadData keeps page, count and
 * doing as shared paging state, and uses monthMap to add a month header entry the first time each
 * month appears. rendBalance fills the balance views from Api.accountInfo, and loadSwitch hides
 * the withdraw button when the server's withdraw switch is 2.
 */
package com.bc.lmsp.routes.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bc.lmsp.R;
import com.bc.lmsp.common.MyCallBack;
import com.bc.lmsp.model.IncomeCost;
import com.bc.lmsp.model.UserAccountDto;
import com.bc.lmsp.services.Api;
import com.bc.lmsp.services.WindowService;
import com.bc.lmsp.utils.StatisticsUtils;
import com.bc.lmsp.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* 我的收益
* */
public class IncomeCosts extends AppCompatActivity {

    private TextView tvBottomAll;
    private TextView tvAllCoinNum;
    private TextView tvIncomeCostsJbNum;
    private TextView tvIncomeCostsJbMoney;
    private TextView tvTodayCoinNum;
    private TextView tvGoWithdrawBtn;
    private ListView listView;
    private TextView tvGoZhuanZhuan;
    private TextView tvGoWithdrawFlow;

    private AppCompatActivity mActivity;
    /**
     * Number of the last page requested: 0 before the first load, and incremented before each
     * request.
     */
    private int page = 0;
    private int pageSize = 10;
    /**
     * Total record count reported by the server, used to stop paging.
     */
    private int count = 0;
    /**
     * True while an incomeList request is in flight; loadData returns at once while it is set, so
     * scroll events can't stack requests.
     */
    private boolean doing = false;
    private IncomeCostAdapter adapter;
    private List<IncomeCost> list = new ArrayList<>();
    /**
     * Month labels that already have a header entry, so each month gets a single header even
     * across pages.
     */
    private Map<String, Boolean> monthMap = new HashMap<>();
    private UserAccountDto account = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;

        setContentView(R.layout.activity_income_costs2);
        tvAllCoinNum = (TextView) findViewById(R.id.tvAllCoinNum);
        tvIncomeCostsJbNum = (TextView) findViewById(R.id.tvIncomeCostsJbNum);
        tvGoWithdrawBtn = (TextView) findViewById(R.id.tvGoWithdrawBtn);
        listView = (ListView) findViewById(R.id.lvIncomeCostsData);
        tvBottomAll = (TextView) findViewById(R.id.tvBottomAll);
        tvGoZhuanZhuan = (TextView) findViewById(R.id.tvGoZhuanZhuan);
        tvIncomeCostsJbMoney = (TextView) findViewById(R.id.tvIncomeCostsJbMoney);
        tvTodayCoinNum= (TextView) findViewById(R.id.tvTodayCoinNum);
        tvGoWithdrawFlow = (TextView) findViewById(R.id.tvGoWithdrawFlow);

        adapter = new IncomeCostAdapter(getLayoutInflater(), list);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads when the last visible row is within three of the end. For example, with 10
                // items, first visible 4 and 4 visible, 8 >= 7 triggers a load. This check runs on
                // every scroll callback, so loadData's guards prevent duplicate requests.
                if(firstVisibleItem + visibleItemCount >= totalItemCount-3){
                    loadData();
                }
            }
        });
        tvGoWithdrawBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Utils.isFastDoubleClick()) return;
                Utils.goWithdraw(mActivity);
            }
        });
        tvGoWithdrawFlow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Utils.isFastDoubleClick()) return;
                Utils.goPage(mActivity, WithdrawFlow.class);
            }
        });
        tvGoZhuanZhuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Utils.isFastDoubleClick()) return;
                Intent intent = new Intent("com.bc.lmsp.routes.TabActivity.setCurrentItem");
                intent.putExtra("index", 2);
                mActivity.sendBroadcast(intent);
                mActivity.finish();
            }
        });

    }


    @Override
    protected void onStart() {
        super.onStart();
        WindowService.setFull(mActivity);
        // These run on every onStart, so returning to the screen refreshes the balances and the
        // switch, and loadData continues from the current page rather than restarting.
        loadData();
        rendBalance();
        loadSwitch();
    }

    public void loadData(){
        if(doing) return;
        // Stops once the fetched pages cover count. With pageSize 10 and count 15, after page 2
        // the check is 20 > 15, so no more requests go out; page > 0 lets the first load through
        // before count is known.
        if(page*pageSize > count && page > 0) return ;
        // The page is advanced before the request; a failed response takes it back, so the next
        // load asks for that page again.
        page++;
        JSONObject jo = new JSONObject();
        try {
            jo.put("page", page);
            jo.put("pageSize", pageSize);

            doing = true;
            Api.incomeList(jo, this, new MyCallBack() {
                @Override
                public void callback(JSONObject jsonObject) {
                    // Cleared before parsing, so a parse failure doesn't leave later loads
                    // blocked.
                    doing = false;
                    try {
                        if (jsonObject.getInt("code") == 200) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            count = data.getInt("count");
                            JSONArray arr = data.getJSONArray("rows");
                            for(int i = 0; i < arr.length(); i++){
                                JSONObject jo = arr.getJSONObject(i);
                                String groupMonth = "";
                                String itemDate = "";
                                // createTime is split on a space into date and time, and the date
                                // on dashes into year, month and day. Year and month build the
                                // group label, and month and day build the item date.
                                String days[] = jo.getString("createTime").split(" ");
                                String days_ymd[] = days[0].split("-");
                                groupMonth = days_ymd[0]+"年"+days_ymd[1]+"月";
                                itemDate = days_ymd[1]+"/"+days_ymd[2];

                                //每个月拆成一组
                                if(monthMap.get(groupMonth) == null ){
                                    list.add(new IncomeCost(jo.getString("bizNo"), groupMonth));
                                    monthMap.put(groupMonth, true);
                                }
                                // Without a time part the row shows 00:00; otherwise it shows the
                                // first five characters of the time part.
                                String time = days.length>1?days[1].substring(0, 5):"00:00";
                                list.add(new IncomeCost(jo.getString("bizNo"), itemDate
                                        , time
                                        , jo.getString("descn")
                                        , jo.getString("amount")
                                        , jo.getInt("amountType")
                                ));
                            }
                            // The adapter shares list, so notifying it is enough to show the
                            // appended rows.
                            adapter.notifyDataSetChanged();
                        } else {
                            // Rolls back the pre-incremented page so a later scroll asks for it
                            // again.
                            page--;
                            Utils.showError(mActivity, jsonObject);
                        }

                    } catch (JSONException e) {
                        // A malformed row stops the loop; rows added before it stay in list, but
                        // notifyDataSetChanged is skipped for this batch.
                        StatisticsUtils.doException(mActivity, e);
                    }
                }
            });
        } catch (JSONException e) {
            StatisticsUtils.doException(mActivity, e);
        }
    }

    private void rendBalance(){
        JSONObject jo = new JSONObject();
        try {
            // Requests the totals named todayJb, jbIncome and cashIncome along with the account
            // info.
            jo.put("totalFields", "todayJb,jbIncome,cashIncome");
        } catch (JSONException e) {
            StatisticsUtils.doException(mActivity, e);
        }
        Api.accountInfo(jo, this, new MyCallBack() {
            @Override
            public void callback(JSONObject jo) {
                //账号数据
                if(Utils.isHttpOk(jo)){
                    account = new UserAccountDto(jo);
                    // Cash income fills both the top total and the highlighted sentence at the
                    // bottom.
                    tvAllCoinNum.setText(Utils.moneyFmt(account.getCashIncome()));
                    tvBottomAll.setText(Html.fromHtml("已累计赚到<font color=\"#fe5a48\">"+Utils.moneyFmt(account.getCashIncome())+"元</font>"));
                    tvIncomeCostsJbNum.setText(Utils.numberFmt(account.getJbBalance()));
                    // The approximate cash value shows only when the conversion amount is
                    // positive; otherwise the label is cleared, so zero shows nothing.
                    if(account.getConversionAmount() > 0){
                        tvIncomeCostsJbMoney.setText("≈"+Utils.moneyFmt(account.getConversionAmount())+"元");
                    }else{
                        tvIncomeCostsJbMoney.setText("");
                    }
                    tvTodayCoinNum.setText(Utils.numberFmt(account.getTodayJb()));
                }
            }
        });
    }

    void loadSwitch(){
        JSONObject jo = new JSONObject();
        try {
            jo.put("switch", "switch_withdraw");
        } catch (JSONException e) {
            StatisticsUtils.doException(mActivity, e);
        }
        Api.searchPackageSwitch(jo, mActivity, new MyCallBack() {
            @Override
            public void callback(JSONObject jo) {
                try {
                    if(jo.getInt("code") == 200){
                        // A data value of 2 hides the withdraw button; any other value leaves its
                        // visibility unchanged, so this code never shows it again.
                        if(jo.getInt("data") == 2)   tvGoWithdrawBtn.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    StatisticsUtils.doException(mActivity, e);
                }
            }
        });
    }
}
