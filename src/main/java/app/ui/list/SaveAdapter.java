/*
 * Shows saved games in a list. The first position acts as a header with localized column titles,
 * and every later position shows that model's level, score, mode and time. Each row view carries
 * its GameModel as its tag.
 */
package app.ui.list;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caviarcore.onetclassic.R;

import app.config.GameModel;

import java.util.List;

import pikachu.co.dien.connect.animal.classic.activity.SaveActivity;

public class SaveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<GameModel> entries;

    private SaveActivity activity;

    public SaveAdapter(List<GameModel> items, SaveActivity activity)
    {
        this.entries = items;
        this.activity = activity;
    }
@Override
    public int getItemCount()
    {
        return entries.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.save_view_row, parent, false);
        return new SaveRowHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        SaveRowHolder viewHolder = (SaveRowHolder) holder;
        GameModel model = entries.get(position);
        // Position 0 shows column titles instead of its model's values, even though that model is
        // still read.
        if (position == 0)
        {
            viewHolder.levelView.setText(activity.getString(R.string.game_level));
            viewHolder.scoreView.setText(activity.getString(R.string.score));
            viewHolder.modeView.setText(activity.getString(R.string.save_mode));
            viewHolder.dateTimeView.setText(activity.getString(R.string.save_time));
        }
        else {
            viewHolder.levelView.setText(String.valueOf(model.getLevel()));
            viewHolder.scoreView.setText(String.valueOf(model.getScore()));
            viewHolder.modeView.setText(getModeName(model.getMode()));
            viewHolder.dateTimeView.setText(model.getDateTime());
        }
        // The model is set as the tag for every row, the header included.
        viewHolder.rowView.setTag(model);
    }

    /**
     * Maps the four known mode keys to localized names and shows any other key unchanged; a null
     * key makes the string switch throw NullPointerException.
     */
    private String getModeName(String key)
    {
        switch (key)
        {
            case "MEDIUM_MODE":
                return activity.getString(R.string.mode_medium);

            case "EASY_MODE":
                return activity.getString(R.string.mode_easy);

            case "VERY_EASY_MODE":
                return activity.getString(R.string.mode_very_easy);

            case "HARD_MODE":
                return activity.getString(R.string.mode_hard);

            default:
                return key;
        }
    }

    public class SaveRowHolder extends  RecyclerView.ViewHolder
    {
        TextView levelView;
        TextView scoreView;
        TextView modeView;
        TextView dateTimeView;
        RelativeLayout rowView;
        SaveRowHolder(View v)
        {
            super(v);
            rowView = v.findViewById(R.id.row);
            levelView = v.findViewById(R.id.level);
            scoreView = v.findViewById(R.id.score);
            modeView = v.findViewById(R.id.mode);
            dateTimeView = v.findViewById(R.id.datetime);
        }
    }
}
