/*
 * Binds the about screen: five clickable row containers, an included toolbar, an operator blurb
 * and a version label. inflate creates the layout and delegates to bind, which resolves each view
 * by id in declared order. The toolbar include is handed on to ToolbarBinding.bind, so its
 * children are checked there and the nested binding is stored in toolbar. Any missing view ends
 * binding with an exception, and no partial object is returned.
 */
package no.talrebex.bysykkel.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.talrebex.bysykkel.skrova.production.R;

/**
 * View binding for the about screen. The toolbar is an included layout with its own
 * ToolbarBinding.
 */
public final class FragmentAboutBinding {
    private final LinearLayout rootView;

    public final LinearLayout howItWorksRow;

    public final LinearLayout ossLibrariesRow;

    public final LinearLayout privacyRow;

    public final LinearLayout termsOfPurchaseRow;

    public final LinearLayout termsOfUseRow;

    /**
     * A nested binding, not a view; the toolbar's own children are reached through it.
     */
    public final ToolbarBinding toolbar;

    public final TextView tvOperatedByBlurb;

    public final TextView tvVersionInfo;

    private FragmentAboutBinding(LinearLayout rootView,
                                 LinearLayout howItWorksRow, LinearLayout ossLibrariesRow,
                                 LinearLayout privacyRow,
                                 LinearLayout termsOfPurchaseRow,
                                 LinearLayout termsOfUseRow, ToolbarBinding toolbar,
                                 TextView tvOperatedByBlurb, TextView tvVersionInfo) {
        this.rootView = rootView;
        this.howItWorksRow = howItWorksRow;
        this.ossLibrariesRow = ossLibrariesRow;
        this.privacyRow = privacyRow;
        this.termsOfPurchaseRow = termsOfPurchaseRow;
        this.termsOfUseRow = termsOfUseRow;
        this.toolbar = toolbar;
        this.tvOperatedByBlurb = tvOperatedByBlurb;
        this.tvVersionInfo = tvVersionInfo;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * attachToParent true needs a non-null parent. The view is added after inflation so the
     * returned root is the fragment layout, not the parent.
     */
    public static FragmentAboutBinding inflate(LayoutInflater inflater,
                                               ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_about, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentAboutBinding bind(View rootView) {
        int id;
        missingId: {
            // The row ids carry a layout_row_ prefix that the field names drop, so the ids and
            // field names differ.
            id = R.id.layout_row_how_it_works;
            LinearLayout howItWorksRow = rootView.findViewById(id);
            if (howItWorksRow == null) {
                break missingId;
            }

            id = R.id.layout_row_oss_libraries;
            LinearLayout ossLibrariesRow = rootView.findViewById(id);
            if (ossLibrariesRow == null) {
                break missingId;
            }

            id = R.id.layout_row_privacy;
            LinearLayout privacyRow = rootView.findViewById(id);
            if (privacyRow == null) {
                break missingId;
            }

            id = R.id.layout_row_terms_of_purchase;
            LinearLayout termsOfPurchaseRow = rootView.findViewById(id);
            if (termsOfPurchaseRow == null) {
                break missingId;
            }

            id = R.id.layout_row_terms_of_use;
            LinearLayout termsOfUseRow = rootView.findViewById(id);
            if (termsOfUseRow == null) {
                break missingId;
            }

            // The include is found by its include id, settings_activity_toolbar. It is then passed
            // to ToolbarBinding.bind, which checks its own children.
            id = R.id.settings_activity_toolbar;
            // Fetched as a plain View, since only ToolbarBinding checks what the include's root
            // is.
            View toolbar = rootView.findViewById(id);
            if (toolbar == null) {
                break missingId;
            }
            // If ToolbarBinding.bind fails inside the include, its own exception propagates and
            // the remaining lookups never run.
            ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

            id = R.id.tv_operated_by_blurb;
            TextView tvOperatedByBlurb = rootView.findViewById(id);
            if (tvOperatedByBlurb == null) {
                break missingId;
            }

            id = R.id.tv_version_info;
            TextView tvVersionInfo = rootView.findViewById(id);
            if (tvVersionInfo == null) {
                break missingId;
            }

            // binding_toolbar is passed rather than the raw include view, and rootView itself is
            // cast only at this point.
            return new FragmentAboutBinding((LinearLayout) rootView, howItWorksRow, ossLibrariesRow,
                    privacyRow, termsOfPurchaseRow, termsOfUseRow, binding_toolbar, tvOperatedByBlurb,
                    tvVersionInfo);
        }
        // The name reported is that of the last id assigned before the break. A failure inside
        // ToolbarBinding.bind does not pass through here.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
