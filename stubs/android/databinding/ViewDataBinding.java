// Stands in for android.databinding.ViewDataBinding of the data-binding runtime
// (com.android.databinding:library, which Maven Central does not serve): the base of the app's
// binding classes. mapBindings finds the views a binding holds, and a requested rebind runs the
// binding's executeBindings on the next frame of the UI thread.
package android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewDataBinding {
    private final View root;
    private boolean pendingRebind;

    /** Layouts included with their own bindings; the app's layouts have none. */
    public static class IncludedLayouts {
    }

    /**
     * bindingComponent and localFieldCount are ignored here; the library's constructor keeps the
     * component and sets up that many observed local fields.
     */
    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        this.root = root;
    }

    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    protected abstract void executeBindings();

    public void executePendingBindings() {
        pendingRebind = false;
        executeBindings();
    }

    protected void requestRebind() {
        if (pendingRebind) {
            return;
        }
        pendingRebind = true;
        root.post(new Runnable() {
            @Override
            public void run() {
                if (pendingRebind) {
                    executePendingBindings();
                }
            }
        });
    }

    /** Marks the root view as bound to this binding. */
    protected void setRootTag(View view) {
        view.setTag(this);
    }

    /**
     * The views of a bound layout: index 0 is the root, and every view whose id viewsWithIds maps
     * to an index goes at that index.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
                                          IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        bindings[0] = root;
        mapViews(root, bindings, viewsWithIds);
        return bindings;
    }

    private static void mapViews(View view, Object[] bindings, SparseIntArray viewsWithIds) {
        // Views are matched only by id, and includes is ignored; the library also maps views
        // tagged binding_N and fills included layouts.
        int index = viewsWithIds == null || view.getId() == View.NO_ID ? -1 : viewsWithIds.get(view.getId(), -1);
        if (index > 0 && bindings[index] == null) {
            bindings[index] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapViews(group.getChildAt(i), bindings, viewsWithIds);
            }
        }
    }
}
