/*
 * Shows a history of daily step records as a scrollable line chart, with a panel of figures for
 * whichever day is selected. onCreate binds the views and starts loadHealthyData. Its success
 * callback stores healthyDto, shows the step target and only then calls loadData. That callback
 * appends the returned records to stepInfoList, and setData and renderChart then build and
 * configure the chart. Each chart entry's X value is its index in stepInfoList, and the axis
 * formatter and selection listener both read the record back through that index.
 */
package com.bc.lmsp.step;

import android.graphics.DashPathEffect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.bc.lmsp.R;
import com.bc.lmsp.common.MyCallBack;
import com.bc.lmsp.components.CircularProgressView;
import com.bc.lmsp.model.HealthyDto;
import com.bc.lmsp.model.StepInfo;
import com.bc.lmsp.services.Api;
import com.bc.lmsp.utils.StatisticsUtils;
import com.bc.lmsp.utils.Utils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StepLineChart extends AppCompatActivity {

    LineChart chart1;
    HealthyDto healthyDto;
    AppCompatActivity
            mActivity;
    TextView tvStepLineChartStepNum;

    TextView tvStepLineChartTarget;

    TextView tvStepDistance;
    TextView tvStepTimeHour;
    TextView tvStepTimeMinute;
    TextView tvStepCalorie;
    CircularProgressView cpvStepLineChart;
    /**
     * Shared by setData, the X-axis formatter and the selection listener, which all treat an
     * entry's X value as an index into this list. loadData appends to it without clearing it.
     */
    List<StepInfo> stepInfoList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Kept as the Context passed to Api calls and error helpers from inside the anonymous
        // callbacks, where this would refer to the callback.
        mActivity = StepLineChart.this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_linechart);

        initView();

        // Only the health request starts here; the step list is requested from its success
        // callback, so healthyDto is already set when the listener later reads the target.
        loadHealthyData();
    }

    void initView() {
        chart1 = (LineChart) findViewById(R.id.chart1);


        tvStepLineChartStepNum = (TextView) findViewById(R.id.tvStepLineChartStepNum);
        tvStepLineChartTarget = (TextView) findViewById(R.id.tvStepLineChartTarget);
        tvStepDistance = (TextView) findViewById(R.id.tvStepDistance);
        tvStepTimeHour = (TextView) findViewById(R.id.tvStepTimeHour);
        tvStepTimeMinute = (TextView) findViewById(R.id.tvStepTimeMinute);
        tvStepCalorie = (TextView) findViewById(R.id.tvStepCalorie);
        cpvStepLineChart = (CircularProgressView) findViewById(R.id.cpvStepLineChart);
    }

    void renderChart() {
        chart1.getDescription().setEnabled(false);

        chart1.setDrawGridBackground(false);
        chart1.setTouchEnabled(true);
        // enable scaling and dragging
        chart1.setDragDecelerationFrictionCoef(0.9f);
        chart1.setScaleEnabled(false);
        chart1.setHighlightPerDragEnabled(true);
        chart1.setPinchZoom(true);

        // show about six days per screen width
        float ratio = stepInfoList.size() / 6f;
        // Zooms X by the record count over six, so 30 records give a scale of 5 and about 6 of the
        // 30 points fit across the view.
        chart1.zoom(ratio, 1f, 0, 0);
        chart1.getLegend().setEnabled(false);

        setChartXAxis();
        setChartYAxis();

        chart1.setHorizontalScrollBarEnabled(true);

        // Scrolls so the last entry in the list is in view after the zoom.
        chart1.moveViewToX(stepInfoList.size() - 1);

        chart1.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // setData built entry X values as list positions 0, 1, 2 and so on, so casting
                // back gives the record's index.
                int searchId = (int) e.getX();
                StepInfo stepInfo = stepInfoList.get(searchId);
                tvStepLineChartStepNum.setText("" + stepInfo.getStepCount());
                tvStepDistance.setText("" + stepInfo.getDistance());
                tvStepCalorie.setText("" + stepInfo.getKilocalorie());
                String[] duration = Utils.secondsFmtArr(stepInfo.getDuration());
                tvStepTimeHour.setText(duration[0]);
                tvStepTimeMinute.setText(duration[1]);
                // A target of zero or less falls back to 2000, the same default loadHealthyData
                // shows. For example, 2500 steps against 2000 gives 125, which is capped to 100 so
                // the ring never overfills.
                double target = healthyDto.getTarget() > 0 ? healthyDto.getTarget() : 2000;
                double finishPercent = stepInfo.getStepCount() * 100.0 / target;
                finishPercent = finishPercent > 100 ? 100 : finishPercent;
                cpvStepLineChart.setProgress((float) finishPercent);
            }

            @Override
            public void onNothingSelected() {

            }
        });
        // Highlighting the last entry with the callback flag set runs onValueSelected, so the
        // panel shows that day's figures as soon as the chart appears.
        chart1.highlightValue(stepInfoList.size() - 1, 0, true);
    }


    private void setChartXAxis() {
        XAxis xAxis = chart1.getXAxis();
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        xAxis.setTextSize(10f); // set the text size
        xAxis.setTextColor(getResources().getColor(R.color.colorGrayForFont)); // set the text color
        xAxis.setDrawGridLines(true);
        xAxis.setGridColor(getResources().getColor(R.color.colorGrayForFont));
        xAxis.setGridLineWidth(1f);
        xAxis.setDrawAxisLine(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // label each point with the "MM-dd" part of its day
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Expects a day string of the form yyyy-MM-dd and keeps only the last two parts,
                // so the label reads MM-dd.
                String[] dd = stepInfoList.get((int) value).getDay().split("-");
                return dd[1] + "-" + dd[2];
            }
        });
        // Granularity 1 keeps labels on whole-number X values, so the cast in the formatter lands
        // on an existing record.
        xAxis.setLabelCount(6);
        xAxis.setGranularity(1f); // only intervals of 1 day
        xAxis.setGranularityEnabled(true);
        xAxis.setAxisLineColor(getResources().getColor(R.color.colorGrayForFont));
        xAxis.setAxisLineWidth(1f);
        chart1.invalidate();
    }

    private void setChartYAxis() {
        YAxis yAxis = chart1.getAxisLeft();
        yAxis.setDrawGridLines(false);
        yAxis.setGridLineWidth(1f);
        // The zero minimum is also the fill baseline returned by the fill formatter in setData.
        yAxis.setAxisMinimum(0f);
        yAxis.setGranularityEnabled(true);
        yAxis.setGranularity(1.0f);
        yAxis.setDrawAxisLine(false);
        yAxis.setDrawZeroLine(false);
        yAxis.setTextSize(10f);
        // The left axis is hidden but still consulted for its minimum.
        yAxis.setEnabled(false);
        yAxis.setAxisLineWidth(1f);

        YAxis rightAxis = chart1.getAxisRight();
        rightAxis.setEnabled(false);
    }

    /**
     * Requests the first page of 30 step records. On code 200 it appends every row as a StepInfo,
     * then calls setData before renderChart, because zoom, scroll and highlight in renderChart
     * work on the data already set. Any other code is shown through Utils.showError, and the chart
     * stays empty.
     */
    void loadData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", 1);
            jsonObject.put("pageSize", 30);
        } catch (JSONException e) {
            // A failed put is only reported; the request below is still sent with whatever fields
            // were added.
            StatisticsUtils.doException(mActivity, e);
        }
        MyCallBack myCallBack = new MyCallBack() {
            @Override
            public void callback(JSONObject jsonObject) {
                try {
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray rows = data.getJSONArray("rows");
                        for (int i = 0; i < rows.length(); i++) {
                            stepInfoList.add(new StepInfo(rows.getJSONObject(i)));
                        }
                        setData();
                        renderChart();
                    } else {
                        Utils.showError(mActivity, jsonObject);
                    }
                } catch (JSONException e) {
                    StatisticsUtils.doException(mActivity, e);
                }
            }
        };
        Api.recordStepList(jsonObject, mActivity, myCallBack);
    }

    /**
     * Turns each record into an Entry with X as its list index and Y as its step count. If the
     * chart already holds a dataset, its values are replaced and the chart is notified. Otherwise
     * a styled dataset is created and set.
     */
    private void setData() {

        ArrayList<Entry> values = new ArrayList<>();

        for (int i = 0; i < stepInfoList.size(); i++) {
            StepInfo stepInfo = stepInfoList.get(i);
            float val = stepInfo.getStepCount();
            values.add(new Entry(i, val));
        }

        LineDataSet set1;

        // Reuse path: the first dataset keeps its styling and only its values change, so both the
        // data object and the chart must be told to recompute.
        if (chart1.getData() != null &&
                chart1.getData().getDataSetCount() > 0) {
            set1 = (LineDataSet) chart1.getData().getDataSetByIndex(0);
            set1.setValues(values);
            set1.notifyDataSetChanged();
            chart1.getData().notifyDataChanged();
            chart1.notifyDataSetChanged();

        } else {
            // create a dataset and give it a type
            set1 = new LineDataSet(values, "DataSet 1");

            set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            set1.setDrawIcons(false);

            // green lines and points
            set1.setColor(getResources().getColor(R.color.chartLineGreen));
            set1.setCircleColor(getResources().getColor(R.color.chartLineGreen));

            // line thickness and point size
            set1.setLineWidth(2f);
            set1.setCircleRadius(4f);

            // draw points as solid circles
            set1.setDrawCircleHole(false);

            // customize legend entry
            set1.setFormLineWidth(1f);
            set1.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
            set1.setFormSize(15.f);

            // text size of values
            set1.setValueTextSize(9f);

            // set the filled area
            set1.setDrawFilled(true);
            set1.setFillFormatter(new IFillFormatter() {
                @Override
                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                    // Fills down to the left axis minimum, which setChartYAxis fixes at 0, so the
                    // gradient spans from each point to zero steps.
                    return chart1.getAxisLeft().getAxisMinimum();
                }
            });

            // set color of filled area
            set1.setHighlightLineWidth(2f);
            set1.setFillDrawable(getResources().getDrawable(R.drawable.gradient_green_white));

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1); // add the data sets

            // create a data object with the data sets
            LineData data = new LineData(dataSets);

            // set data
            chart1.setData(data);
        }
    }
    /**
     * Fetches the user's health info and keeps it in healthyDto for the selection listener. The
     * label shows the target, or 2000 when the target is not positive. The step list is only
     * requested after this succeeds, so a non-200 reply or a JSON error leaves the chart without
     * data.
     */
    private void loadHealthyData() {
        MyCallBack myCallBack = new MyCallBack() {
            @Override
            public void callback(JSONObject jsonRet) {
                try {
                    int code = jsonRet.getInt("code");
                    if (code == 200) {
                        JSONObject data = jsonRet.getJSONObject("data");
                        healthyDto = new HealthyDto(data);
                        int target = healthyDto.getTarget();
                        target = target > 0 ? target: 2000;
                        tvStepLineChartTarget.setText("目标" + target);

                        loadData();
                    } else {
                        Utils.showError(mActivity , jsonRet);
                    }
                } catch (JSONException e) {
                    StatisticsUtils.doException(mActivity, e);
                }
            }
        };
        Api.userHealthInfo( mActivity, myCallBack);
    }
}
