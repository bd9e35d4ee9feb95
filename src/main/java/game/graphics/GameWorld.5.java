/*
 * Runs the per-frame enemy logic. Each enemy is one int row of enemies2, addressed by its slot
 * index. updateEnemy is the entry point for a slot. It loads that enemy's size into the shared
 * spriteWidth and spriteHeight fields, then settles any hit from the player's current attack. Next
 * it advances the state machine in updateEnemyState, checks body contact against the player and
 * collides the enemy with the map. Last it marks the enemy down when its health runs out. Flags
 * such as bonusFlag, canCross, attackActive, blockedAbove and the counter hitCount are fields
 * shared by every enemy. A change one enemy makes is therefore seen by the enemies updated after
 * it.
 */
package game.graphics;
import java.util.Random;

import javax.microedition.lcdui.Image;

public class GameWorld {

	/**
	 * Only slot 18 is used here. It is zeroed when an enemy is grabbed into state 15, and its
	 * value then picks how fast the held enemy loses health.
	 */
	public int[] actionTimers = new int[20];
	/**
	 * Only slot 6 is used here. It rises on level type 5 on every call that finds an enemy with no
	 * health left.
	 */
	public int[] counters = new int[40];

	public Image[][] sprites;
	public Image[] itemImages;
	public Image[][] frameImages;

	/**
	 * These flags are shared by all enemies. For example, attackActive is cleared after a grab or
	 * a bomb hit, so the enemies updated later in the same pass skip attack handling.
	 */
	public boolean approachingTarget = false, keepEnemyState = false, dead2 = false,
			damaged = false, attackPressed = false, bombActive = false,
			bossActive = false, bossDying = false, attackActive = false,
			dead = false, canCross = false, alertFlag = false, armed = false,
			paused = false;
	public boolean bonusFlag = false;

	public int viewWidth;
	int coins;
	/**
	 * Indices as read here: [0] the player's left x, [1] the player's bottom y, [2] an action code
	 * (10 and 12 are special-cased), [3] facing, using the same 0/1 as enemies2[i][9], and [5] the
	 * attack kind (1, 2 or 4).
	 */
	int[] playerState;
	int comboCount, attackCooldown;
	public int cameraX;
	/**
	 * The body edges are used for contact damage. The feet edges, together with floorY and
	 * bottomY, are used for reach and hit boxes.
	 */
	int bodyLeftX, bodyRightX;
	int feetLeftX, feetRightX, bottomY, floorY, attackOffset, playerHeight;
	public int levelType;

	short[][] platforms;
	short[][] tileMap;

	int mapWidth, mapHeight;
	byte[] enemyReach;
	int[] digits;
	boolean blockedAbove;
	/**
	 * spriteWidth and spriteHeight hold the size of whichever enemy updateEnemy loaded last. Every
	 * reach test below reads them, so they must be set for the current slot first.
	 */
	int currentReach, attackTimer, spriteWidth, spriteHeight;
	/**
	 * Row layout as used here: [0] type, [1] left x, [2] bottom y, [3] state, [4] animation code
	 * (8 marks a hit this frame, 9 marks down), [5] sprite frame or -1, [6] animation step, [9]
	 * direction (0 moves toward smaller x), [10] health, [11] origin x, [12] timer used by
	 * tickEnemyCounter, [13] the "already hit by this attack" latch, [14] and [15] other flags.
	 */
	int[][] enemies2;
	/**
	 * Row 0 is the point tested for bomb hits. Row 1 is the point that state 8 steers toward the
	 * player, with [1] as x and [2] as y.
	 */
	int[][] playerPos;

	byte[][] animSequence;
	byte[][][] animFrames;
	byte[][][] attachOffsets;

	public final int maxEnemies2;
	public int gameState;
	int[][][] levelData;

	Random random;
	public int playerWidth, auxValue, lastDelta;
	int directionCode, frameIndex, hitIndex;
	int attackX, attackY;
	/**
	 * There is a single count for all type-1 enemies, not one per enemy.
	 */
	int hitCount;
	int[][] cardSlots;
	/**
	 * The hit tests read [0] and [1] right after the matching drawActor call, so that call must
	 * stay before them.
	 */
	int[] collisionResult;
	public int bossHealth, damageDivisor;

	/**
	 * With direction 0 the test is whether the player's right foot lies in [x-32, x+spriteWidth].
	 * With direction 1 it is whether the player's left x lies in [x, x+spriteWidth+32]. For
	 * example, x=100 and spriteWidth=24 facing 0 accept feetRightX from 68 to 124. The vertical
	 * test then needs the player's bottom inside (y-spriteHeight-1, y+playerHeight].
	 */
	public boolean isPlayerInReach(int idx) {
		if (((this.feetRightX >= this.enemies2[idx][1] - 32) && (this.feetRightX <= this.enemies2[idx][1]
				+ this.spriteWidth) && (this.enemies2[idx][9] == 0))
				|| (((this.playerState[0] >= this.enemies2[idx][1])
						&& (this.playerState[0] <= this.enemies2[idx][1] + this.spriteWidth + 32))
						&& (this.enemies2[idx][9] == 1))) {
			if (((this.playerState[1] <= this.enemies2[idx][2] + this.playerHeight)
					&& (this.playerState[1] > this.enemies2[idx][2] - this.spriteHeight - 1))) {
				return true;
			}
		}
		return false;
	}

	public boolean isPlayerNear(int idx) {
		// A type-1-sized reach, enemyReach[3], replaces the per-type reach only during attack kind
		// 1 with coins at 2 while the enemy is in state 1. Otherwise the enemy type indexes
		// enemyReach, so the type must be a valid index into that array.
		if ((this.playerState[5] == 1) && (this.coins == 2)
				&& (this.enemies2[idx][3] == 1)) {
			this.currentReach = this.enemyReach[3];
		} else {
			this.currentReach = this.enemyReach[this.enemies2[idx][0]];
		}
		// The near window only covers the half of the enemy it faces. Facing 0 accepts feetRightX
		// in [x-reach, x+spriteWidth/2]. Facing 1 accepts the player's left x in [x+spriteWidth/2,
		// x+spriteWidth+reach].
		if (((this.feetRightX >= this.enemies2[idx][1] - this.currentReach)
				&& (this.feetRightX <= (this.enemies2[idx][1] + (this.spriteWidth / 2)))
				&& (this.enemies2[idx][9] == 0))
				|| (((this.playerState[0] >= this.enemies2[idx][1]
						+ (this.spriteWidth / 2))
						&& (this.playerState[0] <= this.enemies2[idx][1]
								+ this.spriteWidth + this.currentReach))
						&& (this.enemies2[idx][9] == 1))) {
			if (((this.playerState[1] <= this.enemies2[idx][2] + this.playerHeight)
					&& (this.playerState[1] > this.enemies2[idx][2] - this.spriteHeight - 1))) {
				return true;
			}
		}
		return false;
	}

	public boolean isFarFromOrigin(int idx) {
		// This condition reduces to approachingTarget being set and attackTimer being non-zero. In
		// that case the distance from the origin x ([11]) is compared with the full viewWidth.
		if ((this.approachingTarget)
				&& ((!this.approachingTarget) || (this.attackTimer != 0))) {
			if (Math.abs(this.enemies2[idx][1] - this.enemies2[idx][11]) >= this.viewWidth) {
				return true;
			}
			return false;
		}
		// Otherwise type 0 counts as far at 48 pixels and type 1 at 32. For example, x=150 with
		// origin 100 gives 50, which is far for both. All other types never count as far on this
		// path.
		if (((Math.abs(this.enemies2[idx][1] - this.enemies2[idx][11]) >= 48) && (this.enemies2[idx][0] == 0))
				|| ((Math.abs(this.enemies2[idx][1] - this.enemies2[idx][11]) >= 32) && (this.enemies2[idx][0] == 1))) {
			return true;
		}
		return false;
	}

	public void toggleDirection(int idx) {
		if (this.enemies2[idx][9] == 0) {
			this.enemies2[idx][9] = 1;
		} else {
			this.enemies2[idx][9] = 0;
		}
	}

	public void enterDizzyState(int idx) {
		// A stun only lands on a living ground enemy (types 0 to 2) that is not attacking,
		// walking, in state 12 or bouncing. It also needs the player to face the same way as the
		// enemy, that is, to hit it from behind. Zeroing [12] restarts the timer that state 7
		// counts down.
		if ((this.enemies2[idx][0] >= 0)
				&& (this.enemies2[idx][0] < 3)
				&& (this.enemies2[idx][10] > 0)
				&& (this.enemies2[idx][3] != 4)
				&& (this.enemies2[idx][3] != 3)
				&& (this.enemies2[idx][3] != 12)
				&& (this.enemies2[idx][3] != 6)
				&& (this.playerState[3] == this.enemies2[idx][9])) {
			this.enemies2[idx][3] = 7;
			this.enemies2[idx][12] = 0;
		}
	}

	/**
	 * A negative speed moves the enemy against its facing, which state 15 uses to push a held
	 * enemy back. The walk animation code 1 is not set in state 15 or when [14] is 1, so those
	 * keep their own animation.
	 */
	public void moveEnemy(int idx, int speed) {
		if (this.enemies2[idx][9] == 0) {
			this.enemies2[idx][1] -= speed;
		} else {
			this.enemies2[idx][1] += speed;
		}
		if ((this.enemies2[idx][3] != 15) && (this.enemies2[idx][14] != 1)) {
			this.enemies2[idx][4] = 1;
		}
	}

	/**
	 * Damage is divided by damageDivisor with integer division, so the divisor must be non-zero.
	 * For example, 18/4 removes 4 and 3/4 removes nothing. Type 6 takes damage through the shared
	 * bossHealth instead of its own [10] and is forced into state 30.
	 */
	public void damageEnemy(int idx, int amount) {
		if (this.enemies2[idx][0] != 6) {
			this.enemies2[idx][10] -= amount / this.damageDivisor;
		} else {
			this.bossHealth -= amount / this.damageDivisor;
			this.enemies2[idx][3] = 30;
		}
	}

	public void applyAttackDamage(int idx) {
		// The coins value chooses the damage table. 2 gives 18 from behind on types 0 to 2 and 8
		// otherwise. 4 gives a flat 3 or an instant kill. 3 gives 14. Any other value deals
		// nothing.
		if (this.coins == 2) {
			if ((this.enemies2[idx][9] == this.playerState[3])
					&& (this.enemies2[idx][0] <= 2)) {
				damageEnemy(idx, 18);
			} else {
				damageEnemy(idx, 8);
			}
		} else if (this.coins == 4) {
			// Because || binds last, a type of 3 or more, or below 0, always takes the 3-damage
			// branch. Only a ground enemy hit from behind, or one in state 13, is set to 0 health.
			// This skips damageDivisor and bossHealth.
			if ((this.enemies2[idx][9] != this.playerState[3])
					&& (this.enemies2[idx][3] != 13)
					|| (this.enemies2[idx][0] >= 3)
					|| (this.enemies2[idx][0] < 0)) {
				damageEnemy(idx, 3);
			} else {
				this.enemies2[idx][10] = 0;
			}
		} else if (this.coins == 3) {
			damageEnemy(idx, 14);
		}
	}

	public void handleBounce(int idx) {
		// Only type 1 reacts. The first hit puts it in state 6 (an enemy in state 4 keeps state
		// 4), restarts its timer and turns it to face the player.
		if (this.enemies2[idx][0] == 1) {
			if (this.enemies2[idx][3] != 6) {
				if (this.enemies2[idx][3] != 4) {
					this.enemies2[idx][3] = 6;
				}
				this.enemies2[idx][12] = 0;
				if (this.enemies2[idx][9] == this.playerState[3]) {
					toggleDirection(idx);
				}
			} else {
				// Hits that land while it is already in state 6 are counted in the shared
				// hitCount. Every second such hit turns it around if it faces away from the
				// player, and the count then restarts at 0.
				this.hitCount += 1;
				if ((this.hitCount >= 2)
						&& (this.enemies2[idx][9] == this.playerState[3])) {
					toggleDirection(idx);
				}
				if (this.hitCount >= 2) {
					this.hitCount = 0;
				}
			}
		}
	}

	// State machine of the ground enemies (types 0 to 2); state is enemies2[idx][3]
	public void updateEnemyState(int idx) {
		// canCross pulls every engaged state back to 1. The test at 210 also keeps a state-1 enemy
		// from re-engaging while canCross stays set.
		if ((this.canCross)
				&& ((this.enemies2[idx][3] == 2)
						|| (this.enemies2[idx][3] == 9)
						|| (this.enemies2[idx][3] == 4)
						|| (this.enemies2[idx][3] == 12) || (this.enemies2[idx][3] == 3))) {
			this.enemies2[idx][3] = 1;
		}
		if (this.enemies2[idx][3] == 1) {
			// While gameState is 5 an enemy in state 1 only walks 2 pixels a call, with no reach
			// checks and no gravity.
			if (this.gameState != 5) {
				if ((isPlayerNear(idx)) && (!this.canCross)) {
					this.enemies2[idx][3] = 2;
					if ((this.enemies2[idx][0] == 0) && (isPlayerInReach(idx))) {
						if (!this.bonusFlag) {
							this.enemies2[idx][3] = 4;
						} else {
							this.enemies2[idx][3] = 2;
						}
						this.enemies2[idx][12] = 0;
					}
				}
				// applyGravity only runs when the enemy stayed in state 1 this call. An enemy that
				// has just engaged skips it for this frame.
				if (this.enemies2[idx][3] == 1) {
					applyGravity(idx);
				}
			} else {
				moveEnemy(idx, 2);
			}
		} else if (this.enemies2[idx][3] == 2) {
			this.enemies2[idx][4] = 0;
			if (!this.bonusFlag) {
				// Each clause draws its own random number before testing the type, so a type-1
				// enemy draws three times. Only the last draw decides its 30% chance of state 9.
				// Types 0 and 2 get 20%. If not chosen, type 0 walks in state 3 and the others go
				// straight to state 4.
				if (((Math.abs(this.random.nextInt()) % 10 < 2) && (this.enemies2[idx][0] == 0))
						|| ((Math.abs(this.random.nextInt()) % 10 < 2) && (this.enemies2[idx][0] == 2))
						|| ((Math.abs(this.random.nextInt()) % 10 < 3) && (this.enemies2[idx][0] == 1))) {
					this.enemies2[idx][3] = 9;
				} else if (this.enemies2[idx][0] != 0) {
					this.enemies2[idx][3] = 4;
				} else {
					this.enemies2[idx][3] = 3;
				}
			} else if (tickEnemyCounter(idx, 7)) {
				this.bonusFlag = false;
			}
		} else if (this.enemies2[idx][3] == 9) {
			this.enemies2[idx][4] = 0;
			if ((this.enemies2[idx][0] == 0) && (isPlayerInReach(idx))) {
				this.enemies2[idx][3] = 4;
				this.enemies2[idx][12] = 0;
			}
			if ((this.enemies2[idx][0] == 1) && (isPlayerNear(idx))) {
				this.enemies2[idx][3] = 4;
				this.enemies2[idx][12] = 0;
			} else if (tickEnemyCounter(idx, 11)) {
				this.enemies2[idx][3] = 2;
				if (!isPlayerNear(idx)) {
					this.enemies2[idx][3] = 1;
				}
			}
		} else if (this.enemies2[idx][3] == 4) {
			this.enemies2[idx][4] = 4;
			// Only type 0 has a melee box, and only on animation steps whose frame index is not
			// -1. The box reaches past the enemy's edge by the item image width minus
			// collisionResult[1].
			if ((this.enemies2[idx][0] == 0)
					&& (this.enemies2[idx][6] != 0)
					&& (this.animSequence[0][this.enemies2[idx][6] - 1] != -1)) {
				drawActor(0, idx);
				if ((((this.feetLeftX <= this.enemies2[idx][1])
						&& (this.feetRightX > this.enemies2[idx][1]
								- (this.itemImages[this.animSequence[0][(this.enemies2[idx][6] - 1)]]
										.getWidth() - this.collisionResult[1]))
						&& (this.enemies2[idx][9] == 0))
						|| ((this.feetRightX >= (this.enemies2[idx][1] + this.spriteWidth))
								&& (this.feetLeftX < this.enemies2[idx][1]
										+ this.spriteWidth
										+ (this.itemImages[this.animSequence[0][(this.enemies2[idx][6] - 1)]]
												.getWidth() - this.collisionResult[1])) && (this.enemies2[idx][9] == 1)))
						&& ((this.enemies2[idx][2] - this.spriteHeight / 2 + 3 >= this.floorY)
								&& (this.enemies2[idx][2] - this.spriteHeight
										/ 2 - 8 <= this.bottomY))) {
					// An armed player blocks the hit only when facing the enemy with comboCount at
					// 5 or more. A blocked hit calls decreaseHeat once, and attackCooldown is set
					// so it cannot repeat while it is non-zero.
					if ((!this.damaged)
							&& (!this.dead)
							&& ((!this.armed)
									|| ((this.armed) && (this.playerState[3] == this.enemies2[idx][9])) || (this.armed && (this.comboCount < 5)))) {
						damagePlayer(6);
					} else if ((!this.damaged) && (!this.dead) && (this.armed)
							&& (this.attackCooldown == 0)) {
						decreaseHeat();
						this.attackCooldown = 1;
					}
				}
			}
			// Other enemy types shoot once their animation step reaches 3.
			if ((this.enemies2[idx][0] != 0) && (this.enemies2[idx][6] == 3)) {
				spawnShot(this.enemies2[idx][9], 1, idx);
			}
		} else if (this.enemies2[idx][3] == 12) {
			// After state 12 type 0 re-checks reach. Out of reach it picks state 9 with a 40%
			// chance and walks (state 3) otherwise.
			if (tickEnemyCounter(idx, 13)) {
				this.enemies2[idx][3] = 4;
				if ((this.enemies2[idx][0] == 0) && (!isPlayerInReach(idx))) {
					if (Math.abs(this.random.nextInt()) % 10 < 4) {
						this.enemies2[idx][3] = 9;
					} else {
						this.enemies2[idx][3] = 3;
					}
				}
			}
		} else if (this.enemies2[idx][3] == 6) {
			this.enemies2[idx][4] = 11;
			if (tickEnemyCounter(idx, 30)) {
				this.enemies2[idx][3] = 4;
			}
		} else if (this.enemies2[idx][3] == 3) {
			moveEnemy(idx, 2);
			if (isPlayerInReach(idx)) {
				this.enemies2[idx][3] = 4;
			}
			// The 2-pixel step back undoes this call's walk, so the enemy stops exactly where it
			// turned far.
			if (isFarFromOrigin(idx)) {
				this.enemies2[idx][3] = 9;
				if (this.enemies2[idx][9] == 0) {
					this.enemies2[idx][1] += 2;
				} else {
					this.enemies2[idx][1] -= 2;
				}
			}
		} else if (this.enemies2[idx][3] == 13) {
			if (tickEnemyCounter(idx, 20)) {
				this.enemies2[idx][3] = 9;
				faceTowardPlayer(idx);
			}
		} else if (this.enemies2[idx][3] == 15) {
			if (!this.attackPressed) {
				this.enemies2[idx][4] = 15;
				// This moves 8 pixels against the facing. If the map test then finds the enemy's
				// bottom centre over an empty tile (-1), or either top corner above the floor
				// filled, the second call undoes the push.
				moveEnemy(idx, -8);
				if (((this.enemies2[idx][1] / 16 >= 0)
						&& ((this.enemies2[idx][1] + this.spriteWidth) / 16 < this.mapWidth)
						&& ((this.enemies2[idx][2] - this.spriteHeight) / 16 >= 0)
						&& (this.enemies2[idx][2] / 16 < this.mapHeight) && ((this.tileMap[((this.enemies2[idx][1] + this.spriteWidth / 2) / 16)][(this.enemies2[idx][2] / 16)] == -1)
						|| (this.tileMap[this.enemies2[idx][1] / 16][((this.enemies2[idx][2] - 1) / 16)] != -1) || (this.tileMap[((this.enemies2[idx][1] + this.spriteWidth) / 16)][((this.enemies2[idx][2] - 1) / 16)] != -1)))) {
					moveEnemy(idx, 8);
				}
				// A smaller actionTimers[18] picks a shorter timer. For example, a value of 3
				// releases after the timer of 2 expires, and 15 after the timer of 6. On release
				// the enemy loses 15 health and goes to state 16.
				if (((this.actionTimers[18] < 5) && (tickEnemyCounter(idx, 2)))
						|| ((this.actionTimers[18] < 10) && (tickEnemyCounter(
								idx, 4)))
						|| ((this.actionTimers[18] < 20) && (tickEnemyCounter(
								idx, 6)))) {
					this.enemies2[idx][10] -= 15;
					this.enemies2[idx][3] = 16;
				}
			}
		} else if (this.enemies2[idx][3] == 16) {
			if (tickEnemyCounter(idx, 21)) {
				this.enemies2[idx][3] = 1;
			}
		} else if (this.enemies2[idx][3] == 7) {
			if (tickEnemyCounter(idx, 11)) {
				faceTowardPlayer(idx);
				this.enemies2[idx][3] = 9;
			}
		} else if (this.enemies2[idx][3] == 8) {
			// Nothing happens here while [4] is 12, which state 5 sets when it returns here.
			if (this.enemies2[idx][4] != 12) {
				this.enemies2[idx][4] = 11;
				cycleIndex(this.playerPos[1], 0, 3);
				// The point steps 4 pixels per call on each axis toward the box [feetLeftX+3,
				// feetRightX-3] by [floorY+4, player bottom). Once it is inside, the enemy
				// switches to state 5.
				if ((this.playerPos[1][1] >= this.feetLeftX + 3)
						&& (this.playerPos[1][1] <= this.feetRightX - 3)
						&& (this.playerPos[1][2] < this.playerState[1])
						&& (this.playerPos[1][2] >= this.floorY + 4)) {
					this.enemies2[idx][3] = 5;
				} else {
					if (this.playerPos[1][1] < this.feetLeftX + 3) {
						this.playerPos[1][1] += 4;
					} else if (this.playerPos[1][1] > this.feetRightX - 3) {
						this.playerPos[1][1] -= 4;
					}
					if (this.playerPos[1][2] < this.floorY + 4) {
						this.playerPos[1][2] += 4;
					} else if (this.playerPos[1][2] > this.playerState[1]) {
						this.playerPos[1][2] -= 4;
					}
				}
				// The point's x is never allowed past the enemy's left x.
				if (this.playerPos[1][1] > this.enemies2[idx][1]) {
					this.playerPos[1][1] = this.enemies2[idx][1];
				}
			}
		} else if (this.enemies2[idx][3] == 5) {
			// If the timer expires with the point still inside the player box, the player takes 10
			// damage. Either way the enemy goes back to state 8 with [4] set to 12.
			this.playerPos[1][0] = 0;
			if (tickEnemyCounter(idx, 10)) {
				this.enemies2[idx][4] = 12;
				this.enemies2[idx][3] = 8;
				if ((this.playerPos[1][1] >= this.feetLeftX + 3)
						&& (this.playerPos[1][1] <= this.feetRightX - 3)
						&& (this.playerPos[1][2] < this.playerState[1])
						&& (this.playerPos[1][2] >= this.floorY + 4)) {
					if ((!this.dead2) && (!this.dead) && (!this.damaged)) {
						damagePlayer(10);
					}
				}
			}
		} else if (this.enemies2[idx][3] == 17) {
			// State 17 always walks right 2 pixels a call. The camera moves with it while the boss
			// is active and not dying.
			this.enemies2[idx][9] = 1;
			this.enemies2[idx][1] += 2;
			if ((this.bossActive) && (!this.bossDying)) {
				this.cameraX += 2;
			}
			this.enemies2[idx][4] = 1;
			if (((this.enemies2[idx][1] / 16 >= 0)
					&& ((this.enemies2[idx][1] + this.spriteWidth) / 16 < this.mapWidth)
					&& ((this.enemies2[idx][2] - this.spriteHeight) / 16 >= 0)
					&& (this.enemies2[idx][2] / 16 < this.mapHeight) && (null != this.platforms))) {
				// Only platforms whose [0] is 0 are checked, each 32 pixels wide from its [1].
				// Setting i to the length ends the loop after the first platform that blocks the
				// step.
				for (int i = 0; i < this.platforms.length; i++) {
					if (this.platforms[i][0] == 0) {
						if ((this.enemies2[idx][1] >= this.platforms[i][1])
								&& (this.enemies2[idx][1] <= this.platforms[i][1] + 32)
								&& (this.enemies2[idx][2] == this.platforms[i][2])) {
							this.blockedAbove = false;
						}
						// A platform edge at a different height within 64 pixels undoes the
						// 2-pixel step and stops the walk animation.
						if ((this.enemies2[idx][1] + this.spriteWidth >= this.platforms[i][1])
								&& (this.enemies2[idx][1] + this.spriteWidth <= this.platforms[i][1] + 32)
								&& (this.enemies2[idx][2] != this.platforms[i][2])
								&& (Math.abs(this.platforms[i][2]
										- this.enemies2[idx][2]) <= 64)) {
							this.enemies2[idx][1] -= 2;
							this.enemies2[idx][4] = 0;
							i = this.platforms.length;
						} else if ((this.enemies2[idx][1] < this.platforms[i][1] + 32)
								&& (this.enemies2[idx][1] + this.spriteWidth > this.platforms[i][1] + 32)
								&& (this.enemies2[idx][2] == this.platforms[i][2])
								&& ((this.tileMap[((this.enemies2[idx][1] + this.spriteWidth) / 16)][(this.enemies2[idx][2] / 16)] == -1) || (this.tileMap[((this.enemies2[idx][1] + this.spriteWidth) / 16)][((this.enemies2[idx][2] - 1) / 16)] != -1)
										|| ((this.tileMap[((this.enemies2[idx][1] + this.spriteWidth) / 16)][((this.enemies2[idx][2] - this.spriteHeight + 1) / 16)] != -1)
												&& (this.tileMap[((this.enemies2[idx][1] + this.spriteWidth) / 16)][((this.enemies2[idx][2] - this.spriteHeight + 1) / 16)] != 9) && (this.tileMap[((this.enemies2[idx][1] + this.spriteWidth) / 16)][((this.enemies2[idx][2] - this.spriteHeight + 1) / 16)] != 10)))) {
							this.enemies2[idx][1] -= 2;
							this.enemies2[idx][4] = 0;
							i = this.platforms.length;
						}
					}
				}
				// The enemy falls 8 pixels when both bottom corners are over -1 tiles and
				// blockedAbove is still set. blockedAbove is a shared field that this state only
				// ever clears.
				if ((this.tileMap[(this.enemies2[idx][1] / 16)][(this.enemies2[idx][2] / 16)] == -1)
						&& (this.tileMap[((this.enemies2[idx][1] + this.spriteWidth) / 16)][(this.enemies2[idx][2] / 16)] == -1)
						&& (this.blockedAbove)) {
					this.enemies2[idx][2] += 8;
					if ((this.tileMap[(this.enemies2[idx][1] / 16)][(this.enemies2[idx][2] / 16)] != -1)
							|| (this.tileMap[((this.enemies2[idx][1] + this.spriteWidth) / 16)][(this.enemies2[idx][2] / 16)] != -1)) {
						// The y value is snapped to the top of the tile it landed in. For example,
						// 45 becomes 32.
						this.enemies2[idx][2] = (this.enemies2[idx][2] / 16 * 16);
					}
				}
			}
		}
		// [15] is zeroed in every state but 1.
		if (this.enemies2[idx][3] != 1) {
			this.enemies2[idx][15] = 0;
		}
	}

	public boolean canAct(int idx) {
		// This reduces to: type 6 may act only in state 4 with [6]-1 inside animFrames. Every
		// other type can always act.
		if ((this.enemies2[idx][0] == 6)
				&& ((this.enemies2[idx][0] != 6) || (this.enemies2[idx][3] != 4) || (this.enemies2[idx][6] - 1 > this.animFrames.length - 1))) {
			return false;
		}
		return true;
	}

	// Per-frame update of one enemy: size, hits taken from the player, contact damage and death
	public void updateEnemy(int idx) {
		// Downed enemies (health 0 or less) and gameState 5 skip size loading, attack handling and
		// the level flags. The map collision and down checks below still run.
		if ((this.enemies2[idx][0] >= 0) && (this.enemies2[idx][10] > 0)
				&& (this.gameState != 5)) {
			// The size is loaded into the shared fields that every helper reads. A frame of -1
			// leaves the previous enemy's size in place. Type 4 frames 2 and 3 use frame 2's width
			// minus 11, and type 6 is widened by 10.
			if (this.enemies2[idx][5] != -1) {
				this.spriteWidth = this.sprites[this.enemies2[idx][0] + 2][this.enemies2[idx][5]].getWidth();
				if ((this.enemies2[idx][0] == 4)
						&& ((this.enemies2[idx][5] == 3) || (this.enemies2[idx][5] == 2))) {
					this.spriteWidth = this.sprites[this.enemies2[idx][0] + 2][2].getWidth() - 11;
				}
				if (this.enemies2[idx][0] == 6) {
					this.spriteWidth = this.sprites[this.enemies2[idx][0] + 2][this.enemies2[idx][5]].getWidth() + 10;
				}
				this.spriteHeight = this.sprites[this.enemies2[idx][0] + 2][this.enemies2[idx][5]].getHeight();
			}
			// A ground enemy in a passive state (any state below 13 other than 1, 4, 5, 7, 8 and
			// 9) that loses sight of the player moves to state 13. Under bonusFlag it returns to
			// state 1 instead, unless keepEnemyState holds it.
			if ((this.enemies2[idx][0] >= 0) && (this.enemies2[idx][0] < 3)
					&& (this.enemies2[idx][3] != 4)
					&& (this.enemies2[idx][3] != 9)
					&& (this.enemies2[idx][3] != 1)
					&& (this.enemies2[idx][3] < 13)
					&& (this.enemies2[idx][3] != 7)
					&& (this.enemies2[idx][3] != 8)
					&& (this.enemies2[idx][3] != 5) && (!isPlayerNear(idx))
					&& (!this.keepEnemyState)) {
				this.enemies2[idx][12] = 0;
				if (!this.bonusFlag) {
					this.enemies2[idx][3] = 13;
					this.enemies2[idx][4] = 0;
				} else {
					this.enemies2[idx][3] = 1;
				}
			}
			// [13] lets one attack hit an enemy only once. It is reset whenever no attack is
			// active.
			if (!this.attackActive) {
				this.enemies2[idx][13] = 0;
			}
			if ((this.attackActive) && (canAct(idx))
					&& (this.enemies2[idx][3] != 15)
					&& (this.enemies2[idx][3] != 16)
					&& ((this.enemies2[idx][3] != 6) || ((this.enemies2[idx][3] == 6) && (this.playerState[3] == this.enemies2[idx][9])))) {
				if (this.playerState[5] == 1) {
					if ((this.coins != 3) && (this.playerState[2] != 12)) {
						if (this.animSequence[this.playerState[2] - 1][this.frameIndex] != -1) {
							// The attack's reach is built from the player's x, an attach offset
							// and the width of the weapon frame. playerState[2] must be at least 4
							// for the attachOffsets index. A directionCode of 36 measures from the
							// left edge, and any other value mirrors it from the right edge.
							if (this.directionCode == 36) {
								this.attackX = this.playerState[0]
										+ this.attachOffsets[this.playerState[2] - 4][this.frameIndex][0]
										+ this.frameImages[1][this.animSequence[this.playerState[2] - 1][this.frameIndex]].getWidth();
							} else {
								this.attackX = this.playerState[0] + this.playerWidth
										- this.attachOffsets[this.playerState[2] - 4][this.frameIndex][0]
										- this.frameImages[1][this.animSequence[this.playerState[2] - 1][this.frameIndex]].getWidth();
							}
						} else {
							this.attackX = this.playerState[0];
						}
						// Facing 1 needs the enemy's left x between the feet and attackX. Facing 0
						// needs its right edge between attackX and the feet. Either the enemy's
						// top or its bottom must lie in the player's height span.
						if ((((this.enemies2[idx][1] < this.attackX)
								&& (this.enemies2[idx][1] > this.feetLeftX) && (this.playerState[3] == 1))
								|| ((this.enemies2[idx][1] + this.spriteWidth > this.attackX)
										&& (this.enemies2[idx][1] + this.spriteWidth < this.feetRightX) && (this.playerState[3] == 0)))
								&& (((this.enemies2[idx][2] <= this.playerState[1])
										&& (this.enemies2[idx][2] > this.playerState[1] - this.playerHeight))
										|| ((this.enemies2[idx][2] - this.spriteHeight <= this.playerState[1])
												&& (this.enemies2[idx][2] - this.spriteHeight > this.playerState[1] - this.playerHeight)))) {
							this.enemies2[idx][4] = 8;
							if (this.enemies2[idx][13] == 0) {
								this.enemies2[idx][13] = 1;
								applyAttackDamage(idx);
								handleBounce(idx);
							}
							enterDizzyState(idx);
						}
					} else {
						if (this.enemies2[idx][9] != this.playerState[3]) {
							if (this.playerState[3] == 1) {
								this.attackX = this.enemies2[idx][1];
							} else {
								this.attackX = this.enemies2[idx][1];
							}
						} else {
							this.attackX = this.enemies2[idx][1];
						}
						if ((this.enemies2[idx][1] < this.feetRightX + 5)
								&& (this.enemies2[idx][1] + this.spriteWidth > this.feetLeftX)
								&& (((this.enemies2[idx][2] <= this.playerState[1])
										&& (this.enemies2[idx][2] > this.playerState[1] - this.playerHeight))
										|| ((this.enemies2[idx][2] - this.spriteHeight <= this.playerState[1])
												&& (this.enemies2[idx][2] - this.spriteHeight > this.playerState[1] - this.playerHeight)))) {
							// A grab pins a ground enemy in front of the player, 20 pixels from
							// the feet edge (30 for type 2), facing away, in state 15. Clearing
							// attackActive stops any other enemy from being grabbed by the same
							// press.
							if ((this.coins == 3) && (this.playerState[2] != 12)
									&& (this.attackPressed)
									&& (this.enemies2[idx][0] >= 0)
									&& (this.enemies2[idx][0] < 3)) {
								this.enemies2[idx][3] = 15;
								this.enemies2[idx][12] = 0;
								this.enemies2[idx][4] = 13;
								if (this.playerState[3] == 1) {
									if (this.enemies2[idx][0] == 2) {
										this.enemies2[idx][1] = this.feetRightX - 30;
									} else {
										this.enemies2[idx][1] = this.feetRightX - 20;
									}
									this.enemies2[idx][9] = 0;
								} else {
									this.enemies2[idx][9] = 1;
									if (this.enemies2[idx][0] == 2) {
										this.enemies2[idx][1] = this.feetLeftX + 30 - this.spriteWidth;
									} else {
										this.enemies2[idx][1] = this.feetLeftX + 20 - this.spriteWidth;
									}
								}
								this.attackActive = false;
							}
							if ((this.playerState[2] == 12) && (this.enemies2[idx][13] == 0)) {
								this.enemies2[idx][13] = 1;
								this.enemies2[idx][4] = 8;
								applyAttackDamage(idx);
								enterDizzyState(idx);
							}
						}
					}
				} else if (this.playerState[5] == 2) {
					// Attack kind 2 tests a point at mid-body height plus 3 pixels. Its reach
					// comes from the item frame width minus collisionResult[0]. The enemy's box is
					// shrunk by 6 pixels on each side.
					if (this.animSequence[0][this.frameIndex] != -1) {
						if (this.playerState[3] == 1) {
							this.attackX = this.playerState[0] + this.attackOffset;
						} else if (this.animSequence[0][this.frameIndex] != -1) {
							this.attackX = this.playerState[0] - this.attackOffset + this.playerWidth;
						}
						this.attackY = this.playerState[1] - this.playerHeight / 2 + 3;
						drawActor(1, idx);
						if ((((this.enemies2[idx][1] + 6 < this.attackX
								+ this.itemImages[this.animSequence[0][this.frameIndex]].getWidth() - this.collisionResult[0])
								&& (this.enemies2[idx][1] + this.spriteWidth - 6 > this.attackX) && (this.playerState[3] == 1))
								|| ((this.enemies2[idx][1] + 6 < this.attackX)
										&& (this.enemies2[idx][1] + this.spriteWidth - 6 > this.attackX
												- (this.itemImages[this.animSequence[0][this.frameIndex]].getWidth() - this.collisionResult[0]))
										&& (this.playerState[3] == 0)))
								&& (this.attackY - 2 <= this.enemies2[idx][2])
								&& (this.attackY - 2 >= this.enemies2[idx][2] - this.spriteHeight)
								&& (this.enemies2[idx][13] == 0)) {
							this.enemies2[idx][13] = 1;
							this.enemies2[idx][4] = 8;
							// A hit from behind on types 0 to 2 deals 13, a hit on their front
							// deals 3, and larger types always take 5.
							if ((this.enemies2[idx][9] == this.playerState[3])
									&& (this.enemies2[idx][0] <= 2)) {
								damageEnemy(idx, 13);
							} else if (this.enemies2[idx][0] <= 2) {
								damageEnemy(idx, 3);
							} else {
								damageEnemy(idx, 5);
							}
							handleBounce(idx);
							enterDizzyState(idx);
						}
					}
				} else if ((this.playerState[5] == 4) && (this.bombActive)
						&& (this.playerPos[0][1] > this.enemies2[idx][1])
						&& (this.playerPos[0][1] < this.enemies2[idx][1] + this.spriteWidth)
						&& (this.playerPos[0][2] - 4 > this.enemies2[idx][2] - this.spriteHeight)
						&& (this.playerPos[0][2] - 4 < this.enemies2[idx][2])) {
					this.enemies2[idx][4] = 8;
					damageEnemy(idx, 10);
					this.attackActive = false;
				}
			}
			if ((this.levelType == 3) && (this.enemies2[idx][3] != 1)
					&& (this.enemies2[idx][0] == 0)
					&& (this.enemies2[idx][3] != 7)
					&& (this.enemies2[idx][3] != 10)
					&& (this.enemies2[idx][3] != 11)
					&& (!this.approachingTarget) && (!this.bonusFlag)) {
				this.alertFlag = true;
			}
			// On level types 3 and 11, a hit on any enemy clears canCross and bonusFlag for
			// everyone.
			if (((this.levelType == 3) || (this.levelType == 11))
					&& (this.enemies2[idx][4] == 8)) {
				this.canCross = false;
				this.bonusFlag = false;
			}
		}
		// A type 4 hit on level 8 goes to state 200, which the contact test below excludes.
		if ((this.enemies2[idx][0] == 4) && (this.levelType == 8)
				&& (this.enemies2[idx][4] == 8)) {
			this.enemies2[idx][3] = 200;
		}
		// When [4] is 8 (hit this frame), the state machine, animation and contact damage are all
		// skipped for this call.
		if (this.enemies2[idx][4] != 8) {
			if ((this.enemies2[idx][0] >= 0) && (this.enemies2[idx][0] < 3)
					&& (this.enemies2[idx][3] != 70)
					&& (this.enemies2[idx][3] != 71)) {
				updateEnemyState(idx);
			}
			if (!this.canCross) {
				updateEnemyAnimation(idx);
			}
			// contact between the player's body and the enemy
			if ((!this.damaged) && (!this.dead) && (!this.dead2)
					&& (this.enemies2[idx][0] >= 0)
					&& (this.enemies2[idx][3] != 15)
					&& (this.enemies2[idx][3] != 16) && (!this.canCross)
					&& ((!this.bonusFlag) || (this.approachingTarget))
					&& (this.enemies2[idx][3] != 200)
					&& (((this.bodyLeftX <= this.enemies2[idx][1] + this.spriteWidth / 2)
							&& (this.bodyRightX >= this.enemies2[idx][1] + this.spriteWidth / 2) && (this.enemies2[idx][0] <= 2))
							|| ((((this.bodyLeftX <= this.enemies2[idx][1] + this.spriteWidth - 8)
									&& (this.bodyRightX >= this.enemies2[idx][1]) && (this.enemies2[idx][9] == 0))
									|| ((this.bodyLeftX <= this.enemies2[idx][1] + this.spriteWidth + 11)
											&& (this.bodyRightX >= this.enemies2[idx][1] + 20) && (this.enemies2[idx][9] == 1)))
									&& (this.enemies2[idx][0] == 4))
							|| ((this.bodyLeftX <= this.enemies2[idx][1] + this.spriteWidth)
									&& (this.bodyRightX >= this.enemies2[idx][1])
									&& (this.enemies2[idx][0] > 2) && (this.enemies2[idx][0] != 4)))
					&& (this.floorY < this.enemies2[idx][2])
					&& (this.bottomY >= this.enemies2[idx][2] - this.spriteHeight)) {
				// This reduces to action 10 on a type 0 to 2 enemy. The enemy is grabbed instead
				// of hurting the player, with health +7 now and -15 on release, a net loss of 8.
				if ((this.playerState[2] == 10)
						&& ((this.playerState[2] != 10) || (this.enemies2[idx][0] <= 2))) {
					this.enemies2[idx][3] = 15;
					this.actionTimers[18] = 0;
					this.enemies2[idx][10] += 7;
				} else {
					damagePlayer(6);
				}
			}
		}
		// applyEnemyCollision only runs while the enemy's whole box maps to valid tile indices,
		// and never on level 8.
		if ((this.enemies2[idx][1] / 16 >= 0)
				&& ((this.enemies2[idx][1] + this.spriteWidth) / 16 < this.mapWidth)
				&& ((this.enemies2[idx][2] - this.spriteHeight) / 16 >= 0)
				&& (this.enemies2[idx][2] / 16 < this.mapHeight)
				&& (this.levelType != 8)) {
			applyEnemyCollision(idx);
		}
		// Type 6 goes down when the shared bossHealth runs out. An enemy in state 16 keeps that
		// state, and only [4] is set to 9.
		if ((this.enemies2[idx][10] <= 0)
				|| ((this.bossHealth <= 0) && (this.enemies2[idx][0] == 6))) {
			if (this.enemies2[idx][3] != 16) {
				this.enemies2[idx][3] = 10;
			}
			if (this.levelType == 5) {
				this.counters[6]++;
			}
			this.enemies2[idx][4] = 9;
		}
	}

	public void faceTowardPlayer(int idx) {
		// The enemy turns only once the player is at or behind its leading edge. For direction 1
		// that is the right edge, x+spriteWidth. For direction 0 it is the left x.
		if (this.enemies2[idx][9] == 1) {
			if (this.playerState[0] <= this.enemies2[idx][1] + this.spriteWidth) {
				this.enemies2[idx][9] = 0;
			}
		} else if (this.playerState[0] >= this.enemies2[idx][1]) {
			this.enemies2[idx][9] = 1;
		}
	}

}
