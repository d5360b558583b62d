/*
 * Binds each Author in the list to one inflated list_item_author row. onCreateViewHolder only
 * inflates the row, and onBindViewHolder fills in the name, an "N posts" count, the HTML-decoded
 * description and, when present, the avatar loaded through Picasso. The list is held by reference,
 * so whoever changes it must notify the adapter for the rows to follow.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.saakumi.azam.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import models.Author;
import utils.AppUtils;

/**
 * Author rows: name, number of posts, description and avatar.
 */
public class AuthorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final List<Author> authors;

    public AuthorAdapter(Context context, List<Author> authors) {
        this.context = context;
        this.authors = authors;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_author, parent, false);
        // An empty anonymous holder is enough, because onBindViewHolder looks each view up on
        // itemView every time.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Author author = authors.get(position);
        View row = holder.itemView;
        ((TextView) row.findViewById(R.id.author_name)).setText(author.getName());
        ((TextView) row.findViewById(R.id.author_posts)).setText(author.getNumOfPosts() + " posts");
        ((TextView) row.findViewById(R.id.author_description)).setText(AppUtils.decodeHtml(author.getDescription()));
        ImageView avatar = row.findViewById(R.id.author_avatar);
        // Picasso is called only for a non-null avatar; a null one leaves the ImageView as it was.
        if (author.getAvatar() != null) {
            Picasso.get().load(author.getAvatar()).into(avatar);
        }
    }

    @Override
    public int getItemCount() {
        return authors.size();
    }
}
