/*
 * Binds the modal screen layout: a title, body text, a warning image, a next image button and two
 * AppCompat action buttons. The one-argument inflate passes no parent and no attach, and the
 * three-argument one inflates and optionally adds the view to a parent. Both finish in bind, which
 * resolves six children by id in order and throws on the first absent one, so every public field
 * of a returned binding is set.
 */
package no.talrebex.bysykkel.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import no.talrebex.bysykkel.skrova.production.R;

public final class ModalScreenBinding {
    /**
     * The modal's root is a RelativeLayout; bind casts to it after the lookups.
     */
    private final RelativeLayout rootView;

    public final AppCompatButton btnErrorResolve;

    public final ImageButton btnNext;

    public final AppCompatButton btnSecondaryAction;

    public final ImageView ivWarning;

    public final TextView tvText;

    public final TextView tvTitle;

    private ModalScreenBinding(RelativeLayout rootView,
                               AppCompatButton btnErrorResolve, ImageButton btnNext,
                               AppCompatButton btnSecondaryAction, ImageView ivWarning,
                               TextView tvText, TextView tvTitle) {
        this.rootView = rootView;
        this.btnErrorResolve = btnErrorResolve;
        this.btnNext = btnNext;
        this.btnSecondaryAction = btnSecondaryAction;
        this.ivWarning = ivWarning;
        this.tvText = tvText;
        this.tvTitle = tvTitle;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static ModalScreenBinding inflate(LayoutInflater inflater) {
        // With a null parent, the root gets no layout params from a parent and stays detached, so
        // the caller must place getRoot() itself.
        return inflate(inflater, null, false);
    }

    public static ModalScreenBinding inflate(LayoutInflater inflater,
                                             ViewGroup parent, boolean attachToParent) {
        // attach false keeps the modal root as the returned view. addView below attaches it when
        // asked, which needs a non-null parent.
        View root = inflater.inflate(R.layout.modal_screen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ModalScreenBinding bind(View rootView) {
        int id;
        missingId: {
            // The action buttons are checked before the image button and views, so a layout
            // missing btn_error_resolve reports that id even if other views are also gone.
            id = R.id.btn_error_resolve;
            AppCompatButton btnErrorResolve = rootView.findViewById(id);
            if (btnErrorResolve == null) {
                break missingId;
            }

            id = R.id.btn_next;
            ImageButton btnNext = rootView.findViewById(id);
            if (btnNext == null) {
                break missingId;
            }

            id = R.id.btn_secondary_action;
            AppCompatButton btnSecondaryAction = rootView.findViewById(id);
            if (btnSecondaryAction == null) {
                break missingId;
            }

            id = R.id.iv_warning;
            ImageView ivWarning = rootView.findViewById(id);
            if (ivWarning == null) {
                break missingId;
            }

            id = R.id.tv_text;
            TextView tvText = rootView.findViewById(id);
            if (tvText == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView tvTitle = rootView.findViewById(id);
            if (tvTitle == null) {
                break missingId;
            }

            // The arguments follow the constructor order, which matches the lookup order above.
            return new ModalScreenBinding((RelativeLayout) rootView, btnErrorResolve, btnNext,
                    btnSecondaryAction, ivWarning, tvText, tvTitle);
        }
        // Built only after a break, when id holds the resource that was not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
