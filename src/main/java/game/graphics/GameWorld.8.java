/*
 * Moves the player and simple enemies against a 16-pixel tile grid and a list of moving platforms,
 * and keeps the camera offset in step with every position snap. updateMovement is the per-frame
 * entry point: it clamps the player to the level bounds, lets the wall-climbing sprite set grab
 * walls and ceilings, then resolves jump cancels, landings, side hits, platforms, edge falls and
 * hazard tiles. The wallState flags, groundRow and prevX carry state between frames, so a rejected
 * move can be rolled back to last frame's position. updateEnemy does a reduced version of the same
 * tile tests for one enemy row.
 */
package game.graphics;

import javax.microedition.lcdui.Image;

public class GameWorld
{
/**
 * handles the player's and the enemies' movement and their collision with the tile map and platforms
 */
public int[] actionTimers = new int[20];
public int[] counters = new int[40];

public Image[][] sprites;			// player sprite frames, indexed by frame[5]
public Image[] itemImages;
public int auxValue;

public boolean canRetreat = false;
public boolean fellOff = false;
public boolean active2 = true;		// the player stands on a platform
public boolean airborne = false;
public boolean canCancel = true;	// can the player cancel a jump by touching a wall or the ceiling?
public boolean grabRequested = false;
public boolean invincible = false;	// if player is invulnerable
public boolean bombActive = false;
public boolean dead = false;
public boolean canCross = false;
public boolean paused = false;
public boolean facingRight = true;


boolean[] wallState = {false, false, false, false};	// 0=on ceiling, 1=on left wall, 2=on floor, 3=on right wall

public int picWidth;
public int picHei;
int groundRow;
int prevX;
int bodyLeftX;
int bodyRightX;
int[] frame;		// [0]=x, [1]=y, [2]=action, [3]=facing, [5]=sprite set
int moveMode;
int[] animData;
public int cameraX;
public int cameraY2;
public int homeCameraX;
public int cameraY;
int boundLeft;
int baseValue;
int boundRight;
int cameraLeft;
int cameraRight;
int feetLeftX;
int feetRightX;
int bottomY;
int floorY;
byte[][] spriteOffsets;
int hitboxHeight;
int hitboxWidth;
public int levelType;
/**
 * Each row is read as type, x, y and visibility; rows with visibility below zero are skipped.
 */
short[][] platforms;
/**
 * Indexed [column][row] in 16-pixel tiles; -1 is empty, and 9 and 10 are skipped by every side and
 * ceiling test, so the player can pass through them sideways.
 */
short[][] tileMap;
int mapWidth;
int mapHeight;
byte[] levelData;
int enemySlot;
int stepCount;
int enemyWidth;
int enemyHeight;
/**
 * Per-enemy rows: [1] is x, [2] is the bottom y, [9] the direction, [14] set to 1 while falling
 * and [0] the kind that updateEnemy filters on.
 */
int[][] enemy;
byte[][] spriteNum;
public final int viewWidth;
public final int viewHeight;
int directionCode;
int frameIndex;
int[][] layerData;
public String statusText;


/**
 * Returns true and snaps the player beside the wall only when airborne, not on a floor, and some
 * row from floorY to floorY+11 holds one of the three given tiles in the side column while the
 * column on the other side of the body does not, so a tile already inside the body is never
 * grabbed. Example: side=feetRightX=70 and a 20-pixel-high sprite give frame[0]=64-1-20=43, and a
 * hit in row 5 gives frame[1]=96.
 */
public boolean tryGrabWall(int side, int wallTile, int edgeTile, int cornerTile)
{
	if (airborne)
	{
		if (!wallState[2])
		{
			//grab onto the wall if it's the right wall
			for (int r2 = (floorY)/16; r2 <= (floorY+12-1)/16; r2++)
			{
				if (tileMap[side/16][r2] == wallTile || tileMap[side/16][r2] == edgeTile || tileMap[side/16][r2] == cornerTile)
					if ((side == feetRightX && (tileMap[bodyRightX/16][r2] != wallTile && tileMap[bodyRightX/16][r2] != edgeTile && tileMap[bodyRightX/16][r2] != cornerTile)) ||
						 (side == feetLeftX && (tileMap[bodyLeftX/16][r2] != wallTile && tileMap[bodyLeftX/16][r2] != edgeTile && tileMap[bodyLeftX/16][r2] != cornerTile))
						)
					{
						airborne = false;
						canCancel = true;
						actionTimers[4] = 0;

						//go to either the left or right side of the wall
						if (side == feetRightX)
						{
							frame[3] = 1;
							// The camera moves by the same delta as frame[0], so the player's
							// on-screen offset does not jump during the snap.
							cameraX += (((side/16)*16)-1-sprites[frame[5]][0].getHeight()) - frame[0];
							frame[0] = ((side/16)*16)-1-sprites[frame[5]][0].getHeight();
							frame[1] = r2*16+16;
						}
						else
						{
							frame[3] = 0;
							cameraX += (((side/16)*16)+16) - frame[0];
							frame[0] = ((side/16)*16)+16;
							frame[1] = r2*16+16;
						}
						// Action and animation step are reset so the grab always starts from the
						// first frame of action 0.
						frame[2] = 0;
						frame[4] = 0;
						return true;
					}
			}
		}
	}
	return false;
}


/**
 * Example: level=3 and floorY=50 put frame[0] at 64 and frame[1] at (46/16)*16+16-1=47, the bottom
 * pixel of the tile row above the feet; clearing wallState[0] first keeps ceiling and wall states
 * exclusive.
 */
public void attachRightWall(int level)
{
	wallState[0] = false;
	wallState[3] = true;
	cameraX += ((level*16)+16) - frame[0];
	frame[0] = (level*16)+16;
	frame[1] = (((floorY-4)/16)*16+16)-1;
	frame[3] = 0;
}


public void attachLeftWall(int level)
{
	wallState[0] = false;
	wallState[1] = true;
	// Sprite height is used for the horizontal offset because on a wall the climbing sprite is
	// turned sideways.
	cameraX += (((level*16)-1-sprites[frame[5]][0].getHeight()) - frame[0]);
	frame[0] = (level*16)-1-sprites[frame[5]][0].getHeight();
	frame[1] = (((floorY-4)/16)*16+16)-1;
	frame[3] = 1;
}


/**
 * Snaps x to the column boundary past feetRightX+5, minus 5; feetRightX=70 gives (75/16)*16-5=59,
 * with the camera shifted by the same amount.
 */
public void detachLeftWall()
{
	wallState[1] = false;
	cameraX += (((feetRightX+5)/16)*16-frame[0]-5);
	frame[0] = ((feetRightX+5)/16)*16-5;
}


/**
 * Example: frame[0]=70 becomes (66/16)*16+8=72.
 */
public void detachRightWall()
{
	wallState[3] = false;
	cameraX += (((frame[0]-4)/16)*16-frame[0])+8;
	frame[0] = ((frame[0]-4)/16)*16+8;
}



/**
 * Handles one of three cases chosen by wallState: on the ceiling, on a floor searching for a wall
 * edge to wrap around, or on a wall. Every attach and detach goes through the four helpers above
 * so cameraX stays aligned. When no surface fits, the position is rolled back to prevX and
 * homeCameraX, which updateMovement saved at the end of the previous frame.
 */
public void updateWallClimb()
{
	//====================================== if the player is already on the ceiling... =================================================
	if (wallState[0])
	{
		// Facing 0 checks the left-foot column and accepts tiles 2, 4 and 5, while facing 1 checks
		// the right foot against 0, 1 and 6, the same tile sets tryGrabWall is given for each
		// side.
		if (frame[3] == 0)
		{
			//the player has nowhere to go; set onto the wall ahead
			if (tileMap[feetLeftX/16][bottomY/16] == 2 || tileMap[feetLeftX/16][bottomY/16] == 4 || tileMap[feetLeftX/16][bottomY/16] == 5)
			{
				attachRightWall(feetLeftX/16);	//set on new wall
				frame[1] = (bottomY/16)*16+16;
				facingRight = false;
				return;
			}
		}
		else if (tileMap[feetRightX/16][bottomY/16] == 0 || tileMap[feetRightX/16][bottomY/16] == 1 || tileMap[feetRightX/16][bottomY/16] == 6)
		{
			attachLeftWall(feetRightX/16);	//set on new wall
			frame[1] = (bottomY/16)*16+16;
			facingRight = false;
			return;
		}
		// if there isnt a ceiling above the player, look for a wall to snap onto
		if (tileMap[feetLeftX/16][(floorY-4)/16] == -1 && tileMap[feetRightX/16][(floorY-4)/16] == -1)
		{
			//go through the blocks inside the player's hitbox and check if there is a wall that can be grabbed onto
			for (int r = bodyLeftX/16; r <= bodyRightX/16; r++)
			{
				if (tileMap[r][(floorY-4)/16] == 1 && frame[3] == 0)
				{
					attachLeftWall(r);
					return;
				}
				if (tileMap[r][(floorY-4)/16] == 4 && frame[3] == 1)
				{
					attachRightWall(r);
					return;
				}
			}

			//if there is no wall to grab on to...
			if (!wallState[1] && !wallState[3])
			{
				frame[0] = prevX;	// set back to previous position
				cameraX = homeCameraX;
			}

			return;		// exit
		}

		// Both feet over tiles above 6 means the ceiling has met a raised block, so the step is
		// undone instead of crossing it.
		if (tileMap[feetLeftX/16][(floorY-4)/16] > 6 && tileMap[feetRightX/16][(floorY-4)/16] > 6)
		{
			frame[0] = prevX;
			cameraX = homeCameraX;
		}
	}
	//================================= not touching a wall yet, but search for one... ====================================
	else if (!wallState[1] && !wallState[3])
	{
		// Fires only when the floor row is empty under both probe columns for the current facing,
		// that is, when the player has walked past the edge of the floor.
		if (wallState[2] && ( (tileMap[(cameraLeft+5)/16][(bottomY)/16] == -1 && tileMap[(cameraRight)/16][(bottomY)/16] == -1 && frame[3] == 1)
		  || (tileMap[(cameraLeft)/16][(bottomY)/16] == -1 && tileMap[(cameraRight-5)/16][(bottomY)/16] == -1 && frame[3] == 0) ))
		{
			//search to the right of the player for a wall to latch on to
			if (frame[3] == 1 && onTile(5))
			{
				wallState[2] = false;
				wallState[3] = true;
				// Moving 16 down puts the player one tile lower, on the face of the wall below the
				// edge that was just left.
				frame[1] = frame[1]+16;
				cameraX += ((cameraLeft+5)/16)*16 - frame[0];
				frame[0] = ((cameraLeft+5)/16)*16;
				facingRight = false;
				frame[3] = 0;
			}

			//-------search to the left of the player for a wall to latch on to------
			else if (onTile(6) && frame[3] == 0)
			{
				wallState[2] = false;
				wallState[1] = true;
				frame[1] = frame[1]+16;
				cameraX += (((cameraRight-5)/16)*16+16-1-hitboxWidth)-frame[0];
				frame[0] = ((cameraRight-5)/16)*16+16-1-hitboxWidth;
				facingRight = false;
				frame[3] = 1;
			}
		}
	}
	//================================= if the player is on a wall... ====================================
	else
	{
		//if a part of the ceiling is exposed, attach to it
		if ( (tileMap[frame[0]/16][(frame[1]-hitboxHeight+21)/16] == 1
			|| tileMap[frame[0]/16][(frame[1]-hitboxHeight+21)/16] == 3 ||
			tileMap[frame[0]/16][(frame[1]-hitboxHeight+21)/16] == 4) && facingRight )
		{
			if (wallState[1])
			{
				frame[3] = 0;
				cameraX += ((frame[0]/16)*16) - frame[0];
				frame[0] = (frame[0]/16)*16;
			}
			else
			{
				frame[3] = 1;
				cameraX += ((frame[0]/16)*16) - frame[0];
				frame[0] = (frame[0]/16)*16;
			}
			// y is placed one tile below the probed row plus the sprite height, which hangs the
			// sprite from that tile's underside.
			frame[1] = (frame[1]-hitboxHeight+21)/16*16+16+sprites[frame[5]][0].getHeight();
			wallState[0] = true;
			wallState[1] = false;
			wallState[3] = false;
			return;
		}
		//the wall ends ahead of the player
		if (((tileMap[(feetRightX+5)/16][(frame[1]-hitboxHeight+21+5)/16] == -1 && wallState[1])
			   || (tileMap[(frame[0]-4)/16][(frame[1]-hitboxHeight+21+5)/16] == -1 && wallState[3]) ) && facingRight
			||
			     ((tileMap[(feetRightX+5)/16][(frame[1]-5)/16] == -1 && wallState[1])
			   || (tileMap[(frame[0]-4)/16][(frame[1]-5)/16] == -1 && wallState[3]) ) && !facingRight)
		{
			//attach to top of "L" shaped walls
			if ((tileMap[(feetRightX+5)/16][(groundRow-hitboxHeight+21+5) /16] == 6) && wallState[1] && facingRight)
			{
				wallState[2] = true;
				detachLeftWall();
				canRetreat = false;
				frame[1] = ((groundRow-hitboxHeight+21+5)/16)*16;
			}
			else if ((tileMap[(frame[0]-1)/16][(groundRow-hitboxHeight+21+5)/16] == 5) && wallState[3] && facingRight)
			{
				wallState[2] = true;
				detachRightWall();
				canRetreat = false;
				frame[1] = ((groundRow-hitboxHeight+21+5)/16)*16;
			}
			//attach to bottom of wall if above tile directly is exposed
			else if ((tileMap[(feetRightX+5)/16][(groundRow-5)/16] == 1) && wallState[1] && !facingRight)
			{
				wallState[0] = true;
				detachLeftWall();
				canRetreat = false;
				frame[1] = ((groundRow-5)/16)*16+16+sprites[frame[5]][0].getHeight();
			}
			else if ((tileMap[(frame[0]-4)/16][(groundRow-5)/16] == 4) && wallState[3] && !facingRight)
			{
				wallState[0] = true;
				detachRightWall();
				canRetreat = false;
				frame[1] = ((groundRow-5)/16)*16+16+sprites[frame[5]][0].getHeight();
			}
			else
				frame[1] = groundRow;	//set the position back to where it was
		}
		//the player hit a raised floor
		if (((tileMap[(feetRightX+5)/16][(frame[1]-hitboxHeight+21+5)/16] > 6 && wallState[1])
			   || (tileMap[(frame[0]-1)/16][(frame[1]-hitboxHeight+21+5)/16] > 6 && wallState[3]) ) && facingRight
				|| (
					(tileMap[(feetRightX+5)/16][(frame[1]-5)/16] > 6 && wallState[1])
			   || (tileMap[(frame[0]-1)/16][(frame[1]-5)/16] > 6 && wallState[3]) ) && !facingRight)
		{
			frame[1] = groundRow;
		}
	}
}


//returns true if the specified tile occupies the leftmost OR rightmost part of player's boundaries
public boolean touchesTile(int tile)
{
	if ( (tileMap[cameraRight/16][bottomY/16] != tile) && (tileMap[cameraLeft/16][bottomY/16] != tile) )
		return false;
	return true;
}


//------------------------ adjust player position when touching wall in mid-air ------------------------
public void alignLeftOfWall(int level)
{
	if (frame[5] == 0)
		frame[0] = level-hitboxHeight+21-1;
	else
	{
		if (directionCode == 36)
			frame[0] = level-hitboxHeight-1+spriteOffsets[frame[5]][1];
		else
			frame[0] = level-sprites[frame[5]][0].getWidth()-1+spriteOffsets[frame[5]][0];
	 }

	 // For actions other than 1, 2 and 10, and other than 0 unless sprite set 1 is used, the
	 // camera recentres on the player: frame[0]=100 with picWidth=176 gives cameraX=116-88=28.
	 // Otherwise the saved homeCameraX is restored.
	 if (frame[2] != 1 && (frame[2] != 0 || frame[5] == 1) && frame[2] != 10 && frame[2] != 2)
		cameraX = frame[0] + 16 - picWidth/2;
	else
		cameraX = homeCameraX;
}

//------------------------ adjust player position when touching wall in mid-air ------------------------
public void alignRightOfWall(int level)
{
	if (frame[5] == 0)
		frame[0] = level + 16;
	else
	{
		if (directionCode == 36)
			frame[0] = level + 16 - spriteOffsets[frame[5]][0];
		else
			frame[0] = level + 16 - (sprites[frame[5]][0].getWidth()-hitboxHeight+spriteOffsets[frame[5]][1]);
	}

	// Same camera rule as alignLeftOfWall, except action 2 also recentres here.
	if (frame[2] != 1 && (frame[2] != 0 || frame[5] == 1) && frame[2] != 10)
		cameraX = (frame[0]+16)-picWidth/2;
	else
		cameraX = homeCameraX;
}


/**
 * Order matters: bounds clamp, then wall and ceiling handling, then floor, side, platform and edge
 * tests, then the hazard check, and finally saving groundRow and prevX. updatePlayerSize is called
 * again after each block that moves frame, before the next tile lookups.
 */
public void updateMovement()
{
	updatePlayerSize();

//--------------------stops Quint from going beyond level boundaries--------------------
	if ((frame[0] < boundLeft) && !bombActive)
		frame[0] = boundLeft;	// stay at last position
	else if (frame[5] == 0)
	{
		// Sprite set 0 is clamped with a fixed width of 15 and other sets with hitboxHeight, so
		// the right edge stays at boundRight.
		if (frame[0] > boundRight-15)
			frame[0] = boundRight-15;
	}
	else if (frame[0] > boundRight-hitboxHeight)
		frame[0] = boundRight-hitboxHeight;

//----------------------------------checks walls-----------------------------
	if (!wallState[1] && !wallState[3])
		facingRight = true;

	updatePlayerSize();

	// All tile work is skipped while any probe column or row is off the map, which keeps the
	// tileMap lookups inside the array; handleFall still runs.
	if (feetLeftX/16 >= 0 && feetRightX/16 < mapWidth && floorY/16 >= 0 && bottomY/16 < mapHeight)
	{
		//only check for wall-climbing for quint
		if (frame[5] == 0)
		{
			if (!wallState[1] && !wallState[0] && !wallState[3])
			{
				wallState[2] = onTile(5);
				if (!wallState[2])
				{
					wallState[2] = onTile(6);
				}
			}
			//when player is in mid-air, check for a surface to grab onto
			if (airborne)
			{
				wallState[0] = checkCeiling();
				// Both calls run every airborne frame; each also writes airborne and position when
				// it succeeds, so if the right side grabs first the left call sees airborne false
				// and returns false.
				wallState[1] = tryGrabWall(feetRightX, 0, 1, 6);
				wallState[3] = tryGrabWall(feetLeftX, 2, 4, 5);
			}
			updateWallClimb();
		}

		updatePlayerSize();
		//collision can only be detected if the player isnt on a wall or the ceiling
		if (!wallState[0] && !wallState[1] && !wallState[3])
		{
			if (grabRequested)
			{
				grabRequested = false;

				// A grab over tile 9 or 10 drops the player 4 pixels through it as a fall with no
				// control, moving groundRow too so the later landing test compares against the new
				// height.
				if (touchesTile(9) || touchesTile(10))
				{
					airborne = true;
					canCancel = false;
					frame[1] += 4;
					groundRow += 4;
					actionTimers[4] = 4;
					frame[2] = 2;
					moveMode = 0;
				}
			}
//----------------------------------check if there is a floor--------------------------------
			if (airborne)
			{
				//----------------------cancel jump if Quint jumped into a wall -------------------
				if (canCancel)
				{
					// Any solid tile across the head row cancels the jump: x is rolled back to
					// prevX and, unless action is 10, further cancelling is disabled so the next
					// test handles the fall.
					for (int x5 = feetLeftX/16; x5 <= feetRightX/16; x5++)
					{
						if (tileMap[x5][floorY/16] != -1 && tileMap[x5][floorY/16] != 9 && tileMap[x5][floorY/16] != 10)
						{
							frame[0] = prevX;
							cameraX = homeCameraX;	//cancel jump
							updatePlayerSize();
							if (frame[2] != 10)
							{
								canCancel = false;
								actionTimers[4] = 1;
							}
							// Setting the loop index past its end is how these loops break after
							// the first hit.
							x5 = feetRightX/16+1;	//break loop
						}
					}

					//----------------------cancel jump if Quint hit the ceiling -------------------
					if (!canCancel || frame[2] == 10)
					{
						for (int x5 = (feetLeftX)/16; x5 <= (feetRightX)/16; x5++)
						{
							if (tileMap[x5][floorY/16] != -1 && tileMap[x5][floorY/16] != 9 && tileMap[x5][floorY/16] != 10)
							{
								groundRow = frame[1];		//remember where Quint was
								// The player is pushed to just below the ceiling tile, with
								// hitboxWidth as the body height, and the old y is kept in
								// groundRow.
								frame[1] = floorY/16*16+16+hitboxWidth;	//cancel jump
								updatePlayerSize();
								x5 = feetRightX/16+1;	//break loop
								canCancel = false;
								actionTimers[4] = 1;
							}
						}
					}
				}
				// Landing needs a tile under either outer column and the last ground row above the
				// floor row being entered, so a player rising through a tile row does not land on
				// it.
				if (!canCancel && (tileMap[(cameraRight)/16][bottomY/16] != -1 || tileMap[(cameraLeft)/16][bottomY/16] != -1) && (groundRow < (bottomY/16)*16))
				{
					groundRow = frame[1];
					frame[1] = ((bottomY/16)*16);		//land on the surface
					land();
					updatePlayerSize();
				}
			}


//-----------------------check if Quint touched the side of a tile------------
			for (int r = floorY/16; r <= (bottomY-1)/16; r++)
			{
				// Only the first blocked row is handled, and the right foot is tested before the
				// left in each row.
				if (tileMap[feetRightX/16][r] != -1 && tileMap[feetRightX/16][r] != 9 && tileMap[feetRightX/16][r] != 10)
				{
					alignLeftOfWall((feetRightX/16)*16);
					r = (bottomY-1)/16+1;
				}
				else if (tileMap[feetLeftX/16][r] != -1 && tileMap[feetLeftX/16][r] != 9 && tileMap[feetLeftX/16][r] != 10)
				{
					alignRightOfWall((feetLeftX/16)*16);
					r = (bottomY-1)/16+1;
				}
			}
			updatePlayerSize();

			//platforms[][0]=type, [][1]=positionX, [][2]=positionY, [][3]=visibility
			if (null != platforms)
			{
				for (int p5 = 0; p5 < platforms.length; p5++)
				{
					if (platforms[p5][3] >= 0)
					{
						if (airborne && (platforms[p5][0] == 0 || platforms[p5][0] == 1))
						{
							if (canCancel && platforms[p5][0] != 0 && platforms[p5][0] != 1 && cameraRight >= platforms[p5][1] && cameraLeft <= platforms[p5][1]+16 &&
								floorY <= platforms[p5][2] && floorY > platforms[p5][2]+16)
							{
								canCancel = false;
								frame[1] = platforms[p5][2]+8+hitboxWidth;
								updatePlayerSize();
							}
							if (!canCancel && cameraRight >= platforms[p5][1] && cameraLeft <= platforms[p5][1]+16 &&
								bottomY >= platforms[p5][2] && (bottomY <= platforms[p5][2]+16 || bottomY <= platforms[p5][2]+20))
							{
								frame[1] = platforms[p5][2];
								land();
								updatePlayerSize();
							}
						}

						//other platforms are solid at their sides
						if (platforms[p5][0] != 0 && platforms[p5][0] != 1)
						{
							// Walks each pixel row of the body against the platform's 16-pixel
							// square and pushes the player out on the side that overlaps.
							for (int r5 = floorY; r5 <= bottomY-1; r5++)
							{
								if (feetRightX >= platforms[p5][1] && feetRightX <= (platforms[p5][1]+16)
									&& r5 >= platforms[p5][2]
									 && r5 <= (platforms[p5][2]+16))
								{
									alignLeftOfWall(platforms[p5][1]);
									r5 = bottomY;
								}
								else if (feetLeftX >= platforms[p5][1] && feetLeftX <= (platforms[p5][1]+16)
									&& r5 >= platforms[p5][2]/16 &&
									r5 <= (platforms[p5][2]+16)/16)
								{
									alignRightOfWall(platforms[p5][1]);
									r5 = bottomY;
								}
							}
						}

						//----check if a platform is below Quint
						if (!airborne && frame[1] == platforms[p5][2] && cameraLeft <= platforms[p5][1]+16 && cameraRight >= platforms[p5][1])
						{
							active2 = true;
						}
					}
				}
			}
//---------------------- check if Quint fell off the edge -----------------

			if (!airborne)
			{
				// Action 10 tests the foot columns while other actions test the wider camera
				// columns, so the body width used for edge detection depends on the action.
				if ((tileMap[feetLeftX/16][bottomY/16] == -1) &&
						(tileMap[feetRightX/16][bottomY/16] == -1)
						&& frame[2] == 10)
				{
					fellOff = true;
				}

				if ((tileMap[cameraLeft/16][bottomY/16] == -1) &&
							(tileMap[cameraRight/16][bottomY/16] == -1)
					&& frame[2] != 10)
				{
					fellOff = true;
				}
				//if Quint isnt on a platform and theres nothing below, he falls
				if (fellOff && !active2)
				{
					airborne = true;
					canCancel = false;
					moveMode = 0;	//no control during fall
					actionTimers[4] = 8;
					// Falling starts from last frame's ground y, not from the position tested this
					// frame.
					frame[1] = groundRow;

					if (frame[2] != 10 && frame[2] != 9)
					{
						frame[2] = 2;	//falling anim
						advancePlayerFrame();
					}
				}
			}
		}

//----------------------Quint hits a hazardous tile------------------
		if (frame[5] != 2 && spriteNum[1][actionTimers[6]] != -1)
		{
			// Rows from frame[1] down by the width of the current item image are scanned; the
			// first row with tile 7 under either foot ends the loop, so damagePlayer(6) runs at
			// most once per call and never while invincible or dead.
			for (int r4 = frame[1]/16; r4 <= (frame[1]+itemImages[spriteNum[1][actionTimers[6]]].getWidth())/16; r4++)
			{
				if (r4 >= 0 && r4 < mapHeight && (tileMap[feetLeftX/16][r4] == 7 || tileMap[feetRightX/16][r4] == 7))
				{
					r4 = (frame[1]+itemImages[spriteNum[1][actionTimers[6]]].getWidth())/16 + 1;
					if (!invincible && !dead)
					{
						damagePlayer(6);
					}
				}
			}
		}

		// These per-frame flags are cleared and the current position saved here, so the next
		// frame's rollbacks return to the position accepted now.
		active2 = false;
		fellOff = false;
		groundRow = frame[1];		//reset new ground position
		prevX = frame[0];
	}
	handleFall();
}


/**
 * Only enemy kinds 3, 4 and -2 are moved against tiles here; other kinds are left untouched.
 */
public void updateEnemy(int p0)
{
	if (enemy[p0][0] == 3 || enemy[p0][0] == 4 || enemy[p0][0] == -2)
	{
		if (enemy[p0][14] == 1)
		{
			//check if the falling enemy landed on a tile
			for (int r0 = (enemy[p0][1]+6)/16; r0 <= (enemy[p0][1]+enemyWidth-6)/16; r0++)
			{
				if (tileMap[r0][enemy[p0][2]/16] != -1 && enemy[p0][2]+(12-enemy[p0][12]) < (enemy[p0][2]/16)*16)
				{
					// A landing snaps the bottom y to its tile boundary and clears the falling
					// flag and [12]; [4] and [3] change according to kind, and [4] only when [10]
					// is above zero.
					enemy[p0][2] = (enemy[p0][2]/16)*16;
					if (enemy[p0][10] > 0)
					{
						if (enemy[p0][0] == 3)
							enemy[p0][4] = 14;
						else
							enemy[p0][4] = 0;
					}
					if (enemy[p0][0] == -2)
						enemy[p0][3] = 5;
					enemy[p0][12] = 0;
					enemy[p0][14] = 0;
					r0 = (enemy[p0][1]+enemyWidth)/16+1;
				}
			}
		}

		//check if the enemy touched a wall
		for (int s2 = (enemy[p0][2]-enemyHeight)/16; s2 <= (enemy[p0][2]-1)/16; s2++)
		{
			if (tileMap[(enemy[p0][1]+enemyWidth)/16][s2] != -1 && tileMap[(enemy[p0][1]+enemyWidth)/16][s2] != 9
					&& tileMap[(enemy[p0][1]+enemyWidth)/16][s2] != 10)
			{
				// Hitting a wall on the right puts the right edge flush with the tile and sets
				// direction 1: x=50 with enemyWidth=24 gives (74/16)*16-24=40. A left hit moves x
				// to the next column boundary and sets direction 0.
				enemy[p0][1] = ((enemy[p0][1]+enemyWidth)/16)*16-enemyWidth;
				enemy[p0][9] = 1;
				s2 = (enemy[p0][2]-1)/16+1;
			}
			else if (tileMap[enemy[p0][1]/16][s2] != -1 && tileMap[enemy[p0][1]/16][s2] != 9
					&& tileMap[enemy[p0][1]/16][s2] != 10)
			{
				enemy[p0][1] = (enemy[p0][1]/16)*16+16;
				enemy[p0][9] = 0;
				s2 = (enemy[p0][2]-1)/16+1;
			}
		}

		//nothing below the enemy, so it starts falling
		if (enemy[p0][14] != 1 && tileMap[(enemy[p0][1]+6)/16][enemy[p0][2]/16] == -1 && tileMap[(enemy[p0][1]+enemyWidth/2)/16][enemy[p0][2]/16] == -1
				&& tileMap[(enemy[p0][1]+enemyWidth-6)/16][enemy[p0][2]/16] == -1)
		{
			if (enemy[p0][10] > 0)
			{
				enemy[p0][4] = 2;
			}
			enemy[p0][14] = 1;
			enemy[p0][12] = 13;
		}
	}
}


//============================== place an enemy at the player's position and reset the player's action ======================================
public void saveStateToEnemy()
{
	enemy[enemySlot][3] = 10;
	enemy[enemySlot][4] = 9;
	enemy[enemySlot][6] = 0;
	enemy[enemySlot][1] = frame[0];
	enemy[enemySlot][2] = frame[1];
	enemy[enemySlot][10] = 0;
	enemy[enemySlot][9] = frame[3];
	frame[2] = 0;
	frame[4] = 0;
	frameIndex = 0;
}


/**
 * key is the right limit the player cannot pass, and boundLeft lies one view width to its left;
 * example key=640, picWidth=176 gives boundLeft=464. The vertical camera goes to the map bottom,
 * except level type 6, which uses a fixed 192-pixel height.
 */
public void setCameraBounds(int key)
{
	boundLeft = (key-picWidth);
	boundRight = key;	// this is the place that Quint cannot go past
	if (levelType != 6)
		cameraY2 = (mapHeight*16)-picHei;
	else
		cameraY2 = 192-picHei;
	cameraY = cameraY2;
}


/**
 * Only rows whose [3] is -1 are spawned; counters[3] is never reset here, so each spawn starts 16
 * pixels further left: boundLeft-32, -48, -64 from a zero counter.
 */
public void spawnEnemies()
{
	for (int s0=0;s0<enemy.length; s0++)
	{
		if (enemy[s0][3] == -1)
		{
			enemy[s0][3] = 1;
			enemy[s0][9] = 1;
			enemy[s0][2] = 160;
			enemy[s0][8] = 1;
			enemy[s0][1] = boundLeft-32-(16*counters[3]);		// space the enemies out to the left
			counters[3]++;
		}
	}
}

}
