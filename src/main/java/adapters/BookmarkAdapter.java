/*
 * Shows a mixed list of Bookmark items in a RecyclerView and picks one of four row kinds for each
 * item. getItemViewType reads the item's flags. onCreateViewHolder builds the matching view: the
 * post layout given at construction, a bare LinearLayout for categories, or a padded TextView for
 * page breaks and ads. onBindViewHolder then fills that view. FeedAdapter also uses the static
 * bindPost, so any post layout passed in must carry the listview_item ids. A tap on a category
 * builds a PostGridFragment and shows it as an overlay on the tab screen, or in frame_container
 * elsewhere.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.app.blogpress.activities.MainTabModeActivity;
import com.saakumi.azam.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import app.feed.PostGridFragment;
import app.source.ListSource;
import models.Bookmark;
import models.CategoryItem;
import utils.AppUtils;

/**
 * Rows of a post list: posts, "Page N" breaks, the sub-category row and ad placeholders. A tap on
 * a sub-category opens its posts.
 */
public class BookmarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes. getItemViewType returns these values and onBindViewHolder switches on them,
     * so they must stay distinct.
     */
    private static final int TYPE_POST = 0;
    private static final int TYPE_PAGE_BREAK = 1;
    private static final int TYPE_CATEGORIES = 2;
    private static final int TYPE_AD = 3;

    private final Context context;
    private final List<Bookmark> items;
    /**
     * Inflated only for post rows; the two-argument constructor passes listview_item.
     */
    private final int layoutId;

    public BookmarkAdapter(Context context, List<Bookmark> items) {
        this(context, items, R.layout.listview_item);
    }

    public BookmarkAdapter(Context context, List<Bookmark> items, int layoutId) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
    }

    /**
     * Fills a listview_item row with the post's title, author, category, date and image.
     */
    public static void bindPost(View row, Bookmark post) {
        ((TextView) row.findViewById(R.id.post_title)).setText(AppUtils.decodeHtml(post.getTitle()));
        ((TextView) row.findViewById(R.id.post_author)).setText(post.getAuthor());
        ((TextView) row.findViewById(R.id.post_category)).setText(AppUtils.decodeHtml(post.getCategory()));
        ((TextView) row.findViewById(R.id.post_date)).setText(post.getDate());
        ImageView image = row.findViewById(R.id.post_image);
        // Hidden when there is no image so the row collapses, and made visible again when a
        // recycled row that was hidden gets a post with an image.
        image.setVisibility(post.getImage() == null ? View.GONE : View.VISIBLE);
        if (post.getImage() != null) {
            Picasso.get().load(post.getImage()).into(image);
        }
    }

    /**
     * The flags are checked in this order, so an item flagged both as a page break and as an ad
     * shows as a page break. An item with none of the flags is a post.
     */
    @Override
    public int getItemViewType(int position) {
        Bookmark item = items.get(position);
        if (item.isPageBreak()) {
            return TYPE_PAGE_BREAK;
        } else if (item.isCategoryRow()) {
            return TYPE_CATEGORIES;
        } else if (item.isAd()) {
            return TYPE_AD;
        }
        return TYPE_POST;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_POST) {
            view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        } else if (viewType == TYPE_CATEGORIES) {
            view = new LinearLayout(context);
        } else {
            // Page breaks and ads share this padded TextView, which is why both of their bind
            // cases cast itemView to TextView.
            view = new TextView(context);
            view.setPadding(24, 16, 24, 16);
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Bookmark item = items.get(position);
        switch (getItemViewType(position)) {
            case TYPE_PAGE_BREAK:
                ((TextView) holder.itemView).setText(item.getPageTitle());
                break;
            case TYPE_CATEGORIES:
                LinearLayout row = (LinearLayout) holder.itemView;
                // A recycled category row may still hold the previous item's names, so it is
                // emptied before the current categories are added.
                row.removeAllViews();
                for (CategoryItem category : item.getCategories()) {
                    TextView name = new TextView(context);
                    name.setPadding(24, 16, 24, 16);
                    name.setText(category.getTitle());
                    // The lambda captures this loop's category, so each name opens its own
                    // category.
                    name.setOnClickListener(view -> openCategory(category));
                    row.addView(name);
                }
                break;
            case TYPE_AD:
                ((TextView) holder.itemView).setText("Ad");
                break;
            default:
                bindPost(holder.itemView, item);
        }
    }

    /**
     * The tab screen shows the sub-category over its tabs, as it does search results.
     */
    private void openCategory(CategoryItem category) {
        // Both branches below show this same fragment, listing the category's posts by its id and
        // headed by its title.
        Fragment fragment = PostGridFragment.newInstance(ListSource.CATEGORY, category.getId(), category.getTitle());
        // On the tab screen the fragment goes to showOverlay. Any other host is cast to
        // FragmentActivity, so the context must be one; there the fragment replaces
        // frame_container and is added to the back stack, so Back returns to the list.
        if (context instanceof MainTabModeActivity) {
            ((MainTabModeActivity) context).showOverlay(fragment);
            return;
        }
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
