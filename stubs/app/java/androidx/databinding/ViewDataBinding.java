// Stand-in for the androidx data binding runtime, which no registry serves: a binding holds the
// root of its layout and, in each public field, the view (or included layout's binding) whose id
// is the field's name in snake case (tvName -> tv_name).
package androidx.databinding;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public abstract class ViewDataBinding {
    private View mRoot;

    public View getRoot() {
        return mRoot;
    }

    void bind(View root) {
        mRoot = root;
        for (Field field : getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            String name = field.getName().replaceAll("([A-Z])", "_$1").toLowerCase();
            int id = root.getResources().getIdentifier(name, "id", root.getContext().getPackageName());
            View view = id == 0 ? null : root.findViewById(id);
            if (view == null) {
                throw new IllegalStateException("No view with id " + name + " in " + getClass().getSimpleName());
            }
            try {
                if (ViewDataBinding.class.isAssignableFrom(field.getType())) {
                    ViewDataBinding included = (ViewDataBinding) field.getType().getDeclaredConstructor().newInstance();
                    included.bind(view);
                    field.set(this, included);
                } else {
                    field.set(this, view);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
