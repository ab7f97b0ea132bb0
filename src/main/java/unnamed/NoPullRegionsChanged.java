/*
 * Carries the raw JSON text as received; nothing here parses or checks it.
 */
package unnamed;

/** The page's no-pull regions: a JSON array of [left, top, width, height] in device pixels. */
public final class NoPullRegionsChanged implements BridgeEvent {
    public final String regions;

    public NoPullRegionsChanged(String regions) {
        this.regions = regions;
    }
}
