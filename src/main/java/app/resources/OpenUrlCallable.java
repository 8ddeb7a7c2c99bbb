/*
 * Deferred form of opening the owner's URL with a VIEW intent; OpenUrlListener passes it to
 * verifyUrlThen, which calls it after a 2xx or 3xx reply.
 */
package app.resources;

import android.content.Intent;
import android.net.Uri;

import java.util.concurrent.Callable;

class OpenUrlCallable implements Callable {
    final OpenUrlListener listener;

    OpenUrlCallable(OpenUrlListener listener) {
        this.listener = listener;
    }

    @Override
    public Object call() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(listener.owner.url));
        listener.owner.activity.startActivity(intent);
        return null;
    }
}
