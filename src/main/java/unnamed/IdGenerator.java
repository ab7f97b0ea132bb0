/*
 * Shares one Random through DEFAULT; next returns any int, negatives included, and values may
 * repeat.
 */
package unnamed;

import java.util.Random;

/** Random ids. */
public final class IdGenerator {
    public static final IdGenerator DEFAULT = new IdGenerator();

    private final Random random = new Random();

    public int next() {
        return random.nextInt();
    }
}
