/*
 * Holds one list row as plain fields with accessors. The pageBreak, ad and categoryRow flags mark
 * the rows that are not posts, and isDisabled folds them into one test. A post's id, title,
 * isProtected and password decide how openPost opens it, and its content fields are what the
 * bookmarks table stores.
 */
package models;

import java.util.List;

/**
 * One row of a post list or of the bookmarks: a post, or a "Page N" break, an ad placeholder or
 * the sub-category row, which are not posts.
 */
public class Bookmark {

    /**
     * The post id, boxed so it can stay null; openPost sends it as "P" followed by the number, so
     * 7 becomes "P7".
     */
    private Integer id;
    private String title;
    private String category;
    private String author;
    private String image;
    private String profilePic;
    private String date;
    private String content;
    private String url;
    /**
     * When true, openPost asks for the text in password before it starts the post screen.
     */
    private boolean isProtected;
    private String password;
    /**
     * Marks a "Page N" break row; pageTitle holds the text shown for it.
     */
    private boolean pageBreak;
    private String pageTitle;
    private boolean ad;
    /**
     * Marks the sub-category row, whose entries are in categories.
     */
    private boolean categoryRow;
    private List<CategoryItem> categories;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isProtected() {
        return isProtected;
    }

    public void setProtected(boolean isProtected) {
        this.isProtected = isProtected;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isPageBreak() {
        return pageBreak;
    }

    public void setPageBreak(boolean pageBreak) {
        this.pageBreak = pageBreak;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public boolean isAd() {
        return ad;
    }

    public void setAd(boolean ad) {
        this.ad = ad;
    }

    public boolean isCategoryRow() {
        return categoryRow;
    }

    public void setCategoryRow(boolean categoryRow) {
        this.categoryRow = categoryRow;
    }

    public List<CategoryItem> getCategories() {
        return categories;
    }

    public void setCategories(List<CategoryItem> categories) {
        this.categories = categories;
    }

    /**
     * True for the rows that are not posts.
     */
    public boolean isDisabled() {
        // Any one flag is enough: a page break row returns true even though its ad and categoryRow
        // flags are false, and only a row with all three false counts as a post.
        return pageBreak || ad || categoryRow;
    }
}
