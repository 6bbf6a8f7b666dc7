/*
 * Abstract data-binding class for the selected map marker layout, exposing its label and image
 * views and holding an icon, a selected icon and a count for a subclass to bind. Instances come
 * from inflating R.layout.map_marker_selected with no parent, using either the default binding
 * component or a supplied one.
 */
package no.talrebex.bysykkel.binding;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import no.talrebex.bysykkel.skrova.production.R;

public abstract class MapMarkerSelectedBinding extends ViewDataBinding {
    protected Drawable mIcon;
    protected Drawable mSelectedIcon;
    /**
     * Boxed Integer, so the count can be absent (null) as distinct from zero.
     */
    protected Integer mCount;
    public final TextView label;
    public final ImageView image;

    protected MapMarkerSelectedBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                       TextView label, ImageView image) {
        super(_bindingComponent, _root, _localFieldCount);
        this.label = label;
        this.image = image;
    }

    public static MapMarkerSelectedBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static MapMarkerSelectedBinding inflate(LayoutInflater inflater, Object component) {
        return (MapMarkerSelectedBinding)ViewDataBinding.inflateInternal(inflater, R.layout.map_marker_selected, null, false, component);
    }

    public abstract void setIcon(Drawable icon);

    public abstract void setCount(Integer count);

    public abstract void setSelectedIcon(Drawable selectedIcon);
}
