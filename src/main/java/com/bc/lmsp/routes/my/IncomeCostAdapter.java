/*
 * Adapts a shared list of IncomeCost entries to a ListView with two row layouts: month headers and
 * income/cost detail rows. The view type comes straight from each entry's getPageType, so the list
 * owner sets the grouping by the order in which it inserts header and detail entries. The adapter
 * keeps the caller's list reference, so it shows later additions once the owner calls
 * notifyDataSetChanged.
 */
package com.bc.lmsp.routes.my;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bc.lmsp.R;
import com.bc.lmsp.model.IncomeCost;
import com.bc.lmsp.utils.Utils;

import java.util.List;

public class IncomeCostAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private List<IncomeCost> list;

    public IncomeCostAdapter(LayoutInflater layoutInflater, List<IncomeCost> list) {
        this.layoutInflater = layoutInflater;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * The two types match the two layouts in getView. ListView requires getPageType to stay within
     * 0 and 1, and getView treats 1 as a detail row and any other value as a header.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {

        IncomeCost ic = (IncomeCost) getItem(position);
        return ic.getPageType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rt = null;
        IncomeCost incomeCost = (IncomeCost) getItem(position);
        if(getItemViewType(position) == 1) {
            rt = layoutInflater.inflate(R.layout.fragment_income_cost, null);
            ((TextView)rt.findViewById(R.id.tvFragmentIncomeCostDay)).setText(incomeCost.getMonth());
            ((TextView)rt.findViewById(R.id.tvFragmentIncomeCostTime)).setText(incomeCost.getTime());
            ((TextView)rt.findViewById(R.id.tvFragmentIncomeCostName)).setText(incomeCost.getName());
            // A type 2 amount is parsed as a double and money-formatted with the 现金 suffix, so
            // "12.5" becomes moneyFmt(12.5) plus 现金. Any other type shows the raw amount string
            // with the 金币 suffix. A non-numeric type 2 amount makes parseDouble throw
            // NumberFormatException.
            String coinText = "";
            if(incomeCost.getType() == 2){
                coinText = Utils.moneyFmt(Double.parseDouble(incomeCost.getNum())) + "现金";
            }else {
                coinText = incomeCost.getNum() + "金币";
            }
            ((TextView)rt.findViewById(R.id.tvFragmentIncomeCostAmount)).setText(coinText);
        }else {

            // A header row shows only getMonth, which holds the year-month group label.
            rt = layoutInflater.inflate(R.layout.fragment_income_cost_month, null);
            ((TextView)rt.findViewById(R.id.tvFragmentIncomeCostMonthTitle)).setText(incomeCost.getMonth());
        }

        return rt;
    }
}
