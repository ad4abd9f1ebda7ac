/*
 * Shows the withdrawal records page by page. onStart asks for the first page and each scroll near
 * the end asks for the next; doing prevents requests from overlapping, and page, pageSize and
 * count decide when loading stops. Each successful reply appends its rows to list and redraws the
 * list. The adapter reads the amount, time and status straight from the raw JSON rows.
 */
package com.bc.lmsp.routes.my;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bc.lmsp.R;
import com.bc.lmsp.common.MyCallBack;
import com.bc.lmsp.services.Api;
import com.bc.lmsp.services.WindowService;
import com.bc.lmsp.utils.StatisticsUtils;
import com.bc.lmsp.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现记录
 * Paged list of the user's withdrawals, loaded as the list scrolls, as IncomeCosts does.
 */
public class WithdrawFlow extends AppCompatActivity {

    private ListView listView;

    private AppCompatActivity mActivity;
    /**
     * Number of the last page requested; it is 0 before the first request, so the first request
     * sends page 1.
     */
    private int page = 0;
    private int pageSize = 10;
    /**
     * Total number of rows the server reports, updated from each successful reply.
     */
    private int count = 0;
    /**
     * True from sending a request until its reply arrives, so scroll events fired in between are
     * ignored.
     */
    private boolean doing = false;
    private List<JSONObject> list = new ArrayList<>();
    private FlowAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;

        setContentView(R.layout.activity_withdraw_flow);
        listView = (ListView) findViewById(R.id.lvWithdrawFlow);
        listView.setEmptyView(findViewById(R.id.tvWithdrawFlowEmpty));

        adapter = new FlowAdapter();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads ahead when the last visible row is within three of the end.
                if(firstVisibleItem + visibleItemCount >= totalItemCount-3){
                    loadData();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        WindowService.setFull(mActivity);
        // onStart runs again each time the screen comes back to the front, and loadData then
        // continues from the next page rather than starting over, so the rows already shown stay.
        loadData();
    }

    public void loadData(){
        if(doing) return;
        // Stops once the loaded pages cover the total.
        if(page*pageSize >= count && page > 0) return ;
        // page is raised before the request is sent, so the request names the next page; the error
        // branch lowers it again.
        page++;
        JSONObject jo = new JSONObject();
        try {
            jo.put("page", page);
            jo.put("pageSize", pageSize);
        } catch (JSONException e) {
            StatisticsUtils.doException(mActivity, e);
        }
        doing = true;
        Api.accountWithdrawList(jo, mActivity, new MyCallBack() {
            @Override
            public void callback(JSONObject jsonObject) {
                // Cleared before parsing, so a reply that fails to parse still lets a later scroll
                // send a request.
                doing = false;
                try {
                    if (jsonObject.getInt("code") == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        count = data.getInt("count");
                        JSONArray arr = data.getJSONArray("rows");
                        for(int i = 0; i < arr.length(); i++){
                            // Rows are appended and never replaced, so they build up in the order
                            // the pages were requested.
                            list.add(arr.getJSONObject(i));
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // a failed page is asked for again by the next load
                        page--;
                        Utils.showError(mActivity, jsonObject);
                    }
                } catch (JSONException e) {
                    StatisticsUtils.doException(mActivity, e);
                }
            }
        });
    }

    /**
     * One row per withdrawal: amount in yuan, its time and the server's status text.
     */
    private class FlowAdapter extends BaseAdapter {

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
            return 0;
        }

        @Override
        public View getView(int pos, View view, ViewGroup viewGroup) {
            // Inflated fresh for every row. A row missing amount, createTime or statusDescn stops
            // filling at that key, and the text views after it keep the layout's text.
            view = getLayoutInflater().inflate(R.layout.fragment_withdraw_flow, null);
            JSONObject row = list.get(pos);
            try {
                ((TextView)view.findViewById(R.id.tvWithdrawFlowItemAmount)).setText("提现" + Utils.moneyFmt(row.getInt("amount")) + "元");
                ((TextView)view.findViewById(R.id.tvWithdrawFlowItemTime)).setText(row.getString("createTime"));
                ((TextView)view.findViewById(R.id.tvWithdrawFlowItemStatus)).setText(row.getString("statusDescn"));
            } catch (JSONException e) {
                StatisticsUtils.doException(mActivity, e);
            }
            return view;
        }
    }
}
