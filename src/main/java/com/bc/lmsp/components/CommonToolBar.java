/*
 * Builds a title bar view from a layout and styled XML attributes: a title text, an optional white
 * style, an optional share button and a back button. The share button opens a share popup whose
 * after-share callback reports a job to the server through Api once the user is logged in. The
 * back button finishes the hosting activity unless a ToolBarListener set through
 * setToolBarListener refuses. Callers can replace the title later with setToolbarTxt.
 */
package com.bc.lmsp.components;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bc.lmsp.R;
import com.bc.lmsp.common.MyCallBack;
import com.bc.lmsp.components.inte.ToolBarListener;
import com.bc.lmsp.services.Api;
import com.bc.lmsp.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonToolBar extends FrameLayout {
    private TextView toolbarTxt;
    private ToolBarListener toolBarListener;

    public CommonToolBar(final Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(final Context context, AttributeSet attrs) {
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this as root, the layout is attached as children and the returned view is the
        // toolbar itself, so the layout params set further down apply to this view.
        View toolbarView = mInflater.inflate(R.layout.fragment_toolbar, this);
        ImageView toolbarBackIcon = (ImageView) toolbarView
                .findViewById(R.id.ivToolbar);
        View shareIconEmptyView = toolbarView.findViewById(R.id.vToolbarShareIconEmpty);
        toolbarTxt = (TextView) toolbarView
                .findViewById(R.id.toolbarTxt);
        ImageView shareIcon = (ImageView) toolbarView.findViewById(R.id.toolbarShareIcon);
        // All attributes are read before recycle, because the TypedArray cannot be used after it.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonToolBar);
        String title = a.getString(R.styleable.CommonToolBar_toolTitle);
        toolbarTxt.setText(title);
        String style = a.getString(R.styleable.CommonToolBar_toolTitleStyle);
        // Putting the constant first keeps a missing style attribute from throwing; any value but
        // white keeps the layout's colors and icon.
        if ("white".equals(style)) {
            toolbarTxt.setTextColor(context.getResources().getColor(R.color.white));
            toolbarBackIcon.setImageResource(R.drawable.tt_leftbackbutton_titlebar_photo_preview);
        }
        final boolean isShowShareIcon = a.getBoolean(R.styleable.CommonToolBar_toolTitleShare, false);
        a.recycle();
        if (isShowShareIcon) {
            shareIcon.setVisibility(View.VISIBLE);
            OnClickListener onClickListener = new OnClickListener(){
                @Override
                public void onClick(View view) {
                    // Rapid repeat taps are dropped so only one popup opens.
                    if (Utils.isFastDoubleClick()) {
                        return;
                    }
                    final Activity activity = Utils.findActivity(context);
                    // Runs after a share: if Utils.ifGoLogin reports no logged-in user it stops,
                    // otherwise it posts a jobId parameter through Api.jobDo.
                    final MyCallBack mcb = new MyCallBack(){
                        @Override
                        public void callback(JSONObject obj) {
                            if (!Utils.ifGoLogin(activity)) {
                                return;
                            }
                            JSONObject params = new JSONObject();
                            try {
                                params.put("jobId", 9);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Api.jobDo(params, activity, new MyCallBack(){
                                @Override
                                public void callback(JSONObject obj) {
                                    try {
                                        obj.getInt("code");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    };
                    SharePopup sharePopup = new SharePopup(activity);
                    sharePopup.setMcbAfterShare(mcb);
                    sharePopup.show();
                }
            };
            shareIcon.setOnClickListener(onClickListener);
            // The same listener on the blank view beside the icon lets taps there open the share
            // popup too.
            shareIconEmptyView.setOnClickListener(onClickListener);
        } else {
            // GONE, not INVISIBLE, so the hidden icon takes no space.
            shareIcon.setVisibility(View.GONE);
        }
        // Full width and a fixed height of 30 dp converted to pixels, with every margin zero.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, Utils.dip2px(context, 30));
        int margin = 0;
        layoutParams.topMargin = margin;
        layoutParams.bottomMargin = margin;
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
        toolbarView.setLayoutParams(layoutParams);
        toolbarBackIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                // With no listener set, the back button always closes the activity; otherwise it
                // closes only when canClose returns true.
                if (toolBarListener == null || toolBarListener.canClose()) {
                    Activity activity = Utils.findActivity(context);
                    activity.finish();
                }
            }
        });
        // Grows the back icon's touch target through Utils by 30 dp in pixels, so taps near the
        // small icon still register.
        Utils.expandTouchArea(toolbarBackIcon, Utils.dip2px(context, 30));
    }

    public void setToolbarTxt(String title) {
        toolbarTxt.setText(title);
    }

    public void setToolBarListener(ToolBarListener toolBarListener) {
        this.toolBarListener = toolBarListener;
    }
}
