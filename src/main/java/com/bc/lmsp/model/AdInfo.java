/*
 * Holds one ad as delivered in a JSON object. It is filled either from that object by the parsing
 * constructor or field by field through the setters. The constructor reads each known key only
 * when it is present, so missing keys leave zero or null. The first value of the wrong type
 * throws, and the catch ends parsing there, leaving every later field at its default. Width,
 * height and the local video path are never read from JSON and arrive only through setters. The
 * class is Serializable, and all its fields are primitives, strings or string arrays.
 */
package com.bc.lmsp.model;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告对象
 */
public class AdInfo implements Serializable {

    private int adType;                 //类型
    private int adSource;               //广告来源
    private int adId;                   //广告id
    private int styleType;              //广告样式
    private String image;               //图片链接
    private String adName;              //广告名称
    private String adContent;           //广告内容
    private String link;                //落地页地址
    /**
     * The JSON constructor does not set these; both stay zero until setAdWidth or setAdHeight is
     * called.
     */
    private int adWidth;
    private int adHeight;
    private String appKey;
    private String video;              //video 元素
    /**
     * Never read from JSON, so it is null until setVideoCache stores a value.
     */
    private String videoCache;         // video 下载到本地的地址
    private String adzoneShowTag;       // 上报
    private String showCallback;        // 上报地址
    private String[] exposeCallback;    // 曝光 上报地址
    private String[] clickCallback;     // 点击 上报地址

    /**
     * Leaves every field at zero or null. Fields without a setter, such as adId, adName or link,
     * then stay unset for good.
     */
    public AdInfo() {
    }

    /**
     * Keys are read in the order written below. A null param makes param.has throw a
     * NullPointerException, which the catch swallows, giving an empty ad.
     */
    public AdInfo(JSONObject param) {
        try {
            if (param.has("adType")) {
                this.adType = param.getInt("adType");
            }

            if (param.has("adSource")) {
                this.adSource = param.getInt("adSource");
            }


            if (param.has("adId")) {
                this.adId = param.getInt("adId");
            }


            if (param.has("styleType")) {
                this.styleType = param.getInt("styleType");
            }


            if (param.has("image")) {
                this.image = param.getString("image");
                if (image.startsWith("//")) {
                    this.image = "http:" + this.image;
                }
            }


            if (param.has("adName")) {
                this.adName = param.getString("adName");
            }


            if (param.has("adContent")) {
                this.adContent = param.getString("adContent");
            }


            if (param.has("link")) {
                this.link = param.getString("link");
            }


            if (param.has("appKey")) {
                this.appKey = param.getString("appKey");
            }

            if (param.has("video")) {
                this.video = param.getString("video");
                // Same scheme completion as for image, applied to the video address.
                if (video.startsWith("//")) {
                    this.video = "http:" + this.video;
                }
            }


            if (param.has("adzoneShowTag")) {
                this.adzoneShowTag = param.getString("adzoneShowTag");
            }

            if (param.has("showCallback")) {
                this.showCallback = param.getString("showCallback");
            }

            if (param.has("exposeCallback")) {
                // Copies the JSON array element by element into a new String array of the same
                // length. An empty array gives a zero-length array, while an absent key leaves the
                // field null.
                JSONArray urls = param.getJSONArray("exposeCallback");
                this.exposeCallback = new String[urls.length()];
                for (int i = 0; i < urls.length(); i++) {
                    exposeCallback[i] = urls.getString(i);
                }
            }
            if (param.has("clickCallback")) {
                // Filled the same way as exposeCallback: an absent key means null, not an empty
                // array.
                JSONArray urls = param.getJSONArray("clickCallback");
                this.clickCallback = new String[urls.length()];
                for (int i = 0; i < urls.length(); i++) {
                    clickCallback[i] = urls.getString(i);
                }
            }

        } catch (Exception e) {
            // Errors are only printed. Callers get a partly filled object instead of an exception
            // and cannot tell which fields were skipped.
            e.printStackTrace();
        }
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public int getAdSource() {
        return adSource;
    }

    public String getImage() {
        return image;
    }

    public String getAdName() {
        return adName;
    }

    public String getAdContent() {
        return adContent;
    }

    public void setAdContent(String adContent) {
        this.adContent = adContent;
    }

    public String getLink() {
        return link;
    }

    public int getAdId() {
        return adId;
    }

    public String getVideo() {
        return video;
    }


    public String getVideoCache() {
        return videoCache;
    }

    public void setVideoCache(String videoCache) {
        this.videoCache = videoCache;
    }

    public String getAdzoneShowTag() {
        return adzoneShowTag;
    }

    public void setAdzoneShowTag(String adzoneShowTag) {
        this.adzoneShowTag = adzoneShowTag;
    }

    public String getShowCallback() {
        return showCallback;
    }


    public int getStyleType() {
        return styleType;
    }

    public void setAdSource(int adSource) {
        this.adSource = adSource;
    }

    public void setImage(String image) {
        this.image = image;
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

    public String getAppKey() {
        return appKey;
    }

    /**
     * Returns the stored array itself, not a copy, so changes made by the caller alter this ad; it
     * may be null.
     */
    public String[] getExposeCallback() {
        return exposeCallback;
    }

    public void setExposeCallback(String[] exposeCallback) {
        this.exposeCallback = exposeCallback;
    }

    public String[] getClickCallback() {
        return clickCallback;
    }

    public void setClickCallback(String[] clickCallback) {
        this.clickCallback = clickCallback;
    }
}
