// Stand-in for androidx.viewbinding, which no registry serves: the interface that bindings implement.
package androidx.viewbinding

import android.view.View

interface ViewBinding {
    val root: View
}
