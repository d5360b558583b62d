/*
 * Contract for a token source: getToken yields the token asynchronously as a Task, getId may
 * return null, and listeners register through TokenListener.
 */
package app.token;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.tasks.Task;

@KeepForSdk
public interface TokenProvider
{
    @KeepForSdk
    @NonNull
    Task<String> getToken();

    @KeepForSdk
    @Nullable
    String getId();

    @KeepForSdk
    void registerListener(TokenListener  listener);

    @KeepForSdk
    interface TokenListener {
    }
}
