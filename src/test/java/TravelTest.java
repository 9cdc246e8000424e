import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Travel between worlds: wells, world edges, flower wells, the boss and the ending, played with
 * the key codes a player presses.
 */
public class TravelTest {
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

  /** Starts a new game from the title menu, in world 0. */
  static void newGame() throws Exception {
    Emulator.startToTitle();
    Emulator.set("GameMIDlet", "frameDelay", 10);
    Emulator.press(FIRE);
    Emulator.awaitScreen(7, 0);
    look();
  }

  /**
   * Loads a world as a well from world `from` with link id `link` leads into it, and returns the
   * hero's x as he left.
   */
  static int comeUp(final int world, final int from, final int link) throws Exception {
    final int[] x = new int[1];
    Emulator.run(() -> {
      x[0] = Emulator.num(Emulator.hero(), "posX");
      Emulator.set("GameScreen", "previousWorld", from);
      Emulator.set("GameScreen", "doorLink", link);
      return null;
    });
    Emulator.load(world);
    Emulator.await("play in world " + world, () -> Emulator.world() == world && Emulator.screen() == 7, 30000);
    look();
    return x[0];
  }

  static void put(final int x, final int y) throws Exception {
    Emulator.run(() -> {
      Emulator.set(Emulator.hero(), "posX", x);
      Emulator.set(Emulator.hero(), "posY", y);
      return null;
    });
    Emulator.frames(5);
    look();
  }

  static void setHealthAndPower(final int health, final int power) throws Exception {
    Emulator.run(() -> {
      Emulator.set(Emulator.hero(), "health", health);
      Emulator.set(Emulator.hero(), "power", power);
      return null;
    });
  }

  @Test
  public void aWellLeadsUpOutOfItsLinkedWellInTheNextWorld() throws Exception {
    newGame();
    setHealthAndPower(5, 60);
    // On top of world 0's well to world 1 (x 1232, top y 144).
    put(1240, 140);
    assertEquals(144, hero.y);
    Emulator.press(DOWN);
    do {
      look();
    } while (world != 1 || screen != 16);
    look();
    // World 1's well with link 0 leading back to world 0 is at x 0; the hero rises out of it.
    assertEquals(65, hero.state);
    assertEquals(8, hero.x);
    Emulator.await("play", () -> Emulator.screen() == 7, 5000);
    Emulator.frames(3);
    look();
    assertEquals(144, hero.y);
    assertEquals(5, hero.health);
    assertEquals(60, hero.power);
    assertEquals(0, Emulator.num("GameScreen", "doorLink"));
  }

  @Test
  public void anArrivalWellNeedsBothTheLinkAndTheOldWorld() throws Exception {
    newGame();
    // World 4 has a well with link 1 leading to world 3 and one with link 0 leading to world 5:
    // neither is where a well from world 5 with link 1 comes up, so he stays where he was.
    int x = comeUp(4, 5, 1);
    assertEquals(x, hero.x);
    assertTrue(hero.state != 65);
    assertEquals(-1, Emulator.num("GameScreen", "doorLink"));
  }

  @Test
  public void theViewStartsOnTheHeroRisingFarIntoAWorld() throws Exception {
    newGame();
    comeUp(0, 1, 0);
    // World 0's well back to world 1 stands at x 1232; the map aimed the view at x 0.
    assertEquals(1240, hero.x);
    int cameraX = Emulator.num("MapRenderer", "cameraX");
    assertTrue(cameraX <= hero.x && hero.x < cameraX + 240);
  }

  @Test
  public void worldEdgesLeadOnKeepingHealthAndPower() throws Exception {
    newGame();
    comeUp(1, 0, 0);
    setHealthAndPower(5, 60);
    put(640, 170);
    hold(RIGHT);
    Emulator.await("world 2", () -> Emulator.world() == 2 && Emulator.screen() == 7, 10000);
    hold(0);
    Emulator.frames(3);
    look();
    assertEquals(-1, Emulator.num("GameScreen", "doorLink"));
    assertEquals(5, hero.health);
    assertEquals(60, hero.power);
    put(2300, 463);
    hold(RIGHT);
    Emulator.await("world 3", () -> Emulator.world() == 3 && Emulator.screen() == 7, 10000);
    hold(0);
    Emulator.frames(10);
    look();
    // He keeps world 2's floor height and lands on world 3's floor at its right end.
    assertEquals(7, screen);
    assertEquals(463, hero.y);
    assertEquals(73 * 16 - 22, hero.x);
    assertEquals(5, hero.health);
    assertEquals(60, hero.power);
  }

  @Test
  public void flowersHitInOrderRaiseTheHiddenWell() throws Exception {
    newGame();
    comeUp(21, 20, 0);
    cross();
    Emulator.await("world 22", () -> Emulator.screen() == 7, 30000);
    look();
    // Up out of world 22's well back to world 21.
    assertEquals(8, hero.x);
  }

  @Test
  public void aWrongFlowerOrderLeavesTheWellBuried() throws Exception {
    newGame();
    comeUp(21, 20, 0);
    int[] wrong = {2, 0, 3};
    for (int i = 0; i < 1000 && hits() < 3; i++) {
      flower(wrong);
      look();
    }
    Emulator.frames(10);
    look();
    assertEquals(3, hits());
    assertEquals(320, sprites.get(1).y);
    // DOWN where the well lies buried does nothing.
    put(296, 287);
    Emulator.press(DOWN);
    Emulator.frames(10);
    look();
    assertEquals(21, world);
    assertTrue(hero.state != 63);
  }

  @Test
  public void theBossFallsAndAnyKeyLeavesTheEndingForTheTitle() throws Exception {
    newGame();
    comeUp(30, 29, 1);
    // The fight cut short: the boss is open to attacks (state 66), one hit from its end.
    put(100, 271);
    Emulator.run(() -> {
      for (Object s : (Object[]) Emulator.get("GameScreen", "sprites")) {
        if (Emulator.num(s, "kind") == 41) {
          Emulator.set(s, "health", 1);
          Emulator.set(s, "nextState", 66);
        }
      }
      return null;
    });
    cross();
    Emulator.await("the ending", () -> Emulator.screen() == 3, 10000);
    assertEquals(31, Emulator.world());
    Emulator.frames(5);
    Emulator.press('5');
    Emulator.awaitScreen(16, -1);
  }

  /**
   * From a new game to world 30, where the hero comes up out of the well from world 29. A hero
   * who dies on the way goes on, as a player does, from the title's Continue: the save of the
   * world he died in, three times at most.
   */
  @Test
  public void everyWorldCanBeCrossed() throws Exception {
    newGame();
    for (int deaths = 0; world < 30; ) {
      try {
        cross();
      } catch (AssertionError died) {
        if (screen != 8 || ++deaths > 3) {
          throw died;
        }
        hold(0);
        Emulator.press('5');
        Emulator.awaitScreen(16, -1);
        Emulator.press(FIRE);
      }
      Emulator.await("play in world " + Emulator.world(), () -> Emulator.screen() == 7, 30000);
      look();
    }
    assertEquals(1, Emulator.num("GameScreen", "doorLink"));
    assertTrue(hero.x <= 13);
  }

  // ------------------------------------------------------------------------------------------
  // A bot that plays as a player would: it walks to its target, jumps when stuck, jumps up to a
  // target above and walks off an edge to one below, attacks walkers in its way and heals when
  // low. It reads the game between two frames and acts only through key codes.

  /** A sprite or the hero as read between two frames. */
  static class Thing {
    int kind, x, y, w, state, step, range, health, power;
    boolean alive, left, risen, healing;
  }

  static int screen, world;
  static Thing hero;
  static List<Thing> sprites = new ArrayList<Thing>();

  static Thing read(Object o) throws Exception {
    Thing t = new Thing();
    t.x = Emulator.num(o, "posX");
    t.y = Emulator.num(o, "posY");
    t.w = Emulator.num(o, "width");
    t.state = Emulator.num(o, "state");
    t.step = Emulator.num(o, "step");
    t.left = Emulator.num(o, "facingLeft") == 1;
    t.health = Emulator.num(o, "health");
    if (o.getClass().getName().equals("MapLayout")) {
      t.kind = Emulator.num(o, "kind");
      t.range = Emulator.num(o, "range");
      t.alive = Emulator.num(o, "alive") == 1;
      t.risen = Emulator.num(o, "fixedPath") == 1;
    } else {
      t.power = Emulator.num(o, "power");
      t.healing = Emulator.num(o, "healing") == 1;
    }
    return t;
  }

  /** Waits for the next frame, then reads the hero and the sprites on the event thread. */
  static void look() throws Exception {
    int frame = Emulator.num("AnimationState", "frame");
    while (Emulator.num("AnimationState", "frame") == frame) {
      Thread.sleep(1);
    }
    Emulator.run(() -> {
      screen = Emulator.screen();
      world = Emulator.world();
      hero = read(Emulator.hero());
      sprites.clear();
      Object[] all = (Object[]) Emulator.get("GameScreen", "sprites");
      for (int i = 0; all != null && i < all.length; i++) {
        sprites.add(read(all[i]));
      }
      return null;
    });
  }

  static int held;

  static void hold(int key) {
    if (held != key) {
      if (held != 0) {
        Emulator.up(held);
      }
      if (key != 0) {
        Emulator.down(key);
      }
      held = key;
    }
  }

  static void tap(int key) throws Exception {
    hold(0);
    Emulator.down(key);
    look();
    Emulator.up(key);
    look();
  }

  static boolean idle() {
    return hero.state == 6 || hero.state == 10 || hero.state == 11;
  }

  static boolean standing() {
    return idle() || hero.state == 0 || hero.state == 12;
  }

  static int lastX, still, dir, attacks;

  /**
   * Moves toward the stand interval [from, to] at height y: jumps straight up under a target
   * above, keeps walking past an edge to a target below. True once standing in it.
   */
  static boolean reach(int from, int to, int y) throws Exception {
    boolean in = hero.x >= from && hero.x <= to;
    if (in && y < hero.y - 24) {
      hold(0);
      if (idle()) {
        tap(UP);
      }
      return false;
    }
    if (in && y > hero.y + 24) {
      hold(dir == 0 ? RIGHT : dir);
      return false;
    }
    if (in) {
      hold(0);
      return true;
    }
    dir = hero.x < from ? RIGHT : LEFT;
    if (standing() && foeAhead() && ++attacks < 12) {
      tap(FIRE);
      for (int i = 0; i < 5; i++) {
        look();
      }
      return false;
    }
    hold(dir);
    still = hero.x == lastX && standing() ? still + 1 : 0;
    if (hero.x != lastX) {
      attacks = 0;
    }
    lastX = hero.x;
    if (still >= 3) {
      still = 0;
      tap(dir == RIGHT ? '3' : '1');
    }
    return false;
  }

  /** A walker, shooter or the like that an attack now would hit. */
  static boolean foeAhead() {
    for (Thing s : sprites) {
      int k = s.kind;
      boolean foe = k >= 10 && k <= 12 || k >= 17 && k <= 19 || k == 24 || k >= 31 && k <= 34;
      if (!foe || !s.alive || s.state == 8 || s.state == 66 || s.state == 73 || s.state == 5) {
        continue;
      }
      int rel = s.x + 3 * (s.left ? -2 : 2) - hero.x;
      boolean in = dir == LEFT ? rel <= 16 && rel + s.w >= -21 : rel <= 30 && rel + s.w >= -5;
      if (in && Math.abs(s.y - hero.y) < 30) {
        return true;
      }
    }
    return false;
  }

  /** Flower order of worlds 21, 23 and 25 (codes: kind - 35). */
  static final int[][] ORDER = new int[31][];

  static {
    ORDER[21] = new int[] {0, 2, 3};
    ORDER[23] = new int[] {3, 2, 0, 1};
    ORDER[25] = new int[] {1, 2, 0, 3, 1};
  }

  /** Plays the current world until the hero has left it through its way out. */
  static void cross() throws Exception {
    int w = world;
    lastX = still = dir = attacks = 0;
    spotHit = -1;
    long end = System.currentTimeMillis() + 60000;
    while (world == w) {
      assertTrue("world " + w + " not left: hero at " + hero.x + "," + hero.y, System.currentTimeMillis() < end);
      assertTrue("hero died in world " + w + " at " + hero.x + "," + hero.y, screen != 8);
      if (screen == 7) {
        play(w);
      } else {
        hold(0);
      }
      look();
    }
    hold(0);
  }

  static void play(int w) throws Exception {
    if (hero.health < 6 && hero.power > 20 && !hero.healing && idle()) {
      tap('#');
    } else if (ORDER[w] != null && !sprites.get(1).risen) {
      flower(ORDER[w]);
    } else if (w == 1 || w == 2) {
      reach(9999, 9999, hero.y);
    } else if (w == 30) {
      boss();
    } else {
      Thing exit = null;
      for (Thing s : sprites) {
        if ((s.kind == 9 || s.kind == 39) && s.range > w && (exit == null || s.range > exit.range)) {
          exit = s;
        }
      }
      int top = exit.y - 32;
      if (hero.x >= exit.x && hero.x <= exit.x + 20 && hero.y > top + 12 && hero.y < exit.y + 12) {
        hold(0);
        if (idle()) {
          tap(UP);
        }
      } else if (reach(exit.x, exit.x + 20, top) && hero.y == top && idle()) {
        tap(DOWN);
      }
    }
  }

  static int hits() {
    int hit = 0;
    for (Thing s : sprites) {
      hit += s.kind >= 35 && s.kind <= 38 && !(s.alive && s.state != 8) ? 1 : 0;
    }
    return hit;
  }

  static int spotFrom, spotTo, spotAge, spotHit;
  static boolean spotRight;

  /**
   * Attacks the next flower of the order from a spot where the attack reaches it and no other
   * flower. In world 23 the flowers ride a carrier (kind 40) that moves them every 10 ticks: the
   * bot keeps to one spot and attacks when its flower comes by, early in those 10 ticks.
   */
  static void flower(int[] order) throws Exception {
    int hit = hits();
    Thing target = null;
    for (Thing s : sprites) {
      if (s.kind == 35 + order[hit] && s.alive && s.state != 8 && s.x > -50
          && (target == null || Math.abs(s.y - hero.y) < Math.abs(target.y - hero.y))) {
        target = s;
      }
    }
    if (hit != spotHit) {
      spotHit = hit;
      spotAge = 999;
    }
    if (target == null) {
      hold(0);
      return;
    }
    if (spotAge++ > 120) {
      int[] spot = spot(target, hero.x < target.x);
      if (spot == null) {
        hold(0);
        return;
      }
      spotFrom = spot[0];
      spotTo = spot[1];
      spotRight = hero.x < target.x;
      spotAge = 0;
    }
    // A spot that needs the hero to face right is walked into from its left, and the other way.
    boolean level = Math.abs(target.y - hero.y) <= 24;
    if (level && spotRight && hero.x > spotTo) {
      reach(spotFrom - 40, spotFrom - 20, target.y);
    } else if (level && !spotRight && hero.x < spotFrom) {
      reach(spotTo + 20, spotTo + 40, target.y);
    } else if (reach(spotFrom, spotTo, target.y) && hero.left == spotRight) {
      tap(spotRight ? RIGHT : LEFT);
    } else if (level && idle()) {
      int[] now = spot(target, spotRight);
      if (now == null || hero.x < now[0] || hero.x > now[1]) {
        return;
      }
      for (Thing s : sprites) {
        if (s.kind == 40 && (s.step % 10 < 1 || s.step % 10 > 3)) {
          return;
        }
      }
      tap(FIRE);
      for (int i = 0; i < 6; i++) {
        look();
      }
    }
  }

  /**
   * Where the hero can stand facing right (or left) so that his attack reaches the target and no
   * other flower at its height, or null. On the attack's two frames it reaches x-21..x+22 and
   * x-23..x+23 facing right, x-11..x+32 and x-12..x+34 facing left.
   */
  static int[] spot(Thing target, boolean right) {
    int from = right ? target.x - 22 : target.x - 32;
    int to = right ? target.x + target.w + 21 : target.x + target.w + 11;
    for (Thing s : sprites) {
      if (s != target && s.kind >= 35 && s.kind <= 38 && s.alive && s.state != 8 && s.x > -50 && Math.abs(s.y - target.y) < 30) {
        int a = right ? s.x - 23 : s.x - 34;
        int b = right ? s.x + s.w + 23 : s.x + s.w + 12;
        if (a <= from && b >= from) {
          from = b + 1;
        } else if (a <= to && b >= to) {
          to = a - 1;
        } else if (a > from && b < to) {
          if (a - from > to - b) {
            to = a - 1;
          } else {
            from = b + 1;
          }
        }
      }
    }
    return from + 8 <= to ? new int[] {from, to} : null;
  }

  /** The boss (kind 41) is hurt only while open to attacks: state 66, and 20 after each hit. */
  static void boss() throws Exception {
    int state = 0;
    for (Thing s : sprites) {
      state = s.kind == 41 ? s.state : state;
    }
    if ((state == 66 || state == 20) && reach(136, 150, hero.y) && idle()) {
      tap(FIRE);
    }
  }
}
