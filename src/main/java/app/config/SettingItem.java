package app.config;

import java.io.Serializable;

import b.a.c.a.a_2;
import b.a.c.a.c_2;

/**
 * No setters or constructor, so every field keeps its Java default (0, false or null) unless
 * filled in by reflection or deserialization. Each getter returns the field as is; only
 * getInfoEnableAds substitutes a value for null.
 */
public class SettingItem implements Serializable {
    @a_2
    @c_2("versionCode")
    private int versionCode;
    @a_2
    @c_2("messageNew")
    private String messageNew;
    @a_2
    @c_2("message")
    private String message;
    @a_2
    @c_2("isDownload")
    private boolean isDownload;
    @a_2
    @c_2("title")
    private String title;
    @a_2
    @c_2("content")
    private String content;
    @a_2
    @c_2("link")
    private String link;
    @a_2
    @c_2("isCloseAble")
    private boolean isCloseAble;
    @a_2
    @c_2("isShowOnceInDay")
    private boolean isShowOnceInDay;

    @a_2
    @c_2("versionSettings")
    private int versionSettings;
    @a_2
    @c_2("isShowBackground")
    private boolean isShowBackground;
    @a_2
    @c_2("showBackgroundBeforeTime")
    private long showBackgroundBeforeTime;
    @a_2
    @c_2("isShowAdsWhenPauseGame")
    private boolean isShowAdsWhenPauseGame;
    @a_2
    @c_2("isShowRateGame")
    private boolean isShowRateGame;
    @a_2
    @c_2("isUseMySeed")
    private boolean isUseMySeed;
    @a_2
    @c_2("timeDelayShowAds")
    private int timeDelayShowAds;
    @a_2
    @c_2("isRequestBackground")
    private boolean isRequestBackground;
    @a_2
    @c_2("timeDelayLoadJson")
    private int timeDelayLoadJson;

    //cau hinh rieng
    @a_2
    @c_2("ads")
    private boolean ads;
    /**
     * The annotation string here is "banner", not the field name; getAppAds returns this field.
     */
    @a_2
    @c_2("banner")
    private String appAds;
    @a_2
    @c_2("interstitial")
    private String interstitial;
    @a_2
    @c_2("reward")
    private String reward;
    @a_2
    @c_2("appAdsId")
    private String appAdsId;
    /**
     * isEnableAds and ads are separate fields with separate getters; one does not imply the other.
     */
    @a_2
    @c_2("isEnableAds")
    private boolean isEnableAds;
    @a_2
    @c_2("infoEnableAds")
    private String infoEnableAds;
    @a_2
    @c_2("rule")
    private String rule;

    @a_2
    @c_2("ruleAnimal")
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
     * Reads the "ads" field, not isEnableAds.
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
     * Never returns null: an unset value becomes "1-1-1". The other String getters can return
     * null.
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
