package app.feed;

import app.source.ListSource;

/**
 * The posts whose title or text holds the query, paged like any post list.
 */
public class SearchResultsFragment extends PostGridFragment {

    public static SearchResultsFragment newInstance(String query) {
        SearchResultsFragment fragment = new SearchResultsFragment();
        fragment.setArguments(PostGridFragment.newInstance(ListSource.SEARCH, query, query).getArguments());
        return fragment;
    }
}
