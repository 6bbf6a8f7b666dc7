/*
 * Binds the screen for typing another reason for a broken bike: a custom toolbar include,
 * add-comment and cancel image buttons, the reason input and a vertical guideline. Its layout
 * resource is fragment_broken_bikes_input_other_reason, whose name does not match the class. bind
 * looks up the toolbar include first and delegates it to CustomToolbarBinding.bind. It then checks
 * the rest in order and throws on the first missing view.
 */
package no.talrebex.bysykkel.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import no.talrebex.bysykkel.skrova.production.R;

public final class FragmentBrokenBikesOtherReasonBinding {
    /**
     * bind casts the root to ConstraintLayout, so the layout's root must be one.
     */
    private final ConstraintLayout rootView;

    public final CustomToolbarBinding toolbar;

    public final ImageButton btnAddComment;

    public final ImageButton btnCancel;

    public final EditText etOtherReason;

    /**
     * A ConstraintLayout Guideline draws nothing, but bind still requires it, so removing it from
     * the layout makes bind throw.
     */
    public final Guideline guidelineVerticalCenter;

    private FragmentBrokenBikesOtherReasonBinding(ConstraintLayout rootView,
                                                  CustomToolbarBinding toolbar, ImageButton btnAddComment,
                                                  ImageButton btnCancel, EditText etOtherReason,
                                                  Guideline guidelineVerticalCenter) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.btnAddComment = btnAddComment;
        this.btnCancel = btnCancel;
        this.etOtherReason = etOtherReason;
        this.guidelineVerticalCenter = guidelineVerticalCenter;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static FragmentBrokenBikesOtherReasonBinding inflate(LayoutInflater inflater,
                                                                ViewGroup parent, boolean attachToParent) {
        // Inflated with attach false and added manually, so the returned root is this layout.
        // parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_broken_bikes_input_other_reason, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentBrokenBikesOtherReasonBinding bind(View rootView) {
        int id;
        missingId: {
            // This toolbar include id differs from the one in FragmentBrokenBikesBinding, though
            // both are bound through CustomToolbarBinding.
            id = R.id.broken_bikes_other_toolbar;
            View toolbar = rootView.findViewById(id);
            if (toolbar == null) {
                break missingId;
            }
            CustomToolbarBinding binding_toolbar = CustomToolbarBinding.bind(toolbar);

            id = R.id.btn_add_comment;
            ImageButton btnAddComment = rootView.findViewById(id);
            if (btnAddComment == null) {
                break missingId;
            }

            id = R.id.btn_cancel;
            ImageButton btnCancel = rootView.findViewById(id);
            if (btnCancel == null) {
                break missingId;
            }

            id = R.id.et_other_reason;
            EditText etOtherReason = rootView.findViewById(id);
            if (etOtherReason == null) {
                break missingId;
            }

            // This is the last lookup. If it fails, id still holds guideline_vertical_center, and
            // that name goes into the message.
            id = R.id.guideline_vertical_center;
            Guideline guidelineVerticalCenter = rootView.findViewById(id);
            if (guidelineVerticalCenter == null) {
                break missingId;
            }

            return new FragmentBrokenBikesOtherReasonBinding((ConstraintLayout) rootView,
                    binding_toolbar, btnAddComment, btnCancel, etOtherReason, guidelineVerticalCenter);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
