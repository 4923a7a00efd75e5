/*
 * Drives the game through MicroEmulator's Headless launcher and the display access of the running
 * MIDlet. Tests call start before each case and stop after it; between the two, key, command and
 * hold push events onto the display's queue, and settle or waitFor hold the test until those
 * events or the dance loop have acted. get, set and field reach the game's private fields by
 * reflection. stored builds a second GameConfig, so a test can compare what is in memory with what
 * the record store holds.
 */
package ixnerel;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEMutableImage;

import static org.junit.Assert.assertTrue;

/** Starts TheMidlet in MicroEmulator without a window and drives it as the emulator does. */
final class Emulator {

    private Emulator() {
    }

    /** A fresh start of the program with its records kept in memory. */
    static void start() throws Exception {
        start("memory");
    }

    static void start(String rms) throws Exception {
        set(GameConfig.class, null, "instance", null);
        // The system class loader is asked for so that the game's classes are the ones the tests
        // see; otherwise the instanceof test below and the casts to the game's canvases in the
        // tests would not match.
        Headless.main(new String[] {"--device", "com/nec/device/device.xml", "--rms", rms,
                "--appclassloader", "system", "ixnerel.TheMidlet"});
        // start returns only once the main menu is the current screen, and fails after waitFor's
        // 10 seconds.
        waitFor(() -> current() instanceof MainMenuCanvas);
    }

    /**
     * Stops the dance loop and the event queue of a program still running, so that nothing of it
     * reaches the next start's settings.
     */
    static void stop() throws Exception {
        // After a test that ended the MIDlet itself, nothing is left to stop, and this whole block
        // is skipped.
        if (MIDletBridge.getCurrentMIDlet() instanceof TheMidlet) {
            DanceCanvas dance = (DanceCanvas) get(MIDletBridge.getCurrentMIDlet(), "danceScreen");
            if (dance != null) {
                dance.state = dance.statePaused;
                // The thread is read before the field is cleared so that it can still be joined;
                // join waits at most 2 s and does not fail when the thread is still alive.
                Thread loop = (Thread) get(dance, "gameThread");
                set(dance, "gameThread", null);
                if (loop != null) {
                    loop.join(2000);
                }
            }
            // Events already queued are let through before the display is cleaned.
            settle();
            display().clean();
        }
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    /** Presses and releases a key, then lets the event queue deliver both. */
    static void key(int code) throws Exception {
        display().keyPressed(code);
        display().keyReleased(code);
        settle();
    }

    /**
     * Waits until the events queued so far have been handled, and then those they queued in turn,
     * as a screen change is.
     */
    static void settle() throws Exception {
        // The first pass returns once everything queued before it has run; the second once the
        // events those queued have run too, as when a command changes the screen and the new
        // screen then queues its own work. Each pass fails after 5 s.
        for (int pass = 0; pass < 2; pass++) {
            CountDownLatch done = new CountDownLatch(1);
            display().getDisplay().callSerially(done::countDown);
            assertTrue(done.await(5, TimeUnit.SECONDS));
        }
    }

    /** Chooses the soft-key command with this label on the current screen. */
    static void command(String label) throws Exception {
        // The screen is read first so the error names the screen the label was looked for on.
        Displayable d = current();
        Vector commands = commandList();
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            // The first command with a matching label wins.
            if (c.getLabel().equals(label)) {
                display().commandAction(c, d);
                settle();
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d);
    }

    /** The labels of the current screen's commands, in the order they were added. */
    static String commands() throws Exception {
        Vector commands = commandList();
        StringBuffer labels = new StringBuffer();
        for (int i = 0; i < commands.size(); i++) {
            // A space goes only between labels, so two commands give "菜单 退出" with no trailing
            // space.
            labels.append(i == 0 ? "" : " ").append(((Command) commands.elementAt(i)).getLabel());
        }
        return labels.toString();
    }

    private static Vector commandList() throws Exception {
        // Displayable's getCommands is reached by reflection with access forced, since the tests
        // call it from outside the lcdui package.
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        return (Vector) m.invoke(current());
    }

    /** The RGB of one pixel of the emulator's screen. */
    static int pixel(int x, int y) {
        J2SEMutableImage screen = (J2SEMutableImage) DeviceImpl.getEmulatorContext()
                .getDisplayComponent().getDisplayImage();
        // The mask drops the alpha byte so colours compare as 0xRRGGBB: an opaque grey 0xff808080
        // reads 0x808080.
        return ((BufferedImage) screen.getImage()).getRGB(x, y) & 0xffffff;
    }

    /** The settings as a new load reads them from the store. */
    static GameConfig stored() throws Exception {
        // The private constructor is called directly, so this object loads from the store and
        // leaves the one held by getInstance untouched.
        Constructor<GameConfig> c = GameConfig.class.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    /** A record as loadAllEntries reads it: an int score, then a UTF name. */
    static byte[] entry(int score, String name) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // writeInt gives four big-endian bytes and writeUTF a two-byte length before the text, so
        // entry(30, "ann") is 4 + 2 + 3 = 9 bytes.
        out.writeInt(score);
        out.writeUTF(name);
        return bytes.toByteArray();
    }

    static Object get(Object o, String name) throws Exception {
        // Only fields declared on the object's own runtime class are found; a field of a
        // superclass throws NoSuchFieldException.
        return field(o.getClass(), name).get(o);
    }

    static int getInt(Object o, String name) throws Exception {
        // Unboxing fails with ClassCastException when the field is not an int.
        return ((Integer) get(o, name)).intValue();
    }

    static void set(Object o, String name, Object value) throws Exception {
        set(o.getClass(), o, name, value);
    }

    /**
     * The class is passed apart from the object so a static field can be set with a null object,
     * as start does.
     */
    private static void set(Class c, Object o, String name, Object value) throws Exception {
        field(c, name).set(o, value);
    }

    private static Field field(Class c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 10 s, polled every 5 ms; a condition already true returns at once
        // without sleeping.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call().booleanValue()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }
}
