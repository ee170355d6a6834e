/*
 * Lists the player's saved games and lets them resume or delete one. onCreate fills the shared
 * saves list in order: a placeholder row, then the rows of a database cursor, then per-mode
 * preference snapshots not already listed. The adapter holds that same list, so later removals
 * appear after notifyDataSetChanged. Tapping a row sets selected, which the dialog buttons read;
 * continueGame then hands a bundle to GameActivity and closes this screen.
 */
package pikachu.co.dien.connect.animal.classic.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import app.ui.list.SaveAdapter;
import app.storage.GamePreferences;
import app.storage.SaveDatabase;
import app.config.GameModel;

import com.google.gson.Gson;

import com.caviarcore.onetclassic.R;

import java.util.ArrayList;
import java.util.List;

public class SaveActivity extends BaseGameActivity {

    private SaveAdapter adapter;
    private SaveDatabase storage;
    /**
     * Shared with the adapter, so changes here are what the list shows; index 0 is always the id
     * -1 placeholder.
     */
    private List<GameModel> saves = new ArrayList<>();
    /**
     * Reassigned on every row tap; the dialog is built once, but its button lambdas read this
     * field when clicked, so they act on the latest row.
     */
    private GameModel selected;
    private AlertDialog dialog;

    /**
     * Checks the four modes in a fixed order and appends a snapshot only if it exists, has a level
     * above zero and isn't already listed.
     */
    private void loadSavedModes() {

        GameModel modeSave = GamePreferences.getInstance(this).loadGameState("HARD_MODE");
        if (modeSave != null && isNewSave(modeSave) && modeSave.getLevel() > 0) {
            saves.add(modeSave);
        }
        modeSave = GamePreferences.getInstance(this).loadGameState("MEDIUM_MODE");
        if (modeSave != null && isNewSave(modeSave) && modeSave.getLevel() > 0) {
            saves.add(modeSave);
        }
        modeSave = GamePreferences.getInstance(this).loadGameState("EASY_MODE");
        if (modeSave != null && isNewSave(modeSave) && modeSave.getLevel() > 0) {
            saves.add(modeSave);
        }
        modeSave = GamePreferences.getInstance(this).loadGameState("VERY_EASY_MODE");
        if (modeSave != null && isNewSave(modeSave) && modeSave.getLevel() > 0) {
            saves.add(modeSave);
        }
    }

    /**
     * Returns false when any listed entry matches on both mode and level. For example, a listed
     * entry of the same mode at level 3 rejects a level 3 snapshot but admits a level 4 one.
     */
    private boolean isNewSave(GameModel thisOne) {
        for (GameModel gameModel : saves) {
            if (gameModel.getMode().equals(thisOne.getMode())) {
                if (gameModel.getLevel() == thisOne.getLevel()) {
                    return false;
                }
            }
        }
        Log.d("ntmod","nonExistMax: "+thisOne.getMode());
        logEvent("nonExistMax"+thisOne.getMode());
        return true;
    }

    public void continueGame() {
        StartActivity.pendingGiftReward=true;
        GamePreferences.getInstance(this).setGameMode(selected.getMode());
        Intent intent = new Intent(this, GameActivity.class);
        Bundle gameBundle = storage.getSaveBundle(selected.getId());
        if (gameBundle == null) {
            gameBundle = new Bundle();
            logEvent("getGameBundleFail");
        }
        // A null bundle was replaced by an empty one above, so both cases reach here. Fields are
        // copied with id -2 only when the matrix is non-empty; otherwise GameActivity receives an
        // empty bundle.
        if (gameBundle.isEmpty()) {
            Log.d("ntmod","gameBundle isEmpty");
            if (!selected.getMatrix().isEmpty()) {
                // no stored bundle: build one from the selected save's fields
                Log.d("ntmod","gameBundle set from selectedSaveModel");
                gameBundle.putInt("id",-2);
                gameBundle.putInt("score", selected.getScore());
                gameBundle.putString("mode", selected.getMode());
                gameBundle.putInt("level", selected.getLevel());
                gameBundle.putString("matrix", selected.getMatrix());
                gameBundle.putInt("help", selected.getHelp());
                gameBundle.putInt("time", selected.getTime());
            }
        }
        // The extra key is the simple class name, "SaveActivity".
        intent.putExtra(SaveActivity.class.getSimpleName(), gameBundle);
        startActivity(intent);
        finish();
    }

    public void onClickExit(View view) {
        finish();
    }

    public void onClickRow(View v) {
        selected = (GameModel) v.getTag();
        // The id -1 placeholder row opens no dialog.
        if (selected.getId() == -1) return;
        Log.d("ntmod", new Gson().toJson(selected));

        // The dialog is created on the first tap and reused afterwards.
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.start_continue));
            builder.setMessage(getString(R.string.save_continue));
            builder.setPositiveButton(getString(R.string.game_yes), (dialogInterface, i) -> {
                logEvent("saveYes");
                continueGame();
            });
            builder.setNeutralButton(getString(R.string.save_delete), (dialogInterface, i) -> {
                logEvent("saveDelete");
                if (!storage.deleteSave(selected.getId())) {
                    Log.d("ntmod", "saveDeleteFail");
                    logEvent("saveDeleteFail");
                } else {
                    // The row is removed from the list only after the store reports a successful
                    // delete, so a failed delete leaves it visible.
                    saves.remove(selected);
                    adapter.notifyDataSetChanged();
                    showShortToast(getString(R.string.save_delete_success));
                }
            });
            builder.setNegativeButton(getString(R.string.game_no), (d, i) -> logEvent("saveNo"));
            dialog = builder.create();
        }
        dialog.show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.save_view);

        // Added first so it stays at the top, ahead of the stored rows.
        saves.add(new GameModel(-1, 0, 0, "", ""));
        storage = new SaveDatabase(this);
        Cursor c = storage.getAllSaves();
        // On an empty cursor the loop body never runs, because isAfterLast is already true.
        // Constructor arguments come from columns 0, 3, 1, 2 and 4, in that order.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            saves.add(new GameModel(c.getInt(0), c.getInt(3), c.getInt(1), c.getString(2), c.getString(4)));
            c.moveToNext();
        }
        c.close();
        // Runs after the database rows so the duplicate check compares snapshots against them as
        // well.
        loadSavedModes();
        RecyclerView listView = findViewById(R.id.recyclerView);
        listView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new SaveAdapter(saves, this);
        listView.setAdapter(adapter);
        interstitialEnabled = true;
        interstitialAdUnitId=getString(R.string.ad_unit_interstitial_save);
        // When ads are enabled, the ad unit from preferences replaces the one from string
        // resources.
        if(GamePreferences.getInstance(this).isAdsEnabled()){
            interstitialAdUnitId= GamePreferences.getInstance(this).getInterstitialAdId();
        }

        loadInterstitialAd();
        showInterstitialAd(2500,true);
    }


}
