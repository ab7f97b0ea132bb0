/*
 * Subclass of WrapperBase that adds no members of its own.
 */
package unnamed;

public final class ViewWrapper extends WrapperBase {
}
