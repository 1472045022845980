package androidx.databinding;

/**
 * The app's binding component, which the data-binding compiler generates from the app's
 * instance binding adapters. The layouts use none, so it has no getters.
 */
public interface DataBindingComponent {
}
