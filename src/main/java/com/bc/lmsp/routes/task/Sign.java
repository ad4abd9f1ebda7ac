/*
 * Shows the full sign-in calendar as a grid. onCreate requests sign info, and render lays out one
 * cell per step, seven cells per row. Earlier steps are grayed, and so is the current step once
 * today is signed. The last row is padded with invisible cells so every row splits its width
 * equally. Rows reach the container only after every step has parsed, so a bad response shows
 * nothing.
 */
package com.bc.lmsp.routes.task;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bc.lmsp.R;
import com.bc.lmsp.common.MyCallBack;
import com.bc.lmsp.services.Api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sign extends AppCompatActivity {

    /**
     * Receives the finished row layouts in order, one row per seven steps.
     */
    private LinearLayout llSignDetailCon;
    /**
     * Cells per row.
     */
    private int lineNumber = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);

        llSignDetailCon = (LinearLayout) findViewById(R.id.llSignDetailCon);

        // Nothing is drawn until the sign info response arrives and is handed to render.
        Api.signInfo(this, new MyCallBack() {
            @Override
            public void callback(JSONObject response) {
                render(response);
            }
        });
    }

    private void render(JSONObject response) {
        try {
            // A response whose code is not 200 leaves the screen empty, since nothing has been
            // added yet.
            if (response.getInt("code") != 200) return;

            JSONObject data = response.getJSONObject("data");
            JSONArray steps = data.getJSONArray("steps");
            boolean doStatus = data.getBoolean("doStatus");
            // doCode is made zero-based so it matches step indexes: a server doCode of 3 marks
            // index 2 as the current day.
            int doCode = data.getInt("doCode") - 1;


            List<LinearLayout> allLinesLl = new ArrayList<>();

            int i;
            for (i = 0; i < steps.length(); ++i) {
                // Integer division already truncates, so line is i / 7, and index 9 lands in row
                // 1. A new row is created exactly when the first cell of that row arrives, because
                // the list size then equals the row number.
                int line = new Double(Math.floor(i / lineNumber)).intValue();
                if (allLinesLl.size() == line) {
                    allLinesLl.add(new LinearLayout(this));
                }
                View signFragment = getLayoutInflater().inflate(R.layout.fragment_sign, null, false);
                TextView tvSignCoinDown = (TextView) signFragment.findViewById(R.id.tvSignCoinDown);
                TextView tvSignCoinUpTxt = (TextView) signFragment.findViewById(R.id.tvSignCoinUpTxt);
                TextView tvFragmentSignAddAmount = (TextView) signFragment.findViewById(R.id.tvFragmentSignAddAmount);
                LinearLayout llSignCoinUp = (LinearLayout) signFragment.findViewById(R.id.llSignCoinUp);
                JSONObject step = steps.getJSONObject(i);

                tvSignCoinUpTxt.setText(step.getString("amount"));

                // addAmount is optional. When it is present and positive it shows as a "+n" badge;
                // otherwise the badge is removed from the layout.
                if (step.has("addAmount") && step.getInt("addAmount") > 0) {
                    tvFragmentSignAddAmount.setText("+" + step.getString("addAmount"));
                } else {
                    tvFragmentSignAddAmount.setVisibility(View.GONE);
                }

                // Only the current step reads as signed, and only once today is signed. Every
                // other cell shows its one-based day number.
                if (doCode == i && doStatus) {
                    tvSignCoinDown.setText("今日已签");
                } else {
                    tvSignCoinDown.setText((i + 1) + "天");
                }

                // Grays earlier steps, and today's step once signed. Future steps and today's
                // unsigned step keep the default look.
                if (i < doCode || (i == doCode && doStatus)) {
                    llSignCoinUp.setBackgroundResource(R.drawable.coinbg_gray);
                    tvSignCoinDown.setTextColor(getResources().getColor(R.color.colorGrayForFont));
                    tvFragmentSignAddAmount.setBackgroundResource(R.drawable.gray_bg_top_right);
                }


                // Width 0 with weight 1 shares each row equally among its seven cells.
                allLinesLl.get(line).addView(signFragment, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }

            // 用不可见的占位项补齐最后一行
            while (i % lineNumber != 0) {
                View signFragment = getLayoutInflater().inflate(R.layout.fragment_sign, null, false);
                // INVISIBLE, unlike GONE, keeps the cell's weighted space. With 10 steps, four
                // fillers (indexes 10 to 13) complete row 1, so its three real cells match the
                // width of the cells above. With no steps the loop never runs and no rows exist.
                signFragment.setVisibility(View.INVISIBLE);
                int line = new Double(Math.floor(i / lineNumber)).intValue();
                allLinesLl.get(line).addView(signFragment, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                i++;
            }

            for (LinearLayout v : allLinesLl) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // setMargins takes raw pixels, so rows are separated by a 20 pixel top margin.
                lp.setMargins(0, 20, 0, 0);
                llSignDetailCon.addView(v, lp);
            }
        } catch (JSONException e) {
            // After a parse failure no row has reached llSignDetailCon yet, so the grid stays
            // empty.
            e.printStackTrace();
        }
    }
}
