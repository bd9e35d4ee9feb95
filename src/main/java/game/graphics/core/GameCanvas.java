/*
 * Holds the game's shared state (flags, counters, lookup tables and loaded images) and turns the
 * current gameState into calls on the Renderer held in audio. The constructor fills every table,
 * reads saved progress from the record store, then asks audio for the title and icon images, so
 * audio must be ready before the constructor runs. render() is the per-state dispatcher: a few
 * states are drawn here (the timer bar, the menu image, the intro frames) and most are handed
 * straight to one audio method. Progress is kept as a three-byte record that saveRecord and
 * loadRecord write and read.
 */
package game.graphics.core;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas {
    public Renderer audio;
    /**
     * Twenty counters; only timers[0] is read here, and it sets the fill width of the bar drawn in
     * state 2.
     */
    public int[] timers;
    public int[] slots;
    public Image[] introFrames;
    public Image[] introImages;
    Image[] bonusImages;
    public Image menuImage;
    public Image coinImage;
    public Image coinImage2;
    public Image titleImage;
    public Image iconImage;
    public Image mapImage;
    public Image[][] sprites;
    public Image[] itemImages;
    public Image[][] cardImages;
    public Image[][] animFrames;
    public short[][][] tileData;
    int stateCounter;
    public byte[] rawFlags;
    public int scrollY;
    public int frame;
    public int level;
    public int score;
    public int hpBar;
    public int lastKey;
    public int inputFlags;
    public int inputDelay;
    boolean saveChecked;
    public boolean hasSave;
    public boolean isActive;
    public boolean loaded;
    public boolean busy;
    public boolean stopped;
    public boolean visible;
    public boolean airborne;
    public boolean enabled;
    public boolean fading;
    public boolean advancing;
    public boolean fell;
    public boolean grab;
    public boolean invincible;
    public boolean attackPressed;
    public boolean hitConfirmed;
    public boolean drawn;
    public boolean keyDown;
    public boolean bossActive;
    public boolean bossDying;
    public boolean damaged;
    public boolean dead;
    public boolean bossSpawned;
    public boolean canCross;
    public boolean alert;
    public boolean armed;
    public boolean endReached;
    public boolean bonusOn;
    public boolean paused;
    public boolean nearEnd;
    public boolean gameOver;
    public boolean dashing;
    public boolean completed;
    public boolean selected;
    public boolean bonusFlag;
    public boolean hurt;
    public boolean ended;
    public boolean bonusTaken;
    public boolean timeFrozen;
    public boolean bonusShown;
    public boolean firstRun;
    public boolean fullInit;
    public boolean facingRight;
    boolean[] collected;
    public int viewWidth;
    public int viewHeight;
    public int[] frameOffsets;
    int groundRow;
    int heightOffset;
    int bodyLeftX;
    int bodyRightX;
    int climbDir;
    int coins;
    int[] playerState;
    int comboCount;
    int[] comboTable;
    int comboStep;
    int timer;
    int lives;
    int armor;
    int moveMode;
    int attackCooldown;
    final int modeNone;
    final int modeStart;
    final int modeGame;
    final int modePause;
    final int modeOver;
    final int modeHelp;
    final int modeInfo;
    final int menuCount;
    final int lineCapacity;
    final int cursorZero;
    final int cursorOne;
    final int rowZero;
    final int rowOne;
    final int rowTwo;
    final int rowThree;
    final int rowFour;
    final int rowFive;
    final int rowSix;
    final int rowSeven;
    final int rowEight;
    final int rowNine;
    final int rowTen;
    final int rowEleven;
    final int rowTwelve;
    final int rowThirteen;
    final int rowFourteen;
    final int rowFifteen;
    int[] widths;
    int tileCount;
    public int originX;
    public int originY;
    public int sceneY;
    public int lastTick;
    public int speedX;
    public int respawnX;
    public int respawnY;
    int startX;
    int stepIndex;
    int stepSize;
    int minY;
    int offsetX;
    int offsetY;
    int spawnX;
    int feetRightX;
    int bottomY;
    int floorY;
    int ceilingY;
    byte[][] patterns;
    int attackOffset;
    int spawnY;
    int[] choices;
    public int levelType;
    public int bestStage;
    public int maxStage;
    int selectionMode;
    /**
     * Opened afresh by saveRecord and loadRecord on each call, not kept open by the constructor.
     */
    RecordStore recordStore;
    /**
     * Record layout: byte 0 is maxStage, byte 1 is selectionMode, byte 2 is bestStage. The default
     * {-2, 0, -2} matches the constructor defaults of those three fields, so saving before any
     * load writes the same values a fresh instance holds.
     */
    byte[] recordBytes;
    short[][] tileRows;
    short[][] tileRows2;
    short[][] layerC;
    short[][] layerD;
    short[][] layerE;
    int layerWidth;
    int layerHeight;
    long lastFrameTime;
    byte[] coinMarks;
    byte[] speedTable;
    byte[] lanes;
    byte[] levelData;
    int[] flashColors;
    boolean soundOn;
    int enemyIndex;
    int hitRange;
    int savedEnemyType;
    int moveCounter;
    int attackTimer;
    int lastObject;
    int playerIndex;
    int spawnStamp;
    int spriteCount;
    int spriteWidth;
    int spriteHeight;
    int[][] enemyLanes;
    int[][] enemyData;
    int[][] playerPos;
    byte[][][] animationTable;
    byte[][][] moveTable;
    byte[][] groundOffsets;
    byte[][][] spawnTable;
    byte[][][] waveTable;
    byte[] pulseTable;
    byte[][][] attachOffsets;
    public byte[][] slotLayouts;
    byte[][] stepTable;
    public final int maxSlot;
    public final int slot1;
    public final int slot2;
    public final int slot4;
    public final int slot5;
    public final int slot6;
    public final int slot7;
    public final int slot8;
    public final int slot9;
    public final int slot10;
    public final int slot11;
    public final int slot12;
    public final int slot13;
    public final int slot14;
    public final int slot15;
    public final int slot16;
    public final int slot17;
    public final int slot18;
    public final int slot20;
    /**
     * Selects the branch taken by render(); it starts at 19, so the first render shows
     * introImages[0].
     */
    public int gameState;
    byte[] digitBytes;
    int[][][] spriteBounds;
    int[][][] spriteCells;
    int[] pendingCounts;
    int barOffset;
    int barLeft;
    int barWidth;
    Random random;
    public int startOffset;
    public int clock;
    public int screenWidth;
    public int shakeX;
    public int shakeY;
    public int shownWidth;
    public int facingPad;
    public int moveTimer;
    public int auxValue;
    int spacing;
    int lineSpacing;
    int frameIndex;
    int hitIndex;
    int actionType;
    int attackX;
    int attackY;
    int activeEnemy;
    int hitCount;
    int combo2;
    int[][][] tileLayers;
    int[][] tileIndex;
    int[][] tileCoords;
    int[] targetValues;
    int[] collisionResult;
    int[][] hitBoxes;
    public String hudText;
    public String label;
    public String[][] dialogLines;
    public String[] menuItems;
    public String[][] helpPages;
    public int entryType;
    public int bossHealth;
    public int approachLimit;
    public int chapter;
    public int damageDivisor;
    int[] valueTable;
    int[] indexTable;
    public int[] colorValues;
    byte[] sequence;
    byte[] offsetDeltas;
    public String[] shortMessages;
    InputStream dataStream;
    byte[] rawBytes;
    byte[] readBuffer;
    public int selectedIndex;

    /**
     * Creates the state with the given Renderer, which is kept in audio and used for the title,
     * icon and intro images. Every field is filled before loadRecord runs, so a failed or empty
     * load still leaves usable defaults.
     */
    public GameCanvas(Renderer audio) {
        this.timers = new int[20];
        this.slots = new int[4*10];
        this.stateCounter = 0;
        this.rawFlags = new byte[3];
        this.hasSave = false;
        this.isActive = false;
        this.loaded = true;
        this.busy = false;
        this.stopped = false;
        this.visible = true;
        this.airborne = false;
        this.enabled = true;
        this.fading = false;
        this.advancing = false;
        this.fell = false;
        this.grab = false;
        this.invincible = false;
        this.attackPressed = false;
        this.hitConfirmed = false;
        this.drawn = false;
        this.keyDown = false;
        this.bossActive = false;
        this.bossDying = false;
        this.damaged = false;
        this.dead = false;
        this.bossSpawned = false;
        this.canCross = false;
        this.alert = false;
        this.armed = false;
        this.endReached = false;
        this.bonusOn = false;
        this.paused = false;
        this.nearEnd = false;
        this.gameOver = false;
        this.dashing = false;
        this.completed = false;
        this.selected = false;
        this.bonusFlag = false;
        this.hurt = false;
        this.ended = false;
        this.bonusTaken = false;
        this.timeFrozen = false;
        this.bonusShown = false;
        this.firstRun = true;
        this.fullInit = true;
        this.facingRight = true;
        this.collected = new boolean[]{false, false, false, false};
        this.frameOffsets = new int[10];
        this.timer = 25;
        this.lives = 3;
        this.modeNone = 0;
        this.modeStart = 1;
        this.modeGame = 2;
        this.modePause = 3;
        this.modeOver = 4;
        this.modeHelp = 5;
        this.modeInfo = 6;
        this.menuCount = 4;
        this.lineCapacity = 8;
        this.cursorZero = 0;
        this.cursorOne = 1;
        this.rowZero = 0;
        this.rowOne = 1;
        this.rowTwo = 2;
        this.rowThree = 3;
        this.rowFour = 4;
        this.rowFive = 5;
        this.rowSix = 6;
        this.rowSeven = 7;
        this.rowEight = 8;
        this.rowNine = 9;
        this.rowTen = 10;
        this.rowEleven = 11;
        this.rowTwelve = 12;
        this.rowThirteen = 13;
        this.rowFourteen = 14;
        this.rowFifteen = 15;
        this.widths = new int[]{12, 6, 14};
        this.patterns = new byte[][]{{0, 0}, {4, 5}, {6, 6}, {6, 6}, {0, 14}};
        this.choices = new int[2];
        // -2 is the value these keep when no saved record exists; loadRecord overwrites it with
        // the stored byte.
        this.bestStage = -2;
        this.maxStage = -2;
        this.selectionMode = 0;
        this.recordBytes = new byte[]{-2, 0, -2};
        this.coinMarks = new byte[]{32, 48, 80, 10};
        this.speedTable = new byte[]{16, 48, 80};
        this.lanes = new byte[]{2, 4, 6};
        this.levelData = new byte[]{20, 25, 1, 60, 60, 0, 66};
        this.flashColors = new int[]{16711680, 16732754, 16745604, 16758197, 16711628};
        this.soundOn = true;
        this.playerPos = new int[2][3];
        // Nine outer entries, the one at index 7 empty; the inner arrays vary in length, some are
        // empty and some contain -1 entries, so code that reads them has to cope with zero-length
        // rows.
        this.animationTable = new byte[][][]{{{0}, {0, 2}, {1, 2}, {3, 2}, {3}, new byte[0], new byte[0], new byte[0], {4, 2, 4, 2, 0}, {4, 2, 4, 2, 3, 5, 5, 5, 5}}, {{0}, {1, 1, 0, 0, 2, 2, 0, 0}, {7}, {10}, {4, 5, 5, 5, 6, 6, 6}, {4, 5, 5, 6, 6, 6}, {5, 4, 4, 5, 5, 5}, {5, 5, 5}, {3, 3}, {3, 3, 3, 3, 3, 3}, {11, 11, 10, 10}, {8, 8}, {9, 9, 9, 9}, new byte[0], {0}}, {{0}, {1, 2, 0}, {1, 5}, new byte[0], {4, 4, 4, 4, 4, 4}, new byte[0], new byte[0], new byte[0], {3, 3, 3}, {3, 3, 3, 6, -1, 6, -1, 6, -1, 6}, new byte[0], {5}, {7, 7, 7, 7, 7, 7}, {3}, {5}, {3, 3, 3, 6, 6}}, {{0}, {1, 2, 0}, {1, 5}, new byte[0], {6, 6, 6, 6, 6, 6}, new byte[0], new byte[0], new byte[0], {4, 4, 4}, {4, 4, 4, 3, -1, 3, -1, 3, -1, 3}, new byte[0], {5}, new byte[0], {4}, {0}, {4, 4, 4, 3, 3}}, {{0}, {1, 2, 0}, {1, 5}, new byte[0], {4, 4, 4, 4, 4, 4}, new byte[0], new byte[0], new byte[0], {3, 3, 3}, {3, 3, 3, 6, -1, 6, -1, 6, -1, 6}, new byte[0], {5, 7}, {7, 7, 7, 7}, {3}, {5}, {3, 3, 3, 6, 6}}, {{0}, {2, 2, 1, 1, 2, 2, 0, 0}, {2}, new byte[0], {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new byte[0], new byte[0], new byte[0], {4, 4, 4}, {4, 4, 4, 5, -1, 5, -1, 5, -1, 5}, new byte[0], new byte[0], new byte[0], new byte[0], {3, 0}}, {{0}, {2, 2, 3, 3}, {2}, new byte[0], {1, 1, 1, 1}, new byte[0], new byte[0], new byte[0], {-1, 0, -1, 0, -1, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, -1, 0, -1, 0, -1, 0, -1, 0}}, new byte[0][], {{0}, new byte[0], new byte[0], new byte[0], {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new byte[0], new byte[0], new byte[0], {10, 0, 10, 0, 10, 0}, {10, 10, 0, 0, 10, 10, 0, 0, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10}}};
        // Has the same nine outer entries with an empty entry at index 7, though the inner row
        // counts do not match animationTable in every entry.
        this.moveTable = new byte[][][]{{new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0]}, {new byte[0], new byte[0], new byte[0], new byte[0], {0, 3, 3, 5, 5, 5, 1}, {0, 3, 3, 3, 3, 2}, {0, 0, 0, 3, 7, 7}, {3, 7, 7}, new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0]}, {new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], {-3, -3, -3}, new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0]}, {new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], {-3, -3, -3}, new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0]}, {new byte[0], new byte[0], new byte[0], new byte[0], {0, 0, -2, -1, 0, 0}, new byte[0], new byte[0], new byte[0], {-3, -3, -3}, new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0]}, {new byte[0], new byte[0], new byte[0], new byte[0], {0, 0, -1, 0, -1, 0, -1, 0, 0, 0, 0, 0}, new byte[0], new byte[0], new byte[0], {-3, -3, -3}, new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0]}, {new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0]}, new byte[0][], {new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0]}};
        this.groundOffsets = new byte[][]{{-1, 13, 14, 14, 15, -1}, {-1, -1, -1, -1, 13, 13, 14, 14, 14, 14, 15, 15}, {-1, -1, 0, 1, -1, -1}, {-1, 3, 3, -1, 4, 4, 5}, {-1, 0, 0, 1, 1, 2}, {4, 2, 2, 3}};
        // Twenty-seven groups of three-byte triples. From index 5 to 24 each group begins with {7,
        // 44, 64}, followed in turn by the triples of groups 0, 1, 2 and 3, cycling five times.
        this.spawnTable = new byte[][][]{{{7, 57, 49}, {8, 47, 60}, {9, 66, 74}, {7, 57, 86}}, {{7, 49, 55}, {9, 61, 62}, {8, 50, 68}, {7, 49, 79}}, {{7, 48, 55}, {8, 46, 64}, {9, 55, 69}, {7, 42, 72}}, {{9, 44, 62}, {7, 44, 68}, {7, 48, 66}}, {{7, 44, 64}}, {{7, 44, 64}, {7, 57, 49}, {8, 47, 60}, {9, 66, 74}, {7, 57, 86}}, {{7, 44, 64}, {7, 49, 55}, {9, 61, 62}, {8, 50, 68}, {7, 49, 79}}, {{7, 44, 64}, {7, 48, 55}, {8, 46, 64}, {9, 55, 69}, {7, 42, 72}}, {{7, 44, 64}, {9, 44, 62}, {7, 44, 68}, {7, 48, 66}}, {{7, 44, 64}, {7, 57, 49}, {8, 47, 60}, {9, 66, 74}, {7, 57, 86}}, {{7, 44, 64}, {7, 49, 55}, {9, 61, 62}, {8, 50, 68}, {7, 49, 79}}, {{7, 44, 64}, {7, 48, 55}, {8, 46, 64}, {9, 55, 69}, {7, 42, 72}}, {{7, 44, 64}, {9, 44, 62}, {7, 44, 68}, {7, 48, 66}}, {{7, 44, 64}, {7, 57, 49}, {8, 47, 60}, {9, 66, 74}, {7, 57, 86}}, {{7, 44, 64}, {7, 49, 55}, {9, 61, 62}, {8, 50, 68}, {7, 49, 79}}, {{7, 44, 64}, {7, 48, 55}, {8, 46, 64}, {9, 55, 69}, {7, 42, 72}}, {{7, 44, 64}, {9, 44, 62}, {7, 44, 68}, {7, 48, 66}}, {{7, 44, 64}, {7, 57, 49}, {8, 47, 60}, {9, 66, 74}, {7, 57, 86}}, {{7, 44, 64}, {7, 49, 55}, {9, 61, 62}, {8, 50, 68}, {7, 49, 79}}, {{7, 44, 64}, {7, 48, 55}, {8, 46, 64}, {9, 55, 69}, {7, 42, 72}}, {{7, 44, 64}, {9, 44, 62}, {7, 44, 68}, {7, 48, 66}}, {{7, 44, 64}, {7, 57, 49}, {8, 47, 60}, {9, 66, 74}, {7, 57, 86}}, {{7, 44, 64}, {7, 49, 55}, {9, 61, 62}, {8, 50, 68}, {7, 49, 79}}, {{7, 44, 64}, {7, 48, 55}, {8, 46, 64}, {9, 55, 69}, {7, 42, 72}}, {{7, 44, 64}, {9, 44, 62}, {7, 44, 68}, {7, 48, 66}}, {{5, 44, 58}}, {{6, 37, 54}}};
        this.waveTable = new byte[][][]{{{-2, 53, 43}}, {{-1, 55, 43}, {-2, 80, 63}}, {{1, 55, 46}, {-2, 48, 64}, {-1, 81, 64}}, {{2, 51, 34}, {-1, 49, 65}, {1, 81, 66}}, {{3, 52, 24}, {1, 48, 66}, {2, 79, 53}}, {{3, 52, 24}, {1, 48, 66}, {2, 79, 53}}, {{3, 80, 43}, {2, 47, 53}, {-2, 64, 55}}, {{3, 47, 45}, {-1, 65, 56}}};
        this.pulseTable = new byte[]{2, 4, 5, 4, 5, 4};
        this.attachOffsets = new byte[][][]{{{0, 0}, {25, -5}, {25, -5}, {0, 0}, {14, -19}, {14, -19}, {37, -24}}, {{0, 0}, {18, -6}, {18, -6}, {11, -7}, {11, -7}, {38, -15}}};
        // Rows are four to six bytes long and use -1 in some positions, so readers must check each
        // row's own length.
        this.slotLayouts = new byte[][]{{1, 2, 3, -1}, {1, 2, 3, 4}, {1, 2, 3, 4}, {1, 2, -1, -1}, {1, 2, 3, -1}, {1, 2, 3, -1, 5}, {1, 2, 4, -1}, {2, 2, 3, -1, -1}, {2, 2, 4, -1, 6}, {2, 2, 4, -1}, {3, 2, 3, -1, 6}, {3, 2, 3, 4, 6, 8}, {3, 2, 3, -1}, {4, 2, 3, 4, 5}, {4, 2, 3, 4}, {4, 2, 3, 4, 6, 8}};
        this.stepTable = new byte[][]{{5, 12, 11}, {10, 10, 10}, {6, 9, 9}, {3, 8, 0}};
        this.maxSlot = 19;
        this.slot1 = 1;
        this.slot2 = 2;
        this.slot4 = 4;
        this.slot5 = 5;
        this.slot6 = 6;
        this.slot7 = 7;
        this.slot8 = 8;
        this.slot9 = 9;
        this.slot10 = 10;
        this.slot11 = 11;
        this.slot12 = 12;
        this.slot13 = 13;
        this.slot14 = 14;
        this.slot15 = 15;
        this.slot16 = 16;
        this.slot17 = 17;
        this.slot18 = 18;
        this.slot20 = 20;
        this.gameState = 19;
        this.digitBytes = new byte[]{8, 3, 2};
        this.spriteCells = new int[2][][];
        this.pendingCounts = new int[2];
        this.random = new Random();
        this.startOffset = -21;
        this.spacing = 36;
        this.lineSpacing = 40;
        this.targetValues = new int[]{1, 2, 3, 1};
        this.collisionResult = new int[]{0, 0};
        this.colorValues = new int[]{6987676, 9015457, 11660509, 0};
        this.sequence = new byte[]{2, 0, 3, 1};
        this.offsetDeltas = new byte[]{0, 0, 4, -4, 2, -2, 1, -1};
        this.rawBytes = new byte[]{12, 16, 16, 34, 34, 34, 50, 50, 50, 58, 58, 58};
        this.selectedIndex = 1;
        // Must be assigned before the getTile and getImage calls below, which go through this
        // field; loadRecord does not use it, so running loadRecord after this assignment is safe
        // either way.
        this.audio = audio;
        // Runs before any image is loaded, so maxStage, selectionMode and bestStage already hold
        // saved values, or their -2/0/-2 defaults if nothing was stored or reading failed.
        loadRecord();
        this.titleImage = this.audio.getImage((long) this.audio.getTile(3));
        this.iconImage = this.audio.getImage((long) this.audio.getTile(2));
        this.introImages = new Image[2];
        // Only slot 0 is filled here; slot 1 stays null. State 19 in render() passes slot 0 to
        // audio.setImage.
        this.introImages[0] = loadText("/0.txt");
    }

    /**
     * Sets timer back to the constructor's 25 and armor to 0; lives and the other counters are
     * left alone.
     */
    public void resetStats() {
        this.timer = 25;
        this.armor = 0;
    }

    /**
     * Stores maxStage, selectionMode and bestStage as the three-byte record. Unlike loadRecord, it
     * lets exceptions from the record store reach the caller.
     */
    public void saveRecord() throws Exception {
        // The int-to-byte cast keeps only the low eight bits, so only values from -128 to 127
        // survive a save and load; for example 130 is stored as -126.
        this.recordBytes[0] = (byte) this.maxStage;
        this.recordBytes[1] = (byte) this.selectionMode;
        this.recordBytes[2] = (byte) this.bestStage;
        this.recordStore = RecordStore.openRecordStore("yx", true);
        // An empty store gets the record through addRecord, which in MIDP gives the first record
        // ID 1. After that, record 1 is overwritten, so the store always holds a single progress
        // record at ID 1.
        if (this.recordStore.getNumRecords() != 0) {
            this.recordStore.setRecord(1, this.recordBytes, 0, this.recordBytes.length);
        } else {
            this.recordStore.addRecord(this.recordBytes, 0, this.recordBytes.length);
        }
        this.recordStore.closeRecordStore();
    }

    /**
     * Reads record 1 into the three progress fields if the store has any record. Any exception is
     * printed and swallowed, so the fields keep whatever they held when it was thrown.
     */
    public void loadRecord() {
        try {
            this.recordStore = RecordStore.openRecordStore("yx", true);
            if (this.recordStore.getNumRecords() != 0) {
                // Replaces the default array with the stored bytes. If the stored record is
                // shorter than three bytes, the reads below throw after the earlier fields are
                // already set, and the catch leaves those partial values in place.
                this.recordBytes = this.recordStore.getRecord(1);
                this.maxStage = this.recordBytes[0];
                this.selectionMode = this.recordBytes[1];
                this.bestStage = this.recordBytes[2];
            }
            this.recordStore.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on gameState. States 3 and 14, and any value not listed, draw nothing. States 5,
     * 7 and 16 call this object's forward() rather than audio.forward(), which state 6 uses.
     */
    public void render() {
        switch (this.gameState) {
            case 1:
                resetState();
                break;
            case 2:
                this.audio.setSpeed(0);
                // The two setRect calls share the same position arguments, viewWidth / 2 - 30 +
                // originX and viewHeight - 24 + originY. The first has a fixed width argument of
                // 60; the second uses timers[0] * 6, so timers[0] of 10 matches the full 60 and 5
                // gives 30. With viewWidth 240 and originX 0 the position is 90.
                this.audio.setRect(0x72FFF0, this.viewWidth / 2 - 30 + this.originX, this.viewHeight - 24 + this.originY, 60, 1);
                this.audio.setRect(0x7468BB, this.viewWidth / 2 - 30 + this.originX, this.viewHeight - 24 + this.originY, this.timers[0] * 6, 1);
                break;
            case 4:
                drawMenu();
                break;
            case 5:
            case 7:
            case 16:
                forward();
                break;
            case 6:
                this.audio.forward();
                break;
            case 8:
                this.audio.hide();
                break;
            case 9:
                this.audio.clearScreen();
                break;
            case 10:
                this.audio.jump();
                break;
            case 11:
                this.audio.init();
                break;
            case 12:
                this.audio.commit();
                break;
            case 13:
                this.audio.tick();
                break;
            case 15:
                this.audio.select();
                break;
            case 17:
                this.audio.create();
                break;
            case 18:
                this.audio.show();
                break;
            case 19:
                // introImages is set in the constructor, but the check guards against another
                // caller clearing it before state 19 is drawn.
                if (null != this.introImages) {
                    this.audio.setImage(this.introImages[0]);
                }
                break;
            case 20:
                this.audio.lock();
                break;
        }
    }

    /**
     * Loads the two intro frames from tiles 0 and 1 on first use only, then reuses them. The
     * frames are handed to audio.setFrames only while gameState is 1. When called from render()
     * that is always true; from any other state the call just preloads them.
     */
    public void resetState() {
        if (null == this.introFrames) {
            this.introFrames = new Image[2];
            this.introFrames[0] = this.audio.getImage((long) this.audio.getTile(0));
            this.introFrames[1] = this.audio.getImage((long) this.audio.getTile(1));
        }
        if (this.gameState == 1) {
            this.audio.setFrames(this.introFrames, 0);
        }
    }

    /**
     * Loads /menu.png on first use and draws it on every call. If loading throws IOException,
     * menuImage stays null, so the load is tried again on the next call, and drawImage is given
     * whatever menuImage holds.
     */
    public void drawMenu() {
        if (null == this.menuImage) {
            try {
                this.menuImage = Image.createImage("/menu.png");
            } catch (IOException e) {
                e.toString();
            }
        }
        this.audio.drawImage(this.menuImage);
    }

    /**
     * Treats rows as 16-pixel bands and accepts rows from one above the band holding originY down
     * to the band holding originY + viewHeight + image height. Integer division truncates toward
     * zero. Example: originY 40, viewHeight 160 and an image 32 high give a lower bound of 40/16 -
     * 1 = 1 and an upper bound of 232/16 = 14, so rows 1 to 14 return true. The image's height
     * widens the lower edge so a tall image starting below the view is still counted.
     */
    public boolean isRowVisible(int row, Image image) {
        if (row >= originY / 16 - 1 && row <= (originY + viewHeight + image.getHeight()) / 16) {
            return true;
        }
        return false;
    }

}
