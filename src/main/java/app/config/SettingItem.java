/*
 * Holds the remote settings object that Gson fills from JSON. Each field carries @Expose and
 * @SerializedName, so it is read under the named key even when the Gson instance accepts only
 * exposed fields. The getters return the fields unchanged, so a key missing from the JSON leaves a
 * boolean false, a number 0 and a string null. The one exception is getInfoEnableAds, which
 * substitutes a fixed default for a missing value. Implementing Serializable lets the whole object
 * be passed or stored through Java serialization.
 */
package app.config;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SettingItem implements Serializable {
    @Expose
    @SerializedName("versionCode")
    private int versionCode;
    @Expose
    @SerializedName("messageNew")
    private String messageNew;
    @Expose
    @SerializedName("message")
    private String message;
    @Expose
    @SerializedName("isDownload")
    private boolean isDownload;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("content")
    private String content;
    @Expose
    @SerializedName("link")
    private String link;
    @Expose
    @SerializedName("isCloseAble")
    private boolean isCloseAble;
    @Expose
    @SerializedName("isShowOnceInDay")
    private boolean isShowOnceInDay;

    @Expose
    @SerializedName("versionSettings")
    private int versionSettings;
    @Expose
    @SerializedName("isShowBackground")
    private boolean isShowBackground;
    /**
     * This is a long, while the other numeric settings are int, so a JSON number beyond int range
     * still fits here.
     */
    @Expose
    @SerializedName("showBackgroundBeforeTime")
    private long showBackgroundBeforeTime;
    @Expose
    @SerializedName("isShowAdsWhenPauseGame")
    private boolean isShowAdsWhenPauseGame;
    @Expose
    @SerializedName("isShowRateGame")
    private boolean isShowRateGame;
    @Expose
    @SerializedName("isUseMySeed")
    private boolean isUseMySeed;
    @Expose
    @SerializedName("timeDelayShowAds")
    private int timeDelayShowAds;
    @Expose
    @SerializedName("isRequestBackground")
    private boolean isRequestBackground;
    @Expose
    @SerializedName("timeDelayLoadJson")
    private int timeDelayLoadJson;

    //cau hinh rieng
    @Expose
    @SerializedName("ads")
    private boolean ads;
    /**
     * The JSON key "banner" fills a field named appAds, which is read back through getAppAds
     * rather than through a getter named after the key.
     */
    @Expose
    @SerializedName("banner")
    private String appAds;
    @Expose
    @SerializedName("interstitial")
    private String interstitial;
    @Expose
    @SerializedName("reward")
    private String reward;
    @Expose
    @SerializedName("appAdsId")
    private String appAdsId;
    @Expose
    @SerializedName("isEnableAds")
    private boolean isEnableAds;
    @Expose
    @SerializedName("infoEnableAds")
    private String infoEnableAds;
    @Expose
    @SerializedName("rule")
    private String rule;

    @Expose
    @SerializedName("ruleAnimal")
    private String ruleAnimal;

    public int getVersionCode() {
        return versionCode;
    }

    public String getMessageNew() {
        return messageNew;
    }

    public String getRuleAnimal() {
        return ruleAnimal;
    }

    public long getShowBackgroundBeforeTime() {
        return showBackgroundBeforeTime;
    }

    /**
     * Returns the "ads" key. It is a separate flag from "isEnableAds", which isEnableAds reads,
     * and the two are not combined here.
     */
    public boolean getAds() {
        return ads;
    }

    public boolean isUseMySeed() {
        return isUseMySeed;
    }

    public String getInterstitial() {
        return interstitial;
    }

    public String getRule() {
        return rule;
    }

    public String getReward() {
        return reward;
    }

    public boolean isEnableAds() {
        return isEnableAds;
    }

    public String getAppAdsId() {
        return appAdsId;
    }

    public String getAppAds() {
        return appAds;
    }

    /**
     * Falls back to the literal "1-1-1" only when the key was missing or JSON null. An empty
     * string from the JSON is returned as it is.
     */
    public String getInfoEnableAds() {
        if (infoEnableAds == null) {
            return "1-1-1";
        }

        return infoEnableAds;
    }

    public boolean isDownload() {
        return isDownload;
    }

    public String getMessage() {
        return message;
    }

    public String getContent() {
        return content;
    }

    public String getLink() {
        return link;
    }

    public boolean isCloseAble() {
        return isCloseAble;
    }

    public String getTitle() {
        return title;
    }

    public boolean isShowOnceInDay() {
        return isShowOnceInDay;
    }


    public boolean isRequestBackground() {
        return isRequestBackground;
    }

    public int getVersionSettings() {
        return versionSettings;
    }

    /**
     * Like getTimeDelayLoadJson, this returns the raw int with no unit or range check, and 0 when
     * the key is absent.
     */
    public int getTimeDelayShowAds() {
        return timeDelayShowAds;
    }

    public int getTimeDelayLoadJson() {
        return timeDelayLoadJson;
    }

    public boolean isShowRateGame() {
        return isShowRateGame;
    }

    public boolean isShowAdsWhenPauseGame() {
        return isShowAdsWhenPauseGame;
    }

    public boolean isShowBackground() {
        return isShowBackground;
    }
}
