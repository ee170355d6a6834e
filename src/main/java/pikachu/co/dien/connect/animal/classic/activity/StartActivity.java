/*
 * Runs the game's start screen. onCreate styles the buttons and works out per-install flags: first
 * day, Vietnamese locale, and whether an earlier app is installed. It caches those flags in
 * preferences, grants the daily lives and helps, sets up banner, interstitial and rewarded ads,
 * and fetches a remote settings list with Retrofit once the reload delay has passed. onResponse
 * applies the first list item as stored settings and screen text, treats a second item as a
 * download prompt, and onFailure falls back to stored messages. The rate, gift, settings and
 * compensation panels are views in one layout switched between VISIBLE and GONE, and onBackPressed
 * closes or shows them in a fixed priority before leaving.
 */
package pikachu.co.dien.connect.animal.classic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.caviarcore.onetclassic.R;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.reward.RewardItem;

import app.game.support.ConnectivityActivity;
import app.game.support.CrashReporter;
import app.game.support.GameUtils;
import app.game.support.RemoteFlags;
import app.game.support.SettingsService;
import app.storage.GamePreferences;
import app.storage.SaveDatabase;
import app.config.SettingItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import info.hoang8f.widget.FButton;

import java.util.List;
import java.util.Random;

public class StartActivity extends ConnectivityActivity implements Callback<List<SettingItem>> {

    /**
     * Static, so the values set in onCreate outlive this instance and can be read from other
     * classes; pendingGiftReward is consumed and cleared in onResume.
     */
    public static boolean isFirstDayPlay, isVN, isInstalledOldVersion, pendingGiftReward;
    private TextView messageView;
    private ViewGroup settingsLayout;
    private CheckBox classicCheckBox, animalCheckBox;
    private RadioGroup modeGroup;
    /**
     * The second item of the settings response, kept so onBackPressed can show it one more time
     * before leaving; null when there is none or it was already shown.
     */
    private SettingItem pendingAd;
    private View rateView, giftView;
    /**
     * responseHandled lets only the first settings response per instance be processed.
     * backPressedOnce is never reset here, so the back-press rate prompt is tried at most once per
     * instance.
     */
    private boolean responseHandled = false, backPressedOnce;

    /**
     * Runs the compensation check once per install: every path that passes the first test ends by
     * calling setCompensated, so later calls return at once.
     */
    private void showCompensation() {
        if (GamePreferences.getInstance(this).isCompensated()) return;

        // Players who had an older version installed get a one-time compensation
        if (isInstalledOldVersion && isVN) {
            // The flag is set before the UI work, so an exception in the try block is logged but
            // the gift is not offered again on the next launch.
            GamePreferences.getInstance(this).setCompensated();
            // setupButtons and showRateDialog treat any value other than Long.MIN_VALUE here as
            // proof that compensation was received.
            preferences().setLong("timeReceivedCompensation", System.currentTimeMillis());

            try {
                findViewById(R.id.startViewCompensation).setVisibility(View.VISIBLE);
                FButton button = findViewById(R.id.startViewCompensationOk);
                GameUtils.applyButtonColor(button, "");
                button.setOnClickListener(v -> findViewById(R.id.startViewCompensation).setVisibility(View.GONE));

                GamePreferences.getInstance(this).addFreeHelp(100);
                GamePreferences.getInstance(this).addLives(25);

                // Stores one ready-made level-100 save for each of the four modes, each with a
                // timer of ten times that mode's level-100 delay.
                SaveDatabase saveDatabase = new SaveDatabase(this);
                saveDatabase.insertSave(142560, "HARD_MODE", 100, "0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 17 23 34 20 23 24 26 33 12 14 1 4 15 32 14 7 0 0 5 17 20 21 29 8 18 36 16 12 32 27 35 17 24 28 0 0 27 16 11 4 25 3 1 24 35 28 18 20 36 5 19 13 0 0 29 35 27 23 22 9 30 12 22 1 5 28 28 3 21 6 0 0 4 15 31 34 15 6 19 25 1 18 7 31 34 22 4 19 0 0 30 2 20 13 23 27 30 8 30 9 10 18 13 3 6 24 0 0 14 29 11 5 10 14 9 11 9 2 17 13 21 16 26 32 0 0 22 33 11 12 31 8 7 19 10 3 32 25 25 6 2 33 0 0 36 26 36 2 7 29 35 15 33 21 16 8 10 26 34 31 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0", 5, GameUtils.getDelayForLevel(100, "HARD_MODE") * 10);
                saveDatabase.insertSave(110880, "MEDIUM_MODE", 100, "0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 6 14 9 21 14 24 9 3 5 7 6 22 20 17 0 0 4 28 7 10 10 10 22 12 13 20 24 18 1 9 0 0 2 20 8 1 4 12 11 22 4 15 18 17 23 5 0 0 27 3 1 12 18 17 11 7 21 16 28 16 8 13 0 0 11 20 26 16 15 2 15 9 27 28 12 23 26 26 0 0 6 28 8 5 2 18 27 7 27 25 13 19 15 23 0 0 21 13 16 1 14 6 17 14 10 4 25 26 19 11 0 0 25 25 19 22 24 3 2 24 3 23 8 21 19 5 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0", 5, GameUtils.getDelayForLevel(100, "MEDIUM_MODE") * 10);
                saveDatabase.insertSave(59400, "EASY_MODE", 100, "0 0 0 0 0 0 0 0 0 0 0 0 0 1 6 15 13 15 4 8 11 11 10 0 0 9 4 14 6 9 2 7 8 9 3 0 0 6 1 15 11 7 13 1 12 13 3 0 0 13 4 3 5 2 8 14 10 14 5 0 0 6 10 5 12 10 5 2 4 2 14 0 0 9 7 1 7 3 15 12 8 11 12 0 0 0 0 0 0 0 0 0 0 0 0 0", 5, GameUtils.getDelayForLevel(100, "EASY_MODE") * 10);
                saveDatabase.insertSave(47520, "VERY_EASY_MODE", 100, "0 0 0 0 0 0 0 0 0 0 0 2 9 9 6 8 11 4 6 0 0 10 4 8 8 11 3 6 4 0 0 7 7 4 2 7 10 3 2 0 0 3 1 8 5 12 2 11 3 0 0 10 5 12 12 12 7 1 1 0 0 1 5 9 9 11 10 6 5 0 0 0 0 0 0 0 0 0 0 0", 5, GameUtils.getDelayForLevel(100, "VERY_EASY_MODE") * 10);

                logEvent("compensation");
                // Compensation runs after setupButtons in onCreate, so this overrides the
                // visibility setupButtons chose for the rate link.
                findViewById(R.id.rate).setVisibility(View.GONE);
            } catch (Exception e) {
                logEvent("compensationFail");
                CrashReporter.logException(e);
            }
        } else
            GamePreferences.getInstance(this).setCompensated();
    }

    /**
     * Builds the settings panel lazily on first use and afterwards only shows it again; listeners
     * are attached only once.
     */
    private void showSettings() {
        if (settingsLayout == null) {

            settingsLayout = findViewById(R.id.startViewSetting);
            classicCheckBox = findViewById(R.id.cbClassic);
            // The two boxes act as a pair: checking one unchecks the other. The chain stops
            // because setChecked with an unchanged value fires no listener. The lambda reads
            // animalCheckBox when it runs, after the assignment below.
            classicCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> animalCheckBox.setChecked(!isChecked));

            animalCheckBox = findViewById(R.id.cbAnimal);
            animalCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> classicCheckBox.setChecked(!isChecked));

            // Outside the Vietnamese locale the image choice is forced to the animal set and the
            // first two child rows of the panel are hidden.
            if (!isVN) {
                animalCheckBox.setChecked(true);
                settingsLayout.getChildAt(0).setVisibility(View.GONE);
                settingsLayout.getChildAt(1).setVisibility(View.GONE);
            } else
                animalCheckBox.setChecked(preferences().getSelectedImage().equals("icon"));

            modeGroup = findViewById(R.id.radioGroupMode);
            // Pre-selects the radio button whose tag equals the stored mode. This happens before
            // the change listener is attached, so it does not write the mode back.
            for (int i = 0; i < modeGroup.getChildCount(); i++)
                if (modeGroup.getChildAt(i).getTag().toString().equals(GamePreferences.getInstance(this).getGameMode())) {
                    ((RadioButton) modeGroup.getChildAt(i)).setChecked(true);
                    break;
                }
            modeGroup.setOnCheckedChangeListener((RadioGroup modeGroup, int checkedId) -> {
                Log.d("gamestudio", String.valueOf(checkedId));
                // The lambda parameter shadows the field, so this.modeGroup is used. The checked
                // button's tag is stored as the game mode.
                GamePreferences.getInstance(this).setGameMode(this.modeGroup.findViewById(checkedId).getTag().toString());
            });

            FButton keepButton = findViewById(R.id.startViewSettingOk);
            GameUtils.applyButtonColor(keepButton, "");
            // The image choice is saved only when the panel is closed with this button; the mode
            // is saved as soon as a radio button changes.
            keepButton.setOnClickListener(view -> {
                settingsLayout.setVisibility(View.GONE);
                boolean newVal = classicCheckBox.isChecked();
                GamePreferences.getInstance(this).setSelectedImage(newVal ? "iicon" : "icon");
                logEvent(newVal ? "cbClassic" : "cbAnimal");
            });
        }
        settingsLayout.setVisibility(View.VISIBLE);
    }

    private void showRandomTip() {
        if (messageView == null) messageView = findViewById(R.id.message);
        try {
            // Draws 1 to 7, so tut3 and tut5 each have a 2 in 7 chance and tut1 a 1 in 7 chance.
            // Draw 6 shows tut6 only when reward ads are on and tut7 otherwise, so tut7 gets 2 in
            // 7 with rewards off.
            switch (new Random().nextInt(7) + 1) {
                case 1:
                    messageView.setText(getString(R.string.tut1));
                    break;
                case 2:
                case 3:
                    messageView.setText(getString(R.string.tut3));
                    break;
                case 4:
                case 5:
                    messageView.setText(getString(R.string.tut5));
                    break;
                case 6:
                    if (RemoteFlags.rewardAdsEnabled)
                        messageView.setText(getString(R.string.tut6));
                    else
                        messageView.setText(getString(R.string.tut7));
                    break;
                case 7:
                    messageView.setText(getString(R.string.tut7));
                    break;
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Shows a download prompt for the item unless the app named by its link is already installed.
     */
    private void showAdItem(SettingItem itemEntry) {
        try {
            if (GameUtils.isPackageInstalled(this, itemEntry.getLink())) return;

            // For once-a-day items, a false result from markDownloadShownToday skips the dialog
            // and drops the pending item, so onBackPressed will not retry it.
            if (itemEntry.isShowOnceInDay() && !GamePreferences.getInstance(this).markDownloadShownToday()) {
                pendingAd = null;
                return;
            }

            GameUtils.showDownloadDialog(this, itemEntry.getTitle(), itemEntry.getContent(), itemEntry.getLink(), itemEntry.isCloseAble());
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Sets up the rate, share and feedback text links and decides whether the rate link and gift
     * icon are visible.
     */
    public void setupButtons() {
        TextView textView = findViewById(R.id.rate);
        GameUtils.underlineText(textView, getString(R.string.rate_title));
        textView.setOnClickListener(v -> {
            logEvent("textRate5Sao");
            GameUtils.openStoreListing(StartActivity.this, getPackageName());
            // The rate click is recorded only while the connected flag is set, so an offline tap
            // does not stop later prompts.
            if (connected) GamePreferences.getInstance(this).setClickRateGame(true);
        });

        // Hidden once the player has tapped rate and first open is more than 604800000 ago, seven
        // times the 86400000 first-day limit used in onCreate.
        boolean isGone = GamePreferences.getInstance(this).isClickRateGame() && GamePreferences.getInstance(this).getTimeSinceFirstOpen() > 604800000;

        // Also hidden within 345600000 (four times 86400000) of first open when compensation was
        // granted.
        if (preferences().getTimeSinceFirstOpen() < 345600000 && preferences().getLong("timeReceivedCompensation") != Long.MIN_VALUE)
            isGone = true;

        textView.setVisibility(isGone ? View.GONE : View.VISIBLE);
        if (isGone) logEvent("isGoneRate");

        textView = findViewById(R.id.share);
        GameUtils.underlineText(textView, getString(R.string.setting_share));
        textView.setOnClickListener(v -> GameUtils.shareApp(StartActivity.this, getPackageName()));

        textView = findViewById(R.id.feedback);
        GameUtils.underlineText(textView, getString(R.string.setting_feedback));
        textView.setOnClickListener(v -> GameUtils.sendFeedbackMail(StartActivity.this));

        if (isFirstDayPlay || !RemoteFlags.rewardAdsEnabled)
            findViewById(R.id.imgGift).setVisibility(View.GONE);

    }

    /**
     * Returns true only when the rate panel is now visible, so onBackPressed and the post-game
     * callers can fall back to their other action on false. The first try block holds the checks;
     * any exception counts as no.
     */
    public boolean showRateDialog() {
        try {
            if (isFirstDayPlay) return false;

            if (preferences().isClickRateGame()) return false;

            if (!connected) return false;

            // Within seven times 86400000 of first open, players who got compensation or have an
            // earlier app installed are not asked.
            if (preferences().getTimeSinceFirstOpen() < 604800000 && (preferences().getLong("timeReceivedCompensation") != Long.MIN_VALUE || isInstalledOldVersion))
                return false;

            // The player qualifies by reaching level 4 on hard, 6 on medium, 8 on easy or 10 on
            // very easy, or by having first opened more than 259200000 (three times 86400000) ago.
            boolean isPass = preferences().getMaxLevel("HARD_MODE") >= 4 || preferences().getMaxLevel("MEDIUM_MODE") >= 6 || preferences().getMaxLevel("EASY_MODE") >= 8 || preferences().getMaxLevel("VERY_EASY_MODE") >= 10 || preferences().getTimeSinceFirstOpen() >= 259200000;
            if (!isPass)
                return false;

            int clickLater = preferences().getLaterClickCount();
            // After nine "later" taps the dialog is never offered again.
            if (clickLater > 8) return false;

            // Wait half a day per earlier "later" click before asking again
            long lastTimeClickLater = preferences().getLastClickLaterTime();
            // The wait grows with the count: after 3 later taps it is 0.5 × 3 × 86,400,000 =
            // 129,600,000 ms, or 36 hours. With no taps the threshold is 0, so the check passes.
            if (System.currentTimeMillis() - lastTimeClickLater < 0.5 * clickLater * 24 * 60 * 60 * 1000)
                return false;

        } catch (Exception e) {
            CrashReporter.logException(e);
            return false;
        }

        try {
            if (!GamePreferences.getInstance(this).shouldShowRateGame()) return false;

            // Closes the gift panel so the two panels never show at once.
            if (giftView != null && giftView.getVisibility() == View.VISIBLE) giftView.setVisibility(View.GONE);

            logEvent("dialogRate5sao");
            if (rateView == null) rateView = findViewById(R.id.startViewRate);
            rateView.setVisibility(View.VISIBLE);
            // isSelected marks that the buttons were already wired, so a repeat call only shows
            // the panel again.
            if (rateView.isSelected()) return true;

            FButton button = rateView.findViewById(R.id.startViewRateYes);
            GameUtils.applyButtonColor(button, "");
            button.setOnClickListener(view -> {
                logEvent("dialogRate5saoRate");
                rateView.setVisibility(View.GONE);
                GameUtils.openStoreListing(StartActivity.this, getPackageName());
                // The reward for going to the store is 10 free helps and 5 lives. Setting the
                // click flag makes every later call stop at the isClickRateGame check.
                preferences().addFreeHelp(10);
                preferences().addLives(5);
                preferences().setClickRateGame(true);
            });

            button = rateView.findViewById(R.id.startViewRateNo);
            GameUtils.applyButtonColor(button, "");
            button.setOnClickListener(view -> {
                logEvent("dialogRate5saoLater");
                rateView.setVisibility(View.GONE);
                // setLater presumably moves the count and time used by the later-click checks
                // above, which set how long until the next prompt.
                preferences().setLater();
            });

            rateView.setSelected(true);
            return true;
        } catch (Exception e) {
            CrashReporter.logException(e);
            return false;
        }
    }

    @Override
    protected void onRewarded(RewardItem reward) {
        Random random = new Random();
        String message;
        if (random.nextBoolean()) {
            // Free helps are uniform in 1..getAmount(). Lives are always exactly 1; each branch has
            // a 50% chance.
            int val = random.nextInt(reward.getAmount()) + 1;
            GamePreferences.getInstance(this).addFreeHelp(val);
            message = String.format(getString(R.string.game_view_ads_receive_free_help), val);
        } else {
            int val = 1;
            GamePreferences.getInstance(this).addLives(val);
            message = String.format(getString(R.string.game_view_ads_receive_resurrect), val);
        }

        showMessage(message);
    }

    @Override
    public void onResponse(Call<List<SettingItem>> call, Response<List<SettingItem>> response) {
        Log.d("gamestudio", "onResponse");
        logEvent("onResponse");
        try {
            // Only the first response per activity instance is processed; later ones are ignored.
            if (responseHandled) return;
            responseHandled = true;

            List<SettingItem> body = response.body();
            if (body == null || body.isEmpty()) return;

            // The load time is recorded only for a non-empty body, so an empty reply leaves
            // onCreate free to fetch again on the next launch.
            GamePreferences.getInstance(this).setLastLoadJsonTime(System.currentTimeMillis());
            SettingItem settingItem = body.remove(0);
            Log.d("gamestudio", new Gson().toJson(settingItem));
            if (!isFirstDayPlay) {
                // A version code above 14 in the settings item triggers the new-update message.
                if (settingItem.getVersionCode() > 14)
                    showMessage(getString(R.string.new_update));

                boolean isDownloadLast = settingItem.isDownload();
                boolean isInstalledLast = GameUtils.isPackageInstalled(this, settingItem.getLink());
                // A promoted app that is flagged for download and not installed gets an
                // underlined, tappable message opening its store page. messageView is set here
                // because showRandomTip ran in onCreate whenever isFirstDayPlay is false.
                if (isDownloadLast && !isInstalledLast && GameUtils.isNonEmptyString(settingItem.getMessage())) {
                    messageView.setText(Html.fromHtml("<u>" + settingItem.getMessage() + "</u>"));
                    messageView.setOnClickListener(view -> {
                        logEvent("messageDownload");
                        GameUtils.openStoreListing(this, settingItem.getLink());
                    });
                } else if (isVN) {
                    // Rotating messages are used once the player has tapped rate, passed 259200000
                    // since first open, or installed the promoted app; otherwise the single
                    // message is shown.
                    if (GamePreferences.getInstance(this).isClickRateGame() || GamePreferences.getInstance(this).getTimeSinceFirstOpen() > 259200000 || (isDownloadLast && isInstalledLast)) {
                        String messages = settingItem.getMessageNew();
                        if (GameUtils.isNonEmptyString(messages)) {
                            // Messages are separated by "0"
                            String messageArr[] = messages.split("0");
                            // String.split drops trailing empty parts, so "a0b0c0" gives three
                            // entries and one is shown at random. The raw string is stored for
                            // onFailure.
                            messageView.setText(messageArr[new Random().nextInt(messageArr.length)]);
                            GamePreferences.getInstance(this).setMessage(messages);
                        }
                    } else if (GameUtils.isNonEmptyString(settingItem.getMessage()))
                        messageView.setText(settingItem.getMessage());
                }
            }

            // Remote settings are applied only when their version is newer than the stored one;
            // storing that version stops the same payload from being applied again.
            if (settingItem.getVersionSettings() > GamePreferences.getInstance(this).getVersion()) {
                preferences().setAdsEnabled(settingItem.getAds());
                preferences().setBannerAdId(settingItem.getAppAds());
                preferences().setInterstitialAdId(settingItem.getInterstitial());
                preferences().setAdsWhenPause(settingItem.isShowAdsWhenPauseGame());
                preferences().setBackgroundShowTime(settingItem.getShowBackgroundBeforeTime());
                preferences().setRewardAdId(settingItem.getReward());
                preferences().setUseSeed(settingItem.isUseMySeed());
                preferences().setRateGameShown(settingItem.isShowRateGame());
                preferences().setVersion(settingItem.getVersionSettings());
                preferences().setRequestBackground(settingItem.isRequestBackground());
                preferences().setBackgroundRule(settingItem.getRule());
                preferences().setLoadJsonDelay(settingItem.getTimeDelayLoadJson());
                preferences().setAnimalRule(settingItem.getRuleAnimal());
                preferences().setAdsDelay(settingItem.getTimeDelayShowAds());

                // This is the "x-y-z" string that onCreate splits into banner, interstitial and
                // reward switches on the next launch.
                preferences().setBoolean("isEnableAds", settingItem.isEnableAds());
                preferences().setString("infoEnableAds", settingItem.getInfoEnableAds());

                preferences().setShowBackground(settingItem.isShowBackground());
                preferences().setAppAdsId(settingItem.getAppAdsId());

                Log.d("gamestudio", "NEW SETTINGS");
                logEvent("newSettings");
            }

            // The first-day session never gets the download prompt; the item is kept so back can
            // show it again.
            if (!isFirstDayPlay && !body.isEmpty()) {
                pendingAd = body.remove(0);
                showAdItem(pendingAd);
            }

        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    @Override
    public void onFailure(Call<List<SettingItem>> call, Throwable t) {
        Log.d("gamestudio", "onFailure");
        logEvent("onFailure");

        if (!isVN) return;

        try {
            String messages = GamePreferences.getInstance(this).getMessage();
            if (!GameUtils.isNonEmptyString(messages)) return;
            String messageArr[] = messages.split("0");
            messageView.setText(messageArr[new Random().nextInt(messageArr.length)]);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 matches the launch in onClickPlay. After a game, an interstitial is
        // tried first and the rate dialog only if none was shown.
        if (requestCode == 100) {
            if (!showInterstitialAd(2500, true))
                showRateDialog();
            findViewById(R.id.imgGift).setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        logEvent("startBackPressed");
        if (rateView != null && rateView.getVisibility() == View.VISIBLE) return;

        if (settingsLayout != null && settingsLayout.getVisibility() == View.VISIBLE) {
            settingsLayout.setVisibility(View.GONE);
            return;
        }

        if (pendingAd != null) {
            showAdItem(pendingAd);
            // Cleared after showing, so this step runs at most once and the next press moves on.
            pendingAd = null;
            return;
        }

        if (!backPressedOnce) {
            backPressedOnce = true;
            if (showRateDialog()) return;
        }

        super.onBackPressed();
    }

    public void onClickContinue(View view) {
        logEvent("onClickContinue");
        startActivity(new Intent(this, SaveActivity.class));
    }

    /**
     * Exit goes through the same back-press sequence, so panels and prompts can still hold the
     * player here.
     */
    public void onClickExit(View view) {
        logEvent("startExit");
        onBackPressed();
    }

    public void onClickGift(View view) {
        logEvent("onClickGiftStart");

        if (giftView == null) giftView = findViewById(R.id.startViewGift);
        giftView.setVisibility(View.VISIBLE);
        // isSelected marks that the buttons were already wired, the same way as in showRateDialog.
        if (giftView.isSelected()) return;

        FButton button = findViewById(R.id.startViewGiftNo);
        GameUtils.applyButtonColor(button, "");
        button.setOnClickListener(view1 -> giftView.setVisibility(View.GONE));

        button = findViewById(R.id.startViewGiftYes);
        GameUtils.applyButtonColor(button, "");
        button.setOnClickListener(view1 -> {
            giftView.setVisibility(View.GONE);
            // Accepting closes the panel and requests a rewarded ad; the grant happens in
            // onRewarded.
            showRewardedAd(2500);
        });

        giftView.setSelected(true);
    }

    public void onClickPlay(View view) {
        logEvent("onClickPlay");
        startActivityForResult(new Intent(this, GameActivity.class), 100);
    }

    public void onClickRank(View view) {
        logEvent("onClickRank");
        startActivity(new Intent(this, LeaderboardActivity.class));
    }

    public void onClickSetting(View view) {
        logEvent("onClickSetting");
        showSettings();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_view);

        long timeBegin = System.currentTimeMillis();

        // Everything runs in one try block, so an exception at any step skips all later steps
        // while the screen stays up.
        try {
            ViewGroup buttons = findViewById(R.id.layout_left);
            String colors[] = {"#3498db", "#feca57", "#e74c3c", "#718093"};
            // colors holds four entries, so layout_left must have at most four children; child i
            // gets colors[i].
            for (int i = 0; i < buttons.getChildCount(); i++)
                GameUtils.applyButtonColor((FButton) buttons.getChildAt(i), colors[i]);

            // The first day means less than 86400000 since first open. It hides tips, the gift
            // icon and server messages for that session.
            isFirstDayPlay = GamePreferences.getInstance(this).getTimeSinceFirstOpen() < 86400000;
            if (isFirstDayPlay) logEvent("firstDayPlay");

            // Defaults to "1-1-1", all three ad types on; "1-0-1" would turn off interstitials
            // only. Three dash-separated parts are required.
            String infoEnableAds = preferences().getStringOr("infoEnableAds", "1-1-1");
            String info[] = infoEnableAds.split("-");
            RemoteFlags.bannerAdsEnabled = info[0].equals("1");
            RemoteFlags.interstitialAdsEnabled = info[1].equals("1");
            RemoteFlags.rewardAdsEnabled = info[2].equals("1");
            if (!isFirstDayPlay) showRandomTip();

            setupButtons();

            // The earlier-app check runs once per install. Its result and an isSet marker are
            // stored, and later launches read the cached value.
            if (preferences().getFlag("isSet_InstalledOldVersion"))
                isInstalledOldVersion = preferences().getFlag("isInstalledOldVersion");
            else {
                isInstalledOldVersion = GameUtils.isPackageInstalled(this, "gamestudio.pikachu.codien2003")
                        || GameUtils.isPackageInstalled(this, "gamestudio.noi.thu.co.dien")
                        || GameUtils.isPackageInstalled(this, "pikachu.co.dien.onet.connect.animal")
                        || GameUtils.isPackageInstalled(this, "onet.connect.classic.pikachu.co.dien");
                preferences().setBoolean("isSet_InstalledOldVersion", true);

                preferences().setBoolean("isInstalledOldVersion", isInstalledOldVersion);
            }

            // tryMarkFlag is called before the install test, so the flag is marked even when
            // nothing is logged.
            if (preferences().tryMarkFlag("isTrackedInstalledOldVersion") && isInstalledOldVersion)
                logEvent("isInstalledOldVersion");

            // The locale is cached the same way as the install check, so a later change of device
            // locale does not change isVN.
            if (preferences().getFlag("isSet_isVN"))
                isVN = preferences().getFlag("isVN");
            else {
                isVN = GameUtils.isVietnameseLocale();
                preferences().setBoolean("isSet_isVN", true);

                preferences().setBoolean("isVN", isVN);
            }

            if (preferences().tryMarkFlag("isTrackedUnVN") && !isVN)
                logEvent("!isVN");

            // Only on the very first opening (under 888 since first open) does a screen of 4.5
            // inches or less switch the default to medium mode.
            if (GamePreferences.getInstance(this).getTimeSinceFirstOpen() < 888 && GameUtils.getScreenDiagonalInches(getResources().getDisplayMetrics()) <= 4.5f)
                GamePreferences.getInstance(this).setGameMode("MEDIUM_MODE");

            // Daily grant: 4 lives and 10 helps on the first day, 2 lives and 5 helps on later
            // days.
            if (GamePreferences.getInstance(this).isFirstOpenToday()) {
                if (isFirstDayPlay) {
                    GamePreferences.getInstance(this).addLives(4);
                    GamePreferences.getInstance(this).addFreeHelp(10);
                } else {
                    GamePreferences.getInstance(this).addLives(2);
                    GamePreferences.getInstance(this).addFreeHelp(5);
                }
            }

            bannerView = findViewById(R.id.adview);
            if (GamePreferences.getInstance(this).isAdsEnabled()) {
                try {
                    // Replaces the layout's banner with a code-built AdView using the stored unit
                    // ID. It takes the same index and layout params so its position is kept. If
                    // this fails, the layout's banner stays.
                    AdView adView = new AdView(this);
                    adView.setAdSize(AdSize.BANNER);
                    adView.setAdUnitId(GamePreferences.getInstance(this).getBannerAdId());

                    RelativeLayout relativeLayout = findViewById(R.id.rootAds);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerView.getLayoutParams();
                    int index = relativeLayout.indexOfChild(bannerView);
                    relativeLayout.removeView(bannerView);
                    relativeLayout.addView(adView, index, params);
                    adView.setVisibility(View.GONE);
                    bannerView = adView;
                    Log.d("gamestudio", "init AdView by code");
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }
            }

            bannerView.setAdListener(new StartAdListener(this));

            loadBannerAd();

            // The bundled interstitial and reward unit IDs are used unless ads are enabled, in
            // which case the remotely stored IDs replace them.
            interstitialAdUnitId = getString(R.string.ad_unit_interstitial_start);
            if (GamePreferences.getInstance(this).isAdsEnabled())
                interstitialAdUnitId = GamePreferences.getInstance(this).getInterstitialAdId();

            loadInterstitialAd();

            rewardAdUnitId = getString(R.string.ad_unit_reward_start);
            if (GamePreferences.getInstance(this).isAdsEnabled())
                rewardAdUnitId = GamePreferences.getInstance(this).getRewardAdId();

            loadRewardedAd();

            // Runs after setupButtons so that a granted compensation can hide the rate link it
            // just set up.
            showCompensation();

            registerConnectivityReceiver();

            // One of two base addresses is picked with equal chance and used for both the settings
            // request and the background image.
            String reqUrl = "https://config-mirror.example/";
            if (!new Random().nextBoolean())
                reqUrl = "https://gamestudio.example/";
            // A stored "settingsServer" address replaces either host, e.g. a stand-in server on
            // this machine.
            reqUrl = preferences().getStringOr("settingsServer", reqUrl);

            // Fetches only when more than loadJsonDelay seconds have passed since the last
            // successful load; a delay of 3600 needs 3,600,000 ms. The activity itself is the
            // callback.
            if (System.currentTimeMillis() - GamePreferences.getInstance(this).getLastLoadJsonTime() > GamePreferences.getInstance(this).getLoadJsonDelay() * 1000L) {
                Retrofit.Builder builder = new Retrofit.Builder();
                builder.baseUrl(reqUrl);
                builder.addConverterFactory(GsonConverterFactory.create());

                builder.build()
                        .create(SettingsService.class)
                        .getSettings()
                        .enqueue(this);
            }

            if (GamePreferences.getInstance(this).isRequestBackground()) {
                // The background comes from the same base address as the settings. fit and
                // centerCrop fill the ImageView.
                RequestCreator request = Picasso.with(this).load(reqUrl + "new/start.jpg");
                request.fit();
                request.centerCrop();
                request.into(((ImageView) findViewById(R.id.imgBackground)));
            }

            Log.d("gamestudio", "time: " + (System.currentTimeMillis() - timeBegin));
            Log.d("gamestudio", "versionSettings: " + preferences().getVersion());
            Log.d("gamestudio", "isFirstDayPlay: " + isFirstDayPlay);
            Log.d("gamestudio", "isVN: " + isVN);
            Log.d("gamestudio", "isInstalledOldVersion: " + isInstalledOldVersion);
            Log.d("gamestudio", "infoEnableAds: " + infoEnableAds);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new tip is picked each time the screen comes back, except on the first day.
        if (!isFirstDayPlay)
            showRandomTip();

        if (pendingGiftReward) {
            // Clearing the static flag first makes the post-reward follow-up run once, like the
            // onActivityResult path for request 100.
            pendingGiftReward = false;

            if (!showInterstitialAd(2500, true))
                showRateDialog();

            findViewById(R.id.imgGift).setVisibility(View.GONE);
        }
    }
}
