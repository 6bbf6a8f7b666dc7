/*
 * Holds typed references to three text inputs and the three layouts that contain them, all found
 * by ID under a ConstraintLayout root, which getRoot returns. bind checks the six views in a fixed
 * order and returns a holder only if all are present. Otherwise it throws a NullPointerException
 * naming the first missing view, so callers get a fully populated object or none.
 */
package no.talrebex.bysykkel.binding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import no.talrebex.bysykkel.skrova.production.R;

public final class MilanAtmInputBinding {
    private final ConstraintLayout rootView;

    public final TextInputEditText fiscalCodeInput;
    public final TextInputLayout fiscalCodeInputLayout;
    public final TextInputEditText idNumberInput;
    public final TextInputLayout idNumberInputLayout;
    public final TextInputEditText serialNumberInput;
    public final TextInputLayout serialNumberInputLayout;

    private MilanAtmInputBinding(ConstraintLayout rootView, TextInputEditText fiscalCodeInput,
                                 TextInputLayout fiscalCodeInputLayout, TextInputEditText idNumberInput,
                                 TextInputLayout idNumberInputLayout, TextInputEditText serialNumberInput,
                                 TextInputLayout serialNumberInputLayout) {
        this.rootView = rootView;
        this.fiscalCodeInput = fiscalCodeInput;
        this.fiscalCodeInputLayout = fiscalCodeInputLayout;
        this.idNumberInput = idNumberInput;
        this.idNumberInputLayout = idNumberInputLayout;
        this.serialNumberInput = serialNumberInput;
        this.serialNumberInputLayout = serialNumberInputLayout;
    }

    /**
     * Each ID is stored in id just before its lookup, and each lookup runs only if the previous
     * one succeeded. Any null therefore falls out of the labelled block with id naming the first
     * missing view. Example: if the ID-number container is absent, id holds
     * milan_atm_id_number_input_container and the two serial-number views are never looked up. The
     * root must be a ConstraintLayout; it is cast only after all six views are found.
     */
    public static MilanAtmInputBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.milan_atm_fiscal_code_input;
            TextInputEditText fiscalCodeInput = rootView.findViewById(id);
            if (fiscalCodeInput != null) {
                id = R.id.milan_atm_fiscal_code_input_container;
                TextInputLayout fiscalCodeInputLayout = rootView.findViewById(id);
                if (fiscalCodeInputLayout != null) {
                    id = R.id.milan_atm_id_number_input;
                    TextInputEditText idNumberInput = rootView.findViewById(id);
                    if (idNumberInput != null) {
                        id = R.id.milan_atm_id_number_input_container;
                        TextInputLayout idNumberInputLayout = rootView.findViewById(id);
                        if (idNumberInputLayout != null) {
                            id = R.id.milan_atm_serial_number_input;
                            TextInputEditText serialNumberInput = rootView.findViewById(id);
                            if (serialNumberInput != null) {
                                id = R.id.milan_atm_serial_number_input_container;
                                TextInputLayout serialNumberInputLayout = rootView.findViewById(id);
                                if (serialNumberInputLayout != null) {
                                    return new MilanAtmInputBinding((ConstraintLayout) rootView, fiscalCodeInput, fiscalCodeInputLayout,
                                            idNumberInput, idNumberInputLayout, serialNumberInput, serialNumberInputLayout);
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the integer ID into its full resource name, so the message names
        // the view rather than a number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }
}
