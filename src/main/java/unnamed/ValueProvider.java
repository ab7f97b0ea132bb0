package unnamed;

/**
 * Supplies one untyped value on demand through a single parameterless getter.
 */
public interface ValueProvider {

    Object getValue();

}
