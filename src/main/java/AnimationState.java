import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's Canvas. GameMIDlet's thread only calls repaint, so every frame's work runs in paint:
 * the counters, the screen of the moment, then the flush of SpriteRenderer's queue. Screen ids 7,
 * 8, 15, 16 and 61 to 63 are the ones the other files switch to; 1 (boot) and 3 (the ending) are
 * this class's own. The title view is screen 16 with world -1.
 */
public class AnimationState extends Canvas {
  static final byte BOOT = 1;
  static final byte ENDING = 3;

  static AnimationState instance;
  /**
   * screen, mode and levelId are one value under three names: setScreen writes all three, and
   * paint copies screen into the other two, since showStar writes screen alone.
   */
  static byte screen = BOOT;
  static byte mode = BOOT;
  static byte levelId = BOOT;
  /** Star index 0 to 2, from showStar. */
  static byte starIndex;
  /** Frames since the last screen change. */
  static int timer;
  /** Loading step on screen 15. */
  static int loadStep;
  /** Menu cursor on the title view. */
  static int menuIndex;
  static int offset;
  static int frame, frameCounter, animTick, blinkCounter;
  static boolean soundOn;
  /** Keeps the hero, with his health and power, through the next load. */
  static boolean resumed;
  static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
  static byte[] played = new byte[2];
  /** -1 while a slot is locked, 0 once unlocked. */
  byte[] achievements = new byte[15];

  GameScreen game;
  boolean hasSave;
  /** Set by Continue: the saved health and power go to the hero once the world is loaded. */
  boolean continuing;
  int noticeSlot = -1;
  int noticeTimer;

  public AnimationState() {
    instance = this;
    setFullScreenMode(true);
    for (int i = 0; i < achievements.length; i++) {
      achievements[i] = -1;
    }
    game = new GameScreen();
  }

  /**
   * Only records the new screen; a load on screen 15 runs over the next frames. A world change
   * from play (a well, a world edge, the boss) keeps the hero.
   */
  static void setScreen(byte s) {
    screen = mode = levelId = s;
    timer = 0;
    loadStep = 0;
    menuIndex = 0;
    if (s == 15) {
      resumed = true;
    }
  }

  void unlock(int slot) {
    noticeSlot = slot;
    noticeTimer = 20;
    try {
      game.saveGame();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  protected void paint(Graphics g) {
    g.setClip(0, 0, 240, 320);
    g.setColor(0);
    g.fillRect(0, 0, 240, 320);
    frame++;
    frameCounter++;
    animTick++;
    blinkCounter++;
    timer++;
    mode = levelId = screen;
    switch (screen) {
      case BOOT:
        try {
          new MusicPlayer();
        } catch (Exception e) {
          e.printStackTrace();
        }
        hasSave = game.loadGame();
        soundOn = true;
        toTitle();
        break;
      case 15:
        if (GameScreen.world > 30) {
          setScreen(ENDING);
          music();
          break;
        }
        game.loadLevel(loadStep++);
        text("Loading...", 160);
        if (loadStep > 11) {
          afterLoad();
        }
        break;
      case 7:
      case 16:
      case 62:
      case 63:
        game.updateGame();
        paintLevel(g);
        if (screen == 16 && GameScreen.world == -1) {
          String[] items = menu();
          for (int i = 0; i < items.length; i++) {
            text(i == menuIndex ? "> " + items[i] + " <" : items[i], 130 + 22 * i);
          }
        }
        if (noticeTimer > 0) {
          noticeTimer--;
          text("Achievement " + noticeSlot + " unlocked", 60);
        }
        if (screen == 8) {
          music();
        }
        break;
      case 61:
        paintLevel(g);
        text("Star " + (starIndex + 1) + " of 3", 120);
        if (timer > 15) {
          GameScreen.sprites[GameScreen.starSprite].setState((byte) 5);
          GameScreen.hero.inactive = false;
          setScreen((byte) 7);
        }
        break;
      case 8:
        text("Game over", 150);
        break;
      case ENDING:
        text("The end", 150);
        break;
    }
    flush(g);
  }

  private void paintLevel(Graphics g) {
    if (screen == 7 || screen == 16 || screen == 61 || screen == 62 || screen == 63) {
      game.paintFrame(g);
      if (game.view.pulseActive) {
        game.view.drawPulse();
      }
    }
  }

  /**
   * Queues a line of text centred at screen y, above the title's letterbox and below the pulse.
   */
  private static void text(String s, int y) {
    SpriteRenderer.addText(SpriteRenderer.TEXT_KIND, s, MapRenderer.cameraX + 120, MapRenderer.cameraY + y,
        Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, 5000);
  }

  private String[] menu() {
    String sound = soundOn ? "Sound: on" : "Sound: off";
    return hasSave ? new String[] {"Continue", "New game", sound, "Exit"} : new String[] {"New game", sound, "Exit"};
  }

  protected void keyPressed(int keyCode) {
    if (screen == 8 || screen == ENDING) {
      toTitle();
    } else if (screen == 16 && GameScreen.world == -1) {
      String[] items = menu();
      if (keyCode == -1 || keyCode == '2') {
        menuIndex = (menuIndex + items.length - 1) % items.length;
      } else if (keyCode == -2 || keyCode == '8') {
        menuIndex = (menuIndex + 1) % items.length;
      } else if (keyCode == -5 || keyCode == '5') {
        runItem(items[menuIndex]);
      }
    } else {
      game.keyPressed(keyCode);
    }
  }

  protected void keyReleased(int keyCode) {
    if (GameScreen.hero != null && GameScreen.world != -1) {
      game.keyReleased(keyCode);
    }
  }

  private void runItem(String item) {
    if (item.equals("Continue")) {
      if (game.loadGame()) {
        continuing = true;
        GameScreen.previousWorld = -1;
        load(GameScreen.world, true);
      }
    } else if (item.equals("New game")) {
      GameScreen.projectiles.removeAllElements();
      GameScreen.pendingEffects.removeAllElements();
      loadFresh((byte) 0);
    } else if (item.equals("Exit")) {
      try {
        MusicPlayer.closeAll();
      } catch (Exception e) {
      }
      GameMIDlet.exitApp();
    } else {
      soundOn = !soundOn;
      music();
    }
  }

  void toTitle() {
    loadFresh((byte) -1);
  }

  /** Loads the world for a fresh hero, with no well, points or stars from before. */
  private void loadFresh(byte world) {
    GameScreen.touchedDoor = GameScreen.doorLink = -1;
    game.points = 0;
    game.stars = 0;
    load(world, false);
  }

  private void load(byte world, boolean keepHero) {
    GameScreen.world = world;
    setScreen((byte) 15);
    resumed = keepHero;
  }

  /**
   * Runs once the four loading steps are done: starts the hero, picks the next screen, saves the
   * checkpoint and plays the music. A hero who came through a well rises out of the well whose
   * link id is GameScreen.doorLink and whose target is the old world (any target on Continue,
   * since the save keeps no old world).
   */
  void afterLoad() {
    GameInfo hero = GameScreen.hero;
    MapLayout well = null;
    for (int i = 0; GameScreen.world != -1 && i < GameScreen.sprites.length; i++) {
      MapLayout s = GameScreen.sprites[i];
      if ((s.kind == 9 || s.kind == 39) && GameScreen.doorLink != -1 && s.health == GameScreen.doorLink
          && (continuing || s.range == GameScreen.previousWorld)) {
        well = s;
      }
    }
    if (continuing) {
      continuing = false;
      if (game.savedHealth > 0) {
        hero.health = game.savedHealth;
      }
      hero.power = game.savedPower;
    }
    GameScreen.previousWorld = -1;
    if (GameScreen.world == -1) {
      hero.setAction((byte) 0);
      setScreen((byte) 16);
    } else if (well != null) {
      // As a hero who goes down a well: 8 px in (13 facing left). The well is 32 px high and
      // action 65 raises him 35 px, so he rises from 3 px below its foot onto its top.
      hero.posX = well.posX + (hero.facingLeft ? 13 : 8);
      hero.posY = well.posY + 3;
      hero.setAction((byte) 65);
      setScreen((byte) 16);
    } else {
      GameScreen.doorLink = -1;
      hero.setAction((byte) 6);
      setScreen((byte) 7);
    }
    if (GameScreen.world >= 0) {
      // loadMap aimed the camera at where the hero was before; it starts on him instead.
      MapRenderer.setCameraPosition(Math.max(0, Math.min(hero.posX - 120, MapRenderer.mapSize[0] * 16 - 240)),
          hero.posY - 160);
      try {
        game.saveGame();
        hasSave = true;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    music();
  }

  /**
   * Plays the track of the current screen, or stops every track while the sound is off.
   */
  static void music() {
    try {
      if (!soundOn) {
        MusicPlayer.stopAll();
      } else if (screen == 8) {
        MusicPlayer.playTrack(1);
      } else if (GameScreen.world == -1) {
        MusicPlayer.playTrack(2);
      } else if (screen != ENDING) {
        MusicPlayer.playTrack(GameScreen.world == 30 ? 7 : 5);
      }
    } catch (Exception e) {
    }
  }

  /**
   * Draws the queued entries back to front by layer (a stable sort), then empties the queue.
   */
  static void flush(Graphics g) {
    int n = SpriteRenderer.queueSize;
    int[] q = SpriteRenderer.drawQueue;
    short[] z = SpriteRenderer.entryLayer;
    for (int i = 1; i < n; i++) {
      int e = q[i];
      int j = i - 1;
      while (j >= 0 && z[q[j]] > z[e]) {
        q[j + 1] = q[j];
        j--;
      }
      q[j + 1] = e;
    }
    for (int i = 0; i < n; i++) {
      SpriteRenderer.drawEntry(g, q[i]);
    }
    SpriteRenderer.queueSize = 0;
  }
}
