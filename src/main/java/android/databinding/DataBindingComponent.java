package android.databinding;

/**
 * The app's binding component. The binding classes only use static binding adapters, so it
 * declares nothing; DataBindingUtil and the binding constructors pass it along (null by default).
 */
public interface DataBindingComponent {
}
