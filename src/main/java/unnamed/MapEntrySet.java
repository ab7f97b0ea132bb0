/*
 * Presents one of several backing structures as a Set view, with behaviour chosen by the kind code
 * fixed at construction. Kinds 1 and 2 treat the source as a SortedValueMap or ComparableKeyMap
 * and route entry add, remove, contains and clear through that map, so changes write through to
 * it. Kind 0 wraps a Table and any other kind a Node; for those only iteration and size are
 * specialised and the rest falls back to AbstractSet.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

public class MapEntrySet extends AbstractSet {

    // Selects which backing collection this set is a view of
    public final int kind;
    public final Object source;

    public MapEntrySet(final int kind, final Object source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public boolean add(final Object o) {
        // Puts only when this exact key-value pair is absent, so a new value for an existing key
        // replaces the old one and returns true while size stays the same; for example, with
        // {a=1}, adding a=2 leaves one entry, a=2.
        final int i = this.kind;
        final Object source = this.source;
        return switch (i) {
            case 1 -> {
                final Map.Entry entry = (Map.Entry)o;
                if (!contains(entry)) {
                    ((SortedValueMap)source).put((Comparable)entry.getKey(), entry.getValue());
                    yield true;
                }
                yield false;
            }
            case 2 -> {
                final Map.Entry entry = (Map.Entry)o;
                if (!contains(entry)) {
                    ((ComparableKeyMap)source).put((Comparable)entry.getKey(), entry.getValue());
                    yield true;
                }
                yield false;
            }
            // Table and Node kinds inherit AbstractSet.add, which throws
            // UnsupportedOperationException.
            default -> super.add(o);
        };
    }

    @Override
    public void clear() {
        // Map kinds clear the backing map directly; other kinds use the inherited clear, which
        // removes through the iterator.
        final int i = this.kind;
        final Object source = this.source;
        switch (i) {
            case 1 -> ((SortedValueMap)source).clear();
            case 2 -> ((ComparableKeyMap)source).clear();
            default -> super.clear();
        }
    }

    @Override
    public boolean contains(final Object o) {
        final int i = this.kind;
        final Object source = this.source;
        // A non-entry argument fails the Map.Entry cast. An entry matches only when get returns an
        // equal value, and a null entry value matches whenever get returns null.
        return switch (i) {
            case 1 -> {
                final Map.Entry entry = (Map.Entry)o;
                final Object get = ((SortedValueMap)source).get(entry.getKey());
                final Object value = entry.getValue();
                yield get == value || get != null && get.equals(value);
            }
            case 2 -> {
                final Map.Entry entry = (Map.Entry)o;
                final Object get = ((ComparableKeyMap)source).get(entry.getKey());
                final Object value = entry.getValue();
                yield get == value || get != null && get.equals(value);
            }
            default -> super.contains(o);
        };
    }

    @Override
    public Iterator iterator() {
        final int i = this.kind;
        final Object source = this.source;
        // Kinds 1 and 2 share MapIterator, told apart by the mode 0 or 1 passed with the source;
        // any kind above 2 or below 0 iterates through a SetIterator over this set.
        return switch (i) {
            case 0 -> new TableKeyIterator((Table)source);
            case 1 -> new MapIterator((SortedValueMap)source, 0);
            case 2 -> new MapIterator((ComparableKeyMap)source, 1);
            default -> new SetIterator(this, 1);
        };
    }

    @Override
    public boolean remove(final Object o) {
        final int i = this.kind;
        final Object source = this.source;
        return switch (i) {
            case 1 -> {
                final Map.Entry entry = (Map.Entry)o;
                // Removes by key only after confirming the stored value equals the entry's, so an
                // entry with a different value leaves the map untouched and returns false.
                if (contains(entry)) {
                    ((SortedValueMap)source).remove(entry.getKey());
                    yield true;
                }
                yield false;
            }
            case 2 -> {
                final Map.Entry entry = (Map.Entry)o;
                if (contains(entry)) {
                    ((ComparableKeyMap)source).remove(entry.getKey());
                    yield true;
                }
                yield false;
            }
            default -> super.remove(o);
        };
    }

    @Override
    public final int size() {
        final int i = this.kind;
        final Object source = this.source;
        // Kind 0 reads the Table size field, and every kind other than 0 to 2 reads a Node size
        // field, so the source must have that type.
        return switch (i) {
            case 0 -> ((Table)source).size;
            case 1 -> ((SortedValueMap)source).size();
            case 2 -> ((ComparableKeyMap)source).size();
            default -> ((Node)source).size;
        };
    }

}
