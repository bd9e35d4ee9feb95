/*
 * Runs the per-frame world logic for enemies, projectiles, the level 13 boss and level exits. Each
 * enemy is an int row in enemies2 whose fixed indexes hold kind, position, state, facing and
 * timers, and updateAi, applyGravity and updateBoss read and rewrite those rows every tick.
 * Projectiles live in hazards: initHazard fills them when pickAction chooses an attack,
 * activateHazard launches them on a matching animation frame, and updateHazards moves them and
 * tests them against the player box made of feetLeftX, feetRightX, floorY and playerState.
 * damagePlayer is the shared hit path. updateStageTransition watches a trigger for each level,
 * then counts counters[1] down before it advances levelType and saves progress.
 */
package game.graphics;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;

public class GameWorld {
	/**
	 * Timer slots passed to tickCounter; slot 9 gates enemy state changes in updateSpawner and
	 * updateBossMinions.
	 */
	public int[] actionTimers = new int[20];
	/**
	 * Shared counter slots: 1 drives the exit countdown, 8 is the boss sweep column, 15 indexes
	 * waveTable, and 3, 5, 6, 9 and 14 pace level events.
	 */
	public int[] counters = new int[40];
	public Image background;
	/**
	 * Images from index 8 upward set the size of landed hazard effects in updateHazards.
	 */
	public Image itemImages[];
	public Image frameImages[][];
	
	public boolean approachingTarget;
	public boolean active2 = true;
	public boolean airborne;
	public boolean dead2;
	public boolean invincible;
	public boolean bossActive;
	public boolean damaged;
	public boolean dead;
	public boolean frozen;
	public boolean bossSpawned;
	public boolean canCross;
	public boolean armed;
	public boolean endReached;
	public boolean paused;
	public boolean nearEnd;
	public boolean finished;
	public boolean ended;
	public boolean firstRun = true;
	public int viewWidth;
	public int viewHeight;
	int heightOffset;
	int coins;
	/**
	 * Index 2 holds the action, which becomes 8 on a hit unless it is 9. Index 5 picks the pool
	 * that damage comes from. Index 6 is that pool when index 5 is nonzero and coins is 3.
	 */
	int[] playerState; //[0]x,[1]y,[3]朝向
	/**
	 * Armed blocking only works once this reaches 5.
	 */
	int comboCount;
	/**
	 * Default pool that damagePlayer subtracts from.
	 */
	int timeLeft = 25;
	/**
	 * Rises when a kind -2 row leaves the screen and falls when a boss sweep removes a minion; it
	 * is reset to 3 at the ending.
	 */
	int enemyCount = 3;
	int armor;
	int attackCooldown;
	final int maxEnemies;
	final int maxSpawns;
	int[] frameIndexes;
	public int cameraX;
	public int cameraY2;
	public int nextIndex;
	/**
	 * Horizontal limits of the active arena in pixels; clampToBounds keeps enemies between them,
	 * and type 0 hazards expire 10 pixels beyond them.
	 */
	int boundLeft;
	int boundRight;
	/**
	 * Visible span used to cull hazard hits.
	 */
	int cameraLeft;
	int cameraRight;
	/**
	 * Player box edges: feetLeftX and feetRightX bound it horizontally, while floorY is its
	 * smaller y and playerState[1] its larger y.
	 */
	int feetLeftX;
	int feetRightX;
	int floorY;
	public int levelType;
	public int bestStage;
	public int maxStage;
	int selectionMode;
	/**
	 * Indexed [column][row] in 16-pixel tiles. -1 is empty, and tiles 9 and 10 do not block
	 * enemies sideways; updateAi state 6 also looks for them above an enemy.
	 */
	short[][] tileMap;
	int mapWidth;
	int mapHeight;
	byte[] minGap; //各飞行物展开前与最后一个对象的最小距离
	byte[] lanes; //发射各飞行物时对应的动画帧
	/**
	 * Set to 1 while an entity from spawnPlayer is live. In gameState 5, updateSpawner also uses
	 * it as the count of released rows, reading scratch while it is below 4.
	 */
	int attackTimer;
	int lastObject;
	/**
	 * Slot last filled by spawnEntity, so that updateBoss can zero that row's field 10.
	 */
	int playerIndex;
	int spriteWidth;
	int spriteHeight;
	/**
	 * One row per actor using fields up to 16: 0 kind, 1 x, 2 foot y, 3 state, 4 animation, 6
	 * current frame, 9 facing (0 toward smaller x), 10 a value cut by hits and timeouts, 11 spawn
	 * x. Fields 14 and 15 act as hold flags, and 15 and 16 also serve as timers.
	 */
	int[][] enemies2;
	/**
	 * Rows pair by index with enemies2 in updateSpawner. In level 13 the last three rows pair with
	 * the last three enemies2 rows. Fields 0 and 3 act as state flags.
	 */
	int[][] enemies;
	/**
	 * updateBoss compares frame numbers against its length, and entry [length-2][0][1] supplies a
	 * horizontal offset for the boss reach.
	 */
	byte[][][] animFrames;
	public final int maxShots;
	public final int tileSize2;
	public int gameState;
	/**
	 * Per-shot vertical step added each frame to type 1 hazards.
	 */
	byte[] stepOffsets;
	/**
	 * Index 3 is 0 when idle, 1 when flying, and 2 to 7 for a landed effect that is cleared on
	 * reaching 8.
	 */
	int[][][] hazards; //[类型][序号]{x, y, 方向, 状态}
	Random random;
	public int moveTimer;
	int hitIndex;
	public String hudText;
	public int bossHealth;
	public int chapter;
	public int damageDivisor;
	/**
	 * Order in which updateSpawner releases enemies rows; only indexes 0 to 3 are read.
	 */
	byte[] scratch;
	/**
	 * Offsets added to cameraY2 while nearEnd is set, read at counters[15].
	 */
	byte[] waveTable;
	InputStream dataStream;
	/**
	 * Slot 7 equal to 1 ends a level of type -1.
	 */
	byte[] inventory;

	/**
	 * Patrols one enemy. Inside the map, an enemy far from its spawn stops, waits for tickCounter
	 * slot 16 with limit 12, then faces back toward spawn x in field 11. Otherwise it turns at a
	 * gap under its center, at the arena bounds, or at a solid tile ahead. Kind 2 instead flips on
	 * an enemy timer and stands still.
	 */
	public void applyGravity(int index) {
	      // Tile lookups below only run when the sprite box lies fully inside the map, so an enemy
	      // off the map skips turning but still moves.
	      if(this.enemies2[index][1] / 16 >= 0 && (this.enemies2[index][1] + this.spriteWidth) / 16 < this.mapWidth && (this.enemies2[index][2] - this.spriteHeight) / 16 >= 0 && this.enemies2[index][2] / 16 < this.mapHeight) {
	         if(this.isFarFromOrigin(index)) {
	            // Field 15 set to 1 holds the enemy in place, because the move step at the end is
	            // skipped while it is 1.
	            this.enemies2[index][15] = 1;
	            this.enemies2[index][4] = 0;
	            if(this.tickCounter(this.enemies2[index], 16, 12)) {
	               // Example: at x 200 with spawn 150 the difference is 50, so facing becomes 0
	               // and the enemy heads back toward smaller x.
	               if(this.enemies2[index][1] - this.enemies2[index][11] > 0) {
	                  this.enemies2[index][9] = 0;
	               } else {
	                  this.enemies2[index][9] = 1;
	               }

	               this.enemies2[index][15] = 0;
	            }
	         } else if(this.tileMap[(this.enemies2[index][1] + this.spriteWidth / 2) / 16][this.enemies2[index][2] / 16] == -1) {
	            this.turnAround(index);
	         } else if(this.enemies2[index][9] == 0 && this.enemies2[index][1] < this.boundLeft) {
	            this.enemies2[index][9] = 1;
	         } else if(this.enemies2[index][9] != 1 || this.enemies2[index][1] + this.spriteWidth < this.boundRight - 3) {
	            // Scans every tile row the body covers, from its top to one pixel above its feet;
	            // tiles 9 and 10 count as open.
	            for(int tileY = (this.enemies2[index][2] - this.spriteHeight) / 16; tileY <= (this.enemies2[index][2] - 1) / 16; ++tileY) {
	               if(this.tileMap[this.enemies2[index][1] / 16][tileY] != -1 && this.tileMap[this.enemies2[index][1] / 16][tileY] != 9 && this.tileMap[this.enemies2[index][1] / 16][tileY] != 10 && this.enemies2[index][9] == 0) {
	                  this.turnAround(index);
	               } else if(this.enemies2[index][9] == 1 && this.tileMap[(this.enemies2[index][1] + this.spriteWidth) / 16][tileY] != -1 && this.tileMap[(this.enemies2[index][1] + this.spriteWidth) / 16][tileY] != 9 && this.tileMap[(this.enemies2[index][1] + this.spriteWidth) / 16][tileY] != 10) {
	                  this.turnAround(index);
	               }
	            }
	         } else {
	            this.enemies2[index][9] = 0;
	         }
	      }

	      // Kind 2 never walks; other kinds move with speed 2 unless field 15 holds them.
	      if(this.enemies2[index][0] != 2) {
	         if(this.enemies2[index][15] != 1) {
	            this.moveEnemy(index, 2);
	         }
	      } else {
	         if(this.tickEnemyCounter(index, 20)) {
	            this.toggleDirection(index);
	         }

	         this.enemies2[index][4] = 0;
	      }

	   }

	   /**
	    * Stops the enemy and flips its facing only once tickCounter(row, 16, 12) returns true.
	    * Repeated calls over several frames therefore give one pause and then one turn.
	    */
	   public void turnAround(int index) {
	      this.enemies2[index][15] = 1;
	      this.enemies2[index][4] = 0;
	      if(this.tickCounter(this.enemies2[index], 16, 12)) {
	         this.enemies2[index][15] = 0;
	         this.toggleDirection(index);
	      }

	   }

	   /**
	    * Places the three shots of one volley at the side the enemy faces, allocating the array on
	    * first use. The hazard type is state minus 2, so this needs field 3 equal to 2 or 3, which
	    * pickAction guarantees.
	    */
	   public void initHazard(int index) {
	      if(null == this.hazards) {
	         this.hazards = new int[2][3][4];
	      }

	      for(int shot = 0; shot < 3; ++shot) {
	         if(this.enemies2[index][9] == 0) {
	            if(this.enemies2[index][3] == 2) {
	               // Facing left, state 2 shots start 30 pixels left of the enemy and state 3
	               // shots 4 pixels; facing right, they start at its right edge.
	               this.hazards[this.enemies2[index][3] - 2][shot][0] = this.enemies2[index][1] - 30;
	            } else {
	               this.hazards[this.enemies2[index][3] - 2][shot][0] = this.enemies2[index][1] - 4;
	            }
	         } else {
	            this.hazards[this.enemies2[index][3] - 2][shot][0] = this.enemies2[index][1] + this.spriteWidth;
	         }

	         // Every shot starts half a sprite height above the feet and takes the enemy's facing;
	         // its state in index 3 is left as it was, so it waits for activateHazard.
	         this.hazards[this.enemies2[index][3] - 2][shot][1] = this.enemies2[index][2] - this.spriteHeight / 2;
	         this.hazards[this.enemies2[index][3] - 2][shot][2] = this.enemies2[index][9];
	      }

	   }

	   /**
	    * Launches each shot whose entry in lanes equals the enemy's current frame in field 6, so
	    * shots with different lane frames leave on different frames of the animation.
	    */
	   public void activateHazard(int index) {
	      if(null != this.hazards) {
	         for(int shot = 0; shot < 3; ++shot) {
	            if(this.enemies2[index][6] == this.lanes[shot]) {
	               this.hazards[this.enemies2[index][3] - 2][shot][3] = 1;
	            }
	         }

	      }
	   }

	   /**
	    * Advances every flying shot and tests it against the player, then runs landed effects.
	    * Type 1 passes 8 to adjustValue on x with its facing, adds its stepOffsets drift to y, and
	    * lands once it reaches minGap. Type 0 passes 10 and goes idle 10 pixels outside the arena
	    * bounds.
	    */
	   public void updateHazards() {
	      if(null != this.hazards) {
	         for(int type = 0; type < 2; ++type) {
	            for(int shot = 0; shot < 3; ++shot) {
	               if(this.hazards[type][shot][3] == 1) {
	                  if(type == 1) {
	                     this.adjustValue(this.hazards[type][shot], 0, this.hazards[type][shot][2], 8);
	                     this.hazards[type][shot][1] += this.stepOffsets[shot];
	                     // The gap is measured against the last enemies2 row: facing left, from
	                     // that row's x to the shot; facing right, from the shot to that row's
	                     // right edge. Example: row x 300, shot x 260 and minGap 40 give 40, so
	                     // the shot lands.
	                     if(this.hazards[type][shot][2] == 0 && this.enemies2[this.enemies2.length - 1][1] - this.hazards[type][shot][0] >= this.minGap[shot] || this.hazards[type][shot][2] == 1 && this.hazards[type][shot][0] - (this.enemies2[this.enemies2.length - 1][1] + this.spriteWidth) >= this.minGap[shot]) {
	                        this.hazards[type][shot][3] = 2;
	                     }
	                  } else {
	                     this.adjustValue(this.hazards[type][shot], 0, this.hazards[type][shot][2], 10);
	                     if(this.hazards[type][shot][0] > this.boundRight + 10 || this.hazards[type][shot][0] < this.boundLeft - 10) {
	                        this.hazards[type][shot][3] = 0;
	                     }
	                  }

	                  // Hit test: shot x lies within the camera span (10 pixels of width for type
	                  // 0, 4 for type 1), and shot y lies within one pixel of the vertical span
	                  // from floorY to playerState[1].
	                  if(this.hazards[type][shot][0] <= this.cameraRight && (this.hazards[type][shot][0] + 10 > this.cameraLeft && type == 0 || this.hazards[type][shot][0] + 4 > this.cameraLeft && type == 1) && this.hazards[type][shot][1] - 1 <= this.playerState[1] && this.hazards[type][shot][1] + 1 >= this.floorY) {
	                     // Reduces to: invincible, or dead, or armed with playerState[3] different
	                     // from the shot's direction and comboCount at least 5. Any of these means
	                     // no damage.
	                     if(this.invincible || this.dead || this.armed && (!this.armed || this.armed && this.hazards[type][shot][2] != this.playerState[3]) && (!this.armed || this.comboCount >= 5)) {
	                        // Heat is spent only when armed and facing differs from the shot; type
	                        // 0 shots are then removed, while type 1 shots keep flying.
	                        if(this.armed && this.hazards[type][shot][2] != this.playerState[3]) {
	                           if(type == 0) {
	                              this.hazards[type][shot][3] = 0;
	                           }

	                           this.decreaseHeat();
	                        }
	                     } else if(type == 0) {
	                        this.damagePlayer(3);
	                     } else {
	                        this.damagePlayer(5);
	                     }
	                  }
	               } else if(this.hazards[type][shot][3] >= 2) {
	                  ++this.hazards[type][shot][3];
	                  if(this.hazards[type][shot][3] >= 8) {
	                     this.hazards[type][shot][3] = 0;
	                  }

	                  if(this.hazards[type][shot][0] - this.itemImages[(this.hazards[type][shot][3] - 2) / 2 + 8].getWidth() / 2 <= this.cameraRight && this.hazards[type][shot][0] + this.itemImages[(this.hazards[type][shot][3] - 2) / 2 + 8].getWidth() / 2 > this.cameraLeft && this.hazards[type][shot][1] >= this.floorY && this.hazards[type][shot][1] - this.itemImages[(this.hazards[type][shot][3] - 2) / 2 + 8].getHeight() <= this.playerState[1]) {
	                     // Landed effects cost 3 unless blocked in the same way as flying shots. A
	                     // block costs heat only while attackCooldown is 0, and setting it to 1
	                     // stops repeated drains while it stays nonzero.
	                     if(!this.invincible && !this.dead && (!this.armed || this.armed && this.hazards[type][shot][2] == this.playerState[3] || this.armed && this.comboCount < 5)) {
	                        this.damagePlayer(3);
	                     } else if(!this.invincible && !this.dead && this.armed && this.attackCooldown == 0) {
	                        this.decreaseHeat();
	                        this.attackCooldown = 1;
	                     }
	                  }
	               }
	            }
	         }

	      }
	   }

	   /**
	    * Rolls a random attack from values 0 to 9. A first roll at or below firstLimit picks state
	    * 2; a second roll at or below firstLimit, or a third at or above secondLimit, picks state
	    * 4; otherwise state 3. States 2 and 3 prime hazards. Example: with firstLimit 1, state 2
	    * comes from rolls 0 or 1, about 20 percent.
	    */
	   public void pickAction(int index, int firstLimit, int secondLimit) {
	      if(Math.abs(this.random.nextInt()) % 10 <= firstLimit) {
	         this.enemies2[index][3] = 2;
	         this.initHazard(index);
	      } else if(Math.abs(this.random.nextInt()) % 10 <= firstLimit || Math.abs(this.random.nextInt()) % 10 >= secondLimit) {
	         this.enemies2[index][3] = 4;
	      } else {
	         this.enemies2[index][3] = 3;
	         this.initHazard(index);
	      }

	   }

	   /**
	    * Resets a row and places a new entity at x on the ground. It gets state 1, field 8 set to
	    * 1, field 10 set to 20, spawn x equal to x, and facing right except in level 13. The loop
	    * clears fields 0 to 13, and 15 is cleared separately.
	    */
	   public void spawnEntity(int slot, int x) {
	      for(int field = 0; field < 14; ++field) {
	         this.enemies2[slot][field] = 0;
	      }

	      this.enemies2[slot][0] = 0;
	      this.enemies2[slot][15] = 0;
	      this.enemies2[slot][1] = x;
	      this.enemies2[slot][11] = x;
	      if(this.levelType != 13) {
	         // Example: mapHeight 12 gives foot y 176, the top of the last tile row; level 13
	         // stands one tile higher.
	         this.enemies2[slot][2] = this.mapHeight * 16 - 16;
	      } else {
	         this.enemies2[slot][2] = this.mapHeight * 16 - 32;
	      }

	      this.enemies2[slot][3] = 1;
	      this.enemies2[slot][8] = 1;
	      if(this.levelType != 13) {
	         this.enemies2[slot][9] = 1;
	      } else {
	         this.enemies2[slot][9] = 0;
	      }

	      this.enemies2[slot][10] = 20;
	      this.playerIndex = slot;
	   }

	   /**
	    * Uses slot 1 when its state is nonzero, otherwise slot 2. Setting attackTimer to 1 stops
	    * callers that require attackTimer 0 from spawning again.
	    */
	   public void spawnPlayer(int x) {
	      if(this.enemies2[1][3] != 0) {
	         this.spawnEntity(1, x);
	      } else {
	         this.spawnEntity(2, x);
	      }

	      this.attackTimer = 1;
	   }

	   /**
	    * Per-frame behaviour for one enemies2 row, split by kind in field 0. Kinds 3 and 4 run a
	    * timed decision cycle, and kind 4 in level 8 runs a scripted attack on kind -2 rows. Kind
	    * -2 follows a scripted exit, and kind 6 steps through idle, attack and slide states.
	    */
	   public void updateAi(int index) {
	      // Kind 3 acts only while approachingTarget is set; kind 4 acts in every level except 8.
	      if(this.enemies2[index][0] == 3 && this.approachingTarget || this.enemies2[index][0] == 4 && this.levelType != 8) {
	         ++this.enemies2[index][15];
	         if(this.enemies2[index][0] == 4) {
	            // Field 16 counts frames for a 20-second HUD timer at 10 frames a second, and the
	            // else pads the value to two digits. Example: field 16 at 150 gives 20 - 15 = 5,
	            // shown as 00:05.
	            ++this.enemies2[index][16];
	            this.hudText = null;
	            if(this.enemies2[index][10] > 0) {
	               if(this.enemies2[index][16] / 10 <= 10) {
	                  this.hudText = (new StringBuffer()).append("00:").append(Integer.toString(20 - this.enemies2[index][16] / 10)).toString();
	               } else {
	                  this.hudText = (new StringBuffer()).append("00:0").append(Integer.toString(20 - this.enemies2[index][16] / 10)).toString();
	               }
	            }

	            // After 200 frames the timer restarts and field 10 drops to 0.
	            if(this.enemies2[index][16] > 200) {
	               this.enemies2[index][16] = 0;
	               this.enemies2[index][10] = 0;
	            }
	         }

	         // Once the cycle counter passes 55, the enemy decides again. If it is within 16
	         // pixels of the player vertically, it faces the player's right edge and picks an
	         // action weighted by horizontal distance; otherwise it enters state 6 to close the
	         // vertical gap.
	         if(this.enemies2[index][15] > 55) {
	            // Only kind 3 may bring in the extra entity, and only when playerState[5] is 0 and
	            // no spawned entity is live.
	            if(this.playerState[5] == 0 && this.attackTimer == 0 && this.enemies2[index][0] == 3 && this.approachingTarget) {
	               this.spawnPlayer(this.mapWidth * 16 - this.viewWidth - 15);
	            }

	            this.enemies2[index][4] = 0;
	            if(Math.abs(this.enemies2[index][2] - this.playerState[1]) < 16) {
	               if(this.feetRightX >= this.enemies2[index][1]) {
	                  this.enemies2[index][9] = 1;
	               } else {
	                  this.enemies2[index][9] = 0;
	               }

	               // Beyond 80 pixels, within 32 pixels, and in between each pass different limits
	               // to pickAction.
	               if(Math.abs(this.feetRightX - this.enemies2[index][1]) > 80) {
	                  if(this.enemies2[index][0] == 3) {
	                     this.pickAction(index, 6, 9);
	                  } else {
	                     this.pickAction(index, 5, 9);
	                  }
	               } else if(Math.abs(this.feetRightX - this.enemies2[index][1]) <= 32) {
	                  if(this.enemies2[index][0] == 3) {
	                     this.pickAction(index, 1, 4);
	                  } else {
	                     this.pickAction(index, 2, 2);
	                  }
	               } else if(this.enemies2[index][0] == 3) {
	                  this.pickAction(index, 1, 8);
	               } else {
	                  this.pickAction(index, 5, 9);
	               }
	            } else {
	               this.enemies2[index][3] = 6;
	            }

	            this.enemies2[index][15] = 0;
	         }

	         // States 2 and 3 are the shooting states handled further down; all other states move
	         // the enemy.
	         if(this.enemies2[index][3] != 2 && this.enemies2[index][3] != 3) {
	            if(this.enemies2[index][3] == 4) {
	               if(this.tickCounter(this.enemies2[index], 11, 11)) {
	                  if(Math.abs(this.random.nextInt()) % 2 == 0) {
	                     this.enemies2[index][9] = 1;
	                  } else {
	                     this.enemies2[index][9] = 0;
	                  }
	               }

	               if(this.enemies2[index][14] != 1) {
	                  this.moveEnemy(index, 3);
	               }

	               // A vertical mismatch while the player is airborne switches the enemy to state
	               // 6 so it follows up or down.
	               if(this.enemies2[index][2] != this.playerState[1] && this.airborne) {
	                  this.enemies2[index][3] = 6;
	               }
	            } else if(this.enemies2[index][3] == 6) {
	               // Player above: looks up to 40 pixels above the enemy's center column for tile
	               // 9 or 10, and when one is found sets field 14 and state 9.
	               if(this.enemies2[index][2] > this.playerState[1]) {
	                  for(int tileY = (this.enemies2[index][2] - 40) / 16; tileY < (this.enemies2[index][2] - 1) / 16; ++tileY) {
	                     if((this.tileMap[(this.enemies2[index][1] + this.spriteWidth / 2) / 16][tileY] == 9 || this.tileMap[(this.enemies2[index][1] + this.spriteWidth / 2) / 16][tileY] == 10) && this.enemies2[index][2] - 40 < tileY * 16) {
	                        this.enemies2[index][4] = 2;
	                        this.enemies2[index][14] = 1;
	                        this.enemies2[index][3] = 9;
	                     }
	                  }
	               } else if(this.enemies2[index][2] < this.playerState[1]) {
	                  // Player below: steps down 2 pixels and sets field 12 to 14 before entering
	                  // state 9.
	                  this.enemies2[index][4] = 2;
	                  this.enemies2[index][14] = 1;
	                  this.enemies2[index][2] += 2;
	                  this.enemies2[index][12] = 14;
	                  this.enemies2[index][3] = 9;
	               } else if(this.enemies2[index][2] == this.playerState[1]) {
	                  this.enemies2[index][3] = 9;
	               }

	               if(this.enemies2[index][14] != 1 || this.enemies2[index][0] == 4) {
	                  this.moveEnemy(index, 3);
	               }
	            } else if(this.enemies2[index][3] == 20 && (this.levelType == 11 || this.levelType == 13)) {
	               this.moveEnemy(index, 3);
	            }
	         } else if(this.enemies2[index][0] == 3) {
	            // Kind 3 shoots in place, launching shots on matching frames and holding its cycle
	            // counter at 40 while in these states.
	            this.enemies2[index][4] = 4;
	            this.activateHazard(index);
	            this.enemies2[index][15] = 40;
	         } else if(this.enemies2[index][0] == 4) {
	            if(this.enemies2[index][3] == 2) {
	               // Kind 4 in state 2 walks toward the player until within 12 pixels of the
	               // player's near edge, with 11 extra pixels allowed on its right. It then plays
	               // animation 4 and returns to state 1 with counter 40, so the next decision
	               // comes 16 frames later.
	               if(this.feetLeftX - (this.enemies2[index][1] + this.spriteWidth + 11) > 12 && this.enemies2[index][9] == 1 || this.enemies2[index][1] - this.feetRightX > 12 && this.enemies2[index][9] == 0) {
	                  if(this.enemies2[index][14] != 1) {
	                     this.moveEnemy(index, 3);
	                  }
	               } else {
	                  this.enemies2[index][15] = 40;
	                  this.enemies2[index][4] = 4;
	                  this.enemies2[index][3] = 1;
	               }
	            } else if(this.enemies2[index][14] != 1) {
	               this.moveEnemy(index, 4);
	            }

	            if(this.enemies2[index][2] != this.playerState[1] && this.airborne) {
	               this.enemies2[index][3] = 6;
	            }
	         }

	         // State 9 ends a vertical move. Once field 14 is clear, the enemy returns to state 1
	         // with its counter at 48 or 45, so it decides again within 8 or 11 frames.
	         if(this.enemies2[index][3] == 9) {
	            if(this.enemies2[index][0] == 4) {
	               this.clampToBounds(index);
	               this.moveEnemy(index, 1);
	            }

	            if(this.enemies2[index][14] != 1) {
	               if(this.enemies2[index][0] != 4) {
	                  this.enemies2[index][15] = 48;
	               } else {
	                  this.enemies2[index][15] = 45;
	                  this.enemies2[index][4] = 0;
	               }

	               this.enemies2[index][3] = 1;
	            }
	         }

	         this.clampToBounds(index);
	      } else if(this.enemies2[index][0] == 4 && this.levelType == 8) {
	         // Level 8 kind 4: unless the row is in state 200, it attacks each time tickCounter
	         // slot 15 with limit 30 returns true.
	         if(this.enemies2[index][3] != 200 && this.tickCounter(this.enemies2[index], 15, 30)) {
	            this.enemies2[index][3] = 4;
	         }

	         if(this.enemies2[index][3] == 4) {
	            this.enemies2[index][4] = 4;

	            // Each attack hits every kind -2 row in state 1 with field 8 set, taking 6 from
	            // its field 10; when that reaches 0, this row moves to state 201.
	            for(int other = 0; other < this.enemies2.length; ++other) {
	               if(this.enemies2[other][0] == -2 && this.enemies2[other][3] == 1 && this.enemies2[other][8] == 1) {
	                  this.enemies2[other][4] = 8;
	                  this.enemies2[other][10] -= 6;
	                  this.enemies2[index][3] = 1;
	                  if(this.enemies2[other][10] <= 0) {
	                     this.enemies2[index][3] = 201;
	                  }
	               }
	            }
	         }

	         // States 200 and 201 walk off screen. After passing the camera's right edge, the row
	         // parks in state 11, state 201 also sets paused, and the kind -2 rows switch to state
	         // 2 to leave.
	         if(this.enemies2[index][3] == 200 || this.enemies2[index][3] == 201) {
	            this.moveEnemy(index, 4);
	            if(this.enemies2[index][1] > this.cameraX + this.viewWidth) {
	               if(this.enemies2[index][3] == 201) {
	                  this.paused = true;
	               }

	               this.enemies2[index][3] = 11;

	               for(int other = 0; other < this.enemies2.length; ++other) {
	                  if(this.enemies2[other][0] == -2 && this.enemies2[other][3] == 1 && this.enemies2[other][8] == 1) {
	                     this.enemies2[other][3] = 2;
	                  }
	               }

	               return;
	            }
	         }
	      } else if(this.enemies2[index][0] == -2) {
	         // Kind -2: state 2 walks until 20 pixels left of the camera, then state 3 sets
	         // paused, parks the row at -1 and raises enemyCount.
	         if(this.enemies2[index][3] == 1) {
	            this.enemies2[index][4] = 0;
	         } else if(this.enemies2[index][3] == 2) {
	            this.moveEnemy(index, 4);
	            if(this.enemies2[index][1] < this.cameraX - 20) {
	               this.enemies2[index][3] = 3;
	            }
	         } else if(this.enemies2[index][3] == 3) {
	            this.paused = true;
	            this.enemies2[index][3] = -1;
	            ++this.enemyCount;
	         } else if(this.enemies2[index][3] == 4 && this.gameState == 5) {
	            this.enemies2[index][4] = 4;
	         } else if(this.enemies2[index][3] == 5 && (this.gameState == 5 || this.gameState == 16)) {
	            this.moveEnemy(index, 2);
	         }

	         // In gameState 5 the arena's right bound is pinned one view width past boundLeft,
	         // except in chapter 4.
	         if(this.gameState == 5 && this.chapter != 4) {
	            this.boundRight = this.boundLeft + this.viewWidth;
	            this.clampToBounds(index);
	         }
	      } else if(this.enemies2[index][0] == 6) {
	         if(this.enemies2[index][3] == 1) {
	            this.enemies2[index][4] = 0;
	         } else if(this.enemies2[index][3] == 4) {
	            this.enemies2[index][4] = 4;
	         } else if(this.enemies2[index][3] == 2) {
	            this.enemies2[index][1] += 2;
	            if(this.tickCounter(this.enemies2[index], 15, 8)) {
	               this.bossActive = false;
	               this.enemies2[index][3] = 1;
	            }
	         }
	      }

	   }

	   /**
	    * Keeps a row inside the arena and turns it inward. A left-facing row past boundLeft snaps
	    * to it, while a right-facing one there only keeps facing right. A right-facing row past
	    * boundRight snaps so that its right edge meets the bound, then turns left; example:
	    * boundRight 320 and width 24 give x 296.
	    */
	   public void clampToBounds(int index) {
	      if(this.enemies2[index][1] < this.boundLeft) {
	         if(this.enemies2[index][9] == 0) {
	            this.enemies2[index][1] = this.boundLeft;
	         }

	         this.enemies2[index][9] = 1;
	      } else if(this.enemies2[index][1] + this.spriteWidth > this.boundRight && this.enemies2[index][9] == 1) {
	         this.enemies2[index][1] = this.boundRight - this.spriteWidth;
	         this.enemies2[index][9] = 0;
	      }

	   }

	   /**
	    * Level 13 boss logic, skipped while bossActive is set. It randomly starts a strike on one
	    * of the last three rows, resolves the strike's reach against the player, removes a paired
	    * minion near the end of the sweep, and then runs the camera offset and minion timers.
	    */
	   public void updateBoss() {
	      if(this.levelType == 13 && !this.bossActive) {
	         // tickCounter slot 5 only advances while the earlier conditions hold, because &&
	         // stops at the first false one; a strike also restarts the sweep column in
	         // counters[8].
	         if(this.levelType == 13 && this.bossHealth > 0 & this.approachingTarget && (this.boundLeft == this.mapWidth * 16 - this.viewWidth - 32) && this.tickCounter(this.counters, 5, 40)) {
	            if(this.playerState[5] == 0 && this.attackTimer == 0) {
	               this.spawnPlayer(this.mapWidth * 16 - 12);
	            }

	            this.lastObject = Math.abs(this.random.nextInt()) % 3 + (this.enemies2.length - 3);
	            this.enemies2[this.lastObject][3] = 4;
	            this.counters[8] = 0;
	         }

	         for(int index = this.enemies2.length - 3; index < this.enemies2.length; ++index) {
	            if(this.enemies2[index][0] == 6 && this.enemies2[index][3] == 4) {
	               // Field 6 equal to animFrames.length sets nearEnd, which starts the cameraY2
	               // offsets; one frame later the strike does damage.
	               if(this.enemies2[index][6] - 2 == this.animFrames.length - 2) {
	                  this.nearEnd = true;
	               }

	               if(this.enemies2[index][6] - 2 == this.animFrames.length - 1) {
	                  // The strike band runs from foot y - 23 to foot y - 10 and must overlap the
	                  // player's span. Its reach grows one tile per sweep step; example:
	                  // counters[8] at 2 reaches the frame offset plus x + 5 + 48.
	                  if(62 + this.enemies2[index][2] - 16 - 69 + 13 > this.floorY && 62 + this.enemies2[index][2] - 16 - 69 < this.playerState[1] && this.animFrames[this.animFrames.length - 2][0][1] + this.enemies2[index][1] + 55 - 50 + (this.counters[8] + 1) * 16 > this.playerState[0]) {
	                     // Armed, facing not equal to 1, and comboCount at least 5 counts as a
	                     // block, which ends the strike and costs heat only when the reach is
	                     // under 16 pixels past feetRightX. Any other case costs 10.
	                     if(this.armed && (!this.armed || this.playerState[3] != 1) && (!this.armed || this.comboCount >= 5)) {
	                        if(this.animFrames[this.animFrames.length - 2][0][1] + this.enemies2[index][1] + 55 - 50 + (this.counters[8] + 1) * 16 - this.feetRightX < 16) {
	                           this.enemies2[index][3] = 1;
	                           this.enemies2[index][4] = 0;
	                           this.decreaseHeat();
	                        }
	                     } else {
	                        this.damagePlayer(10);
	                     }
	                  }

	                  // Two columns before the sweep's last, the paired enemies row at the same
	                  // offset from the end is set to 3 and enemyCount drops. Example: viewWidth
	                  // 240 fires at counters[8] + 1 == 13. The last row also clears the spawned
	                  // entity's field 10 and attackTimer.
	                  if(this.enemies2[index][3] != 1 && this.counters[8] + 1 == this.viewWidth / 16 - 2 && this.enemies[this.enemies.length - (this.enemies2.length - index)][3] != 0) {
	                     this.enemies[this.enemies.length - (this.enemies2.length - index)][0] = 3;
	                     --this.enemyCount;
	                     if(this.enemies2.length - index == 1 && this.attackTimer == 1) {
	                        this.enemies2[this.playerIndex][10] = 0;
	                        this.attackTimer = 0;
	                     }
	                  }

	                  // The strike ends when tickCounter slot 8 returns true with limit viewWidth
	                  // / 16 - 1.
	                  if(this.tickCounter(this.counters, 8, this.viewWidth / 16 - 1)) {
	                     this.enemies2[index][3] = 1;
	                  }
	               }
	            }
	         }

	         this.updateScroll();
	         this.updateBossMinions();
	      }

	   }

	   /**
	    * While nearEnd is set, adds waveTable[counters[15]] to cameraY2 each frame until
	    * tickCounter slot 15 with limit 7 returns true.
	    */
	   public void updateScroll() {
	      if(this.nearEnd) {
	         this.cameraY2 += this.waveTable[this.counters[15]];
	         if(this.tickCounter(this.counters, 15, 7)) {
	            this.nearEnd = false;
	         }
	      }

	   }

	   /**
	    * For the last three enemies rows in level 13: rows with field 0 equal to 3 drop to kind 2
	    * with field 3 cleared when actionTimers slot 9 fires, and cleared rows get field 3 back to
	    * 1 when counters slot 9 fires.
	    */
	   public void updateBossMinions() {
	      if(this.levelType == 13 && this.approachingTarget) {
	         for(int index = this.enemies.length - 3; index < this.enemies.length; ++index) {
	            if(this.enemies[index][0] == 3 && this.tickCounter(this.actionTimers, 9, 2)) {
	               this.enemies[index][3] = 0;
	               this.enemies[index][0] = 2;
	            }

	            if(this.enemies[index][3] == 0 && this.tickCounter(this.counters, 9, 10)) {
	               this.enemies[index][3] = 1;
	            }
	         }
	      }

	   }

	   /**
	    * In gameState 5, releases up to four enemies rows in the order listed in scratch, setting
	    * field 0 to 3 each time counters slot 9 fires. Released rows with field 3 nonzero, or any
	    * row with field 3 equal to 100, are then processed.
	    */
	   public void updateSpawner() {
	      if(null != this.enemies) {
	         if(this.gameState == 5 && this.attackTimer < 4 && this.tickCounter(this.counters, 9, 6)) {
	            this.enemies[this.scratch[this.attackTimer]][0] = 3;
	            ++this.attackTimer;
	         }

	         for(int index = 0; index < this.enemies.length; ++index) {
	            if(this.enemies[index][0] == 3 && this.enemies[index][3] != 0 || this.enemies[index][3] == 100) {
	               // In gameState 5 the enemies2 twin enters state 4, nudged 8 pixels up and 8
	               // sideways; rows 0 and 1 move right and face right, and the others move left.
	               if(this.gameState == 5) {
	                  if(this.tickCounter(this.actionTimers, 9, 2)) {
	                     this.enemies[index][3] = 0;
	                     this.enemies2[index][3] = 4;
	                     this.enemies2[index][2] -= 8;
	                     if(index != 0 && index != 1) {
	                        this.enemies2[index][1] -= 8;
	                     } else {
	                        this.enemies2[index][1] += 8;
	                        this.enemies2[index][9] = 1;
	                     }
	                  }
	               } else if(this.levelType == 6 && this.tickCounter(this.actionTimers, 9, 5)) {
	                  ++this.enemies[index][0];
	                  if(this.enemies[index][0] > 3) {
	                     this.enemies[index][3] = 0;
	                     this.enemies[index][0] = 2;
	                  }
	               }
	            }
	         }

	      }
	   }
	   
	   /**
	    * Applies a hit once: it sets dead, so further calls do nothing while dead stays set. The
	    * amount comes from timeLeft by default, from playerState[6] when playerState[5] is nonzero
	    * and coins is 3, and from armor when playerState[5] is 2 or more.
	    */
	   public void damagePlayer(int amount) {
		   if (!this.invincible && !this.dead && !this.ended && !this.dead2) {
		       this.dead = true;
		       this.damaged = false;
		       // Action 9 keeps its animation; any other action becomes hit action 8 and advances
		       // one frame.
		       if (this.playerState[2] != 9) {
		          this.playerState[2] = 8;
		          this.advancePlayerFrame();
		       }
		       if (this.playerState[5] < 2) {
		          if (this.playerState[5] != 0 && this.coins == 3) {
		          	 this.playerState[6] -= amount;
		          } else {
		             this.timeLeft -= amount;
		          }
		       } else {
		          this.armor -= amount;
		       }
		    }
		 }
	   
	   /**
	    * Counts counters[1] up and, once it passes 6, clears bossActive and restarts at 0, so
	    * starting from 0 the flag lasts seven calls.
	    */
	   public void advanceFrame() {
		      counters[1]++;
		      if (counters[1] > 6) {
		          this.bossActive = false;
		          counters[1] = 0;
		      }
		 }
	   
	   
	   /**
	    * Detects the end of a level and plays the exit. While neither bossActive nor airborne is
	    * set, each level type has its own trigger that sets bossActive and frozen. Once both are
	    * set, the player is turned and walked out while counters[1] counts down, and then the next
	    * level or the ending is loaded and the best stage saved.
	    */
	   public void updateStageTransition() {
		   	 if (!bossActive && !airborne) {
		   		// Most levels end when the player passes 48 pixels before the map's right edge,
		   		// but level 4 uses a fixed x of 1440. Levels 3 and 11 also need canCross, and
		   		// level 6 needs counters[6] at 3 while not approaching the target.
		   		if ((levelType == 1 || levelType == 2 || levelType == 12 || levelType == 0 || levelType == 4 || levelType == 7 || levelType == 10 || (levelType == 3 || levelType == 11) && canCross || (levelType == 6 && !approachingTarget && counters[6] == 3))
		   		        && (playerState[0] > (mapWidth * 16 - 48) && levelType != 4 || playerState[0] >= 1440 && levelType == 4)) {
		   		     bossActive = true;
		   		     frozen = true;
		   		 }
		   		 // Level -1 ends once inventory slot 7 is 1. Level -2 ends once rows 1 and 2 of
		   		 // enemies2 are each in state 0 or 11, with at least one of them in 11.
		   		 if (levelType == -1 && inventory[7] == 1 && !ended
		   		        || levelType == -2 && (enemies2[1][3] == 0 && enemies2[2][3] == 11 || enemies2[1][3] == 11 && enemies2[2][3] == 0 || enemies2[1][3] == 11 && enemies2[2][3] == 11)) {
		   		     bossActive = true;
		   		     frozen = true;
		   		 }
		   		 // Level 8 ends near the map's top-left corner, within 48 by 192 pixels.
		   		 if (levelType == 8 && playerState[0] <= 48 && playerState[1] <= 192) {
		   		     bossActive = true;
		   		     frozen = true;
		   		 }
		   		 if ((levelType == 3 || levelType == 11) && approachingTarget && enemies2[(enemies2.length - 1)][3] == 11 && tickCounter(counters, 14, 11)) {
		   		     bossActive = true;
		   		     frozen = true;
		   		 }
		   		 // bossSpawned keeps level 5's trigger from firing more than once.
		   		 if (levelType == 5 && !bossSpawned && cameraX >= mapWidth * 16 - viewWidth && counters[6] == enemies2.length) {
		   		     bossActive = true;
		   		     frozen = true;
		   		     bossSpawned = true;
		   		 }
		   		 if (levelType == 6 && approachingTarget && boundLeft == mapWidth * 16 - viewWidth - 80 && counters[6] == 3 && tickCounter(counters, 3, 12)) {
		   		     bossActive = true;
		   		     frozen = true;
		   		 }
		   		 if (levelType == 13 && approachingTarget && boundLeft == mapWidth * 16 - viewWidth - 32 && enemies2[(enemies2.length - 1)][3] == -1 && tickCounter(counters, 14, 11)) {
		   		     bossActive = true;
		   		     frozen = true;
		   		 }
		   	 }
		   	 if (bossActive && frozen) {
		   		// onStageFiveCleared is called on every frame of the level 5 exit.
		   		if (levelType == 5) {
		   	        onStageFiveCleared();
		   	    }
		   		 // Outside target levels, and always in level 9, the player is made to face right
		   		 // (left in level 8), shiftView(3) is called, and the action is set to 1.
		   		 if (!approachingTarget && levelType != 4 && levelType >= 0 || levelType == 9) {
		   			if (levelType != 8) {
			            playerState[3] = 1;
			        } else {
			            playerState[3] = 0;
			        }
		   	        shiftView(3); 
		   	        playerState[2] = 1;
		   	    }
		        // The countdown runs once the player has walked past the arena, or at once in
		        // levels that need no walk-out.
		        if (feetRightX >= boundRight || feetRightX <= 0 && levelType == 8 || approachingTarget && levelType != 9
		                || levelType == 4 || levelType < 0) {
		        	counters[1]--;
		            if (levelType == 4 && counters[1] < -1)
		                this.firstRun = false;
		            // The exit completes once twice the count drops below minus half the view
		            // height. Example: viewHeight 320 needs counters[1] below -80, which is 81
		            // frames from 0.
		            if (counters[1]*2 < -viewHeight/2) {
		                // Levels below 13 move on to the next one with gameState 2; level 13
		                // resets into ending state 16 with the ending flags set.
		                if (levelType < 13) {
		                    ++levelType;
		                    this.gameState = 2;
		                } else {
		                    this.gameState = 16;
		                    this.reset();
		                    selectionMode = 1;
		                    this.enemyCount = 3;
		                    this.finished = true;
		                    this.ended = true;
		                }

		                // 记录新达到的关卡
		                if (levelType > bestStage && this.damageDivisor == 1 || levelType > maxStage && this.damageDivisor == 2) {
		                    if (this.damageDivisor == 1) {
		                        bestStage = levelType;
		                    } else {
		                        maxStage = levelType;
		                    }
		                    // A failed save only prints its trace, and the updated stage field
		                    // keeps its new value.
		                    try {
		                        this.saveState();
		                    } catch (Exception e) {
		                        e.printStackTrace();
		                    }
		                }
		            }
		        }
		    }

		 }
	
}
