// Stand-in for the androidx data binding runtime, which no registry serves: inflates a layout and
// binds it to the class that the data binding compiler would make from its name
// (activity_main -> <package>.databinding.ActivityMainBinding).
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
                                                        ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(layoutId, parent, false);
        StringBuilder name = new StringBuilder();
        for (String part : inflater.getContext().getResources().getResourceEntryName(layoutId).split("_")) {
            name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        try {
            T binding = (T) Class.forName(inflater.getContext().getPackageName() + ".databinding."
                    + name + "Binding").getDeclaredConstructor().newInstance();
            binding.bind(root);
            if (attachToParent && parent != null) parent.addView(root);
            return binding;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
