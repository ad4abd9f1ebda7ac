/*
 * Shows and edits a user's health profile (sex, age, height, weight and a target value), with each
 * field picked from a fixed list in a wheel picker. onCreate binds the views, builds the option
 * lists, asks the server for the stored profile and wires the row click handlers. The profile
 * reply replaces healthyDto, and render() writes each field's label into its text view. Tapping a
 * row opens a picker on the current value, or on a default when the value is 0. The choice is sent
 * to the server as a single field, and it is copied into healthyDto and redrawn only after a 200
 * reply. A value of 0 counts as unset and shows that row's v* view instead of a label.
 */
package com.bc.lmsp.step;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bc.lmsp.R;
import com.bc.lmsp.common.MyCallBack;
import com.bc.lmsp.model.HealthyDto;
import com.bc.lmsp.model.SelectItem;
import com.bc.lmsp.services.Api;
import com.bc.lmsp.tt.utils.TToast;
import com.bc.lmsp.utils.StatisticsUtils;
import com.bc.lmsp.utils.Utils;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthyData extends AppCompatActivity {
    private TextView tvHealthySex, tvHealthyAge, tvHealthyHeight, tvHealthyWeight, tvHealthyTarget;
    private LinearLayout llHealthySex, llHealthyAge, llHealthyHeight, llHealthyWeight, llHealthyTarget;
    private View vHealthySex, vHealthyAge, vHealthyHeight, vHealthyWeight, vHealthyTarget;
    /**
     * Starts as a DTO built from an empty JSON object, so taps made before loadData's reply still
     * have an object to read and update. loadData later replaces the whole object, while the
     * picker callbacks only set single fields on it.
     */
    private HealthyDto healthyDto = new HealthyDto(new JSONObject());
    /**
     * Filled by initData. Each SelectItem id is the value sent to the server and matched by
     * getIndex.
     */
    private List<SelectItem> sexList, ageList, heightList, weightList, targetList;
    private AppCompatActivity mActivity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_healthy);
        this.tvHealthySex = (TextView) findViewById(R.id.tvHealthySex);
        this.tvHealthyAge = (TextView) findViewById(R.id.tvHealthyAge);
        this.tvHealthyHeight = (TextView) findViewById(R.id.tvHealthyHeight);
        this.tvHealthyWeight = (TextView) findViewById(R.id.tvHealthyWeight);
        this.tvHealthyTarget = (TextView) findViewById(R.id.tvHealthyTarget);

        this.llHealthySex = (LinearLayout) findViewById(R.id.llHealthySex);
        this.llHealthyAge = (LinearLayout) findViewById(R.id.llHealthyAge);
        this.llHealthyHeight = (LinearLayout) findViewById(R.id.llHealthyHeight);
        this.llHealthyWeight = (LinearLayout) findViewById(R.id.llHealthyWeight);
        this.llHealthyTarget = (LinearLayout) findViewById(R.id.llHealthyTarget);

        this.vHealthySex = findViewById(R.id.vHealthySex);
        this.vHealthyAge = findViewById(R.id.vHealthyAge);
        this.vHealthyHeight = findViewById(R.id.vHealthyHeight);
        this.vHealthyWeight = findViewById(R.id.vHealthyWeight);
        this.vHealthyTarget = findViewById(R.id.vHealthyTarget);
        // initData must run before loadData, because the reply's render() looks every value up in
        // these lists; with empty lists the get calls would fail.
        initData();
        loadData();
        bindEvent();
    }

    private void bindEvent() {
        this.llHealthySex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores the tap when Utils reports a rapid repeat click.
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                // An unset sex (0) opens the picker on id 1. The callback runs only after the
                // server accepted the value, so healthyDto mirrors what was saved.
                doClick(sexList, healthyDto.getSex() == 0 ? 1 : healthyDto.getSex(), "sex", new MyCallBack() {
                    @Override
                    public void callback(JSONObject jsonObject) {
                        try {
                            healthyDto.setSex(jsonObject.getInt("selectValue"));
                        } catch (JSONException e) {
                            StatisticsUtils.doException(mActivity, e);
                        }
                    }
                });
            }
        });
        this.llHealthyAge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                // An unset age opens on 25, which is index 20 in ageList (5, 6, ...).
                doClick(ageList, healthyDto.getAge() == 0 ? 25 : healthyDto.getAge(), "age", new MyCallBack() {
                    @Override
                    public void callback(JSONObject jsonObject) {
                        try {
                            healthyDto.setAge(jsonObject.getInt("selectValue"));
                        } catch (JSONException e) {
                            StatisticsUtils.doException(mActivity, e);
                        }
                    }
                });
            }
        });
        this.llHealthyHeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                // An unset height opens on 170, which is index 140 in heightList (170 − 30).
                doClick(heightList, healthyDto.getHeight() == 0 ? 170 : healthyDto.getHeight(), "height", new MyCallBack() {
                    @Override
                    public void callback(JSONObject jsonObject) {
                        try {
                            healthyDto.setHeight(jsonObject.getInt("selectValue"));
                        } catch (JSONException e) {
                            StatisticsUtils.doException(mActivity, e);
                        }
                    }
                });
            }
        });
        this.llHealthyWeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                // An unset weight opens on 50, which is index 40 in weightList (50 − 10).
                doClick(weightList, healthyDto.getWeight() == 0 ? 50 : healthyDto.getWeight(), "weight", new MyCallBack() {
                    @Override
                    public void callback(JSONObject jsonObject) {
                        try {
                            healthyDto.setWeight(jsonObject.getInt("selectValue"));
                        } catch (JSONException e) {
                            StatisticsUtils.doException(mActivity, e);
                        }
                    }
                });
            }
        });
        this.llHealthyTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                // The server key for this field is "walkAim", not "target". The default 6000 is
                // index 4 in targetList (2000, 3000, 4000, 5000, 6000).
                doClick(targetList, healthyDto.getTarget() == 0 ? 6000 : healthyDto.getTarget(), "walkAim", new MyCallBack() {
                    @Override
                    public void callback(JSONObject jsonObject) {
                        try {
                            healthyDto.setTarget(jsonObject.getInt("selectValue"));
                        } catch (JSONException e) {
                            StatisticsUtils.doException(mActivity, e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Opens a single-wheel picker over list, preselected at value. On confirm it posts {key: id}
     * through Api.userHealthUpdate. On code 200 it passes {"selectValue": id} to mcb so the caller
     * stores the field, then redraws and shows a success toast. Any other code goes to
     * Utils.showError and leaves healthyDto unchanged.
     */
    private void doClick(List<SelectItem> list, int value, String key, MyCallBack mcb) {
        OptionsPickerView pvCustomOptions = new OptionsPickerBuilder(mActivity, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                try {
                    // options1 is the index on the only wheel, mapped to that item's id; for
                    // example, index 0 in ageList gives 5.
                    int selectValue = list.get(options1).getId();
                    JSONObject sendData = new JSONObject();
                    sendData.put(key, selectValue);
                    Api.userHealthUpdate(sendData, mActivity, new MyCallBack() {
                        @Override
                        public void callback(JSONObject jsonObject) {
                            try {
                                if (jsonObject.getInt("code") == 200) {
                                    JSONObject s = new JSONObject();
                                    try {
                                        s.put("selectValue", selectValue);
                                    } catch (JSONException e) {
                                        StatisticsUtils.doException(mActivity, e);
                                    }
                                    // mcb must update healthyDto before render(), or the redraw
                                    // would still show the old value.
                                    mcb.callback(s);
                                    render();
                                    TToast.show(mActivity, "保存成功");
                                } else {
                                    Utils.showError(mActivity, jsonObject);
                                }
                            } catch (JSONException e) {
                                StatisticsUtils.doException(mActivity, e);
                            }
                        }
                    });
                } catch (JSONException e) {
                    StatisticsUtils.doException(mActivity, e);
                }
            }
        }).build();
        pvCustomOptions.setPicker(list);
        // getIndex returns 0 when value is not in the list, so a stored value outside the range
        // opens the picker on the first entry.
        pvCustomOptions.setSelectOptions(getIndex(value, list));
        pvCustomOptions.show();
    }

    /**
     * Builds the option lists, where each id equals its number. Ages run 5–120 (116 items),
     * heights 30–250 (221), weights 10–200 (191) and targets 2000–30000 in steps of 1000 (29). Sex
     * uses ids 1 and 2.
     */
    private void initData() {
        sexList = new ArrayList<>();
        sexList.add(new SelectItem(1, "男"));
        sexList.add(new SelectItem(2, "女"));

        ageList = new ArrayList<>();
        for( int i = 5; i <= 120; i++) {
            ageList.add(new SelectItem(i, "" + i));
        }

        heightList = new ArrayList<>();
        for( int i = 30; i <= 250; i++) {
            heightList.add(new SelectItem(i, "" + i + "厘米"));
        }
        weightList = new ArrayList<>();
        for( int i = 10; i <= 200; i++) {
            weightList.add(new SelectItem(i, "" + i + "公斤"));
        }

        targetList = new ArrayList<>();
        for( int i = 2000; i <= 30000; i = i + 1000) {
            targetList.add(new SelectItem(i, "" + i));
        }
    }

    /**
     * Linear search returning the first position whose id equals value, or 0 when none matches.
     * For example, 170 in heightList gives 140. Because of that fallback, render shows the first
     * label for an unknown nonzero value instead of throwing.
     */
    private int getIndex(int value, List<SelectItem> list) {
        int index = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == value) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Fetches the profile asynchronously. On code 200 the "data" object replaces healthyDto
     * wholesale and the screen is redrawn. Other codes show an error and keep the previous DTO. A
     * missing "code" or "data" throws JSONException, which is passed to StatisticsUtils.
     */
    private void loadData() {
        Api.userHealthInfo(mActivity, new MyCallBack() {
            @Override
            public void callback(JSONObject jsonObject) {
                try {
                    if (jsonObject.getInt("code") == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        healthyDto = new HealthyDto(data);
                        render();
                    } else {
                        Utils.showError(mActivity, jsonObject);
                    }
                } catch (JSONException e) {
                    StatisticsUtils.doException(mActivity, e);
                }
            }
        });
    }
    private void render() {
        // For each field, a nonzero value sets the label from its list and hides the v* view. A
        // value of 0 shows the v* view but leaves the text view untouched, so any earlier label
        // stays.
        if (healthyDto.getSex() != 0) {
            tvHealthySex.setText(sexList.get(getIndex(healthyDto.getSex(), sexList)).getPickerViewText());
            vHealthySex.setVisibility(View.GONE);
        } else {
            vHealthySex.setVisibility(View.VISIBLE);
        }
        if (healthyDto.getAge() != 0) {
            tvHealthyAge.setText(ageList.get(getIndex(healthyDto.getAge(), ageList)).getPickerViewText());
            vHealthyAge.setVisibility(View.GONE);
        } else {
            vHealthyAge.setVisibility(View.VISIBLE);
        }

        if (healthyDto.getHeight() != 0) {
            tvHealthyHeight.setText(heightList.get(getIndex(healthyDto.getHeight(), heightList)).getPickerViewText());
            vHealthyHeight.setVisibility(View.GONE);
        } else {
            vHealthyHeight.setVisibility(View.VISIBLE);
        }

        if (healthyDto.getWeight() != 0) {
            tvHealthyWeight.setText(weightList.get(getIndex(healthyDto.getWeight(), weightList)).getPickerViewText());
            vHealthyWeight.setVisibility(View.GONE);
        } else {
            vHealthyWeight.setVisibility(View.VISIBLE);
        }

        if (healthyDto.getTarget() != 0) {
            tvHealthyTarget.setText(targetList.get(getIndex(healthyDto.getTarget(), targetList)).getPickerViewText());
            vHealthyTarget.setVisibility(View.GONE);
        } else {
            vHealthyTarget.setVisibility(View.VISIBLE);
        }
    }
}
