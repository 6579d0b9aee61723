package r;

import android.content.Context;
import android.os.Process;

/**
 * Stand-in for the library's permission check, on the Context's own for this process.
 */
public class b_2 {

    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
