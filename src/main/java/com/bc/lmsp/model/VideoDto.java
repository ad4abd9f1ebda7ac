/*
 * Holds one feed item parsed from JSON and lets it pass between Android components as a
 * Parcelable. The Parcel constructor, writeToParcel and CREATOR together carry the six plain
 * fields across. The ad is filled in afterwards by whoever loads it and is read back with getAd.
 */
package com.bc.lmsp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bytedance.sdk.openadsdk.TTDrawFeedAd;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One item of the video feed: a video (type 1) or a draw ad slot (type 2, codeId names the slot).
 * Missing keys leave numbers at 0 and strings null. The loaded ad is attached later with setAd and
 * is not parcelled.
 */
public class VideoDto implements Parcelable {
    private int id;
    private int type;           //1 视频, 2 广告
    private String codeId;      //广告位id
    private String pic;         //封面
    private String url;         //视频地址
    private String introduce;   //简介
    /**
     * transient affects only Java serialization; the ad is kept out of the parcel because
     * writeToParcel never writes it, so a copy rebuilt from a parcel has ad null.
     */
    private transient TTDrawFeedAd ad;

    public VideoDto(JSONObject json) {
        try {
            if (json.has("id")) {
                this.id = json.getInt("id");
            }
            if (json.has("type")) {
                this.type = json.getInt("type");
            }
            if (json.has("codeId")) {
                this.codeId = json.getString("codeId");
            }
            if (json.has("pic")) {
                this.pic = json.getString("pic");
            }
            if (json.has("url")) {
                this.url = json.getString("url");
            }
            if (json.has("introduce")) {
                this.introduce = json.getString("introduce");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes, two ints then four strings. Changing one
     * order without the other shifts every later value; e.g. swapping id and type in only one
     * place gives each field the other's number.
     */
    protected VideoDto(Parcel in) {
        this.id = in.readInt();
        this.type = in.readInt();
        this.codeId = in.readString();
        this.pic = in.readString();
        this.url = in.readString();
        this.introduce = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeString(codeId);
        dest.writeString(pic);
        dest.writeString(url);
        dest.writeString(introduce);
    }

    @Override
    public int describeContents() {
        // No special objects such as file descriptors are written, so no content flags are
        // reported.
        return 0;
    }

    /**
     * Android looks up this static field by name to build single instances and arrays when
     * unparcelling.
     */
    public static final Creator<VideoDto> CREATOR = new Creator<VideoDto>() {
        @Override
        public VideoDto createFromParcel(Parcel in) {
            return new VideoDto(in);
        }

        @Override
        public VideoDto[] newArray(int size) {
            return new VideoDto[size];
        }
    };

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getCodeId() {
        return codeId;
    }

    public String getPic() {
        return pic;
    }

    public String getUrl() {
        return url;
    }

    public String getIntroduce() {
        return introduce;
    }

    public TTDrawFeedAd getAd() {
        return ad;
    }

    public void setAd(TTDrawFeedAd ad) {
        this.ad = ad;
    }
}
