/*
 * Runs the per-frame world logic of a tile-based side-scroller built on MIDP images: player jump
 * and fall physics, two shot pools (player and enemies), a grab sequence in which the player
 * seizes an enemy and may take over its form, moving platforms, tile collisions and scripted stage
 * events. All state lives in shared arrays read by fixed index: playerState, one row per enemy in
 * enemies2, shot slots in animFrames3, and tileMap indexed [column][row] with 16-pixel tiles where
 * -1 is empty. Whenever player x changes, cameraX changes by the same amount, so the player's
 * screen position holds still. updatePlayerSize, which updatePlatforms calls first, must refresh
 * the edge fields before checkCeiling, onTile and the shot hit tests read them.
 */
package game.graphics;

import java.util.Random;

import javax.microedition.lcdui.Image;

public class GameWorld {
    /**
     * Index 4 is the vertical speed of the current rise or fall, capped at 14 while falling; index
     * 5 counts frames of a successful grab.
     */
    public int[] actionTimers = new int[20];
    /**
     * Index 2 is the pit-fall wait counter handed to tickCounter; index 6 is bumped on each
     * takeover in level type 5.
     */
    public int[] counters = new int[40];
    // image sheets for player forms, enemies and shots
    public Image[][] sprites;
    public int lives;
    public boolean canRetreat = false;
    public boolean active = false;
    public boolean approachingTarget = false;
    public boolean airborne = false;
    /**
     * True while a jump is still rising; clampVelocity clears it once the rise is spent, which
     * switches moveHorizontally to its falling branch.
     */
    public boolean canCancel = true;
    /**
     * True while the player is holding a seized enemy; counter then picks how the grab ends (0
     * keeps the bar moving, 1 takes over, 2 releases).
     */
    public boolean dead2 = false;
    public boolean invincible = false;
    public boolean bombActive = false;
    public boolean bossActive = false;
    public boolean bossDying = false;
    public boolean damaged = false;
    public boolean dead = false;
    public boolean frozen = false;
    public boolean bossSpawned = false;
    public boolean altBonusFlag = false;
    public boolean alertFlag = false;
    public boolean armed = false;
    public boolean canCross = false;
    public boolean bonusFlag = false;
    public boolean ended = false;
    public boolean firstRun = true;
    // width of the displayable area
    public int viewWidth;
    /**
     * Y recorded when a failed grab ends; onTile only reports a tile whose row top is at or below
     * this value.
     */
    int groundRow;
    int prevX;
    // player body edges for ceiling checks
    int bodyLeftX;
    int bodyRightX;
    /**
     * Sweep direction of the grab bar: 0 moves barOffset up, 1 moves it down.
     */
    int climbDir;
    int[] coinTimers;
    // 0=x, 1=y, 2=action, 3=facing, 4=frame, 5=form
    int[] playerState;
    /**
     * Set to 20 on a takeover; while armed and at 5 or more, an enemy shot coming against the
     * player's facing calls decreaseHeat instead of doing damage.
     */
    int comboCount;
    /**
     * Copied from the seized enemy's column 10 on takeover, and zeroed by a pit fall in forms 2
     * and up.
     */
    int armor;
    /**
     * Picks the step and jump height applyPlayerMove passes on; each value means something
     * different per form.
     */
    int moveMode;
    final int tileSize;
    /**
     * Jump heights per movement kind, passed to moveHorizontally as jumpHeight.
     */
    int[] frameIndexes;
    /**
     * Launch speed of the current rise; clampVelocity ends the rise when the timer climbs to
     * within 1 of it.
     */
    int jumpSpeed;
    public int cameraX;
    public int cameraY;
    public int pauseCountdown;
    int enemyBase;
    int boundRight;
    // horizontal edges of the player's feet, used for ground checks
    int cameraLeft;
    int cameraRight;
    // horizontal edges of the player's hit box
    int feetLeftX;
    int feetRightX;
    int bottomY;
    int headY;
    /**
     * Per-form pair of margins trimmed off the sprite width to get the body edges of forms other
     * than 0.
     */
    byte[][] frameOffsets2;
    /**
     * Width of the current frame, trimmed for some forms and frames; used as the body width in
     * hit, grab and shot spawn math.
     */
    int attackOffset;
    int playerHeight;
    /**
     * Scratch width and height of the enemy frame tested in handleCollisions; kept from the
     * previous enemy when the frame is -1.
     */
    int[] spriteSize;
    public int levelType;
    /**
     * One row per platform: 0 type, 1 x, 2 y, 3 motion state, 4 lower rest y, 5 wait counter.
     */
    short[][] platforms;
    short[][] tileMap;
    int mapWidth;
    int mapHeight;
    // stores the current enemy index
    int enemyIndex;
    int savedEnemyType;
    int counter;
    int spriteWidth;
    int spriteHeight;
    /**
     * One row per enemy: 0 kind, 1 x, 2 y of the bottom edge, 3 state (0, 10 and 11 are ignored by
     * hits and grabs), 5 frame or -1, 8 grabbable flag, 9 facing, 10 health, 12 and 14 recoil
     * speed and flag.
     */
    int[][] enemies2;
    int[][] bossParts;
    public final int maxEnemies2;
    public final int maxShots;
    public final int tileSize2;
    // shots per shooter: 0=x, 1=y, 2=direction, 3=hit timer, 4=shooter form
    int[][][] animFrames3;
    /**
     * Live shot count per pool (0 player, 1 enemies); spawnShot also uses it as the next free
     * slot.
     */
    int[] animFrames2;
    // damage display bar position and state
    int barOffset;
    int barLeft;
    int barWidth;
    Random random;
    /**
     * Extra x added to every player shot at spawn.
     */
    public int lastDelta;
    /**
     * 36 measures the body edges of forms other than 0 from x; any other value mirrors them from
     * the sprite's right edge.
     */
    int directionCode;
    int hitY;
    int[][][] bullets;
    int[][] cardSlots;
    /**
     * When 1, the grab bar moves 3 pixels per frame instead of 4.
     */
    public int damageDivisor;

    /**
     * Plays scripted stage events once per frame: on level types 3 and 11 it scrolls the camera
     * back toward 0 while the boss is active, and on level type 4 it runs the boss trigger at x
     * 1120 and the following walk-in and scroll sequence.
     */
    public void updateStage() {
        // The boss's y must be at least two tiles above the map bottom, e.g. mapHeight 15 gives
        // 240 - 32 = 208 or less.
        if (bossActive && !bossDying && !frozen && (levelType == 3 || levelType == 11) && enemies2[0][2] <= mapHeight * 16 - 32) {
            cameraX -= 8;
            // The camera stops at 0 and advanceFrame runs on each frame it sits there.
            if (cameraX <= 0) {
                cameraX = 0;
                advanceFrame();
            }
        }
        if (levelType == 4 && !bossSpawned) {
            // The boss only starts when the player stands on the ground and the last enemy row is
            // neither in state 0 nor out of health.
            if (playerState[0] >= 1120 && !airborne && enemies2[enemies2.length - 1][3] != 0 && enemies2[enemies2.length - 1][10] > 0) {
                bossActive = true;
            }
            
            if (bossActive && playerState[0] >= 1120) {
                playerState[3] = 1;
                // In form 0 the player is walked forward with shiftView until x 1200, then made
                // airborne in moveMode 1, which applyPlayerMove turns into a 4-pixel jump step
                // toward +x since facing was just set to 1.
                if (playerState[0] < 1200 && playerState[5] == 0) {
                    shiftView(3);
                    playerState[2] = 1;
                } else if (playerState[5] == 0 && !dead2) {
                    playerState[2] = 4;
                    airborne = true;
                    moveMode = 1;
                }
                // Holding an enemy here forces counter to 1, so the grab in handleCollisions
                // always ends in a takeover.
                if (dead2) {
                    counter = 1;
                }
                if (playerState[5] == 4 && !invincible) {
                    playerState[2] = 11;
                    // In form 4, frame 7 calls startWarp until bombActive is set.
                    if (playerState[4] == 7 && !bombActive) {
                        startWarp();
                    }
                    // Boss part 0 and the camera move 4 pixels together so the part keeps its
                    // screen position.
                    if (bombActive) {
                        bossParts[0][1] += 4;
                        cameraX += 4;
                        // The scroll stops one and a half screens before boundRight, e.g. 2000 -
                        // 176 * 3 / 2 = 1736; the last boss step is undone so the two stay aligned
                        // at the stop.
                        if (cameraX > boundRight - viewWidth * 3 / 2) {
                            cameraX = boundRight - viewWidth * 3 / 2;
                            bossParts[0][1] -= 4;
                            advanceFrame();
                            if (!bossActive) {
                                ended = true;
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Appends a shot to pool shotNpo (0 the player, otherwise enemy row enemDir) at slot
     * animFrames2[shotNpo]; player is the travel direction, 1 toward +x. A pool is created with 10
     * slots only when null, and its count reset then, so an eleventh live shot would index out of
     * bounds.
     */
    public void spawnShot(int player, int shotNpo, int enemDir) {
        if (null == animFrames3[shotNpo]) {
            animFrames2[shotNpo] = 0;
            animFrames3[shotNpo] = new int[10][5];
        }
        if (shotNpo == 0) {
            if (player == 1) {
                // Facing +x the shot starts past the front edge: x 100, attackOffset 30, lastDelta
                // 0 gives 136.
                animFrames3[shotNpo][animFrames2[shotNpo]][0] = playerState[0] + attackOffset + lastDelta + 6;
            } else {
                animFrames3[shotNpo][animFrames2[shotNpo]][0] = playerState[0] - attackOffset + lastDelta - 5;
            }
            // Shots start at mid-height, 6 pixels higher for form 4.
            if (playerState[5] == 4) {
                animFrames3[shotNpo][animFrames2[shotNpo]][1] = playerState[1] - playerHeight / 2 - 6;
            } else {
                animFrames3[shotNpo][animFrames2[shotNpo]][1] = playerState[1] - playerHeight / 2;
            }
        } else {
            if (player == 1) {
                animFrames3[shotNpo][animFrames2[shotNpo]][0] = enemies2[enemDir][1] + spriteWidth + 6;
            } else {
                animFrames3[shotNpo][animFrames2[shotNpo]][0] = enemies2[enemDir][1] - 3;
            }
            // Kind 2 enemies also fire 6 pixels higher.
            if (enemies2[enemDir][0] == 2) {
                animFrames3[shotNpo][animFrames2[shotNpo]][1] = enemies2[enemDir][2] - spriteHeight / 2 - 6;
            } else {
                animFrames3[shotNpo][animFrames2[shotNpo]][1] = enemies2[enemDir][2] - spriteHeight / 2;
            }
        }
        animFrames3[shotNpo][animFrames2[shotNpo]][2] = player;
        // Slot 3 is the hit timer: 0 while flying, 100 and up while the hit plays.
        animFrames3[shotNpo][animFrames2[shotNpo]][3] = 0;
        if (shotNpo == 0) {
            // Slot 4 records the shooter's form or kind, which updateShots uses to pick the
            // damage.
            animFrames3[shotNpo][animFrames2[shotNpo]][4] = playerState[5];
        } else {
            animFrames3[shotNpo][animFrames2[shotNpo]][4] = enemies2[enemDir][0];
        }
        animFrames2[shotNpo]++;
    }
    
    /**
     * Adds i to arr[index] when dir is 1 and subtracts it for any other dir, so every direction
     * but 1 moves toward -x.
     */
    public void adjustValue(int[] arr, int index, int dir, int i) {
        if (dir == 1) {
            arr[index] += i;
        } else {
            arr[index] -= i;
        }
    }
    
    /**
     * Moves every flying shot in both pools 12 pixels along its direction; shots with a hit timer
     * of 100 or more stay put while the hit plays. A pool with a count above 0 must still be
     * allocated, since updateShots only nulls a pool when its count falls to 0 or below.
     */
    public void moveShots() {
        int shotting = 0;
        for (; shotting < 2; shotting++) {
            for (int q = 0; q < animFrames2[shotting]; q++) {
                if (animFrames3[shotting][q][3] < 100) {
                    adjustValue(animFrames3[shotting][q], 0, animFrames3[shotting][q][2], 12);
                }
            }
        }
    }
    
    /**
     * Tests each shot of pool player against its targets, then against the screen window and
     * tiles, then ages hit shots and compacts the pool. The loop bound is the count at entry,
     * because removals lower animFrames2 during the pass.
     */
    public void updateShots(int player) {
        int q;
        int last = animFrames2[player];
        for (int shottings = 0; shottings < last; shottings++) {
            if (enemies2 != null) {
                for (q = 0; q < enemies2.length; q++) {
                    if (enemies2[q][10] > 0 && animFrames3[player][shottings][3] < 100) {
                        // Player shots hit live enemies in states other than 0, 10 and 11; each
                        // enemy row's state doubles as the gate that lets enemy shots reach the
                        // player.
                        if (enemies2[q][3] != 0 && enemies2[q][3] != 10 && enemies2[q][3] != 11) {
                            if (player == 0) {
                                // A shot moving +x hits when its x lies in (enemy x, enemy x +
                                // width + 12); e.g. shot 150 with enemy 140 and width 20: 150 >
                                // 140 and 138 < 160, a hit. The -x case mirrors this.
                                if ((animFrames3[player][shottings][2] == 1 && animFrames3[player][shottings][0] > enemies2[q][1] && animFrames3[player][shottings][0] - 12 < enemies2[q][1] + spriteWidth)
                                        || (animFrames3[player][shottings][2] == 0 && animFrames3[player][shottings][0] + 12 > enemies2[q][1] && animFrames3[player][shottings][0] < enemies2[q][1] + spriteWidth)) {
                                    // The shot's y must lie between the enemy's top (y minus
                                    // spriteHeight) and its bottom, bottom included.
                                    if (animFrames3[player][shottings][1] <= enemies2[q][2] && animFrames3[player][shottings][1] > enemies2[q][2] - spriteHeight) {
                                        animFrames3[player][shottings][3] = 100;
                                        if ((enemies2[q][3] != 6 || (enemies2[q][3] == 6 && enemies2[q][9] == animFrames3[player][shottings][3])) && canAct(q)) {
                                            // Form 3 shots do 9 against a kind 0 to 2 enemy facing
                                            // the way the shot travels and 4 otherwise; other
                                            // forms do 20 and 6.
                                            if (animFrames3[player][shottings][4] == 3) {
                                                if (enemies2[q][9] == animFrames3[player][shottings][2] && enemies2[q][0] <= 2) {
                                                    damageEnemy(q, 9);
                                                } else {
                                                    damageEnemy(q, 4);
                                                }
                                            } else if (enemies2[q][9] == animFrames3[player][shottings][2] && enemies2[q][0] <= 2) {
                                                damageEnemy(q, 20);
                                            } else {
                                                damageEnemy(q, 6);
                                            }
                                            enemies2[q][4] = 8;
                                            handleBounce(q);
                                            enterDizzyState(q);
                                        }
                                        damaged = false;
                                    }
                                }
                            } else if (!invincible && !dead && !dead2 && ((animFrames3[player][shottings][2] == 1 && animFrames3[player][shottings][0] > feetLeftX && animFrames3[player][shottings][0] - 12 < feetRightX)
                                    || (animFrames3[player][shottings][2] == 0 && animFrames3[player][shottings][0] + 12 > feetLeftX && animFrames3[player][shottings][0] < feetRightX))
                                    && animFrames3[player][shottings][1] - 2 <= playerState[1] && animFrames3[player][shottings][1] + 2 > headY) {
                                animFrames3[player][shottings][3] = 100;
                                // While armed with comboCount at 5 or more, a shot moving against
                                // the player's facing calls decreaseHeat; otherwise form 1 shots
                                // do 4 and the rest 6.
                                if (armed && animFrames3[player][shottings][2] != playerState[3] && comboCount >= 5) {
                                    decreaseHeat();
                                } else if (animFrames3[player][shottings][4] == 1) {
                                    damagePlayer(4);
                                } else {
                                    damagePlayer(6);
                                }
                            }
                        }
                    }
                }
            }
            // The window runs from 5 pixels left of the camera to one view width right of it;
            // outside it the shot is marked removed (y 1000) and the count drops at once.
            if (animFrames3[player][shottings][0] <= cameraX + viewWidth && animFrames3[player][shottings][0] >= cameraX - 5) {
                // a shot that reaches a solid tile stops
                if (animFrames3[player][shottings][0] / 16 >= 0 && animFrames3[player][shottings][0] / 16 < mapWidth && animFrames3[player][shottings][1] / 16 >= 0
                        && animFrames3[player][shottings][1] / 16 < mapHeight
                        && tileMap[animFrames3[player][shottings][0] / 16][animFrames3[player][shottings][1] / 16] != -1 && tileMap[animFrames3[player][shottings][0] / 16][animFrames3[player][shottings][1] / 16] != 9
                        && tileMap[animFrames3[player][shottings][0] / 16][animFrames3[player][shottings][1] / 16] != 10 && animFrames3[player][shottings][3] < 100) {
                    animFrames3[player][shottings][3] = 100;
                }
            } else {
                animFrames3[player][shottings][1] = 1000;
                animFrames2[player]--;
            }
        }
        // A hit shot's timer goes 101, 102, 103, 104 over four passes and the slot is freed when
        // it passes 103.
        for (q = 0; q < last; q++) {
            if (animFrames3[player][q][3] >= 100) {
                animFrames3[player][q][3]++;
                if (animFrames3[player][q][3] > 103) {
                    animFrames3[player][q][3] = 0;
                    animFrames3[player][q][1] = 1000;
                    animFrames2[player]--;
                }
            }
            // move removed shots behind the live ones
            if (animFrames3[player][q][1] == 1000) {
                // Swapping each later live shot forward keeps live shots in the low slots, which
                // spawnShot and moveShots rely on because they only look at the first animFrames2
                // slots.
                for (int s = q + 1; s < last; s++) {
                    if (animFrames3[player][s][1] != 1000) {
                        int[] temp = animFrames3[player][q];
                        animFrames3[player][q] = animFrames3[player][s];
                        animFrames3[player][s] = temp;
                    }
                }
            }
        }
        // An empty pool is dropped; spawnShot recreates it and resets its count.
        if (animFrames2[player] <= 0 && null != animFrames3[player]) {
            animFrames3[player] = null;
        }
    }
    
    /**
     * Turns form and moveMode into a horizontal step and a jump height for moveHorizontally, which
     * does nothing unless the player is airborne.
     */
    public void applyPlayerMove() {
        if (playerState[5] == 0) {
            if (moveMode == 0) {
                moveHorizontally(0, frameIndexes[0], 1);
            } else if (moveMode == 1) {
                if (playerState[3] == 1) {
                    moveHorizontally(4, frameIndexes[1], 1);
                } else {
                    moveHorizontally(-4, frameIndexes[1], 1);
                }
            } else if (moveMode == 2) {
                if (playerState[3] == 1) {
                    // moveMode 2 passes +12 with updateCamera -1 for facing 0, because in action 3
                    // moveHorizontally multiplies the step by updateCamera to get the direction.
                    moveHorizontally(12, frameIndexes[1], 1);
                } else {
                    moveHorizontally(12, frameIndexes[1], -1);
                }
            } else if (moveMode == 3) {
                moveHorizontally(-4, frameIndexes[0], 1);
            } else if (moveMode == 4) {
                moveHorizontally(4, frameIndexes[0], 1);
            }
        } else if (playerState[5] == 1) {
            // Form 1 jumps with frameIndexes[2], except moveMode 3 which uses frameIndexes[0].
            if (moveMode == 4) {
                moveHorizontally(-4, frameIndexes[2], 1);
            } else if (moveMode == 5) {
                moveHorizontally(4, frameIndexes[2], 1);
            } else if (moveMode == 3) {
                moveHorizontally(0, frameIndexes[0], 1);
            } else {
                moveHorizontally(0, frameIndexes[2], 1);
            }
        } else if (moveMode == 1) {
            moveHorizontally(-4, frameIndexes[0], 1);
        } else if (moveMode == 2) {
            moveHorizontally(4, frameIndexes[0], 1);
        } else {
            moveHorizontally(0, frameIndexes[0], 1);
        }
    }
    
    /**
     * Handles a fall out of the map bottom: the first time feet reach one tile below it the player
     * is held at half a tile above the bottom while tickCounter runs on counters[2]; when it
     * returns true the player is walked back to the nearest solid column, set on its top and
     * damaged by 10.
     */
    public void handleFall() {
        // With mapHeight 15 the fall starts at y 256, then y is held at 232, which keeps the
        // second test true while the counter runs.
        if ((playerState[1] >= (mapHeight * 16 ) + 16 && counters[2] == 0) || (playerState[1] >= (mapHeight * 16 ) - 8 && counters[2] > 0)) {
            airborne = false;
            canCancel = true;
            actionTimers[4] = 0;
            playerState[1] = (mapHeight * 16 ) - 8;
            active = false;
            canRetreat = false;
            if (tickCounter(counters, 2, 2)) {
                // Facing +x the search walks to lower columns and snaps x to the column centre,
                // facing -x it walks to higher columns and snaps to the left edge; each step moves
                // the camera by the same delta.
                if (playerState[3] == 1) {
                    for (int q = playerState[0] / 16 - 1; q > 0; q--) {
                        cameraX += (q * 16 + 8) - playerState[0];
                        playerState[0] = (q * 16 + 8);
                        // Each column is tested in the bottom tile row, which the clamped y of
                        // mapHeight*16-8 points at.
                        if (tileMap[playerState[0] / 16][(playerState[1] - 1) / 16] != -1) {
                            q = 0;
                        }
                    }
                } else {
                    for (int q = playerState[0] / 16 + 1; q < mapWidth; q++) {
                        cameraX += (q * 16) - playerState[0];
                        playerState[0] = (q * 16);
                        if (tileMap[playerState[0] / 16][(playerState[1] - 1) / 16] != -1) {
                            q = mapWidth;
                        }
                    }
                }
                // Scans from the bottom row up for the first y whose tile above is empty: with
                // rows 12 to 14 solid and row 11 empty, y ends at 192, the top of row 12.
                for (int q = mapHeight - 1; q > 0; q--) {
                    playerState[1] = q * 16;
                    if (tileMap[playerState[0] / 16][(playerState[1] - 1) / 16] == -1) {
                        land();
                        q = 0;
                    }
                }
                // Forms 2 and up lose their armor before the fall damage.
                if (playerState[5] >= 2) {
                    armor = 0;
                }
                damagePlayer(10);
                active = true;
            }
        }
    }
    
    /**
     * Moves the player while airborne only. Rising: y drops by jumpHeight minus the timer and the
     * timer grows by 2, so a height of 12 rises 12, 10, 8 and so on until clampVelocity starts the
     * fall. Falling: y grows by the timer, which grows by 3 (2 for a moving form 0 jump in
     * moveMode 1) up to 14.
     */
    public void moveHorizontally(int xChange, int jumpHeight, int updateCamera) {
        if (airborne) {
            if (canCancel) {
                jumpSpeed = jumpHeight;
                playerState[1] -= jumpHeight - actionTimers[4];
                playerState[0] += xChange;
                cameraX += xChange;
                actionTimers[4] += 2;
            } else {
                playerState[1] += actionTimers[4];
                // Action 3 in form 0 slows sideways as it falls: step 12 with timer 1 moves 10
                // pixels; once twice the timer reaches the step, sideways motion stops and the
                // fall speeds up by 3.
                if (playerState[2] == 3 && playerState[5] == 0) {
                    if ((actionTimers[4] * 2) < xChange) {
                        playerState[0] += (updateCamera * (xChange - (actionTimers[4] * 2)));
                        cameraX += updateCamera * (xChange - (actionTimers[4] * 2));
                        actionTimers[4]++;
                    } else {
                        actionTimers[4] += 3;
                    }
                } else {
                    playerState[0] += xChange;
                    cameraX += xChange;
                    if (xChange != 0 && playerState[5] == 0 && moveMode == 1) {
                        actionTimers[4] += 2;
                    } else {
                        actionTimers[4] += 3;
                    }
                }
                if (actionTimers[4] > 14) {
                    actionTimers[4] = 14;
                }
            }
        }
    }

    /**
     * Starts the fall when the rise is spent, e.g. jumpSpeed 12 with timer 12 gives 0 < 1, so the
     * fall begins at speed 1.
     */
    public void clampVelocity() {
        if ((jumpSpeed - actionTimers[4] < 1) && canCancel && airborne) {
            actionTimers[4] = 1;
            canCancel = false;
        }
    }
    
    /**
     * Applies the rising arc to an enemy whose column 14 is 1: y drops by jump minus column 12,
     * which grows by 2 and is capped at twice jump, so with jump 6 the enemy rises 6, 4, 2, then
     * falls at up to 6 pixels per call.
     */
    public void recoilEnemy(int enemm, int jump) {
        if (enemies2[enemm][14] == 1) {
            enemies2[enemm][2] -= jump - enemies2[enemm][12];
            enemies2[enemm][12] += 2;
            if (enemies2[enemm][12] > jump * 2) {
                enemies2[enemm][12] = jump * 2;
            }
        }
    }
    
    /**
     * Point-in-box test: x strictly inside, y strictly below the top and at most the bottom.
     */
    public boolean inRange(int playerX, int enemLeft, int enemRight, int playerY, int enemTop, int enemBottom) {
        if (playerX > enemLeft && playerX < enemRight && playerY <= enemBottom && playerY > enemTop) {
            return true;
        }
        return false;
    }

    /**
     * First, when no grab is running, seizes the first enemy in range of the player's front; then,
     * while a grab runs, moves the bar or finishes the grab according to counter. Only kinds 0 to
     * 2 can be grabbed; kind 4 in level type 8 only gets column 4 set to 8.
     */
    public void handleCollisions() {
        if (!dead2 && !dead && !ended) {
            for (int q = 0; q < enemies2.length; q++) {
                if (enemies2[q][8] == 1 && enemies2[q][3] != 10 && enemies2[q][3] != 11 && enemies2[q][3] > 0 && ((enemies2[q][0] >= 0 && enemies2[q][0] <= 2) || (enemies2[q][0] == 4 && levelType == 8)) && enemies2[q][10] > 0) {
                    
                    if (enemies2[q][5] != -1) {
                        spriteSize[0] = sprites[enemies2[q][0] + 2][enemies2[q][5]].getWidth();
                        spriteSize[1] = sprites[enemies2[q][0] + 2][enemies2[q][5]].getHeight();
                    }
                    // The test point is 4 pixels above the feet for kind 4 and 10 pixels above
                    // otherwise.
                    hitY = enemies2[q][0] == 4 ? playerState[1] - 4 : playerState[1] - 10;
                    // The reach box extends past the enemy by attackOffset minus 25 on the
                    // player's facing side and by 8 on the other, and reaches 16 pixels above the
                    // enemy's top.
                    if ((playerState[3] == 1 && inRange(playerState[0] + 10, enemies2[q][1] - 8, enemies2[q][1] + spriteSize[0] + attackOffset - 25, hitY, enemies2[q][2] - spriteSize[1] - 16, enemies2[q][2]))
                            || (playerState[3] == 0 && inRange(playerState[0], enemies2[q][1] - attackOffset + 25, enemies2[q][1] + spriteSize[0] + 8, hitY, enemies2[q][2] - spriteSize[1] - 16, enemies2[q][2]))) {
                        if (enemies2[q][0] != 4) {
                            // The player is snapped onto the enemy: facing +x to a fixed offset
                            // from its x; facing -x to its right edge when both face the same way,
                            // or its middle otherwise.
                            if (playerState[3] == 1) {
                                cameraX += (enemies2[q][1] - attackOffset + 21 + 11) - playerState[0];
                                playerState[0] = (enemies2[q][1] - attackOffset + 21 + 11);
                            } else {
                                if (enemies2[q][9] == playerState[3]) {
                                    cameraX += (enemies2[q][1] + spriteSize[0]) - playerState[0];
                                    playerState[0] = (enemies2[q][1] + spriteSize[0]);
                                } else {
                                    cameraX += (enemies2[q][1] + spriteSize[0] / 2) - playerState[0];
                                    playerState[0] = (enemies2[q][1] + spriteSize[0] / 2);
                                }
                            }
                            playerState[1] = enemies2[q][2] - spriteSize[1] + playerHeight;
                            // Math.abs(...) % 22 gives 0 to 21, so the target starts between 10
                            // and 31.
                            barLeft = 10 + Math.abs(random.nextInt()) % 22;
                            // The target is 16 wide when grabbing from behind (same facing) or an
                            // enemy in state 13, and 9 wide otherwise.
                            if (playerState[3] == enemies2[q][9] || enemies2[q][3] == 13) {
                                barWidth = 16;
                            } else {
                                barWidth = 9;
                                if (levelType == 3 && enemies2[q][0] != 1 && !approachingTarget) {
                                    alertFlag = true;
                                }
                            }
                            enemyIndex = q;
                            airborne = false;
                            canCancel = true;
                            dead2 = true;
                            actionTimers[4] = 0;
                            // The enemy's state is saved and set to 14 so a failed grab can
                            // restore it.
                            savedEnemyType = enemies2[q][3];
                            enemies2[q][3] = 14;
                            // Setting q to the length ends the loop, so at most one enemy is
                            // grabbed per frame.
                            q = enemies2.length;
                        } else {
                            enemies2[q][4] = 8;
                            q = enemies2.length;
                        }
                        
                    }
                }
            }
        }
        if (dead2 && !ended) {
            if (counter == 0) {
                // the bar swings back and forth between 0 and 66
                if (climbDir == 0) {
                    // At 3 per frame the bar crosses 0 to 66 in 22 frames; at 4 it reaches 68 on
                    // the 17th frame and is clamped to 66, and each turn moves the target to a new
                    // random spot.
                    if (damageDivisor == 1) {
                        barOffset += 3;
                    } else {
                        barOffset += 4;
                    }
                } else if (damageDivisor == 1) {
                    barOffset -= 3;
                } else {
                    barOffset -= 4;
                }
                if (barOffset > 66) {
                    barOffset = 66;
                    climbDir = 1;
                    barLeft = 10 + Math.abs(random.nextInt()) % 22;
                }
                if (barOffset < 0) {
                    barOffset = 0;
                    climbDir = 0;
                    barLeft = 10 + Math.abs(random.nextInt()) % 22;
                }
            } else if (counter == 2) {
                // A failed grab: the player takes 5 damage, the enemy gets its saved state back,
                // and the player is pushed 15 pixels back against its facing, with the camera
                // following unless approachingTarget is set.
                dead2 = false;
                counter = 0;
                actionTimers[5] = 0;
                barOffset = 0;
                climbDir = 0;
                playerState[2] = 8;
                damagePlayer(5);
                enemies2[enemyIndex][3] = savedEnemyType;
                if (playerState[3] == 1) {
                    playerState[0] -= 15;
                    if (!approachingTarget) {
                        cameraX -= 15;
                    }
                } else {
                    playerState[0] += 15;
                    if (!approachingTarget) {
                        cameraX += 15;
                    }
                }
                if (enemies2[enemyIndex][3] == 8) {
                    playerState[1] = enemies2[enemyIndex][2];
                }
                counter = 0;
                // groundRow records y so onTile ignores rows above the release height.
                groundRow = playerState[1];
            } else if (counter == 1) {
                actionTimers[5]++;
                // firstRun toggles on each of the 5 frames before the takeover.
                if ((actionTimers[5] % 2) == 0) {
                    firstRun = false;
                } else {
                    firstRun = true;
                }
                if (actionTimers[5] == 5) {
                    counter = 0;
                    actionTimers[5] = 0;
                    barOffset = 0;
                    climbDir = 0;
                    firstRun = true;
                    invincible = true;
                    // The player takes form kind + 2 (kinds 0 to 2 become forms 2 to 4, the same
                    // index used for enemy sprites above) along with the enemy's place, facing and
                    // health as armor; state 0 then removes the enemy from hit, grab and boss
                    // checks.
                    playerState[5] = enemies2[enemyIndex][0] + 2;
                    cameraX += enemies2[enemyIndex][1] - playerState[0];
                    playerState[0] = enemies2[enemyIndex][1];
                    playerState[1] = enemies2[enemyIndex][2];
                    playerState[3] = enemies2[enemyIndex][9];
                    enemies2[enemyIndex][3] = 0;
                    dead2 = false;
                    playerState[2] = 0;
                    playerState[4] = 0;
                    armor = enemies2[enemyIndex][10];
                    if ((levelType == 3 || levelType == 11) && enemies2[enemyIndex][0] != 1 && !approachingTarget) {
                        bonusFlag = true;
                    }
                    if ((levelType == 3 || levelType == 11) && enemies2[enemyIndex][0] == 1 && !approachingTarget) {
                        altBonusFlag = true;
                    }
                    if (levelType == 5 ) {
                        counters[6]++;
                    }
                    comboCount = 20;
                }
            }
        }
    }
    
    /**
     * Refreshes the player's edges first, since the carry test reads cameraLeft and cameraRight,
     * then runs each type 0 or 1 platform: it waits until tickShortCounter on slot 5 with 30
     * returns true, then moves 4 pixels per frame, up when at or below its rest y and down
     * otherwise.
     */
    public void updatePlatforms() {
        updatePlayerSize();
        if (null == platforms) {
            return;
        }
        for (int s = 0; s < platforms.length; s++) {
            if (platforms[s][0] == 0 || platforms[s][0] == 1) {
                if (platforms[s][3] == 0) { // 0 waits, 1 moves up, 2 moves down
                    if (tickShortCounter(platforms[s], 5, 30)) {
                        if (platforms[s][2] >= platforms[s][4]) {
                            platforms[s][3] = 1;
                        } else {
                            platforms[s][3] = 2;
                        }
                    }
                } else if (platforms[s][3] == 1) {
                    // A grounded player whose feet are exactly at the platform's y and overlap its
                    // 16-pixel span rides up with it.
                    if (!airborne && playerState[1] == platforms[s][2] && cameraLeft <= platforms[s][1] + 16 && cameraRight >= platforms[s][1]) {
                        playerState[1] -= 4;
                    }
                    if (null != enemies2 && enemies2[0][3] == 17 && enemies2[0][2] == platforms[s][2] && enemies2[0][1] <= platforms[s][1] + 16 && (enemies2[0][1] + spriteWidth) >= (platforms[s][1])) {
                        enemies2[0][2] -= 4;
                    }
                    platforms[s][2] -= 4;
                    // The rise stops exactly 64 above the rest y and the descent exactly at it, so
                    // y must stay a multiple of 4 from the rest y: rest 200 gives 200, up to 136,
                    // back to 200.
                    if (platforms[s][2] + 64 == platforms[s][4]) {
                        platforms[s][3] = 0;
                    }
                } else if (platforms[s][3] == 2) {
                    // Going down, the player only rides when both foot tiles are empty, so it is
                    // not carried into solid ground.
                    if (!airborne && playerState[1] == platforms[s][2] && cameraLeft <= platforms[s][1] + 16 && cameraRight >= platforms[s][1] && tileMap[cameraLeft / 16][bottomY / 16] == -1 && tileMap[cameraRight / 16][bottomY / 16] == -1) {
                        playerState[1] += 4;
                    }
                    if (null != enemies2 && enemies2[0][3] == 17 && enemies2[0][2] == platforms[s][2] && enemies2[0][1] <= platforms[s][1] + 16 && (enemies2[0][1] + spriteWidth) >= (platforms[s][1])) {
                        enemies2[0][2] += 4;
                    }
                    platforms[s][2] += 4;
                    if (platforms[s][2] == platforms[s][4]) {
                        platforms[s][3] = 0;
                    }
                }
            }
        }
    }
    
    /**
     * Derives body width (attackOffset), height and edges from the current form's frame sprite.
     * Form 0 takes its ceiling edges from prevX and trims 21 from the width. Other forms use
     * frameOffsets2 margins; when mirrored with sprite width 40, attackOffset 30, margins 4 and 6
     * and x 100, the right edge is 136 and the left 116.
     */
    public void updatePlayerSize() {
        if (playerState[5] == 1 && playerState[4] >= 8 && playerState[4] != 11) {
            attackOffset = sprites[1][playerState[4]].getWidth() - 11;
        } else if (playerState[5] == 1 && playerState[4] == 11) {
            attackOffset = sprites[1][10].getWidth() - 11;
        } else if (playerState[5] == 4 && playerState[4] == 7) {
            attackOffset = sprites[playerState[5]][playerState[4]].getWidth() - 8;
        } else {
            attackOffset = sprites[playerState[5]][playerState[4]].getWidth();
        }
        // Form 1 frame 7 replaces the width from the first block with frame 0's width and is 16
        // shorter.
        if (playerState[5] == 1 && playerState[4] == 7) {
            playerHeight = sprites[playerState[5]][playerState[4]].getHeight() - 16;
            attackOffset = sprites[1][0].getWidth();
        } else if (playerState[5] == 0 && moveMode == 2 && airborne && playerState[4] == 3) {
            playerHeight = 15;
        } else if (playerState[5] == 1 && playerState[4] >= 8) {
            playerHeight = 18;
        } else {
            playerHeight = sprites[playerState[5]][playerState[4]].getHeight();
        }
        if (playerState[5] == 0) {
            bodyLeftX = prevX;
            feetLeftX = playerState[0];
            cameraLeft = playerState[0];
            cameraRight = playerState[0] + sprites[playerState[5]][0].getWidth() - 21 - 5;
            feetRightX = playerState[0] + attackOffset - 21;
            bodyRightX = prevX + attackOffset - 21;
        } else if (directionCode == 36) {
            feetLeftX = playerState[0] + frameOffsets2[playerState[5]][0];
            cameraLeft = playerState[0] + frameOffsets2[playerState[5]][0];
            cameraRight = playerState[0] + sprites[playerState[5]][0].getWidth() - frameOffsets2[playerState[5]][1];
            feetRightX = playerState[0] + attackOffset - frameOffsets2[playerState[5]][1];
        } else {
            feetRightX = playerState[0] + sprites[playerState[5]][0].getWidth() - frameOffsets2[playerState[5]][0];
            cameraRight = playerState[0] + sprites[playerState[5]][0].getWidth() - frameOffsets2[playerState[5]][0];
            feetLeftX = playerState[0] + sprites[playerState[5]][0].getWidth() - attackOffset + frameOffsets2[playerState[5]][1];
            cameraLeft = playerState[0] + sprites[playerState[5]][0].getWidth() - attackOffset + frameOffsets2[playerState[5]][1];
        }
        bottomY = playerState[1];
        headY = playerState[1] - playerHeight;
    }
    
    /**
     * Ends a jump or fall; forms other than 0 switch to action 14 unless in action 10, and
     * advancePlayerFrame runs last so it sees the new action.
     */
    public void land() {
        airborne = false;
        canCancel = true;
        actionTimers[4] = 0;
        if (playerState[5] != 0 && playerState[2] != 10) {
            playerState[2] = 14;
        }
        
        advancePlayerFrame();
    }

    /**
     * Stops a jump when a tile of type 1, 3 or 4 sits in the head row under both the hit box span
     * and the prevX-based body span; y is set so the head lands just below that tile, e.g. headY
     * 70 gives row 4, so 80 plus the frame 0 height of 24 gives 104.
     */
    public boolean checkCeiling() {
        if (airborne) {
            for (int activeColumn = feetLeftX / 16; activeColumn <= feetRightX / 16; activeColumn++) {
                if (tileMap[activeColumn][headY / 16] == 1 || tileMap[activeColumn][headY / 16] == 3 || tileMap[activeColumn][headY / 16] == 4) {
                    for (int q = bodyLeftX / 16; q <= bodyRightX / 16; q++) {
                        if (tileMap[q][headY / 16] == 1 || tileMap[q][headY / 16] == 3 || tileMap[q][headY / 16] == 4) {
                            airborne = false;
                            canCancel = true;
                            actionTimers[4] = 0;
                            playerState[1] = ((headY / 16) * 16 + 16) + sprites[playerState[5]][0].getHeight();
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * True when either foot edge stands on a tile of the given type in the feet's row and that
     * row's top is at or below groundRow: groundRow 192 with bottomY 200 gives row top 192 and
     * true, while groundRow 200 gives false.
     */
    public boolean onTile(int type) {
        if (tileMap[cameraRight / 16][bottomY / 16] == type
                || tileMap[cameraLeft / 16][bottomY / 16] == type) {
            if (groundRow <= (bottomY / 16) * 16) {
                return true;
            }
        }
        return false;
    }
}
