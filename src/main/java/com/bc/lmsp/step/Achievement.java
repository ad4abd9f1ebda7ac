/*
 * Shows the user's achievements. Each onStart fetches the list through Api.accomplishmentList, and
 * the callback parses it into GroupDto objects in groupDtoList. render then rebuilds the header
 * counts and one card per group, each holding a three-column RecyclerView fed by MyAdapter.
 * Tapping an item packs its fields into JSON and opens AchievementResult with it. Because loading
 * repeats on every onStart, coming back from the detail screen refreshes the counts and rebinds
 * the grids.
 */
package com.bc.lmsp.step;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bc.lmsp.R;
import com.bc.lmsp.common.MyCallBack;
import com.bc.lmsp.model.AchieveDto;
import com.bc.lmsp.services.Api;
import com.bc.lmsp.services.WindowService;
import com.bc.lmsp.utils.StatisticsUtils;
import com.bc.lmsp.utils.Utils;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成就
 */

public class Achievement extends AppCompatActivity {

    /**
     * 成就组
     */
    private class GroupDto {
        private String name;
        private List<AchieveDto> list;

        public GroupDto() {
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<AchieveDto> getList() {
            return list;
        }

        public void setList(List<AchieveDto> list) {
            this.list = list;
        }
    }

    /**
     * 成就列表数据适配器
     */
    private class MyAdapter extends RecyclerView.Adapter {

        //数据列表
        private List<AchieveDto> dataList;
        private AppCompatActivity activity;

        public MyAdapter(List<AchieveDto> dataList, AppCompatActivity activity) {
            this.dataList = dataList;
            this.activity = activity;
        }

        /**
         * 设置视图
         *
         * @param parent   视图根
         * @param viewType 视图类型
         * @return 视图
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // With a null parent, the root's layout attributes from fragment_achie_small are not
            // applied to the grid cell.
            View v = activity.getLayoutInflater().inflate(R.layout.fragment_achie_small, null);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final AchieveDto data = dataList.get(position);
            final MyViewHolder myh = (MyViewHolder) holder;
            String url = data.getIcon();
            // An icon URL that begins with // has no scheme, so http: is put in front before the
            // image loader fetches it.
            if (url.startsWith("//")) {
                url = "http:" + url;
            }
            Utils.setImageValue(mActivity, myh.ivAchieSmallImg, url);//图片

            myh.tvAchieSmallName.setText(data.getName());

            myh.tvAchieSmallCoin.setText("+" + data.getAmount() + "金币");

            ColorMatrix cm = new ColorMatrix();
            // State 0 shows the icon in greyscale (saturation 0) with grey coin text on white; any
            // other state keeps full colour and the green background.
            if (data.getState() == 0) {//未完成
                cm.setSaturation(0);
                myh.tvAchieSmallCoin.setBackgroundColor(getResources().getColor(R.color.white));
                myh.tvAchieSmallCoin.setTextColor(getResources().getColor(R.color.colorGrayForFont));
                myh.parent.setOnClickListener(null);
            } else {
                cm.setSaturation(1);
                myh.tvAchieSmallCoin.setBackgroundResource(R.drawable.btn_bg_green2);
                myh.tvAchieSmallCoin.setTextColor(getResources().getColor(R.color.white));
            }
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
            myh.ivAchieSmallImg.setColorFilter(filter);


            // The adjusted URL is copied into a final local so the click handler passes on the
            // same absolute URL the cell shows.
            final String url2 = url;
            myh.parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Utils.isFastDoubleClick()) {//防止双击
                        return;
                    }
                    JSONObject json = new JSONObject();
                    try {
                        json.put("url", url2);
                        json.put("name", data.getName());
                        // The key is spelled "amout", which is the spelling AchievementResult
                        // reads back, so the two must change together.
                        json.put("amout", data.getAmount());
                        json.put("descn", data.getDescn());
                        json.put("state", data.getState());
                        json.put("id", data.getId());
                        json.put("doneTime", data.getDoneTime());
                    } catch (JSONException e) {
                        StatisticsUtils.doException(mActivity, e);
                    }
                    Utils.goPage(mActivity, AchievementResult.class, json);
                    // The listener removes itself after opening the detail screen, so further taps
                    // on this cell do nothing until onStart reloads and render builds new
                    // adapters.
                    myh.parent.setOnClickListener(null);
                }
            });

        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        private MyCallBack mcbAfter;//回调函数
    }

    /**
     * 成就列表视图组件
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivAchieSmallImg;//图片
        public TextView tvAchieSmallName;//名称
        public TextView tvAchieSmallCoin;//金币
        public View parent;

        public MyViewHolder(View view) {
            super(view);
            ivAchieSmallImg = view.findViewById(R.id.ivAchieSmallImg);
            tvAchieSmallName = view.findViewById(R.id.tvAchieSmallName);
            tvAchieSmallCoin = view.findViewById(R.id.tvAchieSmallCoin);

            parent = view;
        }
    }

    private List<GroupDto> groupDtoList = new ArrayList<GroupDto>();//成就组数据

    private LinearLayout llAchieveMain;//成就组数据视图展示

    private Banner bAchieTop;//成就banner

    private AppCompatActivity mActivity;//当前视图

    private TextView tvAchieTopTxt1;//已获得xx个成就xx个待领取
    private TextView tvAchieTopTxt2;//超越了XX%的人

    private int gotSum;//已领取数量
    private int doneSum;//已完成数量

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_achievement);
        initView();
        WindowService.setFull(mActivity);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading here rather than in onCreate requests the list again each time the activity
        // returns to the foreground, for example after the detail screen closes.
        loadData();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        tvAchieTopTxt1 = (TextView) mActivity.findViewById(R.id.tvAchieTopTxt1);
        tvAchieTopTxt2 = (TextView) mActivity.findViewById(R.id.tvAchieTopTxt2);
        llAchieveMain = (LinearLayout) mActivity.findViewById(R.id.llAchieveMain);

        bAchieTop = (Banner) mActivity.findViewById(R.id.bAchieTop);
        bAchieTop.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                // Banner entries are drawable resource ids, so path is unboxed from Integer;
                // anything else added to listBanner would throw ClassCastException here.
                int res = ((Integer) path).intValue();
                imageView.setImageResource(res);
            }
        });
        //设置图片集合
        List listBanner = new ArrayList();
        listBanner.add(R.drawable.achieimg1);
        listBanner.add(R.drawable.achieimg2);
        listBanner.add(R.drawable.achieimg3);
        bAchieTop.setImages(listBanner);
        //设置轮播时间
        bAchieTop.setDelayTime(2000);
        bAchieTop.setBannerStyle(0);
        //banner设置方法全部调用完毕时最后调用
        bAchieTop.start();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        Api.accomplishmentList(mActivity, new MyCallBack() {
            @Override
            public void callback(JSONObject rs) {
                try {
                    // Any code other than 200 shows the server's error and leaves the current data
                    // and views as they are.
                    if (rs.getInt("code") == 200) {//200

                        JSONObject data = rs.getJSONObject("data");

                        gotSum = data.getInt("gotSum");//已领取
                        doneSum = data.getInt("doneSum");//已完成
                        JSONArray list = data.getJSONArray("list");
                        // The list is cleared before each refill, so a reload replaces the groups
                        // instead of adding to them.
                        groupDtoList.clear();
                        GroupDto groupDto = null;
                        // A missing key or a wrong type throws JSONException, which is reported
                        // and skips render; groups parsed before the error stay in groupDtoList.
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject groupJson = list.getJSONObject(i);
                            groupDto = new GroupDto();
                            groupDto.setName(groupJson.getString("groupName"));

                            List<AchieveDto> achieveDtoList = new ArrayList<AchieveDto>();
                            JSONArray groupList = groupJson.getJSONArray("groupList");
                            for (int m = 0; m < groupList.length(); m++) {
                                achieveDtoList.add(new AchieveDto(groupList.getJSONObject(m)));
                            }
                            groupDto.setList(achieveDtoList);

                            groupDtoList.add(groupDto);
                        }

                        render();//渲染

                    } else {
                        Utils.showError(mActivity, rs);
                    }
                } catch (JSONException e) {
                    StatisticsUtils.doException(mActivity, e);//异常数据统计
                }
            }
        });
    }

    /**
     * 渲染数据
     */
    private void render() {
        /**
         * 修改成就统计显示
         */
        String finish = "0";
        String waitFinish = "0";
        // The first count shows doneSum, the achievements done, whether claimed or not.
        if(doneSum>0){
            finish = "<font color=\"#eaff00\">" + doneSum + "</font>";
            waitFinish = "<font color=\"#eaff00\">" + (doneSum - gotSum) + "</font>";
        }
        tvAchieTopTxt1.setText(Html.fromHtml("已获得" + finish + "个成就" + waitFinish + "个待领取"));
        // The percentage is the fixed literal 16, not a value from the response.
        tvAchieTopTxt2.setText(Html.fromHtml("超越了" +
                "<font color=\"#eaff00\">" + 16 + "%</font>"
                + "的人"));

        // render runs after every load, so the old cards are removed first; otherwise each onStart
        // would add another copy of every group.
        llAchieveMain.removeAllViews();
        for (GroupDto gdto : groupDtoList) {
            View view = mActivity.getLayoutInflater().inflate(R.layout.fragment_achie_big, null);

            TextView tvAchieBigTit = view.findViewById(R.id.tvAchieBigTit);//成就组名称
            TextView tvAchieBigNum = view.findViewById(R.id.tvAchieBigNum);//成就组成就数量

            tvAchieBigTit.setText(gdto.getName());

            // Only state 1 counts here, although the grid shows any non-zero state in colour. For
            // example, two state-1 items out of six show "2/6" with the 2 in red.
            int num = 0;
            for(AchieveDto dto:gdto.getList()){
                if(dto.getState()==1){
                    num++;
                }
            }
            tvAchieBigNum.setText(Html.fromHtml("<font color=\"#fe3c39\">" + num + "</font>" + "/" + gdto.getList().size()));

            RecyclerView rvAchieRecycler = (RecyclerView) view.findViewById(R.id.lmrAchieRecycler);
            rvAchieRecycler.setLayoutManager(new GridLayoutManager(mActivity, 3));
            // Each group gets its own grid and its own adapter over that group's list.
            rvAchieRecycler.setAdapter(new MyAdapter(gdto.getList(),mActivity));
            rvAchieRecycler.setHasFixedSize(true);
            // With nested scrolling off, the grid takes no part in nested scroll events with its
            // parents.
            rvAchieRecycler.setNestedScrollingEnabled(false);

            llAchieveMain.addView(view);
        }
    }
}
