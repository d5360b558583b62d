/*
 * Lays out the featured screen as one feed_section row per FeedSection, with each section's posts
 * listed inline. onBindViewHolder clears the section's post container, then inflates one
 * listview_item per post, fills it through BookmarkAdapter.bindPost and makes a tap on it call
 * AppUtils.openPost. A click on the section row itself goes to the listener with the row's current
 * adapter position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.saakumi.azam.R;

import java.util.List;

import adapters.BookmarkAdapter;
import app.model.FeedSection;
import app.util.OnItemClickListener;
import models.Bookmark;
import utils.AppUtils;

/**
 * One row per section of the featured screen: its title over its posts. A tap on a post opens it
 * (a protected one asks its password first); a tap elsewhere on a section is handed to the
 * listener with the section's position.
 */
public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final List<FeedSection> sections;
    private final OnItemClickListener listener;

    public FeedAdapter(Context context, List<FeedSection> sections, OnItemClickListener listener) {
        this.context = context;
        this.sections = sections;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.feed_section, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FeedSection section = sections.get(position);
        ((TextView) holder.itemView.findViewById(R.id.section_title)).setText(section.getTitle());
        LinearLayout postsView = holder.itemView.findViewById(R.id.section_posts);
        // Cleared first because a recycled section row still holds the previous section's post
        // views, which would otherwise stay above the new ones.
        postsView.removeAllViews();
        for (Bookmark post : section.getPosts()) {
            View row = LayoutInflater.from(context).inflate(R.layout.listview_item, postsView, false);
            BookmarkAdapter.bindPost(row, post);
            row.setOnClickListener(view -> AppUtils.openPost(context, post));
            postsView.addView(row);
        }
        // The position is read when the click happens rather than captured at bind time, so it
        // follows the row if items shift afterwards.
        holder.itemView.setOnClickListener(view -> listener.onItemClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }
}
