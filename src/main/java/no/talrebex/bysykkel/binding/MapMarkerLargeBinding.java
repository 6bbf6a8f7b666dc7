/*
 * Abstract data-binding class for the large map marker layout. It exposes the label text view and
 * holds the icon drawable that the subclass binds. Both inflate methods build it from
 * R.layout.map_marker_large without a parent; the one-argument form passes the default binding
 * component to the two-argument one.
 */
package no.talrebex.bysykkel.binding;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import no.talrebex.bysykkel.skrova.production.R;

public abstract class MapMarkerLargeBinding extends ViewDataBinding {
    public final TextView label;

    protected Drawable mIcon;

    protected MapMarkerLargeBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                    TextView label) {
        super(_bindingComponent, _root, _localFieldCount);
        this.label = label;
    }

    public abstract void setIcon(Drawable icon);

    public static MapMarkerLargeBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static MapMarkerLargeBinding inflate(LayoutInflater inflater, Object component) {
        // A null parent with attachToParent false leaves the caller to place the marker view
        // itself.
        return (MapMarkerLargeBinding)ViewDataBinding.inflateInternal(inflater, R.layout.map_marker_large, null, false, component);
    }
}
