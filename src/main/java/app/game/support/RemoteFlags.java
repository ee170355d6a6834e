package app.game.support;

/**
 * Ad switches from the remote "infoEnableAds" setting, set by StartActivity on each start; all on
 * until a setting says otherwise.
 */
public class RemoteFlags {
    public static boolean bannerAdsEnabled = true;
    public static boolean interstitialAdsEnabled = true;
    public static boolean rewardAdsEnabled = true;

    /**
     * The "play_m" event's tag of a mode: the first letter of each word, e.g. "VE" for
     * VERY_EASY_MODE and "H" for HARD_MODE.
     */
    public static String getModeTag(String mode) {
        StringBuilder tag = new StringBuilder();
        // With "_MODE" removed, "MEDIUM_MODE" gives "M". An empty mode or a doubled underscore
        // leaves an empty word, and charAt(0) then throws.
        for (String word : mode.replace("_MODE", "").split("_")) {
            tag.append(word.charAt(0));
        }
        return tag.toString();
    }
}
