/*
 * Runs an invite screen with a share button and three tabs: ranking, my invites and invite
 * contributions. listViewChange highlights one tab, shows its list and fetches that tab's data the
 * first time it is picked. The ranking arrives in one request and gets a new adapter. The other
 * two tabs are paged: each loader asks Api for the next page, appends the rows to a list its
 * adapter already holds, and notifies the adapter. Scroll listeners ask for more near a list's
 * end, and busy flags plus the server count stop duplicate or surplus requests.
 */
package com.bc.lmsp.step;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bc.lmsp.R;
import com.bc.lmsp.common.MyCallBack;
import de.hdodenhof.circleimageview.CircleImageView;
import com.bc.lmsp.components.SharePopup;
import com.bc.lmsp.services.Api;
import com.bc.lmsp.utils.StatisticsUtils;
import com.bc.lmsp.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请好友
 */
public class Invite extends AppCompatActivity {
    /**
     * Holds this activity so anonymous listeners, callbacks and inner adapters can pass it to Api,
     * SharePopup, Utils and AQuery.
     */
    private AppCompatActivity mActivity;

    /**
     * Its scroll listener runs once and switches to the my invites tab.
     */
    ScrollView svInviteRoot;
    private ConstraintLayout clInviteWrap;

    private TextView tvShareBtn;
    private LinearLayout llZphb;//排行榜
    private LinearLayout llWdyq;//我的邀请
    private LinearLayout llYqgx;//邀请贡献

    private TextView tvZphb;//排行榜
    private TextView tvWdyq;//我的邀请
    private TextView tvYqgx;//邀请贡献

    private View vZphb;
    private View vWdyq;
    private View vYqgx;

    private ListView lvRanking;//排行榜
    private ListView lvMyInvite;//我的邀请
    private ListView lvInviteDetail;//邀请贡献

    private LinearLayout llRankingWrap; // 排行榜 wrap
    private LinearLayout llMyInviteWrap; // 我的邀请 wrap
    private LinearLayout llInviteDetailWrap; // 邀请贡献 wrap

    private LinearLayout llRankingEmpty;
    private LinearLayout llMyInviteEmpty;
    private LinearLayout llInviteDetailEmpty;

    private boolean initZphb = false; // 是否初始化 排行榜
    private boolean initWdyq = false; // 是否初始化 我的邀请
    private boolean initYqgx = false; // 是否初始化 邀请贡献

    private boolean doingWdyq = false; // 是否正在获取我的邀请数据
    private boolean doingYqgx = false; // 是否正在获取邀请贡献数据

    private int pageWdyq = 0; // 我的邀请当前加载页码
    private int pageYqgx = 0; // 邀请贡献当前加载页码

    private int pageSizeWdyq = 10; // 我的邀请每页加载条数
    private int pageSizeYqgx = 10; // 邀请贡献每页加载条数

    private int countWdyq = 0; // 我的邀请总条数
    private int countYqgx = 0; // 邀请贡献总条数

    /**
     * Both lists are handed to their adapters in render and then only appended to, so
     * notifyDataSetChanged shows the new rows; replacing a list object would detach it from its
     * adapter.
     */
    List<InviteDto> listWdyq = new ArrayList<>(); // 我的邀请 数据
    List<InviteDto> listYqgx = new ArrayList<>(); // 邀请贡献 数据

    MyAdapterWd myAdapterWd;
    MyAdapterYq myAdapterYq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before initView and bindEvent, because the listeners made there read mActivity.
        this.mActivity = this;
        setContentView(R.layout.activity_invite2);
        // The order matters: bindEvent needs the views found by initView, and render attaches the
        // adapters that loadUserList and loadInviteDetail later notify.
        initView();
        bindEvent();
        render();
    }

    /**
     * 初始化View
     */
    private void initView() {
        svInviteRoot = (ScrollView) findViewById(R.id.svInviteRoot);
        clInviteWrap = (ConstraintLayout) findViewById(R.id.clInviteWrap);

        tvShareBtn = (TextView) findViewById(R.id.tvShareBtn);
        llZphb = (LinearLayout) findViewById(R.id.llZphb);
        llWdyq = (LinearLayout) findViewById(R.id.llWdyq);
        llYqgx = (LinearLayout) findViewById(R.id.llYqgx);

        tvZphb = (TextView) findViewById(R.id.tvZphb);
        tvWdyq = (TextView) findViewById(R.id.tvWdyq);
        tvYqgx = (TextView) findViewById(R.id.tvYqgx);

        vZphb = findViewById(R.id.vZphb);
        vWdyq = findViewById(R.id.vWdyq);
        vYqgx = findViewById(R.id.vYqgx);

        lvRanking = (ListView) findViewById(R.id.lvRanking);
        lvMyInvite = (ListView) findViewById(R.id.lvMyInvite);
        lvInviteDetail = (ListView) findViewById(R.id.lvInviteDetail);

        llRankingWrap = (LinearLayout) findViewById(R.id.llRankingWrap);
        llMyInviteWrap = (LinearLayout) findViewById(R.id.llMyInviteWrap);
        llInviteDetailWrap = (LinearLayout) findViewById(R.id.llInviteDetailWrap);

        llRankingEmpty = (LinearLayout) findViewById(R.id.llRankingEmpty);
        llMyInviteEmpty = (LinearLayout) findViewById(R.id.llMyInviteEmpty);
        llInviteDetailEmpty = (LinearLayout) findViewById(R.id.llInviteDetailEmpty);
    }

    private void bindEvent() {
        tvShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click that Utils.isFastDoubleClick flags is dropped, so a quick double tap
                // does not open two popups.
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                SharePopup sharePopup = new SharePopup(mActivity);
                sharePopup.show();
            }
        });
        llZphb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                // Tab index 0 is the ranking, 1 is my invites and 2 is invite contributions,
                // matching the branches in listViewChange.
                listViewChange(0);
            }
        });
        llWdyq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                listViewChange(1);
            }
        });
        llYqgx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                listViewChange(2);
            }
        });
        // onScroll also runs when the list is laid out, not only when the user drags, so a short
        // list can start several loads in a row; loadUserList's busy flag and count check absorb
        // the repeats.
        lvMyInvite.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads the next page once the last visible row is within three rows of the end:
                // with 10 rows loaded and 5 visible starting at index 2, 2 + 5 = 7 >= 10 - 3, so a
                // request is sent.
                if (firstVisibleItem + visibleItemCount >= totalItemCount - 3) {
                    loadUserList();
                }
            }
        });
        lvInviteDetail.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem + visibleItemCount >= totalItemCount - 3) {
                    loadInviteDetail();
                }
            }
        });
        svInviteRoot.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // 页面滚动时显示我的邀请信息
                listViewChange(1);
                // The listener removes itself, so later scrolling never overrides the tab the user
                // picks.
                svInviteRoot.setOnScrollChangeListener(null);
            }
        });
    }

    /**
     * listView 联动
     */
    private void listViewChange(int pos) {
        // 修改 排行榜
        tvZphb.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        // All three tabs are reset to normal gray text, a hidden underline and a hidden list. Only
        // the branch that matches pos highlights one again, so a pos other than 0, 1 or 2 leaves
        // every list hidden.
        tvZphb.setTextColor(getResources().getColor(R.color.colorGrayForFont));
        vZphb.setVisibility(View.GONE);
        // 修改 我的邀请
        tvWdyq.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        tvWdyq.setTextColor(getResources().getColor(R.color.colorGrayForFont));
        vWdyq.setVisibility(View.GONE);
        // 修改 邀请贡献
        tvYqgx.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        tvYqgx.setTextColor(getResources().getColor(R.color.colorGrayForFont));
        vYqgx.setVisibility(View.GONE);
        // listView 显示隐藏
        llRankingWrap.setVisibility(View.GONE);
        llMyInviteWrap.setVisibility(View.GONE);
        llInviteDetailWrap.setVisibility(View.GONE);
        // 点击  排行榜
        if (pos == 0) {
            tvZphb.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            tvZphb.setTextColor(getResources().getColor(R.color.colorBlackForFont));
            vZphb.setVisibility(View.VISIBLE);
            // listView 显示隐藏
            llRankingWrap.setVisibility(View.VISIBLE);
            // 初始化数据
            if (!initZphb) {
                loadRank();
            }
        } else if (pos == 1) {
            tvWdyq.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            tvWdyq.setTextColor(getResources().getColor(R.color.colorBlackForFont));
            vWdyq.setVisibility(View.VISIBLE);
            llMyInviteWrap.setVisibility(View.VISIBLE);
            // The init flags are set only when a 200 reply arrives, so a first load that failed is
            // tried again the next time the tab is picked. Later pages of this tab come from the
            // scroll listener.
            if (!initWdyq) {
                loadUserList();
            }
        } else if (pos == 2) {
            tvYqgx.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            tvYqgx.setTextColor(getResources().getColor(R.color.colorBlackForFont));
            vYqgx.setVisibility(View.VISIBLE);
            llInviteDetailWrap.setVisibility(View.VISIBLE);
            if (!initYqgx) {
                loadInviteDetail();
            }
        }
    }

    /**
     * 页面渲染
     */
    private void render() {
        View clInviteWrapParent = (View) clInviteWrap.getParent();
        // Draws the parent of clInviteWrap and its children in a software layer instead of a
        // hardware one.
        clInviteWrapParent.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // 我的邀请 适配器
        myAdapterWd = new MyAdapterWd(mActivity, listWdyq);
        lvMyInvite.setAdapter(myAdapterWd);
        // 邀请贡献 适配器
        myAdapterYq = new MyAdapterYq(mActivity, listYqgx);
        lvInviteDetail.setAdapter(myAdapterYq);
    }

    /**
     * 排行榜 自定义类
     */
    private class MyAdapterPh extends BaseAdapter {
        /**
         * Unlike the other two adapters, this ranking adapter is not kept in a field; loadRank
         * builds a new one around each reply's list.
         */
        AppCompatActivity activity;
        List<InviteDto> dataList;
        AQuery aQuery;

        public MyAdapterPh(AppCompatActivity activity, List<InviteDto> dataList) {
            this.activity = activity;
            this.dataList = dataList;
            // One AQuery per adapter loads each row's avatar from its URL into the
            // CircleImageView.
            this.aQuery = new AQuery(activity);
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int i) {
            // Items and ids are not exposed: getItem gives null and every id is 0, so any click
            // handling must read dataList by position.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int pos, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call and the recycled view passed in is ignored, so
            // no stale content is reused.
            view = activity.getLayoutInflater().inflate(R.layout.fragment_invite_rank, null);
            CircleImageView ivInviteItemImg = view.findViewById(R.id.ivInviteItemImg);
            TextView tvInviteItemTxtFir = view.findViewById(R.id.tvInviteItemTxtFir);
            TextView tvInviteItemTxtSex = view.findViewById(R.id.tvInviteItemTxtSex);
            TextView tvInviteItemRight1 = view.findViewById(R.id.tvInviteItemRight1);
            InviteDto item = dataList.get(pos);
            String headImgUrl = item.getHeadImg();
            if (headImgUrl.startsWith("//")) {
                headImgUrl = "http:" + headImgUrl;
            }
            aQuery.id(ivInviteItemImg).image(headImgUrl);
            // The top three show "NO 1" to "NO 3" in red; for example, pos 4 shows "第5名" in black.
            if (pos == 0 || pos == 1 || pos == 2) {
                tvInviteItemTxtFir.setText("NO " + (pos + 1));
                tvInviteItemTxtFir.setTextColor(mActivity.getResources().getColor(R.color.colorRedForFont));
            } else {
                tvInviteItemTxtFir.setText("第" + (pos + 1) + "名");
                tvInviteItemTxtFir.setTextColor(mActivity.getResources().getColor(R.color.colorBlackForFont));
            }
            tvInviteItemTxtSex.setText(item.getUserName());
            // Appending "" turns the count into text; TextView.setText(int) would treat the number
            // as a string resource id.
            tvInviteItemRight1.setText(item.getInviteNum() + "");
            return view;
        }
    }

    /**
     * 我的邀请 自定义类
     */
    private class MyAdapterWd extends BaseAdapter {
        AppCompatActivity activity;
        List<InviteDto> dataList;
        AQuery aQuery;

        public MyAdapterWd(AppCompatActivity activity, List<InviteDto> dataList) {
            this.activity = activity;
            this.dataList = dataList;
            this.aQuery = new AQuery(activity);
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int pos, View view, ViewGroup viewGroup) {
            // Same row-building steps as the ranking adapter, with the name and createTime in a
            // different layout.
            view = activity.getLayoutInflater().inflate(R.layout.fragment_invite_wd, null);
            CircleImageView ivInviteItemImg = view.findViewById(R.id.ivInviteItemImg);
            TextView tvInviteItemTxtFir = view.findViewById(R.id.tvInviteItemTxtFir);
            TextView tvInviteItemRight1 = view.findViewById(R.id.tvInviteItemRight1);
            InviteDto item = dataList.get(pos);
            String headImgUrl = item.getHeadImg();
            if (headImgUrl.startsWith("//")) {
                headImgUrl = "http:" + headImgUrl;
            }
            aQuery.id(ivInviteItemImg).image(headImgUrl);
            tvInviteItemTxtFir.setText(item.getUserName());
            // createTime is shown exactly as the server string, with no date formatting.
            tvInviteItemRight1.setText(item.getCreateTime());
            return view;
        }
    }

    /**
     * 邀请贡献 自定义类
     */
    private class MyAdapterYq extends BaseAdapter {
        AppCompatActivity activity;
        List<InviteDto> dataList;
        AQuery aQuery;

        public MyAdapterYq(AppCompatActivity activity, List<InviteDto> dataList) {
            this.activity = activity;
            this.dataList = dataList;
            this.aQuery = new AQuery(activity);
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int pos, View view, ViewGroup viewGroup) {
            view = activity.getLayoutInflater().inflate(R.layout.fragment_invite_gx, null);
            CircleImageView ivInviteItemImg = view.findViewById(R.id.ivInviteItemImg);
            TextView tvInviteItemTxtFir = view.findViewById(R.id.tvInviteItemTxtFir);
            TextView tvInviteItemTxtSex = view.findViewById(R.id.tvInviteItemTxtSex);
            TextView tvInviteItemRight1 = view.findViewById(R.id.tvInviteItemRight1);
            TextView tvInviteItemRight2 = view.findViewById(R.id.tvInviteItemRight2);
            InviteDto item = dataList.get(pos);
            String headImgUrl = item.getHeadImg();
            if (headImgUrl.startsWith("//")) {
                headImgUrl = "http:" + headImgUrl;
            }
            aQuery.id(ivInviteItemImg).image(headImgUrl);
            tvInviteItemTxtFir.setText(item.getUserName());
            // The commission is formatted by Utils.moneyFmt and shown with a leading "+".
            tvInviteItemRight1.setText("+" + Utils.moneyFmt(item.getInviterCommission()));
            tvInviteItemRight2.setText(item.getCreateTime());
            return view;
        }
    }

    /**
     * 获取排行榜数据
     */
    private void loadRank() {
        JSONObject data = new JSONObject();
        // Sends an empty JSON body; the ranking has no paging, so one reply holds every row.
        Api.recordInviterUserNumRank(data, mActivity, new MyCallBack() {
            @Override
            public void callback(JSONObject result) {
                try {
                    // Only code 200 counts as success. Other codes go to Utils.showError and leave
                    // initZphb false, so the ranking tab reloads when it is selected again.
                    if (result.getInt("code") == 200) {
                        JSONArray list = result.getJSONArray("data");

                        // An empty array hides the list and shows the empty view. initZphb is
                        // still set, so an empty ranking is not fetched again.
                        if (list.length() > 0) {
                            List<InviteDto> inviteRankList = new ArrayList<>();
                            for (int i = 0; i < list.length(); i++) {
                                inviteRankList.add(new InviteDto(list.getJSONObject(i)));
                            }
                            // 排行榜 适配器
                            MyAdapterPh rankingAdapter = new MyAdapterPh(mActivity, inviteRankList);
                            // Setting a new adapter replaces any earlier ranking rows instead of
                            // adding to them.
                            lvRanking.setAdapter(rankingAdapter);
                            lvRanking.setVisibility(View.VISIBLE);
                            llRankingEmpty.setVisibility(View.GONE);
                        } else {
                            lvRanking.setVisibility(View.GONE);
                            llRankingEmpty.setVisibility(View.VISIBLE);
                        }

                        initZphb = true;
                    } else {
                        Utils.showError(mActivity, result);
                    }
                } catch (JSONException e) {
                    StatisticsUtils.doException(mActivity, e);
                }
            }
        });
    }

    /**
     * 获取 我的邀请 数据
     */
    private void loadUserList() {
        // Only one my-invites request may be in flight; the scroll listener can call this many
        // times per second.
        if (doingWdyq) {
            return;
        }
        // Stops once the pages loaded go past the count. With count 25 and page size 10, pages 1,
        // 2 and 3 are fetched, then 30 > 25 stops it. With count 20, page 3 is still asked for,
        // since 20 > 20 is false. A first reply with count 0 stops after page 1. Before any
        // request page is 0, so the check is skipped.
        if (pageSizeWdyq * pageWdyq > countWdyq && pageWdyq > 0) {
            return;
        }
        // The page number goes up before the request is sent; a failed or non-200 reply rolls it
        // back, so the next load asks for that page again.
        pageWdyq++;
        JSONObject data = new JSONObject();
        try {
            // Pages are numbered from 1, because the increment runs before the first put.
            data.put("page", pageWdyq);
            data.put("pageSize", pageSizeWdyq);
        } catch (JSONException e) {
            StatisticsUtils.doException(mActivity, e);
        }
        // Set before Api is called so that scroll events during the request are ignored.
        doingWdyq = true;
        Api.recordInviteeUserList(data, mActivity, new MyCallBack() {
            @Override
            public void callback(JSONObject result) {
                // Cleared first, before parsing, so a malformed reply does not block later loads.
                doingWdyq = false;
                try {
                    if (result.getInt("code") == 200) {
                        JSONObject data = result.getJSONObject("data");
                        // The count is overwritten on each reply and feeds the stop check at the
                        // top of this method.
                        countWdyq = data.getInt("count");
                        if (countWdyq > 0) {
                            JSONArray list = data.getJSONArray("rows");
                            for (int i = 0; i < list.length(); i++) {
                                // Rows are appended, so pages build up in order in the shared
                                // list.
                                listWdyq.add(new InviteDto(list.getJSONObject(i)));
                            }
                            myAdapterWd.notifyDataSetChanged();
                            lvMyInvite.setVisibility(View.VISIBLE);
                            llMyInviteEmpty.setVisibility(View.GONE);
                        } else {
                            lvMyInvite.setVisibility(View.GONE);
                            llMyInviteEmpty.setVisibility(View.VISIBLE);
                        }
                        // Marks the tab loaded even when the count is 0, so an empty list is not
                        // fetched again on tab switches.
                        initWdyq = true;
                    } else {
                        pageWdyq--;
                        Utils.showError(mActivity, result);
                    }
                } catch (JSONException e) {
                    StatisticsUtils.doException(mActivity, e);
                }
            }
        });
    }

    /**
     * 获取 邀请贡献 数据
     */
    private void loadInviteDetail() {
        // Same busy guard as my invites, with its own flag, so both tabs can load at the same
        // time.
        if (doingYqgx) {
            return;
        }
        // Same stop rule: with count 15, pages 1 and 2 are fetched and 20 > 15 stops the third.
        if (pageSizeYqgx * pageYqgx > countYqgx && pageYqgx > 0) {
            return;
        }
        // The page number goes up before the request; a failed reply rolls it back, so a failed
        // page is requested again.
        pageYqgx++;
        JSONObject data = new JSONObject();
        try {
            data.put("page", pageYqgx);
            data.put("pageSize", pageSizeYqgx);
        } catch (JSONException e) {
            StatisticsUtils.doException(mActivity, e);
        }
        doingYqgx = true;
        Api.recordInviteeCommissionList(data, mActivity, new MyCallBack() {
            @Override
            public void callback(JSONObject result) {
                // Cleared before parsing, so a parse error still lets the next scroll retry.
                doingYqgx = false;
                try {
                    if (result.getInt("code") == 200) {
                        JSONObject data = result.getJSONObject("data");
                        // Replaces the stored count each time; an empty result shows the empty
                        // view and still sets initYqgx.
                        countYqgx = data.getInt("count");
                        if (countYqgx > 0) {
                            JSONArray list = data.getJSONArray("rows");
                            for (int i = 0; i < list.length(); i++) {
                                // Appended to the list held by myAdapterYq, which the notify on
                                // the next line then displays.
                                listYqgx.add(new InviteDto(list.getJSONObject(i)));
                            }
                            myAdapterYq.notifyDataSetChanged();
                            lvInviteDetail.setVisibility(View.VISIBLE);
                            llInviteDetailEmpty.setVisibility(View.GONE);
                        } else {
                            lvInviteDetail.setVisibility(View.GONE);
                            llInviteDetailEmpty.setVisibility(View.VISIBLE);
                        }
                        initYqgx = true;
                    } else {
                        pageYqgx--;
                        Utils.showError(mActivity, result);
                    }
                } catch (JSONException e) {
                    StatisticsUtils.doException(mActivity, e);
                }
            }
        });
    }

    /**
     * 邀请 自定义类
     * 排行榜  ： userId 用户id  inviteNum 邀请人数
     * 我的邀请 ： userId 用户id  userName 用户名 headImg 头像 createTime 创建时间
     * 邀请贡献 ： userId 用户id    userName 用户名 inviterCommission 用户赚的金额  headImg 头像 createTime 创建时间
     */
    private class InviteDto {
        /**
         * One row type serves all three tabs; each field stays at its Java default (0 or null)
         * when the JSON lacks its key.
         */
        long userId;
        String userName;
        String headImg;
        int inviteNum;
        int inviterCommission;
        String createTime;

        public InviteDto(JSONObject json) {
            try {
                // Keys are read in this order; if one read throws, the fields after it keep their
                // defaults.
                if (json.has("userId")) this.userId = json.getLong("userId");
                if (json.has("inviteNum")) this.inviteNum = json.getInt("inviteNum");
                if (json.has("inviterCommission"))
                    this.inviterCommission = json.getInt("inviterCommission");
                if (json.has("userName")) this.userName = json.getString("userName");
                if (json.has("headImg")) this.headImg = json.getString("headImg");
                if (json.has("createTime")) this.createTime = json.getString("createTime");
            } catch (Exception e) {
                // The error is reported and the object is still built with whatever fields were
                // set before the failure.
                StatisticsUtils.doException(mActivity, e);
            }
        }

        public int getInviteNum() {
            return inviteNum;
        }

        public int getInviterCommission() {
            return inviterCommission;
        }

        public String getUserName() {
            return userName;
        }

        public String getHeadImg() {
            return headImg;
        }

        public String getCreateTime() {
            return createTime;
        }
    }
}
