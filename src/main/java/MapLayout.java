/**
 * A map sprite whose art and behaviour are chosen by kind. state is the state being run.
 * setState only queues nextState, and update copies it into state at its start. All instances
 * share one GameScreen through the static game field.
 */
public final class MapLayout extends TokenBase {
 
    /**
     * The screen through which every sprite reaches game.hero, game.view, game.sprites and
     * game.projectiles. update, draw and the part drawers all read it, so a constructor must have
     * run before any of them is called.
     */
    static GameScreen game;
    boolean unusedFlag = false;
    /**
     * drawX and drawY are the draw position used by draw and the part drawers. spawnAt and
     * initFrame seed them, and update rebuilds them at the end of each tick. updateChain also
     * treats drawX as the x of link 0, so the chain links follow the offset-adjusted x rather than
     * posX.
     */
    int drawX;
    int drawY;
    static byte tileSize = 10;
    /**
     * One table per kind, indexed by kind, with room for kinds 0 to 44. Each row holds four bytes
     * passed to SpriteRenderer as a source region, and draw reads columns 2 and 3 as width and
     * height for kinds 4 to 9 and 39. Because the array is static, a table built for one sprite is
     * reused by every later sprite of the same kind.
     */
    static byte[][][] frameTable = new byte[45][][];
    static boolean loaded = false;
    byte frameCounter = 0;
    byte pauseInterval = 0;
    /**
     * Holds the same nine rows that loadFrames builds for kinds 26 to 29. drawSmallParts is static
     * and has no kind with which to index frameTable, so it reads this copy. Rows 0 to 3 are drawn
     * as a single part, and rows 4 to 8 as a pair drawn twice, once mirrored.
     */
    static byte[][] smallFrames = new byte[][]{
        {0, 0, 24, 24},
        {24, 0, 24, 24},
        {48, 0, 24, 24},
        {72, 0, 24, 24},
        {0, 24, 8, 18},
        {8, 24, 12, 16},
        {20, 24, 11, 14},
        {31, 24, 11, 17},
        {42, 24, 11, 14}
    };
    byte attackRoll = 0;
    public byte prevState;
    /**
     * Written by setState, and together with state by loadFrames and by the zero-health branch of
     * update. update copies it into state before any per-kind logic, so a value written here takes
     * effect on the next tick unless state is written as well.
     */
    public byte nextState;
    byte hitCount = 0;
    byte pauseTicks = 0;
    byte cooldown = 0;
    /**
     * Per-step displacement tables rebuilt by the state that uses them and then read as
     * offsetX[step] and offsetY[step]. Each such state wraps or ends step before it reaches the
     * table length. offsetY is also read at the end of update for kinds 14, 17 and 41, where it
     * changes only drawY.
     */
    byte[] offsetX = null;
    byte[] offsetY = null;
    /**
     * Set at spawn for kind 41 only. draw queues the bar while this is set, and for every kind
     * outside 8, 9, 11, 16, 17 and 41 it clears the flag after one frame.
     */
    boolean showHealthBar;
    /**
     * spawnAt tests this before reloading anything, so a sprite that is already false keeps its
     * kind, health and state. update and draw then skip it, except kinds 9 and 39 in update and
     * kind 9 in draw.
     */
    boolean alive = true;
    
    public MapLayout(GameScreen screen) {
        // Only a null game is filled in, so the screen passed to the first constructor is kept for
        // all later instances and later arguments are ignored.
        if (game == null) {
            game = screen;
        }
    }
 
     
    /**
     * Landing reactions used by moveBy and by state 76 of interactWith. The tests read state, not
     * nextState, so a change queued earlier in the same tick is not seen here, and the change
     * queued here waits for the next update like any other.
     */
    private void reactToTiles() {
        if (state == 22 || state == 24) {
            setState((byte) 6);
        }
        // State 76 ends in 66 and leaves animation 3 at the sprite's position. In interactWith,
        // state 66 then counts stunTicks up to 40 before queueing 6.
        if (state == 76) {
            setState((byte) 66);  
            GameScreen.addAnimation(posX, posY, 3, 0, 0, 0, 100);
        }
    }
 
    /**
     * Moves by dx, then by dy, with tile collision. posY is the bottom edge and posX the
     * left edge; width and height are width and height. Kinds 2, 3, 4 and 24 skip the
     * offset reload; all others refresh their offsets for the current frame first.
     */
    public void moveBy(int dx, int dy) {  
        MapRenderer view = game.view;
         
        // Kinds other than 2, 3, 4 and 24 reload offsets here because loadSpriteInfo also sets
        // width and height for several kinds, and the corner probes below depend on those sizes.
        if (kind != 2 && kind != 3 && kind != 4 && kind != 24) {
            loadSpriteInfo(kind, frame);
        }
        
        // Check horizontal collisions
        int frontOffset = dx < 0 ? 0 : dx == 0 ? (facingLeft ? 0 : width) : width;
        // frontOffset picks the leading edge: moving left probes posX + dx, moving right probes
        // posX + width + dx, and with dx 0 it probes the side the sprite faces. The probe sits
        // half the height above the bottom edge. Example: posX 100, width 18 and dx 2 probe x 120.
        // When blocked, the sprite turns and x stays unchanged for this call.
        if (!view.isNotBlockedAt(posX + (dx + frontOffset), posY - height / 2)) {
            facingLeft = !facingLeft;
        } else {
            posX += dx;
        }

        // Set only when the sprite actually moved down through free space, so the end of this
        // method can tell a drop apart from a landing or a slope.
        boolean dropped = false;
        // Only downward movement is checked against tiles. The else branch applies zero or upward
        // dy with no tile test at all.
        if (dy > 0) {
            // A flag 14 tile under the centre stops the fall. posY snaps to the last row above the
            // tile that posY + dy falls in. Example: tileHeight 16, posY 30 and dy 4 give (34 /
            // 16) * 16 - 1 = 31. reactToTiles then handles the landing.
            if (view.isFlag14At(posX + width / 2, posY + dy)) {
                posY = (short) ((((posY + dy) / view.tileHeight) * view.tileHeight) - 1);
                reactToTiles();
            } else if ((!view.isTypeOneAt(posX + width / 2, posY) && !view.isFreeAt(posX, posY + dy)) || (!view.isTypeZeroAt(posX + width / 2, posY) && !view.isFreeAt(posX + width, posY + dy))) {
                // Reached when a bottom corner would enter a tile that is not free. The left
                // corner is ignored while the centre stands on a type one tile, and the right
                // corner while it stands on a type zero tile, so a slope does not stop the sprite.
                // The snap is the same as in the flag 14 case.
                posY = (short) ((((posY + dy) / view.tileHeight) * view.tileHeight) - 1);
                reactToTiles();
            } else if (state != 76 && (view.isFreeAt(posX, posY + dy) || view.isFreeAt(posX + width, posY + dy))) {
                // turn around at a ledge
                facingLeft = !facingLeft;
            } else {
                // Reached when the sprite is in state 76 and no corner stopped it above. Any other
                // sprite with a free corner turns in the branch above instead of falling.
                posY += dy;
                dropped = true;
            }
        } else {
            // Zero or negative dy is applied directly, so rising is never blocked here. The slope
            // checks below still run when dy is 0.
            posY += dy;
        }

        // slopes
        if (dy >= 0 && view.isTypeZeroAt(posX + width / 2, posY)) {
            reactToTiles();
            // Type zero surface taken from the centre column, with 16-pixel tiles assumed: tile
            // top + 16 - (centre x % 16) - 1, so the surface rises to the right. Example: posY 40
            // and centre x 37 give 32 + 16 - 5 - 1 = 42. A slope snap takes the place of the drop
            // handling, so dropped is not used here.
            posY = (short) ((((posY / 16) * 16) + 16) - (posX + width / 2) % 16 - 1);

        } else if (dy >= 0 && view.isTypeOneAt(posX + width / 2, posY)) {
            reactToTiles();
            // Type one is the mirror image: tile top + (centre x % 16) - 1, so the surface falls
            // to the right. Example: posY 40 and centre x 37 give 32 + 5 - 1 = 36.
            posY = (short) ((((posY / 16) * 16) + (posX + width / 2) % 16) - 1);

        } else if (dropped) {
            // A real drop queues state 22 unless the sprite is already in one of these ten states,
            // which it then keeps. Kinds 10 to 12 never get 22 from here, even when they drop.
            if (state != 24 && state != 23 && state != 76 && state != 66 && state != 64 && state != 8 && state != 60 && state != 70 && state != 71 && state != 72) {
                if (kind != 10 && kind != 11 && kind != 12) {
                    setState((byte) 22);
                }
            }
        }
    }
 
    /**
     * Per-tick checks for kinds 10 to 12 and 32 and 33, called from update as interactWith(this,
     * game.hero). setState and the posY writes act on this, not on sprite, so sprite is expected to
     * be this sprite.
     */
    public void interactWith(TokenBase sprite, TokenBase hero) {
         
            // The switch reads sprite.state, which update has already copied from nextState this
            // tick. The setState calls below take effect only on the next tick.
            switch (sprite.state) {
                case 0: 
                case 81:
                 // Every pauseInterval ticks of tickCount the sprite queues state 69.
                 // pauseInterval is set only by spawnAt; at its initial 0 this modulo throws
                 // ArithmeticException, so spawnAt must run first.
                 if (tickCount % pauseInterval == 0) {
                            setState((byte) 69);
                            break;
                        } else if ((sprite.posX < 0) || (sprite.posX + sprite.width > game.view.mapSize[0] * game.view.tileWidth) || game.view.checkExitTouch(sprite.posX, sprite.posY) || game.view.checkExitTouch(sprite.posX + sprite.width, sprite.posY)) {
                            sprite.facingLeft = !sprite.facingLeft;
                            break;
                        }  

                        // Patrol window of range pixels centred on homeX; outside it the
                        // sprite turns round. Example: homeX 200 and range 80 keep x within
                        // 160 to 240.
                        if( ( sprite.posX >= sprite.homeX-sprite.range/2 &&  (sprite.posX <= sprite.homeX + sprite.range/2) ) ){

                            if (sprite.state == 0) {
                                // Only state 0 probes 5 pixels below each bottom corner. On
                                // contact, posY is taken from view.touchY.
                                if ((game.view.checkNpcTouch(sprite.posX, sprite.posY + 5) || game.view.checkNpcTouch(sprite.posX + sprite.width, sprite.posY + 5))) {
                                    // The second pair of probes runs after posY has moved to
                                    // touchY. State 23 is queued only when the touching corner is
                                    // on the side the sprite faces: the left corner while facing
                                    // left, the right corner while facing right.
                                    posY = game.view.touchY;
                                    if ((game.view.checkNpcTouch(sprite.posX, sprite.posY + 5) && sprite.facingLeft) || (game.view.checkNpcTouch(sprite.posX + sprite.width, sprite.posY + 5) && !sprite.facingLeft)) {
                                        setState((byte) 23);
                                    }
                                }
                            }
                        }  else {
                            sprite.facingLeft = !sprite.facingLeft;
                        }
                  
                    break;
  
                case 6:
                
                    // Either branch queues state 0. The sprite wakes when its x is within twice
                    // viewportWidth of cameraX, or, when farther away, as soon as its left corner
                    // touches something 5 pixels down, after it snaps to touchY. Example:
                    // viewportWidth 240 wakes it within 480 pixels.
                    if (Math.abs((sprite.posX - game.view.cameraX)) < (game.view.viewportWidth << 1)) {
                        setState((byte) 0);
                    } else if (game.view.checkNpcTouch(sprite.posX, sprite.posY + 5)) {
                        posY = game.view.touchY;
                        setState((byte) 0);
                    }
                    break;
                case 66:
                    
                    // stunTicks counts ticks in state 66. After 40 it is cleared, the patrol
                    // centre moves to the current x, and state 6 is queued.
                    sprite.stunTicks++;
                    if (sprite.stunTicks >= 40) {
                        sprite.stunTicks = 0;
                        sprite.homeX = sprite.posX;
                        setState((byte) 6);
                    } else if (game.view.checkNpcTouch(sprite.posX, sprite.posY)) {
                        posY = game.view.touchY;
                    }
                    break;
                case 69:
                   
                    // setState(69) zeroed step, so this counts ten ticks in state 69 before
                    // queueing 0. Meanwhile the sprite snaps to touchY on contact.
                    sprite.step++;
                    if (sprite.step >= 10) {
                        setState((byte) 0);
                    } else if (game.view.checkNpcTouch(sprite.posX, sprite.posY)) {
                        posY = game.view.touchY;
                    }
                    break;
                   case 76:
                    {
                        // Turns after passing the left camera edge while facing left, after
                        // passing the right edge (cameraX + viewportWidth) while facing right, or
                        // when its leading corner touches an exit. Otherwise a touch at its left
                        // bottom corner snaps it to touchY and runs the landing reaction, which
                        // queues 66.
                        if (((sprite.posX < game.view.cameraX && sprite.facingLeft) || (sprite.posX + sprite.width > game.view.cameraX + game.view.viewportWidth && !sprite.facingLeft)) || (((facingLeft && game.view.checkExitTouch(sprite.posX, sprite.posY)) || (!facingLeft && game.view.checkExitTouch(sprite.posX + sprite.width, sprite.posY))))) {
                            sprite.facingLeft = !sprite.facingLeft;
                        } else if (game.view.checkNpcTouch(sprite.posX, sprite.posY)) {
                            posY = game.view.touchY;
                            reactToTiles();
                        }
                        break;
                    }
                default:
                    break;
      }
    }
 
    /**
     * Loads one spawn record. data[0] and data[1] are x and y, data[2] is the kind, data[3] the
     * facing (0 means left), data[4] the range, data[5] the health and kind parameter, data[6] the
     * alive flag and spawnFlag, and data[7] fixedPath (0 means true). index is kept as spawnIndex.
     * Position, spawnIndex, touchTicks and stackCount are reset even for a sprite that is no
     * longer alive.
     */
    public void spawnAt(short[] data, int index) {
        drawX = this.posX = data[0];
        drawY = this.posY = data[1];
        this.spawnIndex = index;
        touchTicks = 0;
        this.stackCount = 0;
 
        // Returning here leaves the kind, health, facing and state of the earlier spawn in place.
        // alive stays false, so the re-read of data[6] below never happens for such a sprite.
        if (this.alive == false) {
            return;
        }
 
        kind = (byte) data[2];
        if (kind == 41) {
            this.showHealthBar = true;
        }
        this.baseKind = kind;
        // pauseInterval is the divisor of the modulo in interactWith. Rolls below 50 are raised by
        // 50, so 12 becomes 62.
        pauseInterval = (byte) GameScreen.randomUpTo(127);
        if (pauseInterval < 50) {
            pauseInterval += 50;
        }
        this.facingLeft = data[3] == 0;
        range = data[4];
        // health also serves as a per-kind parameter. It is the link count for kind 23, the speed
        // for kinds 20 to 22 and the firing period for kind 31. For kind 15 it is the next kind
        // minus one, and for kind 14 it is one more than the value passed to showStar.
        startHealth = health = maxHealth = data[5];
         
        // Any nonzero data[6] spawns the sprite not alive, and the value itself is kept in
        // spawnFlag.
        alive = data[6] == 0;
        spawnFlag = (byte) data[6];
        fixedPath = data[7] == 0;
        // frame starts at 0 for every kind. loadFrames then moves kind 33 to frame 3.
        frame = 0;
        // All three start at the spawn position. homeX is the patrol centre for interactWith
        // and kinds 17 to 19. pathCenterX and pathCenterY are the x and y centres of the path for
        // kinds 20 to 22; pathCenterY is also the rest height for kind 24.
        homeX = posX;
        pathCenterX = homeX;
        pathCenterY = posY;
        
        // initFrame must come last. It needs the kind, facing and position set above, and for kind
        // 23 the health, from which loadFrames sizes chainLinks.
        initFrame();
    }
    
    // draws the health bar
    public final static void drawHealthBars(TokenBase sprite) {
        // Two shapes at the camera origin: a red full-length back and a yellow front scaled by
        // health / maxHealth with integer division. Kind 41 gets an 80-pixel bar 50 pixels below
        // the camera top, and other kinds a 40-pixel bar at 320. Example: kind 41 with health 3 of
        // 12 shows 80 * 3 / 12 = 20 yellow pixels.
        if (sprite.kind == 41) {
            SpriteRenderer.addShape((byte) 1, game.view.cameraX, game.view.cameraY +50, 80, 5, true, 36, 0xff0000, 60);
            SpriteRenderer.addShape((byte) 1, game.view.cameraX, game.view.cameraY +50, (80 * sprite.health / sprite.maxHealth), 5, true, 36, 0xffff00, 61);
       
        } else {
            SpriteRenderer.addShape((byte) 1, game.view.cameraX, game.view.cameraY+320, 40, 5, true, 36, 0xff0000, 60);
            SpriteRenderer.addShape((byte) 1, game.view.cameraX, game.view.cameraY+320, (40 * sprite.health / sprite.maxHealth), 5, true, 36, 0xffff00, 61);
        }
    }
    
    /**
     * Second half of spawning. loadFrames picks the frame table and starting state, then kinds
     * below 5 and kinds 10 and 16 load their offsets for the current frame. Other kinds keep
     * whatever drawOffset and mirrorOffset they held before until their first loadSpriteInfo call.
     */
    public void initFrame() {
        
        loadFrames();
        
        if (kind < 5 || kind == 10 || kind == 16) {
            loadSpriteInfo(kind, frame);
        }
 
        drawX = this.posX;
        drawY = this.posY;
        // Same rule as the end of update for every kind but 41: facing left subtracts
        // mirrorOffset, and facing right subtracts drawOffset. Example: kind 3 on frame 2 facing
        // left moves drawX 9 pixels left.
        this.drawX += this.facingLeft ? -mirrorOffset : -drawOffset;
 
    }
     
      /**
       * Fills frameTable[kind] on first use, giving grouped kinds a copy each in their own slot.
       * It picks the starting state by writing state and nextState together, so no queued
       * change is left over. Most kinds start in state 6; kinds 17, 24, 32, 33, 40 and 41 start in
       * state 0. update also calls this when a sprite changes kind.
       */
      public void loadFrames() {
        switch (kind) {
            case 0:
                // The null test builds each table once per kind slot, on the first sprite of that
                // kind. Every later sprite shares that array, so a write into one of its rows
                // would change it for all of them.
                if (MapLayout.frameTable[kind] == null) {
                    MapLayout.frameTable[kind] = new byte[][]{
                        {0, 18, 14, 14},
                        {14, 14, 18, 18},
                        {32, 10, 20, 22},
                        {52, 0, 26, 32},
                    };
                }
                this.nextState = this.state = 6;
                break;
            case 1:
            case 2:
                if (MapLayout.frameTable[kind] == null) {
                    MapLayout.frameTable[kind] = new byte[][]{
                        {0, 0, 35, 17},
                        {35, 0, 35, 15},
                        {70, 0, 36, 16},
                        {106, 0, 17, 16},
                        {123, 0, 27, 16},
                        {0, 17, 16, 16},
                        {16, 17, 21, 16},
                        {37, 15, 20, 16},
                        {57, 17, 6, 6},
                        {63, 16, 25, 19},
                        {88, 16, 30, 21},
                        {118, 16, 35, 28},
                    };
                }
                this.nextState = this.state = 6;
                break;
            case 3:
                if (MapLayout.frameTable[kind] == null) {
                    MapLayout.frameTable[kind] = new byte[][]{
                        {0, 0, 13, 13},
                        {13, 0, 8, 13},
                        {21, 0, 6, 13},
                        {27, 0, 8, 13},
                    };
                }
                this.nextState = this.state = 6;
                break;
            case 4:
                if (MapLayout.frameTable[kind] == null) {
                    MapLayout.frameTable[kind] = new byte[][]{
                        {0, 0, 21, 21},
                        {21, 0, 12, 21},
                        {33, 0, 10, 21},
                        {43, 0, 14, 21},
                    };
                }
                this.nextState = this.state = 6;
                break;
            case 5:
                if (MapLayout.frameTable[kind] == null) {
                    MapLayout.frameTable[kind] = new byte[][]{
                        {0, 0, 16, 14},
                        {16, 0, 16, 14},
                    };
                }
                this.nextState = this.state = 6;
                break;
            case 6:
                if (MapLayout.frameTable[kind] == null) {
                    MapLayout.frameTable[kind] = new byte[][]{
                        {0, 14, 16, 14},
                        {16, 14, 16, 14},
                    };
                }
                this.nextState = this.state = 6;
                break;
            case 7:
                if (MapLayout.frameTable[kind] == null) {
                    MapLayout.frameTable[kind] = new byte[][]{
                        {32, 0, 11, 10},
                    };
                }
                this.nextState = this.state = 6;
                break;
            case 8:
                if (MapLayout.frameTable[kind] == null) {
                    MapLayout.frameTable[kind] = new byte[][]{
                        {32, 15, 16, 14},
                    };
                }
                this.nextState = this.state = 6;
                break;
            case 9:
            case 39:
                if (MapLayout.frameTable[kind] == null) {
                    MapLayout.frameTable[kind] = new byte[][]{
                        {0, 0, 32, 32},
                    };
                }
                this.nextState = this.state = 6;
                break;
            case 10:
            case 11:
            case 12:
            case 17:
            case 18:
            case 19:
                if (MapLayout.frameTable[kind] == null) {
                    MapLayout.frameTable[kind] = new byte[][]{
                        {0, 0, 17, 6},
                        {17, 0, 17, 6},
                        {34, 0, 17, 6},
                        {51, 0, 16, 7},
                        {67, 0, 14, 6},
                        {81, 0, 15, 8},
                        {96, 0, 14, 9},
                        {0, 6, 16, 14},
                        {16, 6, 18, 15},
                        {34, 7, 18, 12},
                        {52, 8, 17, 11},
                        {21, 37, 16, 8},
                        {45, 37, 15, 8},
                        {69, 13, 11, 12},
                        {80, 13, 11, 12},
                        {92, 11, 9, 16},
                        {101, 11, 9, 16},
                        {0, 21, 8, 20},
                        {8, 21, 9, 22},
                        {18, 21, 10, 16},
                        {29, 21, 10, 16},
                        {40, 21, 11, 14},
                        {51, 21, 11, 14},
                        {64, 28, 11, 17},
                        {76, 28, 10, 17},
                        {88, 30, 10, 14},
                        {99, 30, 10, 14},
                    };
                }
                this.nextState = this.state = 6;
                // Of this group only kind 17 starts in state 0. Kinds 18 and 19 start in state 6
                // and wake when the hero comes within one viewport width.
                if(kind == 17) {
                    this.nextState = this.state = 0;
                }
                break;
            case 13:
                if (MapLayout.frameTable[kind] == null) {
                    MapLayout.frameTable[kind] = new byte[][]{
                        {0, 0, 26, 26},
                    };
                }
                this.nextState = this.state = 6;
                break;
            case 14:
                if (MapLayout.frameTable[kind] == null) {
                    MapLayout.frameTable[kind] = new byte[][]{
                        {0, 0, 24, 27},
                        {24, 0, 24, 27},
                    };
                }
                this.nextState = this.state = 6;
                break;
            case 15:
                if (MapLayout.frameTable[kind] == null) {
                    MapLayout.frameTable[kind] = new byte[][]{
                        {0, 0, 16, 16},
                    };
                }
                this.nextState = this.state = 6;
                break;
            case 16: 
                if (MapLayout.frameTable[kind] == null) {
                    MapLayout.frameTable[kind] = new byte[][]{
                        {0, 0, 45, 36},
                        {45, 0, 46, 36},
                        {91, 0, 45, 35},
                        {0, 37, 51, 28},
                        {51, 36, 46, 34},
                        {97, 36, 45, 34},
                    };
                }
                this.nextState = this.state = 6;
                break;
            case 20:
            case 21:
            case 22:
                // Kinds 20 to 22 get no frame table, since draw uses a whole image for them. This
                // fixed 48 by 16 size is the only place in this class that sets their width and
                // height.
                width = 48;
                height = 16;
                this.nextState = this.state = 6;
                break;
            case 23:
                if (MapLayout.frameTable[kind] == null) {
                    MapLayout.frameTable[kind] = new byte[][]{
                        {0, 0, 9, 16},
                        {9, 0, 16, 16},
                        {25, 0, 16, 16},
                    };
                }
                // One row per link, health links in all. Column 0 starts at -1 and column 1 at the
                // spawn y. updateChain moves rows whose column 0 is 1, and draw picks the frame
                // row by column 0. A negative health would throw NegativeArraySizeException here.
                this.chainLinks = new int[this.health][2];
                for (int i = 0; i < this.chainLinks.length; i++) {
                    this.chainLinks[i][0] = -1;
                    this.chainLinks[i][1] = this.posY;
                }
                this.nextState = this.state = 6;
                break;
            case 24:
                if (MapLayout.frameTable[kind] == null) {
                    MapLayout.frameTable[kind] = new byte[][]{
                        {0, 1, 16, 20},
                        {16, 1, 15, 20},
                        {31, 0, 15, 21},
                    };
                }
                this.nextState = this.state = 0;
                break;
            case 25:
                if (MapLayout.frameTable[kind] == null) {
                    MapLayout.frameTable[kind] = new byte[][]{
                        {0, 0, 15, 15},
                        {15, 0, 15, 15},
                        {30, 0, 15, 15},
                        {45, 0, 15, 15},
                    };
                }
                this.nextState = this.state = 6;
                break;
            case 26:
            case 27:
            case 28:
            case 29:
                if (MapLayout.frameTable[kind] == null) {
                    MapLayout.frameTable[kind] = new byte[][]{
                        {0, 0, 24, 24},
                        {24, 0, 24, 24},
                        {48, 0, 24, 24},
                        {72, 0, 24, 24},
                        {0, 24, 8, 18},
                        {8, 24, 12, 16},
                        {20, 24, 11, 14},
                        {31, 24, 11, 17},
                        {42, 24, 11, 14},
                    };
                }
                this.nextState = this.state = 6;
                break;
            case 30:
                if (MapLayout.frameTable[kind] == null) {
                    MapLayout.frameTable[kind] = new byte[][]{
                        {0, 0, 23, 20},
                        {23, 0, 23, 20},
                        {46, 0, 24, 15},
                        {70, 0, 25, 16},
                        {95, 0, 28, 16},
                        {0, 20, 16, 13},
                        {16, 20, 11, 13},
                        {27, 20, 19, 10},
                        {46, 15, 13, 17},
                        {59, 16, 8, 18},
                        {68, 16, 8, 14},
                        {76, 17, 9, 16},
                        {85, 17, 11, 16},
                        {96, 16, 8, 14},
                        {104, 16, 11, 14},
                        {0, 33, 7, 12},
                        {8, 33, 10, 12},
                        {18, 33, 6, 14},
                        {24, 33, 8, 16},
                        {32, 30, 9, 17},
                        {41, 32, 11, 17},
                        {52, 34, 11, 14},
                        {65, 32, 11, 14},
                        {76, 33, 23, 6},
                        {85, 39, 9, 8},
                        {100, 30, 23, 19},
                    };
                }
                this.nextState = this.state = 6;
                break;
            case 31:
                if (MapLayout.frameTable[kind] == null) {
                    MapLayout.frameTable[kind] = new byte[][]{
                        {0, 0, 31, 25},
                        {32, 1, 30, 24},
                        {63, 14, 11, 11},
                    };
                }
                this.nextState = this.state = 6;
                break;
            case 32:
            case 33:
                // spawnAt set frame 0 before calling initFrame, so this is where kind 33 moves to
                // frame 3, the first entry of its {3, 4} sequence in update.
                if (kind == 32) {
                    frame = 0;
                } else {
                    frame = 3;
                }
                if (MapLayout.frameTable[kind] == null) {
                    MapLayout.frameTable[kind] = new byte[][]{
                        {0, 0, 22, 16},
                        {22, 0, 20, 16},
                        {42, 0, 19, 17},
                        {0, 16, 22, 19},
                        {22, 16, 22, 20},
                        {44, 18, 18, 17},
                    };
                }
                this.nextState = this.state = 0;
                break;
            case 34:
                if (MapLayout.frameTable[kind] == null) {
                    MapLayout.frameTable[kind] = new byte[][]{
                        {0, 0, 44, 46},
                        {44, 0, 31, 31},
                        {75, 0, 33, 34},
                        {108, 0, 27, 31},
                        {44, 31, 23, 15},
                        {71, 44, 5, 2},
                        {93, 37, 14, 9},
                        {108, 31, 19, 15},
                    };
                }
                this.nextState = this.state = 6;
                break;
            case 35:
            case 36:
            case 37:
            case 38:
                if (MapLayout.frameTable[kind] == null) {
                    MapLayout.frameTable[kind] = new byte[][]{
                        {0, 0, 27, 26},
                        {27, 3, 25, 23},
                        {52, 0, 25, 26},
                        {0, 26, 27, 26},
                        {27, 29, 25, 23},
                        {52, 26, 25, 26},
                        {0, 52, 27, 26},
                        {27, 55, 25, 23},
                        {52, 52, 25, 26},
                        {0, 78, 27, 26},
                        {27, 81, 25, 23},
                        {52, 78, 25, 26},
                    };
                }
                this.nextState = this.state = 6;
                break;
            case 40:
                if (MapLayout.frameTable[kind] == null) {
                    MapLayout.frameTable[kind] = new byte[][]{
                        {0, 0, 100, 95},
                        {100, 0, 73, 91},
                    };
                }
                this.nextState = this.state = 0;
                break;
            case 41:
                if (MapLayout.frameTable[kind] == null) {
                    // drawBossParts passes each value of these rows through SpriteRenderer.toUnsigned
                    // before use.
                    MapLayout.frameTable[kind] = new byte[][]{
                        {0, 0, 23, 40},
                        {23, 0, 23, 40},
                        {46, 0, 23, 40},
                        {69, 0, 23, 40},
                        {92, 0, 23, 38},
                        {115, 0, 22, 37},
                        {-119, 0, 23, 39},
                        {-96, 0, 25, 41},
                        {-71, 0, 23, 40},
                        {0, 40, 22, 53},
                        {22, 40, 24, 54},
                        {46, 40, 25, 53},
                        {71, 40, 36, 44},
                        {107, 40, 52, 43},
                        {-97, 44, 51, 40},
                        {0, 94, 63, 57},
                        {76, 90, 60, 59},
                        {-108, 90, 59, 59},
                        {0, -105, 63, 60},
                        {69, -106, 59, 60},
                        {-114, -96, 15, 9},
                        {-99, -96, 18, 11},
                        {-81, -96, 14, 12},
                        {-67, -96, 18, 14},
                        {-114, -87, 14, 14},
                        {-100, -85, 17, 12},
                        {-82, -84, 14, 12},
                        {-68, -82, 19, 11},
                        {-113, -69, 14, 10},
                        {-99, -69, 19, 9},
                        {-113, -58, 15, 12},
                        {-97, -58, 17, 12},
                        {-64, -63, 14, 16},
                    };
                }
                this.nextState = this.state = 0;
                break;
            default:
                break;
        }
      }
      
    /**
     * Called once per tick for kind 41, after its state switch. State 0 falls through into default
     * and every path ends at break, so the call has no effect.
     */
    public void checkInteraction(TokenBase sprite, TokenBase hero) {
        switch (sprite.state) {
            case 0:

            default:
                break;
        }
    }
    
    /**
     * Per-tick logic for kind 23. While dealsDamage is set and nothing is triggered, the first
     * 16-pixel link overlapping game.hero becomes hitLink. Afterwards fallTicks counts up, and
     * every third tick spread grows by one, spawning effect 13 at the links spread places either
     * side of hitLink; links past either end are skipped. Example: hitLink 2 of 6 links gives
     * links 1 and 3 at fallTicks 3, links 0 and 4 at 6, and link 5 alone at 9.
     */
    public void updateChain() {
        // Past 100 fall ticks the method returns at once, so falling links stop moving too.
        if (this.fallTicks > 100) {
            return;
        }
        if (!this.triggered && game.hero.dealsDamage != false) {
         
            // Link i covers 16 by 16 pixels from drawX + 16 * i at posY. The first overlap records
            // hitLink and adds effect 13 for that link. Setting i to the length ends the loop, so
            // only one link can start the chain.
            for (int i = 0; i < this.chainLinks.length; i++) {
                if (SpriteRenderer.overlaps(this.drawX + i * 16, this.posY, 16, 16, game.hero.posX, game.hero.posY, game.hero.width, game.hero.height)) {
                    this.triggered = true;
                    this.hitLink = (byte) i;
                    GameScreen.addAnimation(this.drawX + 2 + this.hitLink * 16, this.posY, 13, 0, this.spawnIndex, this.hitLink, 100);
                    i = this.chainLinks.length;
                }
            }
        } else {
            // This branch also runs while untriggered whenever the hero is not dealing damage.
            // fallTicks counts only once triggered, so the spread test below keeps seeing the same
            // value until then.
            if (this.triggered) {
                this.fallTicks++;
            }
            // the links next to the hit one follow, one further every third tick
            if (this.fallTicks % 3 == 0 && this.hitLink != -1) {
                this.spread++;
                if (this.hitLink - this.spread >= 0) {
                    GameScreen.addAnimation(this.drawX + 2 + (this.hitLink - this.spread) * 16, this.posY, 13, 0, this.spawnIndex, this.hitLink - this.spread, 100);
                }
                if (this.hitLink + this.spread <= this.chainLinks.length - 1) {

                    GameScreen.addAnimation(this.drawX + 2 + (this.hitLink + this.spread) * 16, this.posY, 13, 0, this.spawnIndex, this.hitLink + this.spread, 100);
                }
            }
            // From spread 2 onward, state 0 is queued on every pass through this branch. Kind 23's
            // update calls updateChain whatever the state, so the chain keeps spreading.
            if (this.spread >= 2) {
                setState((byte) 0);
            }
        }

        // Links whose column 0 is 1 fall faster each tick, by 5 + fallTicks pixels. At fallTicks
        // 10 such a link drops 15 pixels in that tick.
        for (int i = 0; i < this.chainLinks.length; i++) {
            if (this.chainLinks[i][0] == 1) {
                this.chainLinks[i][1] += 5 + this.fallTicks;
            }
        }
    }
    
    /**
     * Queues a state change. state stays as it is until the next update copies nextState over
     * it, so the rest of the current tick still runs the old state; prevState records that old
     * state. step is zeroed here, so a caller that wants to enter the new state part-way has to
     * set step after this call.
     */
    public void setState(byte nextState) {
        this.step = 0;
        this.prevState = this.state;
        this.nextState = nextState;
    }
    
    /**
     * Adds points for code to game.hero.experience and the bonus to totalBonus. Unlisted codes
     * add nothing but still run the level check.
     */
    public void awardScore(byte code) {
        int points = 0;
        int bonus = 0;
        switch (code) {
            case 0:
            case 1:
                points = 20;
                bonus = 100;
                break;
            case 5:
                points = 20;
                bonus = 100;
                break;
            case 6:
                points = 50;
                bonus = 100;
                break;
            case 8:
                points = 500;
                bonus = 1000;
                break;
             case 9:
                points = 1000;
                bonus = 100;
                break;
            case 10:
                points = 80;
                bonus = 300;
                break;
            case 11:
                points = 1500;
                bonus = 5000;
                break;
            case 12:
                points = 60;
                bonus = 500;
                break;
            case 13:
            case 14:
            case 15:
                points = 100;
                bonus = 400;
                break;
            case 16:
                points = 2500;
                bonus = 5000;
                break;
            case 17:
                points = 2500;
                bonus = 10000;
                break;
            default:
                break;
        }
         
        game.hero.experience += points;
        // Levelling needs (level - 1) * 150 + 300 points: 300 at level 1 and 750 at level 4. On
        // reaching it, experience restarts at 0 rather than carrying the excess over, so one call
        // gains at most one level. At level 30 the test fails and experience keeps growing.
        if (game.hero.experienceLevel < 30 && game.hero.experience >= ((game.hero.experienceLevel - 1) * 150) + 300) {
            game.hero.experience = 0;
            game.hero.experienceLevel++;
            game.hero.levelUpTimer = 10;
            if (game.hero.experienceLevel >= 30) {
                game.hero.experienceLevel = 30;
            }
        }
            // The bonus is added whether or not a level was gained.
            game.hero.totalBonus += bonus;
            
    }
    
    /**
     * One tick of the sprite. A sprite that is not alive runs only for kinds 9 and 39. The order
     * is the frozen check, tickCount, the queued-state copy, cooldown, the zero-health override,
     * the per-kind switch and finally the rebuild of drawX and drawY. Changing that order would
     * let a state run on last tick's queue or draw with offsets from an earlier frame.
     */
    public void update() {

        if (kind == 39 || kind == 9 || alive) {
        
        // A frozen sprite skips the whole tick, including the tickCount count that interactWith
        // uses for timing.
        if(inactive) {return;}
        
        tickCount++;
 
        // A kind 41 sprite in state 85 whose touchTicks has reached 20 leaves early for state 82.
        // The copy below makes that change take effect in this same tick.
        if (kind == 41 && this.touchTicks == 20 && this.state == 85) {
            setState((byte) 82);
            touchTicks = 0;
        }

        if (this.state != nextState) {
            state = nextState;
        }
 
        // Counts down by one per tick and stops at 0. No branch of this class sets it.
        if (this.cooldown > 0) {
            this.cooldown--;
        }
 
        // Zero health forces state 8 by writing state and nextState directly, so it takes
        // effect this tick rather than the next. Kinds 0, 9 and 39 are exempt. Sprites already in
        // state 5, 8, 60 or 61 are skipped, so this fires only once.
        if (kind != 39 && kind != 9 && kind != 0 && this.health <= 0 && this.state != 8 && this.state != 5 && this.state != 60 && this.state != 61) {
            this.nextState = this.state = 8;
            this.step = 0;
            this.collidable = false;
        }
 
        // Each kind handles its own states. A state that a kind has no case for does nothing here,
        // and only the drawX and drawY rebuild below runs for it.
        switch (kind) {
            case 1:
                switch (state) {
                    case 0:
                        // The eight-entry sequence plays frames 2 to 9 once, one per tick, then
                        // queues state 64. setState zeroes step, and the new state counts from
                        // there.
                        this.frameSequence = new byte[]{2, 3, 4, 5, 6, 7, 8, 9};
                        frame = frameSequence[step];
 
                        loadSpriteInfo(kind, frame);
                        step++;
                        if (step >= frameSequence.length) {
                            setState((byte) 64);
                        }
                        break;
                    case 6:
                        // animTick % 4 of 0 or 1 gives frame 0, and 2 or 3 gives frame 1, so the
                        // idle frames swap every two ticks.
                        frame = (byte) ((AnimationState.animTick % 4) / 2 == 0 ? 0 : 1);
                        loadSpriteInfo(kind, frame);
                        // touchTicks reaching 15 is cleared and wakes the sprite into state 0.
                        if (touchTicks > 0 && this.touchTicks >= 15) {
                            touchTicks = 0;
                            setState((byte) 0);
                        }
                        break;
                    case 64:
                        frame = 6;
                        loadSpriteInfo(kind, frame);
                        step++;
                        // frameSequence is still the 8-entry array from state 0, so collidable clears
                        // once step reaches 8.
                        if (step >= frameSequence.length) {
                            this.collidable = false;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (state) {
                    case 0:
                        // On step 0 only, the camera jumps to 100 pixels left of the sprite,
                        // clamped so the view does not pass the right end of the map. panReturnY
                        // saves the camera y before screen 62 is set. Example: 50 columns of 16
                        // pixels and viewportWidth 240 cap cameraX at 560.
                        if (step == 0) {
                            game.view.cameraX = posX - 100;
                            if (game.view.cameraX >= (game.view.mapSize[0] * game.view.tileWidth) - game.view.viewportWidth) {
                                game.view.cameraX = (game.view.mapSize[0] * game.view.tileWidth) - game.view.viewportWidth;
                            }
                            game.view.panReturnY = game.view.cameraY;
                            AnimationState.setScreen((byte) 62);
                        }
                        // Steps 0 to 4 play frames 2 to 6. From step 5 the frame stays at 10 and
                        // stackCount gains one per tick, reaching 17 at step 21, the same tick
                        // that sets screen 63. Nothing here ends state 0, so step keeps counting
                        // afterwards.
                        if (step < 5) {
                            this.frameSequence = new byte[]{2, 3, 4, 5, 6};
                            frame = frameSequence[step];
                        } else {
                            // stackCount counts stacked pieces and is capped at 17; draw uses it
                            // for both the stack and the height.
                            if (stackCount < 17) {
                                stackCount++;
                            }
                            if (step == 21) {
                                AnimationState.setScreen((byte) 63);
                            }
                            frame = 10;
                        }
                        loadSpriteInfo(kind, frame);
                        step++;
                        break;
                    case 6:
                        frame = (byte) ((AnimationState.animTick % 4) / 2 == 0 ? 0 : 1);
                        loadSpriteInfo(kind, frame);
                        if (touchTicks > 0 && this.touchTicks >= 15) {
                            touchTicks = 0;
                            setState((byte) 0);
                        }
                        break;
                    case 64:
                        // State 64 shows frame 10 and only counts step. It does not reload
                        // offsets.
                        frame = 10;
                        step++;
                        break;
                    default:
                        break;
                }
                break;
            case 3:
            case 4:
                switch (this.state) {
                    case 0:
                        // initialFrame is used as is. The sprite rises 15 pixels on each of three
                        // ticks, 45 in all, then queues 5.
                        this.frame = initialFrame;
                        posY -= 15;
                        step++;
                        if (this.step >= 3) {
                            setState((byte) 5);
                        }
                        break;
                    case 5:
                        // alive is cleared on the first tick of state 5, and update skips sprites
                        // of these kinds that are not alive, so the points and the effect are
                        // given once. Kind 3 gets 1 point and effect 10; kind 4 gets 5 points and
                        // effect 9.
                        this.alive = false;
                        if (this.step == 0) {
                            game.points += kind == 3 ? 1 : 5;
                            GameScreen.addAnimation(this.posX - 5, this.posY, kind == 3 ? 10 : 9, 0, 0, 0, 100);
                        }
                        step++;
                        break;
                    case 6:
                        // Idle loop over the four frames. step wraps to 0 after frame 3.
                        frameSequence = new byte[]{0, 1, 2, 3};
                        frame = frameSequence[step];

                        loadSpriteInfo(kind, frame);
                        step++;
                        if (this.step >= frameSequence.length) {
                            this.step = 0;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 5:
            case 6:
            case 7:
            case 8:
                switch (state) {
                    case 0:
                        // Kinds 5 and 6 have two frames and flicker between them by animTick % 2.
                        // Kinds 7 and 8 have one frame and stay on 0. Each rises 10 pixels a tick
                        // for three ticks, 30 in all.
                        this.frame = (kind == 5 || kind == 6) ? (byte) (AnimationState.animTick % 2) : 0;
                        posY -= 10;
                        step++;
                        if (this.step >= 3) {
                            setState((byte) 5);
                        }
                        break;
                    case 5:
                        this.alive = false;
                        // Applied on the only tick this state runs, since alive is already false.
                        // Kind 5 adds 2 health and kind 7 adds 1, capped at 8. Kind 6 adds 50
                        // power and kind 8 adds 25, capped at 100.
                        if (this.step == 0) {
                            switch (kind) {
                                case 5:
                                    game.hero.health += 2;
                                    if (game.hero.health >= 8) {
                                        game.hero.health = 8;
                                    }
                                    break;
                                case 6:
                                    game.hero.power += 50;
                                    if (game.hero.power >= 100) {
                                        game.hero.power = 100;
                                    }
                                    break;
                                case 7:
                                    game.hero.health += 1;
                                    if (game.hero.health >= 8) {
                                        game.hero.health = 8;
                                    }
                                    break;
                                case 8:
                                    game.hero.power += 25;
                                    if (game.hero.power >= 100) {
                                        game.hero.power = 100;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            GameScreen.addAnimation(this.posX, this.posY, (kind == 7 || kind == 8) ? 10 : 9, 0, 0, 0, 100);
                        }
                        step++;
                        break;
                    case 6:
                        // In state 6, kinds 5 and 6 show frame 1 only on ticks where animTick % 8
                        // is 0. The one-pixel bob is added to drawY at the end of update.
                        frame = (kind == 5 || kind == 6) ? (byte) (AnimationState.animTick % 8 == 0 ? 1 : 0) : 0;
                        break;
                    default:
                        break;
                }
                break;
            case 10:
            case 11:
            case 12:
                switch (this.state) {
                    case 0:
                    case 81:
                        // State 0 walks through frames 1 to 4. State 81 holds frame 8 for four
                        // ticks.
                        if(state == 0) { this.frameSequence = new byte[]{1, 2, 3, 4}; } else {
                            this.frameSequence = new byte[]{8, 8, 8, 8};
                        }
                        this.frame = this.frameSequence[this.step];

                        // Each moveBy call tests collisions and may turn the sprite. State 81
                        // moves five times, so it covers up to 10 pixels a tick and can turn more
                        // than once. State 0 moves 2 pixels across and probes 2 down.
                        if (state == 0) {
                            moveBy(this.facingLeft ? -2 : 2, 2);
                        } else {
                            moveBy(this.facingLeft ? -2 : 2, 2);
                            moveBy(this.facingLeft ? -2 : 2, 2);
                            moveBy(this.facingLeft ? -2 : 2, 2);
                            moveBy(this.facingLeft ? -2 : 2, 2);
                            moveBy(this.facingLeft ? -2 : 2, 2);
                        }

                        this.step++;
                        // State 0 loops. State 81 queues 66 and then sets step to 4 after setState
                        // has zeroed it, so 66 starts on its fifth entry, frame 10.
                        if (this.step >= frameSequence.length) {
                            if (state == 0) {
                                this.step = 0;
                            } else {
                                setState((byte) 66);
                                this.step = 4;
                            }
                        }
                        break;
                    case 6:
                    case 69:
                        this.frame = 0;

                        loadSpriteInfo(kind, frame);
                        break;
                    case 8:
                        frame = 7;

                        // Knocked-off fall, repeated in several kinds. x moves against the facing,
                        // 8, 8 and 8 and then 2 a tick, while y goes -6, -6 and then +20. step
                        // wraps to 3, so from the fourth tick the sprite keeps falling 20 and
                        // drifting 2 per tick until it leaves the view.
                        offsetX = new byte[]{8, 8, 8, 2, 2, 2};
                        offsetY = new byte[]{-6, -6, 20, 20, 20, 20};

                        loadSpriteInfo(kind, frame);

                        this.posX += !this.facingLeft ? -offsetX[step] : offsetX[step];
                        this.posY += offsetY[this.step];

                        this.step++;

                        if (this.step >= offsetX.length) {
                            this.step = 3;
                        }
                        // Removed once its top edge, posY - height, is below the bottom of the
                        // view.
                        if (this.posY - this.height > game.view.cameraY + game.view.viewportHeight) {
                            this.alive = false;
                            setState((byte) 5);
                        }
                        break;
                    case 22:
                        // Free flight on frame 6: 5 pixels toward the facing and 10 down each
                        // tick, with no moveBy collision test. The first point that is not free at
                        // the bottom-left corner ends it: homeX moves there, effect 3 is added and
                        // state 0 is queued.
                        frameSequence = new byte[]{6, 6, 6, 6, 6, 6};
                        this.frame = this.frameSequence[this.step];
                        this.posX += this.facingLeft ? -5 : 5;
                        this.posY += 10;

                        if (!game.view.isFreeAt(this.posX, this.posY)) {
                            this.homeX = this.posX;
                            GameScreen.addAnimation(this.posX + (this.facingLeft ? -10 : -10), this.posY, 3, this.facingLeft ? 1 : 0, 0, 0, 100);
                            setState((byte) 0);
                        }
                        this.step++;
                        if (this.step >= frameSequence.length) {
                            this.step = 0;
                        }
                        break;

                    case 23:
                        // Three ticks in place on frame 5, then three ticks on frame 6 moving 10
                        // toward the facing and 10 up, then state 24.
                        this.frameSequence = new byte[]{5, 5, 5, 6, 6, 6};
                        this.frame = this.frameSequence[this.step];
                        offsetX = new byte[]{0, 0, 0, 10, 10, 10};
                        offsetY = new byte[]{0, 0, 0, -10, -10, -10};
                        this.posX += this.facingLeft ? -offsetX[step] : offsetX[step];
                        this.posY += offsetY[this.step];
                        this.step++;
                        if (this.step >= this.frameSequence.length) {
                            setState((byte) 24);
                        }
                        break;
                    case 24:
                        // Falls through moveBy, 5 across and 20 down per tick. The landing
                        // branches of moveBy call reactToTiles, which turns state 24 into 6.
                        this.frameSequence = new byte[]{6, 6, 6, 6, 6, 6};
                        this.frame = this.frameSequence[this.step];
                        moveBy(this.facingLeft ? -5 : 5, 20);
                        this.step++;
                        if (this.step >= frameSequence.length) {
                            this.step = 0;
                        }
                        break;
                    case 66:
                    case 74:
                        // The eight entries play frames 8 to 11, two ticks each. Wrapping to step
                        // 4 then repeats steps 4 to 7, so only frames 10 and 11 loop after the
                        // first pass.
                        this.frameSequence = new byte[]{8, 8, 9, 9, 10, 10, 11, 11};
                        this.frame = this.frameSequence[this.step];
                        loadSpriteInfo(kind, frame);
                        // carried by the player
                        if (state != 66) {
                            // In state 74 the sprite is pinned to the hero: x equals hero.drawX,
                            // and y is hero.height - 5 above hero.drawY. Example: drawY 200 and
                            // height 32 give 173.
                            this.posX = game.hero.drawX;
                            this.posY = game.hero.drawY - game.hero.height + 5;
                        }
                        this.step++;
                        if (this.step >= frameSequence.length) {
                            this.step = 4;
                        }
                        break;
                    case 73:

                        // Same knocked-off fall as state 8, but on frame 6, with offsets loaded
                        // before the move.
                        frame = 6;

                        loadSpriteInfo(kind, frame);

                        offsetX = new byte[]{8, 8, 8, 2, 2, 2};
                        offsetY = new byte[]{-6, -6, 20, 20, 20, 20};

                        this.posX += !this.facingLeft ? -offsetX[step] : offsetX[step];
                        this.posY += offsetY[this.step];

                        this.step++;

                        if (this.step >= offsetX.length) {
                            this.step = 3;
                        }
                        if (this.posY - this.height > game.view.cameraY + game.view.viewportHeight) {
                            this.alive = false;
                            setState((byte) 5);
                        }
                        break;
                     case 76:
                        // Three moveBy calls per tick, each 5 across and 4 down, so the sprite
                        // covers up to 15 pixels and can turn at a wall more than once in a tick.
                        // A flag 1 tile at its bottom-left point queues 5 and adds effect 14.
                        this.frame = 8;

                        moveBy(this.facingLeft ? -5 : 5, 4);
                        moveBy(this.facingLeft ? -5 : 5, 4);
                        moveBy(this.facingLeft ? -5 : 5, 4);

                        if (game.view.hasFlag1At(posX, posY) ) {
                            setState((byte) 5);
                            GameScreen.addAnimation(posX, posY, 14, 0, 0, 0, 1000);
                        }
                        // a kicked shell knocks out the first other shell it hits
                        for (int i = 0; i < game.sprites.length; i++) {
                            if (game.sprites[i].alive && game.carriedIndex != i) {
                                // Only kinds 10 to 12 and 17 to 19 can be hit, and the sprite at
                                // game.carriedIndex is skipped.
                                if (game.sprites[i].kind < 10 || game.sprites[i].kind > 12 && (game.sprites[i].kind < 17 || game.sprites[i].kind > 19)) {
                                    continue;
                                }
                                // Overlap uses posX, posY, width and height of both sprites, not
                                // their drawn positions.
                                if (SpriteRenderer.overlaps(posX, posY, width, height, game.sprites[i].posX, game.sprites[i].posY, game.sprites[i].width, game.sprites[i].height)) {
                                    // The struck sprite is made to face opposite to this one.
                                    // State 8 moves against the facing, so the struck sprite is
                                    // knocked in the direction this sprite was travelling. This
                                    // sprite then reverses and queues 80, and setting i to the
                                    // length stops the loop after the first hit.
                                    game.sprites[i].facingLeft = !facingLeft;
                                    game.sprites[i].setState((byte) 8);
                                    GameScreen.addAnimation(game.sprites[i].drawX - 10 + (game.sprites[i].facingLeft ? 10 : -10), game.sprites[i].drawY + 10, 2, 0, 0, 0, 100);
                                    i = game.sprites.length;
                                    facingLeft = !facingLeft;
                                    setState((byte) 80);
                                }
                            }
                        }
                        break;
                     case 79:
                        // Three ticks on frame 8, falling 5 pixels each, then state 5 and not
                        // alive.
                        frameSequence = new byte[]{8, 8, 8};
                        this.frame = this.frameSequence[this.step];

                        loadSpriteInfo(kind, frame);

                        this.posY += 5;

                        this.step++;
                        if (this.step >= this.frameSequence.length) {
                            setState((byte) 5);
                            this.alive = false;
                        }
                        break;
                    case 80:
                        // Five ticks of 10 pixels toward the current facing and 5 down, then state
                        // 5 and not alive.
                        frameSequence = new byte[]{8, 8, 8, 8, 8};
                        this.frame = this.frameSequence[this.step];
 
                        loadSpriteInfo(kind, frame);
                        this.posX += this.facingLeft ? -10 : 10;

                        this.posY += 5;

                        this.step++;
                        if (this.step >= this.frameSequence.length) {
                            setState((byte) 5);
                            this.alive = false;
                        }
                        break;
                    default:
                        break;
                }
                // Runs after the state switch, on the same state. Its setState calls and any made
                // in the switch overwrite one another's nextState, so the last setState in the
                // tick wins.
                interactWith(this, game.hero);
            break;
            case 14:
                switch (this.state) {
                    case 0: 
                        // game.hero stays frozen through the whole 14-tick cycle. At its end the
                        // star count rises and showStar gets health - 1. The y bounce in offsetY
                        // is added to drawY at the end of update.
                        game.hero.inactive = true;
                        this.frameSequence = new byte[]{0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0};
                        this.frame = this.frameSequence[this.step];
                        offsetY = new byte[]{0, 0, -12, 0, 0, 0, -12, 0, 0, 0, -12, 0, 0, 0};
                    
                        this.step++;
                        if (this.step >= frameSequence.length) {
                            this.step = 0;
                            game.stars++;
                            game.showStar(health - 1);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 15:
                switch (this.state) {
                    case 5:
                        // State 5 adds effect 11 on its first tick. On step 2, if health is above
                        // 1, the sprite becomes kind health + 1: loadFrames rebuilds it and writes
                        // its starting state, then setState queues 0 for the next tick. Example:
                        // health 4 turns it into kind 5. With health 1 or less it stays in state
                        // 5, counting step.
                        if (this.step == 0) {
                            GameScreen.addAnimation(this.drawX - 18, this.drawY + 13, 11, 0, 0, 0, 1000);
                        }
                        if (this.step == 2 && this.health > 1) {
                            this.kind = (byte) (this.health + 1);
                            loadFrames();
                            setState((byte) 0);
                        }
                        this.step++;
                        break;
                    default:
                        break;
                }
                break;
            case 16:
                switch (this.state) {
                    case 0:
                        // Frames 2 to 5, two ticks each. After the first pass step wraps to 4, so
                        // frames 4 and 5 loop.
                        this.frameSequence = new byte[]{2, 2, 3, 3, 4, 4, 5, 5};
                        this.frame = this.frameSequence[this.step];
                        loadSpriteInfo(kind, frame);
                        this.step++;
                        if (this.step >= frameSequence.length) {
                            this.step = 4;
                        }
                        break;
                    case 6:
                        // Eight ticks per direction at 1 pixel a tick, then the sprite turns. The
                        // bob adds 0 or 1 on frame 1 and subtracts it on frame 0, and it changes
                        // posY itself, not just drawY.
                        this.frameSequence = new byte[]{0, 0, 0, 0, 1, 1, 1, 1};
                        this.frame = this.frameSequence[this.step];
                        loadSpriteInfo(kind, frame);
                        this.posX += this.facingLeft ? -1 : 1;
                        byte bob = (byte) (AnimationState.animTick % 4 / 2);
                        this.posY += frame == 1 ? bob : -bob;
                        this.step++;
                        if (this.step >= frameSequence.length) {
                            this.step = 0;
                            this.facingLeft = !this.facingLeft;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 17:
            case 18:
            case 19:
                switch (this.state) {
                    case 0:
                        // Frames 12 to 18, one per tick, at 3 pixels a tick. The end of update
                        // adds offsetY to drawY only for kind 17, not for 18 or 19.
                        this.frameSequence = new byte[]{12, 13, 14, 15, 16, 17, 18};
                        this.frame = frameSequence[step];
                        loadSpriteInfo(kind, frame);
                        offsetY = new byte[]{0, -1, 0, -1, -1, 0, 1};
                        this.posX += this.facingLeft ? -3 : 3;
                        // Turns round once x leaves homeX ± range / 2; the test runs after
                        // the 3-pixel step.
                        if(this.posX > this.homeX + this.range/2 || this.posX < this.homeX - this.range/2) {
                            this.facingLeft = !this.facingLeft;
                        }
                        step++;
                        if (step >= frameSequence.length) {
                            this.step = 0;
                        }
                        break;
                    case 6:
                        this.frame = 12;

                        // Wakes when within one viewport width of game.hero horizontally.
                        if(Math.abs(this.posX-game.hero.posX) < game.view.viewportWidth) {
                            setState((byte) 0);
                        }
                        break;
                    case 73:

                        frame = 6;

                        loadSpriteInfo(kind, frame);

                        offsetX = new byte[]{8, 8, 8, 2, 2, 2};
                        offsetY = new byte[]{-6, -6, 20, 20, 20, 20};

                        this.posX += !this.facingLeft ? -offsetX[step] : offsetX[step];
                        this.posY += offsetY[this.step];

                        this.step++;

                        if (this.step >= offsetX.length) {
                            this.step = 3;
                        }
                        if (game.view.hasFlag1At(posX, posY) ) {
                            setState((byte) 5);
                            GameScreen.addAnimation(posX, posY, 14, 0, 0, 0, 1000);
                        }
                        // landed: becomes the matching shell kind again
                        if (!game.view.isFreeAt(posX, posY)) {
                            // Kinds 17, 18 and 19 become 10, 11 and 12. posY snaps to the top of
                            // the tile row it is in, loadFrames writes state 6, and setState then
                            // queues 0. Example: tileHeight 16 and posY 205 give 192.
                            kind = (byte) (kind - 7);
                            loadFrames();
                            this.posY = (this.posY / game.view.tileHeight) * game.view.tileHeight;
                            setState((byte) 0);
                            this.homeX = this.posX;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 20:
            case 21:
            case 22:
                switch (this.state) {
                    case 6: 
                        this.frame = 0;
                        // health is the speed in pixels per tick. With fixedPath the platform
                        // moves across around pathCenterX, otherwise up and down around pathCenterY.
                        // It turns once it is more than range / 2 away: speed 2, range 64 and
                        // centre 300 turn past 332 or below 268.
                        if(this.fixedPath) {
                            // homeX follows the sprite on every tick of horizontal motion. The
                            // turn test runs before the step and uses the old x; in vertical
                            // motion it runs after the step. In both, facingLeft doubles as the
                            // direction: true moves left or up.
                            this.homeX=this.posX;
                            if(this.posX > this.pathCenterX + range/2 || this.posX < this.pathCenterX - range/2) {
                                this.facingLeft = !this.facingLeft;
                            }
                            this.posX += this.facingLeft ? -this.health : this.health; 
                        } else {
                            this.posY += this.facingLeft ? -this.health : this.health;
                            if(this.posY > this.pathCenterY + range/2 || this.posY < this.pathCenterY - range/2) {
                                this.facingLeft = !this.facingLeft;
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 23:
                updateChain();
                break;
            case 24:
                // Set before the state switch, so only state 8, which clears it again, leaves the
                // sprite not collidable at the end of a tick.
                this.collidable = true;
                switch (this.state) {
                    case 0: 
                        frameSequence = new byte[]{0, 1, 0, 1};
                        this.frame = frameSequence[step];

                        this.offsetY = new byte[]{-5, -5, 5, 5};
                        posY += offsetY[this.step];

                        step++;
                        if (this.step >= frameSequence.length) {
                            this.step = 0;
                        }
                        // The offsets -5, -5, +5 and +5 sum to 0, so posY is back at spawn y
                        // (pathCenterY) after every fourth tick. Only then can the sprite switch to
                        // state 21, with game.hero within 30 pixels.
                        if (Math.abs(this.posX-game.hero.posX) < 30 && this.posY == this.pathCenterY) {
                            setState((byte) 21);
                        }
                        break;
                    case 6:
                        this.frame = 0;
                        // Wakes into state 0 once the hero is within one viewport width
                        // horizontally.
                        if (Math.abs(this.posX - game.hero.posX) < game.view.viewportWidth) {
                            setState((byte) 0);
                        }
                        break;
                    case 8:
                        this.collidable = false;
                        this.frame = 0;

                        offsetX = new byte[]{8, 8, 8, 2, 2, 2};
                        offsetY = new byte[]{-6, -6, 20, 20, 20, 20};
                        this.posX += !this.facingLeft ? -offsetX[step] : offsetX[step];
                        this.posY += offsetY[this.step];

                        this.step++;

                        if (this.step >= offsetX.length) {
                            this.step = 3;
                        }
                        if (this.posY - this.height > game.view.cameraY + game.view.viewportHeight) {
                            this.alive = false;
                            setState((byte) 5);
                        }
                        break;
                    case 21:
                        frameSequence = new byte[]{1, 2, 1, 2};
                        this.frame = frameSequence[step];

                        this.offsetY = new byte[]{-5, -5, 5, 5};
                        this.collidable = true;
                        // Same pattern times 4, reaching 40 pixels above spawn y. It returns to
                        // state 0 only at spawn y, with game.hero more than 30 pixels away.
                        posY += offsetY[this.step] * 4;

                        step++;
                        if (this.step >= frameSequence.length) {
                            this.step = 0;
                        }
                        if (Math.abs(this.posX-game.hero.posX) > 30 && this.posY == this.pathCenterY) {
                            setState((byte) 0);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 25:
                switch (this.state) {
                    case 6:
                        // Kind 25 only cycles frames 0 to 3 and never loads offsets, so its
                        // drawOffset and mirrorOffset stay at whatever they last held.
                        this.frameSequence = new byte[]{0, 1, 2, 3};
                        this.frame = this.frameSequence[this.step];
                        this.step++;
                        if (this.step >= frameSequence.length) {
                            this.step = 0;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 26:
            case 27:
            case 28:
            case 29:
                switch (state) {
                    case 6:
                        this.frameSequence = new byte[]{0, 1, 2, 3, 4};
                        // frame is step + 5 * (kind - 26), so each kind has its own block of five
                        // rows. Example: kind 28 on step 2 uses frame 12, which drawSmallParts
                        // draws as single row 2 and pair row 6.
                        this.frame = (short)( this.frameSequence[this.step] + ((kind -26)*5));

                        loadSpriteInfo(kind, frame);
                         
                        // The bob -2, 0, +2 changes posY and sums to 0 over the five steps, so
                        // posY returns to where the cycle began.
                        offsetY = new byte[]{0, -2, 0, 2, 0};
                        this.posY += offsetY[this.step];
                        this.step++;
                        if (this.step >= frameSequence.length) {
                            this.step = 0;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 31:
                switch (state) {
                    case 6:
                        this.frame = 0;
                        // health is the firing period: state 21 starts whenever animTick is a
                        // multiple of health, so health 30 fires at most once every 30 ticks. A
                        // health of 0 would throw ArithmeticException.
                        if (AnimationState.animTick % this.health == 0 ) {
                            setState((byte)21);
                        }
                        break;
                    case 8:
                        this.collidable = false;
                        this.frame = 0;

                        offsetX = new byte[]{8, 8, 8, 2, 2, 2};
                        offsetY = new byte[]{-6, -6, 20, 20, 20, 20};
                        this.posX += !this.facingLeft ? -offsetX[step] : offsetX[step];
                        this.posY += offsetY[this.step];

                        this.step++;

                        if (this.step >= offsetX.length) {
                            this.step = 3;
                        }
                        if (this.posY - this.height > game.view.cameraY + game.view.viewportHeight) {
                            this.alive = false;
                            setState((byte) 5);
                        }
                        break;
                    case 21:
                        this.frameSequence = new byte[]{0, 0, 1, 1};
                        
                        // On tick 2 three projectiles are spawned 10 pixels apart around the
                        // sprite's centre, 25 pixels above drawY; the state ends after tick 4.
                        if(this.step == 2){
                            GameScreen.addProjectile(this.posX+this.width/2-5, this.drawY-25, (byte)92, this.facingLeft, 0, -6, 11, 11, 0, game.projectiles, 20);
                            GameScreen.addProjectile(this.posX+this.width/2-15, this.drawY-25, (byte)92, this.facingLeft, -5, -6, 11, 11, 0, game.projectiles, 20);
                            GameScreen.addProjectile(this.posX+this.width/2+5, this.drawY-25, (byte)92, this.facingLeft, 5, -6, 11, 11, 0, game.projectiles, 20);
                        }

                        this.frame = this.frameSequence[this.step];
                        this.step++;
                        if (this.step >= frameSequence.length) {
                            setState((byte) 6);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 32:
            case 33:
                switch (state) {
                    case 0:
                        // Kind 32 cycles frames 0 to 2 and kind 33 frames 3 and 4, moving through
                        // moveBy 5 across and 5 down each tick.
                        if(kind==32) {
                            this.frameSequence = new byte[]{0, 1, 2};
                        } else {
                            this.frameSequence = new byte[]{3, 4};
                        }

                        this.frame = this.frameSequence[this.step];
                        this.moveBy(facingLeft ? -5:5,5);
                        step++;

                        if (this.step >= this.frameSequence.length) {
                            this.step = 0;
                        }
                        break;
                    case 6:
                        this.frame = (byte)( kind==32 ?0 :3);
                        if (Math.abs(this.posX-game.hero.posX) < game.view.viewportWidth) {
                            setState((byte) 0);
                        }
                        break;
                    case 8:
                        this.collidable = false;
                        this.frame = (byte)( kind==32 ?0 :3);

                        offsetX = new byte[]{8, 8, 8, 2, 2, 2};
                        offsetY = new byte[]{-6, -6, 20, 20, 20, 20};
                        this.posX += !this.facingLeft ? -offsetX[step] : offsetX[step];
                        this.posY += offsetY[this.step];

                        this.step++;

                        if (this.step >= offsetX.length) {
                            this.step = 3;
                        }
                        if (this.posY - this.height > game.view.cameraY + game.view.viewportHeight) {
                            this.alive = false;
                            setState((byte) 5);
                        }
                        break;
                    default:
                        break;
                }
                // interactWith then applies its state 0 checks to these kinds too, including the
                // pause every pauseInterval ticks.
                interactWith(this, game.hero);
                break;
            case 34:
                switch (state) {
                    case 0:
                        // Frames 0 to 3 play once. step then wraps to 2, so frames 2 and 3
                        // alternate while the hero stays within 60 pixels.
                        this.frameSequence = new byte[]{0, 1, 2, 3};

                        this.frame = this.frameSequence[this.step];
                        loadSpriteInfo(kind, frame);
                        step++;

                        if (this.step >= this.frameSequence.length) {
                            this.step = 2;
                        }
                        // Once game.hero is more than 60 pixels away, state 74 plays the frames
                        // in reverse, then returns to state 6.
                        if (Math.abs(this.posX-game.hero.posX) > 60) {
                            setState((byte) 74);
                        }
                        break;
                    case 6:
                        this.frame = 0;
                        loadSpriteInfo(kind, frame);
                        break;
                    case 8:
                        this.collidable = false;
                        this.frame = 3;

                        offsetX = new byte[]{8, 8, 8, 2, 2, 2};
                        offsetY = new byte[]{-6, -6, 20, 20, 20, 20};
                        this.posX += !this.facingLeft ? -offsetX[step] : offsetX[step];
                        this.posY += offsetY[this.step];

                        this.step++;

                        if (this.step >= offsetX.length) {
                            this.step = 3;
                        }
                        if (this.posY - this.height > game.view.cameraY + game.view.viewportHeight) {
                            this.alive = false;
                            setState((byte) 5);
                        }
                        break;
                    case 74:
                        this.frameSequence = new byte[]{3, 2, 1, 0};

                        this.frame = this.frameSequence[this.step];
                        loadSpriteInfo(kind, frame);
                        step++;

                        if (this.step >= this.frameSequence.length) {
                            setState((byte)6);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 35:
            case 36:
            case 37:
            case 38:
                switch (this.state) {
                    case 6: 
                        this.frameSequence = new byte[]{0, 1, 2};
                        // frame is step + 3 * (kind - 35), so kinds 35 to 38 each use three of the
                        // twelve rows. Example: kind 37 cycles rows 6, 7 and 8. These kinds have
                        // no loadSpriteInfo case, so their offsets are not refreshed.
                        this.frame = (byte)(this.frameSequence[this.step] +(kind-35)*3);

                        this.step++;
                        if (this.step >= frameSequence.length) {
                            this.step = 0;
                        }
                        break;
                    case 8:
                        this.collidable = false;
                        this.frame = (byte)((kind-35)*3);

                        offsetX = new byte[]{8, 8, 8, 2, 2, 2};
                        offsetY = new byte[]{-6, -6, 20, 20, 20, 20};
                        this.posX += !this.facingLeft ? -offsetX[step] : offsetX[step];
                        this.posY += offsetY[this.step];
                        this.step++;
                        if (this.step >= offsetX.length) {
                            this.step = 3;
                        }
                        if (this.posY - this.height > game.view.cameraY + game.view.viewportHeight) {
                            this.alive = false;
                            setState((byte) 5);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 39:
                switch (state) {
                    case 0:
                        // Rises 8 pixels a tick for four ticks, 32 in all. It sets a 4-tick shake
                        // on the first tick and adds effect 11 on steps 0 and 2, then queues state
                        // 6 with fixedPath set.
                        posY -= 8;
                        if (step == 0) {
                            game.shakeTimer = 4;
                        }
                        if (step % 2 == 0) {
                            GameScreen.addAnimation(this.drawX, this.drawY, 11, 0, 0, 0, 1000);
                        }
                        step++;
                        if (this.step >= 4) {
                            setState((byte) 6);
                            this.fixedPath = true;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 40:
                switch (state) {
                    case 0:
                        // moves the riders (sprites 2 to 5) with the platform
                        this.frameSequence = new byte[]{0,0,0,0,0,0,0,0,0,0,1,1,1,1,1,1,1,1,1,1,0,0,0,0,0,0,0,0,0,0,1,1,1,1,1,1,1,1,1,1};
                        // step runs 0 to 39 in four 10-tick phases, with frame 0 in phases 0 and 2
                        // and frame 1 in phases 1 and 3. Phases 0 and 2 place three riders at
                        // offsets (-12, 8), (37, 0) and (85, 8) and park the fourth at x -100.
                        // Phases 1 and 3 place two at (2, 5) and (69, 5), park two, and draw image
                        // 99 for each parked rider. The slot assignments shift by two between
                        // phases 0 and 2. Any rider in state 8 is left alone. game.sprites needs
                        // at least six entries.
                        if(step < 10) {
                            if(game.sprites[2].state != 8) {
                                game.sprites[2].posX = this.posX-12;
                                game.sprites[2].posY = this.posY+8;
                            }
                            if(game.sprites[3].state != 8) {
                                game.sprites[3].posX = this.posX+37;
                                game.sprites[3].posY = this.posY;
                            }
                            if(game.sprites[4].state != 8) {
                                game.sprites[4].posX = this.posX+85;
                                game.sprites[4].posY = this.posY+8;
                            }
                            if(game.sprites[5].state != 8) {
                                game.sprites[5].posX = -100;
                                game.sprites[5].posY = this.posY+8;
                            }
                        } else if(step < 20) {
                            if(game.sprites[3].state != 8) {
                                game.sprites[3].posX = this.posX+2;
                                game.sprites[3].posY = this.posY+5;
                            }
                            if(game.sprites[4].state != 8) {
                                game.sprites[4].posX = this.posX+69;
                                game.sprites[4].posY = this.posY+5;
                            }
                            if(game.sprites[5].state != 8) {
                                game.sprites[5].posX = -100;
                                game.sprites[5].posY = this.posY+8;
                                SpriteRenderer.addImage(99, this.posX+67, this.posY-10, 36, (byte)1, 10);
                            }
                            if(game.sprites[2].state != 8) {
                                game.sprites[2].posX = -100;
                                game.sprites[2].posY = this.posY+8;
                                SpriteRenderer.addImage(99, this.posX+22, this.posY-10, 36, (byte)0, 10);
                            }
                        } else if(step < 30) {
                            if(game.sprites[4].state != 8) {
                                game.sprites[4].posX = this.posX-12;
                                game.sprites[4].posY = this.posY+8;
                            }
                            if(game.sprites[5].state != 8) {
                                game.sprites[5].posX = this.posX+37;
                                game.sprites[5].posY = this.posY;
                            }
                            if(game.sprites[2].state != 8) {
                                game.sprites[2].posX = this.posX+85;
                                game.sprites[2].posY = this.posY+8;
                            }
                            if(game.sprites[3].state != 8) {
                                game.sprites[3].posX = -100;
                                game.sprites[3].posY = this.posY+8;
                            }
                        } else if(step < 40) {
                            if(game.sprites[5].state != 8) {
                                game.sprites[5].posX = this.posX+2;
                                game.sprites[5].posY = this.posY+5;
                            }
                            if(game.sprites[2].state != 8) {
                                game.sprites[2].posX = this.posX+69;
                                game.sprites[2].posY = this.posY+5; 
                            }
                            if(game.sprites[3].state != 8) {
                                game.sprites[3].posX = -100;
                                game.sprites[3].posY = this.posY+8;
                                SpriteRenderer.addImage(99, this.posX+67, this.posY-10, 36, (byte)1, 10);
                            }
                            if(game.sprites[4].state != 8) {
                                game.sprites[4].posX = -100;
                                game.sprites[4].posY = this.posY+8;
                                SpriteRenderer.addImage(99, this.posX+22, this.posY-10, 36, (byte)0, 10);
                            }
                        }

                        this.frame = this.frameSequence[this.step];
                        loadSpriteInfo(kind, frame);
                       
                        step++;
                        if (this.step >= this.frameSequence.length) {
                            this.step = 0;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 41:
                switch (this.state) {
                    case 0:
                        // Idle frames 0 to 3, two ticks each, looping. The attack check below keys
                        // on the shared animTick, so it fires on every 20th global tick spent in
                        // state 0, not 20 ticks after entering it.
                        frameSequence = new byte[]{0, 0, 1, 1, 2, 2, 3, 3};
                        this.frame = this.frameSequence[this.step];
                        loadSpriteInfo(kind, frame);
                        step++;
                        if (step >= frameSequence.length) {
                            step = 0;
                        }

                        // picks the next attack
                        if (AnimationState.animTick % 20 == 0) {
                            // Below half power with both helpers in slots 3 and 4 gone, state 84
                            // is forced. Otherwise a roll under 3 gives 84 if both helpers are
                            // gone and 83 if either lives. A roll of 3 to 5 gives 21, and any
                            // other roll gives 85.
                            this.attackRoll = (byte)GameScreen.randomUpTo(10);
                            if ((game.hero.power < game.hero.startPower / 2) && (!game.sprites[3].alive && !game.sprites[4].alive)) {
                                setState((byte) 84);
                            } else if (this.attackRoll < 3) {
                                if (!game.sprites[3].alive && !game.sprites[4].alive) {
                                    setState((byte) 84);
                                } else {
                                    setState((byte) 83);
                                }
                            } else if (this.attackRoll < 6) {
                                setState((byte) 21);
                            } else {
                                setState((byte) 85);
                            }
                        }
                        break;
                    case 5:
                        // Counts 21 ticks in state 5, then sets screen 15 and advances game.world.
                        if (++step > 20) {
                            AnimationState.setScreen((byte) 15);
                            game.world++;
                        }
                        break;
                    case 6:
                        this.frame = 0;
                        break;
                    case 8:
                        // Ten ticks on frame 9, then state 5. draw shows the sprite only on even
                        // steps here.
                        frameSequence = new byte[]{9, 9, 9, 9, 9, 9, 9, 9, 9, 9};
                        this.frame = this.frameSequence[this.step];

                        this.loadSpriteInfo(kind, this.frame);

                        this.step++;

                        if (this.step >= this.frameSequence.length) {
                            this.setState((byte) 5);
                        }
                        break;
                    case 20:
                        // Twelve ticks alternating frames 19 and 20, then state 66, resumed at
                        // resumeStep. step is set after setState because setState zeroes it.
                        this.frameSequence = new byte[]{19, 19, 20, 20, 19, 19, 20, 20, 19, 19, 20, 20};
                        this.frame = this.frameSequence[this.step];

                        this.loadSpriteInfo(kind, this.frame);

                        this.step++;

                        if (this.step >= this.frameSequence.length) {
                            this.setState((byte) 66);
                            this.step = this.resumeStep;
                        }
                        break;
                    case 21:
                        // 36 ticks over frames 4 to 8. Projectile 101 leaves from posX at drawY on
                        // steps 21 and 29. offsetY, added to drawY at the end of update, lifts the
                        // drawing by up to 8 pixels mid-sequence.
                        this.frameSequence = new byte[]{4, 4, 5, 5, 6, 6, 7, 7, 4, 4, 6, 6, 8, 8, 7, 7, 4, 4, 5, 5, 5, 5, 7, 7, 4, 4, 4, 4, 5, 5, 7, 7, 4, 4, 4, 4};
                        this.frame = this.frameSequence[this.step];
                        this.offsetY = new byte[]{0, 0, -1, -1, 0, 0, -1, -1, -2, -2, -4, -4, -6, -6, -7, -7, -6, -6, -8, -8, 1, 1, 0, 0, -1, -1, -1, -1, 1, 1, 0, 0, -1, -1, -1, -1};
                        this.loadSpriteInfo(kind, this.frame);
                        if (this.step == 21 || this.step == 29) {
                            GameScreen.addProjectile(this.posX, this.drawY, (byte)101, this.facingLeft, -8, 0, 39, 39, 0, game.projectiles, 20);
                        }
                        this.step++;
                        if (this.step >= this.frameSequence.length) {
                            this.setState((byte) 0);
                        }
                        break;
                    case 66:
                        // 32 ticks alternating frames 19 and 20, two ticks each, then state 0.
                        // Entered from state 20, it starts at resumeStep instead of 0.
                        this.frameSequence = new byte[]{19, 19, 20, 20, 19, 19, 20, 20, 19, 19, 20, 20, 19, 19, 20, 20, 19, 19, 20, 20, 19, 19, 20, 20, 19, 19, 20, 20, 19, 19, 20, 20};
                        this.frame = this.frameSequence[this.step];

                        this.loadSpriteInfo(kind, this.frame);

                        this.step++;

                        if (this.step >= this.frameSequence.length) {
                            this.setState((byte) 0);
                        }
                        break;
                    case 82:
                        // Ten ticks over frames 14 to 18, two each, then state 66.
                        this.frameSequence = new byte[]{14, 14, 15, 15, 16, 16, 17, 17, 18, 18};
                        this.frame = this.frameSequence[this.step];

                        this.loadSpriteInfo(kind, this.frame);

                        this.step++;

                        if (this.step >= this.frameSequence.length) {
                            this.setState((byte) 66);
                        }
                        break;
                    case 83:
                        this.frameSequence = new byte[]{9, 9, 10, 10, 11, 11, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13};

                        // On tick 5 the view shakes for 24 ticks and game.hero is put into state
                        // 22. It is moved 20 pixels down while view.touchedPieceIndex is not -1.
                        if (this.step == 5) {
                            game.shakeTimer = 24;
                            game.hero.setAction((byte) 22);
                            if(game.view.touchedPieceIndex != -1) {
                                game.hero.posY += 20;
                            }
                        }
                        this.frame = this.frameSequence[this.step];
                        this.loadSpriteInfo(kind, this.frame);

                        this.step++;
                        if (this.step >= this.frameSequence.length) {
                            this.setState((byte) 0);
                        }
                        break;
                    case 84:
                        // Sixteen ticks. Slot 3 is released on step 6 and slot 4 on step 14, 28
                        // and 38 pixels left of this sprite and 36 above it, facing the same way
                        // as this sprite.
                        this.frameSequence = new byte[]{9, 9, 10, 10, 11, 11, 13, 13, 9, 9, 10, 10, 11, 11, 13, 13};
                        this.frame = this.frameSequence[this.step];
                       
                        // releases the helpers in sprite slots 3 and 4
                        if (this.step == 6) {
                            game.sprites[3].posX = this.posX-28;
                            game.sprites[3].posY = this.posY-36;
                            game.sprites[3].setState((byte) 22);
                            game.sprites[3].facingLeft = this.facingLeft;
                            game.sprites[3].homeX = game.sprites[3].posX;
                            game.sprites[3].pathCenterX = game.sprites[3].homeX;
                            // alive is set after setState, and update runs only alive sprites, so
                            // the helper's first update copies the queued state 22 into state.
                            game.sprites[3].alive = true;
                        }
                        if (this.step == 14) {
                            game.sprites[4].posX = this.posX-38;
                            game.sprites[4].posY = this.posY-36;
                            game.sprites[4].setState((byte) 22);
                            game.sprites[4].facingLeft = this.facingLeft;
                            game.sprites[4].homeX = game.sprites[4].posX;
                            game.sprites[4].pathCenterX = game.sprites[4].homeX;
                            game.sprites[4].alive = true;
                        }
                        this.loadSpriteInfo(kind, this.frame);

                        this.step++;
   
                        if (this.step >= this.frameSequence.length) {
                            this.setState((byte) 0);
                        }
                        break;
                    case 85: 
                        this.frame = 12;
                        this.loadSpriteInfo(kind, this.frame);

                        this.step++;
                        // Holds frame 12 for 60 ticks, unless the touchTicks check at the top of
                        // update switches it to 82 first.
                        if (this.step >= 60) {
                            this.setState((byte) 0);
                        }
                        break;
                    default:
                        break;
                }
                checkInteraction(this, game.hero);
                break;
            default:
                break;
        }
                 
        // drawX and drawY are the draw position, rebuilt from the logical position every tick.
        // The bobs and offsets below change only these copies, never posY. Anything that reads
        // drawY earlier in the tick sees last tick's value.
        this.drawX = this.posX;
        this.drawY = this.posY;

        if ((kind == 5 || kind == 6 || kind == 7 || kind == 8) && this.state == 6) {
            this.drawY = this.posY + (AnimationState.animTick % 4 / 2);
        }
        if ((kind == 14 || kind == 17) && state == 0) {
            this.drawY += offsetY[step];
        }
        if ((kind == 41) && state == 21 ) {
            this.drawY += offsetY[step];
        }
        // Kind 41 is drawn with flip set to !facingLeft, so its offset choice is the reverse of
        // the other kinds'. Example: kind 41 facing right on frame 2 moves drawX by +5, which is
        // -mirrorOffset.
        if(kind == 41){   this.drawX += !this.facingLeft ? -mirrorOffset : - drawOffset;}else
        this.drawX += this.facingLeft ? -mirrorOffset : - drawOffset;
        
        }
    }

    /**
     * Queues this sprite's draw calls and, for most kinds, stores width and height from the frame
     * being shown, so both follow the drawn frame. Outside modes 7, 14, 16 and 61 to 64 nothing
     * but the health bar is queued.
     */
    public void draw() {
        // Kinds 8, 9, 11, 16, 17 and 41 keep their health bar while showHealthBar is set; for other kinds
        // the bar is drawn once and the flag cleared. The bar is queued before the mode check
        // below, so it appears in every mode.
        if (this.showHealthBar) {
              drawHealthBars(this);
              switch(kind) {
                  case 8:
                  case 9:
                  case 11:
                  case 16:
                  case 17:
                  case 41:
                      break;
                  default:
                      this.showHealthBar=false;
                      break;
              }
        }
        if (alive || kind == 9) {
            switch (AnimationState.mode) {
                case 7:
                case 16:
                case 61:
                case 62:
                case 63:
                case 14:
                case 64:
                    break;
                default:
                    return;
            }
            switch (kind) {
                case 1:
                    // Kind 1 flips when facing right, and kind 2 below when facing left. In state
                    // 64, three extra pieces are drawn at spriteOffsets rows 0 to 2, with the one
                    // at touchedPieceIndex moved down by hoverOffset.
                    drawLargeParts(drawX, drawY + this.drawOffsetY, frame, !this.facingLeft);
                    if (state == 64) {
                        for (int i = 0; i < 3; i++) {
                            SpriteRenderer.addImageRegion(40, drawX + spriteOffsets[i][0], drawY + spriteOffsets[i][1] + (game.view.touchedPieceIndex == i ? hoverOffset : 0), 118, 16, 35, 28, 36, (byte) 0, 16);
                        }
                    }
                    
                    // sizeTable is indexed by frame, so kinds 1 and 2 must stay on frames 0 to 10.
                    width = sizeTable[frame][0];
                    height = sizeTable[frame][1];
                    break;
                case 2:
                    drawLargeParts(drawX, drawY, frame, this.facingLeft);
                    switch (state) {
                        case 0:
                            if (step > 5) {
                                // stackCount never exceeds 17, so i < stackCount - 5 keeps i below
                                // 12, inside the 15 rows of spriteOffsets.
                                for (int i = 0; i < stackCount; i++) {
                                    // Piece i sits 80 + 16 * i above drawY and 9 + pieceOffsetX[i
                                    // % 4] right of drawX, using frame rows 4 to 7 in turn.
                                    // Example: piece 5 uses row 5 and is drawn 10 pixels right and
                                    // 160 pixels up.
                                    SpriteRenderer.addImageBytes(40, drawX + 9 + pieceOffsetX[i % 4], drawY - 80 - (i * 16), frameTable[kind][(i % 4) + 4], 36, (byte) 0, 16);
                                    if (i < stackCount - 5) {
                                        // The bounce stage is min(step - 5, 2). Stages 0 and 1 add
                                        // a further -5 to x and +11 to y; stage 2 adds neither.
                                        // Example: step 6 is stage 1, giving x offset
                                        // spriteOffsets[i][0] - 3 - 5, y offset
                                        // spriteOffsets[i][1] - 4 + 11 and frame row 10.
                                        SpriteRenderer.addImageBytes(40, drawX + spriteOffsets[i][0] + bounceX[step - 5 > 2 ? 2 : step - 5] + (step - 5 > 2 ? 0 : -5), drawY + spriteOffsets[i][1] - bounceAmount[step - 5 > 2 ? 2 : step - 5] + (step - 5 > 2 ? 0 : 11) + (game.view.touchedPieceIndex == i ? hoverOffset : 0), frameTable[kind][9 + (step - 5 > 2 ? 2 : step - 5)], 36, (byte) 0, 18);
                                    }
                                }
                                // The top piece sits above the stack, shifted by topOffsetX of
                                // the last piece, or by 0 when there is none.
                                SpriteRenderer.addImageBytes(40, ((drawX - 1) + 4) + (stackCount > 0 ? topOffsetX[(stackCount - 1) % 4] : 0), drawY - 80 - (stackCount * 16), frameTable[kind][2], 36, (byte) 0, 16);
                            }
                            break;
                        default:
                            break;
                    }
                    
                    width = sizeTable[frame][0];
                    // Height grows by 16 per piece: on frame 10 with all 17 pieces it is 80 + 272
                    // = 352.
                    height = sizeTable[frame][1] + (stackCount * 16);
                    break;
                case 3:
                    if (this.state != 5) {
                        SpriteRenderer.addImageBytes(25, drawX, drawY, frameTable[kind][frame], 36, (byte) 0, 300);
                    }
                    width = 13;
                    height = 13;
                    break;
                case 4:
                    if (this.state != 5) {
                        SpriteRenderer.addImageBytes(9, drawX, drawY, frameTable[kind][frame], 36, (byte) 0, 300);
                    }
                    // Kinds 4 to 9 and 39 take their size from columns 2 and 3 of the current
                    // frame row.
                    width = frameTable[kind][frame][2];
                    height = frameTable[kind][frame][3];
                    break;
                case 5:
                case 6:
                case 7:
                case 8:
                    if (this.state != 5) {
                        SpriteRenderer.addImageBytes(27, drawX, drawY, frameTable[kind][frame], 36, (byte) 0, 100);
                    }
                    width = frameTable[kind][frame][2];
                    height = frameTable[kind][frame][3];
                    break;
                case 9:
                case 39:
                    SpriteRenderer.addImageBytes(46, drawX, drawY, frameTable[kind][frame], 36, (byte) 0, 20);
                    width = frameTable[kind][frame][2];
                    height = frameTable[kind][frame][3];
                    break;
                case 10:
                case 11:
                case 12:
                case 17:
                case 18:
                case 19:
                    if (this.state != 5) {
                        // No size is set here. loadSpriteInfo sets 18 by 21 for these kinds.
                        drawBlocks(drawX, drawY + this.drawOffsetY, frame, this.facingLeft);
                    }
                    break;
                case 13:
                    if (this.state != 5) {
                        SpriteRenderer.addImage(70, drawX, drawY, 36, (byte) 0, 20);
                    }
                    width = 26;
                    height = 26;
                    break;
                case 14:
                    if (this.state != 5 && state != 64) {
                        SpriteRenderer.addImageBytes(71, drawX, drawY, frameTable[kind][frame], 36, (byte) 0, 200);
                    }
                    width = 24;
                    height = 27;
                    break;
                case 15:
                    // Kind 15 is hidden in state 0 as well as in 5, while kind 14 above is hidden
                    // in states 5 and 64.
                    if (this.state != 5 && state != 0) {
                        SpriteRenderer.addImageBytes(67, drawX, drawY, frameTable[kind][frame], 36, (byte) 0, 200);
                    }
                    width = 16;
                    height = 16;
                    break;
                case 16:
                    if (this.state != 5) {
                        SpriteRenderer.addImageBytes(68, drawX, drawY+ this.drawOffsetY, frameTable[kind][frame],36, !this.facingLeft ? (byte) 0 : (byte) 1,20);
                    }
                    break;
                case 20:
                case 21:
                case 22:
                    // Whole images 81, 82 and 83 for kinds 20, 21 and 22. Their size is the 48 by
                    // 16 set in loadFrames.
                    SpriteRenderer.addImage(kind==20 ? 81 : kind==21 ? 82 : 83, drawX, drawY+ this.drawOffsetY,36, !this.facingLeft ? (byte)0 : (byte)1,20);
                    break; 
                case 23:
                    switch (this.state) {
                        case 0:
                        case 6:
                            SpriteRenderer.addImageBytes(84, drawX - 9, drawY - 16, frameTable[kind][0], 36, (byte) 0, 20);
                            // health links are drawn, so health must not exceed the chainLinks rows
                            // built in loadFrames. A link shows frame row 1 while its column 0 is
                            // -1 and row 2 otherwise, at its own y from column 1.
                            for (int i = 0; i < health; i++) {
                                SpriteRenderer.addImageBytes(84, drawX + (i * 16), chainLinks[i][1], frameTable[kind][chainLinks[i][0] == -1 ? 1 : 2], 36, (byte) 0, 20);
                            }
                            // The closing end uses frame row 0 mirrored, placed right after the
                            // last link, while the opening end sits 9 pixels left of drawX. Both
                            // are drawn 16 pixels above drawY.
                            SpriteRenderer.addImageBytes(84, drawX + (health * 16), drawY - 16, frameTable[kind][0], 36, (byte) 1, 20);
                            break;
                        default:
                            break;
                    }
                    
                    // Width counts only the links, so 6 links give 96 pixels.
                    width = 16 * health;
                    height = 16;
                    break;
                case 24:
                    if (this.state != 5) {
                        SpriteRenderer.addImageBytes(86, drawX, drawY+ this.drawOffsetY, frameTable[kind][frame], 36, !this.facingLeft ? (byte)0 : (byte) 1, 20);
                    }
                    width = 16;
                    height = 20;
                    break;
                case 25:
                    SpriteRenderer.addImageBytes(91, drawX, drawY+ this.drawOffsetY, frameTable[kind][frame], 36, !this.facingLeft ? (byte)0 : (byte) 1,20);
                    width=15;
                    height=15;
                    break; 
                case 26:
                case 27:
                case 28:
                case 29:
                    if (this.state != 5) {
                        drawSmallParts(drawX, drawY + this.drawOffsetY, frame, this.facingLeft);
                    }
                    break;
                case 31:
                    if (this.state != 5) {
                        SpriteRenderer.addImageBytes(92, drawX, drawY+ this.drawOffsetY, frameTable[kind][frame],36, !this.facingLeft ? (byte)0 : (byte)1,20);
                    }
                    width = 31;
                    height = 25;
                    break;
                case 32:
                case 33:
                    if (this.state != 5) {
                        SpriteRenderer.addImageBytes(93, drawX, drawY + this.drawOffsetY, frameTable[kind][frame], 36, !this.facingLeft ? (byte)0 : (byte)1, 20);
                    }  
                    width = 19;
                    height = 16;
                    break;
                case 34:
                    if (this.state != 5) {
                        drawTinyParts(drawX, drawY + this.drawOffsetY, frame, this.facingLeft);
                    }
                    break;
                case 35:
                case 36:
                case 37:
                case 38:
                    if (this.state != 5) {
                        SpriteRenderer.addImageBytes(97, drawX, drawY + this.drawOffsetY, frameTable[kind][frame], 36, !this.facingLeft ? (byte)0 : (byte)1, 20);
                    }  
                    width=27;
                    height=26;
                    break;        
                case 40:
                    SpriteRenderer.addImageBytes(98, drawX, drawY+ this.drawOffsetY, frameTable[kind][frame],36, !this.facingLeft ? (byte)0 : (byte)1,20);
                    break;       
                case 41:
                    // blinks while hit
                    if (this.state != 5 && (state != 8 && state != 20 || state == 8 && this.step % 2 == 0 || state == 20 && this.step % 2 == 0)) {       
                        // Hidden in state 5. In states 8 and 20 it is drawn only on even steps.
                        // The flip is !facingLeft, which matches the reversed offset rule for kind
                        // 41 at the end of update.
                        drawBossParts(drawX, drawY + this.drawOffsetY, frame, !this.facingLeft);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // each part: frame row, x, y, mirrored x, flip
    public void drawBossParts(int x, int y, int index, boolean flip) {
        // Indices 0 to 20 have tables, covering every frame that kind 41's sequences in update
        // use. The frame rows they name run up to 32, the last row of frameTable[41].
        byte[] parts = null;
        switch (index) {
            case 0:
                parts = new byte[]{20, 7, -25, 41, 0, 0, 15, 0, 25, 0, 15, 0, -39, 0, 0, 21, 30, -19, 15, 0};
                break;
            case 1:
                parts = new byte[]{22, 7, -27, 42, 0, 1, 15, 0, 25, 0, 15, 0, -39, 0, 0, 23, 30, -14, 15, 0};
                break;
            case 2:
                parts = new byte[]{28, 7, -20, 42, 0, 2, 15, 0, 25, 0, 29, 30, -24, 14, 0, 15, 0, -39, 0, 0};
                break;
            case 3:
                parts = new byte[]{15, 0, -39, 0, 0, 24, 7, -13, 42, 0, 3, 15, 0, 25, 0, 25, 30, -24, 16, 0};
                break;
            case 4:
                parts = new byte[]{15, 0, -39, 0, 0, 26, 7, -17, 42, 0, 3, 15, 0, 25, 0, 27, 30, -23, 14, 0};
                break;
            case 5:
                parts = new byte[]{15, 0, -39, 0, 0, 3, 15, 0, 25, 0, 22, 7, -25, 42, 0, 25, 30, -25, 16, 0};
                break;
            case 6:
                parts = new byte[]{15, 0, -39, 0, 0, 3, 15, 0, 25, 0, 20, 6, -24, 42, 0, 29, 30, -24, 14, 0};
                break;
            case 7:
                parts = new byte[]{15, 0, -39, 0, 0, 28, 6, -18, 43, 0, 3, 15, 0, 25, 0, 21, 30, -17, 15, 0};
                break;
            case 8:
                parts = new byte[]{15, 0, -39, 0, 0, 30, 5, -20, 43, 0, 3, 15, 0, 25, 0, 31, 30, -18, 16, 0};
                break;
            case 9:
                parts = new byte[]{16, 8, -36, 0, 0, 30, 0, -21, 53, 0, 4, 8, 0, 37, 0, 31, 7, -18, 44, 1};
                break;
            case 10:
                parts = new byte[]{26, 0, -21, 52, 0, 5, 8, 0, 36, 0, 17, 7, -35, 0, 0, 31, 7, -18, 42, 1};
                break;
            case 11:
                parts = new byte[]{26, 0, -21, 51, 0, 5, 8, 0, 35, 0, 31, 7, -18, 41, 1, 19, 6, -34, 0, 0};
                break;
            case 12:
                parts = new byte[]{18, 6, -27, 0, 0, 30, 0, -23, 54, 0, 7, 8, 0, 36, 0, 31, 7, -17, 45, 1};
                break;
            case 13:
                parts = new byte[]{26, 24, -19, 22, 0, 8, 33, 0, 4, 0, 16, 0, -30, 0, 0, 31, 31, -17, 12, 1};
                break;
            case 14:
                parts = new byte[]{18, 0, -40, 0, 0, 26, 7, -20, 42, 0, 9, 15, 0, 26, 0, 27, 29, -22, 15, 0};
                break;
            case 15:
                parts = new byte[]{18, 0, -40, 0, 0, 22, 5, -25, 44, 0, 10, 13, 0, 26, 0, 25, 28, -24, 18, 0};
                break;
            case 16:
                parts = new byte[]{18, 0, -40, 0, 0, 11, 13, 0, 25, 0, 29, 28, -23, 16, 0, 20, 4, -24, 44, 0};
                break;
            case 17:
                parts = new byte[]{19, 2, -41, 0, 0, 20, 0, -29, 46, 0, 12, 6, 0, 19, 0, 29, 31, -26, 11, 0};
                break;
            case 18:
                parts = new byte[]{17, 5, -41, 0, 0, 28, 7, -12, 43, 0, 13, 0, 0, 12, 0, 21, 32, -7, 14, 0};
                break;
            case 19:
                parts = new byte[]{17, 7, -38, 0, 0, 32, 18, -58, 34, 0, 20, 0, -21, 51, 0, 14, 3, 0, 12, 0, 29, 41, -19,
                        6, 0};
                break;
            case 20:
                parts = new byte[]{17, 4, -38, 0, 0, 32, 15, -58, 34, 0, 22, 0, -23, 49, 0, 14, 0, 0, 12, 0, 21, 37, -11,
                        8, 0};
                break;
            default:
                break;
        }
        
        // flip reads x from column 3 instead of column 1 and toggles bit 0 of the mirror flag.
        // Example: part {20, 7, -25, 41, 0} of index 0 draws row 20 at (x + 7, y - 25) unflipped,
        // and mirrored at (x + 41, y - 25) when flipped.
        for (int i = 0; i < parts.length; i += 5) {
            SpriteRenderer.addImageRegion(100, 
                    x + parts[i + (flip ? 3 : 1)],
                    y + parts[i + 2],
                    SpriteRenderer.toUnsigned(frameTable[kind][parts[i]][0]),
                    SpriteRenderer.toUnsigned(frameTable[kind][parts[i]][1]),
                    SpriteRenderer.toUnsigned(frameTable[kind][parts[i]][2]),
                    SpriteRenderer.toUnsigned(frameTable[kind][parts[i]][3]), 36, flip ? (byte) (parts[i + 4] ^ 1) : parts[i + 4],
                    15);
        }
    }
    
    /**
     * Three parts per index: the single part from row index / 5 near the origin, and pair row 4 +
     * index % 5 drawn twice, once plain and once mirrored, 18 to 25 pixels apart. The two x
     * columns are swapped between the copies, so flipping keeps the pair in place. Example: index
     * 13 draws row 2 and two copies of row 7.
     */
    public static void drawSmallParts(int x, int y, int index, boolean flip) {
        byte[] parts = null;
        switch (index) {
            case 0:
                parts = new byte[]{0, 1, 0, 1, 0, 4, 18, -16, 0, 0, 4, 0, -16, 18, 1};
                break;
            case 1:
                parts = new byte[]{0, 4, 0, 6, 0, 5, 22, -18, 0, 0, 5, 0, -18, 22, 1};
                break;
            case 2:
                parts = new byte[]{0, 5, 0, 5, 0, 6, 23, -16, 0, 0, 6, 0, -16, 23, 1};
                break;
            case 3:
                parts = new byte[]{0, 6, 0, 6, 0, 7, 25, -5, 0, 0, 7, 0, -5, 25, 1};
                break;
            case 4:
                parts = new byte[]{0, 5, 0, 5, 0, 8, 23, -12, 0, 0, 8, 0, -12, 23, 1};
                break;
            case 5:
                parts = new byte[]{1, 1, 0, 1, 0, 4, 18, -16, 0, 0, 4, 0, -16, 18, 1};
                break;
            case 6:
                parts = new byte[]{1, 4, 0, 6, 0, 5, 22, -18, 0, 0, 5, 0, -18, 22, 1};
                break;
            case 7:
                parts = new byte[]{1, 5, 0, 5, 0, 6, 23, -16, 0, 0, 6, 0, -16, 23, 1};
                break;
            case 8:
                parts = new byte[]{1, 6, 0, 6, 0, 7, 25, -5, 0, 0, 7, 0, -5, 25, 1};
                break;
            case 9:
                parts = new byte[]{1, 5, 0, 5, 0, 8, 23, -12, 0, 0, 8, 0, -12, 23, 1};
                break;
            case 10:
                parts = new byte[]{2, 1, 0, 1, 0, 4, 18, -16, 0, 0, 4, 0, -16, 18, 1};
                break;
            case 11:
                parts = new byte[]{2, 4, 0, 6, 0, 5, 22, -18, 0, 0, 5, 0, -18, 22, 1};
                break;
            case 12:
                parts = new byte[]{2, 5, 0, 5, 0, 6, 23, -16, 0, 0, 6, 0, -16, 23, 1};
                break;
            case 13:
                parts = new byte[]{2, 6, 0, 6, 0, 7, 25, -5, 0, 0, 7, 0, -5, 25, 1};
                break;
            case 14:
                parts = new byte[]{2, 5, 0, 5, 0, 8, 23, -12, 0, 0, 8, 0, -12, 23, 1};
                break;
            case 15:
                parts = new byte[]{3, 1, 0, 1, 0, 4, 18, -16, 0, 0, 4, 0, -16, 18, 1};
                break;
            case 16:
                parts = new byte[]{3, 4, 0, 6, 0, 5, 22, -18, 0, 0, 5, 0, -18, 22, 1};
                break;
            case 17:
                parts = new byte[]{3, 5, 0, 5, 0, 6, 23, -16, 0, 0, 6, 0, -16, 23, 1};
                break;
            case 18:
                parts = new byte[]{3, 6, 0, 6, 0, 7, 25, -5, 0, 0, 7, 0, -5, 25, 1};
                break;
            case 19:
                parts = new byte[]{3, 5, 0, 5, 0, 8, 23, -12, 0, 0, 8, 0, -12, 23, 1};
                break;
            default:
                break;
        }
        for (int i = 0; i < parts.length; i += 5) {
            SpriteRenderer.addImageBytes(87, x + parts[i + (flip ? 3 : 1)], y + parts[i + 2], smallFrames[parts[i]], 36, flip ? (byte) (parts[i + 4] ^ 1) : parts[i + 4],
                    15);
        }
    }

    /**
     * Kinds 1 and 2 draw from roomFrames, the static copy of their frame table, since this method
     * is static. Indices 0 to 10 match the sizeTable rows that draw uses for the same frame, and
     * higher indices stack more parts, up to 85 pixels above y.
     */
    public static void drawLargeParts(int x, int y, int index, boolean flip) {
        byte[] parts = null;
        switch (index) {
            case 0:
                parts = new byte[]{0, 0, 0, 0, 0};
                break;
            case 1:
                parts = new byte[]{1, 0, 0, 0, 0};
                break;
            case 2:
                parts = new byte[]{3, 11, 0, 8, 0, 2, 0, -16, 0, 0};
                break;
            case 3:
                parts = new byte[]{3, 8, 0, 11, 0, 4, 6, -16, 3, 0, 2, 0, -32, 0, 0, 8, 4, -12, 26, 0};
                break;
            case 4:
                parts = new byte[]{3, 12, 0, 8, 0, 4, 10, -16, 0, 0, 8, 8, -12, 23, 0, 5, 11, -32, 10, 0, 8, 23, -38, 8, 0,
                        2, 0, -48, 1, 0};
                break;
            case 5:
                parts = new byte[]{3, 7, 0, 12, 0, 4, 5, -16, 4, 0, 8, 3, -12, 27, 0, 5, 6, -32, 14, 0, 8, 18, -37, 12, 0,
                        6, 9, -48, 6, 0, 2, 0, -64, 0, 0};
                break;
            case 6:
                parts = new byte[]{3, 12, 0, 8, 0, 4, 10, -16, 0, 0, 8, 8, -12, 23, 0, 5, 11, -32, 10, 0, 8, 23, -36, 8, 0,
                        6, 14, -48, 2, 0, 7, 12, -64, 5, 0, 2, 0, -80, 1, 0, 8, 8, -71, 23, 0};
                break;
            case 7:
                parts = new byte[]{3, 15, 0, 10, 0, 4, 13, -16, 2, 0, 5, 14, -32, 12, 0, 6, 17, -48, 4, 0, 7, 15, -64, 7,
                        0, 2, 3, -80, 3, 0, 9, 1, -67, 16, 0, 9, 17, -34, 0, 0, 9, 0, -11, 17, 0};
                break;
            case 8:
                parts = new byte[]{3, 21, 0, 19, 0, 4, 19, -16, 11, 0, 5, 20, -32, 21, 0, 6, 23, -48, 13, 0, 7, 21, -64,
                        16, 0, 2, 9, -80, 12, 0, 10, 1, -1, 26, 0, 10, 0, -61, 27, 0, 10, 27, -29, 0, 0};
                break;
            case 9:
                parts = new byte[]{3, 24, -5, 21, 0, 4, 22, -21, 13, 0, 5, 23, -37, 23, 0, 6, 26, -53, 15, 0, 7, 24, -69,
                        18, 0, 2, 12, -85, 14, 0, 11, 0, -62, 27, 0, 11, 27, -32, 0, 0, 11, 2, 0, 25, 0};
                break;
            case 10:
                parts = new byte[]{3, 12, 0, 8, 0, 4, 10, -16, 0, 0, 8, 8, -12, 23, 0, 5, 11, -32, 10, 0, 8, 23, -36, 8, 0,
                        6, 14, -48, 2, 0, 7, 12, -64, 5, 0, 8, 8, -71, 23, 0};
                break;
            default:
                break;
        }
        for (int i = 0; i < parts.length; i += 5) {
            SpriteRenderer.addImageBytes(40, x + parts[i + (flip ? 3 : 1)], y + parts[i + 2], roomFrames[parts[i]], 36,
                    flip ? (byte) (parts[i + 4] ^ 1) : parts[i + 4], 15);
        }
    }
    
    /**
     * Kind 34's four frames, drawn as parts from frameTable[34]. index is the frame that update's
     * kind 34 states keep between 0 and 3.
     */
    public void drawTinyParts(int x, int y, int index, boolean flip) { 
        byte[] parts = null;
        switch (index) {        
            case 0:
                parts = new byte[]{7, 0, -9, 0, 0, 6, 3, 0, 2, 0};
                break;
            case 1:
                parts = new byte[]{4, 4, 0, 6, 0, 2, 0, -9, 0, 0};
                break; 
            case 2:
                parts = new byte[]{4, 7, 0, 18, 0, 0, 0, -7, 4, 0, 1, 17, -15, 0, 0};
                break;
            case 3:
                parts = new byte[]{4, 7, 0, 14, 0, 0, 0, -7, 0, 0, 3, 17, -15, 0, 0};
                break;
            default:
                break;
        }
        
        for (int i = 0; i < parts.length; i += 5) {
            SpriteRenderer.addImageBytes(94, 
                    x + parts[i + (flip ? 3 : 1)],
                    y + parts[i + 2],
                    frameTable[kind][parts[i]],
                    36, flip ? (byte) (parts[i + 4] ^ 1) : parts[i + 4],
                    15);
        }
    }

    /**
     * Uses image 47 for kinds 10 and 17, 48 for 11 and 18, and 49 otherwise. Parts index
     * frameTable[kind], whose 27 rows cover every row these tables name. A mirror flag of 2, as in
     * index 7, becomes 3 when flipped.
     */
    public void drawBlocks(final int x, final int y, final int index, final boolean flip) {
        byte[] parts = null;
        switch (index) {
            case 0:
                parts = new byte[]{8, 0, -6, 0, 0, 0, 1, 0, 0, 0};
                break;
            case 1:
                parts = new byte[]{1, 1, 0, 0, 0, 8, 0, -6, 0, 0};
                break;
            case 2:
                parts = new byte[]{8, 0, -6, 0, 0, 2, 0, 0, 1, 0};
                break;
            case 3:
                parts = new byte[]{3, 2, 0, 0, 0, 8, 0, -6, 0, 0};
                break;
            case 4:
                parts = new byte[]{8, 0, -6, 0, 0, 4, 2, 0, 2, 0};
                break;
            case 5:
                parts = new byte[]{5, 2, 0, 1, 0, 8, 0, -8, 0, 0};
                break;
            case 6:
                parts = new byte[]{8, 0, -9, 0, 0, 6, 2, 0, 2, 0};
                break;
            case 7:
                parts = new byte[]{8, 0, 0, 0, 2, 6, 2, -15, 2, 2};
                break;
            case 8:
                parts = new byte[]{7, 0, 0, 0, 0};
                break;
            case 9:
                parts = new byte[]{12, 1, -8, 0, 0, 11, 0, 0, 0, 0};
                break;
            case 10:
                parts = new byte[]{9, 0, -8, 0, 0, 11, 1, 0, 1, 0};
                break;
            case 11:
                parts = new byte[]{11, 3, 0, 0, 0, 10, 0, -8, 2, 0};
                break;
            case 12:
                parts = new byte[]{8, 5, -8, 6, 0, 5, 7, 0, 7, 0, 17, 0, -7, 21, 0, 18, 20, -7, 0, 0};
                break;
            case 13:
                parts = new byte[]{8, 7, -8, 7, 0, 5, 9, 0, 8, 0, 19, 0, -8, 22, 0, 20, 22, -8, 0, 0};
                break;
            case 14:
                parts = new byte[]{8, 8, -8, 8, 0, 5, 10, 0, 9, 0, 21, 0, -6, 23, 0, 22, 23, -6, 0, 0};
                break;
            case 15:
                parts = new byte[]{8, 8, -8, 8, 0, 5, 10, 0, 9, 0, 13, 0, -6, 23, 0, 14, 23, -6, 0, 0};
                break;
            case 16:
                parts = new byte[]{8, 6, -13, 6, 0, 5, 8, -5, 7, 0, 15, 0, 0, 21, 0, 16, 21, 0, 0, 0};
                break;
            case 17:
                parts = new byte[]{8, 8, -15, 7, 0, 5, 10, -7, 8, 0, 23, 0, 0, 22, 0, 24, 23, 0, 0, 0};
                break;
            case 18:
                parts = new byte[]{8, 7, -8, 7, 0, 5, 9, 0, 8, 0, 25, 0, -3, 22, 0, 26, 22, -3, 0, 0};
                break;
            default:
                break;
        }
        for (int i = 0; i < parts.length; i += 5) {
            SpriteRenderer.addImageBytes(kind == 10 || kind == 17 ? 47
                    : (kind == 11 || kind == 18 ? 48
                    : 49), x + parts[i + (flip ? 3 : 1)], y + parts[i + 2],
                    frameTable[kind][parts[i]], 36, flip ? (byte) (parts[i + 4] ^ 1) : parts[i + 4],
                    200);
        }
    }

    /**
     * Same part tables as drawBlocks, but static: it always uses image 47 and reads itemFrames,
     * the static copy of the table that kinds 10 to 12 and 17 to 19 share, so it needs no sprite.
     */
    public static void drawIcons(final int x, final int y, final int index, final boolean flip) {
        byte[] parts = null;
        switch (index) {
            case 0:
                parts = new byte[]{8, 0, -6, 0, 0, 0, 1, 0, 0, 0};
                break;
            case 1:
                parts = new byte[]{1, 1, 0, 0, 0, 8, 0, -6, 0, 0};
                break;
            case 2:
                parts = new byte[]{8, 0, -6, 0, 0, 2, 0, 0, 1, 0};
                break;
            case 3:
                parts = new byte[]{3, 2, 0, 0, 0, 8, 0, -6, 0, 0};
                break;
            case 4:
                parts = new byte[]{8, 0, -6, 0, 0, 4, 2, 0, 2, 0};
                break;
            case 5:
                parts = new byte[]{5, 2, 0, 1, 0, 8, 0, -8, 0, 0};
                break;
            case 6:
                parts = new byte[]{8, 0, -9, 0, 0, 6, 2, 0, 2, 0};
                break;
            case 7:
                parts = new byte[]{8, 0, 0, 0, 2, 6, 2, -15, 2, 2};
                break;
            case 8:
                parts = new byte[]{7, 0, 0, 0, 0};
                break;
            case 9:
                parts = new byte[]{12, 1, -8, 0, 0, 11, 0, 0, 0, 0};
                break;
            case 10:
                parts = new byte[]{9, 0, -8, 0, 0, 11, 1, 0, 1, 0};
                break;
            case 11:
                parts = new byte[]{11, 3, 0, 0, 0, 10, 0, -8, 2, 0};
                break;
            case 12:
                parts = new byte[]{8, 5, -8, 6, 0, 5, 7, 0, 7, 0, 17, 0, -7, 21, 0, 18, 20, -7, 0, 0};
                break;
            case 13:
                parts = new byte[]{8, 7, -8, 7, 0, 5, 9, 0, 8, 0, 19, 0, -8, 22, 0, 20, 22, -8, 0, 0};
                break;
            case 14:
                parts = new byte[]{8, 8, -8, 8, 0, 5, 10, 0, 9, 0, 21, 0, -6, 23, 0, 22, 23, -6, 0, 0};
                break;
            case 15:
                parts = new byte[]{8, 8, -8, 8, 0, 5, 10, 0, 9, 0, 13, 0, -6, 23, 0, 14, 23, -6, 0, 0};
                break;
            case 16:
                parts = new byte[]{8, 6, -13, 6, 0, 5, 8, -5, 7, 0, 15, 0, 0, 21, 0, 16, 21, 0, 0, 0};
                break;
            case 17:
                parts = new byte[]{8, 8, -15, 7, 0, 5, 10, -7, 8, 0, 23, 0, 0, 22, 0, 24, 23, 0, 0, 0};
                break;
            case 18:
                parts = new byte[]{8, 7, -8, 7, 0, 5, 9, 0, 8, 0, 25, 0, -3, 22, 0, 26, 22, -3, 0, 0};
                break;
            default:
                break;
        }
        for (int i = 0; i < parts.length; i += 5) {
            SpriteRenderer.addImageBytes(47, x + parts[i + (flip ? 3 : 1)], y + parts[i + 2],
                    itemFrames[parts[i]], 36, flip ? (byte) (parts[i + 4] ^ 1) : parts[i + 4],
                    200);
        }
    }

    /**
     * Set from data[7] at spawn, true when that value is 0. Kinds 20 to 22 move across when it is
     * true and up and down when it is false. Kind 39 sets it on leaving state 0.
     */
    boolean fixedPath = false;
    /**
     * Width and height per frame for kinds 1 and 2, one row for each drawLargeParts index 0 to 10.
     * draw adds 16 per stacked piece to kind 2's height.
     */
    static byte[][] sizeTable = new byte[][] { (new byte[]{35, 17}),
                                            (new byte[]{35, 15}),
                                            (new byte[]{36, 31}),
                                            (new byte[]{36, 48}),
                                            (new byte[]{36, 64}),
                                            (new byte[]{38, 80}),
                                            (new byte[]{49, 80}),
                                            (new byte[]{56, 80}),
                                            (new byte[]{60, 80}),
                                            (new byte[]{38, 80}),
                                            (new byte[]{49, 80})};
    /**
     * Fifteen rows whose x alternates between 25 and -10 or -12 while y climbs 30 or 32 pixels per
     * row. Kind 2 reads a row per stacked piece, and kind 1 reads rows 0 to 2.
     */
    static short[][] spriteOffsets = new short[][]{
        {-10, 5},
        {25, -27},
        {-12, -57},
        {25, -89},
        {-12, -119},
        {25, -151},
        {-12, -181},
        {25, -213},
        {-12, -243},
        {25, -275},
        {-12, -305},
        {25, -337},
        {-12, -367},
        {25, -399},
        {-12, -429}};
    static byte[] frameDelays = new byte[]{13, 18, 21};
    /**
     * pieceOffsetX nudges stacked piece i by entry i % 4. topOffsetX shifts the top piece by the
     * entry of the last piece, (stackCount - 1) % 4.
     */
    static byte[] pieceOffsetX = new byte[]{0, 1, 4, 2};
    static byte[] topOffsetX = new byte[]{0, -4, 2, -4};
    /**
     * Indexed by the bounce stage min(step - 5, 2). They give the x shift and the upward lift of
     * every stacked piece except the last five.
     */
    static byte[] bounceX = new byte[]{0, -3, -5};
    static byte[] bounceAmount = new byte[]{0, 4, 11};
    /**
     * Added to the y of the piece whose index equals view.touchedPieceIndex.
     */
    static byte hoverOffset = 8;
    /**
     * The twelve rows that loadFrames builds for kinds 1 and 2, kept static for drawLargeParts.
     */
    static byte[][] roomFrames = new byte[][]{
        {0, 0, 35, 17},
        {35, 0, 35, 15},
        {70, 0, 36, 16},
        {106, 0, 17, 16},
        {123, 0, 27, 16},
        {0, 17, 16, 16},
        {16, 17, 21, 16},
        {37, 15, 20, 16},
        {57, 17, 6, 6},
        {63, 16, 25, 19},
        {88, 16, 30, 21},
        {118, 16, 35, 28}
    };
    /**
     * The 27 rows that loadFrames builds for kinds 10 to 12 and 17 to 19, kept static for
     * drawIcons.
     */
    static byte[][] itemFrames = new byte[][]{
        {0, 0, 17, 6},
        {17, 0, 17, 6},
        {34, 0, 17, 6},
        {51, 0, 16, 7},
        {67, 0, 14, 6},
        {81, 0, 15, 8},
        {96, 0, 14, 9},
        {0, 6, 16, 14},
        {16, 6, 18, 15},
        {34, 7, 18, 12},
        {52, 8, 17, 11},
        {21, 37, 16, 8},
        {45, 37, 15, 8},
        {69, 13, 11, 12},
        {80, 13, 11, 12},
        {92, 11, 9, 16},
        {101, 11, 9, 16},
        {0, 21, 8, 20},
        {8, 21, 9, 22},
        {18, 21, 10, 16},
        {29, 21, 10, 16},
        {40, 21, 11, 14},
        {51, 21, 11, 14},
        {64, 28, 11, 17},
        {76, 28, 10, 17},
        {88, 30, 10, 14},
        {99, 30, 10, 14}
    };

    // per-frame offsets: right x, left x, unused, y
    public void loadSpriteInfo(int type, short frameIndex) {
        // Resets both x offsets, then fills frameOffsets only while it is null. A sprite that later
        // changes kind therefore keeps the table of the first kind it loaded. Kinds with no case
        // here leave frameOffsets as it is, and frameIndex must be a row of whatever table is in
        // place. Several kinds also set their width and height here on every call.
        drawOffset = 0;
        mirrorOffset = 0;
        switch (type) {
            case 0:
                if (frameOffsets == null) {
                    frameOffsets = new byte[][]{
                        {0, 0, 0, 0},
                        {2, 2, 2, 2},
                        {3, 3, 4, 4},
                        {6, 6, 9, 9}
                    };
                }
                break;
            case 1:
            case 2:
                if (frameOffsets == null) {
                    frameOffsets = new byte[][]{
                        {-30, 65, -96, 0},
                        {-30, 65, -98, 0},
                        {-27, 63, -81, 0},
                        {-30, 66, -65, 0},
                        {-26, 63, -49, 0},
                        {-31, 67, -33, 0},
                        {-26, 63, -17, 0},
                        {-23, 65, -17, 0},
                        {-17, 74, -17, 0},
                        {-14, 76, -17, 5},
                        {-26, 63, -17, 0}
                    };
                }
                break;
            case 3:
                if (frameOffsets == null) {
                    frameOffsets = new byte[][]{
                        {0, 13, 0, 13},
                        {-2, 10, 0, 13},
                        {-3, 9, 0, 13},
                        {-2, 10, 0, 13}
                    };
                }
                break;
            case 4:
                if (frameOffsets == null) {
                    frameOffsets = new byte[][]{
                        {0, 21, 0, 21},
                        {-4, 16, 0, 21},
                        {-5, 15, 0, 21},
                        {-4, 18, 0, 21}
                    };
                }
                break;
            case 9:
                // Kind 9 is sized 35 by 65 on every call, whatever the frame.
                width = 35;
                height = 65;
                if (frameOffsets == null) {
                    frameOffsets = new byte[][]{
                        {21, 12, 6, -20},
                        {21, 12, 6, -21},
                        {21, 12, 6, -21},
                        {-16, 18, -7, 12},
                        {8, 15, 4, 2},
                        {17, -1, -2, -8},
                        {0, 0, 0, 17},
                        {0, 0, 0, 16},
                        {0, 0, 0, 14}
                    };
                }
                break;
            case 10:
            case 11:
            case 12:
            case 17:
            case 18:
            case 19:
                // These six kinds share width 18, height 21 and a 19-row table, enough for frames
                // 0 to 18, which covers every frame their states in update use.
                width = 18;
                height = 21;
                if (frameOffsets == null) {
                    frameOffsets = new byte[][]{
                        {0, 0, 0, 0},
                        {0, 0, 0, 0},
                        {-1, 1, 0, 0},
                        {1, -1, 0, 0},
                        {1, -1, 0, 0},
                        {1, -1, 2, 0},
                        {1, -1, 3, 0},
                        {-1, 1, 3, 0},
                        {0, -2, -7, 0},
                        {0, -2, -5, 0},
                        {1, -1, -1, 0},
                        {3, -2, -2, 0},
                        {6, 5, 8, 0},
                        {8, 6, 3, 0},
                        {9, 7, 2, 0},
                        {9, 7, 2, 0},
                        {7, 5, 2, 5},
                        {9, 6, 2, 7},
                        {8, 6, 2, 0},
                    };
                }
                break;
            case 16:
                width = 32;
                height = 31;
                if (frameOffsets == null) {
                    frameOffsets = new byte[][]{
                        {6, 7, 5, 0},
                        {7, 7, 5, 0},
                        {6, 7, 5, -1},
                        {9, 10, 5, -8},
                        {7, 7, 5, -2},
                        {6, 7, 5, -2},
                    };
                }
                break;
            case 26:
            case 27:
            case 28:
            case 29:
                // The twenty rows repeat the same five, so the offsets depend only on the step
                // within the five-frame block, not on which of kinds 26 to 29 is shown.
                width = 25;
                height = 34;
                if (frameOffsets == null) {
                    frameOffsets = new byte[][]{
                        {1, 0, 0, 0},
                        {4, 5, 0, 0},
                        {5, 4, -4, 0},
                        {6, 5, -10, 0},
                        {5, 4, -8, 0},
                        {1, 0, 0, 0},
                        {4, 5, 0, 0},
                        {5, 4, -4, 0},
                        {6, 5, -10, 0},
                        {5, 4, -8, 0},
                        {1, 0, 0, 0},
                        {4, 5, 0, 0},
                        {5, 4, -4, 0},
                        {6, 5, -10, 0},
                        {5, 4, -8, 0},
                        {1, 0, 0, 0},
                        {4, 5, 0, 0},
                        {5, 4, -4, 0},
                        {6, 5, -10, 0},
                        {5, 4, -8, 0},};
                }
                break;
            case 30:
                width = 25;
                height = 34;
                if (frameOffsets == null) {
                    frameOffsets = new byte[][]{
                        {1, 0, 0, 0},
                        {0, 1, 0, 0},
                        {0, 1, 5, 0},
                        {1, 0, 0, 0},
                        {0, 1, 0, 0},
                        {0, 6, -5, 0},
                        {-2, -4, -5, -2},
                        {0, 2, -5, 0},
                        {0, 3, -4, 0},
                        {0, -6, -7, 0},
                        {2, 6, 9, 0},
                        {6, 8, 5, 0},
                        {6, 8, 0, 0},
                        {5, 8, 0, 0},
                        {2, 6, 0, 5},
                        {7, 9, 0, 5},
                        {6, 8, 0, 0},
                        {4, 0, 2, 0},
                        {3, 1, 2, 0},
                        {1, -4, 0, -2},
                        {0, -3, -2, 0},
                    };
                }
                break;
            case 32:
            case 33:
                width = 25;
                height = 34;
                if (frameOffsets == null) {
                    frameOffsets = new byte[][]{
                        {3, 0, 0, 0},
                        {1, 0, 0, 0},
                        {0, 0, 1, 0},
                        {3, 0, 3, 0},
                        {3, 0, 4, 0}
                    };
                }
                break;
            case 34:
                width = 19;
                height = 24;
                if (frameOffsets == null) {
                    frameOffsets = new byte[][]{
                        {0, 0, 0, 0},
                        {4, 10, 19, 0},
                        {7, 22, 29, 0},
                        {7, 18, 29, 0}
                    };
                }
                break;
            case 40:
                width = 100;
                height = 95;
                if (frameOffsets == null) {
                    frameOffsets = new byte[][]{
                        {0, 0, 0, 0},
                        {-13, -14, 0, -4}
                    };
                }
                break;
            case 41:
                width = 65;
                height = 95;
                if (frameOffsets == null) {
                    frameOffsets = new byte[][]{
                        {0, 0, 0, 0},
                        {1, -1, 0, 0},
                        {5, -5, 0, 0},
                        {2, -2, 0, 0},
                        {0, 0, 0, 0},
                        {0, 0, 0, 0},
                        {0, 0, 0, 0},
                        {0, 0, 0, 0},
                        {0, 0, 0, 0},
                        {0, 5, -2, 1},
                        {0, 3, -3, 1},
                        {0, 2, -3, 1},
                        {0, 6, -10, 1},
                        {18, -21, -7, 0},
                        {4, -4, 4, 0},
                        {3, -3, 4, 0},
                        {3, -3, 3, 1},
                        {3, -5, 5, 0},
                        {5, -4, 4, 0},
                        {7, -4, 1, 0},
                        {4, -4, 1, 0},
                    };
                }
                break;
            default:
                break;
        }
        // Columns 0, 1 and 3 are read here; column 2 is not. Example: kind 3 on frame 2 gives
        // drawOffset -3 and mirrorOffset 9, so facing right draws 3 pixels right of posX and
        // facing left draws 9 pixels left.
        drawOffset = frameOffsets[frameIndex][0];
        mirrorOffset = frameOffsets[frameIndex][1];
        drawOffsetY = frameOffsets[frameIndex][3];
    }

    /**
     * Parts are drawn from image 22 using raw frameTable[kind] values, without toUnsigned. The
     * mirror byte is mapped rather than toggled: 0 and 1 swap when flipped, as do 2 and 3, and any
     * other value gives 0.
     */
    private void drawDetails(int x, int y, int index, boolean flip) {
        byte[] parts = null;
        switch (index) {
            case 0:
                parts = new byte[]{4, 0, -24, 15, 0, 1, 3, -13, 1, 0, 8, 10, -12, 8, 0, 15, 5, -4, 1, 0, 6, 2, -4, 16, 0,
                        20, 2, 0, 0, 0, 7, 8, -2, 13, 0, 7, 15, -2, 6, 0};
                break;
            case 1:
                parts = new byte[]{4, 0, -25, 15, 0, 1, 3, -14, 1, 0, 8, 10, -13, 8, 0, 15, 5, -5, 1, 0, 6, 2, -5, 16, 0,
                        7, 8, -3, 13, 0, 7, 15, -3, 6, 0, 20, 2, 0, 0, 0};
                break;
            case 2:
                parts = new byte[]{27, 0, 0, 0, 0};
                break;
            case 3:
                parts = new byte[]{11, 13, -27, 16, 0, 11, 16, -27, 13, 1, 29, 0, 0, 16, 0, 29, 16, 0, 0, 1};
                break;
            case 4:
                parts = new byte[]{29, 0, -7, 16, 2, 29, 16, -7, 0, 3, 11, 13, 0, 16, 2, 11, 16, 0, 13, 3};
                break;
            case 5:
                parts = new byte[]{28, 0, -4, 7, 0, 13, 27, -13, 0, 0, 30, 11, -27, 18, 0, 30, 11, 0, 18, 0};
                break;
            case 6:
                parts = new byte[]{28, 7, -4, 0, 1, 30, 18, -27, 11, 1, 30, 18, 0, 11, 1, 13, 0, -13, 27, 1};
                break;
            case 7:
                parts = new byte[]{2, 0, -26, 15, 0, 0, 6, -16, 0, 0, 8, 13, -15, 7, 0, 8, 13, -14, 7, 0, 5, 10, -6, 4, 0,
                        19, 7, -9, 11, 0, 6, 3, -9, 17, 0, 22, 9, 0, 0, 0};
                break;
            case 8:
                parts = new byte[]{2, 0, -26, 13, 0, 0, 4, -15, 0, 0, 8, 11, -14, 7, 0, 5, 8, -6, 4, 0, 16, 6, -7, 11, 0,
                        6, 1, -6, 17, 0, 25, 9, 0, 4, 0, 8, 11, -5, 7, 0};
                break;
            case 9:
                parts = new byte[]{4, 0, -24, 16, 0, 0, 4, -13, 1, 0, 8, 11, -12, 8, 0, 5, 8, -4, 5, 0, 18, 5, -8, 12, 0,
                        6, 1, -8, 18, 0, 24, 5, 0, 0, 0};
                break;
            case 10:
                parts = new byte[]{2, 0, -26, 15, 0, 0, 6, -16, 0, 0, 8, 13, -15, 7, 0, 8, 13, -14, 7, 0, 5, 10, -6, 4, 0,
                        19, 7, -9, 11, 0, 6, 3, -9, 17, 0, 21, 9, 0, 0, 0};
                break;
            case 11:
                parts = new byte[]{2, 0, -25, 15, 0, 0, 6, -15, 0, 0, 8, 13, -14, 7, 0, 5, 10, -6, 4, 0, 16, 8, -7, 11, 0,
                        6, 3, -6, 17, 0, 26, 11, 0, 4, 0, 8, 13, -5, 7, 0};
                break;
            case 12:
                parts = new byte[]{4, 0, -24, 15, 0, 0, 4, -13, 0, 0, 8, 11, -12, 7, 0, 5, 8, -4, 4, 0, 17, 7, -6, 11, 0,
                        6, 2, -5, 16, 0, 23, 6, 0, 1, 0};
                break;
            case 13:
                parts = new byte[]{4, 19, -24, 2, 1, 9, 0, 0, 6, 0, 10, 23, 0, 0, 0};
                break;
            case 14:
                parts = new byte[]{12, 0, 0, 29, 0, 3, 22, -23, 10, 0, 14, 9, 0, 0, 0, 7, 9, -7, 27, 0, 31, 0, 0, 9, 0};
                break;
            case 15:
                parts = new byte[]{3, 22, -23, 10, 0, 14, 9, 0, 0, 0, 12, 0, 0, 29, 0};
                break;
            default:
                break;
        }
        for (int i = 0; i < parts.length; i += 5) {
            byte mirror = 0;
            switch (parts[i + 4]) {
                case 0:
                    mirror = (byte) (flip ? 1 : 0); break;
                case 1:
                    mirror = (byte) (flip ? 0 : 1); break;
                case 2:
                    mirror = (byte) (flip ? 3 : 2); break;
                case 3:
                    mirror = (byte) (flip ? 2 : 3); break;
                default:
                    break;
            }
            SpriteRenderer.addImageRegion(22, x + parts[i + (flip ? 3 : 1)],
                        y + parts[i + 2], frameTable[kind][parts[i]][0], frameTable[kind][parts[i]][1], frameTable[kind][parts[i]][2],
                        frameTable[kind][parts[i]][3], 36, mirror, 20);
        }   
    }
}
