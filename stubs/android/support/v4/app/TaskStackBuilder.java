/*
 * Stand-in for the support library's TaskStackBuilder: hands on to the framework's
 * TaskStackBuilder.
 */
package android.support.v4.app;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class TaskStackBuilder {
    private final android.app.TaskStackBuilder stack;

    private TaskStackBuilder(Context context) {
        stack = android.app.TaskStackBuilder.create(context);
    }

    public static TaskStackBuilder create(Context context) {
        return new TaskStackBuilder(context);
    }

    public TaskStackBuilder addParentStack(Class<?> activity) {
        stack.addParentStack(activity);
        return this;
    }

    /** Adds the intent on top of the stack. */
    public TaskStackBuilder addNextIntent(Intent next) {
        stack.addNextIntent(next);
        return this;
    }

    public PendingIntent getPendingIntent(int requestCode, int flags) {
        return stack.getPendingIntent(requestCode, flags);
    }
}
