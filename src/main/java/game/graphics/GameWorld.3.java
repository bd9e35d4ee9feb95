/*
 * Holds the mutable world state for a MIDP game, and the per-call logic that moves its camera,
 * scripted sequences and dialogs. loadLevel picks a map resource from fullInit, gameState and
 * levelType, and parses its tagged sections into tileMap and the entity tables, turning tile
 * coordinates into pixels by multiplying by 16. updateGame runs a separate scripted sequence for
 * each levelType: a four-slot digit puzzle, a card duel, a boss approach and marker-driven camera
 * moves. checkTriggers fires one dialog per call from player position and inventory marks, then
 * fades counters[9] in and out. All methods share the index-keyed arrays playerState, counters and
 * actionTimers, together with flags such as approachingTarget, bossSpawned, bossActive and ended.
 */
package game.graphics;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;

/**
 * None of these methods assign playerState, inventory, random, levelData, bullets, targetValues,
 * cameraPos, animFrames or the message arrays, so those must be set before any method that indexes
 * them runs.
 */
public class GameWorld {
    /**
     * Only drawImage, enterMenu and enterGameOver use this field, so it must be non-null before
     * any of them is called.
     */
    public Renderer audio;

    //Container fields for various aspects of the game
    public int[] actionTimers = new int[20];
    /**
     * Slots used here: 4 counts calls after the timer runs out and is also passed to tickCounter
     * in level 4; 5 steps through animFrames in level 9; 6 counts finished duel rounds; 7 counts
     * correct duel answers; 9 is the dialog fade level from 0 to 10; 10 is the current label
     * index; 11 is the message position; 20 is the level -1 camera stage; 21 is both a tickCounter
     * slot and a one-shot latch in level 0.
     */
    public int[] counters = new int[40];

    //Resources for the world
    Image[] frameImages2;
    public Image backgroundImage;
    public Image coinImage;
    public Image[][] sprites;
    public Image[] itemImages;
    public Image[][] cardImages;
    public Image[][] frameImages;

    //Key code of the last digit pressed
    int digitKey = 0;
    public int keyUp;

    //Game state flags
    boolean invincible;
    public boolean keyPressed = false;
    public boolean approachingTarget = false;
    public boolean airborne = false;
    public boolean dead2 = false;
    public boolean bombActive = false;
    public boolean tracking = false;
    public boolean canTrigger = false;
    public boolean bossActive = false;
    public boolean damaged = false;
    public boolean frozen = false;
    public boolean bossSpawned = false;
    public boolean armed = false;
    public boolean pendingReturn = false;
    public boolean bonusOn = false;
    public boolean paused = false;
    public boolean nearEnd = false;
    public boolean gameOver = false;
    public boolean finished = false;
    public boolean endReached = false;
    public boolean ended = false;
    public boolean bonusTaken = false;
    public boolean levelIntro = false;
    public boolean fullInit = true;
    /**
     * Only flags[3] is read here, as the condition for trigger 2 in level -2.
     */
    boolean[] flags = {false, false, false, false};

    //Dimensions of the game screen
    public int viewWidth;
    public int viewHeight;

    int counter;
    int coins;
    int[] playerState;
    /**
     * updateTimer refills this to 25 after each expiry, but only while enemyCount is still above
     * zero; the methods here never decrement it.
     */
    int timeLeft = 25;
    /**
     * updateTimer decrements this after each expiry, and a level-6 duel raises it when it ends
     * through seven correct answers.
     */
    int enemyCount = 3;
    int moveMode;
    final int gravity;
    final int limitY;

    //Camera position and boundaries
    public int cameraX;
    /**
     * Level 9 tests a 13-pixel band that starts 62 pixels below this value against floorY and the
     * player's y.
     */
    public int cameraY2;
    public int nextIndex;
    public int respawnX;
    /**
     * boundLeft and boundRight are fixed by moveTowardX and by a failed level-6 duel. Several
     * level checks compare boundLeft with mapWidth * 16 - viewWidth, which is the camera x at the
     * right edge of the map.
     */
    int boundLeft;
    int boundRight;
    int floorY;
    int[] spriteSize;
    public int levelType;

    //Level layout read from the map file
    short[][] coinSpawns;
    /**
     * enemySpawns, coinSpawns and layerC each hold one raw {x, y, value} row per map record, in
     * tile units, with no conversion applied.
     */
    short[][] enemySpawns;
    short[][] layerC;
    /**
     * Each row is {type, x px, y px, state, second y px, tick}. A state of -1 marks a platform
     * removed by tickActors; in level 4, types 0 and 1 are stored as -2 and -1 until updateGame
     * adds 2 back.
     */
    short[][] platforms;
    /**
     * Indexed [x][y] in tiles. Every cell starts as -1, and only section -3 records overwrite
     * cells.
     */
    short[][] tileMap;
    int mapWidth;
    int mapHeight;
    /**
     * Read as a long, but it is cast to int or short when the tables are sized.
     */
    long entryCount;
    byte[] levelData;
    boolean ready;
    int attackTimer;
    int moveTimer;
    int spriteWidth;
    /**
     * 17 columns: [0] kind, [1] x px, [2] y px one tile below the record's row, [3] state, [9] a
     * facing flag set to 1 for facing left, [10] a value from levelData or 25, [11] the starting
     * x, [15] 40 for some kinds.
     */
    int[][] enemies2;
    /**
     * 4 columns: {kind, x px, y px + 16, state}. In level 6, a duel's end sets row hitIndex's
     * state to 0 or 100.
     */
    int[][] enemies;
    int[][] playerPos;
    /**
     * Level 9 advances counters[5] over this array's length and sets nearEnd two steps before the
     * end.
     */
    byte[][][] animFrames;
    public final int tileSize2;
    public final int tileBase;
    public final int maxShots;
    public int gameState;
    int[][][] frameData;
    int[] animFrames2;
    Random random;
    public int score;
    int hitIndex;
    int activeEnemy;
    /**
     * [0][i] is {digit 0..9, lock state 0/1/2, hold ticks} for puzzle slot i, and [1][i] is that
     * slot's {x, y} in pixels; level 4 uses four slots.
     */
    int[][][] bullets;
    /**
     * One row per card: {digit 0..9, x, y, state, tick}. State 1 means showing, 2 means expiring,
     * -1 means answered correctly and 0 means done; column 4 is the tick slot passed to
     * tickCounter.
     */
    int[][] cardSlots;
    /**
     * Row 0 holds the candidate x values (centre, quarter and three-quarter of viewWidth), and row
     * 1 holds the same fractions of viewHeight.
     */
    int[][] duelPositions;
    /**
     * Slot i of the level-4 puzzle locks only while bullets[0][i][0] equals targetValues[i].
     */
    int[] targetValues;
    /**
     * Row 0 holds the x of each of the two level-8 markers; row 1 holds 1 while that marker is
     * still armed.
     */
    int[][] cameraPos;

    //Dialog texts
    public String[][] labels;
    public String[][] altMessages;
    /**
     * Holds the current section tag while loadLevel parses; the loop stops at the first tag
     * greater than or equal to -1.
     */
    public int entryType;
    public String[] shortMessages;
    InputStream mapStream;
    /**
     * One byte per dialog trigger, set to 1 once that trigger has fired so it never fires again;
     * later conditions also test pairs of these marks.
     */
    byte[] inventory;

    /**
     * Nulls the image tables and frameData rows, zeros animFrames2[0..1] and drops the duel
     * arrays, then calls System.gc and Thread.yield to give the collector a chance to run.
     * frameData and animFrames2 must be non-null when this is called.
     */
    public void releaseResources() { //free resources
        frameData[0] = null;
        frameData[1] = null;

        backgroundImage = null;
        coinImage = null;

        sprites = null;
        cardImages = null;
        itemImages = null;
        frameImages2 = null;
        frameImages = null;

        animFrames2[0] = 0;
        animFrames2[1] = 0;

        clearDuel();

        System.gc();
        Thread.yield();
    }

    /**
     * When actionTimers[0] is 1, resources are freed before reset runs, so the old images are
     * already unreferenced at that point; any other value only calls loadImages.
     */
    public void advanceOrRestart() {
        if (actionTimers[0] == 1) {
            releaseResources();
            reset();
        } else {
            loadImages();
        }
    }

    public void loadLevel() throws Exception {

        DataInputStream inStream = null;

        // gameState 16 selects end.mid whatever fullInit is; otherwise fullInit selects start.mid,
        // and everything else loads map<levelType>.mid. If getResourceAsStream finds no resource
        // it returns null, and the skip call below then throws NullPointerException out of this
        // method.
        if (!fullInit && gameState != 16) {
            mapStream = getClass().getResourceAsStream("/map" + levelType + ".mid");
        } else if (gameState == 16) {
            mapStream = getClass().getResourceAsStream("/end.mid");
        } else if (fullInit) {
            mapStream = getClass().getResourceAsStream("/start.mid");
        }
        // DataInputStream reads straight from mapStream, so skips on the raw stream and reads
        // through inStream advance the same position.
        inStream = new DataInputStream(mapStream);
        // Header layout: 8 ignored bytes, then a size-mode byte, then 11 more ignored bytes. A
        // mode of 1 means coordinates are single signed bytes, which caps each map side at 127
        // tiles; any other mode means 16-bit shorts.
        mapStream.skip(8);
        byte byteReqd = inStream.readByte();
        mapStream.skip(11);
        short h, w;
        if (byteReqd == 1) {
            w = inStream.readByte();
            h = inStream.readByte();
        } else {
            w = inStream.readShort();
            h = inStream.readShort();
        }
        mapWidth = w;
        mapHeight = h;
        //Initializing array to accept the data from the map file
        tileMap = new short[w][h];
        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                // -1 marks an empty cell, because only section -3 records fill tiles in.
                tileMap[i][j] = -1;
            }
        }
        short[] rec = new short[3];
        if (byteReqd == 1) {
            entryType = inStream.readByte();
        } else {
            entryType = inStream.readShort();
        }
        // Each section is a negative tag, a long count, then count records of (x, y, value). x and
        // y follow the size mode, while value is always a single byte.
        while (entryType < -1) {
            // read the number of entries in this paragraph
            entryCount = inStream.readLong();
            // platforms is only allocated when it is still null, so a table left from an earlier
            // load is reused. Section -3 allocates nothing, and a count of 0 allocates nothing and
            // reads no records.
            if (entryCount != 0 && entryType == -4 && null == platforms) {
                platforms = new short[(int) entryCount][6];
            } else if (entryCount != 0 && entryType == -5) {
                enemies2 = new int[(int) entryCount][17];
            } else if (entryCount != 0 && entryType == -6) {
                enemies = new int[(int) entryCount][4];
            } else if (entryCount != 0 && entryType == -2) {
                coinSpawns = new short[(short) entryCount][3];
            } else if (entryCount != 0 && entryType == -7) {
                enemySpawns = new short[(short) entryCount][3];
            } else if (entryCount != 0 && entryType == -8) {
                layerC = new short[(short) entryCount][3];
            }

            for (int i = 0; i < entryCount; i++) {
                if (byteReqd == 1) {
                    rec[0] = (short) inStream.readByte();
                    rec[1] = (short) inStream.readByte();
                } else {
                    rec[0] = inStream.readShort();
                    rec[1] = inStream.readShort();
                }
                rec[2] = (short) inStream.readByte();
               
                if (entryType == -2) {
                    for (int j = 0; j < 3; j++) {
                        coinSpawns[i][j] = rec[j];
                    }
                }
                else if (entryType == -3) //tile values
                {
                    tileMap[rec[0]][rec[1]] = rec[2];
                } 
                    else if (entryType == -7) {
                        for (int j = 0; j < 3; j++) {
                            enemySpawns[i][j] = rec[j];
                        }
                    } else if (entryType == -8) {
                        for (int j = 0; j < 3; j++) {
                            layerC[i][j] = rec[j];
                        }
                    } else if (entryType == -4) //platforms
                {
                    // Coordinates are converted to pixels (×16). For example, a record (3, 5, 1)
                    // in level 4 becomes type -1, x 48, y 80, and second y 144 (80 plus 4 tiles).
                    platforms[i][0] = rec[2];
                    platforms[i][1] = (short) (rec[0] * 16);
                    platforms[i][2] = (short) (rec[1] * 16);
                    platforms[i][4] = platforms[i][2];
                    if (levelType == 4) {
                        if (platforms[i][0] == 0 || platforms[i][0] == 1) {
                            platforms[i][0] -= 2;
                            platforms[i][4] += 4 * 16;
                        }
                    }
                } else if (entryType == -5) //enemies
                {
                    enemies2[i][0] = rec[2];

                    enemies2[i][1] = rec[0] * 16;
                    // The y is stored one tile (16 px) below the record's row. For example, row 5
                    // gives 96.
                    enemies2[i][2] = rec[1] * 16 + 16;
                    enemies2[i][3] = 1;
                    //keep the starting x position
                    enemies2[i][11] = enemies2[i][1];
                    // The kind remaps run in sequence on the changed value: 3 becomes 2, and 4
                    // becomes 1, before the 5..8 shift. Kinds produced by the shift (3..6) are
                    // therefore never remapped a second time, and 9 can only come straight from
                    // the file.
                    if (enemies2[i][0] == 3)
                    {
                        enemies2[i][0] = 2;
                        enemies2[i][3] = 8;
                    }
                    if (enemies2[i][0] == 4)
                    {
                        enemies2[i][0] = 1;
                        enemies2[i][3] = 17;
                        enemies2[i][9] = 1;
                    }
                    // Original kinds 5..8 become 3..6, and only the one that becomes 6 (originally
                    // 8) skips the 40 in column 15. In level 8, the flag is set only for the kind
                    // now equal to 4, which is originally 6.
                    if (enemies2[i][0] >= 5 && enemies2[i][0] <= 8) {
                        enemies2[i][0] -= 2;
                        if (enemies2[i][0] != 6) {
                            enemies2[i][15] = 40;
                        }

                        if (levelType == 11) {
                            enemies2[i][3] = -1;
                            enemies2[i][1] += 16;
                        } else if (levelType == 13 || levelType == 9) {
                            enemies2[i][3] = -1;
                        }

                        if (levelType == 8 && enemies2[i][0] == 4) {
                            enemies2[i][9] = 1;
                        }
                    }
                    if (enemies2[i][0] == 9) {
                        enemies2[i][0] = -2;
                        enemies2[i][10] = 25;
                        if (fullInit) {
                            enemies2[i][3] = -1;
                        }
                        if (gameState == 16) {
                            enemies2[i][8] = 1;
                        }
                    }
                    // Original kind 4 has already been turned into 1, so this only matches the
                    // shifted kind 4, which is originally 6.
                    if (levelType == 6 && enemies2[i][0] == 4) {
                        enemies2[i][3] = -1;
                    }

                    if (enemies2[i][0] != -2) {
                        // Kind -2 keeps the 25 set above; every other kind indexes levelData by
                        // its remapped kind.
                        enemies2[i][10] = levelData[enemies2[i][0]];
                    }
                    // && binds tighter than ||. So: level -1 without fullInit affects every record
                    // except indexes 2 and 4; level -2 affects record 0 only; level 0 without
                    // fullInit affects records 0, 2, 3 and 4. Here i is the record's position
                    // within section -5.
                    if (levelType == -1 && !fullInit && i != 2 && i != 4
                            || levelType == -2 && i == 0
                            || levelType == 0 && !fullInit && (i == 0 || i == 2 || i == 3 || i == 4)) {
                        //facing left
                        enemies2[i][9] = 1;
                        enemies2[i][3] = 70;
                        if (levelType == 0 && i == 3)
                        {
                            enemies2[i][3] = 71;
                        }
                    }
                } else if (entryType == -6)
                {
                    enemies[i][0] = rec[2];
                    enemies[i][1] = rec[0] * 16;
                    enemies[i][2] = rec[1] * 16 + 16;
                    enemies[i][3] = 1;
                }

            }
            // The next tag is read after every section, and a value of -1 or higher ends the loop,
            // acting as the terminator.
            if (byteReqd == 1) {
                entryType = inStream.readByte();
            } else {
                entryType = inStream.readShort();
            }
        }
        inStream.close();
        mapStream = null;

    }

    public void drawImage(Image[] frameImage, int a, int b, int c, int d, long e) {

        // Passes all arguments to audio.playAnimation unchanged, then gives the collector and
        // other threads a chance to run.
        audio.playAnimation(frameImage, a, b, c, d, e);
        System.gc();
        Thread.yield();
    }

    /**
     * Keeps array[num] in the range 0..numSeq inclusive. For example, with numSeq 3 the values go
     * 2, 3, 0.
     */
    public void cycleIndex(int[] array, int num, int numSeq) {
        array[num]++;
        if (array[num] > numSeq) {
            array[num] = 0;
        }
    }

    public void updateBossState() {
        // armed is true only while playerState[5] is 3 and playerState[2] is 11 at the same time;
        // any other pair clears it.
        if (playerState[5] == 3 && playerState[2] == 11) {
            armed = true;
        } else {
            armed = false;
        }
    }

    public void updateGame() {
        

        // Level 4 is a four-slot digit puzzle. A player hit raises a slot's digit, and enemy 1
        // crossing a slot lowers it.
        if (levelType == 4) {

            if (approachingTarget && !ended) {

                if (enemies2[1][3] == 11) {
                    if (tickCounter(counters, 4, 18)) {
                        attackTimer = 0;
                    }
                    
                }
                if (attackTimer == 0 && !bossSpawned) {
                    spawnPlayer(boundLeft - 15);
                }

                for (int i = 0; i < 4; i++) {

                    // The player hits a slot when its x, and its y minus 4, fall strictly between
                    // the slot's position minus 2 and plus 8. Clearing damaged makes one hit count
                    // once; 9 wraps to 0. This path does not check the lock state, so it can
                    // unlock a slot.
                    if (playerPos[0][1] > bullets[1][i][0] - 2 && playerPos[0][1] < bullets[1][i][0] + 8
                            && playerPos[0][2] - 4 > bullets[1][i][1] - 2 && playerPos[0][2] - 4 < bullets[1][i][1] + 8
                            && damaged) {
                        bullets[0][i][0]++;
                        if (bullets[0][i][0] > 9) {
                            bullets[0][i][0] = 0;
                        }
                        damaged = false;

                    }
                    // Enemy 1's centre must be within 3 px to the right of the slot's x. The slot
                    // must not be locked, and enemy 1's column 10 must be above 0. The digit is
                    // clamped at 0 rather than wrapping.
                    if (enemies2[1][1] + spriteWidth / 2 > bullets[1][i][0] && enemies2[1][1] + spriteWidth / 2 < bullets[1][i][0] + 3
                            && bullets[0][i][1] != 2 && enemies2[1][10] > 0) {
                        bullets[0][i][0]--;
                        if (bullets[0][i][0] < 0) {
                            bullets[0][i][0] = 0;
                        }

                    }

                    // A slot must hold its target digit for 89 calls in a row, since the count
                    // goes past 88, before it locks at 2. Any mismatch drops it back to 0 and
                    // resets the count.
                    if (bullets[0][i][0] == targetValues[i] && bullets[0][i][1] != 2) {
                        bullets[0][i][1] = 1;
                    } else if (bullets[0][i][0] != targetValues[i]) {
                        bullets[0][i][1] = 0;
                        bullets[0][i][2] = 0;
                    }
                    if (bullets[0][i][1] == 1) {
                        bullets[0][i][2]++;
                        if (bullets[0][i][2] > 88)
                        {
                            bullets[0][i][2] = 0;
                            bullets[0][i][1] = 2;
                        }
                    }
                }

                // Once all four slots are locked, enemy 1's column 10 is zeroed, which also stops
                // the decrement path. If the last platform is already removed, advanceFrame is
                // called.
                if (bullets[0][0][1] == 2 && bullets[0][1][1] == 2 && bullets[0][2][1] == 2 && bullets[0][3][1] == 2) {
                    bossSpawned = true;
                    bossActive = true;
                    enemies2[1][10] = 0;
                    tickActors();
                    if (platforms[platforms.length - 1][3] == -1) {
                        advanceFrame();
                    }
                }

                // Runs once another path has cleared bossActive after the puzzle is solved. Adding
                // 2 turns the level-4 types -2 and -1 back into 0 and 1.
                if (!bossActive && bossSpawned) {
                    resetScroll();
                    tracking = false;
                    cameraX = nextIndex;
                    approachingTarget = false;
                    //Restore platforms to their original types
                    for (int i = 0; i < platforms.length; i++) {
                        if (platforms[i][0] < 0) {
                            platforms[i][0] += 2;
                        }
                    }
                }

            }

        }

        if (levelType == 6 && bossSpawned && !ended) {

            //Initialize the random number cards
            if (null == cardSlots) {

                // With viewWidth 240, the x candidates are 120, 60 and 180.
                duelPositions = new int[][]{{viewWidth / 2, viewWidth / 4, viewWidth / 4 * 3}, {viewHeight / 2, viewHeight / 4, viewHeight / 4 * 3}};

                // The first card gets a random digit from 0 to 9, a random x, the vertical centre
                // and state 1; the second row stays empty until the first card's timer ends.
                cardSlots = new int[][]{{Math.abs(random.nextInt()) % 10, duelPositions[0][Math.abs(random.nextInt()) % 3], viewHeight / 2, 1, 0}, {0, 0, 0, 0, 0}};

            }

            for (int i = 0; i < 2; i++) {

                // When a showing card's timer ends, the other card is dealt with a new digit, a
                // new y and an x that differs from this card's, and this card moves to expiring.
                if (cardSlots[i][3] == 1 && tickCounter(cardSlots[i], 4, 12)) {
                    cardSlots[(i == 0 ? 1 : 0)][0] = Math.abs(random.nextInt()) % 10;
                    //pick a random position for the other card, different from this card's
                    cardSlots[(i == 0 ? 1 : 0)][1] = duelPositions[0][Math.abs(random.nextInt()) % 3];
                    while (cardSlots[0][1] == cardSlots[1][1]) {
                        cardSlots[(i == 0 ? 1 : 0)][1] = duelPositions[0][Math.abs(random.nextInt()) % 3];
                    }

                    cardSlots[(i == 0 ? 1 : 0)][2] = duelPositions[1][Math.abs(random.nextInt()) % 3];
                    cardSlots[(i == 0 ? 1 : 0)][3] = 1;
                    cardSlots[i][3] = 2;

                } else if (cardSlots[i][3] == 2 && tickCounter(cardSlots[i], 4, 7)) {
                    cardSlots[i][3] = 0;
                    bonusOn = true;
                    clearDuel();
                    //stop the loop, the cards are gone
                    i = 2;
                } else if (cardSlots[i][3] == -1 && tickCounter(cardSlots[i], 4, 5)) {
                    cardSlots[i][3] = 0;
                    counters[7]++;
                }
            }

            if (bonusOn == false) {

                // Only the card with the higher state is checked against the key; with equal
                // states, neither card is checked.
                if (cardSlots[0][3] > cardSlots[1][3]) {
                    checkKeyAnswer(0);
                }//check each answer
                else if (cardSlots[0][3] < cardSlots[1][3]) {
                    checkKeyAnswer(1);
                }

                // The bonusOn test comes first so a round ended by checkKeyAnswer, which nulls
                // cardSlots, is not indexed again. Both cards at 0 clears the duel, so the next
                // call deals a fresh first card.
                if (bonusOn == false && cardSlots[0][3] == 0 && cardSlots[1][3] == 0) {
                    clearDuel();
                }

            }
            // bonusOn marks a wrong key or an expired card; more than 6 correct answers is the
            // other way out. A failure locks the bounds to the current view and moves the hidden
            // enemy at the same x as enemies[hitIndex] to the right edge as activeEnemy.
            if (bonusOn == true || counters[7] > 6) {
                if (bonusOn == true) {
                    approachingTarget = true;
                    bonusOn = false;
                    boundLeft = cameraX;
                    boundRight = boundLeft + viewWidth;
                    for (int i = 0; i < enemies2.length; i++) {
                        if (enemies2[i][1] == enemies[hitIndex][1]
                                && enemies2[i][3] == -1) {
                            enemies2[i][3] = 1;
                            enemies2[i][1] = boundRight;
                            activeEnemy = i;
                        }
                    }
                    enemies[hitIndex][3] = 0;

                } else {
                    for (int i = 0; i < enemies2.length; i++) {
                        if (enemies2[i][1] == enemies[hitIndex][1]
                                && enemies2[i][3] == -1) {
                            enemies2[i][3] = 11;
                        }
                    }
                    enemyCount++;

                    enemies[hitIndex][3] = 100;

                }

                counters[6]++;
                canTrigger = false;
                bossSpawned = false;
                bossActive = false;
                counters[7] = 0;

                clearDuel();

            }
            // Cleared on every level-6 duel call, so one key press is checked in only one call.
            keyPressed = false;
        }

        // For example, with mapWidth 100 and viewWidth 240, level 6 qualifies while boundLeft is
        // below 1280, and the inner test needs boundLeft below 1328.
        if ((levelType == 6 && boundLeft < mapWidth * 16 - viewWidth - 5 * 16 || levelType == 9 || levelType == 13)
                && approachingTarget) {
            if (boundLeft < mapWidth * 16 - viewWidth - 2 * 16) {

                if (enemies2[activeEnemy][3] == 10) {
                    bossActive = true;
                }

                if (enemies2[activeEnemy][3] == 11) {
                    resetScroll();
                    scrollToPlayer();
                }
            }

        }

        // Runs only once the view is locked exactly at the right edge of the map.
        if (levelType == 9 && approachingTarget && boundLeft == (mapWidth * 16) - viewWidth && !dead2) {

            if (!bossSpawned) {
                counters[5]++;

                if (counters[5] == animFrames.length - 2)
                {
                    nearEnd = true;
                }

                if (counters[5] >= animFrames.length) {
                    counters[5] = animFrames.length - 1;

                    // This deals damage only when the 13-px band starting 62 px below cameraY2
                    // reaches past floorY and starts above the player's y.
                    if ((62 + cameraY2 + 13 > floorY) && (62 + cameraY2 < playerState[1])) {
                        damagePlayer(6);
                    }

                    // The wait passed to tickCounter is one less than the number of tiles across
                    // the view, for example 14 when viewWidth is 240.
                    if (tickCounter(counters, 8, viewWidth / 16 - 1)) {
                        bossSpawned = true;
                        counters[5] = 0;
                        if (enemies2[enemies2.length - 1][3] != 0) {
                            enemies2[enemies2.length - 1][10] = 0;
                        }
                    }
                }
            } else {
                tickActors();
                counters[5]++;
                // After the boss appears, more than 6 calls must pass, and the player must be on
                // the ground, before bossActive and frozen are set.
                if (counters[5] > 6 && !airborne) {
                    bossActive = true;
                    frozen = true;
                }
            }

            updateScroll();

        }

        if (levelType == 8) {
            if (!approachingTarget) {
                for (int i = 0; i < 2; i++) {
                    // A marker fires when cameraX passes its x minus 1.5 view widths; for example,
                    // a marker at 2000 with viewWidth 240 fires once cameraX exceeds 1640.
                    // Disarming the marker stops it from firing twice, and bonusTaken makes only
                    // the first marker open a dialog.
                    if (cameraX > cameraPos[0][i] - viewWidth * 3 / 2 && cameraPos[1][i] == 1
                            && !airborne) {
                        approachingTarget = true;
                        cameraPos[1][i] = 0;
                        respawnX = cameraPos[0][i];
                        if (!bonusTaken) {
                            ended = true;
                            bonusTaken = true;
                        }
                    }
                }
                // No approach is active, so nothing below needs to run.
                return;
            }

            if (!paused) {
                moveTowardX(respawnX);
            }
            // bossActive is set just before scrollToPlayer, so it ends up false only in the call
            // where the camera settles on the player, and that ends the pause.
            if (paused) {
                resetScroll();
                bossActive = true;
                scrollToPlayer();
                if (!bossActive) {
                    paused = false;
                }
            }

        }

    }

    /**
     * Moves the camera 8 px toward centring on playerState[0] + 16, and snaps to the exact spot
     * when a step passes it. For example, with viewWidth 240 and player x 500, the goal is cameraX
     * 396, so from 410 the steps are 402, then 394, which snaps to 396. A camera already exactly
     * centred takes the second branch and finishes in one call.
     */
    public void scrollToPlayer() {
        if ((cameraX + viewWidth / 2) > playerState[0] + 16) {
            cameraX -= 8; //scroll to the left
            if ((cameraX + viewWidth / 2) < playerState[0] + 16) {
                cameraX = playerState[0] + 16 - viewWidth / 2;
                approachingTarget = false;
                bossActive = false;

            }
        } else if ((cameraX + viewWidth / 2) <= playerState[0] + 16) {
            cameraX += 8;
            if ((cameraX + viewWidth / 2) > playerState[0] + 16) {
                cameraX = playerState[0] + 16 - viewWidth / 2;
                approachingTarget = false;
                bossActive = false;
            }
        }
    }

    /**
     * Moves right 8 px per call until the view's right edge reaches target, then pins the bounds
     * to the last view. For example, target 2000 with viewWidth 240 settles at 1760. A camera
     * already past that point snaps back on the first call.
     */
    public void moveTowardX(int target) {

        cameraX += 8;
        if (cameraX >= target - viewWidth) {
            cameraX = target - viewWidth;
            boundLeft = cameraX;
            this.boundRight = target;
        }
    }

    /**
     * Nulling cardSlots makes the next level-6 update with bossSpawned deal a new first card.
     */
    public void clearDuel() {

        cardSlots = null;
        duelPositions = null;

    }

    /**
     * The digit is read as digitKey - 48, so key codes for '0' to '9' map to 0 to 9. A right
     * answer resets the card's tick so its -1 linger starts from zero; a wrong one ends the round
     * as a failure. keyPressed is not cleared here.
     */
    public void checkKeyAnswer(int match) //match is the index of the card
    {
        if (keyPressed && cardSlots[match][3] != 0) {
            if ((digitKey - 48) == cardSlots[match][0]) {
                cardSlots[match][3] = -1;
                cardSlots[match][4] = 0;

            }
            else {
                bonusOn = true;
                clearDuel();

            }

        }

    }

    /**
     * A platform needs 6 calls, since the tick goes past 5, with bossSpawned set and state 0,
     * before it reaches -1. Types 0 and 1, and the negative level-4 types, are never counted.
     */
    public void tickActors() {
        /*
         * Counts down the marked platforms before removing them
         */
        for (int i = 0; i < platforms.length; i++) {
            if (bossSpawned && platforms[i][0] > 1
                    && platforms[i][3] == 0) {
                platforms[i][5]++;
                if (platforms[i][5] > 5) {
                    platforms[i][5] = 0;
                    platforms[i][3] = -1;
                }
            }
        }
    }

    public void updateTimer() {
        // This only reacts to timeLeft; it never decrements it. The first call after expiry sets
        // playerState[2] to 9, and the 21st call takes one from enemyCount, then restarts the
        // count at 0. When enemyCount stays above 0, the timer is refilled and a mode-1 player is
        // reset to mode 0.
        if (timeLeft <= 0) {
            counters[4]++;
            if (counters[4] == 1) {
                playerState[2] = 9;
            }
            if (counters[4] > 20) {
                enemyCount--;
                if (enemyCount > 0) {
                    timeLeft = 25;
                    if (playerState[5] == 1) {
                        playerState[5] = 0;
                        playerState[6] = 0;
                        actionTimers[2] = 0;
                        moveMode = 0;
                    }
                    playerState[2] = 0;
                    bombActive = true;
                }

                counters[4] = 0;
            }
        }
    }

    public void enterMenu() {
        // Only the mode fields are set; no level data is freed or reloaded here.
        levelType = 0;
        gameState = 4;
        audio.clear();
    }

    public void enterGameOver() {
        // keyPressed is cleared so a press from play does not carry into the game-over state.
        keyPressed = false;
        gameOver = true;
        gameState = 8;
        audio.pause();
    }

    public void checkTriggers() {
        // Triggers are checked only in levels 0 and below. Each call fires at most one trigger,
        // the first unfired index whose condition holds, and setting i to the array length ends
        // the loop.
        if (levelType <= 0) {

            //This loop activates triggers based upon player position in levels
            for (int i = 0; i < inventory.length; i++) {
                //Triggers auto-dialogs
                if (!ended && levelType == -1 && inventory[i] == 0) {
                    // && binds tighter than ||, so triggers 1, 3 and 5 all also need
                    // approachingTarget. Triggers 6 and 7 wait for camera stages 3 and 4.
                    if ((i == 0 && playerState[0] >= 0) || ((i == 1) || (i == 3 && playerState[0] > 544) || (i == 5 && playerState[0] > 944)) && approachingTarget || (i == 2 && playerState[5] == 2)
                            || (i == 4 && playerState[5] == 3) || (i == 6 && counters[20] == 3)
                            || (i == 7 && counters[20] == 4)) {
                        ended = true;
                        inventory[i] = 1;
                        if (i == 4) {
                            approachingTarget = false;
                            resetScroll();
                        }
                        i = inventory.length;
                    }

                } else if (!ended && levelType == 0 && inventory[i] == 0) {
                    // Triggers 0, 4 and 7 need approachingTarget. Triggers 1, 5 and 8 also set
                    // playerState[6] to 30 when they fire.
                    if (((i == 0 || (i == 4 && playerState[0] > 312) || (i == 7 && playerState[0] > 1392)) && approachingTarget) || (i == 1 && playerState[5] == 2) || (i == 2 && playerState[5] == 1) || (i == 3 && playerState[0] > 312) || (i == 5 && playerState[5] == 4)
                            || (i == 6 && playerState[5] == 1 && coins == 4) || (i == 8 && playerState[5] == 3)
                            || (i == 9 && playerState[5] == 1 && coins == 3) || (i == 10 && playerState[0] >= 1760)) {
                        ended = true;
                        bossActive = false;
                        inventory[i] = 1;

                        if (i == 1 || i == 5 || i == 8) {

                            playerState[6] = 30;
                        }
                        i = inventory.length;
                    }

                } else if (!ended && levelType == -2 && inventory[i] == 0) {
                    // For booleans, & gives the same result as &&, so trigger 4 just needs x above
                    // 288 on the ground. Trigger 8 waits for trigger 7 and must not follow trigger
                    // 9.
                    if ((i == 0 && playerState[0] >= 0) || (i == 1 && playerState[0] > 112)
                            || (i == 2 && flags[3]) || (i == 3 && playerState[0] > 208 && playerState[1] <= 51 && !airborne)
                            || (i == 4 && playerState[0] > 288 & !airborne) || (i == 5 && canTrigger && !airborne)
                            || (i == 6 && approachingTarget) || (i == 7 && dead2)
                            || (i == 8 && !dead2 && playerState[5] == 0 && inventory[7] == 1 && inventory[9] != 1)
                            || (i == 9 && playerState[5] == 2) || (i == 10 && playerState[0] > 624 && !approachingTarget)
                            || (i == 11 && canTrigger && !airborne && playerState[0] > 624) || (i == 12 && !airborne && playerState[0] > 880)) {
                        ended = true;
                        inventory[i] = 1;

                        // Only level -2 sets the label index straight from the trigger; other
                        // levels rely on the +1 step when a dialog closes.
                        counters[10] = i; //locate the index of current message label
                        if (i == 9) {
                            approachingTarget = false;
                            resetScroll();
                        }

                        i = inventory.length;
                    }
                }
            }

            // Between the paired triggers 2→3, 6→7 and 9→10, an active approach is stopped;
            // otherwise the camera is moved back toward the player.
            if (levelType == 0 && !ended && ((inventory[2] == 1 && inventory[3] == 0)
                    || (inventory[6] == 1 && inventory[7] == 0) || (inventory[9] == 1 && inventory[10] == 0))) {
                if (approachingTarget) {
                    approachingTarget = false;
                    resetScroll();
                } else {
                    scrollToPlayer();
                }
            }
            // Precedence groups the three position cases together, and all of them need
            // playerState[5] == 1. Only the 1760 case is latched by counters[21]; the other two
            // can fire on every qualifying call.
            if (levelType == 0 && !ended && (inventory[3] == 1 && inventory[4] == 0 && playerState[0] >= 704
                    || inventory[6] == 1 && inventory[7] == 0 && playerState[0] >= 1392
                    || playerState[0] >= 1760 && counters[21] == 0) && playerState[5] == 1) {

                playerState[6] = 0;
                bombActive = true;
                actionTimers[7] = 0;
                if (playerState[0] >= 1760) {
                    counters[21] = 1;
                }
            }

            // This repeats every call until trigger 0 has fired, keeping the view shifted and
            // playerState[2] at 1.
            if (levelType == 0 && inventory[0] == 0) {
                bossActive = true;
                shiftView(2);
                playerState[2] = 1;
            }

            // A scripted pan for level -1. Stage 0 moves right 4 px per call until x 1392 is
            // centred, which with viewWidth 240 means cameraX 1272. Stage 1 waits on tickCounter
            // slot 21. Stage 2 pans back to the player. Stage 3 releases bossActive and enables
            // trigger 6. The ifs run in sequence, so a stage change can start the next stage in
            // the same call.
            if (levelType == -1 && inventory[5] == 1 && inventory[6] == 0 && !ended && playerState[5] == 4
                    && counters[20] < 3) {
                bossActive = true;
                //scroll right
                if (counters[20] == 0) {
                    if (cameraX < 1392 - viewWidth / 2) {
                        cameraX += 4;
                    } else {
                        counters[20] = 1;
                    }
                }
                //wait before scrolling back
                if (counters[20] == 1) {
                    if (tickCounter(counters, 21, 20)) {
                        counters[20] = 2;
                    }
                }
                if (counters[20] == 2) {
                    if (cameraX > playerState[0] - viewWidth / 2) {
                        cameraX -= 4;
                    } else {
                        counters[20] = 3;
                        bossActive = false;
                    }
                }

            }

            // Once the last enemy's state is 11, the camera pans back to the player, and stage 4
            // enables trigger 7.
            if (levelType == -1 && enemies2[enemies2.length - 1][3] == 11 && counters[20] != 4) {
                bossActive = true;
                tracking = false;
                if (cameraX > playerState[0] - viewWidth / 2) {
                    cameraX -= 4;
                } else {
                    counters[20] = 4;
                    bossActive = false;
                }
            }

            if (levelType == -1 && ((playerState[5] == 2 && inventory[1] == 1)
                    || (playerState[5] == 4 && inventory[5] == 1)) && approachingTarget) {
                approachingTarget = false;
                resetScroll();
            }
        }
        // While the message position is 0, the fade rises to a cap of 10. When the position passes
        // the end of the active list (shortMessages when finished, altMessages[levelType] during a
        // level intro, otherwise labels[counters[10]]), the fade falls to 0 and the dialog closes.
        // This method only resets counters[11], never advances it.
        if (ended) {
            if (counters[11] == 0) {
                counters[9]++;
                if (counters[9] > 10) {
                    counters[9] = 10;
                }

            } else if ((finished) && (counters[11] >= shortMessages.length)
                    || (!levelIntro && !finished && (counters[11] >= labels[counters[10]].length))
                    || (levelIntro && levelType > 0 && counters[11] >= altMessages[levelType].length)) {
                counters[9]--;
                if (counters[9] <= 0) {
                    counters[9] = 0;
                    ended = false;
                    counters[11] = 0;
                    // A normal dialog moves on to the next label. An intro ends instead, and
                    // levels 3 and 11 then hold bossActive.
                    if (!levelIntro) {
                        counters[10]++; //for next message in sequence
                    } else {
                        if (levelType == 3 || levelType == 11) {
                            bossActive = true;
                        }
                        levelIntro = false;
                    }
                    finished = false;
                }

            }
        }

    }
}
