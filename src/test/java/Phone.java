import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * The phone of the tests: MicroEmulator's Headless host with the Siemens
 * device and record stores in memory, running the MIDlet as a player starts
 * it. MicroEmulator loads the game's classes itself, so they are reached by
 * name.
 */
class Phone {
    /**
     * Key codes as this device sends them; number keys are passed as their characters, for example
     * '2' is 50.
     */
    static final int SOFT_LEFT = -1, SOFT_RIGHT = -4, UP = -59, DOWN = -60,
            LEFT = -61, RIGHT = -62, SELECT = -26, CLEAR = -8;

    MIDlet midlet;

    /** Starts the MIDlet with the properties file the build makes, or the one given. */
    static Phone start(String... properties) {
        String jad = properties.length > 0 ? properties[0] : System.getProperty("midlet.properties");
        // The MIDlet class is named "Midlet"; started() waits until its menu is up.
        Headless.main(new String[] {"--device", "siemens/device.xml", "--propertiesjad", jad, "Midlet"});
        return new Phone().started();
    }

    /** Closes the MIDlet and starts it again from fresh classes, on the same record stores. */
    Phone restart() {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        // The old MIDlet and its class loader are gone, so objects fetched before the restart must
        // not be reused.
        return started();
    }

    private Phone started() {
        midlet = MIDletBridge.getCurrentMIDlet();
        // Start-up loads images first, so the menu is ready only once it is the scene and shown.
        waitFor(() -> scene() == screen("MainMenu") && (Boolean) call(canvas(), "isSceneShown"));
        return this;
    }

    void stop() throws Exception {
        // Exit already destroyed the MIDlet; it is not destroyed a second time.
        if (!(Boolean) get(type("Midlet"), "destroyed")) {
            MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        }
    }

    Class<?> type(String name) {
        try {
            // The game's classes exist only in the MIDlet's loader and are initialized so that
            // their statics are set.
            return Class.forName(name, true, midlet.getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    Object screen(String name) {
        // Every screen is a singleton from its static getInstance.
        return call(type(name), "getInstance");
    }

    Object canvas() {
        return screen("GameCanvas");
    }

    Object scene() {
        return call(canvas(), "getScene");
    }

    /** A field of an object or, given a Class, a static one; a dotted path follows fields. */
    Object get(Object target, String path) {
        for (String name : path.split("\\.")) {
            try {
                // Each step's value is the next target; only the first step can be static. A null
                // midway ends in a NullPointerException.
                target = field(target, name).get(target instanceof Class ? null : target);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        return target;
    }

    int num(Object target, String path) {
        // Any Number field (byte, long) is accepted and cut to int.
        return ((Number) get(target, path)).intValue();
    }

    void set(Object target, String name, Object value) {
        try {
            // A single field name only, not a dotted path.
            field(target, name).set(target instanceof Class ? null : target, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Object target, String name) {
        // Subclass before superclass, then each class's interfaces; the first field with that name
        // wins.
        for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f;
                }
            }
            for (Class<?> i : c.getInterfaces()) {
                try {
                    // An interface without the field throws, which only means the next one is
                    // tried.
                    return field(i, name);
                } catch (AssertionError e) {
                    // not in this interface
                }
            }
        }
        throw new AssertionError("no field " + name + " in " + target);
    }

    /** Calls a method of an object or, given a Class, a static one. */
    Object call(Object target, String name, Object... args) {
        for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // Matched on name and argument count only, so the first declared overload with
                // that count is called.
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    try {
                        return m.invoke(target instanceof Class ? null : target, args);
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        throw new AssertionError("no method " + name + " in " + target);
    }

    /** Moves the main menu's selection down to the item and selects it. */
    void open(String item) {
        Object menu = screen("MainMenu");
        // Only moves down, waiting out each slide so that selected is final.
        while (!item.equals(((String[]) get(menu, "items"))[num(menu, "selected")])) {
            key(DOWN);
            waitFor(() -> num(menu, "animFrame") == 0);
        }
        key(SELECT);
    }

    /** Presses a key as the phone does once the current scene takes keys, and waits until it is handled. */
    void press(int keyCode) {
        send(keyCode);
        handled();
    }

    /** Presses a key without waiting for it, as the last one before the MIDlet ends. */
    void send(int keyCode) {
        // Keys go only to a scene already shown, not to one still being set up.
        waitFor(() -> (Boolean) call(canvas(), "isSceneShown"));
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(keyCode);
    }

    void release(int keyCode) {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(keyCode);
        handled();
    }

    void key(int... keyCodes) {
        for (int keyCode : keyCodes) {
            press(keyCode);
            release(keyCode);
        }
    }

    private void handled() {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially runs after the events already queued, so the countdown means the key was
        // handled; give up after 5 s.
        Display.getDisplay(midlet).callSerially(done::countDown);
        try {
            if (!done.await(5, TimeUnit.SECONDS)) {
                throw new AssertionError("key not handled");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The frame as GameCanvas paints it, pixel by pixel (0xRRGGBB). */
    int[] frame() {
        // Paints straight into a 101x80 image, the size the tests index frames by.
        Image image = Image.createImage(101, 80);
        call(canvas(), "paint", image.getGraphics());
        int[] rgb = new int[101 * 80];
        image.getRGB(rgb, 0, 101, 0, 0, 101, 80);
        for (int i = 0; i < rgb.length; i++) {
            // Alpha is dropped so that pixels compare as 0xRRGGBB.
            rgb[i] &= 0xffffff;
        }
        return rgb;
    }

    /** Waits until the game's own thread has reached the condition and shown its scene again. */
    void waitForGame(Callable<Boolean> condition) throws InterruptedException {
        waitFor(condition);
        // The pause lets the game thread take its next step before isScenePainted is polled.
        Thread.sleep(50);
        waitFor(() -> (Boolean) call(canvas(), "isScenePainted"));
    }

    static void waitFor(Callable<Boolean> condition) {
        // Poll every 10 ms for up to 15 s; AssertionErrors pass through, and other exceptions are
        // wrapped.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
