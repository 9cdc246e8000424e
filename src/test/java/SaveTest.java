/*
 * Checks the save across restarts of the game: which loads write a record, what Continue restores,
 * how achievement slots persist, and that a missing or short record leaves the menu without
 * Continue. The helpers boot on the file record store, read record 1 of store HJ on the event
 * thread, and walk the hero down world 0's well. The tests read byte 0 as the world and bytes 12
 * to 26 as the 15 achievement slots.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The save lives in MicroEmulator's file record store, under a temporary home folder, so that it
 * outlasts a restart of the game as it does on a phone.
 */
public class SaveTest {
  /**
   * Key codes as AnimationState reads them: down, right and select.
   */
  static final int DOWN = -2, RIGHT = -4, SELECT = -5;

  @BeforeClass
  public static void temporaryHome() throws Exception {
    // Set once before any test, so every boot in the class shares one store; a test starts clean
    // only through bootWithoutSave.
    System.setProperty("user.home", Files.createTempDirectory("rms").toString());
  }

  static void boot() throws Exception {
    Emulator.startToTitle("--rms", "file");
  }

  /** Starts the game with no save. */
  static void bootWithoutSave() throws Exception {
    // The first boot gives Emulator.run a running MIDlet to post the delete to; the exception when
    // no store exists is ignored.
    boot();
    Emulator.run(() -> {
      try {
        RecordStore.deleteRecordStore("HJ");
      } catch (Exception none) {
      }
      return null;
    });
    // hasSave is read only on the boot screen, so a second boot is needed for the menu to see the
    // deleted store.
    boot();
  }

  /** The save record, or null when there is none. */
  static byte[] save() throws Exception {
    final byte[][] record = new byte[1][];
    Emulator.run(() -> {
      try {
        // With false a missing store is not created: the call throws and the result stays null.
        // The first record added to a store gets id 1.
        RecordStore store = RecordStore.openRecordStore("HJ", false);
        record[0] = store.getRecord(1);
        store.closeRecordStore();
      } catch (Exception none) {
      }
      return null;
    });
    return record[0];
  }

  static String[] menu() throws Exception {
    // The private menu, called by reflection, gives the items as the title view lists them.
    return (String[]) Emulator.call(Emulator.canvas(), "menu");
  }

  /** Puts the hero on world 0's well to world 1 (link 0) and takes it. */
  static void takeTheWellToWorldOne() throws Exception {
    Object hero = Emulator.hero();
    Emulator.run(() -> {
      Emulator.set(hero, "posX", 1242);
      Emulator.set(hero, "posY", 140);
      return null;
    });
    // Waits until he stands (action 6) on the well's top at y 144, 32 px above its foot at y 176.
    Emulator.await("the hero on the well", () -> Emulator.num(hero, "state") == 6 && Emulator.num(hero, "posY") == 144, 5000);
    Emulator.press(DOWN);
    Emulator.awaitScreen(7, 1);
  }

  @Test
  public void eachLoadedWorldIsSavedButNotTheTitle() throws Exception {
    bootWithoutSave();
    // The title is not saved, since afterLoad saves only for a world of 0 or more.
    assertNull(save());
    Emulator.press(SELECT);
    Emulator.awaitScreen(7, 0);
    byte[] record = save();
    // 27 bytes: 12 before the 15 achievement slots.
    assertEquals(27, record.length);
    assertEquals(0, record[0]);
    // Byte 5 goes from -1 here to 0, the link id of the well taken.
    assertEquals(-1, record[5]);
    takeTheWellToWorldOne();
    record = save();
    assertEquals(1, record[0]);
    assertEquals(0, record[5]);
  }

  @Test
  public void continueBringsTheHeroBackWithHisHealthAndPower() throws Exception {
    bootWithoutSave();
    Emulator.press(SELECT);
    Emulator.awaitScreen(7, 0);
    Object player = Emulator.hero();
    Emulator.run(() -> {
      Emulator.set(player, "health", 5);
      Emulator.set(player, "power", 60);
      return null;
    });
    takeTheWellToWorldOne();
    // A restart without deleting the store: Continue heads a four-item menu, under the cursor.
    boot();
    assertEquals("Continue", menu()[0]);
    Emulator.press(SELECT);
    // With continuing set, afterLoad takes world 1's well with link 0 whatever world it leads to,
    // and raises him with action 65 on screen 16.
    Emulator.awaitScreen(16, 1);
    Object hero = Emulator.hero();
    assertEquals(65, Emulator.num(hero, "state"));
    Emulator.awaitScreen(7, 1);
    assertEquals(5, Emulator.num(hero, "health"));
    assertEquals(60, Emulator.num(hero, "power"));
    // Risen out of world 1's well 0, which leads back to world 0.
    assertEquals(8, Emulator.num(hero, "posX"));
    assertEquals(144, Emulator.num(hero, "posY"));
  }

  /**
   * A slot that unlocks in the frame of the fatal touch saves the hero's health as 0: Continue
   * still brings him back alive, and the slot stays unlocked.
   */
  @Test
  public void continueAfterASaveTakenAsTheHeroDiedBringsHimBackAlive() throws Exception {
    bootWithoutSave();
    Emulator.press(SELECT);
    Emulator.awaitScreen(7, 0);
    Object player = Emulator.hero();
    // In the next frame he starts dying, and slot 12 (health 7 or less) unlocks and saves.
    Emulator.run(() -> {
      Emulator.set(player, "health", 0);
      return null;
    });
    Emulator.await("game over", () -> Emulator.screen() == 8, 10000);
    byte[] record = save();
    // Bytes 1 and 2, the saved health, are both 0; byte 24 is slot 12, as slots start at byte 12.
    assertEquals(0, record[1] | record[2]);
    assertEquals(0, record[12 + 12]);
    // Any key on screen 8 returns to the title.
    Emulator.press('5');
    Emulator.awaitScreen(16, -1);
    assertEquals("Continue", menu()[0]);
    Emulator.press(SELECT);
    Emulator.awaitScreen(7, 0);
    Emulator.frames(20);
    Object hero = Emulator.hero();
    assertEquals(7, Emulator.screen());
    // savedHealth is 0, so afterLoad leaves the loaded hero's health instead of restoring 0, and
    // 20 frames later he has not died again.
    assertEquals(8, Emulator.num(hero, "health"));
    assertEquals(0, ((byte[]) Emulator.get(Emulator.canvas(), "achievements"))[12]);
  }

  @Test
  public void achievementsUnlockWithANoticeAndOutlastANewGame() throws Exception {
    bootWithoutSave();
    Emulator.press(SELECT);
    Emulator.awaitScreen(7, 0);
    // The canvas's own array, so the wait sees the event thread's writes without another
    // reflective read.
    byte[] slots = (byte[]) Emulator.get(Emulator.canvas(), "achievements");
    assertEquals(15, slots.length);
    assertEquals(-1, slots[0]);
    Emulator.down(RIGHT);
    Emulator.await("slot 0 unlocked", () -> slots[0] == 0, 10000);
    Emulator.up(RIGHT);
    assertEquals(0, Emulator.num(Emulator.canvas(), "noticeSlot"));
    assertTrue(Emulator.num(Emulator.canvas(), "noticeTimer") > 0);
    assertEquals(0, save()[12]);
    boot();
    byte[] restored = (byte[]) Emulator.get(Emulator.canvas(), "achievements");
    assertEquals(0, restored[0]);
    // With a save the menu has four items: up three times from 0 goes 3, 2, 1, onto New game.
    Emulator.press(-1);
    Emulator.press(-1);
    Emulator.press(-1);
    assertEquals("New game", menu()[Emulator.num("AnimationState", "menuIndex")]);
    Emulator.press(SELECT);
    Emulator.awaitScreen(7, 0);
    // New game resets points, stars and door ids but not the achievement slots.
    assertEquals(0, restored[0]);
  }

  @Test
  public void aMissingOrShortSaveOffersNoContinue() throws Exception {
    bootWithoutSave();
    assertArrayEquals(new String[] {"New game", "Sound: on", "Exit"}, menu());
    Emulator.run(() -> {
      RecordStore store = RecordStore.openRecordStore("HJ", true);
      // A 3-byte record, far shorter than the 27 a load writes; the store was deleted above, so it
      // gets id 1.
      store.addRecord(new byte[] {1, 0, 5}, 0, 3);
      store.closeRecordStore();
      return null;
    });
    boot();
    // loadGame at boot returns false for it, so the title offers no Continue.
    assertFalse((Boolean) Emulator.get(Emulator.canvas(), "hasSave"));
    assertEquals("New game", menu()[0]);
    assertEquals(-1, Emulator.world());
  }
}
