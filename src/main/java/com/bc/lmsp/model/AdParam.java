/*
 * Bundles what one ad display needs: the host Activity, the AdInfo to show, the FrameLayout to
 * place it in, a zone key, optional callbacks and a size. Only the four core values come through
 * the constructor. Every callback and the size are set afterwards through setters and stay null or
 * zero until then. Fields are package-private, so other classes in this package can read them
 * without the getters.
 */
package com.bc.lmsp.model;

import android.app.Activity;
import android.widget.FrameLayout;

import com.bc.lmsp.common.MyCallBack;
import com.bc.lmsp.common.MyCallBackObj;

public class AdParam {
    Activity activity;
    AdInfo adInfo;
    FrameLayout container;
    String adzoneKey;
    /**
     * All callback fields start as null and are filled only through their setters.
     */
    MyCallBackObj mcbObj;
    MyCallBack mcbAfterShow;
    MyCallBack mcbAfterDislike;
    MyCallBack mcbAfterFail;
    MyCallBack mcbAfterFailRender;
    MyCallBack mcbAfterClose;
    /**
     * Unlike the other after-named callbacks, this one is a MyCallBackObj, not a MyCallBack.
     */
    MyCallBackObj mcbAfterRender;
    /**
     * The constructor sets this to true, so it is on unless setUseCache(false) is called.
     */
    boolean useCache;

    /**
     * Kept apart from the width and height stored in AdInfo; both stay zero unless set here.
     */
    int adWidth,adHeight;

    /**
     * No callbacks are taken here. A caller that needs them must call the matching setters before
     * passing this object on.
     */
    public AdParam(Activity activity, AdInfo adInfo, FrameLayout container, String adzoneKey) {
        this.activity = activity;
        this.adInfo = adInfo;
        this.container = container;
        this.adzoneKey = adzoneKey;
        this.useCache = true;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    public void setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    public FrameLayout getContainer() {
        return container;
    }

    public void setContainer(FrameLayout container) {
        this.container = container;
    }

    public String getAdzoneKey() {
        return adzoneKey;
    }

    public void setAdzoneKey(String adzoneKey) {
        this.adzoneKey = adzoneKey;
    }

    public MyCallBackObj getMcbObj() {
        return mcbObj;
    }

    public void setMcbObj(MyCallBackObj mcbObj) {
        this.mcbObj = mcbObj;
    }

    public MyCallBack getMcbAfterShow() {
        return mcbAfterShow;
    }

    public void setMcbAfterShow(MyCallBack mcbAfterShow) {
        this.mcbAfterShow = mcbAfterShow;
    }

    public MyCallBack getMcbAfterDislike() {
        return mcbAfterDislike;
    }

    public void setMcbAfterDislike(MyCallBack mcbAfterDislike) {
        this.mcbAfterDislike = mcbAfterDislike;
    }

    public MyCallBack getMcbAfterFail() {
        return mcbAfterFail;
    }

    public void setMcbAfterFail(MyCallBack mcbAfterFail) {
        this.mcbAfterFail = mcbAfterFail;
    }

    public MyCallBack getMcbAfterFailRender() {
        return mcbAfterFailRender;
    }

    public void setMcbAfterFailRender(MyCallBack mcbAfterFailRender) {
        this.mcbAfterFailRender = mcbAfterFailRender;
    }

    public boolean isUseCache() {
        return useCache;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public int getAdWidth() {
        return adWidth;
    }

    public void setAdWidth(int adWidth) {
        this.adWidth = adWidth;
    }

    public int getAdHeight() {
        return adHeight;
    }

    public void setAdHeight(int adHeight) {
        this.adHeight = adHeight;
    }

    public MyCallBackObj getMcbAfterRender() {
        return mcbAfterRender;
    }

    public void setMcbAfterRender(MyCallBackObj mcbAfterRender) {
        this.mcbAfterRender = mcbAfterRender;
    }

    public MyCallBack getMcbAfterClose() {
        return mcbAfterClose;
    }

    public void setMcbAfterClose(MyCallBack mcbAfterClose) {
        this.mcbAfterClose = mcbAfterClose;
    }
}
