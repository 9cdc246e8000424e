/*
 * Runs the player sprite as a per-tick state machine. Key handlers and collisions queue an action
 * number with setAction; update copies that queued action into state at the start of the next tick
 * and runs its case; draw queues images at the position update left behind. Each case picks a
 * frame from a step-indexed table and moves through moveBy, which resolves walls, floors,
 * ceilings, slopes, flag-0 tiles and standable sprites against MapRenderer, and may itself call
 * land or setAction. Position, health, power, frame and step live in inherited fields, while
 * walkSpeed, cooldown, drawLayer, moved and screen are static and so shared by every instance.
 * screen.activeMode holds the single power mode that may run (0 to 3, or -1 for none); update
 * drains power while it runs, and initLevel must run before update or draw because it loads the
 * tables setSizes and drawFrames read.
 */
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Keyed-input sprite run as a state machine on state. setAction queues the next action, update
 * advances one tick, and draw queues the images.
 */
public final class GameInfo extends TokenBase {
	/**
	 * Static, so shared by every instance. It is 8 normally; update raises it to 10 once walkTicks
	 * passes 15, and action 42 sets 16 when it ends. A key release, damage, a door or the end of a
	 * mode puts it back to 8.
	 */
	public static short walkSpeed = 8;
	public static final byte FLAG_BYTE = 2;
	/**
	 * Horizontal speed of action 44. Two moves of slideSpeed/2 run per tick, so 20 gives 20
	 * pixels. It only drops once braking is set, and it goes back to 20 when the slide ends with
	 * nothing touched above.
	 */
	byte slideSpeed = 20;
	/**
	 * Set by moveBy when action 44 meets a flag-14 tile or blocked ground below; from then on each
	 * tick takes 3 off slideSpeed.
	 */
	boolean braking = false;
	byte prevState = -1;
	/**
	 * Layer number drawFrames passes for the body parts; initLevel puts it back to 30.
	 */
	static short drawLayer = 30;
	static int tempTotal;
	static int tempCount;
	static short spawnX = 0;
	boolean blockedLeft = false;
	boolean landed = false;
	/**
	 * Shared GameScreen whose activeMode holds the running power mode; initLevel also reads its
	 * tables through it.
	 */
	public static GameScreen screen;
	/**
	 * Set true by moveBy, by initLevel and by a jump from the ground; nothing in this class clears
	 * it.
	 */
	public static boolean moved = false;
	/**
	 * Loaded in initLevel as rows of 4 bytes. drawFrames looks up a row by a part's first byte and
	 * uses its four values as the source rectangle.
	 */
	static byte[][] roleClips;
	public byte prevAction;
	/**
	 * Written by setAction and copied into state at the top of update, so a requested change
	 * becomes visible one tick later.
	 */
	public byte nextAction;
	/**
	 * Draw position rebuilt on every update: zeroed, set by the running case, then shifted left by
	 * the frame's anchor. States with no case keep 0 before that shift.
	 */
	int drawX;
	int drawY;
	/**
	 * Ticks of protection after a hit. takeDamage does nothing while it is above zero, update
	 * takes 1 off per tick, and draw hides the sprite on odd values.
	 */
	static byte cooldown = 0;
	static byte maxSpeed = Byte.MAX_VALUE;
	/**
	 * One row per frame id, read from roleframe.dat. Each part takes 5 bytes (clip index, x
	 * offset, y offset, mirrored x offset and flip byte), as drawFrames reads them.
	 */
	byte[][] roleFrames;
	/**
	 * -1 on a type-zero slope, 1 on a type-one slope, 0 elsewhere; rewritten at the end of every
	 * moveBy.
	 */
	byte slopeDir;
	/**
	 * Raised inside one moveBy call by a free fall or a head hit and cleared at its end, after the
	 * slope check decides whether it becomes action 22.
	 */
	boolean fallPending;
	/**
	 * Six source rectangles of 4 bytes for image 29, indexed 0-5 by frameCounter % 6 in draw and
	 * by spinIndex in action 58. shieldOffsetX holds the matching six x shifts.
	 */
	byte[][] shieldFrames;
	/**
	 * Source rectangles for image 45. draw indexes rows 0-2 with frameCounter % 3, with
	 * healOffsetX and healOffsetY giving each row's shift; the action 43 grid uses row 0.
	 */
	short[][] healFrames;
	byte[] shieldOffsetX;
	byte[] healOffsetX;
	byte[] healOffsetY;
	byte spriteId;
	byte pendingMode;
	/**
	 * Twelve x and y shifts for the two drawFrame halves of the mode 2 overlay, indexed by step %
	 * 12 in draw. Entries come in equal pairs, because the two steps that share one pose use the
	 * same shift.
	 */
	byte[] legOffsetX;
	byte[] legOffsetY;
	/**
	 * Six rows, one per pose 0-5 (step % 12 / 2). draw adds column 0 plus 4 to the x of the
	 * second, mirrored drawFrame half.
	 */
	static byte[][] legPairs = new byte[][]{{55, 76}, {61, 115}, {58, 110}, {58, 90}, {57, 105}, {58, 104}};
	byte jumpLevel;
	boolean wasAir;
	boolean holding;
	/**
	 * Set by key 57 when mode 1 starts, and again when action 41 ends. While it is set, draw adds
	 * the shield overlay and the attack key is ignored.
	 */
	boolean shieldActive;
	/**
	 * Set by key 35 when mode 3 starts. It is cleared when health reaches 8, when power runs out,
	 * on damage, on door entry, or by a second key 35 press.
	 */
	boolean healing;
	/**
	 * True while mode 2 runs. Walk and jump use their faster split moves, idle uses frames 64-65,
	 * attacks are refused, and draw adds the two-half overlay.
	 */
	boolean hitActive;
	/**
	 * Speed of the skid in action 12, which takes 1 off before each move. From 5 the skid moves 4,
	 * 3, 2, 1 and 0 pixels over five ticks, 10 in all, and then idles. onKeyReleased puts it back
	 * to 5.
	 */
	byte countdown;
	/**
	 * Shield frame used by action 58. It starts at 5, is reset to 5 when key 57 ends the shield,
	 * and then counts down to 0 on every second step.
	 */
	byte spinIndex;
	static boolean sideAttack;
	byte stepCount;
	byte stepLevel;
	boolean extraFlag;
	boolean armed;
	boolean dashing;
	boolean stunned;
	byte scaleA;
	byte scaleB;
	byte jumpSpeed;
	byte stepSize;
	int posOffset;
	int startLives;
	/**
	 * Ticks spent with moving set. Actions 6 and 12 reset it. Above 15 it lifts walkSpeed to 10,
	 * and from 15 on actions 0 and 23 switch to their split moves.
	 */
	int walkTicks;
	/**
	 * Set by the direction and diagonal jump keys. Every key release clears it, and onKeyReleased
	 * sets it again if directionHeld is still true.
	 */
	boolean moving;
	boolean attacking;
	/**
	 * Set when key down starts action 18, so that 18 ends in action 16 instead of 14; cleared by
	 * any key release.
	 */
	boolean downHeld;
	boolean crouching;
	/**
	 * While true, idle and walk use other frames, the attack key picks 77 or 78, and the down key
	 * drops the companion through action 79. Attacks clear it when they throw the companion at
	 * GameScreen.carriedIndex.
	 */
	boolean carrying;
	/**
	 * Selects walk frames 10-13 when not in water.
	 */
	boolean bigFrames;
	boolean pinned;
	boolean falling;
	boolean jumpCharged;
	/**
	 * Per-tick horizontal drift for actions 27, 31, 41-43, 50 and 58. In flight, direction keys
	 * set it to 8 or -8; any key release sets it to 0.
	 */
	byte steerX;
	/**
	 * Vertical drift in flight actions 27 and 31: -5 for up, 5 for down, 0 on a sideways key, and
	 * 2 when a release drops action 31 back to 27.
	 */
	byte steerY;
	/**
	 * Double-tap window in ticks. The first direction press sets it to 5, and update counts it
	 * down once per call.
	 */
	byte doubleTapTimer;
	/**
	 * Keeps moving true across releases of non-direction keys. Only a direction key release, or a
	 * diagonal jump that reverses facing, clears it.
	 */
	boolean directionHeld;
	/**
	 * Eight rows, filled in the static block. Action 27 reads column 0 of row frameCounter % 8 to
	 * shift its effect image left.
	 */
	public static byte[][] hitBoxes;

	/**
	 * Sets the tables and defaults. Frame anchors, clip tables and the starting position come
	 * later, from initLevel.
	 */
	public GameInfo(GameScreen gameScreen) {
		this.slopeDir = 0;
		this.fallPending = false;
		this.shieldFrames = new byte[][]{{1, 21, 41, 54}, {42, 14, 54, 61}, {0, 75, 54, 77}, {54, 75, 53, 74}, {96, 0, 55, 75}, {107, 75, 58, 78}};
		this.healFrames = new short[][]{{0, 0, 41, 48}, {41, 0, 45, 64}, {86, 0, 47, 58}, {133, 0, 10, 30}};
		this.shieldOffsetX = new byte[]{0, -6, -5, -5, -6, -7};
		this.healOffsetX = new byte[]{0, -2, -3, 15};
		this.healOffsetY = new byte[]{0, 0, 0, -15};
		this.spriteId = 0;
		this.pendingMode = 0;
		this.legOffsetX = new byte[]{0, 0, -6, -6, -5, -5, -4, -4, 0, 0, -2, -2};
		this.legOffsetY = new byte[]{0, 0, 32, 32, 26, 26, 14, 14, 21, 21, 19, 19};
		this.jumpLevel = 0;
		this.wasAir = false;
		this.holding = false;
		this.shieldActive = false;
		this.healing = false;
		this.hitActive = false;
		this.countdown = 5;
		this.spinIndex = 5;
		this.stepCount = 0;
		this.stepLevel = 0;
		this.extraFlag = false;
		this.armed = false;
		this.dashing = false;
		this.stunned = false;
		this.scaleA = 1;
		this.scaleB = 1;
		this.jumpSpeed = 20;
		this.stepSize = 1;
		this.posOffset = 0;
		this.startLives = 3;
		this.walkTicks = 0;
		this.moving = false;
		this.attacking = false;
		this.downHeld = false;
		this.crouching = false;
		this.carrying = false;
		this.bigFrames = false;
		this.pinned = false;
		this.falling = false;
		this.jumpCharged = false;
		this.steerX = 0;
		this.steerY = 0;
		this.doubleTapTimer = 0;
		this.directionHeld = false;
		// screen is static, so every instance now sees this GameScreen.
		screen = gameScreen;
	}

	/**
	 * Ignored while cooldown runs. Otherwise it subtracts damage, ends any power mode and its
	 * overlays, and queues knockback (20) while health stays above 0, or death (8) at 0 or below.
	 */
	public void takeDamage(int damage) {
		if (cooldown == 0) {
			screen.view.pulseActive = true;
			health -= damage;
			this.falling = false;
			this.dealsDamage = false;
			this.steerY = 0;
			screen.activeMode = -1;
			this.shieldActive = false;
			this.hitActive = false;
			this.healing = false;
			walkSpeed = 8;
			this.landed = false;
			this.blockedLeft = false;
			this.jumpCharged = false;
			if (health > 0) {
				this.setAction((byte)20);
			} else {
				this.setAction((byte)8);
			}

			// With width 11 the effect sits 1 pixel left of drawX when facing right.
			int offset = this.facingLeft ? 0 : width - 12;
			GameScreen.addAnimation(this.drawX + offset, this.drawY - 15, 2, 0, 0, 0, 100);
			// Twenty updates of protection; draw shows the sprite on only the even ones, so it
			// blinks ten times.
			cooldown = 20;
		}

	}

	/**
	 * Reads a big-endian short count, then 4 signed bytes per rectangle. A missing resource or a
	 * negative count makes the read throw, and null comes back; a file cut short returns the array
	 * with the unread rows left 0.
	 */
	public byte[][] readRectTable(String path) {
		DataInputStream dis = new DataInputStream(this.getClass().getResourceAsStream(path));
		byte[][] rects = null;

		try {
			short count = dis.readShort();
			rects = new byte[count][4];

			for(int i = 0; i < count; ++i) {
				rects[i][0] = dis.readByte();
				rects[i][1] = dis.readByte();
				rects[i][2] = dis.readByte();
				rects[i][3] = dis.readByte();
			}

			dis.close();
		} catch (IOException ex) {
			// IO errors, end of file included, are printed; any other exception is swallowed.
			ex.printStackTrace();
		} catch (Exception ex) {
			// ignore
		}

		return rects;
	}

	/**
	 * Resets per-level state and reloads the clip and frame tables through screen. state and
	 * nextAction are -1, which matches no case in update, so the sprite does not move until an
	 * action is queued.
	 */
	public void initLevel(int mode) {
		drawLayer = 30;
		this.drawX = -20;
		this.falling = false;
		roleClips = screen.readRectTable("roleclip.dat");
		this.roleFrames = screen.readByteRows("roleframe.dat");
		this.pinned = false;
		this.landed = false;
		this.blockedLeft = false;
		this.jumpCharged = false;
		state = -1;
		this.nextAction = -1;
		this.prevAction = -1;
		frame = 0;
		moved = true;
		cooldown = 0;
		this.airMove = false;
		// 84 rows, one per frame id 0-83; setSizes reads columns 0, 1 and 3 as the right-facing
		// anchor, the left-facing anchor and the y shift. Frame 29 {2, 6, 0, 0} ends update with
		// drawX at posX - 2 facing right, or posX - 6 facing left.
		this.frameOffsets = new byte[][]{{8, 4, 0, 0}, {14, 4, 7, 0}, {14, 4, 7, 0}, {14, 4, 7, 0}, {14, 4, 7, 0}, {14, 4, 7, 0}, {14, 4, 7, 0}, {14, 4, 7, 0}, {14, 4, 7, 0}, {9, 10, -3, 0}, {9, 10, -3, 0}, {10, 9, -2, 0}, {10, 9, -2, -1}, {9, 10, -3, 0}, {7, 16, 0, 2}, {8, 11, 1, 0}, {10, 11, 14, -1}, {9, 9, 6, 0}, {5, 7, -1, 0}, {3, 6, -11, 0}, {7, 5, 10, 0}, {3, 8, 1, -1}, {3, 8, 1, 0}, {3, 8, 0, 0}, {2, 9, -1, 0}, {10, 8, 5, 0}, {10, 8, 6, 0}, {11, 7, 5, 0}, {10, 8, 4, 0}, {2, 6, 0, 0}, {2, 6, 0, 0}, {2, 6, 2, 0}, {3, 6, 0, 0}, {3, 7, 0, 0}, {3, 7, -4, 0}, {3, 7, -4, 0}, {3, 7, -6, 1}, {3, 7, -6, 0}, {7, 9, 1, -1}, {4, 20, 0, 0}, {4, 18, 0, 0}, {13, 8, 5, 1}, {13, 9, 5, 1}, {12, 10, 5, 1}, {7, 14, 12, 1}, {10, 11, 11, 0}, {16, 15, -7, 1}, {17, 19, -7, 2}, {17, 23, -7, 1}, {17, 5, 5, 0}, {19, 5, 0, 0}, {10, 11, 1, 0}, {7, 23, 1, 0}, {6, 21, 4, 0}, {3, 21, 0, 0}, {4, 7, -3, 0}, {4, 7, -1, 0}, {6, 12, 4, -1}, {1, 14, 3, -1}, {3, 14, 4, -2}, {5, 9, 3, -1}, {7, 10, 3, -2}, {5, 8, 2, 0}, {6, 6, 0, 0}, {6, 6, 0, 0}, {6, 6, 0, 0}, {6, 6, 0, 0}, {6, 6, 0, 0}, {13, 30, -2, 1}, {12, 30, -2, 0}, {9, 16, 0, 0}, {12, 27, -2, 1}, {5, 28, -1, 0}, {11, 21, -2, 1}, {4, 25, 1, 1}, {6, 27, 9, 1}, {7, 10, 1, 2}, {7, 10, 1, 2}, {8, 9, 1, 1}, {9, 5, 2, 1}, {11, 7, 7, 0}, {4, 20, 0, -1}, {5, 22, 0, 0}, {5, 23, -1, 0}};
		this.step = 0;
		this.inactive = false;
		// Mode -1 shifts the current posX 20 left and sets the AnimationState fields, while mode 0
		// places the sprite at x 0. Both set health 8, power 100 and y 304 and record the start
		// values. Any other mode keeps position, health and power.
		switch (mode) {
			case -1:
				posX -= 20;
				posY = 304;
				health = 8;
				power = 100;
				startHealth = health;
				startPower = power;
				AnimationState.offset = -50;
				AnimationState.mode = 0;
				break;
			case 0:
				health = 8;
				power = 100;
				posX = 0;
				posY = 304;
				startHealth = health;
				startPower = power;
				break;
			default:
				break;
		}
	}

	/**
	 * Only acts in actions 22, 24, 8, 16 and 50. From any other action its one effect is clearing
	 * jumpCharged.
	 */
	private void land() {
		if (state == 22 || state == 24 || state == 8 || state == 16 || state == 50) {
			fallSpeed = 10;
			this.airMove = false;
			this.stepCount = 0;
			this.stepLevel = 0;
			// A flag-1 tile at the feet sets inWater, which changes idle and walk frames and
			// blocks attacks and modes.
			if (MapRenderer.hasFlag1At(posX, posY)) {
				this.inWater = true;
			}

			// Of the listed actions only 8 reaches the else branch. It sets state directly, so
			// action 60 starts this tick and prevAction is not updated.
			if (state != 8 && state != 61) {
				GameScreen.cameraLocked = false;
				int x = posX + (this.facingLeft ? -10 : -10);
				// Landing dust effect 3 starts 10 left of posX whichever way the sprite faces, and
				// is flipped when facing left.
				GameScreen.addAnimation(x, posY, 3, this.facingLeft ? 1 : 0, 0, 0, 100);
				this.setAction(this.moving ? (byte)0 : (this.airMove ? (byte)12 : (byte)6));
			} else {
				this.nextAction = 60;
				state = 60;
				this.step = 0;
			}
		}

		this.jumpCharged = false;
	}

	/**
	 * Moves by deltaX, then by deltaY, each against the map, and snaps onto slopes at the end.
	 * Callers split long moves into several calls so each piece is probed. Every case sets frame
	 * before calling, because setSizes reads it first.
	 */
	public void moveBy(int deltaX, int deltaY) {
		moved = true;
		// Refreshes width, height and anchors from the current frame before any probe uses width.
		this.setSizes(frame);
		// The probe column is the side the sprite moves towards. With width 11: deltaX -8
		// gives -8 (left edge), deltaX 8 gives 19 (right edge plus step), deltaX 0 gives 0 or 11
		// depending on facing.
		int edge = deltaX + (deltaX < 0 ? 0 : (deltaX == 0 ? (this.facingLeft ? 0 : width) : width));
		if (deltaX != 0) {
			// Most actions probe the wall at the feet (posY) and the head (posY - height, 37
			// above). Actions 27 and 31 probe three higher points instead: -3*37/2 = -55, then -37
			// and -18. Actions 44 and 13 probe only at posY.
			if (state != 44 && state != 13 && (!MapRenderer.isNotBlockedAt(posX + edge, posY + (state != 27 && state != 31 ? 0 : -3 * height / 2)) || (state != 27 && state != 31 ? !MapRenderer.isNotBlockedAt(posX + edge, posY - height) : !MapRenderer.isNotBlockedAt(posX + edge, posY + (state != 27 && state != 31 ? 0 : -3 * height / 2 + height / 2)) || !MapRenderer.isNotBlockedAt(posX + edge, posY + (state != 27 && state != 31 ? 0 : -3 * height / 2 + height)))) || (state == 44 || state == 13) && !MapRenderer.isNotBlockedAt(posX + edge, posY)) {
				if (deltaX < 0) {
					// Moving left into a wall puts the left edge on the blocked tile's right
					// boundary. With a tile width of 16, posX 50 and edge -8: 42/16*16+16 =
					// 48.
					posX = (short)((posX + edge) / MapRenderer.tileWidth * MapRenderer.tileWidth + MapRenderer.tileWidth);
				} else {
					// Moving right puts the right edge one pixel short of the blocked tile. With a
					// tile width of 16, posX 30 and deltaX 8: edge 19, (49/16)*16 - 11 - 1
					// = 36, so the right side ends at 47.
					posX = (short)((posX + edge) / MapRenderer.tileWidth * MapRenderer.tileWidth - width - 1);
				}
			} else if (state != 26 && state != 78 || !MapRenderer.checkExitTouch(posX + edge, posY)) {
				if (MapRenderer.checkTouchTarget(posX + edge, posY)) {
					if (state != 22 && state != 24) {
						this.land();
					} else {
						this.setAction((byte)22);
					}

					posX = MapRenderer.touchX;
				} else {
					posX += deltaX;
				}
			} else {
				posX = MapRenderer.touchX;
			}
		}

		// Moving down tests, in order: leaving a flag-0 column in action 16, standing on an NPC or
		// piece, flag-0 tops, free space, and flag-14 tiles.
		if (deltaY > 0) {
			// Action 16 ends once neither bottom corner is on a flag-0 tile at the new y. The snap
			// puts the feet on the row above that tile: tile height 16, posY 100 and deltaY 5 give
			// 105/16*16 - 1 = 95.
			if (state == 16 && !MapRenderer.hasFlag0Tile(posX, posY + deltaY) && !MapRenderer.hasFlag0Tile(posX + width, posY + deltaY)) {
				this.land();
				this.countdown = 0;
				posY = (short)((posY + deltaY) / MapRenderer.tileHeight * MapRenderer.tileHeight - 1);
			} else if (state != 27 && state != 50 && state != 31 && state != 21 && state != 58 && state != 44 && state != 50 && state != 13 && state != 59 && state != 22 && state != 24 && state != 6 && state != 10 && state != 11 && state != 12 && state != 0 && !this.hitActive && !this.healing && !this.shieldActive && state != 77 || !MapRenderer.checkNpcTouch(posX, posY + deltaY) && !MapRenderer.checkPieceTouch(posX, posY + deltaY) && !MapRenderer.checkPieceTouch(posX + width, posY + deltaY)) {
				// Ground actions 0, 6 and 10-12 land on any flag-0 tile below. Falls 22 and 24
				// land on one only when neither corner has flag-0 10 pixels above, that is, on the
				// top of a flag-0 column. Other actions pass through.
				if ((state != 22 && state != 24 || MapRenderer.hasFlag0At(posX, posY + deltaY - 10) || MapRenderer.hasFlag0At(posX + width, posY + deltaY - 10)) && state != 0 && state != 6 && state != 10 && state != 11 && state != 12 || !MapRenderer.hasFlag0At(posX, posY + deltaY) && !MapRenderer.hasFlag0At(posX + width, posY + deltaY)) {
					// Probes 5 pixels in from each side: posX+5 and posX+6 for width 11.
					if (MapRenderer.isFreeAt(posX + 5, posY + deltaY) && MapRenderer.isFreeAt(posX + width - 5, posY + deltaY)) {
						// A flag-14 tile under the middle lands the sprite, except in action 44,
						// which sets braking and stays at its y.
						if (MapRenderer.isFlag14At(posX + width / 2, posY + deltaY)) {
							if (state != 44) {
								this.land();
								posY = (short)((posY + deltaY) / MapRenderer.tileHeight * MapRenderer.tileHeight - 1);
							} else {
								this.braking = true;
							}
						} else {
							// Actions 59 and 31 do not move down. Action 31 does if steerY is
							// positive.
							if (state != 59 && state != 31 || this.steerY > 0 && state == 31) {
								posY += deltaY;
							}

							// A free fall in any action not listed here sets fallPending, which turns
							// into action 22 after the slope check.
							if (state != 78 && state != 43 && state != 42 && state != 59 && state != 41 && state != 40 && state != 27 && state != 44 && state != 21 && state != 18 && state != 26 && state != 31 && state != 22 && state != 50 && state != 24 && state != 16 && state != 20 && state != 8) {
								this.fallPending = true;
							}
						}
					} else if (state != 44) {
						this.land();
						posY = (short)((posY + deltaY) / MapRenderer.tileHeight * MapRenderer.tileHeight - 1);
					} else {
						this.braking = true;
					}
				} else {
					this.land();
					posY = (short)((posY + deltaY) / MapRenderer.tileHeight * MapRenderer.tileHeight - 1);
				}
			} else {
				// Standing on an NPC or item takes posY from MapRenderer.touchY. An NPC also
				// carries the sprite sideways by MapRenderer.touchX.
				posY = MapRenderer.touchY;
				if (MapRenderer.checkNpcTouch(posX, posY + deltaY)) {
					posX += MapRenderer.touchX;
				}

				this.land();
			}
		} else if (deltaY < 0) {
			// The head probe uses both top corners at the new y; actions 27 and 31 test 20 pixels
			// higher.
			if (MapRenderer.isPassableAt(posX, posY + deltaY - height + (state != 27 && state != 31 ? 0 : -20)) && MapRenderer.isPassableAt(posX + width, posY + deltaY - height + (state != 27 && state != 31 ? 0 : -20))) {
				// Climbing actions 15 and 19 only rise while a flag-0 tile lies at three quarters
				// of the height (27 pixels for height 37) on either side. Once none does, they
				// switch to action 17.
				if (state != 15 && state != 19 || MapRenderer.hasFlag0Tile(posX, posY - height * 3 / 4) || MapRenderer.hasFlag0Tile(posX + width, posY - height * 3 / 4)) {
					posY += deltaY;
				} else {
					this.setAction((byte)17);
				}
			} else {
				// A head hit puts the head on the bottom edge of the blocking tile. With a tile
				// height of 16, posY 100, deltaY -16 and height 37: (47/16)*16 + 16 + 37 = 85.
				// Actions 27 and 31 sit 10 higher and do not set fallPending.
				posY = (short)((posY + deltaY - height) / MapRenderer.tileHeight * MapRenderer.tileHeight + MapRenderer.tileHeight + height + (state != 27 && state != 31 ? 0 : -10));
				if (state != 27 && state != 31) {
					this.fallPending = true;
				}
			}
		}

		// snap onto slopes
		if (MapRenderer.isTypeZeroAt(posX + width / 2, posY) && deltaY > 0) {
			this.land();
			posY = (short)(posY / MapRenderer.tileHeight * MapRenderer.tileHeight + MapRenderer.tileHeight - (posX + width / 2) % MapRenderer.tileHeight - 1);
			this.slopeDir = -1;
		} else if (MapRenderer.isTypeOneAt(posX + width / 2, posY) && deltaY > 0) {
			this.land();
			posY = (short)(posY / MapRenderer.tileHeight * MapRenderer.tileHeight + (posX + width / 2) % MapRenderer.tileHeight - 1);
			this.slopeDir = 1;
		} else {
			this.slopeDir = 0;
			// A fall raised earlier in this call becomes action 22 only if no slope caught the
			// sprite.
			if (this.fallPending) {
				this.setAction((byte)22);
			}
		}

		// fallPending holds for one moveBy call only.
		this.fallPending = false;
		if (AnimationState.levelId == 7) {
			posX = (short)Math.max(5, posX);
			// Screen 7 keeps the sprite inside the map. It uses a fixed 16 per map column and
			// leaves a margin of 2 * width = 22 on the right.
			posX = (short)Math.min(posX, MapRenderer.mapSize[0] * 16 - 2 * width);
			posY = (short)Math.max(10, posY);
		}

	}

	/**
	 * Queues images at the position update left in drawX and drawY: a water ripple, an extra image
	 * in levels 7 and 16, the full-screen sweep of actions 40-43, then the overlays and body,
	 * which blink while cooldown runs.
	 */
	public void draw() {
		this.spriteId = 37;
		if (this.inWater) {
			// Ripple strips are 17 high; frameCounter % 6 / 2 picks 0, 17 or 34, each for two
			// frames.
			SpriteRenderer.addImageRegion(96, this.drawX, this.drawY + 2, 0, AnimationState.frameCounter % 6 / 2 * 17, 31, 17, 36, (byte)0, 35);
		}

		// Needs cameraLocked, action 0, 6 or 33, level 7 or 16, and a zero or even cooldown. It is
		// placed 29 right of posX when facing left, or 37 left of it when facing right, and cycles
		// three frames 31 wide.
		if (GameScreen.cameraLocked && (state == 0 || state == 6 || state == 33) && (AnimationState.levelId == 7 || AnimationState.levelId == 16) && (cooldown == 0 || cooldown > 0 && cooldown % 2 == 0)) {
			SpriteRenderer.addImageRegion(38, posX + (this.facingLeft ? 29 : -37), posY, AnimationState.frameCounter % 3 * 31, 0, 31, 13, 36, this.facingLeft ? (byte)1 : (byte)0, 29);
		}

		switch (state) {
			case 40:
				// A 5-by-3 grid, 60 by 80 apart, starting at the viewport's right edge and moving
				// 30 pixels left per step.
				for(int col = 0; col < 5; ++col) {
					for(int row = 0; row < 3; ++row) {
						SpriteRenderer.addImage(3, MapRenderer.cameraX + MapRenderer.viewportWidth + col * 60 - this.step * 30, MapRenderer.cameraY + row * 80, 20, (byte)0, 1000);
					}
				}
				break;
			case 41:
				for(int col = 0; col < 5; ++col) {
					for(int row = 0; row < 3; ++row) {
						SpriteRenderer.addImageBytes(29, MapRenderer.cameraX + MapRenderer.viewportWidth + col * 60 - this.step * 30, MapRenderer.cameraY + row * 80, this.shieldFrames[3], 20, (byte)0, 1000);
					}
				}
				break;
			case 42:
				for(int col = 0; col < 5; ++col) {
					for(int row = 0; row < 3; ++row) {
						int x = MapRenderer.cameraX + MapRenderer.viewportWidth + col * 60 - this.step * 30;
						int y = MapRenderer.cameraY + row * 80;
						SpriteRenderer.addImageShorts(31, x, y, GameScreen.iconFrames[10], 20, (byte)0, 1000);
					}
				}
				break;
			case 43:
				for(int col = 0; col < 5; ++col) {
					for(int row = 0; row < 3; ++row) {
						SpriteRenderer.addImageShorts(45, MapRenderer.cameraX + MapRenderer.viewportWidth + col * 60 - this.step * 30, MapRenderer.cameraY + row * 80, this.healFrames[0], 20, (byte)0, 1000);
					}
				}
				break;
			default:
				break;
		}

		// blink while the damage cooldown runs
		if (cooldown > 0 && cooldown % 2 == 0 || cooldown == 0 && state != 20) {
			// Action 41 shows the shield as its sweep instead.
			if (this.shieldActive && state != 41) {
				SpriteRenderer.addImageBytes(29, posX + this.shieldOffsetX[AnimationState.frameCounter % 6] - 15, this.drawY + 2, this.shieldFrames[AnimationState.frameCounter % 6], 36, (byte)0, 100);
			}

			// Action 43 shows the heal as its sweep instead.
			if (this.healing && state != 43) {
				SpriteRenderer.addImageShorts(45, posX + this.healOffsetX[AnimationState.frameCounter % 3] - 15, this.drawY + 2 + this.healOffsetY[AnimationState.frameCounter % 3], this.healFrames[AnimationState.frameCounter % 3], 36, (byte)0, 100);
			}

			// Mode 2 overlay: two drawFrame halves with pose step % 12 / 2. The second half is
			// mirrored and sits legPairs[pose][0] + 4 further right. Actions 22 and 24 shift both
			// halves 17 right, and action 23 shifts them 7.
			if (this.hitActive && state != 42) {
				drawFrame(this.drawX - 23 - 13 + (this.facingLeft ? -7 : -2) + (state == 23 ? 7 : 0) + (state != 24 && state != 22 ? 0 : 17) + this.legOffsetX[this.step % 12] + (!this.facingLeft ? -mirrorOffset : -drawOffset), this.drawY + drawOffsetY + 50 + 2 - 26 + this.legOffsetY[this.step % 12], this.step % 12 / 2, false);
				drawFrame(this.drawX - 23 - 13 + (this.facingLeft ? -7 : -2) + (state == 23 ? 7 : 0) + (state != 24 && state != 22 ? 0 : 17) + this.legOffsetX[this.step % 12] + (!this.facingLeft ? -mirrorOffset : -drawOffset) + legPairs[this.step % 12 / 2][0] + 4, this.drawY + drawOffsetY + 50 + 2 - 26 + this.legOffsetY[this.step % 12], this.step % 12 / 2, true);
			}

			// Body parts come from roleFrames[frame], lowered by the frame's drawOffsetY plus 2.
			this.drawFrames(this.spriteId, this.drawX, this.drawY + drawOffsetY + 2, frame, this.facingLeft);
		}

	}

	/**
	 * Same 5-byte layout as drawFrames, with parts taken from GameScreen.iconFrames. pose must be
	 * 0-5; update produces it as step % 12 / 2.
	 */
	public static void drawFrame(int x, int y, int pose, boolean mirror) {
		// A pose outside 0-5 leaves parts null, and the loop below throws NullPointerException.
		byte[] parts = null;
		switch (pose) {
			case 0:
				// Two parts per pose: icon, x, y, mirrored x and flip. Pose 0 puts icon 2 at (2,
				// -23) and icon 7 at (0, 0); when mirrored, icon 7 moves to x 38 and its flip byte
				// turns to 1.
				parts = new byte[]{2, 2, -23, 0, 0, 7, 0, 0, 38, 0};
				break;
			case 1:
				parts = new byte[]{3, 4, -57, 0, 0, 8, 0, 0, 40, 0};
				break;
			case 2:
				parts = new byte[]{4, 1, -46, 0, 0, 8, 0, 0, 37, 0};
				break;
			case 3:
				parts = new byte[]{2, 5, -37, 0, 0, 8, 0, 0, 37, 0};
				break;
			case 4:
				parts = new byte[]{3, 0, -47, 0, 0, 8, 0, 0, 36, 0};
				break;
			case 5:
				parts = new byte[]{4, 1, -40, 0, 0, 8, 0, 0, 37, 0};
				break;
			default:
				break;
		}

		for(int p = 0; p < parts.length; p += 5) {
			// Mirroring reads the x from column 3 instead of column 1, and the call below toggles
			// bit 0 of the flip byte.
			int partX = x + parts[p + (mirror ? 3 : 1)];
			int partY = y + parts[p + 2];
			SpriteRenderer.addImageShorts(31, partX, partY, GameScreen.iconFrames[parts[p]], 36, mirror ? (byte)(parts[p + 4] ^ 1) : parts[p + 4], 129);
		}

	}

	/**
	 * One tick: counters, power drain of the running mode, adoption of the queued action, the
	 * death check, then the case for state, which sets frame, moves the sprite and fills drawX and
	 * drawY.
	 */
	public void update() {
		// An inactive sprite leaves every counter as it is, cooldown included.
		if (this.inactive) {
			return;
		}

		if (this.moving) {
			++this.walkTicks;
		}

		// walkTicks counts ticks with moving set. After 15 of them walkSpeed rises from 8 to 10.
		if (this.walkTicks > 15) {
			walkSpeed = 10;
		}

		// Static, so it counts down once per update call of any instance.
		if (cooldown > 0) {
			--cooldown;
		}

		if (this.doubleTapTimer > 0) {
			--this.doubleTapTimer;
		}

		// While a mode (screen.activeMode 0-3) is active, power drains by 1 per tick. Actions 40-43
		// do not drain.
		if (screen.activeMode != -1 && power > 0 && state != 40 && state != 41 && state != 42 && state != 43) {
			// Power serves as the mode's timer: starting from 100, a mode lasts 100 ticks.
			--power;
			if (screen.activeMode == 3) {
				// regain health at fixed points of the power timer
				if (healStart - power == 12 || healStart - power == 25 || healStart - power == 37 || healStart - power == 50 || healStart - power == 62 || healStart - power == 75 || healStart - power == 100 || healStart - power == 88) {
					++health;
				}

				// Full health ends mode 3 at once without queuing an action; the remaining power
				// stays.
				if (health >= 8) {
					screen.activeMode = -1;
					this.healing = false;
				}
			}

			// Exhausted power ends the mode through its closing action: mode 0 queues 50, 1 queues
			// 58, 2 queues 59 and 3 queues 6, all starting next tick.
			if (power <= 0) {
				power = 0;
				switch (screen.activeMode) {
					case 0:
						this.setAction((byte)50);
						break;
					case 1:
						this.setAction((byte)58);
						break;
					case 2:
						this.setAction((byte)59);
						break;
					case 3:
						this.setAction((byte)6);
						break;
					default:
						break;
				}

				this.dealsDamage = false;
				this.steerY = 0;
				screen.activeMode = -1;
				this.shieldActive = false;
				this.hitActive = false;
				this.healing = false;
				walkSpeed = 8;
			}
		}

		// The queued action starts here, so anything queued by a key or by the previous tick's
		// case runs now. setAction calls made later in this tick wait for the next one.
		if (state != this.nextAction) {
			state = this.nextAction;
		}

		// Death comes when health is gone or posY is 50 below the map's bottom (rows times
		// tileHeight). state is set directly, so action 8 runs this same tick. Actions 8 and 20
		// are excluded, so death does not restart, and 20 ends in 8 by itself.
		if ((health <= 0 || posY >= MapRenderer.mapSize[1] * MapRenderer.tileHeight + 50) && state != 8 && state != 20) {
			this.nextAction = 8;
			state = 8;
			this.step = 0;
		}

		this.drawX = 0;
		this.drawY = 0;
		switch (state) {
			case 0: {
				// bobY must stay as long as frameSequence in each branch, since both are indexed by
				// step.
				byte[] bobY = new byte[]{0, 1, 4, 5, 2};
				if (this.inWater) {
					frameSequence = new byte[]{9, 10, 11, 12, 9, 10, 11, 12, 13};
					bobY = new byte[]{0, 1, 4, 5, 0, 1, 4, 5, 2};
				} else if (this.bigFrames) {
					frameSequence = new byte[]{10, 11, 12, 13, 13};
				} else if (!this.hitActive && !this.carrying) {
					frameSequence = new byte[]{25, 26, 27, 28, 28};
				} else {
					frameSequence = new byte[]{21, 22, 23, 24, 24};
				}

				frame = frameSequence[this.step];
				// Slow walk: one move of walkSpeed with a 6-pixel drop probe. From walkTicks 15,
				// or in mode 2, it takes two half moves instead: walkSpeed 10 gives 5 + 5, each
				// with 3 down.
				if (!this.hitActive && this.walkTicks < 15) {
					this.moveBy(this.facingLeft ? -walkSpeed : walkSpeed, 6);
				} else {
					this.moveBy(this.facingLeft ? -walkSpeed / 2 : walkSpeed / 2, 3);
					this.moveBy(this.facingLeft ? -walkSpeed / 2 : walkSpeed / 2, 3);
				}

				this.drawX = posX;
				this.drawY = posY - bobY[this.step];
				// Dust effect once per cycle, on step 1, and never in water.
				if (this.step == 1 && !this.inWater) {
					GameScreen.addAnimation(posX + (this.facingLeft ? width / 2 : -14), this.drawY + 2, 0, this.facingLeft ? 1 : 0, 0, 0, 100);
				}

				++this.step;
				if (this.step >= frameSequence.length) {
					this.step = 0;
				}
				break;
			}
			// Idle. The downward move of 8 is the ground probe that turns into a fall when the
			// floor is gone.
			case 6:
				this.walkTicks = 0;
				if (MapRenderer.hasFlag1At(posX, posY)) {
					this.inWater = true;
				}

				if (this.inWater) {
					frameSequence = new byte[]{9, 10, 11, 12, 9, 10, 11, 12, 13};
					frame = frameSequence[this.step];
				} else if (this.hitActive) {
					frameSequence = new byte[]{64, 64, 65, 65, 64, 64, 65, 65, 64, 64, 65, 65};
					frame = frameSequence[this.step];
				} else {
					frame = (short)(this.carrying ? 0 : 1);
				}

				this.moveBy(0, 8);
				this.drawX = posX;
				this.drawY = posY;
				if (!this.inWater && !this.hitActive && !this.carrying) {
					// Every 20th frame starts action 10 and every 50th starts 11. On a multiple of
					// both, 11 is queued last and wins. The break keeps step at 0.
					if (AnimationState.frameCounter % 20 == 0) {
						this.setAction((byte)10);
					}

					if (AnimationState.frameCounter % 50 == 0) {
						this.setAction((byte)11);
					}
					break;
				}

				++this.step;
				if (this.step >= frameSequence.length) {
					this.step = 0;
				}
				break;
			case 8: {
				frameSequence = new byte[]{79, 79, 79, 79, 79, 79, 79, 79, 79, 79};
				frame = frameSequence[this.step];
				byte[] rise = new byte[]{-15, -15, -15, 0, 0};
				// Rises 15 for three ticks, holds for two, then falls 20 per tick. step wraps
				// to 5, so the fall continues until the sprite passes 50 below the view.
				if (this.step >= 5) {
					posY += 20;
				} else {
					posY += rise[this.step];
				}

				this.drawX = posX;
				this.drawY = posY;
				++this.step;
				if (this.step >= frameSequence.length) {
					this.step = 5;
				}

				// Once the top (posY - height) is 50 below the bottom of the view, screen 8 is
				// set.
				if (posY - this.height >= MapRenderer.cameraY + MapRenderer.viewportHeight + 50) {
					AnimationState.setScreen((byte)8);
				}
				break;
			}
			case 10:
				frameSequence = new byte[]{4, 5, 6, 7, 7, 8};
				frame = frameSequence[this.step];
				this.moveBy(0, 8);
				this.drawX = posX;
				this.drawY = posY;
				++this.step;
				if (this.step >= frameSequence.length) {
					this.setAction((byte)6);
				}
				break;
			case 11:
				frameSequence = new byte[]{1, 2, 3};
				frame = frameSequence[this.step];
				this.moveBy(0, 8);
				this.drawX = posX;
				this.drawY = posY;
				++this.step;
				if (this.step >= frameSequence.length) {
					this.setAction((byte)6);
				}
				break;
			case 12:
				this.walkTicks = 0;
				// Skid frame is 1 normally, and 0 when carrying or in mode 2.
				frame = (short)(!this.carrying && !this.hitActive ? 1 : 0);
				--this.countdown;
				this.moveBy(this.facingLeft ? -this.countdown : this.countdown, 8);
				this.drawX = posX;
				this.drawY = posY;
				if (this.countdown <= 0) {
					this.setAction((byte)6);
				}

				++this.step;
				break;
			case 13:
			case 44:
				frameSequence = new byte[]{46, 47, 48, 47, 48};
				frame = frameSequence[this.step];
				if (state == 13) {
					this.moveBy(this.facingLeft ? -walkSpeed / 2 : walkSpeed / 2, 6);
					this.moveBy(this.facingLeft ? -walkSpeed / 2 : walkSpeed / 2, 6);
				} else {
					// slideSpeed only shrinks once braking is set, by 3 per tick: 20, 17, 14
					// … 2, -1. The step per tick is two moves of slideSpeed/2, so 20 at full
					// charge.
					if (this.braking && this.slideSpeed > 0) {
						this.slideSpeed = (byte)(this.slideSpeed - 3);
					}

					this.moveBy(this.facingLeft ? -this.slideSpeed / 2 : this.slideSpeed / 2, 8);
					this.moveBy(this.facingLeft ? -this.slideSpeed / 2 : this.slideSpeed / 2, 8);
				}

				this.drawX = posX;
				this.drawY = posY;
				// Steps 2-4 hurt, on frames 48, 47 and 48.
				if (this.step > 1) {
					this.dealsDamage = true;
				} else {
					this.dealsDamage = false;
				}

				++this.step;
				// Action 13 repeats while checkTouchTarget finds something 10 above the feet, and
				// otherwise idles. Action 44 repeats until slideSpeed is 0 or less, then resets
				// slideSpeed and braking, or carries on at slideSpeed 1 if that touch is found.
				if (this.step >= frameSequence.length) {
					if (state == 13) {
						if (!MapRenderer.checkTouchTarget(posX, posY - 10)) {
							this.setAction((byte)6);
							this.dealsDamage = false;
						} else {
							this.step = 0;
						}
					} else if (this.slideSpeed <= 0) {
						if (!MapRenderer.checkTouchTarget(posX, posY - 10)) {
							this.slideSpeed = 20;
							this.braking = false;
							this.dealsDamage = false;
							this.setAction((byte)6);
						} else {
							this.slideSpeed = 1;
							this.step = 0;
						}
					} else {
						this.step = 0;
					}
				}
				break;
			case 14:
				// Hold: frame 29 and no movement; nothing in this case changes the action.
				frame = 29;
				this.setSizes(frame);
				this.drawX = posX;
				this.drawY = posY;
				break;
			case 15:
			case 16:
			case 19:
				// Action 19 rises 16 per tick over two ticks and ends in 14. Action 15 rises 5 and
				// action 16 drops 5 per tick, looping until moveBy switches them (17 at the top,
				// land at the bottom) or a key release sets 14.
				if (state == 19) {
					frameSequence = new byte[]{30, 32};
					frame = frameSequence[this.step];
					this.moveBy(0, -16);
				} else {
					frameSequence = new byte[]{30, 31, 32};
					frame = frameSequence[this.step];
					this.moveBy(0, state == 15 ? -5 : 5);
				}

				this.drawX = posX;
				this.drawY = posY;
				++this.step;
				if (this.step >= frameSequence.length) {
					if (state == 19) {
						this.setAction((byte)14);
					} else {
						this.step = 0;
					}
				}
				break;
			case 17: {
				frameSequence = new byte[]{33, 34, 35, 36, 37};
				frame = frameSequence[this.step];
				byte[] climb = new byte[]{0, -4, -3, -4, -4};
				// Climb-over rises 0, 4, 3, 4 and 4. On the last step the rise is applied again
				// before rounding down to a tile boundary: with tile height 16, posY 100 is moved
				// to 96, then (96 - 4)/16*16 = 80.
				this.moveBy(0, climb[this.step]);
				if (this.step == frameSequence.length - 1) {
					posY = (posY + climb[this.step]) / MapRenderer.tileHeight * MapRenderer.tileHeight;
				}

				this.drawX = posX;
				this.drawY = posY;
				++this.step;
				if (this.step >= frameSequence.length) {
					GameScreen.addAnimation(posX + (this.facingLeft ? width / 2 : -12), this.drawY + 2, 0, this.facingLeft ? 1 : 0, 0, 0, 100);
					this.setAction((byte)6);
				}
				break;
			}
			case 18:
				// Reverse of action 17: frames run backwards and the sprite drops 20 pixels in
				// all, ending in 16 when downHeld is set, otherwise in 14.
				frameSequence = new byte[]{37, 36, 35, 34, 33};
				frame = frameSequence[this.step];
				this.moveBy(0, (new byte[]{4, 4, 3, 4, 5})[this.step]);
				this.drawX = posX;
				this.drawY = posY;
				++this.step;
				if (this.step >= frameSequence.length) {
					this.setAction(this.downHeld ? (byte)16 : (byte)14);
				}
				break;
			case 20:
				frameSequence = new byte[]{77, 78, 77, 78};
				frame = frameSequence[this.step];
				this.setSizes(frame);
				// Knockback against facing: 15 back and 8 up per tick for four ticks, up to 60 and
				// 32 pixels, then idle or death.
				this.moveBy(this.facingLeft ? 15 : -15, -8);
				this.drawX = posX;
				this.drawY = posY;
				++this.step;
				if (this.step >= frameSequence.length) {
					this.setAction(health > 0 ? (byte)6 : (byte)8);
				}
				break;
			case 21:
			case 77:
				frameSequence = new byte[]{49, 50, 51, 52, 53, 54};
				frame = frameSequence[this.step];
				// Only action 21 hurts, on frames 52 and 53 (steps 3 and 4); action 77 plays the
				// same frames while throwing.
				if (state == 21 && (frame == 52 || frame == 53)) {
					this.dealsDamage = true;
				} else {
					this.dealsDamage = false;
				}

				// throw the carried companion
				if (this.carrying && this.step > 3) {
					// Happens on step 4. carrying is cleared first, so the throw runs only once.
					this.carrying = false;
					GameScreen.sprites[GameScreen.carriedIndex].facingLeft = this.facingLeft;
					GameScreen.sprites[GameScreen.carriedIndex].setState((byte)76);
				}

				this.moveBy(0, 5);
				this.drawX = posX;
				this.drawY = posY;
				++this.step;
				if (this.step >= frameSequence.length) {
					this.dealsDamage = false;
					this.setAction((byte)6);
				}
				break;
			case 22:
				frameSequence = new byte[]{41, 42, 43};
				frame = frameSequence[this.step];
				// Fall speed grows by 1 per tick up to 10. land sets it back to 10.
				++fallSpeed;
				if (fallSpeed >= 10) {
					fallSpeed = 10;
				}

				// Two half moves: at fallSpeed 10 the sprite drops 5 + 5 per tick, drifting 3 + 3
				// when airMove is set.
				this.moveBy(this.airMove ? (this.facingLeft ? -3 : 3) : 0, fallSpeed / 2);
				this.moveBy(this.airMove ? (this.facingLeft ? -3 : 3) : 0, fallSpeed / 2);
				this.drawX = posX;
				this.drawY = posY;
				++this.step;
				if (this.step >= frameSequence.length) {
					this.step = 0;
				}
				break;
			case 23: {
				// Jump: five ticks of rise, 8 per tick in two moves, or 12 in three moves from
				// walkTicks 15 or in mode 2. Dividing the forward speed by 4 per move gives 2 + 2,
				// or 5 + 5 + 5.
				frameSequence = new byte[]{17, 17, 17, 17, 17};
				frame = frameSequence[this.step];
				byte speedX;
				if (this.airMove) {
					if (!this.hitActive && this.walkTicks < 15) {
						speedX = (byte)(this.facingLeft ? -10 : 10);
					} else {
						speedX = (byte)(this.facingLeft ? -20 : 20);
					}
				} else {
					speedX = 0;
				}

				this.dealsDamage = true;
				if (!this.hitActive && this.walkTicks < 15) {
					this.moveBy(speedX / 4, -4);
					this.moveBy(speedX / 4, -4);
				} else {
					this.moveBy(speedX / 4, -4);
					this.moveBy(speedX / 4, -4);
					this.moveBy(speedX / 4, -4);
				}

				this.drawX = posX;
				this.drawY = posY;
				++this.step;
				if (this.step >= frameSequence.length) {
					this.dealsDamage = false;
					this.setAction((byte)24);
				}
				break;
			}
			case 24: {
				frameSequence = new byte[]{41, 42, 43};
				frame = frameSequence[this.step];
				++fallSpeed;
				if (fallSpeed >= 10) {
					fallSpeed = 10;
				}

				byte speedX;
				if (this.airMove) {
					if (!this.hitActive) {
						speedX = (byte)(this.facingLeft ? -6 : 6);
					} else {
						speedX = (byte)(this.facingLeft ? -12 : 12);
					}
				} else {
					speedX = 0;
				}

				// Mode 2 splits the tick into four quarter moves: fallSpeed 10 gives 2 each, 8
				// down per tick, and speed 12 gives 3 each. Otherwise two halves give 10 down and
				// 6 forward.
				if (this.hitActive) {
					this.moveBy(speedX / 4, fallSpeed / 4);
					this.moveBy(speedX / 4, fallSpeed / 4);
					this.moveBy(speedX / 4, fallSpeed / 4);
					this.moveBy(speedX / 4, fallSpeed / 4);
				} else {
					this.moveBy(speedX / 2, fallSpeed / 2);
					this.moveBy(speedX / 2, fallSpeed / 2);
				}

				this.drawX = posX;
				this.drawY = posY;
				++this.step;
				if (this.step >= frameSequence.length) {
					this.setAction((byte)22);
				}
				break;
			}
			case 26:
			case 78:
				frameSequence = new byte[]{49, 51, 53, 54};
				frame = frameSequence[this.step];
				// Only action 26 hurts, on frames 53 and 54 (steps 2 and 3). The throw happens
				// from step 2, and each tick drifts 2 pixels forward.
				if (state == 26 && (frame == 54 || frame == 53)) {
					this.dealsDamage = true;
				} else {
					this.dealsDamage = false;
				}

				if (this.carrying && this.step > 1) {
					this.carrying = false;
					GameScreen.sprites[GameScreen.carriedIndex].facingLeft = this.facingLeft;
					GameScreen.sprites[GameScreen.carriedIndex].setState((byte)76);
				}

				this.moveBy(this.facingLeft ? -2 : 2, 5);
				this.drawX = posX;
				this.drawY = posY;
				++this.step;
				if (this.step >= frameSequence.length) {
					this.dealsDamage = false;
					this.setAction((byte)22);
				}
				break;
			case 27:
				// Effect image 0-7 cycles with frameCounter; its x is pulled left by column 0 of
				// the same hitBoxes row.
				SpriteRenderer.addImage(0 + AnimationState.frameCounter % 8, posX + 10 - hitBoxes[AnimationState.frameCounter % 8][0], posY - 10, 36, (byte)0, 100);
				this.dealsDamage = true;
				frame = 61;
				this.setSizes(frame);
				this.moveBy(this.steerX, this.steerY);
				this.drawX = posX;
				// Drawn 20 above posY, matching the higher wall and ceiling probes moveBy uses for
				// actions 27 and 31.
				this.drawY = posY - 20;
				break;
			case 31:
				frame = 61;
				// Adds a bob of 0, 0, 1, 1 (frameCounter % 4 / 2) to both the move and the drawn
				// y.
				this.moveBy(this.steerX, this.steerY + AnimationState.frameCounter % 4 / 2);
				this.drawX = posX;
				this.drawY = posY + AnimationState.frameCounter % 4 / 2 - 20;
				break;
			case 40:
				frameSequence = new byte[]{57, 58, 59, 60, 57, 58, 59, 60};
				frame = frameSequence[this.step];
				this.setSizes(frame);
				this.drawX = posX;
				this.drawY = posY;
				++this.step;
				// After eight ticks without movement, flight action 27 starts.
				if (this.step >= frameSequence.length) {
					this.setAction((byte)27);
				}
				break;
			case 41:
				frameSequence = new byte[]{55, 55, 55, 55, 55, 56, 56, 56, 56, 56};
				frame = frameSequence[this.step];
				this.moveBy(this.steerX, 8);
				this.drawX = posX;
				this.drawY = posY;
				++this.step;
				// Ten ticks of falling 8 with steerX drift, then idle with shieldActive set.
				if (this.step >= frameSequence.length) {
					this.shieldActive = true;
					this.setAction((byte)6);
				}
				break;
			case 42:
				frameSequence = new byte[]{63, 63, 66, 66, 64, 64, 65, 65};
				frame = frameSequence[this.step];
				this.moveBy(this.steerX, 8);
				if (this.step == 4) {
					GameScreen.addAnimation(posX - 18 - 5 + (this.facingLeft ? -7 : -2), posY + 2 - 26, 6, this.facingLeft ? 1 : 0, 0, 0, 100);
				}

				this.drawX = posX;
				this.drawY = posY;
				++this.step;
				if (this.step >= frameSequence.length) {
					this.setAction((byte)6);
					// walkSpeed 16 lasts until a key release or damage resets it, or until
					// walkTicks passes 15 and update sets 10.
					walkSpeed = 16;
				}
				break;
			case 43:
				frameSequence = new byte[]{62, 62, 62, 62, 62, 62, 62, 62, 62, 62};
				frame = frameSequence[this.step];
				this.moveBy(this.steerX, 8);
				this.drawX = posX;
				this.drawY = posY;
				++this.step;
				if (this.step >= frameSequence.length) {
					this.setAction((byte)6);
				}
				break;
			case 50:
				frameSequence = new byte[]{62, 62, 62, 57, 58, 59, 60, 57, 58, 59, 60};
				frame = frameSequence[this.step];
				// Holds for three ticks, then sinks 15 per tick, looping from step 3.
				this.moveBy(this.steerX, this.step > 2 ? 15 : 0);
				this.drawX = posX;
				this.drawY = posY;
				++this.step;
				if (this.step >= frameSequence.length) {
					this.step = 3;
				}
				break;
			case 58:
				frameSequence = new byte[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
				frame = frameSequence[this.step];
				this.moveBy(this.steerX, 8);
				this.drawX = posX;
				this.drawY = posY;
				// Queued during update rather than draw. Over the twelve ticks it shows rows 5, 4,
				// 4, 3, 3, 2, 2, 1, 1, 0, 0, 0.
				SpriteRenderer.addImageBytes(29, posX + this.shieldOffsetX[this.spinIndex] - 15, this.drawY + 2, this.shieldFrames[this.spinIndex], 36, (byte)0, 100);
				if (this.step % 2 == 0 && this.spinIndex > 0) {
					--this.spinIndex;
				}

				++this.step;
				if (this.step >= frameSequence.length) {
					this.setAction((byte)6);
				}
				break;
			case 59:
				frameSequence = new byte[]{65, 65, 67, 67, 67, 67, 67, 67, 63, 63, 63, 63};
				frame = frameSequence[this.step];
				this.moveBy(0, 8);
				this.drawX = posX;
				this.drawY = posY;
				// Effect 8 appears once, on the first tick.
				if (this.step == 0) {
					GameScreen.addAnimation(posX - 18 - 5 + (this.facingLeft ? -7 : -2), posY + 2 - 26, 8, this.facingLeft ? 1 : 0, 0, 0, 100);
				}

				++this.step;
				if (this.step >= frameSequence.length) {
					this.setAction((byte)6);
				}
				break;
			case 60:
				frame = 11;
				// Rises 10 twice, drops 12, then holds. On tick 20, health goes to 0 and screen 15
				// is set.
				if (this.step == 0 || this.step == 1) {
					posY -= 10;
				}

				if (this.step == 2) {
					posY += 12;
				}

				this.drawX = posX;
				this.drawY = posY;
				++this.step;
				if (this.step >= 20) {
					health = 0;
					AnimationState.setScreen((byte)15);
				}
				break;
			case 61:
				frameSequence = new byte[]{11, 11, 11, 11};
				frame = frameSequence[this.step];
				// Pushed 3 against facing and 10 down each tick, looping. A free fall makes moveBy
				// switch it to action 22, while on ground it keeps looping.
				this.moveBy(this.facingLeft ? 3 : -3, 10);
				this.drawX = posX;
				this.drawY = posY;
				++this.step;
				if (this.step >= frameSequence.length) {
					this.step = 0;
				}
				break;
			case 63:
			case 79:
				frameSequence = new byte[]{17, 18, 19, 19, 19, 19, 19};
				frame = frameSequence[this.step];
				this.setSizes(frame);
				// Sinks 10 per tick from step 3.
				if (this.step > 2) {
					posY += 10;
				}

				this.drawX = posX;
				this.drawY = posY;
				++this.step;
				// Action 63 ends on step 7 by switching to screen 15 and moving to the world held
				// in the touched door sprite's range.
				if (this.step >= frameSequence.length && state == 63) {
					AnimationState.setScreen((byte)15);
					GameScreen.previousWorld = GameScreen.world;
					GameScreen.world = (byte)GameScreen.sprites[GameScreen.touchedDoor].range;
				}

				// Action 79 ends after three ticks: the companion is dropped, power gains 10 up to
				// a cap of 100, and idle is queued.
				if (state == 79 && this.step >= 3) {
					this.carrying = false;
					power += 10;
					if (power >= 100) {
						power = 100;
					}

					this.setAction((byte)6);
				}
				break;
			case 65:
				frameSequence = new byte[]{20, 20, 20, 20, 20};
				frame = frameSequence[this.step];
				this.setSizes(frame);
				// Rises 7 per tick for five ticks, 35 in all, then sets screen 7.
				posY -= 7;
				this.drawX = posX;
				this.drawY = posY;
				++this.step;
				if (this.step >= frameSequence.length) {
					this.setAction((byte)6);
					AnimationState.setScreen((byte)7);
				}
				break;
			case 75: {
				frameSequence = new byte[]{17, 17};
				frame = frameSequence[this.step];
				// Two ticks, each moving 10 forward and 12 up while hurting, then the jump fall
				// 24.
				byte speedX = (byte)(this.facingLeft ? -10 : 10);
				this.dealsDamage = true;
				this.moveBy(speedX / 2, -6);
				this.moveBy(speedX / 2, -6);
				this.drawX = posX;
				this.drawY = posY;
				++this.step;
				if (this.step >= frameSequence.length) {
					this.setAction((byte)24);
				}
				break;
			}
			default:
				break;
		}

		// Anchor shift for the facing, from the last setSizes call: frame 29 gives posX - 2 facing
		// right and posX - 6 facing left.
		this.drawX += this.facingLeft ? -mirrorOffset : -drawOffset;
	}

	/**
	 * Maps each key to an action for the current state, and starts or ends the four power modes.
	 * Direction, up, down and attack each have a negative and a positive code handled alike.
	 */
	public void onKeyPressed(int key) {
		if (this.inactive) {
			return;
		}

		switch (key) {
			// Attack: grounded actions use 21, or 77 when carrying; air actions 22-24 use 26, or
			// 78 when carrying. On the ground water, mode 2 and the shield block it; in the air
			// mode 2 and the shield do.
			case -5:
			case 53:
				switch (state) {
					case 0:
					case 6:
					case 10:
					case 11:
					case 12:
						if (!this.inWater && !this.hitActive && !this.shieldActive) {
							this.setAction(this.carrying ? (byte)77 : (byte)21);
						}
						break;
					case 22:
					case 23:
					case 24:
						if (!this.hitActive && !this.shieldActive) {
							this.setAction(this.carrying ? (byte)78 : (byte)26);
						}
						break;
					default:
						break;
				}
				break;
			case -4:
			case 54:
				switch (state) {
					case 0:
						// Double tap: the first press arms doubleTapTimer for 5 ticks. A press in the
						// same direction before it counts down starts action 13. A press in the
						// other direction clears it first, so the count starts again.
						if (this.facingLeft && this.doubleTapTimer > 0) {
							this.doubleTapTimer = 0;
						}

						// a second press within the bounce window starts a slide
						if (this.doubleTapTimer == 0) {
							this.doubleTapTimer = 5;
							break;
						}

						if (this.doubleTapTimer > 0 && !this.inWater) {
							this.setAction((byte)13);
						}
						break;
					// Turns right from idle or skid. In actions 6 and 12, a second tap within the
					// window starts action 13 and returns before walking starts.
					case 6:
					case 10:
					case 11:
					case 12:
						if (this.facingLeft && this.doubleTapTimer > 0) {
							this.doubleTapTimer = 0;
						}

						this.facingLeft = false;
						if ((state == 12 || state == 6) && !this.carrying && !this.hitActive) {
							if (this.doubleTapTimer == 0) {
								this.doubleTapTimer = 5;
							} else if (this.doubleTapTimer > 0) {
								if (!this.inWater) {
									this.setAction((byte)13);
								}
								return;
							}
						}

						// directionHeld keeps moving set after another key is released. Only releasing a
						// direction key clears it.
						this.directionHeld = true;
						this.moving = true;
						this.setAction((byte)0);
						break;
					// In the air or hanging, the key only sets airMove so the fall drifts; hanging
					// (14) keeps its facing.
					case 14:
					case 22:
					case 23:
					case 24:
					case 26:
						if (state != 14) {
							this.facingLeft = false;
						}

						this.moving = true;
						this.directionHeld = true;
						this.airMove = true;
						break;
					// In flight a side key switches 27 to 31 and steers 8 to the right with no
					// vertical drift.
					case 27:
					case 31:
					case 50:
						if (state == 27) {
							this.setAction((byte)31);
						}

						this.steerY = 0;
						this.facingLeft = false;
						this.steerX = 8;
						break;
					default:
						break;
				}
				break;
			// Mirror of the right key, with facingLeft true and steerX -8.
			case -3:
			case 52:
				switch (state) {
					case 0:
						if (!this.facingLeft && this.doubleTapTimer > 0) {
							this.doubleTapTimer = 0;
						}

						if (this.doubleTapTimer == 0) {
							this.doubleTapTimer = 5;
							break;
						}

						if (this.doubleTapTimer > 0 && !this.inWater) {
							this.setAction((byte)13);
						}
						break;
					case 6:
					case 10:
					case 11:
					case 12:
						if (!this.facingLeft && this.doubleTapTimer > 0) {
							this.doubleTapTimer = 0;
						}

						this.facingLeft = true;
						if ((state == 12 || state == 6) && !this.carrying && !this.hitActive) {
							if (this.doubleTapTimer == 0) {
								this.doubleTapTimer = 5;
							} else if (this.doubleTapTimer > 0) {
								if (!this.inWater) {
									this.setAction((byte)13);
								}
								return;
							}
						}

						this.moving = true;
						this.directionHeld = true;
						this.setAction((byte)0);
						break;
					case 14:
					case 22:
					case 23:
					case 24:
					case 26:
						if (state != 14) {
							this.facingLeft = true;
						}

						this.moving = true;
						this.directionHeld = true;
						this.airMove = true;
						break;
					case 27:
					case 31:
					case 50:
						if (state == 27) {
							this.setAction((byte)31);
						}

						this.facingLeft = true;
						this.steerY = 0;
						this.steerX = -8;
						break;
					default:
						break;
				}
				break;
			case -2:
			case 56:
				switch (state) {
					// Down from standing: drop the companion, enter a door, start descending a
					// flag-0 tile under either side, or slide (44) on a slope or flag-14 tile
					// below; otherwise nothing happens.
					case 6:
					case 10:
					case 11:
					case 12:
						if (this.carrying) {
							this.setAction((byte)79);
							GameScreen.sprites[GameScreen.carriedIndex].setState((byte)79);
							break;
						}

						// Door entry, outside world 30, cancels every mode and overlay before
						// action 63.
						if (GameScreen.world != 30 && MapRenderer.checkDoorTouch(posX, posY + 5)) {
							posX = MapRenderer.touchX;
							this.steerY = 0;
							this.shieldActive = false;
							this.hitActive = false;
							this.healing = false;
							screen.activeMode = -1;
							walkSpeed = 8;
							this.setAction((byte)63);
							break;
						}

						if (MapRenderer.hasFlag0Tile(posX, posY + 5)) {
							if (!this.facingLeft) {
								// Lines the sprite up on the flag-0 tile: tile start + 1 facing
								// right, + 4 facing left. With a tile width of 16 and posX
								// 37 that gives 33 or 36. downHeld makes action 18 end in 16
								// instead of 14.
								posX = posX / MapRenderer.tileWidth * MapRenderer.tileWidth + 1;
							} else {
								posX = posX / MapRenderer.tileWidth * MapRenderer.tileWidth + 4;
							}

							this.setAction((byte)18);
							this.downHeld = true;
							break;
						}

						if (MapRenderer.hasFlag0Tile(posX + width, posY + 5)) {
							if (!this.facingLeft) {
								posX = (posX + width) / MapRenderer.tileWidth * MapRenderer.tileWidth + 1;
							} else {
								posX = (posX + width) / MapRenderer.tileWidth * MapRenderer.tileWidth + 4;
							}

							this.setAction((byte)18);
							this.downHeld = true;
							break;
						}

						if (!MapRenderer.isTypeZeroAt(posX + width / 2, posY + 8) && !MapRenderer.isTypeOneAt(posX + width / 2, posY + 8) && !MapRenderer.isFlag14At(posX + width / 2, posY + 8)) {
							break;
						}

						this.setAction((byte)44);
						break;
					// Hanging moves to descent 16; in flight, down sets steerY 5.
					case 14:
						this.setAction((byte)16);
						break;
					case 27:
					case 31:
					case 50:
						if (state == 27) {
							this.setAction((byte)31);
						}

						this.steerY = 5;
						break;
					default:
						break;
				}
				break;
			// Up from ground or air: leaving water adds a splash. A flag-0 tile at head height on
			// either side starts climb 15, aligned like the down key; otherwise ground actions
			// jump (23). The jump only drifts when it starts from a walk.
			case -1:
			case 50:
				switch (state) {
					case 0:
					case 6:
					case 10:
					case 11:
					case 12:
					case 22:
					case 23:
					case 24:
						if (this.inWater) {
							GameScreen.addAnimation(this.drawX, this.drawY, 14, 0, 0, 0, 1000);
						}

						this.inWater = false;
						if (MapRenderer.hasFlag0Tile(posX, posY - this.height)) {
							if (!this.facingLeft) {
								posX = posX / MapRenderer.tileWidth * MapRenderer.tileWidth + 1;
							} else {
								posX = posX / MapRenderer.tileWidth * MapRenderer.tileWidth + 4;
							}

							this.setAction((byte)15);
							break;
						}

						if (MapRenderer.hasFlag0Tile(posX + width, posY - this.height)) {
							if (!this.facingLeft) {
								posX = (posX + width) / MapRenderer.tileWidth * MapRenderer.tileWidth + 1;
							} else {
								posX = (posX + width) / MapRenderer.tileWidth * MapRenderer.tileWidth + 4;
							}

							this.setAction((byte)15);
							break;
						}

						if (state != 23 && state != 24 && state != 22) {
							moved = true;
							this.airMove = false;
							MapRenderer.touchedPieceIndex = -1;
							if (state == 0) {
								this.airMove = true;
							}

							this.setAction((byte)23);
						}
						break;
					// Hanging climbs with 15; in flight, up sets steerY -5.
					case 14:
						this.setAction((byte)15);
						break;
					case 27:
					case 31:
					case 50:
						if (state == 27) {
							this.setAction((byte)31);
						}

						this.steerY = -5;
						break;
					default:
						break;
				}
				break;
			// Heal (mode 3) needs no water, no other mode, power above 0 and health other than 8.
			// A first press records healStart and queues 43. A press while already healing,
			// carrying or in action 30 cancels the heal instead, with no action queued.
			case 35:
				if (this.inWater) {
					return;
				}

				if (screen.activeMode != 2 && screen.activeMode != 0 && screen.activeMode != 1 && power > 0 && health != 8) {
					if (!this.carrying && state != 30 && !this.healing && screen.activeMode == -1 && health < 8) {
						screen.activeMode = 3;
						this.healing = true;
						healStart = power;
						this.setAction((byte)43);
						break;
					}

					this.healing = false;
					screen.activeMode = -1;
					break;
				}
				return;
			case 42:
				if (this.inWater) {
					return;
				}

				// Only one mode can run at a time: each start needs screen.activeMode -1 and each key
				// is ignored while another mode is active. A second press ends mode 2 through
				// action 59.
				if (screen.activeMode != 0 && screen.activeMode != 3 && screen.activeMode != 1 && power > 0) {
					if (state != 29 && state != 42 && screen.activeMode == -1) {
						screen.activeMode = 2;
						if (this.carrying) {
							this.carrying = false;
						}

						this.hitActive = true;
						this.setAction((byte)42);
						break;
					}

					// A press during action 42 itself is ignored.
					if (state != 42) {
						this.hitActive = false;
						walkSpeed = 8;
						this.setAction((byte)59);
						screen.activeMode = -1;
					}
					break;
				}
				return;
			// Diagonal jump to the left from ground or hanging: turns left, leaves water and jumps
			// with airMove.
			case 49:
				switch (state) {
					case 0:
					case 6:
					case 10:
					case 11:
					case 12:
					case 14:
						// Turning from right to left also drops directionHeld.
						if (!this.facingLeft && key == 49) {
							this.directionHeld = false;
						}

						this.facingLeft = true;
						MapRenderer.touchedPieceIndex = -1;
						if (this.inWater) {
							GameScreen.addAnimation(this.drawX, this.drawY, 14, 0, 0, 0, 1000);
						}

						this.inWater = false;
						this.setAction((byte)23);
						this.airMove = true;
						this.moving = true;
						break;
					default:
						break;
				}
				break;
			// Mirror of key 49, jumping to the right.
			case 51:
				switch (state) {
					case 0:
					case 6:
					case 10:
					case 11:
					case 12:
					case 14:
						if (this.facingLeft && key == 51) {
							this.directionHeld = false;
						}

						this.facingLeft = false;
						MapRenderer.touchedPieceIndex = -1;
						if (this.inWater) {
							GameScreen.addAnimation(this.drawX, this.drawY, 14, 0, 0, 0, 1000);
						}

						this.inWater = false;
						this.setAction((byte)23);
						this.airMove = true;
						this.moving = true;
						break;
					default:
						break;
				}
				break;
			// Flight (mode 0) starts with action 40, which leads to 27; a later press outside 40
			// ends it through action 50. Starting drops any carried companion.
			case 55:
				if (this.inWater) {
					return;
				}

				if (screen.activeMode != 2 && screen.activeMode != 3 && screen.activeMode != 1 && power > 0) {
					if (state != 40 && state != 27 && state != 31 && screen.activeMode == -1) {
						screen.activeMode = 0;
						if (this.carrying) {
							this.carrying = false;
						}

						this.steerY = 0;
						this.setAction((byte)40);
						break;
					}

					if (state != 40) {
						screen.activeMode = -1;
						this.setAction((byte)50);
					}
					break;
				}
				return;
			// Shield (mode 1) starts with action 41 and sets shieldActive; a later press outside
			// 41 resets spinIndex and winds down through action 58.
			case 57:
				if (this.inWater) {
					return;
				}

				if (screen.activeMode != 2 && screen.activeMode != 3 && screen.activeMode != 0 && power > 0) {
					if (state != 41 && !this.shieldActive && screen.activeMode == -1) {
						screen.activeMode = 1;
						if (this.carrying) {
							this.carrying = false;
						}

						this.shieldActive = true;
						this.setAction((byte)41);
						break;
					}

					if (state != 41) {
						screen.activeMode = -1;
						this.spinIndex = 5;
						this.setAction((byte)58);
						this.shieldActive = false;
					}
					break;
				}
				return;
			default:
				break;
		}

	}

	/**
	 * Any key release stops steering, movement and the fast walk. A walk, running or just queued,
	 * becomes skid 12 (idle 6 in water); hanging and climbing return to 14; flight 31 returns to
	 * 27 with a slow sink.
	 */
	public void onKeyReleased(int key) {
		this.steerX = 0;
		this.moving = false;
		this.downHeld = false;
		this.attacking = false;
		walkSpeed = 8;
		if (key == 52 || key == 54 || key == -3 || key == -4) {
			this.directionHeld = false;
		}

		if (this.directionHeld) {
			this.moving = true;
		}

		// Checks nextAction as well, because a walk queued this tick has not reached state yet.
		if (this.nextAction == 0 || state == 0) {
			this.setAction(this.inWater ? (byte)6 : (byte)12);
			this.countdown = 5;
			this.falling = false;
			this.pinned = false;
			this.landed = false;
			this.blockedLeft = false;
		} else {
			switch (state) {
				case 14:
				case 15:
				case 16:
					this.setAction((byte)14);
					break;
				case 31:
					// steerY 2 keeps action 27 sinking 2 per tick after the key is let go.
					this.steerY = 2;
					this.setAction((byte)27);
					break;
				default:
					break;
			}
		}

	}

	/**
	 * Width (width 11) and height (height 37) are the same for every frame. Only the
	 * anchors come from frameOffsets, so frame must be a row of the table built in initLevel, and
	 * initLevel must run before any move.
	 */
	public void setSizes(short frame) {
		width = 11;
		height = 37;
		drawOffset = 0;
		mirrorOffset = 0;
		// Example, frame 41: update subtracts 13 from drawX facing right or 8 facing left, and
		// draw lowers the body by 1.
		drawOffset = frameOffsets[frame][0];
		mirrorOffset = frameOffsets[frame][1];
		drawOffsetY = frameOffsets[frame][3];
	}

	/**
	 * Only queues the change: state keeps its old value until the next update copies nextAction
	 * across, so the rest of the current tick still runs the old action's case. step restarts
	 * at 0, so frame tables indexed by step begin at their first entry. A case that calls
	 * this and then increments step (case 12) hands the new action step 1.
	 */
	public void setAction(byte action) {
		this.step = 0;
		// Records the action running now, not an earlier queued one. Two calls in one tick leave
		// the later action in nextAction.
		this.prevAction = state;
		this.nextAction = action;
	}

	/**
	 * Reads a signed byte count, then for each entry a part-count byte and 5 bytes per part, then
	 * two bytes per entry. On any failure it returns what it has: null before the count is read,
	 * or rows left null after it.
	 */
	public byte[][] readFrameTable(String path) {
		DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(path));
		byte[][] frames = null;

		try {
			byte count = stream.readByte();
			frames = new byte[count][];

			for(int i = 0; i < frames.length; ++i) {
				frames[i] = new byte[stream.readByte() * 5];

				for(int j = 0; j < frames[i].length; ++j) {
					frames[i][j] = stream.readByte();
				}
			}

			// The two bytes per entry are read into sizes; only frames is returned.
			byte[][] sizes = new byte[count][2];

			for(int i = 0; i < sizes.length; ++i) {
				sizes[i][0] = stream.readByte();
				sizes[i][1] = stream.readByte();
			}

			stream.close();
			return frames;
		} catch (Exception ex) {
		}

		return frames;
	}

	/**
	 * Queues every 5-byte part of roleFrames[frameId] as a region of image 37. Its source
	 * rectangle is the roleClips row named by the part's first byte, and every byte goes through
	 * SpriteRenderer.toUnsigned.
	 */
	public void drawFrames(byte spriteId, int x, int y, int frameId, boolean mirror) {
		byte[] data = this.roleFrames[frameId];

		for(int i = 0; i < data.length; i += 5) {
			// The last argument is drawLayer (30 after initLevel), except 8 during actions 63 and
			// 65.
			SpriteRenderer.addImageRegion(37, x + data[i + (mirror ? 3 : 1)], y + data[i + 2], SpriteRenderer.toUnsigned(roleClips[SpriteRenderer.toUnsigned(data[i])][0]), SpriteRenderer.toUnsigned(roleClips[SpriteRenderer.toUnsigned(data[i])][1]), SpriteRenderer.toUnsigned(roleClips[SpriteRenderer.toUnsigned(data[i])][2]), SpriteRenderer.toUnsigned(roleClips[SpriteRenderer.toUnsigned(data[i])][3]), 36, mirror ? (byte)(data[i + 4] ^ 1) : data[i + 4], state != 65 && state != 63 ? drawLayer : 8);
		}

	}

	static {
		hitBoxes = new byte[][]{{35, 28, 62, 0}, {46, 34, 61, 0}, {33, 33, 61, 0}, {32, 31, 62, 0}, {40, 40, 62, 0}, {36, 28, 63, 0}, {34, 25, 62, 0}, {30, 29, 62, 0}};
	}
}
