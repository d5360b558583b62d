/*
 * Plain holder for one blog author: a boxed Integer id, so it can stay null, plus text fields for
 * the name, post count, description, registerSince and avatar, each set and read through its own
 * accessor.
 */
package models;

public class Author {

    private Integer id;
    private String name;
    /**
     * The post count is held as text, not as a number.
     */
    private String numOfPosts;
    private String description;
    private String registerSince;
    private String avatar;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumOfPosts() {
        return numOfPosts;
    }

    public void setNumOfPosts(String numOfPosts) {
        this.numOfPosts = numOfPosts;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRegisterSince(String registerSince) {
        this.registerSince = registerSince;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
