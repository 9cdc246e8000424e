/*
 * Drives the title menu with a player's key codes and checks what each item does: New game clears
 * what an earlier game left and starts world 0, the sound item stops and restarts the music, an
 * empty track slot breaks neither the toggle nor closing, and Exit ends the MIDlet. Each test
 * boots its own game with the record store in memory, so the menu opens with no save and three
 * items.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import org.microemu.MIDletBridge;

public class MenuTest {
  /**
   * The key codes AnimationState's menu reads for up, down and select.
   */
  static final int UP = -1, DOWN = -2, SELECT = -5;

  /** Player state of the track, or 0 when it has no player. */
  static int track(int i) throws Exception {
    // A null slot gives 0, and a closed player also reports 0, which is MIDP's Player.CLOSED.
    Object player = ((Object[]) Emulator.get("MusicPlayer", "players"))[i];
    return player == null ? 0 : (Integer) Emulator.call(player, "getState");
  }

  /**
   * MIDP's Player.STARTED, the state of a playing track.
   */
  static final int STARTED = 400;

  @Test
  public void newGameStartsWorldZeroWithAClearedGame() throws Exception {
    Emulator.startToTitle();
    Object titleHero = Emulator.hero();
    Object game = Emulator.get(Emulator.canvas(), "game");
    // What a game left behind, and reset() keeps.
    Emulator.run(() -> {
      Emulator.set("GameScreen", "doorLink", 3);
      Emulator.set("GameScreen", "touchedDoor", 2);
      Emulator.set(game, "points", 40);
      Emulator.set(game, "stars", 2);
      ((Vector) Emulator.get("GameScreen", "projectiles")).addElement(new int[12]);
      ((Vector) Emulator.get("GameScreen", "pendingEffects")).addElement(new int[8]);
      return null;
    });
    // With no save the cursor starts on New game, which empties both vectors and resets the door
    // ids, points and stars before loading world 0.
    Emulator.press(SELECT);
    Emulator.awaitScreen(7, 0);
    Object hero = Emulator.hero();
    assertNotSame(titleHero, hero);
    Emulator.frames(2);
    assertEquals(6, Emulator.num(hero, "state"));
    assertEquals(303, Emulator.num(hero, "posY"));
    assertEquals(-1, Emulator.num("GameScreen", "doorLink"));
    assertEquals(-1, Emulator.num("GameScreen", "touchedDoor"));
    assertEquals(0, Emulator.num(game, "points"));
    assertEquals(0, Emulator.num(game, "stars"));
    assertTrue(((Vector) Emulator.get("GameScreen", "projectiles")).isEmpty());
    assertTrue(((Vector) Emulator.get("GameScreen", "pendingEffects")).isEmpty());
    // load sets resumed to false after setScreen(15) has set it true, so a new game does not keep
    // the title's hero.
    assertFalse((Boolean) Emulator.get("AnimationState", "resumed"));
    // music picks track 5 for every world but 30 and -1.
    assertEquals(STARTED, track(5));
  }

  @Test
  public void soundItemTurnsTheMusicOffAndOn() throws Exception {
    Emulator.startToTitle();
    assertEquals(STARTED, track(2));
    // Down moves the cursor from New game (0) to the sound item (1).
    Emulator.press(DOWN);
    Emulator.press(SELECT);
    assertFalse((Boolean) Emulator.get("AnimationState", "soundOn"));
    for (int i = 0; i < 8; i++) {
      assertTrue(track(i) != STARTED);
    }
    // The cursor stays on index 1, so this select toggles the sound back on.
    Emulator.press(SELECT);
    assertTrue((Boolean) Emulator.get("AnimationState", "soundOn"));
    assertEquals(STARTED, track(2));
  }

  /** Track 1's load failed, leaving its slot empty: the sound item and Exit's close still reach the others. */
  @Test
  public void aTrackThatFailedToLoadLeavesTheOthersWorking() throws Exception {
    Emulator.startToTitle();
    // Emptied on the event thread, so the change lands between two frames.
    Emulator.run(() -> ((Object[]) Emulator.get("MusicPlayer", "players"))[1] = null);
    Emulator.press(DOWN);
    Emulator.press(SELECT);
    for (int i = 0; i < 8; i++) {
      assertTrue(track(i) != STARTED);
    }
    Emulator.press(SELECT);
    assertEquals(STARTED, track(2));
    // Called on the empty slot; the test goes on only if it throws nothing.
    Emulator.call("MusicPlayer", "stopTrack", 1);
    Emulator.run(() -> Emulator.call("MusicPlayer", "closeAll"));
    for (int i = 0; i < 8; i++) {
      assertEquals("track " + i + " closed", 0, track(i));
    }
  }

  @Test
  public void exitEndsTheMidlet() throws Exception {
    Emulator.startToTitle();
    // Up from index 0 wraps: (0 + 3 - 1) % 3 = 2, onto Exit.
    Emulator.press(UP);
    // Only pressed: press would then wait for frames that never come once the MIDlet is gone.
    Emulator.down(SELECT);
    Emulator.await("the MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != Emulator.midlet, 10000);
    assertNull(Emulator.get("GameMIDlet", "instance"));
  }
}
