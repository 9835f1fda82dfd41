package rtc;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * The phone for the tests: MicroEmulator headless in this JVM, running the MIDlet as a phone does.
 * Keys and test steps go through the display's event queue, so they take turns with painting.
 */
final class Phone {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static FightCanvas game;

    private static final StringBuffer errors = new StringBuffer();

    private Phone() {
    }

    /** What the game printed to System.err since the phone started: its caught exceptions. */
    static String errors() {
        return errors.toString();
    }

    /** A fresh phone: a new emulator with empty record stores starts the MIDlet. */
    static void restart() {
        final FightCanvas old = game;
        if (old == null) {
            final PrintStream err = System.err;
            System.setErr(new PrintStream(new OutputStream() {
                public void write(int b) {
                    errors.append((char) b);
                    err.write(b);
                }
            }, true));
        } else {
            // The old phone ends first, so that it paints nothing of the new one.
            old.gameThread = null;
            if (MIDletBridge.getCurrentMIDlet() == old.midlet) {
                onPhone(() -> old.midlet.quit());
            }
        }
        errors.setLength(0);
        new Thread(() -> Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "rtc.Champion"})).start();
        assertTrue("the MIDlet shows its canvas", waitFor(() -> Champion.screen != old && display() != null
                && display().getCurrent() == Champion.screen, 10000));
        game = Champion.screen;
    }

    /** A fresh phone at the main menu. */
    static FightCanvas menu() {
        restart();
        skipWait();
        waitForScreen(1, 10000);
        press('5');
        waitForScreen(2, 3000);
        return game;
    }

    /** A fresh phone in the first round of a new game, the round clock running. */
    static FightCanvas fight() {
        menu();
        press('5');
        int[] screens = {10, 18, 19};
        for (int i = 0; i < screens.length; i++) {
            waitForScreen(screens[i], 3000);
            skipWait();
        }
        waitForScreen(11, 3000);
        return game;
    }

    /** Ends the wait of the timed screen that is showing on its next frame. */
    static void skipWait() {
        onPhone(() -> game.timeStart = 1L);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess() == null ? null : MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases a key, and waits until the game has handled both. */
    static void press(int key) {
        display().keyPressed(key);
        display().keyReleased(key);
        onPhone(null);
    }

    /** Holds a key down for one frame. */
    static void hold(int key) {
        display().keyPressed(key);
        frame();
        display().keyReleased(key);
        onPhone(null);
    }

    /** Paints one more frame and waits until it is done. */
    static void frame() {
        game.repaint();
        onPhone(null);
    }

    /** Runs step on the display's queue, between frames and keys, and waits for it. */
    static void onPhone(final Runnable step) {
        final CountDownLatch done = new CountDownLatch(1);
        game.midlet.display.callSerially(() -> {
            try {
                if (step != null) {
                    step.run();
                }
            } finally {
                done.countDown();
            }
        });
        try {
            assertTrue("the phone ran the step", done.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return true;
    }

    /** Waits, bounded, until the game shows screen and has finished the frame that set it. */
    static void waitForScreen(final int screen, long millis) {
        assertTrue("screen " + screen + ", not " + FightCanvas.menuScreen,
                waitFor(() -> FightCanvas.menuScreen == screen, millis));
        onPhone(null);
    }

    /** Runs one of the game's own methods on the phone's queue. */
    static Object call(final String name, final Object... args) {
        final Object[] result = new Object[1];
        onPhone(() -> {
            try {
                for (Method m : FightCanvas.class.getDeclaredMethods()) {
                    if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                        m.setAccessible(true);
                        result[0] = m.invoke(game, args);
                        return;
                    }
                }
                throw new IllegalArgumentException(name);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return result[0];
    }

    static Object get(String name) {
        try {
            return field(name).get(game);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void set(String name, Object value) {
        try {
            field(name).set(game, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(String name) throws NoSuchFieldException {
        Field f = FightCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
