package unnamed;

/** Stand-in for Firebase's notification payload: title, body and image URL. */
public final class NotificationData {
    public final String title;
    public final String body;
    public final String imageUrl;

    public NotificationData(BundleParser parser) {
        this.title = parser.getString("title");
        this.body = parser.getString("body");
        this.imageUrl = parser.getString("image");
    }
}
