/*
 * A plain holder of four text fields (id, title, type and url), set and read through accessors;
 * type tells which kind of entry the item is, such as "page" in the custom menu.
 */
package models;

/**
 * A category, tag, taxonomy term or custom menu entry; its type says which.
 */
public class CategoryItem {

    private String id;
    private String title;
    private String type;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
