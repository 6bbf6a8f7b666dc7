package androidx.databinding;

/**
 * Generated per app by data binding; empty because the app's binding adapters are all static.
 */
public interface DataBindingComponent {
}
