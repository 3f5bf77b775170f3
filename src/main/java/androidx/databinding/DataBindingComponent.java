package androidx.databinding;

/**
 * The component of binding-adapter instances that the data-binding compiler writes for the app;
 * the app's binding adapters are all static, so it has no members.
 */
public interface DataBindingComponent {
}
