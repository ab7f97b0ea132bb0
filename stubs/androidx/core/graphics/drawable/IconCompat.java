package androidx.core.graphics.drawable;

/** Stand-in for androidx's IconCompat: a type with either a bitmap (field mObj1) or a resource id. */
public class IconCompat {
    public static final int TYPE_BITMAP = 1;
    public static final int TYPE_RESOURCE = 2;

    private final int type;
    private int resId;
    /** The bitmap of a TYPE_BITMAP icon. */
    public Object mObj1;

    public IconCompat(int type) {
        this.type = type;
    }

    /** A resource icon. */
    public static IconCompat createWithResource(int resId) {
        IconCompat icon = new IconCompat(TYPE_RESOURCE);
        icon.resId = resId;
        return icon;
    }

    public int getType() {
        return type;
    }

    /**
     * A non-resource icon gives 0 here; androidx's IconCompat throws IllegalStateException.
     */
    public int getResId() {
        return resId;
    }
}
