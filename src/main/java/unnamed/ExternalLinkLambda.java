/*
 * An immutable pair of an int kind and the owning object.
 */
package unnamed;

/** What MainActivity hands its WebViewClient: the activity that owns the page. */
public final class ExternalLinkLambda {
    public final int kind;
    public final Object owner;

    public ExternalLinkLambda(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }
}
