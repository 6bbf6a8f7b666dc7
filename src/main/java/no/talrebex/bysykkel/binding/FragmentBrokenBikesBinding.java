/*
 * Binds the broken bikes screen: a custom toolbar include, a report-damage button and a list of
 * broken bike items. inflate routes through bind. bind finds the toolbar include first and hands
 * it to CustomToolbarBinding.bind, then checks the button and the list. The result stores the
 * nested toolbar binding instead of the include view.
 */
package no.talrebex.bysykkel.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import no.talrebex.bysykkel.skrova.production.R;

public final class FragmentBrokenBikesBinding {
    private final LinearLayout rootView;

    /**
     * Nested binding for the included toolbar, built from the include's root view.
     */
    public final CustomToolbarBinding toolbar;

    public final Button btnReportDamage;

    public final RecyclerView rvBrokenBikeItems;

    private FragmentBrokenBikesBinding(LinearLayout rootView,
                                       CustomToolbarBinding toolbar,
                                       Button btnReportDamage,
                                       RecyclerView rvBrokenBikeItems) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.btnReportDamage = btnReportDamage;
        this.rvBrokenBikeItems = rvBrokenBikeItems;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Requires a non-null parent when attachToParent is true. Attaching is left to addView so the
     * returned root is this layout.
     */
    public static FragmentBrokenBikesBinding inflate(LayoutInflater inflater,
                                                     ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_broken_bikes, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentBrokenBikesBinding bind(View rootView) {
        int id;
        missingId: {
            // The toolbar comes first, so an error inside the include is thrown by
            // CustomToolbarBinding.bind before the button and list are looked up.
            id = R.id.broken_bikes_toolbar;
            View toolbar = rootView.findViewById(id);
            if (toolbar == null) {
                break missingId;
            }
            CustomToolbarBinding binding_toolbar = CustomToolbarBinding.bind(toolbar);

            id = R.id.btn_report_damage;
            Button btnReportDamage = rootView.findViewById(id);
            if (btnReportDamage == null) {
                break missingId;
            }

            // The list is only found here; this binding sets no adapter or layout manager on it.
            id = R.id.rv_broken_bike_items;
            RecyclerView rvBrokenBikeItems = rootView.findViewById(id);
            if (rvBrokenBikeItems == null) {
                break missingId;
            }

            return new FragmentBrokenBikesBinding((LinearLayout) rootView, binding_toolbar,
                    btnReportDamage, rvBrokenBikeItems);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
