/*
 * Holds the set of in-app hosts and matches a host against it without regard to case.
 */
package unnamed;

import java.util.Locale;
import java.util.Set;

/** The hosts whose pages load inside the app: the start URL's host. */
public final class Hosts {
    public static final Set<String> APP_HOSTS = SetUtils.setOf(new String[]{"webapp.example"});

    private Hosts() {
    }

    public static boolean isAppHost(String host) {
        // Lowercasing with Locale.ROOT makes an upper-case host match whatever the device locale
        // is; a null host is never an app host.
        return host != null && APP_HOSTS.contains(host.toLowerCase(Locale.ROOT));
    }
}
