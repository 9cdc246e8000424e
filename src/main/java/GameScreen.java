/*
 * Runs the in-level game for a Java ME (MIDP) game. It owns the hero, a sprite array built from
 * per-world spawn tables, and vectors of projectiles, pickups and short animations, and most of
 * that lives in static fields shared across the program. Each logic step, updateGame moves
 * projectiles, resolves hero-sprite contact, applies pickups, unlocks achievements and checks the
 * world end, then updates sprites and hero and points the camera at the hero. paintFrame queues
 * draw requests to SpriteRenderer. loadLevel works in numbered steps (1 images, 3 sprites, 6 hero,
 * 11 map), and saveGame and loadGame keep one RecordStore record with a fixed field order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Instance fields (points, stars, tick, inputKeys, activeMode, store and the saved values) belong
 * to this screen. hero, sprites, world, the vectors and the camera counters are static and visible
 * to every caller. reset clears only part of both groups, and changeLevelData replaces sprites
 * wholesale.
 */
public final class GameScreen {
  /**
   * Shared AnimationState singleton. The achievement checks read and write its achievements array,
   * and saveGame and loadGame store that array byte by byte, so its length fixes the size of the
   * save record.
   */
  AnimationState state;
  /**
   * Map view sized 240 x 320. Its tile sizes, mapSize and viewportHeight bound the camera in
   * updateCamera and the world-1 end test, and its spriteTable supplies the spawn rows for world
   * 28.
   */
  MapRenderer view;

  /**
   * Static, so the player object outlives a single level. startLevel keeps it when resuming and
   * builds a new GameInfo otherwise. updateGame, paintFrame, drawHud and the collision code
   * dereference it without a null check, so it must be set before they run.
   */
  static GameInfo hero;
  /**
   * Score shown by drawHud through drawNumberDigits and written to the save as a 4-byte int. It
   * must stay non-negative, because drawNumberDigits uses value % 10 as an index into digitFrames.
   */
  int points = 0;
  /**
   * Star count for the HUD. A value of 1 fills the left slot, 2 also fills the middle slot, and 3
   * or more fills all three. It is saved as a single byte.
   */
  byte stars = 0;
  /**
   * One MapLayout per spawn row, in row order. carriedIndex, starSprite, kind-13 animation entries
   * and recordKeyInput all hold positions in this array. It is null after reset and for any world
   * without spawn data.
   */
  static MapLayout[] sprites;

  /**
   * Scratch table that changeLevelData fills and consumes. It is null before and after that method
   * runs.
   */
  static short[][] spawnData;

  /**
   * -1 is the title view, which updateCamera, drawHud, paintFrame and respawnOffscreenSprites test for.
   */
  static byte world = -1;
  static byte lastKey;
  /**
   * Shared generator behind randomUpTo.
   */
  static Random random = new Random();
  /**
   * reset sets frames back to 0. paintFrame adds one to frameCount on every call, whatever the
   * screen.
   */
  public static int frames = 0;
  public static int frameCount = 0;
  /**
   * MODE_0 to MODE_2 serve as the plain numbers 0, 1 and 2 throughout: as array indices, transform
   * codes, switch labels, and MODE_0 as the value that marks an achievement slot unlocked.
   * Changing one changes all of those uses at once.
   */
  public static final byte MODE_0 = 0;
  public static final byte MODE_1 = 1;
  public static final byte MODE_2 = 2;

  /**
   * Pickup entries of eight ints built by addPendingEffect. drawEffects draws them, and
   * applyPendingEffects removes one when the hero's box touches it.
   */
  static Vector pendingEffects = new Vector();

  /**
   * touchedDoor and doorLink are written by saveGame and restored by loadGame. A touchedDoor other
   * than -1 lets startLevel reuse the existing hero when AnimationState.resumed is set.
   */
  static byte touchedDoor = -1;
  static byte doorLink = -1;
  static byte previousWorld = -1;
  static byte slot = -1;

  /**
   * Projectile entries of twelve ints from addProjectile. updateProjectiles moves, expires and
   * applies them, and drawProjectiles draws kinds 92 and 101 only.
   */
  static Vector projectiles = new Vector();

  /**
   * Counts painted frames on screen 7 only, so the three-frame cycle of projectile kind 101
   * freezes on every other screen. reset sets it back to 0.
   */
  int tick = 0;
  /**
   * Frames of camera shake left. updateCamera decrements it once per call and moves cameraY on
   * each of those frames.
   */
  static byte shakeTimer = 0;
  /**
   * Vertical camera movement over the last updateCamera call, cut to a byte, so a jump of more
   * than 127 px wraps around.
   */
  static byte scrollDelta = 0;
  /**
   * cameraY before this frame's shake and clamping, with a negative value counted as 0.
   */
  static int lastScrollY = 0;
  static byte trigger = 0;

  static byte cursor = -1;

  /**
   * Ticks spent on screen 7, raised once per updateGame. As a short it wraps to negative after
   * 32767.
   */
  static short elapsed = 0;

  static boolean paused = false;

  static boolean loaded = false;

  static int spawnCount = 0;

  boolean dirty = false;

  byte facing = 0;
  /**
   * Index of the sprite that was turned into STAR_KIND, or -1 until that happens.
   */
  static int starSprite = -1;
  /**
   * Index of the sprite the hero picked up in resolveCollisions, or -1. It means something only
   * while hero.carrying is set.
   */
  static int carriedIndex = -1;

  /**
   * Buffer for the door puzzles. recordKeyInput writes codes 0 to 3 at inputCount and compares the
   * first 3, 4 or 5 slots with keySequenceA, B or C. The value -1 marks an empty slot and never
   * matches, and reset restores this initial content.
   */
  byte[] inputKeys = {-1, -1, -1, -1, -1};
  /**
   * Next write position in inputKeys. It is static, while the buffer itself belongs to the
   * instance.
   */
  static byte inputCount = 0;
  /**
   * Index of the HUD icon that blinks, 0 to 3, or -1 for none.
   */
  byte activeMode = -1;

  /**
   * Source rectangles {x, y, width, height} for the digits 0 to 9. Each is 11 x 11 and they sit
   * side by side, so digit d starts at x = 11 * d; for example, 7 starts at 77. drawHud passes
   * them to drawNumberDigits for the score.
   */
  byte[][] digitFrames = {{0, 0, 11, 11}, {11, 0, 11, 11}, {22, 0, 11, 11}, {33, 0, 11, 11}, {44, 0, 11, 11}, {55, 0, 11, 11}, {66, 0, 11, 11}, {77, 0, 11, 11}, {88, 0, 11, 11}, {99, 0, 11, 11}};

  /**
   * When set, updateCamera caps cameraY at the viewport height instead of at the map height minus
   * the viewport height.
   */
  static boolean cameraLocked = false;
  static boolean ready = false;

  /**
   * Source rectangles in image 31 for drawCharacter, addressed by the first byte of each five-byte
   * group. Every index used there (0 to 9) must stay below the table's 11 entries.
   */
  static short[][] iconFrames = {{0, 0, 30, 33}, {30, 0, 47, 36}, {77, 0, 53, 53}, {130, 0, 57, 58}, {0, 36, 57, 64}, {57, 64, 54, 53}, {111, 66, 20, 20}, {133, 59, 17, 23}, {153, 59, 21, 56}, {0, 105, 48, 38}, {114, 99, 26, 44}
  };
  /**
   * Sprite kind numbers. STAR_KIND (14) is the kind a kind-13 sprite is switched to on first touch
   * in resolveCollisions.
   */
  public static final byte SPRITE_0 = 0;
  public static final byte SPRITE_1 = 1;
  public static final byte SPRITE_2 = 2;
  public static final byte SPRITE_3 = 3;
  public static final byte SPRITE_4 = 4;
  public static final byte SPRITE_5 = 5;
  public static final byte SPRITE_6 = 6;
  public static final byte SPRITE_7 = 7;
  public static final byte SPRITE_8 = 8;
  public static final byte SPRITE_9 = 9;
  public static final byte SPRITE_10 = 10;
  public static final byte SPRITE_11 = 11;
  public static final byte SPRITE_12 = 12;
  public static final byte SPRITE_13 = 13;
  public static final byte STAR_KIND = 14;
  public static final byte SPRITE_15 = 15;
  /**
   * Per-frame position steps that drawAnimations fills for the kind it is handling. drawAnimations
   * gives offsetX and mirrorOffsetX the same array in each case, so the flip flag changes only the
   * draw transform, not the movement.
   */
  public static byte[] offsetX = null;
  public static byte[] offsetY = null;
  public static short[] hitFlags = null;
  public static byte[] mirrorOffsetX = null;
  /**
   * Animation entries of eleven ints from addAnimation. drawAnimations advances and draws them,
   * and removes each one after its last frame.
   */
  public static Vector animations = new Vector();
  /**
   * Shared scratch table of source rectangles. drawEffects and most drawAnimations cases overwrite
   * it. drawPiece, drawAltPiece and drawSpecialSprite read whatever it holds at that moment, so
   * the right table must be in place just before those calls.
   */
  static byte[][] frameRects = null;
  /**
   * Width and height per drawCharacter kind. Animation kinds 6 and 8 use the width to place the
   * mirrored copy of a character 4 px to the right of the first copy.
   */
  static byte[][] frameSizes = {{30, 33}, {47, 36}, {55, 76}, {61, 115}, {58, 110}, {58, 90}, {53, 85}, {57, 105}, {48, 38}, {58, 104}, {59, 102}, {23, 61}};
    /**
     * Expected code sequences for worlds 21 (A), 23 (B) and 25 (C). Their lengths 3, 4 and 5 are
     * also the inputCount values at which recordKeyInput runs the comparison, and the five entries
     * of C fill inputKeys completely.
     */
    byte[] keySequenceA = {0, 2, 3};
    byte[] keySequenceB = {3, 2, 0, 1};
    byte[] keySequenceC = {1, 2, 0, 3, 1};
  /**
   * Handle set by openSave. saveGame and loadGame close it before returning.
   */
  RecordStore store;
  /**
   * loadGame writes the saved health and power here rather than into hero.
   */
  short savedHealth = 0;
  short savedPower = 0;
  /**
   * reset sets it back to -1.
   */
  static byte pendingLevel = -1;

  public GameScreen() {
    // The AnimationState singleton is read once here, so later achievement checks use whichever
    // instance existed at construction.
    state = AnimationState.instance;
    // The view is built for a 240 x 320 screen. 240 also appears as a fixed width in the
    // projectile and world-end checks.
    view = new MapRenderer(240, 320);
  }

  /**
   * Key presses reach the hero only on screen 7, while keyReleased forwards every release. A press
   * on another screen is dropped, but its release still arrives.
   */
  public void keyPressed(int keyCode) {
    if (AnimationState.screen == 7) {
      hero.onKeyPressed(keyCode);
    }
  }

  /**
   * Resource layout: one signed count byte, then for each row a length byte n followed by n * 5
   * bytes, then count pairs of bytes. The pairs are read into a local array, and only the rows are
   * returned. Any exception is swallowed, including a missing resource or a negative count, and
   * the result is then null or only partly filled.
   */
  public byte[][] readByteRows(String path) {
    DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(path));
    byte[][] rows = null;
    try {
      byte count = stream.readByte();
      rows = new byte[count][];
      for (int i = 0; i < rows.length; i++) {
        rows[i] = new byte[stream.readByte() * 5];
        for (int j = 0; j < rows[i].length; j++) {
          rows[i][j] = stream.readByte();
        }
      }
      byte[][] pairs = new byte[count][2];
      for (int i = 0; i < pairs.length; i++) {
        pairs[i][0] = stream.readByte();
        pairs[i][1] = stream.readByte();
      }
      stream.close();
    } catch (Exception e1) {}
    return rows;
  }

  /**
   * Resource layout: a short count followed by count records of four bytes, one record per row of
   * the result. IOException is printed and any other exception is dropped silently. The caller
   * then gets null if the count was never read, or a table whose unread rows stay zero.
   */
  public byte[][] readRectTable(String path) {
    DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(path));
    byte[][] rects = null;
    try {
      try {
        short count = stream.readShort();
        rects = new byte[count][4];
        for (int i = 0; i < count; i++) {
          rects[i][0] = stream.readByte();
          rects[i][1] = stream.readByte();
          rects[i][2] = stream.readByte();
          rects[i][3] = stream.readByte();
        }
        stream.close();
      } catch (IOException e1) {
        e1.printStackTrace();
      }
    } catch (Exception e1) {}
    return rects;
  }

  /**
   * Entry layout is {x, y, kind, 0, 0, width, height, c}. applyPendingEffects uses width and
   * height as the touch box. Only kind 0 is drawn or applied.
   */
  public void addPendingEffect(int x, int y, int kind, int width, int height, int c) {
    pendingEffects.addElement(new int[] {x, y, kind, 0, 0, width, height, c});
  }

  /**
   * Draws the pickups, newest first. Only kind 0 draws anything: frame 0 of a four-rectangle table
   * from image 25, at the entry's x and y.
   */
  public void drawEffects() {
    // After this call, frameRects is null when no kind-0 effect exists and holds the
    // four-rectangle pickup table otherwise.
    frameRects = null;
    for (int i = pendingEffects.size() - 1; i >= 0; i--) {
      int[] effect = (int[]) pendingEffects.elementAt(i);
      switch (effect[2]) {
        case MODE_0: {
          frameRects = null;
          if (frameRects == null) {
            frameRects = new byte[][] {{0, 0, 13, 13}, {13, 0, 8, 13}, {21, 0, 6, 13}, {27, 0, 8, 13}};
          }
          // The pickup always shows its first frame. Its touch box comes from the entry's width
          // and height, not from this rectangle.
          SpriteRenderer.addImageBytes(25, effect[0], effect[1], frameRects[0], 36, MODE_0, 30);
          break;
        }
      }
    }
  }

  /**
   * Draws a multi-part piece from image 36. data holds five-byte groups {rect index into
   * frameRects, x offset, y offset, x offset when flipped, transform}. Example: kind 1 flipped
   * draws rect 0 at (x + 1, y - 1) and rect 2 at (x, y), both with transform 1. A kind other than
   * 0 to 3 leaves data null, and the loop throws.
   */
  private void drawPiece(int x, int y, int kind, boolean flip) {
    byte[] data = null;
    switch (kind) {
      case MODE_0: {
        data = new byte[] {MODE_0, MODE_0, MODE_0, MODE_0, MODE_0};
        break;
      }
      case MODE_1: {
        data = new byte[] {MODE_0, MODE_1, -1, 1, MODE_0, MODE_2, MODE_0, MODE_0, MODE_0, MODE_0};
        break;
      }
      case MODE_2: {
        data = new byte[] {MODE_0, MODE_2, -2, 2, MODE_0, MODE_2, MODE_1, -1, 1, MODE_0, MODE_1, MODE_0, MODE_0, MODE_0, MODE_0};
        break;
      }
      case 3: {
        data = new byte[] {MODE_0, MODE_2, -2, 2, MODE_0, MODE_1, MODE_0, MODE_0, MODE_0, MODE_0};
        break;
      }
    }
    for (int i = 0; i < data.length; i += 5) {
      byte transform = MODE_0;
      // Flipping swaps transform 0 with 1 and 2 with 3. This is the same as the XOR with 1 that
      // drawCharacter uses.
      switch (data[i + 4]) {
        case MODE_0: {
          transform = flip ? MODE_1 : MODE_0;
          break;
        }
        case MODE_1: {
          transform = flip ? MODE_0 : MODE_1;
          break;
        }
        case MODE_2: {
          transform = flip ? 3 : MODE_2;
          break;
        }
        case 3: {
          transform = flip ? MODE_2 : 3;
          break;
        }
      }
      SpriteRenderer.addImageBytes(36, x + data[i + (flip ? 3 : MODE_1)], y + data[i + MODE_2], frameRects[data[i]], 36, transform, 30);
    }
  }

  /**
   * Uses the same group format and flip handling as drawPiece but draws from image 27. Rect
   * indices reach 5 here, so frameRects must hold at least six rectangles when kind 2 or 3 is
   * drawn.
   */
  private void drawAltPiece(int x, int y, int kind, boolean flip) {
    byte[] data = null;
    switch (kind) {
      case MODE_0: {
        data = new byte[] {MODE_2, MODE_0, MODE_0, MODE_0, MODE_0};
        break;
      }
      case MODE_1: {
        data = new byte[] {3, MODE_0, MODE_0, MODE_0, MODE_0};
        break;
      }
      case MODE_2: {
        data = new byte[] {MODE_2, MODE_2, MODE_0, MODE_1, MODE_0, 4, MODE_0, -5, MODE_0, MODE_0};
        break;
      }
      case 3: {
        data = new byte[] {3, MODE_0, MODE_0, MODE_2, MODE_0, 5, MODE_1, -4, MODE_0, MODE_0};
        break;
      }
    }
    for (int i = 0; i < data.length; i += 5) {
      byte transform = MODE_0;
      switch (data[i + 4]) {
        case MODE_0: {
          transform = flip ? MODE_1 : MODE_0;
          break;
        }
        case MODE_1: {
          transform = flip ? MODE_0 : MODE_1;
          break;
        }
        case MODE_2: {
          transform = flip ? 3 : MODE_2;
          break;
        }
        case 3: {
          transform = flip ? MODE_2 : 3;
          break;
        }
      }
      SpriteRenderer.addImageBytes(27, x + data[i + (flip ? 3 : MODE_1)], y + data[i + MODE_2], frameRects[data[i]], 36, transform, 30);
    }
  }

  /**
   * Walks the pickups from the end, so removeElementAt(i) never shifts an entry that has not been
   * visited yet. A kind-0 pickup touched by the hero's box heals the hero and disappears, and
   * untouched pickups stay for later frames.
   */
  public void applyPendingEffects() {
    for (int i = pendingEffects.size() - 1; i >= 0; i--) {
      int[] effect = (int[]) pendingEffects.elementAt(i);
      switch (effect[2]) {
        case MODE_0: {
          if (SpriteRenderer.overlaps(effect[0], effect[1], effect[5], effect[6], hero.posX, hero.posY, hero.width, hero.height)) {
            if (effect[2] == MODE_0) {
              // Maximum health is 1000 plus 100 per level above the first, and a kind-0 pickup
              // adds 60 % of it. Example: experienceLevel 3 gives a cap of 1200 and a heal of 720.
              hero.health += (((hero.experienceLevel - 1) * 100) + 1000) * 6 / 10;
            } else if (effect[2] == MODE_1) {
              hero.health += (((hero.experienceLevel - 1) * 100) + 1000) * 3 / 10;
            } else {
              hero.combo++;
              if (hero.combo >= 99) {
                hero.combo = 99;
              }
            }
            // The clamp comes after healing. Example at level 1: health 900 plus 600 gives 1500,
            // which is cut back to 1000.
            if (hero.health >= (((hero.experienceLevel - 1) * 100) + 1000)) {
              hero.health = (short) ((((hero.experienceLevel - 1) * 100) + 1000));
            }
            pendingEffects.removeElementAt(i);
          }
          break;
        }
      }
    }
  }

  public void keyReleased(int keyCode) {
    hero.onKeyReleased(keyCode);
  }

  /**
   * Updates every sprite in array order. updateGame calls it only outside hero states 40 to 43.
   */
  public void updateSprites() {
    if (sprites != null) {
      for (int i = 0; i < sprites.length; i++) {
        sprites[i].update();
      }
    }
  }

  /**
   * Queues each sprite's draw in array order, right after paintFrame has rendered the map.
   */
  public void paintSprites(Graphics graphics) {
    if (sprites != null) {
      for (int i = 0; i < sprites.length; i++) {
        sprites[i].draw();
      }
    }
  }

  /**
   * Reuses the existing hero only when resuming with world or touchedDoor set; otherwise a fresh
   * GameInfo replaces it.
   */
  public void startLevel() {
    if (((world != -1) || (touchedDoor != -1)) && AnimationState.resumed) {
      // When resuming, the same hero object enters the current world again and keeps whatever
      // initLevel leaves unchanged.
      hero.initLevel(world);
    } else {
      hero = new GameInfo(this);
      hero.initLevel(world);
    }
  }

  /**
   * Kind 92 draws an 11 x 11 cut from image 92, with transform 0 for direction 1 and transform 1
   * for direction -1. Kind 101 cycles three rectangles of image 101 by tick % 3. Other kinds are
   * stored and moved but not drawn.
   */
  public void drawProjectiles() {
    int size = projectiles.size();
    for (int i = 0; i < size; i++) {
      int[] item = (int[]) projectiles.elementAt(i);
      switch (item[2]) {
        case 92: {
          SpriteRenderer.addImageRegion(92, item[0], item[1], 63, 14, 11, 11, 36, item[3] == 1 ? MODE_0 : MODE_1, 22);
          break;
        }
        case 101: {
          byte[][] rects = {{0, 0, 39, 39}, {0, 39, 39, 30}, {0, 69, 27, 13}};
          SpriteRenderer.addImageBytes(101, item[0], item[1], rects[tick % 3], 36, MODE_0, 22);
          break;
        }
      }
    }
  }

  /**
   * Walks backwards so removals do not skip entries. Each projectile is removed for at most one
   * reason per pass, tested in this order: kind 101 off screen, kind 92 aged 100 or more, then
   * contact with the hero.
   */
  public void updateProjectiles() {
    for (int i = projectiles.size() - 1; i >= 0; i--) {
      int[] item = (int[]) projectiles.elementAt(i);
      switch (item[2]) {
        case 92: {
          // Kind 92 moves by both deltas on each update and counts its age in item[8]. Kind 101
          // moves only horizontally and has no age limit.
          item[0] += item[4];
          item[1] += item[5];
          item[8]++;
          break;
        }
        case 101: {
          item[0] += item[4];
          break;
        }
      }
      // Off-screen test for kind 101, with item[1] as the bottom edge and item[1] minus the height
      // as the top. The view is taken as 240 x 240 here. Example with cameraY 100: a projectile
      // whose bottom is at y 90 is dropped.
      if ((item[2] == 101) && ((item[0] > (MapRenderer.cameraX + 240)) || ((item[0] + item[6]) < MapRenderer.cameraX) || ((item[1] - item[7]) > (MapRenderer.cameraY + 240)) || (item[1] < MapRenderer.cameraY))) {
        projectiles.removeElementAt(i);
      } else if ((item[2] == 92) && (item[8] >= 100)) {
        projectiles.removeElementAt(i);
      } else if (SpriteRenderer.overlaps(item[0], item[1], item[6], item[7], hero.posX, hero.posY, hero.width, hero.height) && (!hero.shieldActive && !hero.hitActive)) {
        hero.takeDamage(MODE_1);
        projectiles.removeElementAt(i);
      }
    }

  }

  /**
   * Layout is {x, y, kind, direction, dx, dy, width, height, age, f, 0, 0}; facingLeft true gives
   * direction -1. Kind 92 is removed when age reaches 100, so a starting age of 0 gives 100
   * updates. Returns the same list for chaining.
   */
  public static final Vector addProjectile(int x, int y, byte kind, boolean facingLeft, int dx, int dy, int width, int height,
                                           int age, Vector list, int f) {
    int[] item = new int[]
        { x, y, kind, facingLeft ? -1 : 1, dx, dy, width, height, age, f, 0, 0 };
    list.addElement(item);
    return list;
  }

  /**
   * The hero is drawn only on screens 7, 16, 61, 62 and 63.
   */
  public void drawHero() {
    if ((AnimationState.screen == 16) || (AnimationState.screen == 7) || (AnimationState.screen == 61) || (AnimationState.screen == 62) || (AnimationState.screen == 63))
      hero.draw();
  }

  /**
   * Queues one frame. The camera pans for screens 62 and 63 come first, then projectiles, effects
   * and animations, then updateCamera, so the HUD is placed from the clamped camera. Map and
   * sprites are queued on the level screens listed below, followed by the hero and the full-screen
   * overlays.
   */
  public void paintFrame(Graphics graphics) {
    if (AnimationState.screen == 62) {
      // Screen 62 scrolls the camera up 16 px per frame once the timer reaches 5. Screen 63
      // scrolls it down 16 px per frame and switches to screen 7 at MapRenderer.panReturnY.
      if (AnimationState.timer >= 5) {
        MapRenderer.cameraY -= 16;
      }
    }
    if (AnimationState.screen == 63) {
      MapRenderer.cameraY += 16;
      if (MapRenderer.cameraY >= MapRenderer.panReturnY)
        AnimationState.setScreen((byte)7);
    }
    drawProjectiles();
    drawEffects();
    if (AnimationState.screen == 7) {
      tick++;
    }
    drawAnimations(graphics);
    updateCamera();
    frameCount++;
    // The HUD corner is 80 px left of the view's right edge, at the view's bottom, and the four
    // 16-px icons fill 64 of those 80 px. Example: cameraX 0 and width 240 put the icons at x 160,
    // 176, 192 and 208.
    drawHud(graphics, MapRenderer.cameraX + view.viewportWidth - 80, MapRenderer.cameraY + view.viewportHeight);
    if ((AnimationState.screen == 7) || (AnimationState.screen == 61) || (AnimationState.screen == 16) || (AnimationState.screen == 14) || (AnimationState.screen == 62) || (AnimationState.screen == 63) || (AnimationState.screen == 64)) {
      // view.render runs before paintSprites. Both run only on screens 7, 14, 16, 61, 62, 63 and
      // 64.
      view.render(graphics);
      paintSprites(graphics);
    }
    drawHero();
    if ((hero.state == 36) && (hero.step > 3)) {
      // 16711680 is 0xFF0000. The shape alternates between it and 0 on even and odd hero.step.
      SpriteRenderer.addShape((byte)1, MapRenderer.cameraX, MapRenderer.cameraY - 5, 240, 340, true, 20, hero.step % 2 == 0 ? 0 : 16711680, 5);
    }

    // On the title view, two 240 x 160 shapes are queued, one 75 px above the view top and one 235
    // px below it, each with the value 0 in the argument where the flash above alternates.
    if (world == -1) {
      SpriteRenderer.addShape((byte)1, MapRenderer.cameraX, MapRenderer.cameraY - 75, 240, 160, true, 20, 0, 3000);
      SpriteRenderer.addShape((byte)1, MapRenderer.cameraX, MapRenderer.cameraY + 160 + 75, 240, 160, true, 20, 0, 3000);
    }
  }

  /**
   * Moves the camera vertically only. On the title view it plays only the shake. In a level it
   * records the old Y, applies the shake, clamps cameraY between 0 and the map or locked limit,
   * and stores the net change in scrollDelta.
   */
  public void updateCamera() {
    if (world == -1) {
      // screen shake on the title view
      if (shakeTimer > 0) {
        shakeTimer--;
        // The title shake alternates cameraY between 84 and 88 and leaves it at 88 when the timer
        // reaches 0, because 0 is even.
        MapRenderer.cameraY = (short) ((shakeTimer % 2 == 0) ? 88 : 84);
      }
      return;
    }

    lastScrollY = MapRenderer.cameraY <= 0 ? 0 : MapRenderer.cameraY;

    if (shakeTimer > 0) {
      shakeTimer--;
      // After the decrement, an odd timer subtracts and an even one adds: 1 px in world 5 and 2 px
      // elsewhere. Starting at 4, the steps are -2, +2, -2, +2 and cancel out. Starting at 3, they
      // are +2, -2, +2 and leave cameraY 2 larger before clamping.
      MapRenderer.cameraY = shakeTimer % 2 == 0 ? (short) (MapRenderer.cameraY + (world == 5 ? 1 : 2)) : (short) (MapRenderer.cameraY - (world == 5 ? 1 : 2));
    }
    // Clamping runs after the shake, so a shake at the top or bottom limit is cut off on that
    // side.
    MapRenderer.cameraY = (short) Math.max(MapRenderer.cameraY, 0);
    if (cameraLocked) {
      MapRenderer.cameraY = (short) Math.min(MapRenderer.cameraY, view.viewportHeight);
    } else {
      // The bottom limit is the map height in pixels minus the view height. Example: 40 rows of 16
      // px and a 320-px view cap cameraY at 320, so a request for 350 becomes 320.
      MapRenderer.cameraY = (short) Math.min(MapRenderer.cameraY, (view.mapSize[1] * view.tileHeight) - view.viewportHeight);
    }
    // Example: lastScrollY 300 and a clamped cameraY of 320 give scrollDelta 20.
    scrollDelta = (byte) (MapRenderer.cameraY - lastScrollY);
  }

  /**
   * Returns a value from 0 to max inclusive. The unsigned shift clears the sign bit, so the
   * remainder is never negative. Example: max 3 gives 0, 1, 2 or 3. max must be at least 0,
   * because max -1 divides by zero.
   */
  public static int randomUpTo(int max) {
    return (random.nextInt() >>> 1) % (max + 1);
  }

  public void updateHero() {
    hero.update();
  }

  /**
   * Runs one logic step. Sprites are woken and projectiles moved before collisions, and pending
   * effects are applied after collisions. updateHero runs last, before the view is told the
   * player's centre x.
   */
  public void updateGame() {
    if (AnimationState.screen == 7) {
      elapsed++;
    }
    respawnOffscreenSprites();
    updateProjectiles();
    // Collisions and achievements are skipped in hero states 41 and 42, and sprite updates in modes
    // 40 to 43.
    if ((hero.state != 42) && (hero.state != 41)) {
      updateFrame();
    }
    applyPendingEffects();
    // Runs on every step whatever the hero's state. Reaching the end of world 1 or 2 therefore
    // raises world and switches to screen 15 before this step's sprite and hero updates.
    checkWorldEnd();
    if ((hero.state != 40) && (hero.state != 41) && (hero.state != 42) && (hero.state != 43)) {
      if (sprites != null) {
        updateSprites();
      }
    }
    updateHero();
    if ((AnimationState.screen == 7) || (AnimationState.screen == 16) || (AnimationState.screen == 63)) {
      // The camera follows the hero's horizontal centre, posY and facing on screens 7, 16 and 63
      // only. On other screens it stays where the pans and shakes leave it.
      view.moveCamera(hero.posX + hero.width / 2, hero.posY, hero.facingLeft);
    }
  }

  /**
   * Skipped on the title view. Collisions need sprites, but achievements are checked even in a
   * world that spawned none.
   */
  public void updateFrame() {
    if (world == -1) {
      return;
    }
    if (sprites != null) {
      resolveCollisions();
    }
    checkAchievements();
  }

  /**
   * A slot value of -1 means locked. Setting the slot to 0 before unlock keeps it from firing
   * again. Low health returns early, and each world's chain is else-if, so at most one achievement
   * unlocks per frame. A hero already past drawX 970 in world 0 collects slots 0, 1, 6 and 3 on
   * four successive frames. Slot 10 can come from world 1 or from world 2.
   */
  public void checkAchievements() {
    if (AnimationState.screen != 7) {
      return;
    }
    // The low-health achievement is checked in every world before the world-specific ones.
    // Returning here delays that frame's world check by one frame.
    if ((hero.health <= 7) && (hero.state != 20) && (state.achievements[12] == -1)) {
      state.achievements[12] = MODE_0;
      state.unlock(12);
      return;
    }
    // Worlds without a case here, such as 3 to 19 or 21 to 29, unlock nothing through this switch.
    switch (world) {
      case 0: {
        if ((hero.drawX >= 50) && (state.achievements[0] == -1)) {
          state.achievements[0] = MODE_0;
          state.unlock(0);
        } else if ((hero.drawX >= 470) && (state.achievements[1] == -1)) {
          state.achievements[1] = MODE_0;
          state.unlock(1);
        } else if ((hero.drawX >= 600) && (state.achievements[6] == -1)) {
          state.achievements[6] = MODE_0;
          state.unlock(6);
        } else if ((hero.drawX >= 970) && (state.achievements[3] == -1)) {
          state.achievements[3] = MODE_0;
          state.unlock(3);
        } else if ((hero.drawX >= 1200) && (hero.drawY <= 200) && (state.achievements[4] == -1)) {
          state.achievements[4] = MODE_0;
          state.unlock(4);
        }
        break;
      }
      case 1: {
        if ((hero.drawX >= 20) && (state.achievements[11] == -1)) {
          state.achievements[11] = MODE_0;
          state.unlock(11);
        } else if ((hero.drawX >= 586) && (hero.drawY == 144) && (state.achievements[10] == -1)) {
          state.achievements[10] = MODE_0;
          state.unlock(10);
        }
        break;
      }
      case 2: {
        if ((hero.drawX >= 80) && (state.achievements[8] == -1)) {
          state.achievements[8] = MODE_0;
          state.unlock(8);
        } else if ((hero.drawX >= 640) && (state.achievements[7] == -1)) {
          state.achievements[7] = MODE_0;
          state.unlock(7);
        } else if ((hero.drawX < 580) && (hero.drawY < 160) && (state.achievements[10] == -1)) {
          state.achievements[10] = MODE_0;
          state.unlock(10);
        } else if ((hero.drawX >= 1240) && (state.achievements[9] == -1)) {
          state.achievements[9] = MODE_0;
          state.unlock(9);
        }
        break;
      }
      case 20: {
        if ((hero.drawX >= 50) && (state.achievements[13] == -1)) {
          state.achievements[13] = MODE_0;
          state.unlock(13);
        }
        break;
      }
      case 30: {
        if ((hero.drawX >= 50) && (state.achievements[14] == -1)) {
          state.achievements[14] = MODE_0;
          state.unlock(14);
        }
        break;
      }
    }
  }

  /**
   * Enters screen 61 by writing AnimationState fields directly rather than through setScreen. It
   * resets the timer, load step and menu index, records which star is shown and puts the hero into
   * action 6. drawHero keeps drawing the hero on screen 61.
   */
  public void showStar(int star) {
    AnimationState.timer = 0;
    AnimationState.screen = 61;
    AnimationState.starIndex = (byte) star;
    AnimationState.loadStep = 0;
    AnimationState.menuIndex = 0;
    hero.setAction((byte) 6);
  }

  /**
   * Called once per update while sprites exist. Kind 41 gets its own check first. Then each sprite
   * goes through exactly one path: the kinds 25/31/32/33 branch, or, for other kinds, the
   * body-contact, free-player or reach branch below. hero.takeDamage(1) is the same call a
   * projectile makes on touching the player.
   */
  public void resolveCollisions() {
    for (int idx = 0; idx < sprites.length; idx++) {
      // Kind 41 is tested here and then continues to the general checks below. While the hero has
      // an attack flag set, it can also reach the kind-41 case at the end of the same pass.
      if ((sprites[idx].kind == 41) && (hero.health > 0) && (sprites[idx].state != 8) && (sprites[idx].state != 5)) {
        if (((hero.state == 21) || (hero.state == 26)) && (hero.dealsDamage || hero.hitActive || hero.shieldActive)) {
          // The reach box is drawX/drawY, width widened by both paddings, and 37 px tall. Kind
          // 41 loses hp only while in state 66, and resumeStep records the sprite's frame at the hit.
          if (SpriteRenderer.overlaps(sprites[idx].drawX, sprites[idx].drawY, sprites[idx].width, sprites[idx].height, hero.drawX, hero.drawY, hero.width + hero.drawOffset + hero.mirrorOffset, 37) && (sprites[idx].state == 66)) {
            sprites[idx].health--;
            sprites[idx].resumeStep = sprites[idx].frame;
            sprites[idx].setState((byte) 20);
          }
        } else if ((hero.state != 21) && (hero.state != 26)) {
          if (SpriteRenderer.overlaps(sprites[idx].drawX, sprites[idx].drawY, sprites[idx].width, sprites[idx].height, hero.drawX, hero.drawY, hero.width, hero.height)) {
            hero.takeDamage(MODE_1);
          }
        }
      }
      if ((sprites[idx].kind == 25) || (sprites[idx].kind == 31) || (sprites[idx].kind == 33) || (sprites[idx].kind == 32)) {
        // Kinds 25, 31, 32 and 33 are skipped while the hero is dead or in state 8, 60 or 61, or
        // while the sprite is in state 5 or 8.
        if ((hero.health <= 0) || (hero.state == 8) || (sprites[idx].state == 5) || (sprites[idx].state == 8) || (hero.state == 60) || (hero.state == 61)) {
          continue;
        }
        // In state 21, only kinds 31 to 33 can be knocked out, using the widened 37-px reach box.
        // Kind 25 is left alone and does not hurt the hero in this state.
        if (hero.state == 21) {
          if (((sprites[idx].kind == 31) || (sprites[idx].kind == 32) || (sprites[idx].kind == 33)) && (hero.state == 21) && (hero.dealsDamage || hero.hitActive || hero.shieldActive)) {
            if (SpriteRenderer.overlaps(sprites[idx].drawX, sprites[idx].drawY, sprites[idx].width, sprites[idx].height, hero.drawX, hero.drawY, hero.width + hero.drawOffset + hero.mirrorOffset, 37)) {
              addAnimation(sprites[idx].drawX - 10 + (sprites[idx].facingLeft ? 10 : -10), sprites[idx].drawY + 10, MODE_2, 0, MODE_0, MODE_0, 100);
              sprites[idx].setState((byte) 8);
            }
          }
        } else if (SpriteRenderer.overlaps(sprites[idx].posX, sprites[idx].posY, sprites[idx].width, sprites[idx].height, hero.posX, hero.posY, hero.width, 10)) {
          // Outside state 21, the test above uses posX/posY and a box only 10 px tall at the
          // hero's posY. In states 22, 24, 13 and 44 the sprite is knocked out instead of hurting
          // the hero. Example of the burst x: drawX 200 gives 180 when the sprite faces right and
          // 200 when it faces left.
          if (((sprites[idx].kind == 25) || (sprites[idx].kind == 31) || (sprites[idx].kind == 33) || (sprites[idx].kind == 32)) && ((hero.state == 22) || (hero.state == 24) || (hero.state == 13) || (hero.state == 44))) {
            addAnimation(sprites[idx].drawX - 10 + (sprites[idx].facingLeft ? 10 : -10), sprites[idx].drawY + 10, MODE_2, 0, MODE_0, MODE_0, 100);
            sprites[idx].setState((byte) 8);
            // The sprite is turned away from the hero before the second burst, so the two bursts
            // can land 20 px apart.
            sprites[idx].facingLeft = !hero.facingLeft;
            addAnimation(sprites[idx].drawX - 10 + (sprites[idx].facingLeft ? 10 : -10), sprites[idx].drawY + 10, MODE_2, 0, MODE_0, MODE_0, 100);
            // State 13 keeps its own action, and the other stomping states switch the hero to
            // action 75.
            if (hero.state != 13) {
              hero.setAction((byte) 75);
            }
          } else {
            // Any other overlap outside state 21 hurts the hero, including contact with kind 25.
            hero.takeDamage(MODE_1);
          }
        }
      } else if ((sprites[idx].alive) && (sprites[idx].health > 0) && (sprites[idx].state != 8) && (sprites[idx].state != 73) && (sprites[idx].state != 70) && (sprites[idx].state != 71) && (sprites[idx].state != 20) && (hero.health > 0) && (hero.state != 8) && (sprites[idx].state != 5) && (hero.state != 60) && (hero.state != 61)) {
        // Body contact applies only when the player has neither hitActive nor shieldActive set and
        // is not in state 13, 21, 22, 24, 26, 27 or 44.
        if (!hero.hitActive && !hero.shieldActive && (hero.state != 27) && (hero.state != 21) && (hero.state != 13) && (hero.state != 44) && (hero.state != 26)
            && (sprites[idx].kind != 0) && (sprites[idx].kind != 3) && (sprites[idx].kind != 4) && (sprites[idx].kind != 13) && (sprites[idx].kind != 16)
            && (sprites[idx].kind != 15) && (sprites[idx].kind != 5) && (sprites[idx].kind != 6) && (sprites[idx].kind != 7) && (sprites[idx].kind != 8)
            && (hero.state != 24) && (hero.state != 22)
            && ((sprites[idx].kind == 10) || (sprites[idx].kind == 11) || (sprites[idx].kind == 12) || (sprites[idx].kind == 17) || (sprites[idx].kind == 18) || (sprites[idx].kind == 19) || (sprites[idx].kind == 24) || (sprites[idx].kind == 33) || (sprites[idx].kind == 32) || (sprites[idx].kind == 34))) {
          // plain contact with a walking enemy
          switch (sprites[idx].kind) {
            case 10:
            case 11:
            case 12:
            case 17:
            case 18:
            case 19:
            case 24:
            case 32:
            case 33:
            case 34: {
              if ((hero.state != 24) && (hero.state != 22)) {
                if (SpriteRenderer.overlaps(sprites[idx].posX, sprites[idx].posY, sprites[idx].width, sprites[idx].height, hero.posX, hero.posY, hero.width, hero.height)) {
                  // States 0, 6, 21 and 69 call takeDamage(1) on touch. Kind 34 in state 6 is also
                  // turned away and set to state 0.
                  switch (sprites[idx].state) {
                    case 0:
                    case 6:
                    case 21:
                    case 69: {
                      hero.takeDamage(MODE_1);
                      if ((sprites[idx].kind == 34) && (sprites[idx].state == 6)) {
                        sprites[idx].facingLeft = !hero.facingLeft;
                        sprites[idx].setState((byte) 0);
                      }
                      break;
                    }
                    case 66: {
                      // The first touch of a state-66 sprite in mode 0 sets hero.carrying,
                      // stores the index in carriedIndex and moves the sprite to state 74. Later
                      // touches in mode 0 flip it and use state 81.
                      if ((!hero.carrying) && (hero.state == 0)) {
                        // carriedIndex is the only record of which sprite is carried. The hero's
                        // carrying flag stops a second state-66 sprite from being picked up at the
                        // same time.
                        hero.carrying = true;
                        carriedIndex = idx;
                        sprites[idx].setState((byte) 74);
                        break;
                      }
                      if (hero.state == 0) {
                        sprites[idx].facingLeft = hero.facingLeft;
                        sprites[idx].setState((byte) 81);
                      }
                      break;
                    }
                  }
                }
              }
              break;
            }
          }

        } else if ((!hero.dealsDamage && !hero.hitActive && !hero.shieldActive)
            || ((sprites[idx].kind >= 3) && ((sprites[idx].kind < 10) || (sprites[idx].kind > 19)) && (sprites[idx].kind != 24) && (sprites[idx].kind != 34) && (sprites[idx].kind != 35) && (sprites[idx].kind != 36) && (sprites[idx].kind != 37) && (sprites[idx].kind != 38) && (sprites[idx].kind != 41))
            || (hero.state == 24) || (hero.state == 22)) {
          // This branch runs when the hero has no attack flag set, when the sprite is one of kinds
          // 3 to 9, 20 to 23, 25 to 33, 39, 40 or 42 and above, or when the hero is in state 22 or
          // 24. Kinds 25 and 31 to 33 never get here, because they took the branch above.
          switch (sprites[idx].kind) {
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8: {
              // Kinds 3 to 8 in state 6 copy frame into initialFrame when they touch a 30x20 box
              // at the hero.
              if ((sprites[idx].state == 6) && SpriteRenderer.overlaps(sprites[idx].drawX, sprites[idx].drawY, sprites[idx].width, sprites[idx].height, hero.drawX, hero.drawY, 30, 20)) {
                sprites[idx].initialFrame = sprites[idx].frame;
                sprites[idx].setState((byte) 0);
              }
              break;
            }
            case 10:
            case 11:
            case 12:
            case 17:
            case 18:
            case 19: {
              // Kinds 10 to 12 and 17 to 19 are stomped only from hero states 22 and 24, tested
              // against a 30 x 20 box at the hero's draw position.
              if (((hero.state != 24) && (hero.state != 22)) || !SpriteRenderer.overlaps(sprites[idx].drawX, sprites[idx].drawY, sprites[idx].width, sprites[idx].height, hero.drawX, hero.drawY, 30, 20)) {
                break;
              }
              sprites[idx].stunTicks = 0;
              addAnimation(sprites[idx].drawX - 15, sprites[idx].drawY + 10, 2, 0, 0, 0, 100);
              // A sprite stomped while in its own state 22 is knocked out (state 8), and any other
              // goes to 66. Kinds 17 to 19 then always end in 73, which overrides either choice.
              if (sprites[idx].state == 22) {
                sprites[idx].setState((byte) 8);
              } else {
                sprites[idx].setState((byte) 66);
              }
              if ((sprites[idx].kind == 17) || (sprites[idx].kind == 18) || (sprites[idx].kind == 19)) {
                sprites[idx].setState((byte) 73);
              }
              hero.setAction((byte) 75);
              break;
            }
          }
        } else {
          // Reached when the hero has an attack flag set, is not in state 22 or 24, and the sprite
          // is of kind 0 to 2, 10 to 19, 24, 34 to 38 or 41.
          switch (sprites[idx].kind) {
            case 1:
            case 2: {
              if (hero.hitActive && (hero.state != 42) && (sprites[idx].state == 6)) {
                // Hand probe x is drawX - 25, then 7 px further left when facing left or 2 when
                // facing right, +7 in mode 23, plus the walk offset for the current frame of 12,
                // then the padding. Example facing right, mode 0, walk offset 0, mirrorOffset 3:
                // 100 - 25 - 2 - 3 = 70. legOffsetX needs 12 entries and legPairs needs 6 rows.
                int handX = hero.drawX - 25 + (hero.facingLeft ? -7 : -2) + (hero.state == 23 ? 7 : 0) + ((hero.state == 24) || (hero.state == 22) ? 17 : 0) + hero.legOffsetX[hero.step % 12];
                int pad = hero.facingLeft ? -hero.drawOffset : -hero.mirrorOffset;
                int feet = hero.drawY + hero.drawOffsetY;
                // The second probe drops the -25 and adds the jump-table x plus 4. A hit on either
                // probe raises touchTicks by one per frame.
                if (SpriteRenderer.overlaps(sprites[idx].drawX, sprites[idx].drawY, sprites[idx].width, sprites[idx].height, handX + pad, feet + 2, 20, 37)
                    || SpriteRenderer.overlaps(sprites[idx].drawX, sprites[idx].drawY, sprites[idx].width, sprites[idx].height, hero.drawX + (hero.facingLeft ? -7 : -2) + (hero.state == 23 ? 7 : 0) + ((hero.state == 24) || (hero.state == 22) ? 17 : 0) + hero.legOffsetX[hero.step % 12] + (hero.facingLeft ? -hero.drawOffset : -hero.mirrorOffset) + GameInfo.legPairs[(hero.step % 12) / 2][0] + 4, hero.drawY + hero.drawOffsetY + 2, 20, 37)) {
                  sprites[idx].touchTicks++;
                }
              }
              break;
            }
            case 10:
            case 11:
            case 12:
            case 17:
            case 18:
            case 19: {
              // An attack with the 37-px reach box, from any state except 23, turns the sprite
              // away from the hero. A sprite already in state 66 is knocked out (state 8), and any
              // other goes to 73.
              if ((hero.state != 23) && SpriteRenderer.overlaps(sprites[idx].drawX, sprites[idx].drawY, sprites[idx].width, sprites[idx].height, hero.drawX, hero.drawY, hero.width + hero.drawOffset + hero.mirrorOffset, 37)) {
                sprites[idx].facingLeft = !hero.facingLeft;
                addAnimation(sprites[idx].drawX - 10 + (sprites[idx].facingLeft ? 10 : -10), sprites[idx].drawY + 10, 2, 0, 0, 0, 100);
                if (sprites[idx].state != 66) {
                  sprites[idx].setState((byte) 73);
                  break;
                }
                sprites[idx].setState((byte) 8);
              }
              break;
            }
            case 13:
            case 15: {
              // Kind 15 is hit with a different box for each hero state. States 13 and 44 use the
              // hero's width plus 40 and a height of 10 px. States 21 and 26 use the reach width,
              // 5 px higher and 16 px tall. States 23 and 75 use a 5-px strip near the top of the
              // hero, moved 5 px right when facing left. Any hit sets hero action 22 and sprite
              // state 5.
              if (sprites[idx].kind == 15) {
                switch (hero.state) {
                  case 13:
                  case 44: {
                    if (SpriteRenderer.overlaps(sprites[idx].drawX, sprites[idx].drawY, sprites[idx].width, sprites[idx].height, hero.drawX, hero.drawY, hero.width + 40, 10)) {
                      hero.setAction((byte) 22);
                      sprites[idx].setState((byte) 5);
                    }
                    break;
                  }
                  case 21:
                  case 26: {
                    if (SpriteRenderer.overlaps(sprites[idx].drawX, sprites[idx].drawY, sprites[idx].width, sprites[idx].height, hero.drawX, hero.drawY - 5, hero.width + hero.drawOffset + hero.mirrorOffset, 16)) {
                      hero.setAction((byte) 22);
                      sprites[idx].setState((byte) 5);
                    }
                    break;
                  }
                  case 23:
                  case 75: {
                    if (SpriteRenderer.overlaps(sprites[idx].drawX, sprites[idx].drawY, sprites[idx].width, sprites[idx].height, hero.drawX + (hero.facingLeft ? 5 : 0), hero.drawY - hero.height + 5, hero.width + 10, 5)) {
                      hero.setAction((byte) 22);
                      sprites[idx].setState((byte) 5);
                    }
                    break;
                  }
                }
                if (SpriteRenderer.overlaps(sprites[idx].drawX, sprites[idx].drawY, sprites[idx].width, sprites[idx].height, hero.drawX, hero.drawY, hero.width + 15, 37)) {
                }
                break;
              }
              if ((hero.state != 23) && SpriteRenderer.overlaps(sprites[idx].drawX, sprites[idx].drawY, sprites[idx].width, sprites[idx].height, hero.drawX, hero.drawY, hero.width + 15, 37)) {
                // On touch, kind 13 becomes STAR_KIND, so this branch runs only once per sprite.
                // starSprite keeps the index, narrowed to byte.
                sprites[idx].kind = STAR_KIND;
                starSprite = (byte) idx;
                sprites[idx].loadFrames();
                sprites[idx].setState((byte) 0);
              }
              break;
            }
            case 16: {
              if (((hero.state != 26) && (hero.state != 21)) || (sprites[idx].state != 6) || !SpriteRenderer.overlaps(sprites[idx].posX, sprites[idx].drawY, sprites[idx].width, sprites[idx].height, hero.drawX, hero.drawY, hero.width + hero.drawOffset + hero.mirrorOffset, 37)) {
                break;
              }
              // Kind 16 reacts only in its own state 6, to an attack from hero state 21 or 26. It
              // plays animation kind 10 at its horizontal centre and returns to state 0. Its box
              // uses posX together with drawY.
              addAnimation(sprites[idx].drawX + sprites[idx].width / 2, sprites[idx].posY, 10, 0, MODE_0, MODE_0, 100);
              sprites[idx].setState((byte) 0);
              break;
            }
            case 24:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38: {
              // The hero box here is widened by both paddings plus 5. It is moved left by
              // drawOffset + 5 when facing left, or by mirrorOffset when facing right. Example:
              // posX 100, width 20, drawOffset 6 and mirrorOffset 4 give x 96 facing right or 89
              // facing left, with width 35 either way.
              if (SpriteRenderer.overlaps(sprites[idx].posX, sprites[idx].posY, sprites[idx].width, sprites[idx].height, hero.posX + (hero.facingLeft ? -hero.drawOffset - 5 : -hero.mirrorOffset), hero.posY, hero.width + (hero.drawOffset + hero.mirrorOffset) + 5, hero.height)) {
                if (hero.hitActive || hero.shieldActive) {
                  sprites[idx].facingLeft = !hero.facingLeft;
                  sprites[idx].setState((byte) 8);
                  addAnimation(sprites[idx].drawX - 10 + (sprites[idx].facingLeft ? 10 : -10), sprites[idx].drawY + 10, MODE_2, 0, MODE_0, MODE_0, 100);
                }
                // Independently of the flags, state 13 knocks out only kind 34. States 21 and 26
                // record the kind as a puzzle key and knock the sprite out. A sprite hit on both
                // paths gets two bursts in one frame.
                switch (hero.state) {
                  case 13: {
                    if (sprites[idx].kind == 34) {
                      sprites[idx].setState((byte) 8);
                      addAnimation(sprites[idx].drawX - 10 + (sprites[idx].facingLeft ? 10 : -10), sprites[idx].drawY + 10, MODE_2, 0, MODE_0, MODE_0, 100);
                    }
                    break;
                  }
                  case 21:
                  case 26: {
                    // Kinds 35 to 38 write codes 0 to 3. Kinds 24 and 34 write nothing, but
                    // inputCount still advances.
                    recordKeyInput(sprites[idx].kind);
                    sprites[idx].facingLeft = !hero.facingLeft;
                    sprites[idx].setState((byte) 8);
                    addAnimation(sprites[idx].drawX - 10 + (sprites[idx].facingLeft ? 10 : -10), sprites[idx].drawY + 10, MODE_2, 0, MODE_0, MODE_0, 100);
                    break;
                  }
                }
              }
              break;
            }
            case 41: {
              if (hero.hitActive && (hero.state != 42) && (sprites[idx].state == 85)) {
                // Kind 41 takes hits only in its state 85. Both probes test a fixed 34 x 36 box 50
                // px above the sprite: the hand probe at drawX + 28 and the second probe at drawX
                // itself. Because of the else, at most one of them adds to touchTicks per frame.
                int boxX = sprites[idx].drawX + 28;
                int boxY = sprites[idx].drawY - 50;
                int handX = hero.drawX - 25 + (hero.facingLeft ? -7 : -2) + (hero.state == 23 ? 7 : 0) + ((hero.state == 24) || (hero.state == 22) ? 17 : 0) + hero.legOffsetX[hero.step % 12];
                int pad = hero.facingLeft ? -hero.drawOffset : -hero.mirrorOffset;
                int feet = hero.drawY + hero.drawOffsetY;
                if (SpriteRenderer.overlaps(boxX, boxY, 34, 36, handX + pad, feet + 2, 20, 37)) {
                  sprites[idx].touchTicks++;
                } else {
                  int drawX = sprites[idx].drawX;
                  int topY = sprites[idx].drawY - 50;
                  int reachX = hero.drawX + (hero.facingLeft ? -7 : -2) + (hero.state == 23 ? 7 : 0) + ((hero.state == 24) || (hero.state == 22) ? 17 : 0) + hero.legOffsetX[hero.step % 12];
                  int reachPad = hero.facingLeft ? -hero.drawOffset : -hero.mirrorOffset;
                  int reachFeet = hero.drawY + hero.drawOffsetY;
                  if (SpriteRenderer.overlaps(drawX, topY, 34, 36, reachX + reachPad + GameInfo.legPairs[(hero.step % 12) / 2][0] + 4, reachFeet + 2, 20, 37)) {
                    sprites[idx].touchTicks++;
                  }
                }
              }
              break;
            }
          }
        }
      }
    }

  }

  /**
   * On the title view, outside screens 65 and 66, only two copies of image 78 are drawn, the
   * second with transform 1. In a level, outside screen 65, it draws the health pieces, the power
   * bar, four icons, three star slots and the score.
   */
  final void drawHud(Graphics graphics, int x, int y) {
    if ((world == -1) && (AnimationState.screen != 66) && (AnimationState.screen != 65)) {
      SpriteRenderer.addImage(78, 130, 304, 36, MODE_0, 8);
      SpriteRenderer.addImage(78, 224, 304, 36, MODE_1, 8);
      return;
    } else if ((world != -1) && (AnimationState.screen != 65)) {
      SpriteRenderer.addImageRegion(43, MapRenderer.cameraX, MapRenderer.cameraY, MODE_0, MODE_0, 97, 22, 20, MODE_0, 1000);
      // Health pieces appear at thresholds 1, 3, 5 and 7. Health 1, 3 and 5 draw their newest
      // piece as a half-size cut, and the threshold-7 piece uses its wide cut only at health 8.
      // Example at health 5: the threshold-5 piece is the 4-px cut, the threshold-3 piece is 8
      // wide because 5 is at least 4, and the threshold-1 piece is 8 tall because 5 exceeds 1.
      if (hero.health >= 7) {
        SpriteRenderer.addImageRegion(43, MapRenderer.cameraX + (hero.health == 8 ? 7 : 11), MapRenderer.cameraY + 2, hero.health == 8 ? 7 : 11, 22, hero.health == 8 ? 8 : 4, 6, 20, MODE_0, 1010);
      }
      if (hero.health >= 5) {
        SpriteRenderer.addImageRegion(43, MapRenderer.cameraX + 14, MapRenderer.cameraY + 7 + (hero.health == 5 ? 4 : 0), 14, 27 + (hero.health == 5 ? 4 : 0), 6, hero.health == 5 ? 4 : 8, 20, MODE_0, 1010);
      }
      if (hero.health >= 3) {
        SpriteRenderer.addImageRegion(43, MapRenderer.cameraX + 7, MapRenderer.cameraY + 14, 7, 34, hero.health >= MODE_2 + MODE_2 ? 8 : 4, 6, 20, MODE_0, 1010);
      }
      if (hero.health >= 1) {
        SpriteRenderer.addImageRegion(43, MapRenderer.cameraX + MODE_2, MapRenderer.cameraY + 7, 2, 27, 6, hero.health > MODE_1 ? 8 : 4, 20, MODE_0, 1010);
      }
      // The bar scales power over 68 px: 50 gives 34 px and 100 gives 68. Integer division
      // truncates, so 33 gives 22.
      SpriteRenderer.addImageRegion(43, MapRenderer.cameraX + 26, MapRenderer.cameraY + 6, 25, 25, 68 * hero.power / 100, 6, 20, MODE_0, 1010);
      for (int i = 0; i < 4; i++) {
        // Four 16x16 icons from image 30, one per source column. The icon at index activeMode
        // alternates between source rows 16 and 32 with blinkCounter parity; the others use row 0.
        // An activeMode value of -1 highlights none.
        SpriteRenderer.addImageRegion(30, x + 16 * i, y, 16 * i, (activeMode > -1) && (activeMode == i) ? ((AnimationState.blinkCounter % MODE_2 == 0 ? MODE_1 : MODE_2) * 16) : MODE_0, 16, 16, 36, MODE_0, 1000);
      }
      // The star slots sit 56, 42 and 28 px left of the view's right edge. Stars 1, 2 and 3 fill
      // them from left to right with image 71, and unfilled slots use image 64. The middle slot
      // sits 6 px higher and on layer 990.
      if (stars >= 3) {
        SpriteRenderer.addImageRegion(71, MapRenderer.cameraX + MapRenderer.viewportWidth - 28, MapRenderer.cameraY + 46, MODE_0, MODE_0, 24, 27, 36, MODE_0, 1000);
      } else {
        SpriteRenderer.addImage(64, MapRenderer.cameraX + MapRenderer.viewportWidth - 28, MapRenderer.cameraY + 46, 36, MODE_0, 1000);
      }
      if (stars >= MODE_1) {
        SpriteRenderer.addImageRegion(71, MapRenderer.cameraX + MapRenderer.viewportWidth - 56, MapRenderer.cameraY + 46, MODE_0, MODE_0, 24, 27, 36, MODE_0, 1000);
      } else {
        SpriteRenderer.addImage(64, MapRenderer.cameraX + MapRenderer.viewportWidth - 56, MapRenderer.cameraY + 46, 36, MODE_0, 1000);
      }
      if (stars >= MODE_2) {
        SpriteRenderer.addImageRegion(71, MapRenderer.cameraX + MapRenderer.viewportWidth - 42, MapRenderer.cameraY + 40, MODE_0, MODE_0, 24, 27, 36, MODE_0, 990);
      } else {
        SpriteRenderer.addImage(64, MapRenderer.cameraX + MapRenderer.viewportWidth - 42, MapRenderer.cameraY + 40, 36, MODE_0, 990);
      }
      // The score is drawn right to left, with its ones digit 11 px inside the right edge and
      // digits 2 px apart. Images 65 and 25 follow at fixed offsets of 50 and 65 px from that
      // edge.
      drawNumberDigits(points, MapRenderer.cameraX + MapRenderer.viewportWidth - 11, MapRenderer.cameraY + 14, digitFrames, 69, MODE_2, 100);
      SpriteRenderer.addImage(65, MapRenderer.cameraX + MapRenderer.viewportWidth - 50, MapRenderer.cameraY + 15, 36, MODE_0, 990);
      SpriteRenderer.addImageRegion(25, MapRenderer.cameraX + MapRenderer.viewportWidth - 65, MapRenderer.cameraY + 15, MODE_0, MODE_0, 13, 13, 36, MODE_0, 990);
    }
  }

  /**
   * Draws a non-negative number left to right from 5 x 5 digit cuts of image 34, 7 px apart.
   * Digits are first collected least significant first into a ten-slot array, which fits any int,
   * then drawn in reverse. Example 305: the slots hold {5, 0, 3}, and the number is drawn as 3 at
   * x, 0 at x + 7 and 5 at x + 14. Zero draws one digit.
   */
  public void drawNumber(int value, int x, int y, int unused, int scale) {
    int spacing = MODE_2;
    int count = MODE_0;
    int[] digits = new int[10];
    do {
      digits[count] = value % 10;
      value /= 10;
      count++;
    } while (value > MODE_0);
    int w = 5;
    int h = 5;
    for (int k = count - 1; k >= 0; k--) {
      SpriteRenderer.addImageRegion(34, x, y, digits[k] * w, MODE_0, w, h, 20, MODE_0, 100);
      x += spacing + w;
    }
  }

  /**
   * Clears per-level state before loading. It leaves hero, world, projectiles, pendingEffects,
   * points and stars untouched.
   */
  public void reset() {
    sprites = null;
    tick = 0;
    // A new array rather than a fill, back to five empty slots.
    inputKeys = new byte[]{-1, -1, -1, -1, -1};
    inputCount = 0;
    paused = false;
    ready = false;
    SpriteRenderer.clearAllImages();
    animations.removeAllElements();
    frames = 0;
    pendingLevel = -1;
  }

  /**
   * Each call performs one numbered load step for the current world: 1 resets and preloads images,
   * 3 builds sprites, 6 sets up the hero, and 11 loads the map. Any other step value does nothing.
   */
  public void loadLevel(int step) {
    switch (step) {
      case 1: {
        reset();
        // Images loaded in every world include 66, used by animation kind 2, 29 for kind 4, and 31
        // for drawCharacter, together with the two ranges below.
        SpriteRenderer.getImage(37);
        SpriteRenderer.getImage(66);
        // Loads image ids 0 to 7. The exclusive bound leaves 8 out.
        for (int imageId = 0; imageId < 8; imageId++) {
          SpriteRenderer.getImage(imageId);
        }

        // Loads ids 12 to 20. This covers image 12 for animation kind 3, 13 for kind 0 and 14 to
        // 18 for kind 9.
        for (int imageId = 12; imageId < 21; imageId++) {
          SpriteRenderer.getImage(imageId);
        }

        SpriteRenderer.getImage(29);
        SpriteRenderer.getImage(31);
        SpriteRenderer.getImage(45);
        // Per-world extras. A world with no case, including the title view at -1, gets only the
        // shared set.
        switch (world) {
          case 0: {
            SpriteRenderer.getImage(47);
            SpriteRenderer.getImage(46);
            SpriteRenderer.getImage(25);
            SpriteRenderer.getImage(9);
            SpriteRenderer.getImage(67);
            break;
          }

          case MODE_1: {
            SpriteRenderer.getImage(47);
            SpriteRenderer.getImage(46);
            SpriteRenderer.getImage(25);
            SpriteRenderer.getImage(9);
            SpriteRenderer.getImage(40);
            break;
          }

          case MODE_2: {
            SpriteRenderer.getImage(47);
            SpriteRenderer.getImage(46);
            SpriteRenderer.getImage(25);
            SpriteRenderer.getImage(9);
            SpriteRenderer.getImage(67);
            SpriteRenderer.getImage(70);
            SpriteRenderer.getImage(27);
            break;
          }

          case 3: {
            SpriteRenderer.getImage(47);
            SpriteRenderer.getImage(46);
            SpriteRenderer.getImage(25);
            SpriteRenderer.getImage(9);
            break;
          }

          case 4: {
            SpriteRenderer.getImage(46);
            SpriteRenderer.getImage(25);
            SpriteRenderer.getImage(9);
            SpriteRenderer.getImage(40);
            break;
          }

          case 5: {
            SpriteRenderer.getImage(47);
            SpriteRenderer.getImage(48);
            SpriteRenderer.getImage(49);
            SpriteRenderer.getImage(46);
            SpriteRenderer.getImage(25);
            SpriteRenderer.getImage(9);
            SpriteRenderer.getImage(67);
            SpriteRenderer.getImage(40);
            break;
          }

          case 6: {
            SpriteRenderer.getImage(47);
            SpriteRenderer.getImage(48);
            SpriteRenderer.getImage(49);
            SpriteRenderer.getImage(46);
            SpriteRenderer.getImage(25);
            SpriteRenderer.getImage(9);
            SpriteRenderer.getImage(67);
            break;
          }

          case 7: {
            SpriteRenderer.getImage(47);
            SpriteRenderer.getImage(48);
            SpriteRenderer.getImage(49);
            SpriteRenderer.getImage(46);
            SpriteRenderer.getImage(9);
            SpriteRenderer.getImage(67);
            break;
          }

          case 8: {
            SpriteRenderer.getImage(47);
            SpriteRenderer.getImage(46);
            SpriteRenderer.getImage(25);
            SpriteRenderer.getImage(9);
            SpriteRenderer.getImage(67);
            break;
          }

          case 9: {
            SpriteRenderer.getImage(47);
            SpriteRenderer.getImage(46);
            SpriteRenderer.getImage(70);
            SpriteRenderer.getImage(25);
            SpriteRenderer.getImage(9);
            SpriteRenderer.getImage(67);
            SpriteRenderer.getImage(40);
            SpriteRenderer.getImage(84);
            SpriteRenderer.getImage(81);
            break;
          }

          case 10: {
            SpriteRenderer.getImage(47);
            SpriteRenderer.getImage(46);
            SpriteRenderer.getImage(91);
            SpriteRenderer.getImage(27);
            SpriteRenderer.getImage(49);
            SpriteRenderer.getImage(67);
            SpriteRenderer.getImage(48);
            SpriteRenderer.getImage(86);
            break;
          }

          case 11: {
            SpriteRenderer.getImage(47);
            SpriteRenderer.getImage(46);
            SpriteRenderer.getImage(25);
            SpriteRenderer.getImage(9);
            SpriteRenderer.getImage(93);
            SpriteRenderer.getImage(94);
            SpriteRenderer.getImage(92);
            break;
          }

          case 12: {
            SpriteRenderer.getImage(46);
            SpriteRenderer.getImage(47);
            SpriteRenderer.getImage(27);
            SpriteRenderer.getImage(81);
            SpriteRenderer.getImage(83);
            SpriteRenderer.getImage(93);
            SpriteRenderer.getImage(48);
            break;
          }

          case 13: {
            SpriteRenderer.getImage(46);
            SpriteRenderer.getImage(47);
            SpriteRenderer.getImage(92);
            SpriteRenderer.getImage(25);
            SpriteRenderer.getImage(9);
            SpriteRenderer.getImage(93);
            SpriteRenderer.getImage(94);
            break;
          }

          case 14: {
            SpriteRenderer.getImage(46);
            SpriteRenderer.getImage(27);
            SpriteRenderer.getImage(25);
            SpriteRenderer.getImage(9);
            SpriteRenderer.getImage(92);
            SpriteRenderer.getImage(47);
            SpriteRenderer.getImage(86);
            SpriteRenderer.getImage(67);
            break;
          }

          case 15: {
            SpriteRenderer.getImage(46);
            SpriteRenderer.getImage(81);
            SpriteRenderer.getImage(25);
            SpriteRenderer.getImage(9);
            SpriteRenderer.getImage(92);
            SpriteRenderer.getImage(47);
            SpriteRenderer.getImage(70);
            SpriteRenderer.getImage(67);
            break;
          }

          case 16: {
            SpriteRenderer.getImage(46);
            SpriteRenderer.getImage(86);
            SpriteRenderer.getImage(9);
            SpriteRenderer.getImage(93);
            SpriteRenderer.getImage(47);
            SpriteRenderer.getImage(92);
            SpriteRenderer.getImage(84);
            SpriteRenderer.getImage(94);
            break;
          }
          case 17: {
            SpriteRenderer.getImage(46);
            SpriteRenderer.getImage(82);
            SpriteRenderer.getImage(25);
            SpriteRenderer.getImage(93);
            SpriteRenderer.getImage(47);
            SpriteRenderer.getImage(27);
            break;
          }
          case 18: {
            SpriteRenderer.getImage(46);
            SpriteRenderer.getImage(86);
            SpriteRenderer.getImage(25);
            SpriteRenderer.getImage(9);
            SpriteRenderer.getImage(93);
            SpriteRenderer.getImage(94);
            SpriteRenderer.getImage(67);
            SpriteRenderer.getImage(47);
            SpriteRenderer.getImage(92);
            break;
          }

          case 19: {
            SpriteRenderer.getImage(46);
            SpriteRenderer.getImage(27);
            SpriteRenderer.getImage(25);
            SpriteRenderer.getImage(86);
            SpriteRenderer.getImage(94);
            SpriteRenderer.getImage(47);
            SpriteRenderer.getImage(84);
            break;
          }

          // Worlds 20, 22 and 24 share one image list.
          case 24:
          case 22:
          case 20: {
            SpriteRenderer.getImage(46);
            SpriteRenderer.getImage(87);
            break;
          }

          case 21: {
            SpriteRenderer.getImage(46);
            SpriteRenderer.getImage(97);
            break;
          }

          case 23: {
            SpriteRenderer.getImage(46);
            SpriteRenderer.getImage(98);
            SpriteRenderer.getImage(97);
            break;
          }

          case 25: {
            SpriteRenderer.getImage(46);
            SpriteRenderer.getImage(25);
            SpriteRenderer.getImage(97);
            SpriteRenderer.getImage(47);
            SpriteRenderer.getImage(92);
            SpriteRenderer.getImage(93);
            break;
          }

          case 26: {
            SpriteRenderer.getImage(46);
            SpriteRenderer.getImage(25);
            SpriteRenderer.getImage(94);
            break;
          }

          case 27: {
            SpriteRenderer.getImage(46);
            SpriteRenderer.getImage(25);
            SpriteRenderer.getImage(81);
            SpriteRenderer.getImage(9);
            SpriteRenderer.getImage(49);
            SpriteRenderer.getImage(27);
            break;
          }

          case 28: {
            SpriteRenderer.getImage(46);
            SpriteRenderer.getImage(40);
            SpriteRenderer.getImage(25);
            SpriteRenderer.getImage(9);
            SpriteRenderer.getImage(47);
            SpriteRenderer.getImage(27);
            SpriteRenderer.getImage(67);
            SpriteRenderer.getImage(93);
            SpriteRenderer.getImage(94);
            break;
          }
          case 29: {
            SpriteRenderer.getImage(46);
            SpriteRenderer.getImage(27);
            break;
          }
          case 30: {
            SpriteRenderer.getImage(46);
            SpriteRenderer.getImage(100);
            SpriteRenderer.getImage(47);
            SpriteRenderer.getImage(40);
            break;
          }
        }

        break;
      }

      // Step 3 builds the sprites from the current world's spawn table.
      case 3: {
        changeLevelData(world);
        break;
      }

      // Step 6 creates or reuses the hero for the current world.
      case 6: {
        startLevel();
        break;
      }
      // Step 11 loads the current world's map into the view.
      case 11: {
        view.loadMap((int) world);
        break;
      }
    }
  }

  /**
   * Resource layout: two shorts for rows and columns, then rows x columns shorts in row order.
   * Example: a 2 x 3 grid takes 4 + 12 = 16 bytes. Only IOException is caught and printed, so a
   * missing resource raises NullPointerException in the caller.
   */
  public short[][] readShortGrid(String path) {
    DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(path));
    short[][] grid = null;
    try {
      short rows = stream.readShort();
      short cols = stream.readShort();
      grid = new short[rows][cols];
      for (int row = 0; row < rows; row++) {
        for (int col = 0; col < cols; col++) {
          grid[row][col] = stream.readShort();
        }
      }
      stream.close();
    } catch (IOException e1) {
      e1.printStackTrace();
    }
    return grid;
  }

  /**
   * Reads exactly the same format as readShortGrid, with the same error handling.
   */
  public short[][] readShortGridAlt(String path) {
    DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(path));
    short[][] grid = null;
    try {
      short rows = stream.readShort();
      short cols = stream.readShort();
      grid = new short[rows][cols];
      for (int row = 0; row < rows; row++) {
        for (int col = 0; col < cols; col++) {
          grid[row][col] = stream.readShort();
        }
      }
      stream.close();
    } catch (IOException e1) {
      e1.printStackTrace();
    }
    return grid;
  }

  /**
   * Skipped on the title view and in world 30. A walker whose start x lies more than 50 px outside
   * the view is put back at its start position, with baseKind restored, state 6 and alive
   * set. Only sprites with alive clear are checked, so a sprite is reset once until something
   * clears the flag again.
   */
  public void respawnOffscreenSprites() {
    if ((world == -1) || (world == 30)) {
      return;
    }
    if (sprites != null) {
      for (int i = 0; i < sprites.length; i++) {
        if (!sprites[i].alive) {
          switch (sprites[i].kind) {
            case 10:
            case 11:
            case 12:
            case 17:
            case 18:
            case 19:
            case 24:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34: {
              // Example: cameraX 400 and a 240-px view reset a walker whose drawX is below 350 or
              // above 690.
              if ((sprites[i].drawX < MapRenderer.cameraX - 50) || (sprites[i].drawX > MapRenderer.cameraX + MapRenderer.viewportWidth + 50)) {
                sprites[i].alive = true;
                sprites[i].kind = sprites[i].baseKind;
                // drawX and drawY act as the stored start point: posX, homeX and posY are all
                // reset from them.
                sprites[i].posX = sprites[i].drawX;
                sprites[i].homeX = sprites[i].drawX;
                sprites[i].posY = sprites[i].drawY;
                sprites[i].setState((byte) 6);
              }
              break;
            }
          }
        }
      }

    }
  }

  /**
   * Builds one MapLayout per spawn row of the given world, in row order, passing each row and its
   * index to MapLayout.spawnAt. Other code addresses sprites by that index (sprites[1] in
   * recordKeyInput, carriedIndex, starSprite, animation kind 13), so inserting or reordering rows
   * shifts what they point at. A world with no case leaves sprites null, which updateSprites,
   * paintSprites and updateFrame check for; topmostSprite does not.
   */
  public void changeLevelData(byte level) {
    // Any previous sprite array is dropped first, so a world without a case ends up with no
    // sprites at all.
    sprites = null;
    spawnData = null;
    switch (level) {
      case -1: {
        if (spawnData == null) {
          spawnData = new short[][] {{-20, 304, 10, MODE_0, 100, 3, 1, 0}};
        }
        break;
      }
      case 0: {
        if (spawnData == null) {
          spawnData = new short[][] {{129, 304, 10, MODE_0, 100, 3, MODE_0, 0}, {203, 304, 10, MODE_0, 100, 3, MODE_0, 0}, {1092, 304, 10, MODE_0, 100, 3, MODE_0, 0}, {533, 194, 10, MODE_0, 100, 3, MODE_0, 0}, {1232, 176, 9, MODE_1, 1, MODE_0, MODE_0, 0}, {1258, 304, 4, MODE_0, 100, MODE_2, MODE_0, 0}, {348, 230, 3, MODE_0, 100, MODE_2, MODE_0, 0}, {372, 230, 3, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {398, 230, 3, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {519, 151, 3, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {550, 151, 3, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {583, 151, 3, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {738, 225, 3, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {762, 225, 3, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {892, 236, 3, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {925, 237, 3, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {976, 250, 3, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {1009, 283, 3, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {670, 208, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {686, 208, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {670, 192, 15, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {686, 192, 15, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {1123, 176, 15, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {1139, 176, 15, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {1123, 160, 15, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {1139, 160, 15, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {1123, 144, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {1139, 144, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {1123, 128, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {1139, 128, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {1216, 304, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {1200, 304, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {1200, 288, 15, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {1216, 288, 15, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {1200, 272, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {1216, 272, 15, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {1232, 272, 15, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {1248, 272, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {1200, 256, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {1216, 256, 15, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {1232, 256, 15, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {1248, 256, 15, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {1200, 240, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {1216, 240, 15, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {1232, 240, 15, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {1248, 240, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}};
        }
        break;
      }
      case MODE_1: {
        if (spawnData == null) {
          spawnData = new short[][] {{0, 176, 9, MODE_0, MODE_0, MODE_0, MODE_0, MODE_0}, {464, 176, 9, MODE_0, MODE_2, MODE_1, MODE_0, MODE_0}, {592, 176, 9, MODE_0, MODE_2, MODE_2, MODE_0, MODE_0}, {100, 0, MODE_2, MODE_0, MODE_0, 1000, MODE_1, MODE_0}, {572, 64, 4, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {605, 64, 4, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {638, 64, 4, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {669, 64, 4, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {565, 91, 3, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {565, 118, 3, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {565, 146, 3, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {662, 91, 3, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {662, 119, 3, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {662, 148, 3, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {163, 181, 10, MODE_0, 100, 3, MODE_0, MODE_0}, {183, 181, 10, MODE_0, 100, 3, MODE_0, MODE_0}, {203, 181, 10, MODE_0, 100, 3, MODE_0, MODE_0}, {223, 181, 10, MODE_0, 100, 3, MODE_0, MODE_0}, {243, 181, 10, MODE_0, 100, 3, MODE_0, MODE_0}, {263, 181, 10, MODE_0, 100, 3, MODE_0, MODE_0}, {283, 181, 10, MODE_0, 100, 3, MODE_0, MODE_0}, {303, 181, 10, MODE_0, 100, 3, MODE_0, MODE_0}, {336, 180, 10, MODE_0, 100, 3, MODE_0, MODE_0}, {356, 180, 10, MODE_0, 100, 3, MODE_0, MODE_0}, {376, 180, 10, MODE_0, 100, 3, MODE_0, MODE_0}, {406, 180, 10, MODE_0, 100, 3, MODE_0, MODE_0}};
        }
        break;
      }
      case MODE_2: {
        if (spawnData == null) {
          spawnData = new short[][] {{32, 464, 9, 1, 1, 1, 0, 0}, {624, 384, 9, 1, 1, 2, 0, 0}, {1712, 336, 9, 1, 3, 0, 0, 0}, {722, 346, 5, 0, 0, 1, 0, 0}, {1609, 416, 5, 0, 0, 1, 0, 0}, {105, 447, 6, 0, 0, 1, 0, 0}, {136, 447, 6, 0, 0, 1, 0, 0}, {584, 327, 6, 0, 0, 1, 0, 0}, {585, 352, 6, 0, 0, 1, 0, 0}, {1211, 159, 6, 0, 0, 1, 0, 0}, {593, 157, 6, 0, 0, 1, 0, 0}, {776, 295, 4, 0, 0, 1, 0, 0}, {480, 57, 3, 0, 0, 1, 0, 0}, {409, 111, 3, 0, 0, 1, 0, 0}, {480, 161, 3, 0, 0, 1, 0, 0}, {455, 144, 3, 0, 0, 1, 0, 0}, {432, 128, 3, 0, 0, 1, 0, 0}, {432, 92, 3, 0, 0, 1, 0, 0}, {455, 75, 3, 0, 0, 1, 0, 0}, {455, 111, 3, 0, 0, 1, 0, 0}, {480, 111, 3, 0, 0, 1, 0, 0}, {513, 111, 3, 0, 0, 1, 0, 0}, {545, 111, 3, 0, 0, 1, 0, 0}, {582, 114, 3, 0, 0, 1, 0, 0}, {693, 156, 3, 0, 0, 1, 0, 0}, {742, 157, 3, 0, 0, 1, 0, 0}, {796, 157, 3, 0, 0, 1, 0, 0}, {846, 157, 3, 0, 0, 1, 0, 0}, {894, 157, 3, 0, 0, 1, 0, 0}, {940, 157, 3, 0, 0, 1, 0, 0}, {989, 157, 3, 0, 0, 1, 0, 0}, {1041, 157, 3, 0, 0, 1, 0, 0}, {1094, 157, 3, 0, 0, 1, 0, 0}, {1153, 157, 3, 0, 0, 1, 0, 0}, {640, 157, 3, 0, 0, 1, 0, 0}, {588, 392, 10, 0, 100, 3, 0, 0}, {755, 390, 10, 0, 100, 3, 0, 0}, {969, 390, 10, 0, 100, 3, 0, 0}, {1194, 437, 10, 0, 100, 3, 0, 0}, {1584, 470, 10, 0, 100, 3, 0, 0}, {1029, 345, 15, 0, 100, 4, 0, 0}, {1013, 345, 15, 0, 100, 6, 0, 0}, {1061, 345, 15, 0, 100, 6, 0, 0}, {1045, 345, 15, 0, 100, 2, 0, 0}, {1700, 433, 13, 0, 100, 1, 0, 0}, {1353, 434, 2, 0, 100, 7, 0, 0}};
        }
        break;
      }
      case 3: {
        if (spawnData == null) {
          spawnData = new short[][] {{0, 304, 9, MODE_0, MODE_2, MODE_0, MODE_0, MODE_0}, {512, 96, 9, MODE_0, 4, MODE_1, MODE_0, MODE_0}, {315, 103, 4, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {366, 103, 4, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {469, 78, 4, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {582, 76, 4, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {163, 303, 10, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {533, 224, 10, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {730, 240, 10, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {766, 240, 10, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {141, 142, 3, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {109, 142, 3, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {111, 246, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {95, 246, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {223, 120, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {239, 120, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {679, 185, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {695, 185, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {711, 185, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {727, 185, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {743, 185, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {1030, 249, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {1046, 249, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {1062, 249, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {1078, 249, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {1094, 249, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {1110, 249, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}};
        }
        break;
      }
      case 4: {
        if (spawnData == null) {
          spawnData = new short[][] {{0, 176, 9, MODE_0, 3, MODE_1, MODE_0, MODE_0}, {464, 176, 9, MODE_0, 5, MODE_0, MODE_0, MODE_0}, {100, 0, MODE_2, MODE_0, MODE_0, 1000, MODE_1, MODE_0}, {572, 64, 4, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {605, 64, 4, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {638, 64, 4, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {669, 64, 4, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {565, 91, 3, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {565, 118, 3, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {565, 146, 3, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {662, 91, 3, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {662, 119, 3, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {662, 148, 3, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {163, 181, 10, MODE_0, 100, 3, MODE_0, MODE_0}, {183, 181, 10, MODE_0, 100, 3, MODE_0, MODE_0}, {203, 181, 10, MODE_0, 100, 3, MODE_0, MODE_0}, {223, 181, 10, MODE_0, 100, 3, MODE_0, MODE_0}, {243, 181, 10, MODE_0, 100, 3, MODE_0, MODE_0}, {263, 181, 10, MODE_0, 100, 3, MODE_0, MODE_0}, {283, 181, 10, MODE_0, 100, 3, MODE_0, MODE_0}, {303, 181, 10, MODE_0, 100, 3, MODE_0, MODE_0}, {336, 180, 10, MODE_0, 100, 3, MODE_0, MODE_0}, {356, 180, 10, MODE_0, 100, 3, MODE_0, MODE_0}, {376, 180, 10, MODE_0, 100, 3, MODE_0, MODE_0}, {406, 180, 10, MODE_0, 100, 3, MODE_0, MODE_0}};
        }
        break;
      }
      case 5: {
        if (spawnData == null) {
          spawnData = new short[][] {{0, 304, 9, MODE_0, 4, MODE_0, MODE_0, MODE_0}, {1136, 159, 9, MODE_0, 6, MODE_1, MODE_0, MODE_0}, {112, 303, 10, MODE_0, 100, 3, MODE_0, MODE_0}, {237, 302, 11, MODE_0, 100, 3, MODE_0, MODE_0}, {248, 302, 10, MODE_0, 100, 3, MODE_0, MODE_0}, {259, 302, 12, MODE_0, 100, 3, MODE_0, MODE_0}, {270, 302, 10, MODE_0, 100, 3, MODE_0, MODE_0}, {280, 302, 11, MODE_0, 100, 3, MODE_0, MODE_0}, {818, 304, 10, MODE_0, 100, 3, MODE_0, MODE_0}, {892, 303, 12, MODE_0, 100, 3, MODE_0, MODE_0}, {963, 302, 10, MODE_0, 100, 3, MODE_0, MODE_0}, {372, 265, 15, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {388, 265, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {404, 265, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {1056, 272, 15, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {1040, 272, 15, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {1024, 272, 15, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {1056, 256, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {1040, 256, 15, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {1024, 256, 15, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {1600, 288, MODE_2, MODE_0, 100, 7, MODE_0, MODE_0}, {229, 34, 4, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {229, 78, 4, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {1053, 169, 4, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {1022, 169, 4, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {1228, 305, 10, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {1318, 303, 11, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {1383, 303, 10, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {1417, 303, 12, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {1204, 160, 3, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {1247, 160, 3, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {1297, 161, 3, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {1343, 161, 3, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {1388, 160, 3, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {1433, 161, 3, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {1474, 161, 3, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {1173, 159, 3, MODE_0, 100, MODE_1, MODE_0, MODE_0}};
        }
        break;
      }
      case 6: {
        if (spawnData == null) {
          spawnData = new short[][] {{0, 144, 9, MODE_0, 5, MODE_1, MODE_0, MODE_0}, {816, 96, 9, MODE_0, 7, MODE_0, MODE_0, MODE_0}, {205, 102, 4, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {159, 272, 10, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {224, 272, 12, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {432, 271, 10, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {511, 270, 11, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {594, 271, 10, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {482, 155, 3, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {514, 155, 3, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {545, 155, 3, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {577, 155, 3, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {608, 155, 3, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {641, 154, 3, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {189, 134, 15, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {205, 134, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}};
        }
        break;
      }
      case 7: {
        if (spawnData == null) {
          spawnData = new short[][] {{0, 128, 9, MODE_0, 6, MODE_0, MODE_0, MODE_0}, {1280, 224, 9, MODE_0, 8, MODE_1, MODE_0, MODE_0}, {1306, 125, 4, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {1196, 68, 4, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {1074, 39, 4, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {1001, 45, 4, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {295, 222, 10, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {349, 221, 12, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {525, 177, 10, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {568, 177, 11, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {730, 223, 10, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {772, 224, 11, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {290, 173, 15, MODE_0, 100, 3, MODE_0, MODE_0}, {306, 173, 15, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {322, 173, 15, MODE_0, 100, 4, MODE_0, MODE_0}, {338, 173, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {354, 173, 15, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {981, 114, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {997, 113, 15, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {1048, 78, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {1064, 78, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {1170, 143, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {1186, 143, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}};
        }
        break;
      }
      case 8: {
        if (spawnData == null) {
          spawnData = new short[][] {{0, 175, 9, MODE_0, 7, MODE_1, MODE_0, MODE_0}, {1040, 608, 9, MODE_0, 9, MODE_0, MODE_0, MODE_0}, {519, 627, 4, MODE_0, MODE_0, MODE_1, MODE_0, MODE_0}, {573, 627, 4, MODE_0, MODE_0, MODE_1, MODE_0, MODE_0}, {631, 627, 4, MODE_0, MODE_0, MODE_1, MODE_0, MODE_0}, {684, 627, 4, MODE_0, MODE_0, MODE_1, MODE_0, MODE_0}, {982, 583, 4, MODE_0, MODE_0, MODE_1, MODE_0, MODE_0}, {936, 583, 4, MODE_0, MODE_0, MODE_1, MODE_0, MODE_0}, {888, 583, 4, MODE_0, MODE_0, MODE_1, MODE_0, MODE_0}, {832, 584, 4, MODE_0, MODE_0, MODE_1, MODE_0, MODE_0}, {774, 584, 4, MODE_0, MODE_0, MODE_1, MODE_0, MODE_0}, {715, 583, 4, MODE_0, MODE_0, MODE_1, MODE_0, MODE_0}, {659, 582, 4, MODE_0, MODE_0, MODE_1, MODE_0, MODE_0}, {610, 582, 4, MODE_0, MODE_0, MODE_1, MODE_0, MODE_0}, {124, 406, 4, MODE_0, MODE_0, MODE_1, MODE_0, MODE_0}, {32, 410, 4, MODE_0, MODE_0, MODE_1, MODE_0, MODE_0}, {428, 700, 10, MODE_0, MODE_0, MODE_1, MODE_0, MODE_0}, {400, 700, 10, MODE_0, MODE_0, MODE_1, MODE_0, MODE_0}, {308, 308, 3, MODE_0, MODE_0, MODE_1, MODE_0, MODE_0}, {284, 330, 3, MODE_0, MODE_0, MODE_1, MODE_0, MODE_0}, {260, 358, 3, MODE_0, MODE_0, MODE_1, MODE_0, MODE_0}, {236, 381, 3, MODE_0, MODE_0, MODE_1, MODE_0, MODE_0}, {370, 71, 3, MODE_0, MODE_0, MODE_1, MODE_0, MODE_0}, {393, 93, 3, MODE_0, MODE_0, MODE_1, MODE_0, MODE_0}, {419, 121, 3, MODE_0, MODE_0, MODE_1, MODE_0, MODE_0}, {72, 511, 3, MODE_0, MODE_0, MODE_1, MODE_0, MODE_0}, {103, 541, 3, MODE_0, MODE_0, MODE_1, MODE_0, MODE_0}, {131, 569, 3, MODE_0, MODE_0, MODE_1, MODE_0, MODE_0}, {160, 598, 3, MODE_0, MODE_0, MODE_1, MODE_0, MODE_0}, {191, 628, 3, MODE_0, MODE_0, MODE_1, MODE_0, MODE_0}, {223, 658, 3, MODE_0, MODE_0, MODE_1, MODE_0, MODE_0}, {367, 253, 15, MODE_0, MODE_0, MODE_1, MODE_0, MODE_0}, {383, 253, 15, MODE_0, MODE_0, MODE_1, MODE_0, MODE_0}, {399, 253, 15, MODE_0, MODE_0, MODE_1, MODE_0, MODE_0}};
        }
        break;
      }
      case 9: {
        if (spawnData == null) {
          spawnData = new short[][] {{78, 304, 9, MODE_0, 8, MODE_0, MODE_0, MODE_0}, {1200, 336, 9, MODE_0, 10, MODE_1, MODE_0, MODE_0}, {695, 256, 20, MODE_0, 80, MODE_2, MODE_0, MODE_0}, {238, 26, 4, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {271, 25, 4, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {99, 387, 4, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {156, 388, 4, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {335, 45, 3, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {363, 45, 3, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {425, 44, 3, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {453, 44, 3, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {511, 45, 3, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {541, 45, 3, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {608, 45, 3, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {638, 45, 3, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {725, 44, 3, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {748, 44, 3, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {771, 44, 3, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {796, 44, 3, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {823, 44, 3, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {613, 329, 3, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {645, 329, 3, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {675, 329, 3, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {706, 330, 3, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {739, 329, 3, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {581, 328, 3, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {1110, 240, 13, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {913, 340, 10, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {1040, 340, 10, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {297, 385, 10, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {511, 387, 10, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {651, 386, 10, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {1071, 206, 17, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {843, 91, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {827, 91, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {811, 91, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {795, 91, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {779, 91, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {763, 91, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {747, 91, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {731, 91, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {715, 91, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {649, 91, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {633, 91, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {617, 91, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {601, 91, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {549, 91, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {533, 91, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {517, 91, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {501, 91, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {460, 91, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {444, 91, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {428, 91, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {412, 91, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {371, 91, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {355, 91, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {339, 91, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {323, 91, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {282, 91, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {266, 91, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {250, 91, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {234, 91, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {144, 320, 23, MODE_0, 100, 4, MODE_0, MODE_0}, {960, 338, MODE_2, MODE_0, 100, 7, MODE_0, MODE_0}};
        }
        break;
      }
      case 10: {
        if (spawnData == null) {
          spawnData = new short[][] {{0, 256, 9, MODE_0, 9, MODE_1, MODE_0, MODE_0}, {1600, 112, 9, MODE_0, 11, MODE_0, MODE_0, MODE_0}, {1633, 257, 9, MODE_0, 12, MODE_2, MODE_0, MODE_0}, {662, 113, 25, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {694, 113, 25, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {721, 113, 25, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {661, 179, 5, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {615, 257, 11, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {817, 256, 12, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {747, 250, 19, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {1247, 257, 24, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {1321, 256,24, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {170, 225, 15, MODE_0, 100, 3, MODE_0, MODE_0}, {186, 225, 15, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {170, 209, 15, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {186, 209, 15, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {368, 190, 15, MODE_0, 100, 4, MODE_0, MODE_0}, {384, 189, 15, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {384, 174, 15, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {368, 174, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}};
        }
        break;
      }
      case 11: {
        if (spawnData == null) {
          spawnData = new short[][] {{318, 126, 9, MODE_0, 10, MODE_0, MODE_0, MODE_0}, {360, 126, 32, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {594, 93, 25, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {630, 93, 25, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {666, 93, 25, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {92, 260, 4, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {145, 260, 4, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {201, 259, 4, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {638, 160, 3, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {614, 185, 3, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {590, 209, 3, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {571, 235, 3, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {549, 259, 3, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {666, 148, 3, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {81, 287, 32, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {67, 128, 33, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {179, 292, 10, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {493, 113, 34, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {489, 288, 34, MODE_0, 100, MODE_2, MODE_0, MODE_0}};
        }
        break;
      }
      case 12: {
        if (spawnData == null) {
          spawnData = new short[][] {{0, 128, 9, MODE_0, 10, MODE_2, MODE_0, MODE_0}, {976, 160, 9, MODE_0, 13, MODE_0, MODE_0, MODE_0}, {328, 124, 20, MODE_0, 140, MODE_2, MODE_0, MODE_0}, {634, 124, 22, MODE_0, 140, MODE_2, MODE_0, MODE_0}, {341, 72, 5, MODE_0, 80, MODE_2, MODE_0, MODE_0}, {782, 72, 6, MODE_0, 80, MODE_2, MODE_0, MODE_0}, {176, 133, 33, MODE_0, 80, MODE_2, MODE_0, MODE_0}, {176, 132, 10, MODE_0, 80, MODE_2, MODE_0, MODE_0}, {888, 165, 11, MODE_0, 80, MODE_2, MODE_0, MODE_0}, {402, 108, 17, MODE_0, 80, MODE_2, MODE_0, MODE_0}, {502, 87, 17, MODE_0, 80, MODE_2, MODE_0, MODE_0}, {596, 101, 17, MODE_0, 80, MODE_2, MODE_0, MODE_0}};
        }
        break;
      }
      case 13: {
        if (spawnData == null) {
          spawnData = new short[][] {{0, 385, 9, MODE_0, 12, MODE_0, MODE_0, MODE_0}, {1056, 400, 9, MODE_0, 10, 11, MODE_0, MODE_1}, {1280, 400, 9, MODE_0, 13, 10, MODE_0, MODE_1}, {1472, 400, 9, MODE_0, 14, MODE_1, MODE_0, MODE_0}, {1375, 238, 31, MODE_0, 80, 20, MODE_0, MODE_0}, {1328, 113, 4, MODE_0, 80, MODE_2, MODE_0, MODE_0}, {1388, 113, 4, MODE_0, 80, MODE_2, MODE_0, MODE_0}, {1445, 114, 4, MODE_0, 80, MODE_2, MODE_0, MODE_0}, {305, 277, 3, MODE_0, 80, MODE_2, MODE_0, MODE_0}, {304, 248, 3, MODE_0, 80, MODE_2, MODE_0, MODE_0}, {302, 218, 3, MODE_0, 80, MODE_2, MODE_0, MODE_0}, {584, 287, 3, MODE_0, 80, MODE_2, MODE_0, MODE_0}, {583, 261, 3, MODE_0, 80, MODE_2, MODE_0, MODE_0}, {1080, 74, 3, MODE_0, 80, MODE_2, MODE_0, MODE_0}, {1110, 74, 3, MODE_0, 80, MODE_2, MODE_0, MODE_0}, {1143, 75, 3, MODE_0, 80, MODE_2, MODE_0, MODE_0}, {1177, 75, 3, MODE_0, 80, MODE_2, MODE_0, MODE_0}, {1207, 75, 3, MODE_0, 80, MODE_2, MODE_0, MODE_0}, {1241, 74, 3, MODE_0, 80, MODE_2, MODE_0, MODE_0}, {1269, 73, 3, MODE_0, 80, MODE_2, MODE_0, MODE_0}, {1271, 97, 3, MODE_0, 80, MODE_2, MODE_0, MODE_0}, {1242, 98, 3, MODE_0, 80, MODE_2, MODE_0, MODE_0}, {1209, 98, 3, MODE_0, 80, MODE_2, MODE_0, MODE_0}, {1177, 98, 3, MODE_0, 80, MODE_2, MODE_0, MODE_0}, {1143, 98, 3, MODE_0, 80, MODE_2, MODE_0, MODE_0}, {1111, 99, 3, MODE_0, 80, MODE_2, MODE_0, MODE_0}, {1082, 99, 3, MODE_0, 80, MODE_2, MODE_0, MODE_0}, {1181, 131, 33, MODE_0, 80, MODE_2, MODE_0, MODE_0}, {1155, 402, 32, MODE_0, 80, MODE_2, MODE_0, MODE_0}, {1386, 129, 32, MODE_0, 80, MODE_2, MODE_0, MODE_0}, {936, 403, 10, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {171, 385, 34, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {764, 401, 34, MODE_0, 100, MODE_2, MODE_0, MODE_0}};
        }
        break;
      }
      case 14: {
        if (spawnData == null) {
          spawnData = new short[][] {{1312, 272, 9, MODE_0, 15, MODE_0, MODE_0, MODE_0}, {32, 304, 9, MODE_0, 13, MODE_1, MODE_0, MODE_0}, {465, 165, 5, MODE_0, 100, 3, MODE_0, MODE_0}, {208, 161, 6, MODE_0, 100, 3, MODE_0, MODE_0}, {1399, 298, 4, MODE_0, 100, 3, MODE_0, MODE_0}, {1440, 298, 4, MODE_0, 100, 3, MODE_0, MODE_0}, {1482, 298, 4, MODE_0, 100, 3, MODE_0, MODE_0}, {1524, 298, 4, MODE_0, 100, 3, MODE_0, MODE_0}, {1563, 298, 4, MODE_0, 100, 3, MODE_0, MODE_0}, {1604, 295, 3, MODE_0, 100, 3, MODE_0, MODE_0}, {1639, 295, 3, MODE_0, 100, 3, MODE_0, MODE_0}, {1670, 295, 3, MODE_0, 100, 3, MODE_0, MODE_0}, {1700, 295, 3, MODE_0, 100, 3, MODE_0, MODE_0}, {1728, 295, 3, MODE_0, 100, 3, MODE_0, MODE_0}, {1752, 295, 3, MODE_0, 100, 3, MODE_0, MODE_0}, {198, 303, 31, MODE_0, 100, 15, MODE_0, MODE_0}, {456, 303, 31, MODE_0, 100, 15, MODE_0, MODE_0}, {252, 303, 10, MODE_0, 100, 15, MODE_0, MODE_0}, {1461, 306, 10, MODE_0, 100, 15, MODE_0, MODE_0}, {1561, 306, 10, MODE_0, 100, 15, MODE_0, MODE_0}, {539, 307, 24, MODE_0, 100, 15, MODE_0, MODE_0}, {964, 230, 24, MODE_0, 100, 15, MODE_0, MODE_0}, {1123, 308, 24, MODE_0, 100, 15, MODE_0, MODE_0}, {451, 138, 15, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {467, 138, 15, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {451, 124, 15, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {467, 124, 15, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {572, 261, 15, MODE_0, 100, 3, MODE_0, MODE_0}, {587, 261, 15, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {603, 261, 15, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {619, 261, 15, MODE_0, 100, 4, MODE_0, MODE_0}, {635, 261, 15, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {651, 261, 15, MODE_0, 100, 5, MODE_0, MODE_0}};
        }
        break;
      }
      case 15: {
        if (spawnData == null) {
          spawnData = new short[][] {{528, 177, 9, 0, 16, 1, 0, 0}, {0, 528, 9, 0, 14, 0, 0, 0}, {188, 217, 20, 0, 350, 2, 0, 1}, {188, 417, 20, 0, 150, 2, 0, 1}, {159, 215, 4, 0, 200, 10, 0, 1}, {162, 258, 4, 0, 200, 10, 0, 1}, {215, 116, 3, 0, 200, 10, 0, 1}, {216, 154, 3, 0, 200, 10, 0, 1}, {217, 192, 3, 0, 200, 10, 0, 1}, {451, 371, 13, 0, 200, 3, 0, 1}, {374, 369, 31, 0, 200, 60, 0, 1}, {323, 368, 10, 0, 200, 10, 0, 1}, {115, 382, 17, 0, 200, 10, 0, 1}, {314, 187, 15, 0, 2, 2, 0, 1}, {330, 187, 15, 0, 1, 1, 0, 1}, {346, 187, 15, 0, 1, 1, 0, 1}, {362, 187, 15, 0, 2, 2, 0, 1}, {378, 187, 15, 0, 1, 1, 0, 1}, {330, 138, 15, 0, 2, 2, 0, 1}, {346, 138, 15, 0, 1, 1, 0, 1}, {362, 138, 15, 0, 1, 1, 0, 1}, {346, 90, 15, 0, 1, 1, 0, 1}};
        }
        break;
      }
      case 16: {
        if (spawnData == null) {
          spawnData = new short[][] {{ 0, 162, 9, MODE_0, 15, MODE_1, MODE_0, MODE_0}, {1632, 304, 9, MODE_0, 17, MODE_0, MODE_0, MODE_0}, {1403, 212, 24, MODE_0, 1, MODE_1, MODE_0, MODE_0}, {1046, 298, 4, MODE_0, 1, MODE_1, MODE_0, MODE_0}, {1003, 299, 4, MODE_0, 1, MODE_1, MODE_0, MODE_0}, {959, 299, 4, MODE_0, 1, MODE_1, MODE_0, MODE_0}, {213, 304, 33, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {357, 306, 33, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {408, 305, 31, MODE_0, 20, MODE_0 + 50 + 10, MODE_0, MODE_0}, {1037, 304, 31, MODE_0, 20, MODE_0 + 50, MODE_0, MODE_0}, {992, 241, 10, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {992, 305, 24, MODE_0, 20, MODE_1, MODE_0, MODE_0}, {882, 306, 24, MODE_0, 20, MODE_1, MODE_0, MODE_0}, {769, 306, 34, MODE_0, 1, MODE_1, MODE_0, MODE_0}, {524, 305, 34, MODE_0, 1, MODE_1, MODE_0, MODE_0}, {176, 208, 23, MODE_0, 1, 10, MODE_0, MODE_0}};
        }
        break;
      }
      case 17: {
        if (spawnData == null) {
          spawnData = new short[][] {{464, 689, 9, 0, 16, 0, 0, 0}, {1056, 704, 9, 0, 18, 1, 0, 0}, {349, 336, 21, 0, 200, 2, 0, 0}, {237, 499, 21, 0, 300, 2, 0, 1}, {236, 174, 21, 0, 400, 2, 0, 1}, {838, 352, 6, 0, 1, 10, 0, 0}, {791, 404, 6, 0, 1, 10, 0, 0}, {108, 618, 7, 0, 1, 10, 0, 0}, {654, 172, 7, 0, 1, 10, 0, 0}, {642, 553, 7, 0, 1, 10, 0, 0}, {713, 627, 7, 0, 1, 10, 0, 0}, {55, 634, 3, 0, 1, 10, 0, 0}, {84, 633, 3, 0, 1, 10, 0, 0}, {130, 633, 3, 0, 1, 10, 0, 0}, {159, 633, 3, 0, 1, 10, 0, 0}, {160, 660, 3, 0, 1, 10, 0, 0}, {130, 661, 3, 0, 1, 10, 0, 0}, {107, 662, 3, 0, 1, 10, 0, 0}, {84, 662, 3, 0, 1, 10, 0, 0}, {56, 663, 3, 0, 1, 10, 0, 0}, {627, 139, 3, 0, 1, 10, 0, 0}, {687, 201, 3, 0, 1, 10, 0, 0}, {676, 594, 3, 0, 1, 10, 0, 0}, {744, 651, 3, 0, 1, 10, 0, 0}, {943, 704, 33, 0, 100, 10, 0, 0}, {403, 112, 33, 0, 100, 10, 0, 0}, {484, 114, 33, 0, 100, 10, 0, 0}, {200, 688, 10, 0, 100, 10, 0, 0}, {300, 688, 10, 0, 100, 10, 0, 0}};

        }
        break;
      }
      case 18: {
        if (spawnData == null) {
          spawnData = new short[][] {{ 1776, 177, 9, MODE_0, 19, MODE_0, MODE_0, MODE_0}, {0, 227, 9, MODE_0, 17, MODE_1, MODE_0, MODE_0}, {152, 262, 24, MODE_0, 100, 10, MODE_0, MODE_0}, {203, 294, 24, MODE_0, 100, 10, MODE_0, MODE_0}, {625, 181, 24, MODE_0, 100, 10, MODE_0, MODE_0}, {472, 240, 24, MODE_0, 100, 10, MODE_0, MODE_0}, {381, 241, 4, MODE_0, 100, 10, MODE_0, MODE_0}, {798, 287, 4, MODE_0, 100, 10, MODE_0, MODE_0}, {831, 287, 4, MODE_0, 100, 10, MODE_0, MODE_0}, {123, 233, 3, MODE_0, 100, 10, MODE_0, MODE_0}, {190, 275, 3, MODE_0, 100, 10, MODE_0, MODE_0}, {610, 288, 3, MODE_0, 100, 10, MODE_0, MODE_0}, {647, 288, 3, MODE_0, 100, 10, MODE_0, MODE_0}, {680, 288, 3, MODE_0, 100, 10, MODE_0, MODE_0}, {717, 288, 3, MODE_0, 100, 10, MODE_0, MODE_0}, {1146, 172, 3, MODE_0, 100, 10, MODE_0, MODE_0}, {1148, 202, 3, MODE_0, 100, 10, MODE_0, MODE_0}, {1149, 230, 3, MODE_0, 100, 10, MODE_0, MODE_0}, {1151, 256, 3, MODE_0, 100, 10, MODE_0, MODE_0}, {1121, 202, 3, MODE_0, 100, 10, MODE_0, MODE_0}, {1175, 203, 3, MODE_0, 100, 10, MODE_0, MODE_0}, {1187, 229, 3, MODE_0, 100, 10, MODE_0, MODE_0}, {1109, 229, 3, MODE_0, 100, 10, MODE_0, MODE_0}, {281, 306, 33, MODE_0, 100, 10, MODE_0, MODE_0}, {623, 305, 31, MODE_0, 100, 50 + 10, MODE_0, MODE_0}, {1786, 305, 31, MODE_0, 100, 50 + 10, MODE_0, MODE_0}, {1207, 305, 10, MODE_0, 100, 50 + 10, MODE_0, MODE_0}, {1101, 261, 17, MODE_0, 100, 50 + 10, MODE_0, MODE_0}, {1708, 304, 24, MODE_0, 100, 50 + 10, MODE_0, MODE_0}, {1274, 210, 15, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {1290, 210, 15, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {1446, 174, 15, MODE_0, 100, 3, MODE_0, MODE_0}, {1462, 174, 15, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {1580, 304, 15, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {1596, 304, 15, MODE_0, 100, MODE_2, MODE_0, MODE_0}, {814, 154, 34, MODE_0, 100, 50 + 10, MODE_0, MODE_0}, {1067, 305, 34, MODE_0, 100, 50 + 10, MODE_0, MODE_0}};

        }
        break;
      }
      case 19: {
        if (spawnData == null) {
          spawnData = new short[][] {{ 0, 241, 9, MODE_0, 18, MODE_0, MODE_0, MODE_0}, {1200, 304, 9, MODE_0, 20, MODE_1, MODE_0, MODE_0}, {864, 281, 5, MODE_0, 100, 50 + 10, MODE_0, MODE_0}, {776, 278, 6, MODE_0, 100, 50 + 10, MODE_0, MODE_0}, {688, 278, 6, MODE_0, 100, 50 + 10, MODE_0, MODE_0}, {448, 178, 3, MODE_0, 100, 50 + 10, MODE_0, MODE_0}, {482, 177, 3, MODE_0, 100, 50 + 10, MODE_0, MODE_0}, {514, 177, 3, MODE_0, 100, 50 + 10, MODE_0, MODE_0}, {546, 178, 3, MODE_0, 100, 50 + 10, MODE_0, MODE_0}, {541, 276, 3, MODE_0, 100, 50 + 10, MODE_0, MODE_0}, {199, 307, 10, MODE_0, 100, 50 + 10, MODE_0, MODE_0}, {1157, 305, 24, MODE_0, 100, 50 + 10, MODE_0, MODE_0}, {959, 209, 34, MODE_0, 100, 50 + 10, MODE_0, MODE_0}, {800, 224, 23, MODE_0, 100, 7, MODE_0, MODE_0}};

        }
        break;
      }
      case 20: {
        if (spawnData == null) {
          spawnData = new short[][] {{ 0, 288, 9, MODE_0, 19, MODE_1, MODE_0, MODE_0}, {288, 288, 9, MODE_0, 21, 0, MODE_0, MODE_0}, {95, 236, 26, MODE_0, 100, 60, MODE_0, MODE_0}, {145, 236, 28, MODE_0, 100, 60, MODE_0, MODE_0}, {190, 236, 29, MODE_0, 100, 7, MODE_0, MODE_0}};
        }
        break;
      }
      case 21: {
        if (spawnData == null) {
          // Row 1, of kind 39, is the sprite that recordKeyInput sets to state 0 when keySequenceA
          // matches.
          spawnData = new short[][] {{ 100, 288, 35, MODE_1, 1, 20, MODE_0, MODE_0}, {288, 320, 39, MODE_1, 22, MODE_1, MODE_0, MODE_1}, {170, 288, 37, MODE_1, 1, 20, MODE_0, MODE_0}, {240, 288, 38, MODE_1, 1, 20, MODE_0, MODE_0}, {0, 288, 9, MODE_0, 20, MODE_0, MODE_0, MODE_0}};
        }
        break;
      }
      case 22: {
        if (spawnData == null) {
          spawnData = new short[][] {{ 0, 288, 9, MODE_0, 21, MODE_1, MODE_0, MODE_0}, {288, 288, 9, MODE_0, 23, MODE_0, MODE_0, MODE_0}, {75, 236, 29, MODE_0, 100, 60, MODE_0, MODE_0}, {125, 236, 28, MODE_0, 100, 60, MODE_0, MODE_0}, {170, 236, 26, MODE_0, 100, 7, MODE_0, MODE_0}, {215, 236, 27, MODE_0, 100, 7, MODE_0, MODE_0}};
        }
        break;
      }
      case 23: {
        if (spawnData == null) {
          // Row 1, of kind 39, is the sprite that recordKeyInput sets to state 0 when keySequenceB
          // matches.
          spawnData = new short[][] {{ 100, 268, 40, MODE_1, 1, 20, MODE_0, MODE_0}, {288, 320, 39, MODE_1, 24, MODE_1, MODE_0, MODE_1}, {-100, 288, 37, MODE_1, 1, 20, MODE_0, MODE_0}, {-100, 288, 35, MODE_1, 1, 20, MODE_0, MODE_0}, {-100, 288, 36, MODE_1, 1, 20, MODE_0, MODE_0}, {-100, 288, 38, MODE_1, 1, 20, MODE_0, MODE_0}, {0, 288, 9, MODE_0, 22, MODE_0, MODE_0, MODE_0}};
        }
        break;
      }
      case 24: {
        if (spawnData == null) {
          spawnData = new short[][] {{ 0, 288, 9, MODE_0, 23, MODE_1, MODE_0, MODE_0}, {288, 288, 9, MODE_0, 25, MODE_0, MODE_0, MODE_0}, {75, 236, 27, MODE_0, 100, 60, MODE_0, MODE_0}, {125, 200, 28, MODE_0, 100, 60, MODE_0, MODE_0}, {170, 236, 26, MODE_0, 100, 7, MODE_0, MODE_0}, {215, 200, 29, MODE_0, 100, 7, MODE_0, MODE_0}, {260, 236, 27, MODE_0, 100, 7, MODE_0, MODE_0}};

        }
        break;
      }
      case 25: {
        if (spawnData == null) {
          // Row 1, of kind 39, is the sprite that recordKeyInput sets to state 0 when keySequenceC
          // matches.
          spawnData = new short[][] {{ 224, 320, 9, MODE_0, 24, MODE_0, MODE_0, MODE_0}, {352, 353, 39, MODE_0, 26, MODE_1, MODE_0, MODE_1}, {111, 39, 3, MODE_0, 100, 7, MODE_0, MODE_0}, {146, 39, 3, MODE_0, 100, 7, MODE_0, MODE_0}, {180, 39, 3, MODE_0, 100, 7, MODE_0, MODE_0}, {383, 125, 3, MODE_0, 100, 7, MODE_0, MODE_0}, {412, 125, 3, MODE_0, 100, 7, MODE_0, MODE_0}, {358, 125, 3, MODE_0, 100, 7, MODE_0, MODE_0}, {439, 125, 3, MODE_0, 100, 7, MODE_0, MODE_0}, {103, 438, 3, MODE_0, 100, 7, MODE_0, MODE_0}, {127, 465, 3, MODE_0, 100, 7, MODE_0, MODE_0}, {145, 496, 3, MODE_0, 100, 7, MODE_0, MODE_0}, {467, 468, 3, MODE_0, 100, 7, MODE_0, MODE_0}, {469, 501, 3, MODE_0, 100, 7, MODE_0, MODE_0}, {470, 531, 3, MODE_0, 100, 7, MODE_0, MODE_0}, {396, 51, 10, MODE_0, 100, 7, MODE_0, MODE_0}, {100, 529, 10, MODE_0, 100, 50, MODE_0, MODE_0}, {538, 559, 10, MODE_0, 100, 50, MODE_0, MODE_0}, {342, 416, 37, MODE_1, 1, 20, MODE_0, MODE_0}, {291, 321, 36, MODE_1, 1, 20, MODE_0, MODE_0}, {320, 192, 36, MODE_1, 1, 20, MODE_0, MODE_0}, {264, 192, 38, MODE_1, 1, 20, MODE_0, MODE_0}, {270, 416, 35, MODE_1, 1, 20, MODE_0, MODE_0}};

        }
        break;
      }
      case 26: {
        if (spawnData == null) {
          spawnData = new short[][] {{ 0, 272, 9, MODE_0, 25, MODE_1, MODE_0, MODE_0}, {288, 272, 9, MODE_0, 27, MODE_0, MODE_0, MODE_0}, {95, 236, 3, MODE_0, 100, 60, MODE_0, MODE_0}, {135, 236, 3, MODE_0, 100, 60, MODE_0, MODE_0}, {175, 236, 3, MODE_0, 100, 7, MODE_0, MODE_0}, {215, 236, 3, MODE_0, 100, 7, MODE_0, MODE_0}, {255, 236, 3, MODE_0, 100, 7, MODE_0, MODE_0}, {143, 272, 34, MODE_0, 27, MODE_1, MODE_0, MODE_0}};

        }
        break;
      }
      case 27: {
        if (spawnData == null) {
          spawnData = new short[][] {{ 0, 160, 9, MODE_0, 26, MODE_0, MODE_0, MODE_0}, {1488, 176, 9, MODE_0, 28, MODE_1, MODE_0, MODE_0}, {238, 169, 20, MODE_0, 300, MODE_1, MODE_0, MODE_0}, {606, 187, 20, MODE_0, 200, MODE_1, MODE_0, MODE_0}, {1251, 198, 20, MODE_0, 200, MODE_1, MODE_0, MODE_0}, {60, 152, 4, MODE_0, 27, MODE_1, MODE_0, MODE_0}, {198, 201, 3, MODE_0, 27, MODE_1, MODE_0, MODE_0}, {256, 201, 3, MODE_0, 27, MODE_1, MODE_0, MODE_0}, {316, 200, 3, MODE_0, 27, MODE_1, MODE_0, MODE_0}, {785, 102, 3, MODE_0, 27, MODE_1, MODE_0, MODE_0}, {786, 137, 3, MODE_0, 27, MODE_1, MODE_0, MODE_0}, {786, 175, 3, MODE_0, 27, MODE_1, MODE_0, MODE_0}, {1082, 198, 12, MODE_0, 27, MODE_1, MODE_0, MODE_0}, {940, 208, 12, MODE_0, 27, MODE_1, MODE_0, MODE_0}, {789, 196, 12, MODE_0, 27, MODE_1, MODE_0, MODE_0}, {329, 112, 19, MODE_0, 27, MODE_1, MODE_0, MODE_0}, {850, 125, 19, MODE_0, 27, MODE_1, MODE_0, MODE_0}, {1216, 142, 19, MODE_0, 27, MODE_1, MODE_0, MODE_0}, {1260, 148, 5, MODE_0, 27, MODE_1, MODE_0, MODE_0}, {1259, 114, 6, MODE_0, 27, MODE_1, MODE_0, MODE_0}, {611, 132, 7, MODE_0, 27, MODE_1, MODE_0, MODE_0}, {687, 134, 8, MODE_0, 27, MODE_1, MODE_0, MODE_0}, {183, 123, 3, MODE_0, 27, MODE_1, MODE_0, MODE_0}, {248, 125, 3, MODE_0, 27, MODE_1, MODE_0, MODE_0}, {306, 126, 3, MODE_0, 27, MODE_1, MODE_0, MODE_0}, {368, 125, 3, MODE_0, 27, MODE_1, MODE_0, MODE_0}, {548, 133, 3, MODE_0, 27, MODE_1, MODE_0, MODE_0}};

        }
        break;
      }
      case 28: {
        if (spawnData == null) {
          // World 28 copies its rows from view.spriteTable into fresh arrays, so MapLayout.spawnAt
          // never receives the table's own rows. Each row must have at least eight entries; any
          // further entries are ignored.
          spawnData = new short[view.spriteTable.length][8];
          for (int i = 0; i < spawnData.length; i++) {
            for (int j = 0; j < spawnData[i].length; j++) {
              spawnData[i][j] = view.spriteTable[i][j];
            }
          }
        }
        break;
      }
      case 29: {
        if (spawnData == null) {
          spawnData = new short[][] {{ 0, 273, 9, MODE_0, 28, MODE_0, MODE_0, MODE_0}, {288, 208, 9, MODE_0, 30, MODE_1, MODE_0, MODE_0}, {159, 244, 5, MODE_0, 100, MODE_1, MODE_0, MODE_0}, {98, 244, 6, MODE_0, 100, MODE_1, MODE_0, MODE_0}};

        }
        break;
      }
      case 30: {
        if (spawnData == null) {
          // World 30 holds the only kind-41 row among these literal tables, the sprite handled by
          // the kind-41 checks in resolveCollisions. respawnOffscreenSprites skips this world.
          spawnData = new short[][] {{ 0, 272, 9, MODE_0, 29, MODE_1, MODE_0, MODE_0}, {170, 272, 41, MODE_0, 0, 30, MODE_0, MODE_0}, {150, 272, 1, MODE_0, 100, 3, MODE_0, MODE_0}, {-129, 304, 10, MODE_0, 100, 3, 1, MODE_0}, {-129, 304, 10, MODE_0, 100, 3, 1, MODE_0}};

        }
        break;
      }
    }
    // Each MapLayout gets its row and that row's index, so a sprite's position in sprites equals
    // its row number.
    if (spawnData != null) {
      sprites = new MapLayout[spawnData.length];
      for (int i = 0; i < spawnData.length; i++) {
        sprites[i] = new MapLayout(this);
        sprites[i].spawnAt(spawnData[i], i);
      }
    }
    // Dropping the table here means each call rebuilds it from the literals, or from
    // view.spriteTable for world 28.
    spawnData = null;
  }

  /**
   * Returns the index of the sprite with the smallest posY, or -1 when no sprite is above 1440 or
   * the array is empty. Ties keep the lower index because the test is strict. Example: posY values
   * {300, 120, 120} give 1.
   */
  public static byte topmostSprite() {
    byte idx = -1;
    int best = 1440;
    for (int i = 0; i < sprites.length; i++) {
      if (sprites[i].posY < best) {
        best = sprites[i].posY;
        idx = (byte) i;
      }
    }
    return idx;
  }

  /**
   * Each entry is {x, y, frame, kind, flip, ...}, with the layer in its last slot. Every call
   * draws the current frame and advances it, and most kinds drop the entry after their last frame.
   * Each removal inside the loop is followed by i--, so the next entry is not skipped.
   */
  public static final void drawAnimations(Graphics graphics) {
    for (int i = 0; i < animations.size(); i++) {
      int[] item = (int[]) animations.elementAt(i);
      int imageId = -1;
      byte[] data = null;
      switch (item[3]) {
        case 0: {
          // Kind 0 plays five rectangles of image 13 in order, with small per-frame steps.
          frameRects = new byte[][] {{0, 0, 9, 8}, {9, 0, 9, 8}, {18, 0, 11, 7}, {29, 0, 8, 8}, {37, 1, 9, 6}};
          data = new byte[] {0, 1, 2, 3, 4};
          offsetX = mirrorOffsetX = new byte[] {MODE_0, MODE_0, MODE_1, MODE_1, MODE_0};
          offsetY = new byte[] {MODE_0, MODE_0, -1, MODE_0, -1};
          imageId = 13;
          break;
        }
        case 1: {
          // Kind 1 draws image 23 twice, 4 px apart, with transforms 0 and 1, for 10 frames. It
          // removes itself here rather than through the shared code below.
          SpriteRenderer.addImage(23, item[0], item[1], 36, MODE_0, 30);
          SpriteRenderer.addImage(23, item[0] + 4, item[1], 36, MODE_1, 30);
          if (++item[2] >= 10) {
            animations.removeElementAt(i);
            i--;
          }
          break;
        }
        case MODE_2: {
          frameRects = new byte[][] {{0, 13, 50, 48}, {50, 0, 68, 61}};
          data = new byte[] {MODE_0, MODE_1};
          offsetX = mirrorOffsetX = new byte[] {MODE_0, -9};
          offsetY = new byte[] {MODE_0, 7};
          imageId = 66;
          break;
        }
        case 3: {
          data = new byte[] {MODE_0, MODE_1, MODE_2};
          // Kind 3 shows three 30 x 5 strips of image 12, at source y 0, 5 and 10, one per frame.
          SpriteRenderer.addImageRegion(12, item[0], item[1], MODE_0, 5 * data[item[2]], 30, 5, 36, MODE_0, 200);
          break;
        }
        case 4: {
          // Kind 4 plays six rectangles of image 29.
          frameRects = new byte[][] {{1, 21, 41, 54}, {42, 14, 54, 61}, {0, 75, 54, 77}, {54, 75, 53, 74}, {96, 0, 55, 75}, {107, 75, 58, 78}};
          data = new byte[] {MODE_0, MODE_1, MODE_2, 3, 4, 5};
          offsetX = mirrorOffsetX = new byte[] {MODE_0, -6, MODE_1, MODE_0, -MODE_1, -MODE_1};
          offsetY = new byte[] {MODE_0, MODE_0, MODE_0, MODE_0, MODE_0, MODE_0};
          imageId = 29;
          break;
        }
        case 5: {
          data = new byte[] {MODE_0, MODE_1, MODE_2, MODE_1, MODE_0, MODE_1, MODE_0, MODE_1, MODE_2, MODE_1, MODE_0, MODE_1};
          // Kind 5 runs 12 frames and skips drawing on frames 0, 4 and 8, which makes it blink.
          // Each frame it does show draws image 35 plus a copy 11 px lower with transform 2.
          if (item[2] % 4 != MODE_0) {
            SpriteRenderer.addImage(35, item[0], item[1], 36, MODE_0, 100);
            SpriteRenderer.addImage(35, item[0], item[1] + 11, 36, MODE_2, 100);
          }
          break;
        }
        case 6: {
          data = new byte[] {MODE_0, MODE_0, MODE_1, MODE_1};
          offsetX = mirrorOffsetX = new byte[] {MODE_0, MODE_0, -17, -17};
          offsetY = new byte[] {MODE_0, MODE_0, 4, 4};
          // Kind 6 runs four frames: two of character kind 0, then two of kind 1 moved 17 px left
          // and 4 px down. The mirrored copy goes the frameSizes width + 4 further right. Example
          // for frame 2: the first copy lands at x - 17 and the second at x + 47 + 4 - 17 = x +
          // 34.
          drawCharacter(item[0] + offsetX[item[2]], item[1] + offsetY[item[2]], data[item[2]], false);
          drawCharacter(item[0] + frameSizes[data[item[2]]][0] + 4 + offsetX[item[2]], item[1] + offsetY[item[2]], data[item[2]], true);
          break;
        }
        case 7: {
          frameRects = new byte[][] {{0, 0, 15, 18}, {15, 0, 16, 18}};
          data = new byte[] {MODE_0, MODE_1};
          // Kind 7 alternates two rectangles of image 10, one per frame, with no offsets.
          SpriteRenderer.addImageBytes(10, item[0], item[1], frameRects[item[2]], 36, MODE_0, 200);
          break;
        }
        case 8: {
          data = new byte[] {6, 6, MODE_2, MODE_2, MODE_1, MODE_1, MODE_0, MODE_0};
          offsetX = mirrorOffsetX = new byte[] {-23, -23, -24, -24, -17, -17, MODE_0, MODE_0};
          // Kind 8 plays character kinds 6, 2, 1 and 0 for two frames each. Its offsets are fixed
          // per frame and are not added to the entry.
          offsetY = new byte[] {52, 52, 49, 49, 5, 5, MODE_0, MODE_0};
          drawCharacter(item[0] + offsetX[item[2]], item[1] + offsetY[item[2]], data[item[2]], false);
          drawCharacter(item[0] + frameSizes[data[item[2]]][0] + 4 + offsetX[item[2]], item[1] + offsetY[item[2]], data[item[2]], true);
          break;
        }
        case 9: {
          data = new byte[] {MODE_0, MODE_1, MODE_2, 3, 4};
          offsetX = mirrorOffsetX = new byte[] {MODE_0, -3, -MODE_2, -8, -11};
          offsetY = new byte[] {MODE_0, 14, -MODE_2, 9, 10};
          // Kind 9 draws a whole image per frame, ids 14 to 18, shifted by that frame's offsets.
          // The offsets are applied afresh each frame rather than added to the entry.
          SpriteRenderer.addImage(14 + data[item[2]], item[0] + offsetX[item[2]], item[1] + offsetY[item[2]], 36, MODE_0, 200);
          break;
        }
        case 10: {
          data = new byte[] {MODE_0, MODE_1, MODE_2};
          offsetX = mirrorOffsetX = new byte[] {MODE_0, -MODE_1, MODE_1};
          offsetY = new byte[] {MODE_0, MODE_1, 5};
          // Kind 10 does the same with image ids 19 to 21 over three frames.
          SpriteRenderer.addImage(19 + data[item[2]], item[0] + offsetX[item[2]], item[1] + offsetY[item[2]], 36, MODE_0, 200);
          break;
        }
        case 11: {
          frameRects = new byte[][] {{0, 0, 9, 11}, {9, 0, 10, 11}, {0, 11, 10, 9}, {10, 11, 6, 6}};
          data = new byte[] {MODE_0, MODE_1, MODE_2};
          offsetX = mirrorOffsetX = new byte[] {MODE_0, -16, -26};
          offsetY = new byte[] {MODE_0, 16, 11};
          // Kind 11 sets frameRects to its four-rectangle table just before drawSpecialSprite
          // reads it, and always draws mirrored.
          drawSpecialSprite(item[0] + offsetX[item[2]], item[1] + offsetY[item[2]], data[item[2]], true);
          break;
        }
        case 12: {
          SpriteRenderer.addImage(77, item[0], item[1], 36, item[4] == MODE_0 ? MODE_0 : MODE_1, 30);
          if (++item[2] >= 10) {
            animations.removeElementAt(i);
            i--;
            // Kind 12 lasts 10 frames and, when it ends, sets the second entry of
            // AnimationState.played to 1.
            AnimationState.played[1] = MODE_1;
          }
          break;
        }

        case 13: {
          // Kind 13 plays five rectangles of image 85, and when it ends it marks a cell of the
          // sprite recorded in the entry.
          frameRects = new byte[][] {{20, 15, 15, 9}, {0, 1, 19, 23}, {36, 2, 15, 22}, {65, 0, 12, 24}, {52, 6, 13, 18}};
          data = new byte[] {MODE_0, MODE_1, MODE_2, 3, 4};
          offsetX = mirrorOffsetX = new byte[] {MODE_0, -MODE_2, -MODE_1, MODE_0, MODE_0};
          offsetY = new byte[] {MODE_0, MODE_0, MODE_0, MODE_0, MODE_0};
          imageId = 85;
          break;
        }
        case 14: {
          // Kind 14 plays three rectangles of image 95.
          frameRects = new byte[][] {{0, 24, 31, 30}, {31, 0, 53, 54}, {85, 26, 55, 28}};
          data = new byte[] {MODE_0, MODE_1, MODE_2};
          offsetX = mirrorOffsetX = new byte[] {MODE_0, -12, -MODE_2};
          offsetY = new byte[] {MODE_0, MODE_0, MODE_0};
          imageId = 95;
          break;
        }

      }
      if ((item[3] != 11) && (item[3] != 10) && (item[3] != 9) && (item[3] != 8) && (item[3] != 6) && (item[3] != 3) && (item[3] != 7) && (item[3] != 5) && (item[3] != 12) && (item[3] != 1)) {
        // Shared drawing path for kinds 0, 2, 4, 13 and 14. The offsets are added into the entry
        // itself, so each frame's offset is a step from the previous frame's position. Example for
        // kind 2: frame 0 stays put, and frame 1 moves 9 px left and 7 px down.
        SpriteRenderer.addImageBytes(imageId, item[0] += item[4] == MODE_0 ? offsetX[item[2]] : mirrorOffsetX[item[2]], item[1] += offsetY[item[2]], frameRects[data[item[2]]], 0x20 | 4, item[4] == MODE_0 ? MODE_0 : MODE_1, item[10]);
      }
      // Kinds 1 and 12 advance their frame counters in their own cases. Every other kind is
      // dropped once its counter reaches the length of its data.
      if ((item[3] != MODE_1) && (item[3] != 12) && (++item[2] == data.length)) {
        if (item[3] == 13) {
          // sprites must still have an entry at index item[5] when a kind-13 animation finishes.
          sprites[item[5]].chainLinks[item[6]][MODE_0] = 1;
        }
        animations.removeElementAt(i);
        i--;
      }
    }
  }

  /**
   * Draws character pieces from image 31, with rectangles from iconFrames, using the same
   * five-byte group format as drawPiece. Flipping XORs the transform with 1 and takes x from the
   * fourth byte. Example: kind 2 flipped draws rect 2 at (x, y - 23) and rect 7 at (x + 38, y).
   */
  public static void drawCharacter(int x, int y, int kind, boolean flip) {
    byte[] data = null;
    switch (kind) {
      case 0: {
        data = new byte[] {MODE_0, MODE_0, MODE_0, MODE_0, MODE_0};
        break;
      }
      case MODE_1: {
        data = new byte[] {MODE_1, MODE_0, MODE_0, MODE_0, MODE_0};
        break;
      }
      case MODE_2: {
        data = new byte[] {MODE_2, MODE_2, -23, MODE_0, MODE_0, 7, MODE_0, MODE_0, 38, MODE_0};
        break;
      }
      case 3: {
        data = new byte[] {3, 4, -57, MODE_0, MODE_0, 8, MODE_0, MODE_0, 40, MODE_0};
        break;
      }
      case 4: {
        data = new byte[] {4, MODE_1, -46, MODE_0, MODE_0, 8, MODE_0, MODE_0, 37, MODE_0};
        break;
      }
      case 5: {
        data = new byte[] {MODE_2, 5, -37, MODE_0, MODE_0, 8, MODE_0, MODE_0, 37, MODE_0};
        break;
      }
      case 6: {
        data = new byte[] {MODE_1, 6, -49, MODE_0, MODE_0, 8, MODE_0, MODE_0, 32, MODE_0};
        break;
      }
      case 7: {
        data = new byte[] {3, MODE_0, -47, MODE_0, MODE_0, 8, MODE_0, MODE_0, 36, MODE_0};
        break;
      }
      case 8: {
        data = new byte[] {9, MODE_0, MODE_0, MODE_0, MODE_0};
        break;
      }
      case 9: {
        data = new byte[] {4, MODE_1, -40, MODE_0, MODE_0, 8, MODE_0, MODE_0, 37, MODE_0};
        break;
      }
      case 10: {
        data = new byte[] {5, 5, -49, MODE_0, MODE_0, 8, MODE_0, MODE_0, 38, MODE_0};
        break;
      }
      case 11: {
        data = new byte[] {6, MODE_0, -41, 3, MODE_0, 8, MODE_2, MODE_0, MODE_0, MODE_0};
        break;
      }
    }
    // A kind outside 0 to 11 leaves data null, and this loop throws NullPointerException.
    for (int i = 0; i < data.length; i += 5) {
      SpriteRenderer.addImageShorts(31, x + data[i + (flip ? 3 : MODE_1)], y + data[i + MODE_2], iconFrames[data[i]], 36, flip ? (byte) (data[i + 4] ^ MODE_1) : data[i + 4], 129);
    }
  }

  /**
   * Uses the same layout as drawCharacter but draws from image 72 with rectangles from frameRects.
   * Animation kind 11 calls it right after setting a four-rectangle table, and the rect indices
   * here stay within 0 to 3.
   */
  public static void drawSpecialSprite(int x, int y, int kind, boolean flip) {
    byte[] data = null;
    switch (kind) {
      case 0: {
        data = new byte[] {MODE_1, MODE_0, -28, 40, MODE_0, MODE_2, 3, -19, 37, MODE_0, MODE_1, 6, -17, 34, MODE_0, 3, 7, -11, 37, MODE_0, MODE_1, 9, MODE_0, 31, MODE_0, MODE_1, 16, -24, 24, MODE_0, MODE_0, 26, -24, 15, MODE_0, MODE_1, 26, -15, 14, MODE_0, 3, 19, -18, 25, MODE_0, MODE_2, 25, -9, 15, MODE_0, MODE_0, 19, -7, 22, MODE_0, MODE_1, 40, -27, MODE_0, MODE_0, MODE_2, 39, -19, MODE_1, MODE_0, MODE_0, 38, -4, 3, MODE_0};
        break;
      }
      case MODE_1: {
        data = new byte[] {MODE_1, MODE_0, -58, 73, MODE_0, MODE_0, 13, -41, 61, MODE_0, MODE_2, 22, -44, 51, MODE_0, 3, 15, -35, 62, MODE_0, MODE_0, 23, -31, 51, MODE_0, MODE_1, 11, -22, 62, MODE_0, MODE_2, 22, -20, 51, MODE_0, MODE_0, 16, -10, 58, MODE_0, MODE_1, 42, -35, 31, MODE_0, MODE_0, 57, -45, 17, MODE_0, MODE_2, 73, -51, MODE_0, MODE_0, 3, 65, -42, 12, MODE_0, MODE_0, 64, -31, 10, MODE_0, MODE_2, 64, -17, 9, MODE_0, MODE_1, 46, -17, 27, MODE_0, MODE_0, 59, MODE_0, 15, MODE_0};
        break;
      }
      case MODE_2: {
        data = new byte[] {MODE_0, MODE_0, -44, 94, MODE_0, MODE_1, 15, -18, 78, MODE_0, MODE_2, 25, MODE_0, 68, MODE_0, 3, 32, -14, 65, MODE_0, MODE_0, 87, -43, 7, MODE_0, MODE_1, 93, -34, MODE_0, MODE_0, MODE_2, 85, -23, 8, MODE_0, 3, 79, -14, 18, MODE_0};
        break;
      }
    }
    for (int i = 0; i < data.length; i += 5) {
      SpriteRenderer.addImageBytes(72, x + data[i + (flip ? 3 : MODE_1)], y + data[i + MODE_2], frameRects[data[i]], 36, flip ? (byte) (data[i + 4] ^ MODE_1) : data[i + 4], 129);
    }
  }

  /**
   * Only worlds 1 and 2 have an end test here.
   */
  public void checkWorldEnd() {
    switch (world) {
      case MODE_1: {
        // Both tests must pass: the player's right edge plus his width reaches the view's right
        // edge and the map width (tileWidth x columns), which is where moveBy stops him. Example:
        // 100 columns of 16 px end world 1 at hero.posX >= 1578.
        if ((hero.posX + 2 * hero.width) >= (MapRenderer.cameraX + 240))
          if ((hero.posX + 2 * hero.width) >= (view.tileWidth * view.mapSize[0])) {
            world++;
            AnimationState.setScreen((byte) 15);
          }
        break;
      }
      case MODE_2: {
        // World 2 ends at a fixed 2400 px. For a hero 20 px wide, that is posX 2370 or more.
        if ((hero.posX + hero.width + 10) >= 2400) {
          world++;
          AnimationState.setScreen((byte) 15);
        }
        break;
      }
    }
  }

  /**
   * Stores one puzzle code at inputCount and advances it. In worlds 21, 23 and 25, once the count
   * reaches the sequence length, inputCount is recounted as the number of matching positions,
   * which also becomes the next write position. Example in world 21 with keys {0, 3, 3}: two
   * positions match, inputCount becomes 2, and the next code overwrites slot 2 and triggers the
   * check again.
   */
  public void recordKeyInput(byte kind) {
    switch (kind) {
      case 35: {
        inputKeys[inputCount] = MODE_0;
        break;
      }

      case 36: {
        inputKeys[inputCount] = MODE_1;
        break;
      }

      case 37: {
        inputKeys[inputCount] = MODE_2;
        break;
      }

      case 38: {
        inputKeys[inputCount] = 3;
        break;
      }

    }
    inputCount++;
    if ((world == 21) && (inputCount == 3)) {

      inputCount = 0;
      for (int i = 0; i < keySequenceA.length; i++) {
        if (inputKeys[i] == keySequenceA[i]) {
          inputCount++;
        }
      }
      if (inputCount == 3) {
        // A full match sets sprites[1], that world's kind-39 row, to state 0.
        sprites[1].setState((byte) 0);

      }

    }
    if ((world == 23) && (inputCount == 4)) {

      inputCount = 0;
      for (int i = 0; i < keySequenceB.length; i++) {
        if (inputKeys[i] == keySequenceB[i]) {
          inputCount++;
        }
      }
      if (inputCount == 4) {
        sprites[1].setState((byte) 0);

      }


    }

    if ((world == 25) && (inputCount == 5)) {

      inputCount = 0;
      for (int i = 0; i < keySequenceC.length; i++) {
        if (inputKeys[i] == keySequenceC[i]) {
          inputCount++;
        }
      }
      if (inputCount == 5) {
        sprites[1].setState((byte) 0);

      }

    }

  }

  /**
   * Layout is {x, y, 0, kind, flip, e, f, 50, 30, 0xFFFFFF, layer}: position, a frame counter
   * starting at 0, kind, flip, extra values e and f (sprite and cell for kind 13), and the layer
   * passed as the last draw argument.
   */
  public final static void addAnimation(int x, int y, int kind, int flip, int e, int f, int layer) {
    animations.addElement(new int[] {
        x, y, MODE_0, kind, flip, e, f, 50, 30, 16777215, layer
    });
  }

  public static void drawSprite(int imageId, int x, int y, byte[] frame, int layer) {
    SpriteRenderer.addImageBytes(imageId, x, y, frame, 36, MODE_0, layer);
  }

  /**
   * Draws right to left. The ones digit goes at x, and each higher digit goes one frame width plus
   * gap further left. Example: 42 with the 11-wide digitFrames and gap 2 puts "2" at x and "4" at
   * x - 13. A value of 0 draws one digit. value must be non-negative, because a negative remainder
   * indexes outside rects.
   */
  public static void drawNumberDigits(int value, int x, int y, byte[][] rects, int imageId, int gap, int layer) {
    drawSprite(imageId, x, y, rects[value % 10], layer);
    if (value / 10 > MODE_0) {
      // The recursion depth equals the number of digits. Each call moves left by the width of the
      // digit it just drew, so digits of different widths still line up.
      drawNumberDigits(value / 10, x - rects[value % 10][MODE_2] - gap, y, rects, imageId, gap, layer);
    }
  }

  /**
   * Deletes the whole save store. If the store does not exist, the exception is printed and
   * ignored.
   */
  public void deleteSave() {
    try {
      RecordStore.deleteRecordStore("HJ");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Opens the save store and creates it empty when absent. A failure is printed and leaves store
   * unchanged.
   */
  private void openSave() {
    try {
      store = RecordStore.openRecordStore("HJ", true);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Replaces the save. The store is deleted and created again, so the one record added is the
   * first record of a fresh store, which loadGame reads as id 1. The finally block closes the
   * store even when addRecord throws, and that exception still reaches the caller.
   */
  public void saveGame() throws Exception {
    deleteSave();
    openSave();
    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    DataOutputStream dout = new DataOutputStream(bout);
    // Record layout, in order: world (1 byte), hero.health (2), hero.power (2), doorLink
    // (1), touchedDoor (1), points (4), stars (1), then one byte per achievement slot. With n slots
    // the record is 12 + n bytes, e.g. 15 slots give 27. loadGame must read the same fields in the
    // same order.
    dout.writeByte(world);
    dout.writeShort(hero.health);
    dout.writeShort(hero.power);
    dout.writeByte(doorLink);
    dout.writeByte(touchedDoor);
    dout.writeInt(points);
    dout.writeByte(stars);
    for (int i = MODE_0; i < state.achievements.length; i++) {
      dout.writeByte(state.achievements[i]);
    }
    // The record is complete once the last achievement byte has been written, so closing the
    // streams afterwards does not change gameData.
    byte[] gameData = bout.toByteArray();
    bout.close();
    dout.close();
    try {
      store.addRecord(gameData, 0, gameData.length);
    } finally {
      store.closeRecordStore();
    }
  }

  /**
   * Restores the fields written by saveGame. The two shorts go into savedHealth and savedPower, not
   * back into hero. When no save exists, openSave creates an empty store and getRecord(1) throws,
   * which ends in false. Fields read before a failure keep their new values, so a truncated record
   * leaves world and the fields after it partly overwritten.
   */
  public boolean loadGame() {
    openSave();
    try {
      // Record id 1 is the single record that saveGame writes into a fresh store.
      ByteArrayInputStream bin = new ByteArrayInputStream(store.getRecord(1));
      DataInputStream din = new DataInputStream(bin);
      // world is restored straight into the static field, so the following loadLevel steps use the
      // saved world.
      world = din.readByte();
      savedHealth = din.readShort();
      savedPower = din.readShort();
      doorLink = din.readByte();
      touchedDoor = din.readByte();
      points = din.readInt();
      stars = din.readByte();
      for (int i = MODE_0; i < state.achievements.length; i++) {
        state.achievements[i] = din.readByte();
      }
      bin.close();
      din.close();
      store.closeRecordStore();
      return true;
    } catch (Exception e) {
      // On failure the store is closed as well, and any error from closing is ignored.
      try {
        store.closeRecordStore();
      } catch (RecordStoreException ignore) {
      }
      e.printStackTrace();
    }
    return false;
  }

}
