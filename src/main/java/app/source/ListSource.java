package app.source;

/**
 * What a post list shows.
 */
public enum ListSource {
    RECENT, CATEGORY, TAXONOMY, POST_TAG, AUTHOR, SEARCH
}
