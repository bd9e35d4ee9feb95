/*
 * Holds the whole mutable state of a side-scrolling game in public fields and int arrays, and
 * advances it one tick at a time. updateState is the per-tick entry point: it switches on
 * gameState and calls the update helpers in a fixed order. Those helpers talk only through shared
 * slots of actionTimers, counters, playerState and the rows of enemies and items. tickCounter and
 * its variants are the shared countdown used to space out periodic events. After every tick the
 * whole actionTimers array is handed to the Renderer in `audio`.
 */
package game.graphics;

import javax.microedition.lcdui.Image;

public class GameWorld {
    /**
     * Receives begin when play resumes from a pause, draw when handleDeath leaves for state 18,
     * and setPalette with the actionTimers array at the end of every updateState call.
     */
    public Renderer audio;
    /**
     * Slot use: 0 counts ticks in the loading states against the limit in slot 10; 2 is the
     * player's frame position; 3 paces meter changes; 7 times knockback; 8 times a held attack and
     * 18 keeps its length; 9 counts the item interaction; 12 holds the action used to index
     * animationTable.
     */
    public int[] actionTimers = new int[20];
    /**
     * Slot use: 0 times the blink; 1 is the vertical slide of states 17 and handleDeath; 3 counts
     * the 10 ticks per second of the levelType 7 clock; 6 feeds the levelType 5 HUD; 9 serves both
     * the pause countdown and the enemy release count of updateEnemies.
     */
    public int[] counters = new int[40];
    public Image[] loadingImages;
    public Image[] bonusSprites;
    public Image background;
    /**
     * Indexed by items column 0, and each image's width sets the item's hit window and landing
     * point.
     */
    public Image[] itemImages;
    public Image[][] frameImages;
    public int respawnX;
    public int lockedY;
    public int lives;
    boolean firstFlag;
    public boolean canRetreat = false;
    public boolean active = false;
    public boolean approachingTarget = false;
    public boolean enabled = true;
    public boolean airborne = false;
    public boolean cutsceneActive = false;
    public boolean invincible = false;
    public boolean attackPressed = false;
    public boolean knockedBack = false;
    public boolean bombActive = false;
    public boolean canTrigger = false;
    public boolean bossDying = false;
    public boolean hitConfirmed = false;
    public boolean damaged = false;
    public boolean dead = false;
    public boolean frozen = false;
    public boolean firstMessage = false;
    public boolean canCross = false;
    public boolean paused = false;
    public boolean bossActive = false;
    public boolean dashing = false;
    public boolean bonusFlag = false;
    public boolean hurtFlash = false;
    public boolean ended = false;
    public boolean isTimeFrozen = false;
    public boolean firstRun = true;
    public boolean fullInit = true;
    public int viewWidth;
    public int viewHeight;
    /**
     * Stores the player action from the previous advancePlayerFrame call, so a change of action
     * can be spotted and the frame position restarted.
     */
    int heightOffset;
    int moveDirection;
    int[] coinTimers;
    int coins;
    /**
     * Slot use: 0 and 1 are x and y; 2 is the current action; 3 is facing, 0 or 1; 4 is the frame
     * value read from animationTable; 5 is the mode that picks the animationTable row; 6 is a
     * meter that refills to about 30 and drains to 0.
     */
    int[] playerState;
    int comboCount;
    /**
     * Raised by 3 in animateHitItem and cut back to 25 at the end of every play tick.
     */
    int timeLeft = 25;
    /**
     * Capped at 9 at the end of each play tick, and play pauses once it reaches 0.
     */
    int enemyCount = 3;
    int armor;
    int moveMode;
    int attackCooldown;
    final int jumpPower;
    final int gravity;
    final int runSpeed;
    final int screenHeight;
    final int screenWidth;
    final int scrollStep;
    int[] rules;
    public int cameraX;
    public int cameraY;
    public int nextIndex;
    public int facingRight;
    public int stageNumber;
    int boundLeft;
    int boundRight;
    int cameraRight;
    int bodyLeftX;
    int feetLeftX;
    int feetRightX;
    int attackOffset;
    public int levelType;
    int mapWidth;
    long lastTick;
    boolean frameUpdated;
    int attackTimer;
    int spriteWidth;
    /**
     * Each row is one object: column 0 type, 1 x, 2 y, 3 behaviour state, 4 animation action, 5
     * frame value, 6 frame position, 7 previous action, 8 activity flag (0 off, 1 on screen, 2
     * pre-activated), 10 must be above 0 for updateEnemies, 12 and 16 are timers, 14 flags recoil.
     */
    int[][] enemies;
    /**
     * Each row: column 0 kind, indexing itemImages; 1 x; 2 y; 3 state, where 0 and 100 are skipped
     * by checkItemHits.
     */
    int[][] items;
    int[][] playerPos;
    /**
     * Indexed [row][action][frame]. The player uses row playerState[5], and an enemy uses row type
     * + 2, so type -2 shares row 0 with player mode 0.
     */
    byte[][][] animationTable;
    byte[][] animSequence;
    public final int shotLimit;
    public final int maxEnemies;
    public int gameState;
    public int subState;
    int frameIndex;
    int hitIndex;
    int actionType;
    int activeEnemy;
    int[][][] bullets;
    int[][] layerData;
    public String hudText;
    public int approachLimit;
    public int chapter;
    /**
     * Used as a divisor in the meter timing of state 7, so it must be non-zero or the tick throws
     * ArithmeticException.
     */
    public int damageDivisor;
    int[] frameIndexes;
    byte[] scratch;
    byte[] inventory;

    /**
     * States with no case here, such as 15 or 18, do nothing on the tick except the final
     * setPalette call.
     */
    public void updateState() {
        switch (gameState) {
            // Waits 20 ticks (actionTimers[0] reaches the limit of 20 in slot 10), then drops the
            // loading images and hands over to enterMenu.
            case 1:
                actionTimers[0]++;
                actionTimers[10] = 20;
                if (actionTimers[0] >= actionTimers[10]) {
                    actionTimers[0] = 0;
                    loadingImages = null;
                    active = true;
                    enterMenu();
                }
                break;
            // The first tick releases resources and the later ticks call advanceOrRestart. After
            // 10 ticks the state goes to 17, except on the very first pass while fullInit is true:
            // that pass goes to 5 and clears fullInit, so later passes take the 17 route.
            case 2:
                if (actionTimers[0] == 0) {
                    releaseResources();
                } else {
                    advanceOrRestart();
                }
                actionTimers[0]++;
                actionTimers[10] = 10;
                if (actionTimers[0] >= actionTimers[10]) {
                    actionTimers[0] = 0;
                    loadingImages = null;
                    gameState = 17;
                    if (fullInit) {
                        firstRun = false;
                        gameState = 5;
                        fullInit = false;
                    }
                    // Runs right after loadingImages is nulled, so the dropped images can be
                    // reclaimed before the next state loads more.
                    System.gc();
                }
                break;
            // updateEnemies can call handleDeath, which may move gameState to 6, so gameState is
            // checked again before enemy objects are updated.
            case 5:
                updateSpawner();
                updateEnemies();
                if (gameState == 5) {
                    updateEnemyObjects();
                }
                break;
            // Main play state. The long branch below runs only while not paused; a paused tick
            // drops to the countdown after the branch.
            case 7:
                if (!paused) {
                    checkTriggers();
                    if (levelType == 5 || levelType == 7) {
                        hudText = null;
                        if (levelType == 5) {
                            // Shows how many enemy rows are left, as enemies.length minus the
                            // count kept in counters[6].
                            hudText = Integer.toString(enemies.length - counters[6]);
                        }
                        if (levelType == 7) {
                            if (!frozen && !isTimeFrozen) {
                                counters[3]++;
                            }
                            // Remaining time out of 180 seconds, shown as m:ss
                            if ((180 - counters[3] / 10) % 60 >= 10) {
                                hudText = new StringBuffer().append(Integer.toString((180 - counters[3] / 10) / 60)).append(":").append(Integer.toString((180 - counters[3] / 10) % 60)).toString();
                            } else {
                                hudText = new StringBuffer().append(Integer.toString((180 - counters[3] / 10) / 60)).append(":").append("0").append(Integer.toString((180 - counters[3] / 10) % 60)).toString();
                            }
                            // From counters[3] = 1800 on, the clock has run out and play pauses.
                            if (counters[3] / 10 >= 180) {
                                paused = true;
                            }
                        }
                    }
                    if (attackCooldown == 1 && tickCounter(counters, 18, 6)) { // counters[18] for attackCooldown timer
                        // Because of the short-circuit &&, counters[18] only advances while
                        // attackCooldown is 1; the seventh such tick passes the limit of 6, resets
                        // the slot and clears the cooldown.
                        attackCooldown = 0;
                    }
                    updateTimer();
                    updateBossState();
                    // A press lasts 16 ticks. When actionTimers[8] reaches 16 its length is copied
                    // to slot 18 and the press ends.
                    if (attackPressed) {
                        actionTimers[8]++;
                        if (actionTimers[8] > 15) {
                            actionTimers[18] = actionTimers[8];
                            actionTimers[8] = 0;
                            attackPressed = false;
                        }
                    }
                    // Action 10 scrolls the view by 8 every tick until ended is set.
                    if (playerState[2] == 10 && !ended) {
                        shiftView(8);
                    }
                    // Knockback lasts 20 ticks with bombActive, 17 ticks in mode 4 without it, and
                    // 11 ticks otherwise; each bound is the first count the comparison accepts.
                    if (knockedBack) {
                        actionTimers[7]++;
                        if (actionTimers[7] >= 20 && bombActive || actionTimers[7] > 10 && !bombActive && playerState[5] != 4 || actionTimers[7] > 16 && !bombActive && playerState[5] == 4) {
                            actionTimers[7] = 0;
                            knockedBack = false;
                        }
                    }
                    // On leaving mode 4, the camera x saved in nextIndex is put back.
                    if (bombActive && playerState[5] != 4) {
                        bombActive = false;
                        cameraX = nextIndex;
                    }
                    cycleIndex(actionTimers, 6, animSequence[1].length - 1);
                    // In mode 2 with action 4, the combo drains by one every tick.
                    if (playerState[5] == 2 && playerState[2] == 4 && comboCount > 0 && playerState[5] == 2) {
                        comboCount--;
                    }

                    // The three timing clauses are ORed, so the smallest threshold wins. With
                    // damageDivisor 1, modes 2 and up fire every 20 ticks, mode 1 with coins other
                    // than 3 every 20, and mode 1 with coins equal to 3 every 40. With
                    // damageDivisor 2, every mode fires by 20, and mode 1 with coins other than 3
                    // fires at 10.
                    if (playerState[5] >= 2 || playerState[5] == 1 && playerState[6] > 0) {
                        // tickCounter with limit 5 fires on every sixth tick, so modes 2 and 3
                        // gain one combo point per six ticks, up to 20.
                        if ((playerState[5] == 2 || playerState[5] == 3) && tickCounter(counters, 19, 5) && comboCount < 20) {
                            comboCount++;
                        }
                        actionTimers[3]++;
                        if (actionTimers[3] >= 20 * damageDivisor && playerState[5] != 1 || playerState[5] == 1 && coins != 3 && actionTimers[3] >= 20 / damageDivisor || actionTimers[3] >= 40 / damageDivisor) {
                            actionTimers[3] = 0;
                            // Modes 2 and up refill the meter by 2 while it is below 30. Mode 1
                            // drains it by 1, or by 4 during action 10, but only outside levelType
                            // 0 unless inventory[10] is 1. An empty meter is clamped to 0 and
                            // starts a blink.
                            if (playerState[5] >= 2) {
                                if (playerState[6] < 30) {
                                    playerState[6] += 2;
                                }
                            } else if (levelType != 0 || levelType == 0 && inventory[10] == 1) {
                                if (playerState[2] != 10) {
                                    playerState[6]--;
                                } else {
                                    playerState[6] -= 4;
                                }
                                if (playerState[6] <= 0) {
                                    playerState[6] = 0;
                                    invincible = true;
                                    actionTimers[7] = 0;
                                }
                            }
                        }
                    }
                    // Mode 1 with an empty meter drops back to mode 0 once the blink has counted
                    // at least 6 ticks.
                    if (playerState[5] == 1 && playerState[6] <= 0 && counters[0] >= 6) {
                        playerState[5] = 0;
                        playerState[2] = 0;
                        playerState[4] = 0;
                        actionTimers[2] = 0;
                        playerState[6] = 0;
                        moveMode = 0;
                    }

                    // Order matters: animation and movement run first, then the velocity clamp,
                    // then enemy activation against the new camera. Collisions are only checked
                    // for action 4 in mode 0.
                    updateDrawMode();
                    tickFlash();
                    if (!cutsceneActive) {
                        advancePlayerFrame();
                        applyPlayerMove();
                        updatePlatforms();
                        if (!frozen) {
                            updateMovement();
                        }
                    }
                    clampVelocity();
                    activateEnemies();
                    if (playerState[2] == 4 && playerState[5] == 0) {
                        handleCollisions();
                    }
                    updateOffsets();
                    // In modes above 2 a shot leaves on frame 2 of a damaging animation, facing
                    // playerState[3]; mode 3 also pays through decreaseHeat.
                    if (playerState[5] > 2 && playerState[2] != 12 && damaged && frameIndex == 2) {
                        if (playerState[5] == 3) {
                            decreaseHeat();
                        }
                        spawnShot(playerState[3], 0, 0);
                    }
                    moveShots();
                    updateShots(0);
                    updateShots(1);
                    // Enemy objects stop while time is frozen, and in levelType 6 while
                    // firstMessage is set.
                    if (!isTimeFrozen && (levelType != 6 || levelType == 6 && !firstMessage)) {
                        updateEnemyObjects();
                    }
                    updateEffects();
                    checkItemHits();
                    updateMoveAction();
                    updateSpecialAction();
                    updateStage();
                    updateSpawner();
                    if (!airborne) {
                        hurtFlash = false;
                    }
                    updateGame();
                    // When armor is used up on the ground in mode 2 or higher, the player returns
                    // to mode 0. Facing 0 also shifts x by 10.
                    if (armor <= 0 && playerState[5] >= 2 && !airborne) {
                        playerState[5] = 0;
                        saveStateToEnemy();
                        if (playerState[3] == 0) {
                            playerState[0] += 10;
                        }
                        moveMode = 1;
                        attackTimer = 0;
                    }
                    updateStageTransition();
                    updateCamera();
                    // dead clears once the player leaves action 8, and a blink starts in its
                    // place.
                    if (dead && playerState[2] != 8) {
                        dead = false;
                        invincible = true;
                    }
                    // The caps run before the enemyCount test, so a count above 9 never lasts past
                    // a tick.
                    if (timeLeft > 25) {
                        timeLeft = 25;
                    }
                    if (enemyCount > 9) {
                        enemyCount = 9;
                    }
                    frameUpdated = true;
                    if (enemyCount <= 0) {
                        paused = true;
                    }
                    break;
                }
                // Paused path: firstRun is held true, and on the eleventh paused tick counters[9]
                // passes 10, play leaves for state 15 and audio.begin is called.
                firstRun = true;
                if (tickCounter(counters, 9, 10)) {
                    paused = false;
                    gameState = 15;
                    audio.begin();
                }
                break;
            // Scripted opening: after ended is set, counters[11] rises once every 34 ticks while
            // the player and enemy objects keep animating.
            case 16:
                if (ended && tickCounter(counters, 39, 33)) {
                    counters[11]++;
                }
                checkTriggers();
                updateStartPhase();
                updateDrawMode();
                updateOffsets();
                advancePlayerFrame();
                updateEnemyObjects();
                tickFlash();
                updateCamera();
                break;
            // Slides counters[1] by 4 per tick until it passes half the view height plus 16. With
            // viewHeight 320 the bound is 176, so play (state 7) starts on the 45th tick.
            case 17:
                counters[1]++;
                if (counters[1] * 4 > viewHeight / 2 + 16) {
                    counters[1] = 0;
                    gameState = 7;
                    counters[12] = 0;
                }
                break;
            // Shows the bonus sprites for 20 ticks, then drops them and returns to state 1.
            case 19:
                actionTimers[0]++;
                actionTimers[10] = 20;
                if (actionTimers[0] >= actionTimers[10]) {
                    actionTimers[0] = 0;
                    bonusSprites = null;
                    gameState = 1;
                }
                break;
        }
        audio.setPalette(actionTimers);
    }

    /**
     * Drives a scripted sequence keyed on chapter and on the x of row 4. Rows 0 to 4 are read
     * directly, so enemies needs at least five rows.
     */
    public void updateEnemies() {
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i][10] > 0 && !frozen) {
                if (chapter == 4 && enemies[4][1] > viewWidth) {
                    enemies[0][3] = 5;
                }
                // While row 4 is within 16 px to the right of the view edge and chapter is below
                // 3, chapter is forced to 1 and type -2 rows get column 9 reset.
                if (enemies[4][1] <= viewWidth + 16 && enemies[4][1] >= viewWidth && chapter < 3) {
                    if (enemies[i][0] == -2) {
                        enemies[i][9] = 0;
                    }
                    chapter = 1;
                }
                // Type -2 rows 0 and 1 with column 9 at 1 start (state 1) once x >= i*3; rows 2
                // and 3 with column 9 at 0 start once x <= i*3. For example, row 2 needs x <= 6.
                if (chapter == 1 && enemies[i][0] == -2 && ((i == 0 || i == 1) && enemies[i][9] == 1 && enemies[i][1] >= i * 3 || (i == 2 || i == 3) && enemies[i][9] == 0 && enemies[i][1] <= i * 3)) {
                    enemies[i][3] = 1;
                }
                if (enemies[4][1] <= 48 && enemies[i][0] == 0 && (chapter == 1 || chapter == 3)) {
                    if (chapter == 1 && enemies[i][3] != 12) {
                        enemies[i][3] = 4;
                    } else if (chapter == 3) {
                        if (enemies[i][3] != 12) {
                            enemies[4][3] = 4;
                        } else {
                            enemies[4][3] = 1;
                            enemies[4][9] = 1;
                            chapter = 4;
                        }
                    }
                }
                // Each time row 4 is on action 4 at frame position 4, the next of rows 1 to 3 is
                // switched off and the loop ends, so at most one row goes per tick. The third one
                // moves chapter to 2.
                if (enemies[4][4] == 4 && enemies[4][6] == 4 && enemies[i][0] == -2 && counters[9] < 3 && chapter == 1) {
                    enemies[counters[9] + 1][10] = 0;
                    counters[9]++;
                    if (counters[9] == 3) {
                        chapter = 2;
                    }
                    i = enemies.length; // Exit loop
                } else if (counters[9] == 3 && chapter == 2 && enemies[i][0] == 0) {
                    if (tickCounter(enemies[i], 16, 10)) {
                        enemies[i][3] = 1;
                        enemies[i][9] = 1;
                    }
                    if (enemies[4][1] > viewWidth / 2) {
                        enemies[4][9] = 0;
                        chapter = 3;
                    }
                }
            }
        }
        // Once triggered, handleDeath runs again on every later tick, since chapter 4 and dashing
        // stay set.
        if (enemies[0][1] > viewWidth && chapter == 4 || dashing) {
            handleDeath();
        }
    }

    /**
     * Meant to be called on consecutive ticks: each call lowers counters[1] by 2. With viewHeight
     * 320 the exit test needs counters[1] below -80, so from 0 it takes 41 calls. counters[1] is
     * not reset here.
     */
    public void handleDeath(){
        frozen = true;
        bossDying = true;
        counters[1] = counters[1] - 2;
        if (counters[1] * 2 < -viewHeight / 2) {
            // From state 5 the exit leads to state 6 with actionTimers[1] set to -2; from any
            // other state it leads to 18 and calls audio.draw.
            if (gameState == 5) {
                releaseResources();
                gameState = 6;
                actionTimers[1] = -2;
            } else {
                releaseResources();
                gameState = 18;
                audio.draw();
            }
            System.gc();
        }
    }

    /**
     * Steps the opening through chapters. Chapter 0 walks until x passes half the view width.
     * Chapter 1 waits for a blink to end, then switches to mode 1 and blinks again. Chapter 2
     * waits for that blink, then runs action 10. Chapter 3 calls handleDeath every tick.
     */
    public void updateStartPhase() {
        if (playerState[2] != 0) {
            shiftView(4);
        }
        if (chapter == 0) {
            playerState[2] = 1;
            if (playerState[0] > viewWidth / 2) {
                chapter = 1;
                invincible = true;
            }
        } else if (chapter == 1) {
            playerState[2] = 0;
            if (!invincible) {
                playerState[5] = 1;
                invincible = true;
                chapter = 2;
            }
        } else {
            if (chapter == 2 && !invincible) {
                playerState[2] = 10;
                // Each enemy is sent off (state 5) once the player passes its x plus i*8, so later
                // rows need the player further ahead.
                for (int i = 0; i < enemies.length; i++) {
                    if (playerState[0] > enemies[i][1] + i * 8) {
                        enemies[i][9] = 1;
                        enemies[i][3] = 5;
                    }
                }
                // The return skips the chapter 3 check, so handleDeath starts on the tick after
                // the switch.
                if (enemies[0][1] > boundRight) {
                    chapter = 3;
                }
                return;
            }
            if (chapter == 3) {
                handleDeath();
            }
        }
    }

    public void tickFlash() {
        // Blink the player for a short while after being hit
        if (invincible) {
            // firstRun is true on even counts and false on odd ones. The count passes 15 on the
            // sixteenth tick, which ends the blink with firstRun left true. Other code also reads
            // counters[0], such as the mode 1 fallback at count 6.
            counters[0]++;
            if (counters[0] % 2 == 0) {
                firstRun = true;
            } else {
                firstRun = false;
            }
            if (counters[0] > 15) {
                invincible = false;
                firstRun = true;
                counters[0] = 0;
            }
        }
    }

    public void checkItemHits() {
        // Skipped when there are no items, while an interaction runs, and in modes 2 and up except
        // in levelType 6.
        if (null != items && (playerState[5] < 2 || levelType == 6) && !hitConfirmed) {
            for (int i = 0; i < items.length; i++) {
                if (items[i][3] != 0 && items[i][3] != 100 && (items[i][0] <= 1 || items[i][0] <= 2 && levelType == 6)) {
                    // Facing 0 tests feetLeftX against a window from item x - attackOffset + 25 to
                    // item x + width + 5. Facing 1 tests feetRightX from item x - 5 to item x +
                    // width + attackOffset - 25. Both pass playerState[1] with item y - 15 and
                    // item y as the vertical bounds.
                    if (inRange(feetLeftX, items[i][1] - attackOffset + 25, items[i][1] + itemImages[items[i][0]].getWidth() + 5, playerState[1], items[i][2] - 15, items[i][2]) && playerState[3] == 0
                            || inRange(feetRightX, items[i][1] - 5, items[i][1] + itemImages[items[i][0]].getWidth() + attackOffset - 25, playerState[1], items[i][2] - 15, items[i][2]) && playerState[3] == 1) {
                        hitIndex = i;
                        canTrigger = true;
                        actionType = items[i][0];
                        // Setting i past the end stops at the first hit, so later items are not
                        // tested on this tick.
                        i = items.length;
                    } else {
                        // A miss clears canTrigger, while items skipped by the outer test leave it
                        // as it was.
                        canTrigger = false;
                    }
                }
            }
        }
    }

    public void animateHitItem() {
        // Over ticks 24 to 30 the item state alternates: 0 on even ticks, 1 on odd ones.
        if (actionTimers[9] >= 24 && actionTimers[9] <= 30) {
            if (actionTimers[9] % 2 == 0) {
                items[hitIndex][3] = 0;
            } else {
                items[hitIndex][3] = 1;
            }
        }
        // Adds 3 at ticks 10, 20 and 30, nine in all, before the play tick caps timeLeft at 25.
        if (actionTimers[9] == 10 || actionTimers[9] == 20 || actionTimers[9] == 30) {
            timeLeft += 3;
        }
    }

    /**
     * Ends any item interaction. Action 8 is left as it is. Setting the item state to 0 makes
     * checkItemHits skip that item from then on.
     */
    public void resetHitItem() {
        firstRun = true;
        bossDying = false;
        canTrigger = false;
        hitConfirmed = false;
        actionTimers[9] = 0;
        if (playerState[2] != 8) {
            playerState[2] = 0;
            playerState[4] = 0;
            actionTimers[2] = 0;
        }
        items[hitIndex][3] = 0;
    }

    public void updateSpecialAction() {
        // Mode 1 interaction. Kind 0 plays action 11 and ends after tick 30. Kind 1 plays action 4
        // and ends when the action falls back to 0. Either kind ends at once on action 8.
        if (hitConfirmed && playerState[5] == 1) {
            actionTimers[9]++;
            if (actionType == 0) {
                if (actionTimers[9] == 1) {
                    playerState[2] = 11;
                }
                animateHitItem();
            } else if (actionType == 1) {
                if (actionTimers[9] == 1) {
                    playerState[2] = 4;
                    advancePlayerFrame();
                }
                // On frame 5 the item kind becomes 3, which the kind filter of checkItemHits (up
                // to 1, or up to 2 in levelType 6) always rejects.
                if (frameIndex == 5) {
                    items[hitIndex][0] = 3;
                    enemyCount++;
                }
            }
            if (actionTimers[9] > 30 && actionType == 0 || playerState[2] == 0 && actionType == 1 || playerState[2] == 8) {
                resetHitItem();
            }
        }
    }

    public void updateMoveAction() {
        // Mode 0 interaction. Ticks 1 to 14 pin the player onto the item, ticks 15 to 29 clear
        // firstRun and invincible, and after tick 30 the player is put at the item's x with a new
        // blink.
        if (hitConfirmed && playerState[5] == 0) {
            actionTimers[9]++;
            if (actionType == 0) {
                animateHitItem();
            } else if (actionType == 1 && actionTimers[9] == 28) {
                items[hitIndex][0] = 3;
                enemyCount++;
            }

            if (actionTimers[9] >= 1 && actionTimers[9] < 15) {
                playerState[4] = 3;
                // Move the player onto the item, dragging the camera along
                if (playerState[3] == 1) {
                    cameraX = cameraX + (items[hitIndex][1] + 2 - playerState[0]);
                    playerState[0] = items[hitIndex][1] + 2;
                } else {
                    // The camera moves by the same amount as the player, so the player keeps its
                    // screen offset. Example: item x 100, width 20, player x 95 gives new x 110
                    // and adds 15 to cameraX.
                    cameraX = cameraX + (items[hitIndex][1] + itemImages[items[hitIndex][0]].getWidth() / 2 - playerState[0]);
                    playerState[0] = items[hitIndex][1] + itemImages[items[hitIndex][0]].getWidth() / 2;
                }
                if (actionTimers[9] >= 10) {
                    invincible = true;
                }
            } else if (actionTimers[9] >= 15 && actionTimers[9] < 30) {
                firstRun = false;
                invincible = false;
            }

            if (actionTimers[9] > 30 || playerState[2] == 8) {
                resetHitItem();
                cameraX = cameraX + (items[hitIndex][1] - playerState[0]);
                playerState[0] = items[hitIndex][1];
                if (playerState[2] != 8) {
                    invincible = true;
                }
            }
        }
    }

    public void advancePlayerFrame() {
        // A change of action restarts the frame position, except a change into action 12.
        if (heightOffset != playerState[2] && playerState[2] != 12) {
            actionTimers[2] = 0;
        }
        actionTimers[12] = playerState[2];

        // Wrap or hold the animation once it has run past its last frame
        if (actionTimers[2] >= animationTable[playerState[5]][actionTimers[12]].length) {
            damaged = false;
            // Actions 11 and 9 hold on their last frame; every other action wraps to frame 0.
            if (playerState[2] != 11 && playerState[2] != 9) {
                actionTimers[2] = 0;
            } else {
                actionTimers[2] = animationTable[playerState[5]][actionTimers[12]].length - 1;
            }
            // Except for actions 11 and 10, and mode 0 action 4 while airborne, a finished
            // animation moves on. Action 12 goes to 11 at frame 1. Any other action except 9
            // returns to 0 when canRetreat is false or any of bossDying, dead or paused is set.
            if (playerState[2] != 11
                    && playerState[2] != 10
                    && (playerState[5] != 0
                    || (playerState[5] == 0
                    && (playerState[2] != 4
                    || !airborne)))) {
                if (playerState[2] == 12) {
                    playerState[2] = 11;
                    actionTimers[2] = 1;
                } else {
                    if ((!canRetreat
                            || bossDying
                            || dead
                            || paused)
                            && playerState[2] != 9) {
                        playerState[2] = 0;
                    }
                }
            }
        }
        actionTimers[12] = playerState[2];
        playerState[4] = animationTable[playerState[5]][actionTimers[12]][actionTimers[2]];
        frameIndex = actionTimers[2];

        // Action 10 while airborne is pinned to frame 3. While an attack is held, the frame stops
        // after frame 1. Otherwise it advances one per tick.
        if (playerState[2] != 2
                && playerState[2] != 3
                && (playerState[5] != 0
                || playerState[5] == 0
                && playerState[2] != 4)) {
            if (playerState[2] == 10
                    && airborne) {
                actionTimers[2] = 3;
            } else if (!attackPressed
                    || attackPressed
                    && actionTimers[2] < 1) {
                actionTimers[2]++;
            }
        } else {
            // Actions 2 and 3, and action 4 in mode 0, advance only on the ground (and not in
            // action 9). They read the new frame at once, but only while it is still inside the
            // animation.
            if (!airborne
                    && playerState[2] != 9) {
                actionTimers[2]++;
                if (actionTimers[2] < animationTable[playerState[5]][actionTimers[12]].length) {
                    playerState[4] = animationTable[playerState[5]][actionTimers[12]][actionTimers[2]];
                    frameIndex = actionTimers[2];
                }
            }
        }
        heightOffset = playerState[2];
    }

    /**
     * Mirrors advancePlayerFrame for one enemy row: column 7 detects an action change, column 6 is
     * the frame position, and the row type + 2 picks the animationTable row.
     */
    public void advanceEnemyFrame(int index) {
        if (enemies[index][7] != enemies[index][4] && enemies[index][4] != 12) {
            enemies[index][6] = 0;
            // A dead row (column 10 at 0 or below) in state 16 switches to state 10 and starts its
            // animation at frame 4.
            if (enemies[index][10] <= 0 && enemies[index][3] == 16) {
                enemies[index][3] = 10;
                enemies[index][6] = 4;
            }
        }
        if (enemies[index][6] >= animationTable[enemies[index][0] + 2][enemies[index][4]].length) {
            // When action 4 finishes, types up to 4 move to state 12.
            if (enemies[index][4] == 4 && enemies[index][0] <= 4) {
                enemies[index][3] = 12;
            }
            // Actions 11 and 15, action 9 during state 5, and action 4 of type 6 hold on their
            // last frame; all others wrap to 0.
            if (enemies[index][4] != 11
                    && (enemies[index][4] != 9
                    || enemies[index][4] == 9
                    && gameState != 5)
                    && enemies[index][4] != 15
                    && (enemies[index][0] != 6
                    || enemies[index][0] == 6
                    && enemies[index][4] != 4)) {

                enemies[index][6] = 0;
            } else {
                enemies[index][6] = animationTable[enemies[index][0] + 2][enemies[index][4]].length - 1;
            }
            // When action 9 finishes in state 10 outside state 5, a type 6 row without the column
            // 15 mark jumps to frame 10 and sets the mark. Any other row goes to state 11, which
            // updateEnemyObjects skips.
            if (enemies[index][4] == 9
                    && enemies[index][3] == 10
                    && gameState != 5) {
                if (enemies[index][0] == 6
                        && (enemies[index][0] != 6
                        || enemies[index][15] != 1)) {
                    enemies[index][6] = 10;
                    enemies[index][15] = 1;
                } else {
                    enemies[index][3] = 11;
                }
            }
            if (enemies[index][4] != 11
                    && (enemies[index][0] != 6
                    || enemies[index][0] == 6
                    && enemies[index][3] != 10)) {
                // Action 12 goes to 11 at frame 1. The actions not listed in the test below return
                // to 0.
                if (enemies[index][4] == 12) {
                    enemies[index][4] = 11;
                    enemies[index][6] = 1;
                } else {
                    if (enemies[index][4] != 13
                            && (enemies[index][4] != 9
                            || enemies[index][4] == 9
                            && gameState != 5)
                            && enemies[index][4] != 15
                            && enemies[index][4] != 1 && (enemies[index][0] != 6
                            ||
                            enemies[index][0] == 6
                            && enemies[index][4] != 4)) {
                        enemies[index][4] = 0;
                    }
                }
            }
        }
        enemies[index][5] = animationTable[enemies[index][0] + 2][enemies[index][4]][enemies[index][6]];

        // Action 13 never advances. While column 14 flags recoil, only actions 8 and 9 advance.
        if ((enemies[index][14] != 1
                || enemies[index][14] == 1
                && (enemies[index][4] == 9
                || enemies[index][4] == 8))
                && enemies[index][4] != 13) {
            enemies[index][6]++;
        }
        enemies[index][7] = enemies[index][4];
    }

    /**
     * Sets column 8 for enemies in states other than 0, 10 and 11. It becomes 1 while the enemy is
     * inside the view, widened to 48 px to the left and 32 px to the right, and 0 once the enemy
     * falls more than 48 px behind, except for type 4. With cameraX 200 and viewWidth 240, the
     * horizontal window is 152 to 472.
     */
    public void activateEnemies() {
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i][3] != 0 && enemies[i][3] != 10 && enemies[i][3] != 11) {
                // A state 8 enemy still at 0 is pre-activated (2) within three view widths ahead,
                // and the player's x - 24 and y are stored in playerPos[1].
                if (enemies[i][3] == 8 && enemies[i][8] == 0 && enemies[i][1] >= cameraX - 48 && enemies[i][1] <= cameraX + viewWidth + 2 * viewWidth) {
                    enemies[i][8] = 2;
                    playerPos[1][1] = playerState[0] - 24;
                    playerPos[1][2] = playerState[1];
                }
                if (enemies[i][1] >= cameraX - 48 && enemies[i][1] <= cameraX + viewWidth + 32 && enemies[i][2] >= cameraY && enemies[i][2] <= cameraY + viewHeight) {
                    enemies[i][8] = 1;
                    // Type 3 locks the scroll. The first grounded contact pins boundLeft to
                    // cameraX, or resets bounds through setCameraBounds when already within one
                    // view width of boundRight. Then boundLeft creeps 8 px per tick until it
                    // passes boundRight - viewWidth, which resets the bounds.
                    if (enemies[i][0] == 3 && !canCross) {
                        if (!approachingTarget && !airborne) {
                            approachingTarget = true;
                            bonusFlag = false;
                            if (levelType == 11) {
                                enemies[enemies.length - 1][3] = 20;
                            }
                            if (boundLeft >= boundRight - viewWidth) {
                                setCameraBounds(mapWidth * 16);
                            } else {
                                boundLeft = cameraX;
                            }
                        }
                        if (approachingTarget && boundLeft < boundRight - viewWidth) {
                            boundLeft += 8;
                            if (boundLeft > boundRight - viewWidth) {
                                setCameraBounds(mapWidth * 16);
                            }
                        }
                    }
                    // By operator precedence this reads: type 4 in levelType 9, or in 13 without
                    // bombActive; or, in levelType 0 and below, a state 70 enemy at most 48 px
                    // ahead of the player.
                    if (enemies[i][0] == 4
                            && (levelType == 9 || levelType == 13 && !bombActive) || levelType <= 0 && enemies[i][1] - playerState[0] <= 48 && enemies[i][3] == 70) {
                        if (!airborne && !approachingTarget) {
                            if (levelType > 0) {
                                approachLimit = enemies[i][1] - viewWidth;
                                boundLeft = cameraX;
                                boundRight = enemies[i][1];
                                cameraY = enemies[i][2] - viewHeight + 16;
                            } else if (enemies[i][3] == 70) {
                                // Centres the locked view on the enemy. For x 500, spriteWidth 32
                                // and viewWidth 240, the limit is 396 and boundRight is 636.
                                approachLimit = enemies[i][1] + spriteWidth / 2 - viewWidth / 2;
                                boundLeft = cameraX;
                                boundRight = enemies[i][1] + spriteWidth / 2 + viewWidth / 2;
                            }
                            approachingTarget = true;
                            activeEnemy = i;
                        }
                        if (approachingTarget) {
                            // boundLeft moves 8 px per tick and stops at approachLimit. In
                            // levelTypes 9 and 13 a waiting enemy in state -1 is then released to
                            // state 1.
                            boundLeft += 8;
                            if (boundLeft > approachLimit) {
                                boundLeft = approachLimit;
                                if ((levelType == 13 || levelType == 9) && enemies[i][3] == -1) {
                                    enemies[i][9] = 0;
                                    enemies[i][3] = 1;
                                }
                            }
                        }
                    }
                    if (levelType == 4 && enemies[i][0] == 2) {
                        enemies[i][9] = 1;
                        enemies[i][3] = 100;
                    }
                } else if (enemies[i][1] < cameraX - 48 && enemies[i][0] != 4) {
                    enemies[i][8] = 0;
                }
            }
        }
    }

    /**
     * updateBoss runs before the rows. damaged survives only through actions 4 to 7 and 12. During
     * a cutscene only rows in state 10 are processed, and state 5 forces every row active.
     */
    public void updateEnemyObjects() {
        if (!cutsceneActive) {
            updateBoss();
            if (playerState[2] != 4
                    && playerState[2] != 5
                    && playerState[2] != 6
                    && playerState[2] != 7
                    && playerState[2] != 12) {
                damaged = false;
            }
        }
        for (int i = 0; i < enemies.length; i++) {
            if (!cutsceneActive || cutsceneActive && enemies[i][3] == 10) {
                if (gameState == 5) {
                    enemies[i][8] = 1;
                }
                // Row 0 is processed in levelTypes 3 and 11 even when inactive. States 14 and 11
                // are never moved or animated.
                if (enemies[i][3] > 0 &&
                        (enemies[i][8] == 1 ||
                                enemies[i][8] == 2 ||
                                (i == 0 && (levelType == 3 || levelType == 11))
                        )
                        && enemies[i][3] != 14

                        && enemies[i][3] != 11) {


                    // A recoiling row is pushed by recoilEnemy(i, 12). A row in state 10 runs
                    // updateEnemy in place of moveEnemy, but its frame still advances.
                    if (enemies[i][14] == 1) {
                        recoilEnemy(i, 12);
                        if (enemies[i][3] == 10) {
                            updateEnemy(i);
                        }
                    }
                    if (enemies[i][3] != 10) {
                        moveEnemy(i);
                    }
                    advanceEnemyFrame(i);
                    if (levelType == 6 && boundLeft == mapWidth * 16 - viewWidth - 80
                            && enemies[i][0] == 4
                            && enemies[i][3] == 11) {
                        counters[6]++;
                    }
                }
            }
        }
    }

    /**
     * Same as tickCounter on column 12 of the given row: with limit 10 it returns true on the
     * eleventh call and restarts from 0.
     */
    public boolean tickEnemyCounter(int index, int limit) {
        enemies[index][12]++;
        if (enemies[index][12] > limit) {
            enemies[index][12] = 0;
            return true;
        }
        return false;
    }

    /**
     * Returns true on call limit + 1 and resets the slot to 0. With limit 6, calls one to six
     * return false and the seventh returns true. The slot must already exist in values.
     */
    public boolean tickCounter(int[] values, int index, int limit) {
        values[index]++;
        if (values[index] > limit) {
            values[index] = 0;
            return true;
        }
        return false;
    }

    /**
     * Same as tickCounter for short slots. The increment wraps past 32767, so a limit of 32767 or
     * more never fires.
     */
    public boolean tickShortCounter(short[] values, int index, int limit) {
        values[index]++;
        if (values[index] > limit) {
            values[index] = 0;
            return true;
        }
        return false;
    }
}
