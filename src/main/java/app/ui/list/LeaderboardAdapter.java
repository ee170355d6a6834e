/*
 * Binds a list of LeaderboardEntry items to rows inflated from leaderboard_view_row, showing name,
 * score and level. The list is kept by reference, so the item count follows its current size.
 */
package app.ui.list;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caviarcore.onetclassic.R;

import app.game.support.CrashReporter;

import app.config.LeaderboardEntry;

import java.util.List;

public class LeaderboardAdapter extends RecyclerView.Adapter<LeaderboardAdapter.LeaderboardRowHolder> {
    private List<LeaderboardEntry> items;
@Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public void onBindViewHolder(LeaderboardRowHolder holder, int position)
    {
        LeaderboardEntry entry = items.get(position);
        holder.nameView.setText(entry.getName());
        holder.scoreView.setText(entry.getScore());
        try {
            // Only the part of the level before the first "/" is shown, so "12/30" appears as
            // "12". An error here is logged and leaves the level view's earlier text, which on a
            // recycled row belongs to another entry.
            if (entry.getLevel().contains("/"))
            {
                holder.levelView.setText(entry.getLevel().substring(0, entry.getLevel().indexOf("/")));
            }
            else
            {
                holder.levelView.setText(entry.getLevel());
            }
        } catch (Exception e)
        {
            CrashReporter.logException(e);
        }

    }

    /**
     * Caches the three text views of one row; the name is read from the view with id R.id.id.
     */
    class LeaderboardRowHolder extends RecyclerView.ViewHolder
    {
        TextView nameView;
        TextView scoreView;
        TextView levelView;

        LeaderboardRowHolder(View v) {
            super(v);
            nameView = v.findViewById(R.id.id);
            scoreView = v.findViewById(R.id.score);
            levelView = v.findViewById(R.id.level);
        }

    }

    public LeaderboardAdapter(List<LeaderboardEntry> items)
    {
        this.items = items;

    }

    @Override
    public LeaderboardRowHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.leaderboard_view_row,parent, false);
        return new LeaderboardRowHolder(view);
    }

}
