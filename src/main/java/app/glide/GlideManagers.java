package app.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.RequestManagerRetriever;

/**
 * Like Glide.with, but hands out GlideRequestManager: one per activity, fragment or the
 * application, tied to its lifecycle in the same way.
 */
public final class GlideManagers {

    public static RequestManagerRetriever retriever = new RequestManagerRetriever(GlideRequestManager::new);

    @NonNull
    public static GlideRequestManager with(@NonNull Context context) {
        return (GlideRequestManager) retriever.get(context);
    }
}
