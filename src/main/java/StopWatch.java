/*
 * Measures elapsed time in the units of its time source, which is System.currentTimeMillis() or,
 * with a parent, the parent's elapsed field, so a child clock advances only when the parent's
 * elapsed value is refreshed. Time spent paused is excluded, and elapsed is recomputed only by
 * start, pause and updateElapsed. A shared Random also backs randomInt.
 */
import java.util.Random;

public final class StopWatch {
        private static final int RUNNING = 1;

        private static final int PAUSED = 2;

        private static final int RESET = 0;

        public int elapsed;

        private long startTime;

        private long pausedTotal;

        private long pausedSince;

        private int state = RESET;

        private StopWatch parentClock;

        public static Random random = new Random();

        public StopWatch(StopWatch parent) {
            parentClock = parent;
        }

        public static final int randomInt() {
            return random.nextInt();
        }

        public final void start() {
            long now = now();
            switch (state) {
                case RESET :
                    startTime = now;
                    break;

                case PAUSED :
                    pausedTotal += now - pausedSince;
                    break;

                default :
                case RUNNING :
                    break;
            }

            state = RUNNING;
            updateElapsed();
        }

        public final void pause() {
            if (state == RUNNING) {
                updateElapsed();
                pausedSince = now();
                state = PAUSED;
            }
        }

        public final void reset() {
            elapsed = 0;
            startTime =
       pausedSince = 0;
            pausedTotal = 0;
            state = RESET;
        }

        private final long now() {
            return parentClock == null ? System.currentTimeMillis() : (long) parentClock.elapsed;
        }

        public final void updateElapsed() {
            if (state == RUNNING) {
                // Example: started at 1000, paused at 3000, resumed at 5000 (pausedTotal 2000); at
                // 6000, elapsed = 6000 - 1000 - 2000 = 3000.
                elapsed = (int) (now() - startTime - pausedTotal);
            }
        }
    }
