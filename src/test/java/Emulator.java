import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator's headless launcher, on the 240x320 device with its record
 * store in memory, hands it key codes as a player's keys do, and reads the game's state through
 * the MIDlet's own class loader. Changes to the game's state run on the emulator's event thread,
 * between two frames.
 */
public class Emulator {
  static MIDlet midlet;
  static DisplayAccess display;

  /** Starts the game; extra launcher arguments, such as --rms file, go after the launcher's own. */
  static void start(String... extra) throws Exception {
    String[] args = {"--device", "org/microemu/device/large/device.xml"};
    String[] all = new String[args.length + extra.length + 1];
    System.arraycopy(args, 0, all, 0, args.length);
    System.arraycopy(extra, 0, all, args.length, extra.length);
    all[all.length - 1] = "GameMIDlet";
    Headless.main(all);
    midlet = MIDletBridge.getCurrentMIDlet();
    display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    // Frames every 20 ms instead of 100, so that a test plays five times as fast.
    set("GameMIDlet", "frameDelay", 20);
  }

  /** Starts the game and waits for the title view's menu. */
  static void startToTitle(String... extra) throws Exception {
    start(extra);
    awaitScreen(16, -1);
  }

  /**
   * Moves the game to a world as its own world changes do: world set, then screen 15, which loads
   * it over the next frames. Waits until the load is done.
   */
  static void load(final int world) throws Exception {
    run(() -> {
      set("GameScreen", "world", world);
      call("AnimationState", "setScreen", (byte) 15);
      return null;
    });
    await("world " + world + " loaded", () -> world() == world && screen() != 15, 30000);
  }

  static Class<?> type(String name) throws Exception {
    return Class.forName(name, true, midlet.getClass().getClassLoader());
  }

  private static Field field(Class<?> c, String name) throws Exception {
    for (; c != null; c = c.getSuperclass()) {
      for (Field f : c.getDeclaredFields()) {
        if (f.getName().equals(name)) {
          f.setAccessible(true);
          return f;
        }
      }
    }
    throw new NoSuchFieldException(name);
  }

  /** A static field of a game class, or a field of a game object. */
  static Object get(Object owner, String name) throws Exception {
    if (owner instanceof String) {
      return field(type((String) owner), name).get(null);
    }
    return field(owner.getClass(), name).get(owner);
  }

  static int num(Object owner, String name) throws Exception {
    Object v = get(owner, name);
    return v instanceof Boolean ? (((Boolean) v) ? 1 : 0) : ((Number) v).intValue();
  }

  static void set(Object owner, String name, Object value) throws Exception {
    Field f = owner instanceof String ? field(type((String) owner), name) : field(owner.getClass(), name);
    Object o = owner instanceof String ? null : owner;
    Class<?> t = f.getType();
    if (t == byte.class) f.setByte(o, ((Number) value).byteValue());
    else if (t == short.class) f.setShort(o, ((Number) value).shortValue());
    else if (t == int.class) f.setInt(o, ((Number) value).intValue());
    else f.set(o, value);
  }

  static Object call(Object owner, String name, Object... args) throws Exception {
    Class<?> c = owner instanceof String ? type((String) owner) : owner.getClass();
    for (; c != null; c = c.getSuperclass()) {
      for (Method m : c.getDeclaredMethods()) {
        if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
          m.setAccessible(true);
          return m.invoke(owner instanceof String ? null : owner, args);
        }
      }
    }
    throw new NoSuchMethodException(name);
  }

  static Object hero() throws Exception {
    return get("GameScreen", "hero");
  }

  static Object canvas() throws Exception {
    return get("AnimationState", "instance");
  }

  static int screen() throws Exception {
    return num("AnimationState", "screen");
  }

  static int world() throws Exception {
    return num("GameScreen", "world");
  }

  /** Entries left in SpriteRenderer's queue between two frames: 0 when every paint ran to its end. */
  static int queued() throws Exception {
    final int[] n = new int[1];
    run(() -> n[0] = num("SpriteRenderer", "queueSize"));
    return n[0];
  }

  static void down(int key) {
    display.keyPressed(key);
  }

  static void up(int key) {
    display.keyReleased(key);
  }

  /** Presses and releases a key, a frame apart. */
  static void press(int key) throws Exception {
    down(key);
    frames(1);
    up(key);
    frames(1);
  }

  /** Runs the task on the emulator's event thread, between two frames, and waits for it. */
  static void run(final Callable<?> task) throws Exception {
    final Throwable[] failure = new Throwable[1];
    final boolean[] done = new boolean[1];
    Display.getDisplay(midlet).callSerially(new Runnable() {
      public void run() {
        try {
          task.call();
        } catch (Throwable e) {
          failure[0] = e;
        }
        synchronized (done) {
          done[0] = true;
          done.notifyAll();
        }
      }
    });
    synchronized (done) {
      long end = System.currentTimeMillis() + 10000;
      while (!done[0] && System.currentTimeMillis() < end) {
        done.wait(100);
      }
    }
    if (failure[0] instanceof Exception) {
      throw (Exception) failure[0];
    } else if (failure[0] != null) {
      throw (Error) failure[0];
    }
  }

  /** Waits for n frames of AnimationState.frame. */
  static void frames(int n) throws Exception {
    final int until = num("AnimationState", "frame") + n;
    await("frame " + until, new Callable<Boolean>() {
      public Boolean call() throws Exception {
        return num("AnimationState", "frame") >= until;
      }
    }, 5000 + 200L * n);
  }

  static void await(String what, Callable<Boolean> condition, long ms) throws Exception {
    long end = System.currentTimeMillis() + ms;
    while (!condition.call()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting for " + what + " (screen " + screen() + ", world " + world() + ")");
      }
      Thread.sleep(20);
    }
  }

  /** Waits for the screen in the world, and two frames more, so that the hero's queued action has begun. */
  static void awaitScreen(final int screen, final int world) throws Exception {
    await("screen " + screen + " in world " + world, new Callable<Boolean>() {
      public Boolean call() throws Exception {
        return screen() == screen && world() == world;
      }
    }, 30000);
    frames(2);
  }
}
