/*
 * Picks which binding class to build for an inflated view. A layout resource id is mapped to a
 * local index 1–5, the view's tag is checked against the exact tag string expected for that
 * layout, and the matching binding is constructed. getLayoutId goes the other way, from tag string
 * to resource id, and convertBrIdToString turns numeric property ids into names. Layouts not
 * listed here yield null or 0, and collectDependencies names one further mapper from the androidx
 * base adapters library.
 */
package no.talrebex.bysykkel;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import no.talrebex.bysykkel.binding.MapMarkerAvailabilityBinding;
import no.talrebex.bysykkel.binding.InvoicesFragmentBindingImpl;
import no.talrebex.bysykkel.binding.UnpaidOrdersBannerBinding;
import no.talrebex.bysykkel.binding.ProfileEditBindingImpl;
import no.talrebex.bysykkel.binding.MapMarkerLargeBindingImpl;
import no.talrebex.bysykkel.skrova.production.R;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Maps resource id to local index 1–5. SparseIntArray.get returns 0 for an absent key, and
     * getDataBinder treats 0 as an unknown layout.
     */
    private static final SparseIntArray layoutIds;

    static {
        SparseIntArray sa = new SparseIntArray(5);
        layoutIds = sa;
        sa.put(R.layout.fragment_invoices, 1);
        sa.put(R.layout.fragment_orders_info, 2);
        sa.put(R.layout.fragment_profile_edit, 3);
        sa.put(R.layout.map_marker_large, 4);
        sa.put(R.layout.map_marker_selected, 5);
    }

    @Override // androidx.databinding.DataBinderMapper
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override // androidx.databinding.DataBinderMapper
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            // The tag is checked before the switch, so a known layout inflated without a tag fails
            // with RuntimeException rather than IllegalArgumentException.
            Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Each case accepts only the exact tag layout/<name>_0 and otherwise throws
            // IllegalArgumentException quoting the received tag. For example,
            // R.layout.map_marker_selected gives index 5, and a view tagged
            // layout/map_marker_selected_0 yields a MapMarkerAvailabilityBinding.
            switch (localizedLayoutId) {
                case 1:
                    if ("layout/fragment_invoices_0".equals(tag)) {
                        return new InvoicesFragmentBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_invoices is invalid. Received: " + tag);
                case 2:
                    if ("layout/fragment_orders_info_0".equals(tag)) {
                        return new UnpaidOrdersBannerBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_orders_info is invalid. Received: " + tag);
                case 3:
                    if ("layout/fragment_profile_edit_0".equals(tag)) {
                        return new ProfileEditBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_profile_edit is invalid. Received: " + tag);
                case 4:
                    if ("layout/map_marker_large_0".equals(tag)) {
                        return new MapMarkerLargeBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for map_marker_large is invalid. Received: " + tag);
                case 5:
                    if ("layout/map_marker_selected_0".equals(tag)) {
                        return new MapMarkerAvailabilityBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for map_marker_selected is invalid. Received: " + tag);
            }
        }
        // Reached only for a layout id missing from layoutIds, because every mapped index either
        // returns or throws inside the switch.
        return null;
    }

    @Override // androidx.databinding.DataBinderMapper
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // A null or empty array, or an unknown layout, returns null without any check. For a known
        // layout only views[0]'s tag is inspected, and a present tag still yields null.
        if (views != null && views.length != 0 && layoutIds.get(layoutId) > 0) {
            if (views[0].getTag() == null) {
                throw new RuntimeException("view must have a tag");
            }
            return null;
        }
        return null;
    }

    @Override // androidx.databinding.DataBinderMapper
    public int getLayoutId(String tag) {
        // A null tag gives 0, the same result as an unrecognised tag.
        if (tag == null) {
            return 0;
        }
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override // androidx.databinding.DataBinderMapper
    public String convertBrIdToString(int localId) {
        // Ids outside 0–4 return null, since SparseArray.get returns null for an absent key.
        String tmpVal = InnerBrLookup.sKeys.get(localId);
        return tmpVal;
    }

    /**
     * Holds the names for property ids 0–4 that convertBrIdToString reads. Because it is a nested
     * class, its table is filled only on first use.
     */
    private static class InnerBrLookup {
        static final SparseArray<String> sKeys = new SparseArray<String>(5);

        static {
            sKeys.put(0, "_all");
            sKeys.put(1, "icon");
            sKeys.put(2, "count");
            sKeys.put(3, "selectedIcon");
            sKeys.put(4, "viewModel");
        }
    }

    /**
     * The inverse of the tag checks in getDataBinder, filled the first time getLayoutId touches
     * it.
     */
    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(5);

        static {
            // Keys must stay identical to the tag strings compared in getDataBinder, so that
            // lookup by id and lookup by tag agree on each layout.
            sKeys.put("layout/fragment_invoices_0", R.layout.fragment_invoices);
            sKeys.put("layout/fragment_orders_info_0", R.layout.fragment_orders_info);
            sKeys.put("layout/fragment_profile_edit_0", R.layout.fragment_profile_edit);
            sKeys.put("layout/map_marker_large_0", R.layout.map_marker_large);
            sKeys.put("layout/map_marker_selected_0", R.layout.map_marker_selected);
        }
    }
}
