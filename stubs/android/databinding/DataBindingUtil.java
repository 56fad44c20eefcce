// Stands in for android.databinding.DataBindingUtil of the data-binding runtime. The binding class
// of a layout is named where the data-binding compiler would record it: the layout's root view
// carries android:tag="binding:<fully qualified binding class>" (its <data class="..."/>). The
// class's Impl (the generated implementation) is made with (DataBindingComponent, View), and
// clears that tag.
package android.databinding;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {
    private static final String TAG_PREFIX = "binding:";

    private DataBindingUtil() {
    }

    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Binds only the last child of the content frame, whereas the library's setContentView
        // binds the single root added, or every root a merge layout added.
        return bind(content.getChildAt(content.getChildCount() - 1), layoutId);
    }

    @SuppressWarnings("unchecked")
    private static <T extends ViewDataBinding> T bind(View root, int layoutId) {
        Object tag = root.getTag();
        if (!(tag instanceof String) || !((String) tag).startsWith(TAG_PREFIX)) {
            throw new IllegalArgumentException("layout " + root.getResources().getResourceName(layoutId)
                    + " names no binding class in its root tag");
        }
        String name = ((String) tag).substring(TAG_PREFIX.length());
        try {
            Class<?> type;
            try {
                type = Class.forName(name + "Impl");
            } catch (ClassNotFoundException e) {
                type = Class.forName(name);
            }
            return (T) type.getConstructor(DataBindingComponent.class, View.class).newInstance(null, root);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot make binding " + name, e);
        }
    }
}
