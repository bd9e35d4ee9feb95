/*
 * Holds the shared state of one running game and turns key presses into changes to it, both in
 * menus and during play. onKeyPressed stores the key code in digitKey and raises canRetreat and
 * inputReady. Each tick calls processInput while canRetreat is still set, then updateState.
 * processInput branches on gameState: menu states go to handleMenuInput, which moves the cursor in
 * actionTimers[1] or picks the next gameState, and state 7 moves the player through playerState,
 * the warp cursor in playerPos and the collected flags. updateCamera then clamps cameraX to
 * boundLeft..boundRight and scrolls cameraY2 after the player.
 */
package game.graphics;

import javax.microedition.lcdui.Image;

public class GameWorld
{
    /**
     * Menu handling calls setIndex, fill, begin, end, initLayers, nextFrame and resetState on this
     * object.
     */
    public Renderer audio;
    public boolean paused;
    public boolean gameOver;
    /**
     * Set to 2 or 1 by the first two entries of the state 4 menu. In state 6 it picks whether
     * bestStage or maxStage is the highest cursor index.
     */
    public int damageDivisor;
    /**
     * Index 1 is the menu cursor and index 11 its highest allowed value. Index 0 counts confirm
     * presses in state 18. On key release index 8 is copied into index 18 while attackPressed is
     * set.
     */
    public int[] actionTimers = new int[20];
    public int selectedIndex;
    /**
     * Picks the branch taken by processInput and handleMenuInput. Only state 7 reacts to movement
     * keys. States 4 and 6 step the cursor with left and right, and the other menu states step it
     * with up and down.
     */
    public int gameState;
    /**
     * Set on every key press and cleared on release. Most handled actions clear it at once, so
     * tick runs them once per press. Branches that leave it set, such as walking, repeat on every
     * tick while the key is held.
     */
    public boolean canRetreat;
    public boolean active;
    /**
     * processInput returns at once while this is false. Menu states clear it so that one press
     * moves the cursor exactly one step.
     */
    public boolean inputReady = true;
    int coins;
    /**
     * Only indices 6, 9 and 11 are read or written here.
     */
    public int[] counters = new int[40];
    public boolean approachingTarget;
    /**
     * Code of the key held down, or 0 after release. The values 48 to 57 are the MIDP keypad codes
     * for the digits 0 to 9, and 53 is the 5 key.
     */
    int digitKey = 0;
    /**
     * Each entry is 0 or 1 and picks whether keyLeft or keyRight does a job. Index 0 is confirm,
     * index 1 enters game over and index 2 is back.
     */
    public byte[] keyBindings = new byte[3];
    public boolean airborne;
    public boolean canCancel = true;
    public int keyLeft;
    public int keyRight;
    public int keyFire;
    public int keyUp;
    public int keyDown;
    public int altLeft;
    public int altRight;
    public int keyAux;
    public boolean fading;
    public boolean advancing;
    public boolean dead2;
    public boolean grabRequested;
    public boolean invincible;
    public boolean attackPressed;
    public boolean hitConfirmed;
    public boolean bombActive;
    public boolean canTrigger;
    public boolean bossActive;
    public boolean bossDying;
    public boolean damaged;
    public boolean dead;
    public boolean bossSpawned;
    public boolean canCross;
    public boolean alertFlag;
    public boolean facingRight = true;
    public boolean pendingReturn;
    /**
     * Horizontal scroll of the view in pixels, kept between boundLeft and boundRight - viewWidth
     * by updateCamera.
     */
    public int cameraX;
    /**
     * Top of the view in pixels. Scrolls up or down in steps of 8 or 16 and is never left below 0.
     */
    public int cameraY2;
    /**
     * Copy of cameraX after updateCamera has clamped it.
     */
    public int homeCameraX;
    /**
     * Lowest value cameraY2 may reach while scrolling down. Downward scrolling stops when it gets
     * there.
     */
    public int cameraY;
    /**
     * cameraX saved by startWarp and put back when the warp ends on key 0.
     */
    public int nextIndex;
    /**
     * The x that updateCamera tests against the bounds: the player's x plus 16, or the warp cursor
     * x while bombActive.
     */
    public int lives2;
    public int respawnX;
    
    public int[] frameOffsets = new int[10];

    public final int fixedValue;
    
    /**
     * Built once when level type 4 reaches its target: one group of four zero triples and one
     * group of four points.
     */
    int[][][] bullets;

    int directionCode;
    /**
     * Left and right scroll limits in pixels. updateCamera keeps the whole view between them.
     */
    int boundLeft;
    int boundRight;
    int spriteHeight;
    int mapHeight;
    int attackTimer;
    int mapWidth;
    public int viewWidth;
    /**
     * Player y recorded when an upward scroll starts. Scrolling goes on until the view top is half
     * a view above it.
     */
    int lockedY;
    final int limitY;
    final int limitX;
    int barLeft;
    int barWidth;
    int barResult;
    /**
     * Index 0 is the player's x and 1 its y. Index 2 is the action code. Index 3 is the facing: 1
     * moves x up, 0 moves it down. Index 5 is a mode that changes what the keys do. Index 6 must
     * be 30 for startSpecial.
     */
    int[] playerState;
    /**
     * Row 0 holds the warp cursor: index 1 is its x and index 2 its y.
     */
    int[][] playerPos;
    /**
     * Must be at least 5 for fire to act outside mode 4. decreaseHeat takes it down by 5.
     */
    int comboCount;
    /**
     * Leftmost x the warp cursor may reach. Set by startWarp.
     */
    int enemyBase;
    int floorY;
    /**
     * Rightmost x the warp cursor may reach. Set by startWarp.
     */
    int upperLimit;
    int moveMode;
    int[][] enemies2;
    int counter;
    public int viewHeight;
    int enemyCount = 3;
    public int maxStage;
    public int bestStage;
    public String label;
    public String[] menuItems;
    public boolean canCompleteLevel;
    /**
     * Four flags that change how keys act. Indices 1 and 3 make up and down move the player
     * vertically by 4 pixels. Index 0 is cleared together with index 2 by the down key.
     */
    boolean[] collected = {false, false, false, false};
    public boolean hurtFlash;
    public boolean ended;
    public boolean bonusTaken;
    byte[] scratch;
    public boolean fullInit = true;
    byte[] inventory;
    int selectionMode;
    public boolean bonusFlag;
    public int levelType;
    public int status;

    // Keeps the camera inside the level bounds and follows the player.
    public void updateCamera()
    {
        // Picks which x the edge checks below use: the player's x plus 16, or the warp cursor's x
        // during a warp.
        if(!bombActive)
        {
            lives2 = 16 + playerState[0];
        } else
        {
            lives2 = playerPos[0][1];
        }
        // Runs only in play (state 7) and only until approachingTarget latches, for level types 3,
        // 4, 6, 9, 11 and 13, some of them only outside a warp or off the ground. The branch at
        // 139 sits inside this test, so it runs only in the call that sets the latch.
        if((levelType == 3 || levelType == 11 && !bombActive || levelType == 4 || levelType == 6 && !airborne || levelType == 9 && !bombActive || levelType == 13 && !bombActive) && !approachingTarget && gameState == 7)
        {
            // The horizontal test is one of three. For 3 and 11 without canCross, and for 9 and
            // 13, the camera must reach the last full view (mapWidth * 16 - viewWidth, e.g. 40
            // tiles and 176 wide gives 464). Type 6 triggers 80 pixels sooner while counters[6] <
            // 3. Type 4 triggers within one and a half views of the end until a boss spawns. The
            // vertical test asks for the bottom of the map, or for type 6 the top (cameraY2 <= 240
            // - viewHeight).
            if((cameraX >= mapWidth * 16 - viewWidth && ((levelType == 3 || levelType == 11) && !canCross || levelType == 9 || levelType == 13) || levelType == 6 && counters[6] < 3 && !bombActive && cameraX >= (mapWidth * 16 - viewWidth) - 80 || cameraX >= (mapWidth * 16 - (3 * viewWidth) / 2) && levelType == 4 && !bossSpawned) && (cameraY2 >= mapHeight * 16 - viewHeight && levelType != 6 || cameraY2 <= 240 - viewHeight && levelType == 6))
            {
                approachingTarget = true;
                bonusFlag = false;
                if(levelType == 11)
                {
                    // Only the last row of enemies2 is changed for level type 11.
                    enemies2[enemies2.length - 1][3] = 20;
                } else
                if(levelType == 13)
                {
                    // Every enemy whose type field is 6 gets field 3 set to 2 and is raised 16
                    // pixels. Any such enemy also sets bossActive.
                    for(int i = 0; i < enemies2.length; i++)
                        if(enemies2[i][0] == 6)
                        {
                            enemies2[i][3] = 2;
                            enemies2[i][1] -= 16;
                            bossActive = true;
                        }

                }
            }
            if(approachingTarget)
            {
                if(levelType == 3 || levelType == 11 || levelType == 6 || levelType == 9 || levelType == 13)
                {
                    // Passes the map's right edge in pixels, with tiles 16 pixels wide. Type 6
                    // stops 80 pixels short of it.
                    if(levelType != 6)
                        setCameraBounds(mapWidth * 16);
                    else
                        setCameraBounds(mapWidth * 16 - 80);
                    // Lets the camera for level type 13 move back 32 pixels from the last full
                    // view.
                    if(levelType == 13)
                        boundLeft = mapWidth * 16 - viewWidth - 32;
                    if(levelType == 6)
                        spawnEnemies();
                } else
                if(levelType == 4)
                {
                    setCameraBounds(mapWidth * 16 - viewWidth / 2);
                    // The points in the second group share x = boundLeft + 90 and sit 60, 45, 75
                    // and 30 pixels above the view bottom. boundLeft is read after setCameraBounds
                    // has run.
                    bullets = (new int[][][] {
                        new int[][] {
                            new int[] {
                                0, 0, 0
                            }, new int[] {
                                0, 0, 0
                            }, new int[] {
                                0, 0, 0
                            }, new int[] {
                                0, 0, 0
                            }
                        }, new int[][] {
                            new int[] {
                                (boundLeft + 90), (cameraY2 + viewHeight) - 60
                            }, new int[] {
                                (boundLeft + 90), (cameraY2 + viewHeight) - 45
                            }, new int[] {
                                (boundLeft + 90), (cameraY2 + viewHeight) - 75
                            }, new int[] {
                                (boundLeft + 90), (cameraY2 + viewHeight) - 30
                            }
                        }
                    });
                }
            }
        }
        // Clamps to the bounds first. Then it snaps to an edge when the tracked x lies within half
        // a view of it and the player faces that way or is warping. Example: boundLeft 0,
        // viewWidth 176, facing 1 and lives2 80 gives 80 < 88, so cameraX becomes 0.
        if(cameraX < boundLeft)
            cameraX = boundLeft;
        else
        if(cameraX > boundRight - viewWidth)
            cameraX = boundRight - viewWidth;
        else
        if((playerState[3] == 1 || bombActive) && lives2 < boundLeft + viewWidth / 2)
            cameraX = boundLeft;
        else
        if((playerState[3] == 0 || bombActive) && lives2 > boundRight - viewWidth / 2)
            cameraX = boundRight - viewWidth;
        homeCameraX = cameraX;
        // After level type 6 reaches its target and its left bound sits at the last full view, the
        // view climbs 8 pixels per call until its top reaches 176 - viewHeight.
        if(approachingTarget && levelType == 6 && boundLeft == mapWidth * 16 - viewWidth)
        {
            cameraY2 -= 8;
            if(cameraY2 < 176 - viewHeight)
                cameraY2 = 176 - viewHeight;
        }
        // Vertical follow runs before any target is reached. After that it runs only outside level
        // type 6, once boundLeft lies within 32 pixels of the last full view.
        if(!approachingTarget || levelType != 6 && boundLeft >= (mapWidth * 16 - viewWidth) - 32)
        {
            // floorY is the largest value cameraY2 may keep here.
            if(floorY < cameraY2)
                cameraY2 = floorY;
            // A grounded player above the middle of the view starts an upward scroll, and lockedY
            // records the target.
            if(playerState[1] < cameraY2 + viewHeight / 2 && !airborne && !advancing && !fading)
            {
                fading = true;
                lockedY = playerState[1];
            } else
            if(playerState[1] > cameraY2 + viewHeight - 32 && cameraY != cameraY2 && (airborne && !canCancel || collected[1] || collected[3] || !airborne))
            {
                fading = false;
                advancing = true;
            }
            // A cancellable jump stops the downward scroll.
            if(airborne && canCancel && advancing)
                advancing = false;
            if(fading)
            {
                // Scrolls up 8 pixels per call. It stops once lockedY is half a view below the
                // top, or once the player leaves the ground.
                cameraY2 -= 8;
                if(lockedY - cameraY2 >= viewHeight / 2 || airborne)
                    fading = false;
            } else
            if(advancing)
            {
                // With climbing flags 1 or 3 the view moves down at half speed: 8 pixels instead
                // of 16.
                if(collected[1] || collected[3])
                    cameraY2 += 8;
                else
                    cameraY2 += 16;
                // Avoids passing the player: it snaps the view so the player is centred, and ends
                // the scroll when the player is on the ground.
                if(playerState[1] < cameraY2 + viewHeight / 2)
                {
                	cameraY2 = playerState[1] - viewHeight / 2;
                	if(!airborne)
                    	advancing = false;
                }
                // cameraY is the lowest the view may go. Reaching it ends the scroll.
                if(cameraY2 > cameraY)
                {
                    cameraY2 = cameraY;
                    advancing = false;
                }
                // A grounded player ends the scroll while the view top is still more than half a
                // view above cameraY.
                if(!airborne && cameraY - cameraY2 > viewHeight / 2)
                    advancing = false;
            }
        }
        // Earlier steps can push cameraY2 above the map, so it is clamped back to 0 here.
        if(cameraY2 < 0)
            cameraY2 = 0;
    }
    public void onEnter()
    {

    }

    public void onExit()
    {

    }
    /**
     * Returns null when the image cannot be loaded and prints the path, so callers must check for
     * null.
     */
    public Image loadImage(String path)
    {
        Image image;
        try
        {
            image = Image.createImage(path);
        }
        catch(Exception _ex)
        {
            System.out.println(String.valueOf(String.valueOf(path)).concat("  装载错误！"));
            return null;
        }
        return image;
    }

    // Moves the menu cursor, or confirms or leaves the current menu.
    public void handleMenuInput()
    {
        // Sets the highest cursor index for this menu. Stage select uses bestStage or maxStage.
        // List menus use the last index of menuItems, which must not be null in states 4, 8, 10
        // and 15.
        if(gameState == 6)
        {
            if(damageDivisor == 1)
                actionTimers[11] = bestStage;
            else
                actionTimers[11] = maxStage;
        } else
        if(gameState == 8 || gameState == 15 || gameState == 10 || gameState == 4)
            actionTimers[11] = menuItems.length - 1;
        // In states 11, 12, 13 and 20, down passes a different value per state to audio.setIndex.
        // These tests are not part of the else chain below, so the same press also moves the
        // cursor.
        if((digitKey == 56 || digitKey == keyDown) && (gameState == 11 || gameState == 20 || gameState == 13 || gameState == 12))
        {
            if(gameState == 20)
                audio.setIndex(1);
            else
            if(gameState == 11)
                audio.setIndex(0);
            else
            if(gameState == 12)
                audio.setIndex(-1);
            else
            if(gameState == 13)
                audio.setIndex(-2);
        }
        if((digitKey == 50 || digitKey == keyUp) && (gameState == 11 || gameState == 20 || gameState == 13 || gameState == 12))
            audio.fill();
        // Next entry: right in states 4 and 6, down elsewhere. Index 5 is skipped (4 goes to 6).
        // Past the limit it wraps to 0, or to -2 in stage select. Example: limit 7 and cursor 7
        // gives 8, which wraps to 0.
        if((digitKey == 54 || digitKey == altRight) && (gameState == 4 || gameState == 6) || (digitKey == 56 || digitKey == keyDown) && gameState != 4 && gameState != 6)
        {
            actionTimers[1]++;
            if(actionTimers[1] == 5)
                actionTimers[1] = 6;
            if(actionTimers[1] > actionTimers[11])
            {
                actionTimers[1] = 0;
                if(gameState == 6)
                    actionTimers[1] = -2;
            }
        } else
        if((digitKey == 52 || digitKey == altLeft) && (gameState == 4 || gameState == 6) || (digitKey == 50 || digitKey == keyUp) && gameState != 4 && gameState != 6)
        {
            // Previous entry, skipping 5 (6 goes to 4). Below 0, or below -2 in stage select, it
            // wraps to the limit.
            actionTimers[1]--;
            if(actionTimers[1] == 5)
                actionTimers[1] = 4;
            if(actionTimers[1] < 0 && gameState != 6 || actionTimers[1] < -2 && gameState == 6)
                actionTimers[1] = actionTimers[11];
        } else
        if(digitKey == keyLeft && keyBindings[0] == 0 || digitKey == keyRight && keyBindings[0] == 1 || digitKey == keyFire || digitKey == 53)
        {
            // menuItems is dropped on every confirm. Whichever state comes next must hold a new
            // list before it reaches the length read at the top.
            menuItems = null;
            if(gameState == 4)
            {
                // Entry 0 starts a game, and so does entry 1 when selectionMode is 1. Other
                // entries jump to state 8 + index: entry 3 gives 11, and entry 6 gives 14, which
                // also calls initLayers. State 13 cannot be reached this way because the cursor
                // never rests on 5.
                if(actionTimers[1] != 0 && (actionTimers[1] != 1 || selectionMode != 1))
                {
                    audio.end();
                    gameState = 8 + actionTimers[1];
                    audio.begin();
                    if(gameState == 14)
                        audio.initLayers();
                } else
                {
                    // Entry 1 sets damageDivisor to 2 and entry 0 sets it to 1. Then the game
                    // restarts in state 2 with full init, a reset timer and enemyCount back to 3.
                    if(actionTimers[1] == 1)
                        damageDivisor = 2;
                    else
                        damageDivisor = 1;
                    gameState = 2;
                    fullInit = true;
                    resetTimer();
                    enemyCount = 3;
                }
            } else
            if(gameState == 10)
            {
                // Entry 0 gives selectedIndex 1 and any other entry gives 0. It then returns to
                // the menu, or to state 8 after game over.
                if(actionTimers[1] == 0)
                    selectedIndex = 1;
                else
                    selectedIndex = 0;
                if(!gameOver)
                    enterMenu();
                else
                {
                    enterGameOver();
                    gameState = 8;
                }
            } else
            if(gameState == 15)
            {
                // Entry 0 restarts in state 2 and any other entry goes to the menu. enemyCount is
                // reset to 3 in both cases.
                if(actionTimers[1] == 0)
                {
                    gameState = 2;
                    resetTimer();
                } else
                {
                    enterMenu();
                }
                enemyCount = 3;
            } else
            if(gameState == 8)
            {
                // audio.end always runs first. Entry 0 resumes play in state 7, 4 leaves to the
                // menu and frees resources, 2 opens state 11, 3 opens state 10, and 1 opens state
                // 20.
                audio.end();
                if(actionTimers[1] == 0)
                {
                    gameState = 7;
                    gameOver = false;
                    audio.nextFrame();
                } else
                if(actionTimers[1] == 4)
                {
                    enterMenu();
                    releaseResources();
                    gameOver = false;
                } else
                if(actionTimers[1] == 2)
                {
                    gameState = 11;
                } else
                if(actionTimers[1] == 3)
                {
                    gameState = 10;
                    audio.begin();
                } else
                if(actionTimers[1] == 1)
                    gameState = 20;
            } else
            if(gameState == 6)
            {
                // The stage cursor becomes the level type directly, so values from -2 up to the
                // limit can occur.
                levelType = actionTimers[1];
                gameState = 2;
            }
            // Every confirm sends the cursor back to the first entry.
            actionTimers[1] = 0;
        } else
        if((digitKey == keyRight && keyBindings[2] == 0 || digitKey == keyLeft && keyBindings[2] == 1 || digitKey == keyAux) && (gameState == 6 || gameState == 10 || gameState == 11 || gameState == 12 || gameState == 9 || gameState == 13 || gameState == 20))
        {
            actionTimers[1] = 0;
            if(!gameOver)
                enterMenu();
            else
            {
                enterGameOver();
                gameState = 8;
            }
        }
    }
    /**
     * Moves the player and the camera together by delta in the facing direction, so the player
     * keeps its place on screen. updateCamera clamps the camera afterwards.
     */
    public void shiftView(int delta)
    {
        if(playerState[3] == 1)
        {
            playerState[0] += delta;
            cameraX += delta;
        } else
        {
            playerState[0] -= delta;
            cameraX -= delta;
        }
    }

    // Handles the pending key press according to the current game state.
    public void processInput()
    {
        // A menu press clears this flag, so holding the key does not keep stepping the cursor.
        if(!inputReady)
            return;
        switch(gameState)
        {
        default:
            break;

        // Menu states clear both flags, so each press is handled exactly once.
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 15:
        case 20:
            inputReady = false;
            canRetreat = false;
            handleMenuInput();
            break;

        case 4:
        case 6:
            inputReady = false;
            canRetreat = false;
            handleMenuInput();
            break;

        // In state 5 only down does anything: it sets paused.
        case 5:
            if(digitKey == 56 || digitKey == keyDown)
                paused = true;
            break;

        case 18:
            // The first confirm calls audio.resetState. The second resets the press count and
            // moves to state 1.
            if(digitKey == keyLeft && keyBindings[0] == 0 || digitKey == keyRight && keyBindings[0] == 1 || digitKey == 53)
            {
                actionTimers[0]++;
                if(actionTimers[0] == 1)
                    audio.resetState();
                else
                {
                    menuItems = null;
                    actionTimers[0] = 0;
                    gameState = 1;
                }
            }
            canRetreat = false;
            break;

        case 7:
            // Any key other than fire clears damaged.
            if(damaged && digitKey != 53 && digitKey != keyFire)
                damaged = false;
            // keyBindings[1] picks which of keyLeft and keyRight enters game over. This works even
            // when movement is blocked below.
            if(digitKey == keyLeft && keyBindings[1] == 0 || digitKey == keyRight && keyBindings[1] == 1)
                enterGameOver();
            // Movement and actions are blocked during a boss, death, an alert, action 9 or the
            // ended phase.
            if(!bossActive && !dead && !alertFlag && playerState[2] != 9 && !ended)
            {
                // Left uses the 4 key or altLeft. It is not cleared from canRetreat, so a held key
                // walks 4 pixels per tick.
                if(digitKey == 52 || digitKey == altLeft)
                {
                    if(!bombActive)
                    {
                        if(!collected[1] && !collected[3] && playerState[2] != 3 && !dead2 && !hurtFlash)
                        {
                            // Turns to face 0, so shiftView moves x down by 4.
                            if(playerState[3] == 1)
                                playerState[3] = 0;
                            shiftView(4);
                            // On the ground this sets walking (action 1). From actions 10 or 11 it
                            // sets action 14 instead, except in mode 1.
                            if(!airborne)
                                if(playerState[2] == 11 || playerState[2] == 10)
                                {
                                    if(playerState[5] != 1)
                                        playerState[2] = 14;
                                } else
                                {
                                    playerState[2] = 1;
                                }
                            // In mode 1, left toggles action 11 to 10 and 10 to 0. It clears
                            // canRetreat so each press toggles once.
                            if(playerState[5] == 1 && (playerState[2] == 11 || playerState[2] == 10))
                            {
                                if(playerState[2] != 10)
                                    playerState[2] = 10;
                                else
                                    playerState[2] = 0;
                                canRetreat = false;
                                playerState[3] = 0;
                            }
                        }
                    } else
                    {
                        // The warp cursor and camera move 4 pixels together. At enemyBase the
                        // cursor is held and the camera gets the overshoot back. Example: cursor
                        // 102, base 100 gives 98, so the camera gets 2 back and the cursor returns
                        // to 100.
                        playerPos[0][1] -= 4;
                        cameraX -= 4;
                        if(playerPos[0][1] < enemyBase)
                        {
                            cameraX += enemyBase - playerPos[0][1];
                            playerPos[0][1] = enemyBase;
                        }
                    }
                } else
                if(digitKey == 54 || digitKey == altRight)
                {
                    // Right mirrors left: it faces 1 and moves x up by 4.
                    if(!bombActive)
                    {
                        if(!collected[3] && !collected[1] && playerState[2] != 3 && !dead2 && !hurtFlash)
                        {
                            if(playerState[3] == 0)
                                playerState[3] = 1;
                            shiftView(4);
                            if(!airborne)
                                if(playerState[2] == 11 || playerState[2] == 10)
                                {
                                    if(playerState[5] != 1)
                                        playerState[2] = 14;
                                } else
                                {
                                    playerState[2] = 1;
                                }
                            if(playerState[5] == 1 && (playerState[2] == 11 || playerState[2] == 10))
                            {
                                if(playerState[2] != 10)
                                    playerState[2] = 10;
                                else
                                    playerState[2] = 0;
                                canRetreat = false;
                                playerState[3] = 1;
                            }
                        }
                    } else
                    {
                        playerPos[0][1] += 4;
                        cameraX += 4;
                        // The cursor is clamped at upperLimit. The camera is shifted by the same
                        // negative overshoot so the two stay in step.
                        if(playerPos[0][1] > upperLimit)
                        {
                            cameraX += upperLimit - playerPos[0][1];
                            playerPos[0][1] = upperLimit;
                        }
                    }
                } else
                if(digitKey == 50 || digitKey == keyUp)
                {
                    if(!bombActive)
                    {
                        // Up starts a jump only on the ground without climbing flags. From action
                        // 10 it uses moveMode 3 and keeps action 10. Otherwise it uses moveMode 0
                        // and action 2.
                        if(!collected[0] && !collected[1] && !collected[3] && playerState[2] != 3 && !dead2 && !airborne)
                        {
                            if(playerState[2] != 11)
                            {
                                airborne = true;
                                if(playerState[2] != 10)
                                    moveMode = 0;
                                else
                                    moveMode = 3;
                                if(playerState[2] != 10)
                                    playerState[2] = 2;
                            } else
                            {
                                // From action 11, up sets action 14 once per press instead of
                                // jumping.
                                playerState[2] = 14;
                                canRetreat = false;
                            }
                        } else
                        if(collected[1] || collected[3])
                        {
                            // With climbing flags, up climbs 4 pixels and faces right.
                            if(!facingRight)
                                facingRight = true;
                            playerState[1] -= 4;
                            playerState[2] = 1;
                        }
                    } else
                    {
                        // The warp cursor moves up but stays at least 9 pixels below the view top.
                        playerPos[0][2] -= 4;
                        if(playerPos[0][2] < cameraY2 + 9)
                            playerPos[0][2] = cameraY2 + 9;
                    }
                } else
                if(digitKey == 53 || digitKey == keyFire)
                {
                    // Fire is handled once per press, except in mode 2, where it repeats while
                    // held.
                    if(playerState[5] != 2)
                        canRetreat = false;
                    // Mode 0 on the ground starts action 4 with moveMode 1. When dead2 is set it
                    // scores the bar instead.
                    if(playerState[5] == 0 && playerState[2] != 3 && playerState[2] != 10)
                    {
                        if(!collected[0] && !collected[1] && !collected[3] && !airborne)
                            if(!dead2)
                            {
                                playerState[2] = 4;
                                airborne = true;
                                moveMode = 1;
                            } else
                            {
                                // 1 when the marker lies inside the bar, 2 otherwise
                                if(counter + 2 > barLeft && counter < barLeft + barWidth)
                                    barResult = 1;
                                else
                                    barResult = 2;
                                // Example with barLeft 40 and barWidth 20: counter 39 gives 41 >
                                // 40 and 39 < 60, so the result is 1. Counter 38 gives 40 > 40,
                                // which is false, so the result is 2.
                                canRetreat = false;
                            }
                    } else
                    if(playerState[5] == 1)
                    {
                        // In mode 1 the action depends on coins, the mode that startSpecial saved:
                        // 2 gives action 4 and 4 gives action 5. Any other value gives action 6
                        // and sets attackPressed, so the next release copies actionTimers[8] into
                        // index 18.
                        damaged = true;
                        if(playerState[2] == 11)
                            playerState[2] = 12;
                        else
                        if(coins == 2)
                            playerState[2] = 4;
                        else
                        if(coins == 4)
                            playerState[2] = 5;
                        else
                        {
                            playerState[2] = 6;
                            attackPressed = true;
                        }
                    } else
                    {
                        // Mode 4 fires only until hitConfirmed latches. Other modes need
                        // comboCount of at least 5. Held fire repeats only when neither blocks it.
                        if(!hitConfirmed && playerState[5] == 4 || playerState[5] != 4 && comboCount >= 5)
                        {
                            damaged = true;
                            if(playerState[2] != 11 && playerState[2] != 12 || playerState[5] == 3 || playerState[5] == 2)
                                playerState[2] = 4;
                            else
                            if(playerState[5] == 4 && bombActive)
                                playerState[2] = 12;
                            hitConfirmed = true;
                        }
                        if(comboCount < 5 && playerState[5] != 4)
                            canRetreat = false;
                    }
                } else
                if(digitKey == 56 || digitKey == keyDown)
                {
                    // Down in mode 0 clears flags 0 and 2, or climbs down 4 pixels facing left.
                    // With no flags set it requests a grab.
                    if(!bombActive)
                    {
                        if(playerState[5] == 0)
                        {
                            if(collected[0])
                            {
                                collected[0] = false;
                                collected[2] = false;
                            } else
                            if(collected[1] || collected[3])
                            {
                                if(facingRight)
                                    facingRight = false;
                                playerState[1] += 4;
                                playerState[2] = 1;
                            } else
                            if(!collected[0] && !collected[1] && !collected[2] && !collected[3])
                            {
                                grabRequested = true;
                                canRetreat = false;
                            }
                        } else
                        {
                            // In other modes, down on the ground crouches (action 11), and a
                            // second press while crouched requests a grab.
                            if(playerState[2] != 10 && !airborne)
                                if(playerState[2] != 11)
                                    playerState[2] = 11;
                                else
                                    grabRequested = true;
                            canRetreat = false;
                        }
                    } else
                    {
                        // The warp cursor moves down but not past the view bottom.
                        playerPos[0][2] += 4;
                        if(playerPos[0][2] > cameraY2 + viewHeight)
                            playerPos[0][2] = cameraY2 + viewHeight;
                    }
                } else
                if(digitKey == 49 && !dead2)
                {
                    if(collected[1])
                    {
                        airborne = true;
                        moveMode = 2;
                        canCancel = false;
                        playerState[2] = 3;
                        playerState[3] = 0;
                    } else
                    if(playerState[2] != 10 && !collected[0] && !collected[3] && !airborne && !bombActive)
                    {
                        playerState[3] = 0;
                        airborne = true;
                        if(playerState[5] == 0)
                            moveMode = 3;
                        else
                        if(playerState[5] == 1)
                            moveMode = 4;
                        else
                        if(playerState[5] > 1)
                            moveMode = 1;
                        playerState[2] = 2;
                        canRetreat = false;
                        hurtFlash = true;
                    }
                } else
                if(digitKey == 51 && !dead2)
                {
                    if(collected[3])
                    {
                        airborne = true;
                        moveMode = 2;
                        canCancel = false;
                        collected[3] = false;
                        playerState[2] = 3;
                        playerState[3] = 1;
                    } else
                    if(playerState[2] != 10 && !collected[0] && !collected[1] && !airborne && !bombActive)
                    {
                        playerState[3] = 1;
                        airborne = true;
                        if(playerState[5] == 0)
                            moveMode = 4;
                        else
                        if(playerState[5] == 1)
                            moveMode = 5;
                        else
                        if(playerState[5] > 1)
                            moveMode = 2;
                        playerState[2] = 2;
                        canRetreat = false;
                        hurtFlash = true;
                    }
                } else
                if(digitKey == 55)
                {
                    // Key 7 in modes 2 and up calls startJump, except in level type 6 while
                    // canTrigger is set. Level type 4 allows it only before its target. Level type
                    // -1 needs inventory[5] to be 0. Level types -2 and 0 need inventory[10] to be
                    // 1.
                    if(playerState[5] >= 2 && (levelType != 6 || levelType == 6 && !canTrigger))
                    {
                        if((!approachingTarget && levelType == 4 || levelType != 4) && (levelType > 0 || levelType == -1 && inventory[5] == 0 || levelType == -2 && inventory[10] == 1 || levelType == 0 && inventory[10] == 1))
                            startJump();
                    } else
                    if(dead2)
                        pendingReturn = true;
                    else
                        triggerAttack();
                    canRetreat = false;
                } else
                if(digitKey == 57)
                {
                    // Key 9 works only on level types 0 and above.
                    if(levelType >= 0)
                        startSpecial();
                } else
                if(digitKey == 48 && playerState[2] == 11 && playerState[5] == 4)
                {
                    if(bombActive)
                    {
                        if(!approachingTarget && levelType == 4 || levelType != 4)
                        {
                            bombActive = false;
                            cameraX = nextIndex;
                        }
                    } else
                    {
                        startWarp();
                    }
                    canRetreat = false;
                }
            }
            // In the ended phase, down adds to counters[11] once counters[9] has reached 10.
            if(ended && (digitKey == 56 || digitKey == keyDown))
            {
                if(counters[9] >= 10)
                    counters[11]++;
                canRetreat = false;
            }
            break;
        }
    }

    /**
     * Takes 5 off comboCount and never goes below 0. Example: 3 becomes 0.
     */
    public void decreaseHeat()
    {
        comboCount -= 5;
        if(comboCount < 0)
            comboCount = 0;
    }

    /**
     * Clears the mode before saveStateToEnemy runs. Facing 0 moves x up by 10. It then starts
     * action 4 with moveMode 1.
     */
    public void startJump()
    {
        playerState[5] = 0;
        saveStateToEnemy();
        if(playerState[3] == 0)
            playerState[0] += 10;
        playerState[2] = 4;
        airborne = true;
        moveMode = 1;
        canCross = false;
        bonusFlag = false;
        attackTimer = 0;
    }

    public void startSpecial()
    {
        // Needs mode 2 or higher and playerState[6] at 30. Level type 4 allows it only before its
        // target.
        if(playerState[5] >= 2 && playerState[6] == 30 && (!approachingTarget && levelType == 4 || levelType != 4))
        {
            // Keeps the previous mode in coins, which fire in mode 1 uses to pick action 4, 5 or
            // 6.
            coins = playerState[5];
            playerState[5] = 1;
            playerState[2] = 0;
            saveStateToEnemy();
            invincible = true;
            canCross = false;
            attackTimer = 0;
        }
    }

    public void triggerAttack()
    {
        // Does nothing unless canTrigger is set, and clears it, so it fires at most once until
        // canTrigger is set again.
        if(canTrigger)
        {
            if(levelType != 6)
                bossDying = true;
            else
            {
                bossSpawned = true;
                // Level type 6 sets ended only on its first trigger. bonusTaken blocks it after
                // that.
                if(!bonusTaken)
                {
                    ended = true;
                    bonusTaken = true;
                }
            }
            bossActive = true;
            canTrigger = false;
        }
    }

    public void startWarp()
    {
        bombActive = true;
        // With directionCode 36 the cursor starts 50 pixels ahead and may roam two views further
        // right, up to boundRight. Example: x 100, viewWidth 176, boundRight 1000 gives a cursor
        // at 150 and a range of 150 to 502.
        if(directionCode == 36)
        {
            playerPos[0][1] = playerState[0] + 50;
            enemyBase = playerPos[0][1];
            if(playerPos[0][1] + viewWidth * 2 < boundRight)
                upperLimit = playerPos[0][1] + viewWidth * 2;
            else
                upperLimit = boundRight;
        } else
        {
            // Otherwise the cursor starts 26 pixels behind and may roam two views to the left,
            // down to boundLeft.
            playerPos[0][1] = playerState[0] - 26;
            upperLimit = playerPos[0][1];
            if(playerPos[0][1] - viewWidth * 2 > boundLeft)
                enemyBase = playerPos[0][1] - viewWidth * 2;
            else
                enemyBase = boundLeft;
        }
        playerPos[0][2] = playerState[1];
        // Saves the camera so it can be put back, then centres the view on the cursor.
        nextIndex = cameraX;
        cameraX = playerPos[0][1] - viewWidth / 2;
    }

    public void onKeyPressed(int key)
    {
        // Key presses are ignored unless active is set.
        if(active)
        {
            digitKey = key;
            canRetreat = true;
            inputReady = true;
        }
    }

    public void onKeyReleased(int key)
    {
        if(active)
        {
            canRetreat = false;
            inputReady = false;
            digitKey = 0;
            // While attackPressed is set, release copies actionTimers[8] into index 18 and zeroes
            // index 8.
            if(attackPressed)
            {
                actionTimers[18] = actionTimers[8];
                actionTimers[8] = 0;
                attackPressed = false;
            }
        }
    }

    public void tick()
    {
        // Input runs only while a key is held and not yet consumed. updateState runs on every
        // tick.
        if(canRetreat)
            processInput();

        updateState();
    }
}
