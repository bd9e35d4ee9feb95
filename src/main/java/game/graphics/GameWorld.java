/*
 * Renders one frame of a tile-based level through the `audio` renderer: spawn and coin layers,
 * enemy spawns, the visible window of `tileMap`, and platforms, then player and enemy sprites with
 * their held items and overlays. The level variant, read as `levelIndex[levelType+2][0]` (values 1
 * to 4 here), decides which card image and which offset slot each entry uses. Every draw method
 * culls against the shared camera fields `cameraX`, `cameraY2`, `viewWidth` and `viewHeight`, and
 * tile coordinates are multiplied by 16 to get pixels. The player methods pass values through
 * shared scratch fields, so `updateDrawMode` must run before `updateOffsets`, and both before the
 * player draws. `scanCollision` may set a clip, which `clearRedraw` removes after each held-item
 * draw.
 */
package game.graphics;

import javax.microedition.lcdui.Image;

// Draws the level (enemies, coins, springs, tiles, platforms) and the player with its overlays.
public class GameWorld {

    public Renderer audio;

    public Image[][]sprites,cardImages,frameImages;
    public Image[]itemImages;
    public Image coinImage,mapImage;

    /**
     * Rows are read as [0] kind, [1] x, [2] y, [3] and [4] state checks, [5] sprite frame, [6]
     * 1-based animation frame (subtract one before indexing), [8] a flag, and [9] facing, where 1
     * selects the right-hand placement.
     */
    int[][]enemies2;
    /**
     * Each `coinSpawns` row is {tileX, tileY, type}. Each `platforms` row is {type, pixelX,
     * pixelY, visibility (negative hides), ..., [5] item selector}.
     */
    short[][]coinSpawns,platforms;
    /**
     * Each `enemySpawns` row is {tileX, tileY, type}. Each `layerC` row is {tileX, tileY, index
     * into `bounceOffsets`}.
     */
    short[][]enemySpawns,layerC;
    /**
     * Indexed [column][row], with -1 meaning an empty cell. Every other value selects a card image
     * and a draw style in `drawLayer`.
     */
    short[][]tileMap;
    int mapWidth,mapHeight;
    /**
     * Slot 6 picks the frame of the animated item drawn above tile value 7.
     */
    public int[]actionTimers=new int[20];
    public byte[][]levelIndex;
    public int levelType;

    final int stageIndex;
    int[][]playerPos;
    /**
     * Passed as the extra argument to `drawRegionFlipped`. Slot 5 is recomputed from the other
     * slots in every `drawPlayer` call.
     */
    public int[]frameOffsets=new int[10];
    int[]ammoOffsets,bounceOffsets;

    public final int maxX,screenHeight,tileSize2;
    boolean[]collected={false,false,false,false};

    int[][][]animFrames3;
    /**
     * Indexed [playerState[5]][playerState[2]][frameIndex], this gives the per-frame horizontal
     * shift that becomes `shakeX`.
     */
    byte[][][]animLengths;
    /**
     * Indexed [playerState[2]-4][frameIndex], each entry is a {dx, dy} offset for the attachment
     * image.
     */
    byte[][][]attachOffsets;
    /**
     * Each `animSequence` row maps a frame to an image index, and -1 means nothing is drawn for
     * that frame. `sheetSizes[variant-1][2]` is subtracted from high tile values to get a card
     * index.
     */
    byte[][]animSequence,sheetSizes;
    byte[]dataBytes,extraBytes;

    public void drawEnemies(){
        if(null!=enemySpawns){
            for(int i=0;i<enemySpawns.length;i++){
                // This is a horizontal cull in tile units with a two-tile margin. With cameraX=100
                // and viewWidth=176, columns 4 through 18 pass, because 100/16-2=4 and 276/16+2=19
                // is exclusive.
                if(enemySpawns[i][0]<((cameraX+viewWidth)/16)+2&&enemySpawns[i][0]>=(cameraX/16)-2){
                    // The draw y is row*16+16, the bottom edge of the spawn's tile row. In variant
                    // 2, types up to 8 use `cardImages[0][type+1]`, and larger types use
                    // `[type-2]` flipped. For example, type 10 draws `cardImages[0][8]`.
                    if(levelIndex[levelType+2][0]==2&&enemySpawns[i][2]<= 8||levelIndex[levelType+2][0]==4&&enemySpawns[i][2]==0){if(isRowVisible(enemySpawns[i][1],cardImages[0][enemySpawns[i][2]+1]))audio.drawRegion(cardImages[0][enemySpawns[i][2]+1],enemySpawns[i][0]*16,enemySpawns[i][1]*16+16,36,0,0);}
                    else if(levelIndex[levelType+2][0]==2&&enemySpawns[i][2]>8){if(enemySpawns[i][0]*16>=cameraX-32&&enemySpawns[i][0]*16<=cameraX+viewWidth)if(isRowVisible(enemySpawns[i][1],cardImages[0][enemySpawns[i][2]-2]))audio.drawRegionFlipped(cardImages[0][enemySpawns[i][2]-2],enemySpawns[i][0]*16,enemySpawns[i][1]*16+16,36,frameOffsets[0],0,0);}
                    else if(levelIndex[levelType+2][0]==4&&enemySpawns[i][2]>=1){if(isRowVisible(enemySpawns[i][1],cardImages[0][1]))audio.drawRegionFlipped(cardImages[0][1],enemySpawns[i][0]*16,enemySpawns[i][1]*16+16,36,ammoOffsets[enemySpawns[i][2]-1],0,0);}
                    else if(levelIndex[levelType+2][0]==3){
                        // Variant 3 draws a composite: `cardImages[0][2]` at the tile, plus four
                        // copies of `cardImages[0][3]` shifted -21/-22 or +10 px sideways and 72
                        // or 7 px up, with the right-hand copies flipped.
                        if(isRowVisible(enemySpawns[i][1],cardImages[0][2])){audio.drawRegion(cardImages[0][2],enemySpawns[i][0]*16,enemySpawns[i][1]*16+16,36,0,0);audio.drawRegion(cardImages[0][3],enemySpawns[i][0]*16-21,enemySpawns[i][1]*16+16-72,0,0,0);audio.drawRegionFlipped(cardImages[0][3],enemySpawns[i][0]*16+10,enemySpawns[i][1]*16+16-72,0,frameOffsets[0],0,0);audio.drawRegion(cardImages[0][3],enemySpawns[i][0]*16-22,enemySpawns[i][1]*16+16-7,0,0,0);audio.drawRegionFlipped(cardImages[0][3],enemySpawns[i][0]*16+10,enemySpawns[i][1]*16+16-7,0,frameOffsets[0],0,0);}
                    }
                }
            }
        }
    }

    /**
     * Draws every `layerC` entry in view as a flipped `cardImages[0][2]`, taking the offset
     * argument from `bounceOffsets` at the entry's third value.
     */
    public void drawSprings(){
        if(null!=layerC){
            for(int i=0;i<layerC.length;i++){
                // The cull uses a one-tile horizontal margin, and vertically runs from one row
                // above `cameraY2` to 1.5 view heights below it. With cameraY2=64 and
                // viewHeight=160, that is rows 3 through 19.
                if(layerC[i][0]<((cameraX+viewWidth)/16)+1&&layerC[i][0]>= (cameraX/16)-1)
                    if(layerC[i][1]>=cameraY2/16-1&&layerC[i][1]<= (cameraY2+(viewHeight*3/2))/16)
                        audio.drawRegionFlipped(cardImages[0][2],layerC[i][0]*16,layerC[i][1]*16+16,36,bounceOffsets[layerC[i][2]],0,0);
            }
        }
    }

    /**
     * Draws in layer order: coins, then `drawEnemies`, then tiles, then platforms, so each later
     * layer paints over the earlier ones.
     */
    public void drawLayer(){
        if(null!=coinSpawns){
            for(int i=0;i<coinSpawns.length;i++){
                // The left margin is two tiles but the right margin only one. The vertical limit
                // is two view heights below the camera for variant 1 and 1.5 for the others.
                if(coinSpawns[i][0]<((cameraX+viewWidth)/16)+1&&coinSpawns[i][0]>=(cameraX/16)-2)
                    if((coinSpawns[i][1]>=cameraY2/16-1)&&((coinSpawns[i][1]<=(cameraY2+(viewHeight*2))/16&&levelIndex[levelType+2][0]==1)||(coinSpawns[i][1]<=(cameraY2+(viewHeight*3/2))/16))){
                        // Variant 2 never takes this branch. Variant 1 takes it only for types
                        // above 4, variant 3 for types 2 and up, and variant 4 for types 1 and up.
                        // Everything else falls to the plain draw of `cardImages[0][type]`, which
                        // variant 3 skips.
                        if(levelIndex[levelType+2][0]!=2&&(levelIndex[levelType+2][0]!=1||coinSpawns[i][2]>4)&&(levelIndex[levelType+2][0]!=3||coinSpawns[i][2]>=2)&&(levelIndex[levelType+2][0]!=4||coinSpawns[i][2]>=1)){
                            if(levelIndex[levelType+2][0]==3&&coinSpawns[i][2]<4&&coinSpawns[i][2]>=2){
                                // Types 2 and 3 map to `cardImages[0][4]` and `[0][5]`.
                                audio.drawRegion(cardImages[0][coinSpawns[i][2]+2],coinSpawns[i][0]*16,coinSpawns[i][1]*16+16,36,0,0);}
                            else if(levelIndex[levelType+2][0]==3&&coinSpawns[i][2]>=4){
                                // Types 4 and up draw the card at the same index, flipped with
                                // `frameOffsets[0]`.
                                audio.drawRegionFlipped(cardImages[0][coinSpawns[i][2]],coinSpawns[i][0]*16,coinSpawns[i][1]*16+16,36,frameOffsets[0],0,0);}
                            else if(levelIndex[levelType+2][0]==4&&coinSpawns[i][2]>=1){
                                audio.drawRegionFlipped(cardImages[0][0],coinSpawns[i][0]*16,coinSpawns[i][1]*16+16,36,ammoOffsets[coinSpawns[i][2]-1],0,0);}
                            else if(levelIndex[levelType+2][0]==1&&coinSpawns[i][2]==5){
                                // Type 5 draws `cardImages[0][4]` flipped.
                                audio.drawRegionFlipped(cardImages[0][coinSpawns[i][2]-1],coinSpawns[i][0]*16,coinSpawns[i][1]*16+16,36,frameOffsets[0],0,0);}
                        }
                        else if(levelIndex[levelType+2][0]!=3) audio.drawRegion(cardImages[0][coinSpawns[i][2]],coinSpawns[i][0]*16,coinSpawns[i][1]*16+16,36,0,0);
                    }
            }
        }
        // Enemies are drawn after coins but before tiles.
        drawEnemies();
        // Columns run left to right and rows bottom-up. The bounds test on the next line skips
        // cells outside the map, so a camera partly off the map is tolerated.
        for(int i=cameraX/16;i<((cameraX+viewWidth)/16)+1;i++){
            for(int p=(cameraY2+viewHeight)/16;p>=cameraY2/16;p--){
                if(i>=0&&i<mapWidth&&p>=0&&p<mapHeight&&tileMap[i][p]!=-1){
                    // Tile values decode as follows: 0–1 draw `cardImages[1][v]`; 2–3 draw
                    // `[1][0]` flipped with `frameOffsets[v-2]`; 4–6 draw `[1][1]` flipped with
                    // `frameOffsets[v-3]`; 7 draws `[1][2]` plus an item; 9 draws `[1][3]`; 10
                    // draws `[1][3]` flipped.
                    if(tileMap[i][p]<2)audio.drawRegion(cardImages[1][tileMap[i][p]],i*16,p*16+16,36,0,0);
                    else if(tileMap[i][p]>=2&&tileMap[i][p]<4)audio.drawRegionFlipped(cardImages[1][0],i*16,p*16+16,36,frameOffsets[tileMap[i][p]-2],0,0);
                    else if(tileMap[i][p]>=4&&tileMap[i][p]<7)audio.drawRegionFlipped(cardImages[1][1],i*16,p*16+16,36,frameOffsets[tileMap[i][p]-3],0,0);
                    else if(tileMap[i][p]==7){
                        audio.drawRegion(cardImages[1][tileMap[i][p]-5],i*16,p*16+16,36,0,0);
                        // The item is chosen by `animSequence[1][actionTimers[6]]` and is raised
                        // by its own height above the cell's top.
                        if(animSequence[1][actionTimers[6]]!=-1)
                            audio.drawRegionFlipped(itemImages[animSequence[1][actionTimers[6]]],i*16,p*16-itemImages[animSequence[1][actionTimers[6]]].getHeight(),0,frameOffsets[1],0,0);}
                    else if(tileMap[i][p]==9) audio.drawRegion(cardImages[1][tileMap[i][p]-6],i*16,p*16+16,36,0,0);
                    else if(tileMap[i][p]==10)audio.drawRegionFlipped(cardImages[1][tileMap[i][p]-7],i*16,p*16+16,36,frameOffsets[0],0,0);

                    // This check is independent of the chain above. Values above 10 and below a
                    // per-variant limit (19, 17, 16, none for variant 4) draw
                    // `cardImages[1][v-7]`, so variant 2 value 12 draws `[1][5]`. Values at or
                    // above the limit draw flipped at v minus `sheetSizes[variant-1][2]`.
                    if((tileMap[i][p]>10&&tileMap[i][p]<19&&levelIndex[levelType+2][0]==1)||(tileMap[i][p]>10&&tileMap[i][p]<17 &&levelIndex[levelType+2][0]==2)||(levelIndex[levelType+2][0]==3&&tileMap[i][p]<16&&tileMap[i][p]>10)||levelIndex[levelType+2][0]==4&&tileMap[i][p]>10)
                        audio.drawRegion(cardImages[1][tileMap[i][p]-7],i*16,p*16+16,36,0,0);
                    else if((tileMap[i][p]>=19&&levelIndex[levelType+2][0]==1)||(tileMap[i][p]>=17&&levelIndex[levelType+2][0]==2)||(levelIndex[levelType+2][0]==3&&tileMap[i][p]>=16))
                        audio.drawRegionFlipped(cardImages[1][tileMap[i][p]-sheetSizes[levelIndex[levelType+2][0]-1][2]],i*16,p*16+16,36,frameOffsets[0],0,0);
                }
            }
        }
        // Platforms are stored in pixel coordinates, not tiles.
        if(null!=platforms){
            for(int i=0;i<platforms.length;i++){
                // A negative `[3]` hides the platform. For type 2, a rectangle the size of
                // `coinImage` is drawn in its place instead.
                if(platforms[i][3]>=0){
                    // The visibility test uses a 16-px margin on every side of the view.
                    if(cameraX<=platforms[i][1]+16&&cameraX+viewWidth+16>=platforms[i][1]&&cameraY2-16<=platforms[i][2]&&cameraY2+viewHeight+16 >= platforms[i][2]){
                        // Types 0 and -2 draw plain, 1 and -1 draw flipped, 2 draws `coinImage`
                        // with its bottom at y+16, and types above 2 draw only in variants 2 and
                        // 3.
                        if(platforms[i][0]==0||platforms[i][0]==-2) audio.drawRegion(cardImages[2][0],platforms[i][1],platforms[i][2],0,0,0);
                        else if(platforms[i][0]==1||platforms[i][0]==-1) audio.drawRegionFlipped(cardImages[2][0],platforms[i][1],platforms[i][2],0,frameOffsets[0],0,0);
                        else if(platforms[i][0]==2) audio.drawRegionFlipped(coinImage,platforms[i][1],platforms[i][2]+16,36,frameOffsets[0],0,0);
                        else if(platforms[i][0]>2){
                            if(levelIndex[levelType+2][0]==2) drawPickupFrame(i,6,5,1);
                            else if(levelIndex[levelType+2][0]==3) drawPickupFrame(i,4,4,2);
                        }
                        // When `bossSpawned`, types above 1 also get `itemImages[8+[5]/2]`, so a
                        // value of 3 selects `itemImages[9]`.
                        if(bossSpawned&&platforms[i][0]>1) audio.drawRegion(itemImages[8+platforms[i][5]/2],platforms[i][1]+8,platforms[i][2],33,0,0);}}
                else if(platforms[i][3]<0&&platforms[i][0]==2) audio.setRect(0,platforms[i][1],platforms[i][2]+16-coinImage.getHeight(),coinImage.getWidth(),coinImage.getHeight());
            }
        }
    }

    /**
     * Types up to `threshold` draw `cardImages[1][baseA+type]` plain, and larger ones draw
     * `[baseB+type]` flipped. With variant 2's arguments, type 5 draws `[1][10]` and type 7 draws
     * `[1][8]`.
     */
    public void drawPickupFrame(int index,int threshold,int baseA,int baseB){
        if(platforms[index][0]<=threshold) audio.drawRegion(cardImages[1][baseA+platforms[index][0]],platforms[index][1],platforms[index][2],0,0,0);
        else                               audio.drawRegionFlipped(cardImages[1][baseB+platforms[index][0]],platforms[index][1],platforms[index][2],0,frameOffsets[0],0,0);
    }

    public boolean airborne=false;
    /**
     * Scratch values shared by several methods, each overwritten before use. Call order matters:
     * `drawActorOverlay` rewrites `auxValue`, which `drawEnemySprite` passes on, and three methods
     * rewrite `lastTick`.
     */
    public int auxValue,lastDelta,lastTick;

    /**
     * Draws the player's held item only when `playerState[5]` is 2 and `playerState[2]` is 4 or
     * 12. First it runs `scanCollision` in mode 0, which may clip the item at the first solid tile
     * it crosses.
     */
    public void drawAttached(){
        if(playerState[5]==2&&(playerState[2]==4||playerState[2]==12)){
            if(playerState[2]==4) lastTick=0;
            else                 lastTick=2;
            // Facing 1 places the item at x+attackOffset and scans rightward. Otherwise it is
            // placed at x-attackOffset+lastDelta and scans leftward, so `lastDelta` must already
            // be current.
            if(playerState[3]==1&&animSequence[0][frameIndex]!=-1){
                // Cleared first. Mode 0 never writes this slot, so it still reads 0 afterwards.
                collisionResult[0]=0;
                // The row passed is the tile row at the item's height, (y - playerHeight/2 +
                // 3)/16.
                scanCollision(playerState[0]+attackOffset,(playerState[1]-playerHeight/2+3)/16,itemImages[animSequence[0][frameIndex]].getWidth(),playerState[3],collisionResult,0,0);
                audio.drawRegion(itemImages[animSequence[0][frameIndex]],playerState[0]+attackOffset,playerState[1]-playerHeight/2+3, 36,0,lastTick); }
            else if(animSequence[0][frameIndex]!=-1){
                collisionResult[0]=0;
                scanCollision(playerState[0]-attackOffset+lastDelta,(playerState[1]-playerHeight/2+3)/16,itemImages[animSequence[0][frameIndex]].getWidth(),playerState[3],collisionResult,0,0);
                audio.drawRegionFlipped(itemImages[animSequence[0][frameIndex]],playerState[0]-attackOffset+lastDelta,playerState[1]-playerHeight/2+3, 40,frameOffsets[0],0,lastTick); }
            // Removes any clip from the scan so it does not spill into later draws.
            clearRedraw();
        }
    }

    /**
     * Acts only after a mode-0 scan found a solid tile. It restores the full view clip and clears
     * the flag, so extra calls do nothing.
     */
    public void clearRedraw(){
        if(endReached){
            audio.setClip(0,0,viewWidth,viewHeight);
            endReached=false; }
    }

    /**
     * Slot 0 is used for the player and slot 1 for an enemy. Mode-1 scans write the overlap width
     * here.
     */
    int[]collisionResult;
    public boolean endReached=false;

    // Walks the tile row from x towards direction; at the first solid tile either clips drawing (mode 0)
    // or stores the overlap width in collisionResult[resultIndex].
    public void scanCollision(int x,int tileRow,int width,int direction,int[]collisionResult,int resultIndex,int mode){
        // Returns with nothing changed if either side of the span leaves the map or the row is
        // outside it, whichever direction is scanned.
        if((x+width)/16>=mapWidth||(x-width)/16<0||tileRow<0||tileRow>=mapHeight) return;
        if(direction==1){
            // Values -1, 9 and 10 are passable, and any other value stops the scan.
            for(int t=x/16;t<=(x+width)/16;t++) if(tileMap[t][tileRow]!=-1&&tileMap[t][tileRow]!=9&&tileMap[t][tileRow]!=10){
                if(mode==0){
                    endReached=true;
                    // With x=100, width=30 and cameraX=64, a solid tile 7 clips the width to
                    // 112+8-64=56, the middle of that tile on screen. In mode 1 it instead stores
                    // 130-112=18.
                    audio.setClip(0,0,t*16+8-cameraX,viewHeight); }
                else collisionResult[resultIndex]=x+width-t*16;
                // Pushing `t` past the end limits the scan to the first solid tile.
                t=(x+width)/16+1; }
        }
        else for(int t=x/16;t>=(x-width)/16;t--) if(tileMap[t][tileRow]!=-1&&tileMap[t][tileRow]!=9&&tileMap[t][tileRow]!=10){
            if(mode==0){
                endReached=true;
                // The left scan clips from the middle of the hit tile rightward. In mode 1, with
                // x=100 and width=30, a solid tile 5 gives 96-70=26.
                audio.setClip(t*16+8-cameraX,0,viewWidth,viewHeight); }
            else collisionResult[resultIndex]=t*16+16-(x-width);
            t=(x-width)/16-1;
        }
    }

    /**
     * Draws nothing; it only runs mode-1 scans from the same positions `drawEnemySprite` and
     * `drawAttached` use. The slot keeps its previous value when no solid tile is found, because
     * this method does not reset it. The enemy branch reuses `spriteWidth` as last set by
     * `drawEnemySprite`.
     */
    public void drawActor(int kind,int index){
        if(kind==0){ // enemy branch: use enemy position and facing direction
            if(enemies2[index][9]==1)
                scanCollision(enemies2[index][1]+spriteWidth-4,(enemies2[index][2]-spriteHeight/2+3)/16,itemImages[animSequence[0][enemies2[index][6]-1]].getWidth(),enemies2[index][9],collisionResult,1,1);
            else
                scanCollision(enemies2[index][1]+facingPad,(enemies2[index][2]-spriteHeight/2+3)/16,itemImages[animSequence[0][enemies2[index][6]-1]].getWidth(),enemies2[index][9],collisionResult,1,1); }
        else{ // player branch: use playerState, collisionResult[0], and index 0
            if(playerState[3]==1)
                scanCollision(playerState[0]+attackOffset,(playerState[1]-playerHeight/2+3)/16,itemImages[animSequence[0][frameIndex]].getWidth(),playerState[3],collisionResult,0,1);
            else
                scanCollision(playerState[0]-attackOffset+lastDelta,(playerState[1]-playerHeight/2+3)/16,itemImages[animSequence[0][frameIndex]].getWidth(),playerState[3],collisionResult,0,1); }
    }

    int spriteWidth,spriteHeight;

    /**
     * For a kind-0 enemy in state [4]==4 whose [3] is not 0 or 14, caches its sprite size, then
     * draws its held item the same way `drawAttached` does, with `auxValue` as the last argument.
     */
    public void drawEnemySprite(int index){
        if(enemies2[index][0]==0&&enemies2[index][4]==4&&enemies2[index][3]!=14&&enemies2[index][3]!=0){
            // The sprite row is kind+2, which is always 2 in this branch.
            spriteWidth=sprites[enemies2[index][0]+2][enemies2[index][5]].getWidth();
            spriteHeight=sprites[enemies2[index][0]+2][enemies2[index][5]].getHeight();
            if(enemies2[index][9]==1&&animSequence[0][enemies2[index][6]-1]!=-1){
                collisionResult[1]=0;
                // When facing right, the item starts 4 px inside the sprite's right edge.
                // Otherwise it starts at `facingPad`.
                scanCollision(enemies2[index][1]+spriteWidth-4,(enemies2[index][2]-spriteHeight/2+3)/16,itemImages[animSequence[0][enemies2[index][6]-1]].getWidth(),enemies2[index][9],collisionResult,1,0);
                audio.drawRegion(itemImages[animSequence[0][enemies2[index][6]-1]],enemies2[index][1]+spriteWidth-4,enemies2[index][2]-spriteHeight/2+3, 36,0,auxValue); }
            else if(animSequence[0][enemies2[index][6]-1]!=-1){
                collisionResult[1]=0;
                scanCollision(enemies2[index][1]+facingPad,(enemies2[index][2]-spriteHeight/2+3)/16,itemImages[animSequence[0][enemies2[index][6]-1]].getWidth(),enemies2[index][9],collisionResult,1,0);
                audio.drawRegionFlipped(itemImages[animSequence[0][enemies2[index][6]-1]],enemies2[index][1]+facingPad,enemies2[index][2]-spriteHeight/2+3, 40,frameOffsets[0],0,auxValue); }
            clearRedraw();
        }
    }

    public int spriteWidthShown,facingPad;

    /**
     * For kind 1 or 2 enemies, draws `frameImages[3]` beside the sprite, 6 px higher for kind 2.
     * It uses `spriteWidth` and `spriteHeight` left over from the last `drawEnemySprite` call,
     * which only sets them for kind 0.
     */
    public void drawActorOverlay(int index){
        if((enemies2[index][0]==1||enemies2[index][0]==2)&&enemies2[index][4]==4&&enemies2[index][3]!=14&&enemies2[index][3]!=0&&enemies2[index][6]!=0&&animSequence[2][enemies2[index][6]-1]!=-1){
            if(enemies2[index][0]==2) auxValue=-6;
            else                      auxValue=0;
            if(enemies2[index][9]==1) audio.drawRegion(frameImages[3][animSequence[2][enemies2[index][6]-1]],enemies2[index][1]+spriteWidth+spriteWidthShown,enemies2[index][2]-spriteHeight/2+auxValue, 36,0,0);
            else                      audio.drawRegion(frameImages[3][animSequence[2][enemies2[index][6]-1]],enemies2[index][1]-spriteWidth+spriteWidthShown,enemies2[index][2]-spriteHeight/2+auxValue, 40,0,0); }
    }

    /**
     * Draws the player's equivalent overlay for `playerState[5]` 3 or 4, raised 6 px for 4. The x
     * includes `lastDelta` for both facings.
     */
    public void drawPlayerOverlay(){
        if((playerState[5]==3||playerState[5]==4)&&playerState[2]==4&&animSequence[2][frameIndex]!=-1){
            if(playerState[5]==4) lastTick=-6;
            else                  lastTick=0;
            if(playerState[3]==1) audio.drawRegion(frameImages[3][animSequence[2][frameIndex]],playerState[0]+attackOffset+lastDelta,playerState[1]-playerHeight/2+lastTick, 36,0,0);
            else                  audio.drawRegion(frameImages[3][animSequence[2][frameIndex]],playerState[0]-attackOffset+lastDelta,playerState[1]-playerHeight/2+lastTick, 40,0,0); }
    }

    int attackOffset,playerHeight;

    /**
     * For `playerState[5]`==1 in state 4 or 5, draws the attachment at x+dx, y+dy from
     * `attachOffsets`. When `directionCode` is not 36, dx is mirrored to x+lastDelta-dx and the
     * image is flipped, so `updateDrawMode` must run first.
     */
    public void drawPlayerAttachment(){
        if(playerState[5]==1&&(playerState[2]==4||playerState[2]==5)&&animSequence[playerState[2]-1][frameIndex]!=-1){
            if(directionCode== 36) audio.drawRegion(frameImages[1][animSequence[playerState[2]-1][frameIndex]],playerState[0]+attachOffsets[playerState[2]-4][frameIndex][0],playerState[1]+attachOffsets[playerState[2]-4][frameIndex][1],directionCode,0,0);
            else                  audio.drawRegionFlipped(frameImages[1][animSequence[playerState[2]-1][frameIndex]],playerState[0]+lastDelta-attachOffsets[playerState[2]-4][frameIndex][0],playerState[1]+attachOffsets[playerState[2]-4][frameIndex][1],directionCode,frameOffsets[0],0,0); }
    }

    public boolean bombActive=false;

    public void drawHintIcon(){
        // Uses the position stored in `playerPos[0]` ([1] x, [2] y), 4 px lower.
        if(bombActive&&playerState[2]==12) audio.drawRegion(frameImages[3][animSequence[5][frameIndex]],playerPos[0][1],playerPos[0][2]+4, 33,0,0);
    }

    public boolean hitConfirmed=false;
    public int bestStage;

    /**
     * `playerPos[0][0]` chooses between `itemImages[6]` and `[7]` by its parity. It is held at 0
     * until `hitConfirmed`, after which it is handed to `cycleIndex` with 0 and 3.
     */
    public void drawBubble(){
        if(bombActive){
            if(!hitConfirmed) playerPos[0][0]=0;
            else cycleIndex(playerPos[0],0,3);
            audio.drawRegion(itemImages[6+(playerPos[0][0]%2)],playerPos[0][1],playerPos[0][2], 33,0,0); }
    }

    public void drawBubbles(){
        for(int i=0;i<enemies2.length;i++){
            // Every matching enemy draws at the single shared `playerPos[1]` position, so several
            // matches overlap on one spot.
            if((enemies2[i][3]==8||enemies2[i][3]==5)&&enemies2[i][8]!=0&&enemies2[i][0]==2) audio.drawRegion(itemImages[6+(playerPos[1][0]%2)],playerPos[1][1],playerPos[1][2], 33,0,0);
            if(enemies2[i][4]==12&&enemies2[i][6]!=0)                                         audio.drawRegion(frameImages[3][animSequence[5][enemies2[i][6]-1]],playerPos[1][1],playerPos[1][2]+4, 33,0,0);
        }
    }

    int frameIndex;
    public boolean bossSpawned=false;
    int directionCode;
    int moveMode;

    /**
     * `directionCode` is 0 when `playerState[5]` is 0. Facing 1 gives 36 unless state [2] is 9,
     * which inverts it, so facing 0 in state 9 also gives 36. All other cases give 40.
     */
    public void updateDrawMode(){
        if(playerState[5]==0) directionCode=0;
        else if(playerState[3]==1&&playerState[2]!=9||playerState[3]==0&&playerState[2]==9) directionCode= 36;
        else directionCode= 40;
    }

    /**
     * Fills `lastDelta`, `shakeY`, `shakeX`, `lastTick` and `lives` for `drawPlayer` from the
     * current state and `directionCode`.
     */
    public void updateOffsets(){
        // When facing is 40, the x shift equals the width of `sprites[form][0]`. For form 0 facing
        // 1 without `collected[1]` or `collected[3]`, it is -21.
        if(directionCode== 40&&playerState[5]!=0) lastDelta=sprites[playerState[5]][0].getWidth();
        else if(playerState[5]!=0) lastDelta=0;
        if(playerState[3]==1&&!collected[1]&&!collected[3]&&playerState[5]==0) lastDelta=-21;
        else if(playerState[5]==0) lastDelta=0;
        // Applies -11 only for form 1 with code 36 and sprite frame 8 or above.
        if(playerState[5]==1&&directionCode== 36&&playerState[4]>=8) shakeY=-11;
        else shakeY=0;
        // The sign follows `directionCode`, and an empty table gives 0. `frameIndex` must lie
        // within the table's length.
        if(animLengths[playerState[5]][playerState[2]].length>0){
            if(directionCode== 36) shakeX=animLengths[playerState[5]][playerState[2]][frameIndex];
            else                  shakeX=-animLengths[playerState[5]][playerState[2]][frameIndex]; }
        else shakeX=0;
        // When `collected[1]` or `collected[3]` is set and `facingRight` is true, the value is 21.
        // Otherwise it is -2, 10 or 0 depending on state.
        if((!collected[1]&&!collected[3])||!facingRight){
            if(playerState[5]==1&&playerState[4]==10)                                                  lastTick=-2;
            else if(playerState[5]==0&&moveMode==2&&airborne&&playerState[4]==3)                       lastTick=10;
            else lastTick=0; }
        else lastTick=21;
        // Here `lives` holds a sprite size, later subtracted from `lastTick`. For example, with
        // `collected[1]` set, facing right and a 20-px-wide sprite, the final argument is 21-20=1.
        if(!collected[1]&&!collected[3]){
            if(playerState[5]==0) lives=sprites[playerState[5]][playerState[4]].getHeight();
            else                 lives=0; }
        else lives=sprites[playerState[5]][playerState[4]].getWidth();
    }

    public int cameraX;
    public int cameraY2;
    public boolean damaged=false;
    public boolean firstRun=true;
    int digitKey=0;
    /**
     * Read as [0] x, [1] y, [2] action state, [3] facing (1 or 0), [4] sprite frame, [5] sprite
     * row.
     */
    int[]playerState;
    public int spawnY;
    public int shakeY,shakeX;
    public boolean facingRight=true;
    public int viewWidth,viewHeight;
    int frameCounter;

    // Small vertical gauge next to the player; its filled height is comboCount.
    public void drawStatusBar(int x){
        // The bar spans y-25 to y-5, with a 5-px band at y-10. The fill grows upward from y-5 in
        // two differently coloured 1-px columns, so comboCount 8 covers y-13 to y-5.
        audio.drawRegion(mapImage,x-1,playerState[1]-26,0,0,0);
        audio.setRect(0,x,playerState[1]-25,2,20);
        audio.setRect(16711680,x,playerState[1]-10,2,5);
        audio.setRect(16775065,x,playerState[1]-5-comboCount,1,comboCount);
        audio.setRect(16494428,x+1,playerState[1]-5-comboCount,1,comboCount);
    }

    int comboCount;

    /**
     * Picks `frameOffsets[5]` from the other slots by collected flags and facing, then computes
     * the draw mode and offsets in that order, because `updateOffsets` reads `directionCode`. It
     * draws only while `firstRun` is true.
     */
    public void drawPlayer(){
        // `collected[0]` takes priority, except that the block at 321 overrides it whenever
        // `collected[1]` or `collected[3]` is set and `facingRight` is false. Sprite frame 5 is
        // excluded from both.
        if(collected[0]&&playerState[4]!=5){
            if(playerState[3]==1) frameOffsets[5]=frameOffsets[4];
            else frameOffsets[5]=frameOffsets[2]; }
        else if((collected[1]||collected[3])&&playerState[4]!=5){
            if(playerState[3]==1) frameOffsets[5]=frameOffsets[1];
            else frameOffsets[5]=frameOffsets[7]; }
        else{
            if(playerState[3]==0) frameOffsets[5]=frameOffsets[0];
            else frameOffsets[5]=0; }

        if((collected[1]||collected[3])&&playerState[4]!=5&&!facingRight){
            if(playerState[3]==1) frameOffsets[5]=frameOffsets[8];
            else frameOffsets[5]=frameOffsets[3]; }

        updateDrawMode();
        updateOffsets();

        if(firstRun){
            // The x shift sums `lastDelta`, `shakeX` and `shakeY`, and the last argument is
            // `lastTick` minus the size stored in `lives`.
            audio.drawRegionFlipped(sprites[playerState[5]][playerState[4]],playerState[0],playerState[1],directionCode,0|frameOffsets[5],lastDelta+shakeX+shakeY,lastTick-lives);
            if(playerState[5]==2||playerState[5]==3){
                // The gauge sits 5 px to the left when facing 1 and 5 px to the right otherwise.
                if(playerState[3]==1) drawStatusBar(playerState[0]+lastDelta+shakeX+ shakeY-5);
                else                  drawStatusBar(playerState[0]+lastDelta+shakeX+ shakeY+5); }
        }
    }

    int[]ammoPositions;
    public int lives;
    public boolean paused=false;
}
