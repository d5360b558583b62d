package callback;

import com.squareup.picasso.Callback;

/**
 * Told when an image has loaded into its view, or failed to.
 */
public interface ImageLoadCallback extends Callback {
}
