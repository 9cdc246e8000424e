/**
 * Base for the hero (GameInfo) and the map sprites (MapLayout); this class only sets field
 * defaults, and subclasses fill and read the fields.
 */
public abstract class TokenBase
{
    /**
     * Each constant holds the number in its own name, so the name adds nothing beyond the value.
     * The values 45, 46 and 51 to 57 have no constant, and the largest value, 85, fits in a byte.
     */
    public static final byte 
            TOKEN_0 = 0, TOKEN_1 = 1, TOKEN_2 = 2, TOKEN_3 = 3, 
            TOKEN_4 = 4, TOKEN_5 = 5, TOKEN_6 = 6, TOKEN_7 = 7, 
            TOKEN_8 = 8, TOKEN_9 = 9, 
            TOKEN_10 = 10, TOKEN_11 = 11, TOKEN_12 = 12, 
            TOKEN_13 = 13, TOKEN_14 = 14, TOKEN_15 = 15, 
            TOKEN_16 = 16, TOKEN_17 = 17, TOKEN_18 = 18, 
            TOKEN_19 = 19, TOKEN_20 = 20, TOKEN_21 = 21, 
            TOKEN_22 = 22, TOKEN_23 = 23, TOKEN_24 = 24, 
            TOKEN_25 = 25, TOKEN_26 = 26, TOKEN_27 = 27, 
            TOKEN_28 = 28, TOKEN_29 = 29, TOKEN_30 = 30, 
            TOKEN_31 = 31, TOKEN_32 = 32, TOKEN_33 = 33, 
            TOKEN_34 = 34, TOKEN_35 = 35, TOKEN_36 = 36, 
            TOKEN_37 = 37, TOKEN_38 = 38, TOKEN_39 = 39,
            TOKEN_40 = 40, TOKEN_41 = 41, TOKEN_42 = 42, 
            TOKEN_43 = 43, TOKEN_44 = 44, 
            TOKEN_47 = 47, TOKEN_48 = 48, TOKEN_49 = 49, 
            TOKEN_50 = 50, 
            TOKEN_58 = 58, TOKEN_59 = 59, TOKEN_60 = 60, 
            TOKEN_61 = 61, TOKEN_62 = 62, TOKEN_63 = 63, 
            TOKEN_64 = 64, TOKEN_65 = 65, TOKEN_66 = 66, 
            TOKEN_67 = 67, TOKEN_68 = 68, TOKEN_69 = 69, 
            TOKEN_70 = 70, TOKEN_71 = 71, TOKEN_72 = 72, 
            TOKEN_73 = 73, TOKEN_74 = 74, TOKEN_75 = 75,
            TOKEN_76 = 76, TOKEN_77 = 77, TOKEN_78 = 78, 
            TOKEN_79 = 79, TOKEN_80 = 80, 
            TOKEN_81 = 81, TOKEN_82 = 82, TOKEN_83 = 83, 
            TOKEN_84 = 84, TOKEN_85 = 85;
    
    /**
     * Fields in this class without an initializer take Java's defaults: 0 for numbers, false for
     * booleans and null for arrays. Fields written with an explicit 0 or false therefore start the
     * same way as those without one.
     */
    byte touchTicks = 0;
    short stackCount;
    /**
     * This array stays null until a subclass assigns it. Being two-dimensional, its rows may have
     * different lengths.
     */
    byte[][] frameOffsets;
    int stunTicks = 0;
    boolean facingLeft = false;
    boolean matched = false;
    public byte state;
    public byte kind;
    /**
     * experienceLevel starts at 1 while experience and totalBonus start at 0, so a new token is at
     * level one with no points.
     */
    public byte experienceLevel = 1;
    public int experience = 0;
    public int totalBonus = 0;
    public int posX;
    public int posY;
    public int homeX;
    public int pathCenterX;
    public int pathCenterY;
    public int tickCount;
    public int width;
    public int height;
    public int depthValue;
    public byte modeCode = 0;
    boolean airMove = false;
    boolean inWater = false;
    /**
     * fallSpeed starts at 10. It is one of only three byte fields given a nonzero start, with
     * experienceLevel and hitLink.
     */
    byte fallSpeed = 10;
    boolean spacingChecked = false;
    boolean skipped = false;
    boolean used = false;
    boolean inactive = false;
    public byte drawOffset;
    public byte mirrorOffset;
    public byte drawOffsetY;
    boolean initialized = false;
    /**
     * These shorts have no initializer, so each reads 0 until a subclass sets it, and each can
     * hold at most 32767.
     */
    public short health;
    public short maxHealth;
    public short range;
    public short startHealth;
    public short initialFrame;
    public short resumeStep;
    short step;
    short power;
    public short startPower;
    public short healStart;
    /**
     * Because this field is static, one value is shared by every instance of every subclass.
     * Changing it through one token changes it for all.
     */
    static boolean sharedFlag;
    /**
     * Not linked to frameSequence here; setting one leaves the other unchanged.
     */
    public boolean collidable;
    public boolean dealsDamage = false;
    public byte baseKind;
    public byte spawnFlag;
    public int primaryDataCount;
    public int secondaryDataCount;
    public byte[] frameSequence;
    public short frame;
    public byte levelUpTimer;
    public byte combo;
    boolean attached;
    byte emptyCode;
    int[][] chainLinks;
    boolean triggered = false;
    /**
     * hitLink starts at -1, the only negative default in the class.
     */
    byte hitLink = -1;
    byte spread = 0;
    int fallTicks = 0;
    int spawnIndex = 0;

    /**
     * Neither abstract method is called from this class, so every concrete subclass must define
     * both, and callers decide when each runs.
     */
    public abstract void update();      // 子类实现
	public abstract void draw();     // 子类实现
}
