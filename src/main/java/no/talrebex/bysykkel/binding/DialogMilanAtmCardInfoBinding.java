/*
 * Holds typed views for the card info dialog layout: two text labels for the id and serial number,
 * and a close button. inflate builds the layout, optionally adds it to a parent, and then passes
 * the root to bind. bind resolves each child by id or throws, naming the first one absent.
 */
package no.talrebex.bysykkel.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.talrebex.bysykkel.skrova.production.R;

public final class DialogMilanAtmCardInfoBinding {
    private final LinearLayout rootView;

    public final TextView idNumberLabel;

    public final ImageButton milanAtmDialogCloseBtn;

    public final TextView serialNumberLabel;

    private DialogMilanAtmCardInfoBinding(LinearLayout rootView,
                                          TextView idNumberLabel,
                                          ImageButton milanAtmDialogCloseBtn,
                                          TextView serialNumberLabel) {
        this.rootView = rootView;
        this.idNumberLabel = idNumberLabel;
        this.milanAtmDialogCloseBtn = milanAtmDialogCloseBtn;
        this.serialNumberLabel = serialNumberLabel;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Only the three-argument inflate exists, so callers always choose parent and attach
     * explicitly. Passing attachToParent true requires a non-null parent.
     */
    public static DialogMilanAtmCardInfoBinding inflate(LayoutInflater inflater,
                                                        ViewGroup parent, boolean attachToParent) {
        // attach is false so the returned view is the dialog root itself, which bind expects to be
        // a LinearLayout.
        View root = inflater.inflate(R.layout.dialog_milan_atm_card_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DialogMilanAtmCardInfoBinding bind(View rootView) {
        int id;
        missingId: {
            // Lookups run in this order, so if both the id label and the close button are missing,
            // the error names the id label.
            id = R.id.id_number_label;
            TextView idNumberLabel = rootView.findViewById(id);
            if (idNumberLabel == null) {
                break missingId;
            }

            id = R.id.milan_atm_dialog_close_btn;
            ImageButton milanAtmDialogCloseBtn = rootView.findViewById(id);
            if (milanAtmDialogCloseBtn == null) {
                break missingId;
            }

            id = R.id.serial_number_label;
            TextView serialNumberLabel = rootView.findViewById(id);
            if (serialNumberLabel == null) {
                break missingId;
            }

            // The cast happens last, so a wrong root type surfaces as ClassCastException only
            // after every child was found.
            return new DialogMilanAtmCardInfoBinding((LinearLayout) rootView, idNumberLabel,
                    milanAtmDialogCloseBtn, serialNumberLabel);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
