/*
 * Data-binding class for a map marker. The icon becomes its root LinearLayout's background, while
 * its image shows the selected icon and is tinted by count. Each setter stores its value, sets
 * that variable's dirty bit and requests a rebind. executeBindings later snapshots and clears the
 * bits under the object lock and updates only the views whose inputs changed. The constructor maps
 * the views, then calls invalidateAll so the first pass sets every view.
 */
package no.talrebex.bysykkel.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import no.talrebex.bysykkel.stationmap.ImageViewTinterKt;
import no.talrebex.bysykkel.skrova.production.R;

public class MapMarkerAvailabilityBinding extends MapMarkerSelectedBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Maps this id to slot 2, which the constructor passes to the superclass as its TextView.
        sViewsWithIds.put(R.id.map_marker_availability, 2);
    }
    private final LinearLayout mboundView0;

    public MapMarkerAvailabilityBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 3 is the size of the bindings array: the root is in slot 0, the image in slot 1 and the
        // id-mapped TextView in slot 2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private MapMarkerAvailabilityBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageView) bindings[1]
            );
        // The tags on the image and the root are cleared once the views are mapped.
        this.image.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // Replaces the flags rather than ORing them, so only the invalidate-all bit
                // remains, and executeBindings treats that bit as every input having changed.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // These ids match the ones sent with notifyPropertyChanged in the setters. An unknown id
        // changes nothing and returns false, and a value of the wrong type for a known id throws
        // ClassCastException.
        if (1 == variableId) {
            setIcon((android.graphics.drawable.Drawable) variable);
        }
        else if (2 == variableId) {
            setCount((java.lang.Integer) variable);
        }
        else if (3 == variableId) {
            setSelectedIcon((android.graphics.drawable.Drawable) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
    @Override
    public void setIcon(android.graphics.drawable.Drawable Icon) {
        this.mIcon = Icon;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // The bit is set before notifying and rebinding, so the rebind sees it.
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public void setCount(java.lang.Integer Count) {
        this.mCount = Count;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setSelectedIcon(android.graphics.drawable.Drawable SelectedIcon) {
        this.mSelectedIcon = SelectedIcon;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a setter that runs during this pass marks
            // its bit for the next pass instead of losing it.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.graphics.drawable.Drawable iconUtils = mIcon;
        android.graphics.drawable.Drawable selectedIconUtils = mSelectedIcon;
        java.lang.Integer countUtils = mCount;
        int countValue = 0;

        // 0xc is the count bit plus invalidate-all.
        if ((dirtyFlags & 0xcL) != 0) {
                // unbox count, a null count reads as 0
                countValue = ViewDataBinding.safeUnbox(countUtils);
        }
        if ((dirtyFlags & 0x8L) != 0) {
            if (getBuildSdkInt() >= 4) {
                // Uses a fixed quantity of 2, so this text does not follow count, and it is set
                // only on an invalidate-all pass.
                this.image.setContentDescription(image.getResources().getQuantityString(R.plurals.plural_available, 2));
            }
        }
        // 0xa is the selectedIcon bit plus invalidate-all; a null selectedIcon is passed on as is.
        if ((dirtyFlags & 0xaL) != 0) {
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.image, selectedIconUtils);
        }
        if ((dirtyFlags & 0xcL) != 0) {
            // setCount(5) alone leaves dirtyFlags at 0x4. Since 0x4 & 0xc is nonzero, the image is
            // tinted with 5. Since 0x4 & 0xa and 0x4 & 0x9 are zero, the drawable and the
            // background stay as they were.
            ImageViewTinterKt.tintImage(this.image, countValue);
        }
        if ((dirtyFlags & 0x9L) != 0) {
            // 0x9 is the icon bit plus invalidate-all. icon becomes the root's background, not the
            // image's drawable.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView0, iconUtils);
        }
    }
    /**
     * Starts with all bits set, but the constructor's invalidateAll runs after this initializer
     * and narrows it to 0x8.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): icon
        flag 1 (0x2L): selectedIcon
        flag 2 (0x4L): count
        flag 3 (0x8L): invalidate all
    flag mapping end*/
}
