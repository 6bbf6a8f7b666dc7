/*
 * Wraps an inflated toolbar view, which must be a RelativeLayout, in a holder with typed
 * references to its separator, title text and up button. The root serves as both the private root
 * and the public toolbarLayout field. Instances come only from bind, which throws if any of the
 * three children is absent.
 */
package no.talrebex.bysykkel.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import no.talrebex.bysykkel.skrova.production.R;

public final class CustomToolbarBinding {
    private final RelativeLayout rootView;

    public final RelativeLayout toolbarLayout;
    public final View separator;
    public final TextView title;
    public final ImageView upButton;

    private CustomToolbarBinding(RelativeLayout rootView, RelativeLayout toolbarLayout, View separator, TextView title,
                                 ImageView upButton) {
        this.rootView = rootView;
        this.toolbarLayout = toolbarLayout;
        this.separator = separator;
        this.title = title;
        this.upButton = upButton;
    }

    /**
     * Looks up the children in order, storing each ID in id before its lookup. Whichever lookup
     * returns null, control leaves the labelled block with id naming that view, and its resource
     * name goes into the NullPointerException message. Example: if the separator and title are
     * found but the up button is not, the message names R.id.up_btn.
     */
    public static CustomToolbarBinding bind(View rootView) {
        int id;
        missingId: {
            RelativeLayout toolbarLayout = (RelativeLayout) rootView;
            id = R.id.separator;
            View separator = rootView.findViewById(id);
            if (separator != null) {
                id = R.id.tv_custom_toolbar_title;
                TextView title = rootView.findViewById(id);
                if (title != null) {
                    id = R.id.up_btn;
                    ImageView upButton = rootView.findViewById(id);
                    if (upButton != null) {
                        return new CustomToolbarBinding((RelativeLayout) rootView, toolbarLayout, separator, title, upButton);
                    }
                } else {
                    break missingId;
                }
            }
        }
        String missingId1 = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId1));
    }
}
