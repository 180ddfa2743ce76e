/* Stand-in for androidx.databinding:viewbinding (androidx.viewbinding.ViewBinding), not served by any registry:
   PermissionX 1.6.1's generated binding classes implement this one interface. */
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
