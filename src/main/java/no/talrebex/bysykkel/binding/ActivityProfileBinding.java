/*
 * Wraps the inflated profile activity layout and holds typed references to its coordinator root,
 * fragment container and offline label. Callers either inflate the layout through one of the two
 * inflate overloads, which both end in bind, or hand an already inflated view to bind directly.
 * bind looks up each child by id and throws if any is absent, so a returned binding never holds a
 * null view.
 */
package no.talrebex.bysykkel.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;

import no.talrebex.bysykkel.skrova.production.R;

public final class ActivityProfileBinding {
    /**
     * Returned by getRoot; bind stores this same view here and in coordinatorLayout.
     */
    private final CoordinatorLayout rootView;

    public final CoordinatorLayout coordinatorLayout;

    public final FragmentContainerView fragmentContainer;

    public final TextView offlineLabel;

    private ActivityProfileBinding(CoordinatorLayout rootView,
                                   CoordinatorLayout coordinatorLayout,
                                   FragmentContainerView fragmentContainer,
                                   TextView offlineLabel) {
        this.rootView = rootView;
        this.coordinatorLayout = coordinatorLayout;
        this.fragmentContainer = fragmentContainer;
        this.offlineLabel = offlineLabel;
    }

    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static ActivityProfileBinding inflate(LayoutInflater inflater) {
        // With no parent, the root gets no layout params from a parent and stays unattached.
        return inflate(inflater, null, false);
    }

    public static ActivityProfileBinding inflate(LayoutInflater inflater,
                                                 ViewGroup parent, boolean attachToParent) {
        // Inflates with attach false even when attachToParent is true, so the call returns the
        // layout's own root rather than the parent. The parent, when given, still supplies layout
        // params. If attachToParent is true, parent must be non-null or addView below throws.
        View root = inflater.inflate(no.talrebex.bysykkel.skrova.production.R.layout.activity_profile,
                parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityProfileBinding bind(View rootView) {
        int id;
        missingId: {
            // The root is cast without a lookup, so a root that is not a CoordinatorLayout throws
            // ClassCastException here, before any id check.
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

            // id is assigned before each lookup so that, on a break, it holds the first id that
            // was not found.
            id = R.id.fragment_container;
            FragmentContainerView fragmentContainer = rootView.findViewById(id);
            if (fragmentContainer == null) {
                break missingId;
            }

            id = no.talrebex.bysykkel.skrova.production.R.id.offline_label;
            TextView offlineLabel = rootView.findViewById(id);
            if (offlineLabel == null) {
                break missingId;
            }

            return new ActivityProfileBinding((CoordinatorLayout) rootView, coordinatorLayout,
                    fragmentContainer, offlineLabel);
        }
        // Reached only through a break; the missing id is turned into its resource name for the
        // exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
