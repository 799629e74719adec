/*
 * Stand-in for androidx.databinding.ViewDataBinding of the data-binding runtime (not served, and no
 * binding compiler runs here): the base of the hand-written data bindings, holding their root view.
 */
package androidx.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public abstract class ViewDataBinding extends BaseObservable implements ViewBinding {
    private final View root;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
