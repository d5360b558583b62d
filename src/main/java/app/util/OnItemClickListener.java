/*
 * Callback that hands a clicked row's position to the owner.
 */
package app.util;

public interface OnItemClickListener {
    void onItemClick(int position);
}
