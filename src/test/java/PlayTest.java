import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

/** Playing a world with the keys a player presses: the hero, damage, game over, the star, the cue. */
public class PlayTest {
  static int hero(String field) throws Exception {
    return Emulator.num(Emulator.hero(), field);
  }

  static Object game() throws Exception {
    return Emulator.get(Emulator.canvas(), "game");
  }

  /** New game from the title menu: world 0, hero standing at its left end once he has started. */
  static void newGame() throws Exception {
    Emulator.startToTitle();
    Emulator.press(-5);
    Emulator.awaitScreen(7, 0);
    Emulator.frames(2);
  }

  static void setHero(final String field, final int value) throws Exception {
    Emulator.run(() -> {
      Emulator.set(Emulator.hero(), field, value);
      return null;
    });
  }

  static void putHero(int x, int y) throws Exception {
    setHero("posX", x);
    setHero("posY", y);
    Emulator.frames(8);
  }

  /** Holds a key until the condition holds, then lets it go. */
  static void holdUntil(int key, String what, Callable<Boolean> done) throws Exception {
    Emulator.down(key);
    Emulator.await(what, done, 10000);
    Emulator.up(key);
  }

  @Test
  public void keysMoveTheHero() throws Exception {
    newGame();
    putHero(700, 303);
    Emulator.down(-4);
    Emulator.frames(4);
    assertEquals(0, hero("state"));
    assertEquals(0, hero("facingLeft"));
    assertTrue(hero("posX") > 710);
    Emulator.up(-4);
    Emulator.frames(8);
    int x = hero("posX");
    Emulator.frames(4);
    assertEquals("release stops", x, hero("posX"));
    Emulator.down('4');
    Emulator.frames(2);
    Emulator.up('4');
    Emulator.frames(1);
    Emulator.press('4');
    Emulator.down('4');
    Emulator.frames(1);
    assertEquals("double tap dashes", 13, hero("state"));
    assertEquals(1, hero("facingLeft"));
    Emulator.up('4');
    Emulator.frames(12);
    Emulator.press('2');
    assertEquals(23, hero("state"));
    assertTrue(hero("posY") < 303);
    Emulator.frames(14);
    x = hero("posX");
    Emulator.press('3');
    assertEquals(23, hero("state"));
    assertEquals(0, hero("facingLeft"));
    Emulator.frames(14);
    assertTrue(hero("posX") > x);
    Emulator.press('1');
    assertEquals(1, hero("facingLeft"));
    Emulator.frames(14);
    Emulator.press('5');
    assertEquals(21, hero("state"));
    // Down on world 0's well, at (1232, 176), sinks the hero into it.
    putHero(1240, 140);
    Emulator.press('8');
    assertEquals(63, hero("state"));
  }

  @Test
  public void skillKeysSpendPowerAndHashHeals() throws Exception {
    newGame();
    Object game = game();
    Object[][] modes = {{'7', "state", 27, 50}, {'9', "shieldActive", 1, 58}, {'*', "hitActive", 1, 59}};
    for (int i = 0; i < modes.length; i++) {
      int key = (Character) modes[i][0];
      int power = hero("power");
      Emulator.press(key);
      Emulator.frames(14);
      assertEquals(i, Emulator.num(game, "activeMode"));
      assertEquals(modes[i][2], hero((String) modes[i][1]));
      assertTrue(hero("power") < power);
      // A second press ends the mode through its closing action.
      Emulator.down(key);
      Emulator.frames(1);
      assertEquals(-1, Emulator.num(game, "activeMode"));
      assertEquals(modes[i][3], hero("nextAction"));
      Emulator.up(key);
      Emulator.frames(14);
    }
    // '#' heals only below full health, one point per 12 or 13 power spent, and ends at 8.
    Emulator.press('#');
    assertEquals(-1, Emulator.num(game, "activeMode"));
    setHero("health", 7);
    Emulator.press('#');
    assertEquals(3, Emulator.num(game, "activeMode"));
    Emulator.await("healed", () -> hero("health") == 8, 5000);
    assertEquals(-1, Emulator.num(game, "activeMode"));
    assertEquals(0, hero("healing"));
  }

  @Test
  public void aWalkerHurtsAndThePulseRunsOut() throws Exception {
    newGame();
    final Object view = Emulator.get(game(), "view");
    // World 0's first walker starts at x 129.
    holdUntil(-4, "hit", () -> hero("health") < 8);
    // Read between two frames, once the hit's update has run to its end.
    Emulator.run(() -> {
      assertEquals(7, hero("health"));
      assertEquals(20, hero("state"));
      assertEquals(1, Emulator.num(view, "pulseActive"));
      return null;
    });
    // drawPulse runs once a frame and switches the pulse off after its nine colours.
    Emulator.frames(12);
    assertEquals(0, Emulator.num(view, "pulseActive"));
    assertEquals(0, Emulator.queued());
  }

  /** The shield of mode 1 ('9') keeps a walker's touch from hurting and knocks the walker out. */
  @Test
  public void theShieldStopsContactDamage() throws Exception {
    newGame();
    Emulator.press('9');
    Emulator.frames(12);
    assertEquals(1, hero("shieldActive"));
    Object[] sprites = (Object[]) Emulator.get("GameScreen", "sprites");
    final Object walker = sprites[0];
    holdUntil(-4, "walker knocked", () -> Emulator.num(walker, "state") == 73);
    assertEquals(8, hero("health"));
  }

  @Test
  public void deathShowsGameOverUntilAKey() throws Exception {
    newGame();
    setHero("health", 1);
    holdUntil(-4, "game over", () -> Emulator.screen() == 8);
    Emulator.frames(1);
    int y = hero("posY");
    Emulator.frames(5);
    assertEquals("no updates on screen 8", y, hero("posY"));
    assertEquals(8, Emulator.screen());
    Object[] players = (Object[]) Emulator.get("MusicPlayer", "players");
    assertEquals("track 1 plays", 400, Emulator.call(players[1], "getState"));
    Emulator.press('0');
    Emulator.awaitScreen(16, -1);
  }

  /** World 2's kind 13 block at (1700, 433), touched in mode 2, turns into its star. */
  @Test
  public void theStarIsShownCountedAndRetired() throws Exception {
    newGame();
    Emulator.load(2);
    putHero(1650, 463);
    Emulator.press('*');
    Emulator.frames(10);
    final Object[] sprites = (Object[]) Emulator.get("GameScreen", "sprites");
    holdUntil(-4, "block touched", () -> Emulator.num(sprites[44], "kind") == 14);
    int x = hero("posX");
    Emulator.down(-4);
    Emulator.await("star screen", () -> Emulator.screen() == 61, 5000);
    Emulator.up(-4);
    assertEquals("the hero waits for the star", x, hero("posX"));
    assertEquals(0, Emulator.num("AnimationState", "starIndex"));
    assertEquals(1, Emulator.num(game(), "stars"));
    Emulator.awaitScreen(7, 2);
    Emulator.frames(30);
    assertEquals(5, Emulator.num(sprites[44], "state"));
    assertEquals("counted once", 1, Emulator.num(game(), "stars"));
    Emulator.down(-4);
    Emulator.frames(5);
    assertTrue("the hero walks again", hero("posX") > x);
  }

  /**
   * World 2's kind 2 block at (1353, 434) grows after 15 frames of touching in mode 2: the camera
   * pans up on screen 62, back down on 63, and play goes on on 7. Keys don't reach the hero meanwhile.
   */
  @Test
  public void theCameraCuePansUpAndBack() throws Exception {
    newGame();
    Emulator.load(2);
    putHero(1320, 463);
    Emulator.press('*');
    Emulator.await("cue", () -> Emulator.screen() == 62, 5000);
    final int x = hero("posX");
    final int top = Emulator.num("MapRenderer", "panReturnY");
    Emulator.down(-4);
    final List<int[]> seen = new ArrayList<>();
    Emulator.await("back to play", () -> {
      Emulator.run(() -> seen.add(new int[] {Emulator.screen(), Emulator.num("MapRenderer", "cameraY"),
          Emulator.num("AnimationState", "timer")}));
      return seen.get(seen.size() - 1)[0] == 7;
    }, 10000);
    Emulator.up(-4);
    assertEquals("keys wait for the cue", x, hero("posX"));
    int up = -1, down = -1;
    for (int[] s : seen) {
      if (s[0] == 62 && s[2] < 5) assertEquals(top, s[1]);
      if (s[0] == 62 && s[1] == 0) up = s[2];
      if (s[0] == 63 && s[1] < top) down = s[2];
    }
    assertTrue("panned up", up >= 5);
    assertTrue("panned back over frames", down >= 1);
    assertTrue(seen.get(seen.size() - 1)[1] >= top);
  }

  /** Holds a key, frame by frame, until the condition holds; returns the hero's actions meanwhile. */
  static List<Integer> actionsUntil(int key, String what, Callable<Boolean> done) throws Exception {
    List<Integer> seen = new ArrayList<>();
    Emulator.down(key);
    for (int i = 0; !done.call(); i++) {
      assertTrue("timed out waiting for " + what, i < 100);
      Emulator.frames(1);
      seen.add(hero("state"));
    }
    Emulator.up(key);
    Emulator.frames(8);
    return seen;
  }

  /**
   * World 1, where world 0's well leads: the hero walks over the slope, climbs the ladder to the
   * ledge and back down, and swims in the pool beside it.
   */
  @Test
  public void theHeroWalksTheSlopeClimbsTheLadderAndSwims() throws Exception {
    newGame();
    putHero(1240, 140);
    Emulator.press('8');
    Emulator.awaitScreen(7, 1);
    // The slope rises over x 48 to 63 and falls over 64 to 79; frames at the phone's own pace, so
    // that each is read: on it the feet follow its line, 16 px up and down.
    Emulator.set("GameMIDlet", "frameDelay", 100);
    final List<int[]> feet = new ArrayList<>();
    Emulator.down(-4);
    Emulator.await("over the slope", () -> {
      Emulator.run(() -> feet.add(new int[] {hero("posX") + 5, hero("posY"), hero("slopeDir")}));
      return feet.get(feet.size() - 1)[0] >= 91;
    }, 5000);
    Emulator.up(-4);
    Emulator.set("GameMIDlet", "frameDelay", 20);
    Emulator.frames(8);
    int up = 0, down = 0;
    for (int[] f : feet) {
      if (f[2] == -1) {
        up++;
        assertEquals(175 - f[0] % 16, f[1]);
      } else if (f[2] == 1) {
        down++;
        assertEquals(159 + f[0] % 16, f[1]);
      }
    }
    assertTrue(up > 0 && down > 0);
    assertEquals(175, hero("posY"));
    // Up the ladder (x 96 to 111) to the ledge at y 80, a step onto the ledge and back, and down.
    assertTrue(actionsUntil(-1, "up the ladder", () -> hero("posY") == 79 && hero("state") == 6).contains(15));
    actionsUntil(-3, "on the ledge", () -> hero("posX") < 80);
    assertEquals(79, hero("posY"));
    actionsUntil(-4, "back on the ladder", () -> hero("posX") >= 86);
    List<Integer> descent = actionsUntil(-2, "down the ladder", () -> hero("posY") == 175 && hero("state") == 6);
    assertTrue(descent.contains(18) && descent.contains(16));
    // Into the pool (x 112 to 159, 32 px deep), and out by a jump to the left.
    actionsUntil(-4, "in the pool", () -> hero("inWater") == 1);
    assertEquals(207, hero("posY"));
    actionsUntil(-3, "at the pool's side", () -> hero("posX") == 112);
    Emulator.press('1');
    Emulator.await("out of the pool", () -> hero("posY") == 175 && hero("state") == 6, 5000);
    assertEquals(0, hero("inWater"));
    assertTrue(hero("posX") < 112);
  }
}
