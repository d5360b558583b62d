package app.model;

import java.util.List;

import models.Bookmark;

/**
 * A section of the featured screen: the featured posts, or one featured category's posts.
 */
public class FeedSection {

    private final int id;
    private final String title;
    private final List<Bookmark> posts;

    public FeedSection(int id, String title, boolean featured, List<Bookmark> posts) {
        this.id = id;
        this.title = title;
        this.posts = posts;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<Bookmark> getPosts() {
        return posts;
    }
}
