/*
 * Loads the game's images by index from PNG resources under /images/ and keeps each one cached
 * until it is cleared. Two cache slots are built by recolouring the palette of another image's PNG
 * bytes before decoding. Map tiles are kept apart in two pages of 120 and addressed by one
 * combined index. Drawing is deferred: the add methods write a shape, text or image region into
 * the parallel pool arrays at poolIndex, and advanceQueue appends that slot to drawQueue.
 * drawEntry later renders one slot, offset by MapRenderer's camera; the static initializer builds
 * the CRC table and allocates every pool before any of this runs.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteRenderer {
  /**
   * Slots per map-tile page. getMapTile splits a tile index by it, and drawRegion reads any image
   * index of 120 or more as a map tile instead of an IMAGE_NAMES entry.
   */
  public static final int PAGE_SIZE = 120;

  /**
   * Resource base names; a name's position is its cache slot and the value of its IMAGE_ constant.
   * loadImage turns "bg" into "/images/bg.png". Indexes run 0 to 101, so a new name needs a
   * constant with the next value.
   */
  public static final String[] IMAGE_NAMES = {
    "1",
    "2",
    "3",
    "4",
    "5",
    "6",
    "7",
    "8",
    "bg",
    "biggold",
    "boom",
    "box",
    "dust",
    "dust1",
    "eff11",
    "eff12",
    "eff13",
    "eff14",
    "eff15",
    "eff21",
    "eff22",
    "eff23",
    "enemy02",
    "gantan",
    "gdan",
    "gold",
    "guzhanshi",
    "hat",
    "hit01",
    "huo",
    "jineng",
    "ku",
    "logo",
    "monternet",
    "number",
    "pointer",
    "powerball",
    "role",
    "roleeff",
    "roleeff2",
    "shuteng2",
    "sp",
    "tishi",
    "ui",
    "yu",
    "zhi",
    "jing",
    "mogu",
    "mogu1",
    "mogu2",
    "cp",
    "lian",
    "logo1",
    "ri",
    "xy",
    "dy",
    "shouzhi",
    "zi",
    "juan1",
    "juan2",
    "juan3",
    "juan4",
    "logo2",
    "ri2",
    "yingzi",
    "x",
    "star",
    "hitbox",
    "qb",
    "num",
    "lf",
    "help",
    "shitou",
    "dialog",
    "d1",
    "sound",
    "open1",
    "open2",
    "open3",
    "open4",
    "menu1",
    "sjt1",
    "sjt2",
    "sjt3",
    "qiao",
    "huo1",
    "tz",
    "feimogu",
    "hua",
    "bigth",
    "sth",
    "ci",
    "cj",
    "xh",
    "sr",
    "shuihua",
    "shuihua1",
    "hua5",
    "fc",
    "fc1",
    "boss",
    "bosseff",
  };
  /**
   * Each IMAGE_ constant must equal the position of its name in IMAGE_NAMES, because getImage
   * indexes both imageCache and IMAGE_NAMES with it.
   */
  public static final byte IMAGE_1 = 0;

  public static final byte IMAGE_2 = 1;

  public static final byte IMAGE_3 = 2;

  public static final byte IMAGE_4 = 3;

  public static final byte IMAGE_5 = 4;

  public static final byte IMAGE_6 = 5;

  public static final byte IMAGE_7 = 6;

  public static final byte IMAGE_8 = 7;

  public static final byte IMAGE_BG = 8;

  public static final byte IMAGE_BIGGOLD = 9;

  public static final byte IMAGE_BOOM = 10;

  public static final byte IMAGE_BOX = 11;

  public static final byte IMAGE_DUST = 12;

  public static final byte IMAGE_DUST1 = 13;

  public static final byte IMAGE_EFF11 = 14;

  public static final byte IMAGE_EFF12 = 15;

  public static final byte IMAGE_EFF13 = 16;

  public static final byte IMAGE_EFF14 = 17;

  public static final byte IMAGE_EFF15 = 18;

  public static final byte IMAGE_EFF21 = 19;

  public static final byte IMAGE_EFF22 = 20;

  public static final byte IMAGE_EFF23 = 21;

  public static final byte IMAGE_ENEMY02 = 22;

  public static final byte IMAGE_GANTAN = 23;

  public static final byte IMAGE_GDAN = 24;

  public static final byte IMAGE_GOLD = 25;

  public static final byte IMAGE_GUZHANSHI = 26;

  public static final byte IMAGE_HAT = 27;

  public static final byte IMAGE_HIT01 = 28;

  public static final byte IMAGE_HUO = 29;

  public static final byte IMAGE_JINENG = 30;

  public static final byte IMAGE_KU = 31;

  public static final byte IMAGE_LOGO = 32;

  public static final byte IMAGE_MONTERNET = 33;

  public static final byte IMAGE_NUMBER = 34;

  public static final byte IMAGE_POINTER = 35;

  public static final byte IMAGE_POWERBALL = 36;

  public static final byte IMAGE_ROLE = 37;

  public static final byte IMAGE_ROLEEFF = 38;

  public static final byte IMAGE_ROLEEFF2 = 39;

  public static final byte IMAGE_SHUTENG2 = 40;

  public static final byte IMAGE_SP = 41;

  public static final byte IMAGE_TISHI = 42;

  public static final byte IMAGE_UI = 43;

  public static final byte IMAGE_YU = 44;

  public static final byte IMAGE_ZHI = 45;

  public static final byte IMAGE_JING = 46;

  public static final byte IMAGE_MOGU = 47;

  /**
   * getImage never loads a file for this slot or the next one: it builds both from the PNG of
   * index 47 with palette modes 0 and 1.
   */
  public static final byte IMAGE_MOGU1 = 48;

  public static final byte IMAGE_MOGU2 = 49;

  public static final byte IMAGE_CP = 50;

  public static final byte IMAGE_LIAN = 51;

  public static final byte IMAGE_LOGO1 = 52;

  public static final byte IMAGE_RI = 53;

  public static final byte IMAGE_XY = 54;

  public static final byte IMAGE_DY = 55;

  public static final byte IMAGE_SHOUZHI = 56;

  public static final byte IMAGE_ZI = 57;

  public static final byte IMAGE_JUAN1 = 58;

  public static final byte IMAGE_JUAN2 = 59;

  public static final byte IMAGE_JUAN3 = 60;

  public static final byte IMAGE_JUAN4 = 61;

  public static final byte IMAGE_LOGO2 = 62;

  public static final byte IMAGE_RI2 = 63;

  public static final byte IMAGE_YINGZI = 64;

  public static final byte IMAGE_X = 65;

  public static final byte IMAGE_STAR = 66;

  public static final byte IMAGE_HITBOX = 67;

  public static final byte IMAGE_QB = 68;

  public static final byte IMAGE_NUM = 69;

  public static final byte IMAGE_LF = 70;

  public static final byte IMAGE_HELP = 71;

  public static final byte IMAGE_SHITOU = 72;

  public static final byte IMAGE_DIALOG = 73;

  public static final byte IMAGE_D1 = 74;

  public static final byte IMAGE_SOUND = 75;

  public static final byte IMAGE_OPEN1 = 76;

  public static final byte IMAGE_OPEN2 = 77;

  public static final byte IMAGE_OPEN3 = 78;

  public static final byte IMAGE_OPEN4 = 79;

  public static final byte IMAGE_MENU1 = 80;

  public static final byte IMAGE_SJT1 = 81;

  public static final byte IMAGE_SJT2 = 82;

  public static final byte IMAGE_SJT3 = 83;

  public static final byte IMAGE_QIAO = 84;

  public static final byte IMAGE_HUO1 = 85;

  public static final byte IMAGE_TZ = 86;

  public static final byte IMAGE_FEIMOGU = 87;

  public static final byte IMAGE_HUA = 88;

  public static final byte IMAGE_BIGTH = 89;

  public static final byte IMAGE_STH = 90;

  public static final byte IMAGE_CI = 91;

  public static final byte IMAGE_CJ = 92;

  public static final byte IMAGE_XH = 93;

  public static final byte IMAGE_SR = 94;

  public static final byte IMAGE_SHUIHUA = 95;

  public static final byte IMAGE_SHUIHUA1 = 96;

  public static final byte IMAGE_HUA5 = 97;

  public static final byte IMAGE_FC = 98;

  public static final byte IMAGE_FC1 = 99;

  public static final byte IMAGE_BOSS = 100;

  public static final byte IMAGE_BOSSEFF = 101;

  /**
   * Equal to Graphics.TOP | Graphics.LEFT; BOTTOM_LEFT is BOTTOM | LEFT.
   */
  public static final int TOP_LEFT = 20;

  public static final int BOTTOM_LEFT = 36;

  /**
   * One slot per name, filled lazily by getImage; null means not loaded yet or the last load
   * failed, and the next getImage call tries again.
   */
  private static Image[] imageCache = new Image[IMAGE_NAMES.length];

  /**
   * Two tile pages, replaced as a whole by loadMapTiles and read by getMapTile.
   */
  private static Image[][] mapTiles = new Image[2][];

  /**
   * Game-level transform codes; drawRegion maps each onto a Sprite transform, and any other value,
   * 4 included, draws untransformed.
   */
  public static final byte TRANSFORM_NONE = 0;

  public static final byte TRANSFORM_FLIP_X = 1;

  public static final byte TRANSFORM_FLIP_Y = 2;

  public static final byte TRANSFORM_ROT180 = 3;

  public static final byte TRANSFORM_ROT90 = 5;

  public static final byte TRANSFORM_ROT270 = 6;

  /**
   * itemType values that choose drawEntry's branch; drawEntry has no case for 3 or 6, so entries
   * of those kinds draw nothing.
   */
  public static final byte ROUND_RECT_KIND = 0;
  public static final byte RECT_KIND = 1;

  public static final byte ARC_KIND = 2;
  public static final byte KIND_3 = 3;

  public static final byte TEXT_KIND = 4;
  public static final byte IMAGE_KIND = 5;
  public static final byte KIND_6 = 6;

  /**
   * CRC-32 lookup table for the reflected polynomial 0xEDB88320, used by crc32 to re-sign a
   * patched palette chunk.
   */
  static int[] crcTable;

  public static final int POOL_SIZE = 3000;

  static int poolIndex;
  public static int[] drawQueue;
  public static short queueSize;
  /**
   * One slot is spread across these parallel arrays. Which fields count depends on itemType, and a
   * slot keeps whatever earlier entries left in fields its current kind doesn't write; addShape,
   * for example, leaves the corner sizes as they were.
   */
  static short[] srcX;
  static short[] srcY;
  static short[] srcWidth;
  static short[] srcHeight;
  static short[] posX;
  static short[] posY;
  static short[] shapeWidth;
  static short[] shapeHeight;
  static short[] cornerWidth;
  static short[] cornerHeight;
  static short[] entryLayer;
  static short[] imageId;
  static int[] entryAnchor;
  static byte[] entryTransform;
  static boolean[] fillShape;
  static int[] entryColor;
  static String[] textItems;
  static byte[] itemType;

  /**
   * Bit positions for testBit, 0 being the lowest bit.
   */
  public static final byte BIT_15 = 15;
  public static final byte BIT_14 = 14;
  public static final byte BIT_13 = 13;
  public static final byte BIT_12 = 12;
  public static final byte BIT_11 = 11;
  public static final byte BIT_10 = 10;
  public static final byte BIT_9 = 9;
  public static final byte BIT_8 = 8;
  public static final byte BIT_7 = 7;
  public static final byte BIT_6 = 6;
  public static final byte BIT_5 = 5;
  public static final byte BIT_4 = 4;
  public static final byte BIT_3 = 3;
  public static final byte BIT_2 = 2;
  public static final byte BIT_1 = 1;
  public static final byte BIT_0 = 0;

  static {
    crcTable = new int[256];

    // Each byte value is shifted through eight steps, XORing in the polynomial whenever the low
    // bit falls out as 1; entry 0 stays 0 and entry 1 becomes 0x77073096.
    for (int i = 0; i < 256; i++) {
      int crVal = i;
      int j = 8;

      while (--j >= 0) {
        if ((crVal & 0x1) != 0) {
          crVal = 0xEDB88320 ^ (crVal >>> 1);
        } else {
          crVal >>>= 1;
        }
      }
      crcTable[i] = crVal;
    }

    poolIndex = 0;
    drawQueue = new int[POOL_SIZE];
    queueSize = 0;

    srcX = new short[POOL_SIZE];
    srcY = new short[POOL_SIZE];
    srcWidth = new short[POOL_SIZE];
    srcHeight = new short[POOL_SIZE];

    posX = new short[POOL_SIZE];
    posY = new short[POOL_SIZE];

    shapeWidth = new short[POOL_SIZE];
    shapeHeight = new short[POOL_SIZE];
    cornerWidth = new short[POOL_SIZE];
    cornerHeight = new short[POOL_SIZE];

    entryLayer = new short[POOL_SIZE];
    imageId = new short[POOL_SIZE];
    entryAnchor = new int[POOL_SIZE];
    entryTransform = new byte[POOL_SIZE];
    fillShape = new boolean[POOL_SIZE];
    entryColor = new int[POOL_SIZE];
    textItems = new String[POOL_SIZE];
    itemType = new byte[POOL_SIZE];
  }

  // Recolours the PLTE chunk that follows the IHDR chunk of a PNG in place and rewrites its CRC.
  private static void patchPngPalette(byte[] data, int mode) {
    try {
      // 0x21 is 33 = 8-byte signature + 4 length + 4 type + 13 IHDR data + 4 CRC, so this reads
      // the length field of the chunk right after IHDR, taken to be PLTE.
      int index = 0x21;
      int chunkLen =
          ((data[index] & 0xFF) << 24
                  | (data[index + 1] & 0xFF) << 16
                  | (data[index + 2] & 0xFF) << 8
                  | data[index + 3] & 0xFF)
              & ~0;
      // Skips the 4-byte length and 4-byte type, so palette entries start at byte 41 (0x29).
      index += 8;

      // Palette entries are 3 bytes each, red, green and blue, and the loop covers chunkLen bytes.
      for (int i = index; i < index + chunkLen; i += 3) {
        int r = (data[i] & 0xFF) << 16;
        int g = (data[i + 1] & 0xFF) << 8;
        int b = data[i + 2] & 0xFF;
        int rgb = (r | g | b) & 0xFFFFFF;
        int replacement = rgb;
        // Mode 0 and mode 1 each replace a fixed list of exact colours; colours not listed, and
        // every colour under other modes, are left unchanged.
        switch (mode) {
          case 0:
            if (rgb == 10227712) replacement = 34876;
            else if (rgb == 12403968) replacement = 44408;
            else if (rgb == 14584353) replacement = 65001;
            else if (rgb == 16768924) replacement = 8845567;
            else if (rgb == 6619136) replacement = 20766;
            else if (rgb == 13017419) replacement = 2083552;
            else if (rgb == 16558190) replacement = 5636056;
            else if (rgb == 16773037) replacement = 10021887;
            else if (rgb == 14929024) replacement = 5365755;
            else if (rgb == 6639416) replacement = 2251861;
            else if (rgb == 8419128) replacement = 1859966;
            else if (rgb == 16747008) replacement = 64996;
            else if (rgb == 16737536) replacement = 64952;
            else if (rgb == 16733440) replacement = 64933;
            else if (rgb == 14610431) replacement = 16765399;
            break;
          case 1:
            if (rgb == 10227712) replacement = 8912971;
            else if (rgb == 12403968) replacement = 11337781;
            else if (rgb == 14584353) replacement = 16580628;
            else if (rgb == 16768924) replacement = 16747910;
            else if (rgb == 6619136) replacement = 5308467;
            else if (rgb == 13017419) replacement = 16719104;
            else if (rgb == 16558190) replacement = 16733564;
            else if (rgb == 16773037) replacement = 16772835;
            else if (rgb == 14929024) replacement = 16753276;
            else if (rgb == 6639416) replacement = 8257551;
            else if (rgb == 8419128) replacement = 10104064;
            else if (rgb == 16747008) replacement = 16580633;
            else if (rgb == 16737536) replacement = 16580633;
            else if (rgb == 16733440) replacement = 16580696;
            else if (rgb == 14610431) replacement = 13762553;
            break;
          default:
            break;
        }
        // Only changed entries are written back. The middle expression picks the green byte: for
        // 0x123456, shifting left 8 gives 0x12345600, shifting right 16 gives 0x1234, and masking
        // leaves 0x34.
        if (replacement != rgb) {
          data[i] = (byte) (replacement >> 16 & 0xFF);
          data[i + 1] = (byte) (replacement << 8 >> 16 & 0xFF);
          data[i + 2] = (byte) (replacement << 16 >> 16 & 0xFF);
        }
      }

      // A PNG chunk's CRC covers its 4-byte type and its data, so it starts at 37 (0x25), spans 4
      // + chunkLen bytes, and is stored big-endian right after the data at 41 + chunkLen.
      int crcPos = 0x29 + chunkLen;
      long crc = crc32(data, 0x25, crcPos - 0x25);
      data[crcPos] = (byte) (crc >>> 24 & 0xFFL);
      data[crcPos + 1] = (byte) (crc >>> 16 & 0xFFL);
      data[crcPos + 2] = (byte) (crc >>> 8 & 0xFFL);
      data[crcPos + 3] = (byte) (crc & 0xFFL);
    } catch (Exception exception) {
      return;
    }
  }

  /**
   * Table-driven CRC-32: the register starts at all ones, each byte indexes the table with the low
   * 8 bits of the register, and the result is inverted and masked to an unsigned value. A zero
   * length returns 0.
   */
  static long crc32(byte[] buffer, int offset, int length) {
    int crc = -1;

    while (--length >= 0) {
      int tableIndex = (crc ^ buffer[offset++]) & 0xFF;
      crc = crcTable[tableIndex] ^ (crc >>> 8);
    }

    return ~crc & 0xFFFFFFFFL;
  }

  /**
   * Reads the whole resource one byte at a time into memory, patches its palette, then decodes it.
   * A missing resource gives a null stream, so the call throws and getImage catches it.
   */
  private static Image loadPatchedImage(byte imageIndex, byte patchMode) throws Exception {
    InputStream input =
        "".getClass()
            .getResourceAsStream("/images/" + IMAGE_NAMES[imageIndex] + ".png");
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    int data = 0;

    try {
      while ((data = input.read()) != -1) {
        output.write((byte) data);
      }
    } finally {
      input.close();
    }

    byte[] bytes = output.toByteArray();
    patchPngPalette(bytes, patchMode);
    return Image.createImage(bytes, 0, bytes.length);
  }

  /**
   * Returns the cached image or loads it on first use. Failures leave the slot null and return
   * null, and a later call tries again; an index outside IMAGE_NAMES throws.
   */
  public static Image getImage(int index) {
    Image image = imageCache[index];

    if (image == null) {
      // Slots 48 and 49 share index 47's PNG and differ only in the palette mode passed to
      // patchPngPalette.
      if (index == 48 || index == 49) {
        int baseIndex = 0;
        int patchMode = 0;
        switch (index) {
          case 48:
            baseIndex = 47;
            patchMode = 0;
            break;

          case 49:
            baseIndex = 47;
            patchMode = 1;
            break;

          default:
            break;
        }

        try {
          imageCache[index] = loadPatchedImage((byte) baseIndex, (byte) patchMode);
        } catch (Exception exception) {
          System.out.println("jb=" + exception);
          exception.printStackTrace();
        }
      } else {
        // loadImage returns null on failure, so the slot stays empty.
        imageCache[index] = loadImage(IMAGE_NAMES[index]);
      }

      image = imageCache[index];
    }

    return image;
  }

  /**
   * A slot whose file failed to load in loadMapTiles returns null here; a page that hasn't been
   * loaded since clearAllImages throws NullPointerException.
   */
  public static Image getMapTile(int tileIndex) {
    // Example: tile 130 is page 1, slot 10. Only pages 0 and 1 exist.
    int page = tileIndex / PAGE_SIZE;
    int index = tileIndex % PAGE_SIZE;
    return mapTiles[page][index];
  }

  /**
   * Replaces one page, which must be 0 or 1, with a fresh array sized to paths, loading each from
   * /images/map/. A path that fails stays null while the rest still load; the return value is
   * always null.
   */
  public static Image[] loadMapTiles(String[] paths, int page) {
    mapTiles[page] = null;
    mapTiles[page] = new Image[paths.length];

    for (int i = 0; i < paths.length; i++) {
      try {
        mapTiles[page][i] =
            Image.createImage(
                new StringBuffer().append("/images/map/").append(paths[i]).append(".png").toString());
      } catch (IOException exception) {
        continue;
      }
    }

    return null;
  }

  /**
   * Prints the exception and returns null on any failure, so callers must handle a null image.
   */
  public static Image loadImage(String name) {
    try {
      return Image.createImage(new StringBuffer().append("/images/").append(name).append(".png").toString());
    } catch (Exception exception) {
      exception.printStackTrace();
      return null;
    }
  }

  /**
   * Drops one cached image; the next getImage reloads it, patching it again for slots 48 and 49.
   */
  public static void clearImage(int index) {
    imageCache[index] = null;
  }

  /**
   * Drops every cached image and both tile pages.
   */
  public static void clearAllImages() {
    imageCache = null;
    imageCache = new Image[IMAGE_NAMES.length];
    mapTiles = new Image[2][];
  }

  /**
   * Not culled. kind is stored as given and must be TEXT_KIND for drawEntry to draw it; x and y
   * are world coordinates, cut to short.
   */
  public static void addText(
      byte kind, String text, int x, int y, int anchor, int color, int layer) {
    textItems[poolIndex] = text;
    itemType[poolIndex] = kind;
    posX[poolIndex] = (short) x;
    posY[poolIndex] = (short) y;
    entryAnchor[poolIndex] = anchor;
    entryColor[poolIndex] = color;
    entryLayer[poolIndex] = (short) layer;
    advanceQueue();
  }

  /**
   * Culled through isInView with its anchor before any slot is used. arcW and arcH are corner
   * diameters for ROUND_RECT_KIND and start and arc angles for ARC_KIND, as the Graphics calls in
   * drawEntry read them.
   */
  public static void addCheckedShape(
      byte kind, int x, int y, int width, int height, int arcW, int arcH, boolean fill, int anchor, int color, int layer) {
    if (!isInView(x, y, width, height, anchor)) {
      return;
    }

    itemType[poolIndex] = kind;
    posX[poolIndex] = (short) x;
    posY[poolIndex] = (short) y;
    shapeWidth[poolIndex] = (short) width;
    shapeHeight[poolIndex] = (short) height;
    cornerWidth[poolIndex] = (short) arcW;
    cornerHeight[poolIndex] = (short) arcH;
    fillShape[poolIndex] = fill;
    entryAnchor[poolIndex] = anchor;
    entryColor[poolIndex] = color;
    entryLayer[poolIndex] = (short) layer;
    advanceQueue();
  }

  /**
   * Not culled and writes no corner sizes, so it suits RECT_KIND; a round-rect or arc kind here
   * would draw with the slot's leftover corner values.
   */
  public static void addShape(
      byte kind, int x, int y, int width, int height, boolean fill, int anchor, int color, int layer) {
    itemType[poolIndex] = kind;
    posX[poolIndex] = (short) x;
    posY[poolIndex] = (short) y;
    shapeWidth[poolIndex] = (short) width;
    shapeHeight[poolIndex] = (short) height;
    entryAnchor[poolIndex] = anchor;
    entryColor[poolIndex] = color;
    fillShape[poolIndex] = fill;
    entryLayer[poolIndex] = (short) layer;
    advanceQueue();
  }

  /**
   * Queues the whole image, region 0,0 to its full size. getImage is called several times but
   * loads only once; a null image throws here.
   */
  public static void addImage(
      int imageIndex, int x, int y, int anchor, byte rotation, int layer) {
    if (!isInView(x, y, getImage(imageIndex).getWidth(), getImage(imageIndex).getHeight(),
            anchor)) {
      return;
    }

    imageId[poolIndex] = (short) imageIndex;
    posX[poolIndex] = (short) x;
    posY[poolIndex] = (short) y;
    srcX[poolIndex] = 0;
    srcY[poolIndex] = 0;
    srcWidth[poolIndex] = (short) getImage(imageIndex).getWidth();
    srcHeight[poolIndex] = (short) getImage(imageIndex).getHeight();
    entryAnchor[poolIndex] = anchor;
    entryTransform[poolIndex] = rotation;
    entryLayer[poolIndex] = (short) layer;
    itemType[poolIndex] = IMAGE_KIND;
    advanceQueue();
  }

  /**
   * Culls by the source region's size, which is also the drawn size unless the transform turns it
   * by 90 degrees.
   */
  public static void addImageRegion(
      int imageIndex, int x, int y, int sx, int sy, int sw, int sh, int anchor, byte rotation, int layer) {
    if (!isInView(x, y, sw, sh, anchor)) {
      return;
    }

    imageId[poolIndex] = (short) imageIndex;
    posX[poolIndex] = (short) x;
    posY[poolIndex] = (short) y;
    srcX[poolIndex] = (short) sx;
    srcY[poolIndex] = (short) sy;
    srcWidth[poolIndex] = (short) sw;
    srcHeight[poolIndex] = (short) sh;
    entryAnchor[poolIndex] = anchor;
    entryTransform[poolIndex] = rotation;
    entryLayer[poolIndex] = (short) layer;
    itemType[poolIndex] = IMAGE_KIND;
    advanceQueue();
  }

  /**
   * region holds sx, sy, width, height as signed bytes, so a value above 127 arrives negative:
   * (byte) 200 is -56, and drawRegion then skips the entry.
   */
  public static void addImageBytes(
      int imageIndex, int x, int y, byte[] region, int anchor, byte rotation, int layer) {
    if (!isInView(x, y, region[2], region[3], anchor)) {
      return;
    }

    imageId[poolIndex] = (short) imageIndex;
    posX[poolIndex] = (short) x;
    posY[poolIndex] = (short) y;
    srcX[poolIndex] = (short) region[0];
    srcY[poolIndex] = (short) region[1];
    srcWidth[poolIndex] = (short) region[2];
    srcHeight[poolIndex] = (short) region[3];
    entryAnchor[poolIndex] = anchor;
    entryTransform[poolIndex] = rotation;
    entryLayer[poolIndex] = (short) layer;
    itemType[poolIndex] = IMAGE_KIND;
    advanceQueue();
  }

  /**
   * Same layout as addImageBytes, but shorts allow regions past 127 pixels.
   */
  public static void addImageShorts(
      int imageIndex, int x, int y, short[] region, int anchor, byte rotation, int layer) {
    if (!isInView(x, y, region[2], region[3], anchor)) {
      return;
    }

    imageId[poolIndex] = (short) imageIndex;
    posX[poolIndex] = (short) x;
    posY[poolIndex] = (short) y;
    srcX[poolIndex] = region[0];
    srcY[poolIndex] = region[1];
    srcWidth[poolIndex] = region[2];
    srcHeight[poolIndex] = region[3];
    entryAnchor[poolIndex] = anchor;
    entryTransform[poolIndex] = rotation;
    entryLayer[poolIndex] = (short) layer;
    itemType[poolIndex] = IMAGE_KIND;
    advanceQueue();
  }

  /**
   * Draws a region at screen coordinates. It rejects empty or negative regions and trims the width
   * and height to the image edge: width 50, sx 40, sw 20 becomes sw 10.
   */
  public static void drawRegion(
      Graphics graphics,
      int imageIndex,
      int x,
      int y,
      int sx,
      int sy,
      int sw,
      int sh,
      int anchor,
      int rotate) {
    Image image =
        imageIndex >= PAGE_SIZE
            ? getMapTile(imageIndex)
            : getImage(imageIndex);
    int transform = Sprite.TRANS_NONE;

    switch (rotate) {
      case TRANSFORM_FLIP_X:
        transform = Sprite.TRANS_MIRROR;
        break;

      case TRANSFORM_FLIP_Y:
        transform = Sprite.TRANS_MIRROR_ROT180;
        break;

      case TRANSFORM_ROT180:
        transform = Sprite.TRANS_ROT180;
        break;

      case TRANSFORM_ROT90:
        transform = Sprite.TRANS_ROT90;
        break;

      case TRANSFORM_ROT270:
        transform = Sprite.TRANS_ROT270;
        break;

      default:
        break;
    }

    // This test runs on the values as passed, before trimming to the image edge.
    if (sw <= 0 || sh <= 0 || sx < 0 || sy < 0) {
      return;
    }

    if (sx + sw > image.getWidth()) {
      sw = image.getWidth() - sx;
    }

    if (sy + sh > image.getHeight()) {
      sh = image.getHeight() - sy;
    }

    graphics.drawRegion(image, sx, sy, sw, sh, transform, x, y, anchor);
  }

  /**
   * Tests against a 240x320 screen after subtracting the camera. Anchors: 20 is TOP|LEFT, 40
   * BOTTOM|RIGHT, 36 BOTTOM|LEFT, 3 HCENTER|VCENTER, 17 TOP|HCENTER; any other anchor returns
   * false and the caller drops the entry. Example for 20: cameraX 100, x 90, w 20 gives -10, which
   * is above -20, so it counts as visible.
   */
  public static final boolean isInView(int x, int y, int w, int h, int anchor) {
    boolean result = false;
    switch (anchor) {
      case 20:
        result =
            x - MapRenderer.cameraX > -w
                && x - MapRenderer.cameraX < 240
                && y - MapRenderer.cameraY > -h
                && y - MapRenderer.cameraY < 320;
        break;

      case 40:
        result = x - MapRenderer.cameraX > 0 && x - MapRenderer.cameraX < 240 + w && y - MapRenderer.cameraY > 0 && y - MapRenderer.cameraY < 320 + h;
        break;

      // The right limit here is a fixed 260, not 240 plus the width as in the other cases.
      case 36:
        result =
            x - MapRenderer.cameraX > -w
                && x - MapRenderer.cameraX < 260
                && y - MapRenderer.cameraY > 0
                && y - MapRenderer.cameraY < 320 + h;
        break;

      case 3:
        result =
            x - MapRenderer.cameraX > -w / 2
                && x - MapRenderer.cameraX < 240 + w / 2
                && y - MapRenderer.cameraY > -h / 2
                && y - MapRenderer.cameraY < 320 + h / 2;
        break;

      case 17:
        result =
            x - MapRenderer.cameraX > -w / 2
                && x - MapRenderer.cameraX < 240 + w / 2
                && y - MapRenderer.cameraY > -h
                && y - MapRenderer.cameraY < 320;
        break;

      default:
        break;
    }
    return result;
  }

  /**
   * Boxes whose y is the bottom edge, so the top is y - h; edges are inclusive. Example: a =
   * (0,10,5,5) spans y 5..10 and b = (5,20,5,10) spans 10..20; x gives 0<=10 and 5<=5, y gives
   * 5<=20 and 10<=10, so they overlap.
   */
  public static boolean overlaps(
      int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
    int aTop = ay - ah;
    int bTop = by - bh;
    return ax <= bx + bw && bx <= ax + aw && aTop <= bTop + bh && bTop <= aTop + ah;
  }

  /**
   * Resets the clip to the full screen, since image drawing through Graphics.drawRegion may leave
   * another clip set.
   */
  public static void drawText(
      Graphics graphics, String text, int x, int y, int anchor, int color) {
    graphics.setFont(AnimationState.font);
    graphics.setClip(0, 0, 240, 320);
    graphics.setColor(color);
    graphics.drawString(text, x, y, anchor);
  }

  /**
   * drawQueue lists slots in the order they were filled, while poolIndex wraps from 2999 to 0.
   * queueSize only grows here, so more than POOL_SIZE adds without it being lowered overflow
   * drawQueue.
   */
  private static void advanceQueue() {
    drawQueue[queueSize++] = poolIndex;
    poolIndex++;
    if (poolIndex == POOL_SIZE) {
      poolIndex = 0;
    }
  }

  /**
   * Renders one pool slot at world position minus camera. Shapes use the top edge only when the
   * anchor is TOP|LEFT; otherwise y is the bottom edge, so posY 200, camera 50 and height 30 draw
   * from y 120. Shapes ignore the horizontal part of the anchor.
   */
  public static void drawEntry(Graphics graphics, int index) {
    int screenX = posX[index] - MapRenderer.cameraX;
    int screenY = posY[index] - MapRenderer.cameraY;

    switch (itemType[index]) {
      case ROUND_RECT_KIND:
        graphics.setClip(0, 0, 240, 320);
        int y1 = screenY;
        // 0x10 | 4 is TOP | LEFT, the same as TOP_LEFT.
        if (entryAnchor[index] != (0x10 | 4)) {
          y1 = screenY - shapeHeight[index];
        }

        graphics.setColor(entryColor[index]);
        if (fillShape[index]) {
          graphics.fillRoundRect(
              screenX,
              y1,
              shapeWidth[index],
              shapeHeight[index],
              cornerWidth[index],
              cornerHeight[index]);
        } else {
          graphics.drawRoundRect(
              screenX,
              y1,
              shapeWidth[index],
              shapeHeight[index],
              cornerWidth[index],
              cornerHeight[index]);
        }
        break;

      case RECT_KIND:
        graphics.setClip(0, 0, 240, 320);
        int y2 = screenY;
        if (entryAnchor[index] != (0x10 | 4)) {
          y2 = screenY - shapeHeight[index];
        }

        graphics.setColor(entryColor[index]);
        if (fillShape[index]) {
          graphics.fillRect(screenX, y2, shapeWidth[index], shapeHeight[index]);
        } else {
          graphics.drawRect(screenX, y2, shapeWidth[index], shapeHeight[index]);
        }
        break;

      case ARC_KIND:
        graphics.setClip(0, 0, 240, 320);
        int y3 = screenY;
        if (entryAnchor[index] != TOP_LEFT) {
          y3 = screenY - shapeHeight[index];
        }

        graphics.setColor(entryColor[index]);
        if (fillShape[index]) {
          graphics.fillArc(
              screenX,
              y3,
              shapeWidth[index],
              shapeHeight[index],
              cornerWidth[index],
              cornerHeight[index]);
        } else {
          graphics.drawArc(
              screenX,
              y3,
              shapeWidth[index],
              shapeHeight[index],
              cornerWidth[index],
              cornerHeight[index]);
        }
        break;

      // Images pass their anchor and transform on, so Graphics.drawRegion handles alignment,
      // unlike the shape branches.
      case IMAGE_KIND:
        drawRegion(
            graphics,
            imageId[index],
            screenX,
            screenY,
            srcX[index],
            srcY[index],
            srcWidth[index],
            srcHeight[index],
            entryAnchor[index],
            entryTransform[index]);
        break;

      case TEXT_KIND:
        drawText(graphics, textItems[index], screenX, screenY, entryAnchor[index],
            entryColor[index]);
        // Clears the string once drawn so the pool does not keep it alive until the slot is
        // reused.
        textItems[index] = null;
        break;

      default:
        break;
    }
  }

  /**
   * Arithmetic shift then low bit: value 5 with bit 2 gives 5 >> 2 = 1, so true; for a negative
   * short, bit 15 is set.
   */
  public static boolean testBit(short value, byte bit) {
    int bitValue = value >> bit & 1;
    return bitValue == 1;
  }

  /**
   * Maps a signed byte to 0..255: -1 becomes 255, and 0 to 127 stay as they are.
   */
  public static int toUnsigned(byte value) {
    int unsigned = value;
    if (unsigned < 0) {
      unsigned += 256;
    }
    return unsigned;
  }
}
