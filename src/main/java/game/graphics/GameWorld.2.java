/*
 * Draws one frame of a side-scrolling level through the `Renderer` held in `audio`, resets level
 * state, and loads image sheets in stages. `paint` calls the layer, object, HUD and overlay draw
 * methods in a fixed back-to-front order. Before each object is drawn, `prepareObject` writes that
 * object's draw parameters into shared scratch fields, which the following draw calls then read.
 * `reset` clears the flags, reloads the level and puts the camera at the bottom-left of the map.
 * `loadImages` runs one loading step per call, chosen by `actionTimers[0]`.
 */
package game.graphics;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class GameWorld {
    /**
     * Every draw, text, rectangle and image-load call in this class goes through this object.
     */
    public Renderer audio;
    /**
     * Slot 0 selects which `loadImages` step runs; `reset` zeroes only slots 1 to 9, so the
     * loading step survives a level reset.
     */
    public int[] actionTimers = new int[20];
    /**
     * Per-level step and animation counters, all zeroed by `reset`: [1] narrows the letterbox
     * bars, [5] is the end-scene step, [8] sets how many extra sprites that scene repeats, [10]
     * picks the cursor position, and [13] drives the marker bob.
     */
    public int[] counters = new int[40];
    Image[] frameImages2;
    public Image coinImage;
    public Image coinImage2;
    public Image background;
    public Image mapImage;
    public Image[][] sprites;
    public Image[] itemImages;
    public Image[][] cardImages;
    public Image[][] frameImages;
    /**
     * Only the length of each row is read here, to size the matching `sprites` row; loading step 9
     * nulls this, so steps 4 and 5 must run before it.
     */
    public short[][][] frameCounts;
    int digitKey = 0;
    public int keyUp;
    boolean firstMessage;
    public boolean approachingTarget = false;
    public boolean fellOff = false;
    public boolean active2 = true;
    public boolean airborne = false;
    public boolean canCancel = true;
    public boolean fading = false;
    public boolean advancing = false;
    public boolean dead2 = false;
    public boolean grabRequested = false;
    public boolean invincible = false;
    public boolean attackPressed = false;
    public boolean hitConfirmed = false;
    public boolean bombActive = false;
    public boolean canTrigger = false;
    public boolean bossActive = false;
    public boolean bossDying = false;
    public boolean damaged = false;
    public boolean dead = false;
    public boolean frozen = false;
    public boolean bossSpawned = false;
    public boolean canCross = false;
    public boolean alertFlag = false;
    public boolean bonusOn = false;
    public boolean paused = false;
    public boolean nearEnd = false;
    public boolean dashing = false;
    public boolean pendingReturn = false;
    public boolean bonusFlag = false;
    public boolean hurtFlash = false;
    public boolean ended = false;
    public boolean bonusTaken = false;
    public boolean isTimeFrozen = false;
    public boolean firstRun = true;
    public boolean fullInit = true;
    public boolean facingRight = true;
    boolean[] collected = {false, false, false, false};
    public int viewWidth;
    public int viewHeight;
    /**
     * Slot 6 is scratch that `prepareObject` overwrites for every object; `reset` copies slots 0,
     * 2 and 4 into `ammoOffsets` and `bounceOffsets`.
     */
    public int[] frameOffsets = new int[10];
    int climbDir;
    int[] playerState;
    int comboCount;
    int timeLeft = 25;
    int enemyCount = 3;
    int armor;
    int moveMode;
    public int cameraX;
    public int cameraY2;
    public int cameraY;
    public int nextIndex;
    int boundLeft;
    int enemyBase;
    int boundRight;
    public int levelType;
    public int bestStage;
    short[][] coinSpawns;
    short[][] enemySpawns;
    short[][] layerC;
    short[][] platforms;
    short[][] tileMap;
    int mapWidth;
    int mapHeight;
    byte[] levelData;
    int[] digits;
    int attackTimer;
    int lastObject;
    int counter;
    int spriteHeight2;
    int spriteWidth;
    int spriteHeight;
    /**
     * One int row per level object: [0] kind (its sprite row is kind+2), [1] x, [2] y, [3] state,
     * [4] animation, [5] frame or -1 for none, [6] animation step, [8] visible flag, [9] direction
     * 0 or 1, [12] pulse index, [16] a timer.
     */
    int[][] enemies2;
    int[][] enemies;
    byte[][][] animLengths;
    byte[][][] animFrames;
    byte[][][] bubbleFrames;
    byte[] pulseTable;
    /**
     * Indexed by levelType+2, so levelType -2 uses row 0; entry 0 picks the sheet, speed and card
     * sizes, and later entries name sprite rows to load, or -1 to skip.
     */
    public byte[][] levelIndex;
    byte[][] sheetSizes;
    public final int maxX;
    public final int maxY;
    public final int tileSize2;
    public int gameState;
    int[][][] hazards;
    int[][][] animFrames3;
    int[] animFrames2;
    int barOffset;
    int barLeft;
    int barWidth;
    public int lastDelta;
    public int lastTick;
    public int shakeX;
    public int shakeY;
    public int spriteWidthShown;
    public int facingPad;
    public int moveTimer;
    public int auxValue;
    int drawFlags;
    int hitIndex;
    int[][][] bullets;
    int[][] cardSlots;
    int[][] cameraPos;
    public String hudText;
    public String[][] labels;
    public int bossHealth;
    public int chapter;
    int[] ammoOffsets;
    int[] bounceOffsets;
    public int[] frameMap;
    InputStream dataStream;
    byte[] inventory;
    public int selectedIndex;

    /**
     * Computes the mirror flag, height, width, horizontal pad and vertical offset for object
     * `index` into shared fields (`drawFlags`, `spriteHeight2`, `spriteWidthShown`, `facingPad`,
     * `auxValue`, `frameOffsets[6]`). Callers must run it right before drawing that object,
     * because the next call overwrites them. When [5] is -1, `spriteHeight2` keeps the previous
     * object's value.
     */
    public void prepareObject(int index) {
        // The flag is 24 exactly when "direction is 1" differs from "animation 9 on a kind other
        // than 5". For example, direction 1, animation 9 and kind 3 give 24, while direction 0
        // with the same animation and kind gives 0.
        if (this.enemies2[index][9] == 1 && (this.enemies2[index][4] != 9 || this.enemies2[index][0] == 5) || this.enemies2[index][9] == 0 && this.enemies2[index][4] == 9 && this.enemies2[index][0] != 5) {
            this.drawFlags = 0;
        } else {
            this.drawFlags = 24;
        }

        if (this.enemies2[index][5] != -1) {
            this.spriteHeight2 = this.sprites[this.enemies2[index][0] + 2][this.enemies2[index][5]].getHeight();
            // Kind 5 uses sprite row 7, so frames 0 to 3 all take the height of that row's first
            // frame rather than their own.
            if (this.enemies2[index][0] == 5 && this.enemies2[index][5] <= 3) {
                this.spriteHeight2 = this.sprites[7][0].getHeight();
            }
        }

        // The frame's width is passed as an extra offset only in the mirrored case (flag 24);
        // otherwise it is 0.
        if (this.drawFlags == 24 && this.enemies2[index][5] != -1) {
            this.spriteWidthShown = this.sprites[this.enemies2[index][0] + 2][this.enemies2[index][5]].getWidth();
        } else {
            this.spriteWidthShown = 0;
        }

        // The pad comes from the previous step's entry in `animLengths` and is negated for
        // direction 0; an entry of 3 gives +3 facing one way and -3 the other. At step 0, or with
        // an empty table, the pad is 0.
        if (this.animLengths[this.enemies2[index][0] + 2][this.enemies2[index][4]].length > 0 && this.enemies2[index][6] > 0) {
            if (this.enemies2[index][9] == 1) {
                this.facingPad = this.animLengths[this.enemies2[index][0] + 2][this.enemies2[index][4]][this.enemies2[index][6] - 1];
            } else {
                this.facingPad = -this.animLengths[this.enemies2[index][0] + 2][this.enemies2[index][4]][this.enemies2[index][6] - 1];
            }
        } else {
            this.facingPad = 0;
        }

        // Animation 13 lifts the sprite by 15; kind 4 frame 2 lifts it by 2. In all cases,
        // direction 0 uses `frameOffsets[0]` and direction 1 uses 0.
        if (this.enemies2[index][4] == 13) {
            if (this.enemies2[index][9] == 0) {
                this.frameOffsets[6] = this.frameOffsets[0];
            } else {
                this.frameOffsets[6] = 0;
            }

            this.auxValue = -15;
        } else if (this.enemies2[index][9] == 0) {
            this.frameOffsets[6] = this.frameOffsets[0];
            if (this.enemies2[index][0] == 4 && this.enemies2[index][5] == 2) {
                this.auxValue = -2;
            } else {
                this.auxValue = 0;
            }
        } else if (this.enemies2[index][0] == 4 && this.enemies2[index][5] == 2) {
            this.frameOffsets[6] = 0;
            this.auxValue = -2;
        } else {
            this.frameOffsets[6] = 0;
            this.auxValue = 0;
        }

        // This overrides the offsets chosen above, for steps 2 and 3 of animation 15, or of
        // animation 9 on kinds below 4. Kind -2 is excluded, and kind 2 keeps the offset set
        // above; the height comes from frame 4 of the row, and the lift is 10.
        if (this.enemies2[index][6] > 1 && this.enemies2[index][0] != -2 && this.enemies2[index][6] <= 3 && (this.enemies2[index][4] == 9 && this.enemies2[index][0] < 4 || this.enemies2[index][4] == 15)) {
            if (this.enemies2[index][0] != 2) {
                if (this.enemies2[index][9] == 1) {
                    this.frameOffsets[6] = this.frameOffsets[1];
                } else {
                    this.frameOffsets[6] = this.frameOffsets[7];
                }
            }

            if (this.enemies2[index][5] != -1) {
                this.spriteHeight2 = this.sprites[this.enemies2[index][0] + 2][4].getHeight();
            }

            this.auxValue = -10;
        }

        // At the final step of the `animFrames` sequence, kind 6 in animation 4 takes a fixed pad
        // of 2 before the pulse has advanced, and 1 afterwards.
        if (this.enemies2[index][0] == 6 && this.enemies2[index][4] == 4 && this.enemies2[index][6] - 2 == this.animFrames.length - 1) {
            if (this.enemies2[index][12] == 0) {
                this.facingPad = 2;
            } else {
                this.facingPad = 1;
            }
        }

    }

    /**
     * Walks every object in `enemies2`: it prepares the object, draws its sprite, any icons above
     * it and kind-specific extras, then calls `drawActorOverlay`. After the loop, it draws the
     * level-9 end scene.
     */
    public void drawObjects() {
        // This resets each frame so that `hudText` is drawn at most once, for the first object
        // that qualifies.
        this.firstMessage = true;

        for (int index = 0; index < this.enemies2.length; ++index) {
            this.prepareObject(index);
            if (this.enemies2[index][0] == 4 && this.enemies2[index][8] == 1 && this.levelType != 8 && this.enemies2[index][3] != -1 && this.enemies2[index][3] != 10 && this.enemies2[index][10] > 0 && this.enemies2[index][3] != 11 && null != this.hudText && this.firstMessage) {
                this.audio.drawText(this.hudText, this.viewWidth / 2, 30);
                this.firstMessage = false;
            }

            // Culling checks only the right side: objects more than 48 px past the view's right
            // edge are skipped, and objects to the left are still drawn.
            if (this.enemies2[index][8] == 1 && this.enemies2[index][3] > 0 && this.enemies2[index][3] != 11 && this.enemies2[index][5] != -1 && this.enemies2[index][1] <= this.cameraX + this.viewWidth + 48) {
                this.spriteWidth = this.sprites[this.enemies2[index][0] + 2][this.enemies2[index][5]].getWidth();
                this.spriteHeight = this.sprites[this.enemies2[index][0] + 2][this.enemies2[index][5]].getHeight();
                this.audio.drawRegionFlipped(this.sprites[this.enemies2[index][0] + 2][this.enemies2[index][5]], this.enemies2[index][1], this.enemies2[index][2], this.drawFlags, this.frameOffsets[6], this.spriteWidthShown + this.facingPad, this.auxValue - this.spriteHeight2);
                // Kinds 0 to 2 get an icon 2 px above the top of the sprite, centred on it: item 4
                // for states 2 and 9, item 5 for state 13. No icon is drawn while `gameState` is
                // 5.
                if (this.enemies2[index][0] >= 0 && this.enemies2[index][0] < 3 && this.gameState != 5) {
                    if (this.enemies2[index][3] != 9 && this.enemies2[index][3] != 2) {
                        if (this.enemies2[index][3] == 13) {
                            this.audio.drawRegion(this.itemImages[5], this.enemies2[index][1] + this.spriteWidth / 2, this.enemies2[index][2] - this.spriteHeight - 2, 33, 0, 0);
                        }
                    } else {
                        this.audio.drawRegion(this.itemImages[4], this.enemies2[index][1] + this.spriteWidth / 2, this.enemies2[index][2] - this.spriteHeight - 2, 33, 0, 0);
                    }

                    if ((this.levelType == 3 || this.levelType == 11) && this.enemies2[index][0] == 1 && this.enemies2[index][3] != 10 && this.enemies2[index][3] != 11 && !this.approachingTarget) {
                        this.audio.drawRegionFlipped(this.itemImages[16], this.enemies2[index][1] + this.spriteWidth / 2, this.enemies2[index][2] - this.spriteHeight - 3, 33, this.frameOffsets[3], 0, 0);
                    }
                }

                if (this.enemies2[index][0] == 6) {
                    // At the last step of the sequence, the pulse table is played one entry per
                    // frame. The index stops at the last entry, so `moveTimer` then holds that
                    // final value.
                    if (this.enemies2[index][4] == 4 && this.enemies2[index][6] - 2 == this.animFrames.length - 1) {
                        this.moveTimer = this.pulseTable[this.enemies2[index][12]];
                        ++this.enemies2[index][12];
                        if (this.enemies2[index][12] > this.pulseTable.length - 1) {
                            this.enemies2[index][12] = this.pulseTable.length - 1;
                        }
                    } else {
                        this.moveTimer = 0;
                    }

                    // Kind 6 is drawn in two parts: the next frame of the same row is drawn 10 px
                    // right and 23 px up from the object's point, and `moveTimer` and `facingPad`
                    // shift it.
                    this.audio.drawRegionFlipped(this.sprites[this.enemies2[index][0] + 2][this.enemies2[index][5] + 1], this.enemies2[index][1] + 10, this.enemies2[index][2] - 23, this.drawFlags, this.frameOffsets[0], this.spriteWidthShown + this.moveTimer, this.auxValue - this.facingPad);
                    // In state 10, from step 11 on, the bubble frame index is step-11, so step 11
                    // uses bubble frame 0. Each entry is either an item image (code > 0, image
                    // code+7) or a filled shape (code -2 or -1), placed at x-59 and y-82 from the
                    // object.
                    if (this.enemies2[index][3] == 10 && this.enemies2[index][6] - 1 >= 10) {
                        for (int sub = 0; sub < this.bubbleFrames[this.enemies2[index][6] - 11].length; ++sub) {
                            if (this.bubbleFrames[this.enemies2[index][6] - 11][sub][0] > 0) {
                                this.audio.drawRegion(this.itemImages[this.bubbleFrames[this.enemies2[index][6] - 11][sub][0] + 7], this.bubbleFrames[this.enemies2[index][6] - 11][sub][1] + this.enemies2[index][1] - 6 - 53, this.bubbleFrames[this.enemies2[index][6] - 11][sub][2] + this.enemies2[index][2] - 43 - 39, 0, 0, 0);
                            } else if (this.bubbleFrames[this.enemies2[index][6] - 11][sub][0] == -2) {
                                this.audio.fillRect(16777215, this.bubbleFrames[this.enemies2[index][6] - 11][sub][1] + this.enemies2[index][1] - 6 - 53, this.bubbleFrames[this.enemies2[index][6] - 11][sub][2] + this.enemies2[index][2] - 43 - 39, 21);
                            } else if (this.bubbleFrames[this.enemies2[index][6] - 11][sub][0] == -1) {
                                this.audio.fillRect(0, this.bubbleFrames[this.enemies2[index][6] - 11][sub][1] + this.enemies2[index][1] - 6 - 53, this.bubbleFrames[this.enemies2[index][6] - 11][sub][2] + this.enemies2[index][2] - 43 - 39, 21);
                            }
                        }
                    }
                }

                // Level 13 overlays the `animFrames` sequence on kind 6 objects, indexed by
                // step-2. At the last step, it adds `counters[8]`-1 copies of sprite 8/2, spaced
                // 16 px apart.
                if (this.levelType == 13 && this.enemies2[index][0] == 6 && this.enemies2[index][4] == 4 && this.enemies2[index][6] - 1 > 0) {
                    for (int sub = 0; sub < this.animFrames[this.enemies2[index][6] - 2].length; ++sub) {
                        this.audio.drawRegion(this.sprites[8][this.animFrames[this.enemies2[index][6] - 2][sub][0]], this.animFrames[this.enemies2[index][6] - 2][sub][1] + this.enemies2[index][1] + 55 - 50, this.animFrames[this.enemies2[index][6] - 2][sub][2] + this.enemies2[index][2] - 85, 0, 0, 0);
                    }

                    if (this.enemies2[index][6] - 2 == this.animFrames.length - 1) {
                        for (int sub = 1; sub < this.counters[8]; ++sub) {
                            this.audio.drawRegion(this.sprites[8][2], this.animFrames[this.animFrames.length - 2][0][1] + this.enemies2[index][1] + 55 - 50 + sub * 16, 62 + this.enemies2[index][2] - 85, 0, 0, 0);
                        }
                    }
                }
            }

            this.drawActorOverlay(index);
            // This runs even for hidden objects. The icon image is advanced by the timer in slot
            // 16 (a value of 4 gives image 10), and the state becomes -1 once `tickCounter`
            // reports that the timer has finished.
            if (this.enemies2[index][3] == 11 && this.enemies2[index][0] == 6) {
                this.audio.drawRegion(this.itemImages[this.enemies2[index][16] / 2 + 8], this.enemies2[index][1] + 16, this.enemies2[index][2] - 10, 33, 0, 0);
                if (this.tickCounter(this.enemies2[index], 16, 5)) {
                    this.enemies2[index][3] = -1;
                }
            }
        }

        // This applies only when `boundLeft` equals the map width in pixels minus the view width,
        // that is, once scrolling has reached the right end of the map and before the boss spawns.
        // It draws step `counters[5]` of the scene relative to the camera.
        if (this.levelType == 9 && !this.bossSpawned && this.boundLeft == this.mapWidth * 16 - this.viewWidth) {
            for (int index = 0; index < this.animFrames[this.counters[5]].length; ++index) {
                this.audio.drawRegion(this.sprites[8][this.animFrames[this.counters[5]][index][0]], this.animFrames[this.counters[5]][index][1] + this.cameraX - 50, this.animFrames[this.counters[5]][index][2] + this.cameraY2 + this.viewHeight - 128, 0, 0, 0);
            }

            if (this.counters[5] == this.animFrames.length - 1) {
                // With `counters[8]` equal to 4, this draws three copies at +16, +32 and +48 px.
                for (int index = 1; index < this.counters[8]; ++index) {
                    this.audio.drawRegion(this.sprites[8][2], this.animFrames[this.animFrames.length - 1][0][1] + this.cameraX - 40 + index * 16, 62 + this.cameraY2 + this.viewHeight - 128, 0, 0, 0);
                }

                return;
            }

        }
    }

    /**
     * Draws each `enemies` entry whose slot 3 is non-zero and whose position lies within 32 px of
     * the view on both axes. When `canTrigger` is set, it also draws a bobbing marker above the
     * entry at `hitIndex`.
     */
    public void drawEnemies2() {
        if (null != this.enemies) {
            for (int index = 0; index < this.enemies.length; ++index) {
                if (this.enemies[index][3] != 0 && this.cameraX - 32 <= this.enemies[index][1] && this.cameraX + this.viewWidth + 32 >= this.enemies[index][1] && this.cameraY2 - 32 <= this.enemies[index][2] && this.cameraY2 + this.viewHeight + 32 >= this.enemies[index][2]) {
                    this.audio.drawRegion(this.itemImages[this.enemies[index][0]], this.enemies[index][1], this.enemies[index][2], 36, 0, 0);
                }
            }

            if (this.canTrigger) {
                // The marker bobs through 0, 2, 4 and 6 px using `counters[13]` % 4 * 2; with a
                // counter of 5, it sits 22 px above the entry.
                this.audio.drawRegionFlipped(this.itemImages[16], this.enemies[this.hitIndex][1] + this.itemImages[this.enemies[this.hitIndex][0]].getWidth() / 2, this.enemies[this.hitIndex][2] - 20 - this.counters[13] % 4 * 2, 33, this.frameOffsets[3], 0, 0);
                this.tickCounter(this.counters, 13, 7);
            }

        }
    }

    /**
     * Draws the HUD frame at the camera corner, an armor gauge once `playerState[5]` reaches 2,
     * bars sized at 2 px per unit, the coin icon and the enemy count.
     */
    public void drawHud() {
        this.audio.drawRegion(this.frameImages[0][1], this.cameraX, this.cameraY2, 0, 0, 0);
        if (this.playerState[5] >= 2) {
            this.audio.drawRegion(this.frameImages[0][2], this.cameraX + 21, this.cameraY2 + 14, 0, 0, 0);
            // The armor bar is right-aligned to end at x+73. For example, armor 5 starts it at
            // x+63 with a width of 10.
            this.audio.setRect(16711680, this.cameraX + 73 - this.armor * 2, this.cameraY2 + 18, this.armor * 2, 1);
        }

        // `timeLeft` starts at 25, so a full bar is 50 px wide.
        this.audio.setRect(16711680, this.cameraX + 23, this.cameraY2 + 5, this.timeLeft * 2, 5);
        this.audio.setRect(65280, this.cameraX + 19, this.cameraY2 + 11, this.playerState[6] * 2, 1);
        this.audio.drawRegion(this.coinImage2, this.cameraX + 92, this.cameraY2 + 5, 0, 0, 0);
        if (this.enemyCount >= 0) {
            this.audio.drawText(Integer.toString(this.enemyCount), 115, 5);
        }

    }

    /**
     * Only while `dead2` is set, this draws a 68 px bar centred horizontally on the view, 53 px
     * above the player's y. A segment starts at `barLeft` with width `barWidth`, a 2 px marker
     * sits at `barOffset`, and a frame image is drawn over them.
     */
    public void drawTimerBar() {
        if (this.dead2) {
            this.audio.setRect(4536158, this.viewWidth / 2 + this.cameraX - 34, this.playerState[1] - 53, 68, 8);
            this.audio.setRect(65495, this.viewWidth / 2 + this.cameraX - 34 + this.barLeft, this.playerState[1] - 53, this.barWidth, 8);
            this.audio.setRect(16775065, this.viewWidth / 2 + this.cameraX - 34 + this.barOffset, this.playerState[1] - 53, 2, 6);
            this.audio.drawRegion(this.frameImages[0][0], this.viewWidth / 2 + this.cameraX - 39, this.playerState[1] - 54, 0, 0, 0);
        }

    }

    /**
     * Draws up to `animFrames2[row]` entries from each of the two rows of `animFrames3`, then the
     * three hazards in each of the two rows of `hazards`.
     */
    public void drawPlatforms() {
        for (int index = 0; index < 2; ++index) {
            for (int sub = 0; sub < this.animFrames2[index]; ++sub) {
                // Values below 100 draw item 12. Values from 100 pick `frameImages[3]` entry
                // value-99, so 100 gives entry 1; that row holds 6 images, which fits values 100
                // to 105.
                if (this.animFrames3[index][sub][3] < 100) {
                    this.audio.drawRegion(this.itemImages[12], this.animFrames3[index][sub][0], this.animFrames3[index][sub][1], 36, 0, 0);
                } else if (this.animFrames3[index][sub][3] >= 100) {
                    this.audio.drawRegion(this.frameImages[3][this.animFrames3[index][sub][3] - 99], this.animFrames3[index][sub][0] + 2, this.animFrames3[index][sub][1], 33, 0, 0);
                }
            }
        }

        if (null != this.hazards) {
            for (int index = 0; index < 2; ++index) {
                for (int sub = 0; sub < 3; ++sub) {
                    // In state 1, row 0 hazards are drawn as five 2×1 rectangles coloured from
                    // `digits`, making a 10 px strip 1 px above the hazard; row 1 draws item 11.
                    // States from 2 pick item (state-2)/2+8, so state 5 gives item 9.
                    if (this.hazards[index][sub][3] == 1) {
                        if (index == 0) {
                            for (int subSub = 0; subSub < 5; ++subSub) {
                                this.audio.setRect(this.digits[subSub], this.hazards[0][sub][0] + subSub * 2, this.hazards[0][sub][1] - 1, 2, 1);
                            }
                        } else {
                            this.audio.drawRegion(this.itemImages[11], this.hazards[index][sub][0], this.hazards[index][sub][1], 36, 0, 0);
                        }
                    } else if (this.hazards[index][sub][3] >= 2) {
                        this.audio.drawRegion(this.itemImages[(this.hazards[index][sub][3] - 2) / 2 + 8], this.hazards[index][sub][0], this.hazards[index][sub][1], 33, 0, 0);
                    }
                }
            }

        }
    }

    /**
     * In level 4, while approaching the target, this draws a panel of four slots 10 px apart plus
     * a square for each `bullets[1]` entry. In level 6, after the boss spawns and until the level
     * ends, it draws the two card slots relative to the camera.
     */
    public void drawDialogs() {
        if (this.approachingTarget && this.levelType == 4) {
            this.audio.setRect(8022, this.viewWidth / 2 + this.cameraX - 20, this.viewHeight / 2 - 30 + this.cameraY2, 40, 17);

            for (int index = 0; index < 4; ++index) {
                // A slot is skipped only when its flag is 1 and its counter is odd, so flagged
                // slots blink every other step.
                if (this.bullets[0][index][1] != 1 || this.bullets[0][index][1] == 1 && this.bullets[0][index][2] % 2 == 0) {
                    this.audio.drawRegion(this.frameImages2[this.bullets[0][index][0]], this.viewWidth / 2 + this.cameraX - 20 + index * 10, this.viewHeight / 2 - 26 + this.cameraY2, 0, 0, 0);
                }

                this.audio.fillRect(16711680, this.bullets[1][index][0], this.bullets[1][index][1], 6);
            }

        } else {
            if (this.levelType == 6 && this.bossSpawned && !this.ended) {
                this.audio.setSpeed(0);
                if (null != this.cardSlots) {
                    for (int index = 0; index < 2; ++index) {
                        // A card face is drawn for state 1, and for state 2 on even counter
                        // values. State -1 draws item counter/2+8. Any other state draws nothing.
                        if (this.cardSlots[index][3] != 1 && (this.cardSlots[index][3] != 2 || this.cardSlots[index][4] % 2 != 0)) {
                            if (this.cardSlots[index][3] == -1) {
                                this.audio.drawRegion(this.itemImages[this.cardSlots[index][4] / 2 + 8], this.cardSlots[index][1] + this.cameraX, this.cardSlots[index][2] + this.cameraY2, 33, 0, 0);
                            }
                        } else {
                            this.audio.drawRegion(this.frameImages2[this.cardSlots[index][0]], this.cardSlots[index][1] + this.cameraX, this.cardSlots[index][2] + this.cameraY2, 33, 0, 0);
                        }
                    }

                }
            }
        }
    }

    /**
     * Draws frame `frame` of item image 17 at (x, y).
     */
    public void drawCursor(int x, int y, int frame) {
        this.audio.drawRegionFlipped(this.itemImages[17], x, y, 0, frame, 0, 0);
    }

    /**
     * Renders one frame back to front. The order of calls sets what is drawn on top.
     */
    public void paint() {
        // The speed is read from `frameMap` at the level's sheet number minus 1, so sheet numbers
        // are 1-based.
        this.audio.setSpeed(this.frameMap[this.levelIndex[this.levelType + 2][0] - 1]);
        this.drawLayer();
        this.drawEnemies2();
        // Level 4 draws its dialog under the objects; every other level draws it after the object
        // sprites.
        if (this.levelType == 4) {
            this.drawDialogs();
        }

        this.drawObjects();
        if (this.gameState == 7) {
            this.drawHud();
        }

        this.drawPlayer();

        // `prepareObject` runs again for each object, because `drawObjects` leaves the shared
        // fields holding the last object's values.
        for (int index = 0; index < this.enemies2.length; ++index) {
            this.prepareObject(index);
            this.drawEnemySprite(index);
        }

        if (this.levelType != 4) {
            this.drawDialogs();
        }

        this.drawAttached();
        this.drawPlayerAttachment();
        this.drawHintIcon();
        this.drawPlatforms();
        this.drawPlayerOverlay();
        this.drawBubble();
        this.drawBubbles();
        this.drawSprings();
        this.drawTimerBar();
        if (this.gameState == 5) {
            this.audio.loadText("\u63098\u952e\u8df3\u8fc7");
        }

        // Letterbox bars at the top and bottom: each is 12 px at `counters[1]` 0 and shrinks by 2
        // px per count, reaching 0 at 6. The bottom bar's top edge moves down so that it stays
        // flush with the view's bottom edge.
        if (this.bossActive && !this.bossDying && (this.levelType != 8 && this.levelType != 6 && this.levelType != 9 && this.levelType != 13 || this.frozen)) {
            this.audio.setRect(0, this.cameraX, this.cameraY2, this.viewWidth, 12 - this.counters[1] * 2);
            this.audio.setRect(0, this.cameraX, this.cameraY2 + this.viewHeight - 12 + this.counters[1] * 2, this.viewWidth, 12 - this.counters[1] * 2);
        }

        if (this.alertFlag) {
            this.audio.update();
        }

        if (this.levelType == 5 && null != this.hudText && this.gameState == 7 && !this.frozen) {
            this.audio.drawRegion(this.frameImages[3][5], this.cameraX, this.cameraY2 + 20, 0, 0, 0);
            this.audio.drawText(this.hudText, 20, 25);
        } else if (this.levelType == 7 && null != this.hudText && this.gameState == 7 && !this.frozen) {
            this.audio.drawText(this.hudText, this.viewWidth / 2, 25);
        }

        // After the level ends, `drawCursor` marks the current choice: in level -2 by
        // `counters[10]` (1 or 7), and in level 0 only for choice 1, with an animated frame.
        if (this.ended) {
            this.audio.retry();
            if (this.levelType == -2) {
                if (this.counters[10] == 1) {
                    this.drawCursor(144, 152, 0);
                } else if (this.counters[10] == 7) {
                    this.drawCursor(this.viewWidth / 2 + this.cameraX - 40 + this.barLeft - this.barWidth - 8, this.playerState[1] - 47, 0);
                }
            } else if (this.levelType == 0 && this.counters[10] == 1) {
                this.drawCursor(this.cameraX + 81, this.cameraY2 + 10, this.frameOffsets[0]);
            }
        }

    }

    /**
     * Returns the world to a new-level state: it clears flags and level arrays, calls `loadLevel`,
     * puts the camera at the bottom-left of the map and zeroes counters. It then places the player
     * and applies level-specific settings.
     */
    public void reset() {
        this.fellOff = false;
        // Unlike its initial value of true, `active2` is cleared here.
        this.active2 = false;
        this.airborne = false;
        this.canCancel = true;
        this.fading = false;
        this.advancing = false;
        this.approachingTarget = false;
        this.dead2 = false;
        this.grabRequested = false;
        this.invincible = false;
        this.bombActive = false;
        this.hitConfirmed = false;
        this.attackPressed = false;
        this.canTrigger = false;
        this.bossActive = false;
        this.bossDying = false;
        this.damaged = false;
        this.dead = false;
        this.frozen = false;
        this.bossSpawned = false;
        this.canCross = false;
        this.alertFlag = false;
        this.bonusOn = false;
        this.paused = false;
        this.dashing = false;
        this.ended = false;
        this.nearEnd = false;
        this.bonusTaken = false;
        this.pendingReturn = false;
        this.bonusFlag = false;
        this.hurtFlash = false;
        this.isTimeFrozen = false;
        this.facingRight = true;
        this.firstRun = true;
        this.playerState = null;
        this.coinSpawns = null;
        this.tileMap = null;
        this.platforms = null;
        this.layerC = null;
        this.enemySpawns = null;
        this.enemies2 = null;
        this.enemies = null;
        this.bullets = null;
        this.comboCount = 0;
        this.climbDir = 0;
        this.barOffset = 0;
        this.lastDelta = -21;
        this.shakeX = 0;
        this.shakeY = 0;
        this.lastTick = 0;
        this.timeLeft = 25;
        this.chapter = 0;
        this.attackTimer = 0;
        this.hudText = null;
        this.counter = 0;

        for (int index = 0; index < 4; ++index) {
            this.collected[index] = false;
        }

        // A failure in `loadLevel` is only printed, and the reset carries on with whatever state
        // the load produced.
        try {
            this.loadLevel();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The camera starts at the bottom of the map, counting 16 px per map row. For example, 20
        // rows with a 208 px view give y = 112.
        this.cameraY2 = this.mapHeight * 16 - this.viewHeight;
        this.cameraY = this.mapHeight * 16 - this.viewHeight;
        this.cameraX = 0;
        this.resetScroll();

        for (int index = 0; index < 9; ++index) {
            this.actionTimers[index + 1] = 0;
        }

        for (int index = 0; index < this.counters.length; ++index) {
            this.counters[index] = 0;
        }

        // A player is built here only if `loadLevel` did not create one; it stands 16 px above the
        // bottom of the view.
        if (null == this.playerState) {
            this.playerState = new int[8];
            this.playerState[0] = 0;
            this.playerState[1] = this.cameraY2 + this.viewHeight - 16;
            this.playerState[2] = 0;
            this.playerState[3] = 1;
            this.playerState[5] = 0;
            this.playerState[4] = 0;
            this.playerState[6] = 0;
        }

        this.attackTimer = 0;
        // These positions apply only when `fullInit` is false. Levels 6 and 7 also centre the
        // camera vertically on the player, and the last branch covers levels -1 and 0.
        if (!this.fullInit) {
            if (this.levelType == 6) {
                this.playerState[1] = 192;
                this.cameraY2 = this.playerState[1] - this.viewHeight / 2;
            } else if (this.levelType == 7) {
                this.playerState[1] = 160;
                this.cameraY2 = this.playerState[1] - this.viewHeight / 2;
            } else if (this.levelType == 10) {
                this.playerState[1] = 160;
            } else if (this.levelType <= 0 && this.levelType > -2) {
                this.playerState[1] = this.cameraY2 + this.viewHeight - 32;
            }
        }

        this.cameraPos = null;
        this.cameraPos = new int[][]{{560, 1008}, {1, 1}};
        this.ammoOffsets = null;
        this.bounceOffsets = null;
        // These arrays take the `frameOffsets` values as they are at reset time; later changes to
        // `frameOffsets` do not reach them.
        this.ammoOffsets = new int[]{this.frameOffsets[0], this.frameOffsets[2], this.frameOffsets[4]};
        this.bounceOffsets = new int[]{0, this.frameOffsets[0], this.frameOffsets[4], this.frameOffsets[2]};
        this.bossHealth = 60;
        // This relies on `loadLevel` having filled `enemies2`.
        this.lastObject = this.enemies2.length - 3;
        this.labels = null;
        // Levels 0 and below start with an empty 13-slot inventory, and level -2 has a shorter
        // 20-unit timer. These changes, along with the `kill` call, happen only when `fullInit` is
        // false.
        if ((this.levelType <= 0 || this.levelType == 4 || this.levelType == 6 || this.levelType == 8 || this.levelType == 3) && !this.fullInit) {
            if (this.levelType <= 0) {
                this.inventory = null;
                this.inventory = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                if (this.levelType == -2) {
                    this.timeLeft = 20;
                }
            }

            if (!this.fullInit) {
                this.audio.kill();
            }
        }

        // Positive levels outside `gameState` 5 and 16 start in the ended state with time frozen.
        if (this.levelType > 0 && this.gameState != 5 && this.gameState != 16) {
            this.audio.flush();
            this.ended = true;
            this.isTimeFrozen = true;
        }

        this.audio.rewind();
    }

    /**
     * The scroll window spans the whole map width at 16 px per map column.
     */
    public void resetScroll() {
        this.boundLeft = 0;
        this.boundRight = this.mapWidth * 16;
    }

    /**
     * Each call performs the single loading step chosen by `actionTimers[0]`, from 2 to 9. The
     * null checks make a repeated step do nothing. Step 5 needs the `sprites` array from step 4,
     * and both need `frameCounts`, which step 9 discards.
     */
    public void loadImages() {
        if (this.actionTimers[0] == 2) {
            if (null == this.coinImage2) {
                this.coinImage2 = this.audio.getImage((long) this.audio.getTile(23));
            }

            if (null == this.itemImages) {
                this.itemImages = new Image[18];
                this.drawImage(this.itemImages, 13, 0, this.itemImages.length, 0, this.audio.getTile(26));
            }
        } else if (this.actionTimers[0] == 3) {
            if (null == this.coinImage && this.levelType == 4) {
                this.coinImage = this.audio.getImage((long) this.audio.getTile(21));
            }

            if (null == this.cardImages) {
                this.cardImages = new Image[3][];
                // Both card rows are sized from the `sheetSizes` entry for the level's 1-based
                // sheet number.
                this.cardImages[0] = new Image[this.sheetSizes[this.levelIndex[this.levelType + 2][0] - 1][0]];
                this.cardImages[1] = new Image[this.sheetSizes[this.levelIndex[this.levelType + 2][0] - 1][1]];
                this.cardImages[2] = new Image[1];
                this.drawImage(this.cardImages[0], 8 + this.levelIndex[this.levelType + 2][0], 0, this.cardImages[0].length, 0, this.audio.getTile(3 + this.levelIndex[this.levelType + 2][0]));
                // Row 1 is filled in two parts: entries 0 to 2 come from tile 22, and the rest
                // come from the level's own tile.
                this.drawImage(this.cardImages[1], 100, 0, 3, 0, this.audio.getTile(22));
                this.drawImage(this.cardImages[1], 100, 3, this.cardImages[1].length, 0, this.audio.getTile(7 + this.levelIndex[this.levelType + 2][0]));
                this.drawImage(this.cardImages[2], 100, 0, 1, 3, this.audio.getTile(22));
            }
        } else if (this.actionTimers[0] == 4) {
            if (null == this.sprites) {
                this.sprites = new Image[9][];
                this.sprites[0] = new Image[6];
                this.sprites[1] = new Image[this.frameCounts[1].length];
                this.drawImage(this.sprites[0], 0, 0, this.sprites[0].length, 0, this.audio.getTile(12));
                this.drawImage(this.sprites[1], 1, 0, this.sprites[1].length, 0, this.audio.getTile(13));
            }
        } else if (this.actionTimers[0] == 5) {
            // Loads each sprite row listed after entry 0 of the level's `levelIndex` row, skipping
            // -1 entries and rows already loaded. Row 8 reads tile 19 instead of 12+row.
            for (int index = 1; index < this.levelIndex[this.levelType + 2].length; ++index) {
                if (this.levelIndex[this.levelType + 2][index] != -1 && null == this.sprites[this.levelIndex[this.levelType + 2][index]]) {
                    this.sprites[this.levelIndex[this.levelType + 2][index]] = new Image[this.frameCounts[this.levelIndex[this.levelType + 2][index]].length];
                    if (this.levelIndex[this.levelType + 2][index] != 8) {
                        this.drawImage(this.sprites[this.levelIndex[this.levelType + 2][index]], this.levelIndex[this.levelType + 2][index], 0, this.sprites[this.levelIndex[this.levelType + 2][index]].length, 0, this.audio.getTile(12 + this.levelIndex[this.levelType + 2][index]));
                    } else {
                        this.drawImage(this.sprites[this.levelIndex[this.levelType + 2][index]], this.levelIndex[this.levelType + 2][index], 0, this.sprites[this.levelIndex[this.levelType + 2][index]].length, 0, this.audio.getTile(11 + this.levelIndex[this.levelType + 2][index]));
                    }
                }
            }

            if ((this.levelType == 4 || this.levelType == 6) && null == this.frameImages2) {
                this.frameImages2 = new Image[10];
                this.drawImage(this.frameImages2, 101, 0, 10, 0, this.audio.getTile(20));
            }
        } else if (this.actionTimers[0] == 6) {
            if (null == this.frameImages) {
                this.frameImages = new Image[4][];
                this.frameImages[0] = new Image[3];
                this.frameImages[1] = new Image[7];
                // Only rows 0, 1 and 3 are filled; row 2 stays null.
                this.frameImages[3] = new Image[6];
                this.drawImage(this.frameImages[0], 14, 0, this.frameImages[0].length, 0, this.audio.getTile(28));
                this.drawImage(this.frameImages[3], 15, 0, this.frameImages[3].length, 0, this.audio.getTile(27));
                this.drawImage(this.frameImages[1], 16, 0, this.frameImages[1].length, 0, this.audio.getTile(25));
            }
        } else if (this.actionTimers[0] == 7) {
            this.audio.release();
            this.audio.nextFrame();
        } else if (this.actionTimers[0] == 8) {
            if (null == this.mapImage) {
                this.mapImage = this.loadImage("/qi.txt");
            }
        } else if (this.actionTimers[0] == 9) {
            // After this, steps 4 and 5 can no longer size new sprite rows, because `frameCounts`
            // is gone.
            this.frameCounts = null;
        }

    }
}
