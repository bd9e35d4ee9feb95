/*
 * Renders one frame of a tile-based level through `renderer`: spawn and coin layers,
 * enemy spawns, the visible window of `tileMap`, and platforms, then player and enemy sprites with
 * their held items and overlays. The level variant, read as `levelIndex[levelType+2][0]` (values 1
 * to 4 here), decides which card image and which offset slot each entry uses. Every draw method
 * culls against the shared camera fields `cameraX`, `cameraY`, `viewWidth` and `viewHeight`, and
 * tile coordinates are multiplied by 16 to get pixels. The player methods pass values through
 * shared scratch fields, so `updateDrawMode` must run before `updateOffsets`, and both before the
 * player draws. `scanCollision` may set a clip, which `resetClip` removes after each held-item
 * draw.
 */
package game.graphics;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

// Draws the level (enemies, coins, springs, tiles, platforms) and the player with its overlays.
public class GameWorld {

    /**
     * Every draw, text, rectangle and image-load call in this class goes through this object.
     */
    /**
     * Only drawMainMenu, enterMenu and enterGameOver use this field, so it must be non-null before
     * any of them is called.
     */
    /**
     * Receives setStateMenuItems when play resumes from a pause, setEndingMenuItems when
     * closeCutscene leaves for state 18, and setActionTimers with the actionTimers array at the end
     * of every updateState call.
     */
    /**
     * Menu handling calls scrollTextDown, scrollTextUp, setStateMenuItems, resetTextScroll,
     * quitGame, loadLevelMusic and setCreditMenuItems on this object.
     */
    public Renderer renderer;
    // Set by the canvas while it is on screen.
    public boolean shown;

    // image sheets for player forms, enemies and shots
    public Image[][]sprites,cardImages,frameImages;
    public Image coinImage,gaugeImage;
    //Level layout read from the map file
    /**
     * Each row is {type, x px, y px, state, second y px, tick}. A state of -1 marks a platform
     * removed by tickPlatformRemoval; in level 4, types 0 and 1 are stored as -2 and -1 until
     * updateGame adds 2 back.
     */
    /**
     * One row per platform: 0 type, 1 x, 2 y, 3 motion state, 4 lower rest y, 5 wait counter.
     */
/**
 * Each row is read as type, x, y and visibility; rows with visibility below zero are skipped.
 */
    /**
     * Each `coinSpawns` row is {tileX, tileY, type}. Each `platforms` row is {type, pixelX,
     * pixelY, visibility (negative hides), ..., [5] item selector}.
     */
    short[][]coinSpawns,platforms;
    /**
     * enemySpawns, coinSpawns and springs each hold one raw {x, y, value} row per map record, in
     * tile units, with no conversion applied.
     */
    /**
     * Each `enemySpawns` row is {tileX, tileY, type}. Each `springs` row is {tileX, tileY, index
     * into `bounceOffsets`}.
     */
    short[][]enemySpawns,springs;
    int mapWidth,mapHeight;
    /**
     * Indexed by levelType+2, so levelType -2 uses row 0; entry 0 picks the sheet, speed and card
     * sizes, and later entries name sprite rows to load, or -1 to skip.
     */
    public byte[][]levelIndex;
    public int levelType;
    int[]ammoOffsets,bounceOffsets;


    /**
     * Only wallState[3] is read here, as the condition for trigger 2 in level -2.
     */
    /**
     * Four flags that change how keys act. Indices 1 and 3 make up and down move the player
     * vertically by 4 pixels. Index 0 is cleared together with index 2 by the down key.
     */
    boolean[]wallState={false,false,false,false};
    /**
     * Indexed [playerState[5]][playerState[2]][frameIndex], this gives the per-frame horizontal
     * shift that becomes `frameShiftX`.
     */
    byte[][][]frameShifts;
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
                    if(levelIndex[levelType+2][0]==2&&enemySpawns[i][2]<= 8||levelIndex[levelType+2][0]==4&&enemySpawns[i][2]==0){if(isRowVisible(enemySpawns[i][1],cardImages[0][enemySpawns[i][2]+1]))renderer.drawSprite(cardImages[0][enemySpawns[i][2]+1],enemySpawns[i][0]*16,enemySpawns[i][1]*16+16,36,0,0);}
                    else if(levelIndex[levelType+2][0]==2&&enemySpawns[i][2]>8){if(enemySpawns[i][0]*16>=cameraX-32&&enemySpawns[i][0]*16<=cameraX+viewWidth)if(isRowVisible(enemySpawns[i][1],cardImages[0][enemySpawns[i][2]-2]))renderer.drawSpriteTransformed(cardImages[0][enemySpawns[i][2]-2],enemySpawns[i][0]*16,enemySpawns[i][1]*16+16,36,transforms[0],0,0);}
                    else if(levelIndex[levelType+2][0]==4&&enemySpawns[i][2]>=1){if(isRowVisible(enemySpawns[i][1],cardImages[0][1]))renderer.drawSpriteTransformed(cardImages[0][1],enemySpawns[i][0]*16,enemySpawns[i][1]*16+16,36,ammoOffsets[enemySpawns[i][2]-1],0,0);}
                    else if(levelIndex[levelType+2][0]==3){
                        // Variant 3 draws a composite: `cardImages[0][2]` at the tile, plus four
                        // copies of `cardImages[0][3]` shifted -21/-22 or +10 px sideways and 72
                        // or 7 px up, with the right-hand copies flipped.
                        if(isRowVisible(enemySpawns[i][1],cardImages[0][2])){renderer.drawSprite(cardImages[0][2],enemySpawns[i][0]*16,enemySpawns[i][1]*16+16,36,0,0);renderer.drawSprite(cardImages[0][3],enemySpawns[i][0]*16-21,enemySpawns[i][1]*16+16-72,0,0,0);renderer.drawSpriteTransformed(cardImages[0][3],enemySpawns[i][0]*16+10,enemySpawns[i][1]*16+16-72,0,transforms[0],0,0);renderer.drawSprite(cardImages[0][3],enemySpawns[i][0]*16-22,enemySpawns[i][1]*16+16-7,0,0,0);renderer.drawSpriteTransformed(cardImages[0][3],enemySpawns[i][0]*16+10,enemySpawns[i][1]*16+16-7,0,transforms[0],0,0);}
                    }
                }
            }
        }
    }

    /**
     * Draws every `springs` entry in view as a flipped `cardImages[0][2]`, taking the offset
     * argument from `bounceOffsets` at the entry's third value.
     */
    public void drawSprings(){
        if(null!=springs){
            for(int i=0;i<springs.length;i++){
                // The cull uses a one-tile horizontal margin, and vertically runs from one row
                // above `cameraY` to 1.5 view heights below it. With cameraY=64 and
                // viewHeight=160, that is rows 3 through 19.
                if(springs[i][0]<((cameraX+viewWidth)/16)+1&&springs[i][0]>= (cameraX/16)-1)
                    if(springs[i][1]>=cameraY/16-1&&springs[i][1]<= (cameraY+(viewHeight*3/2))/16)
                        renderer.drawSpriteTransformed(cardImages[0][2],springs[i][0]*16,springs[i][1]*16+16,36,bounceOffsets[springs[i][2]],0,0);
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
                    if((coinSpawns[i][1]>=cameraY/16-1)&&((coinSpawns[i][1]<=(cameraY+(viewHeight*2))/16&&levelIndex[levelType+2][0]==1)||(coinSpawns[i][1]<=(cameraY+(viewHeight*3/2))/16))){
                        // Variant 2 never takes this branch. Variant 1 takes it only for types
                        // above 4, variant 3 for types 2 and up, and variant 4 for types 1 and up.
                        // Everything else falls to the plain draw of `cardImages[0][type]`, which
                        // variant 3 skips.
                        if(levelIndex[levelType+2][0]!=2&&(levelIndex[levelType+2][0]!=1||coinSpawns[i][2]>4)&&(levelIndex[levelType+2][0]!=3||coinSpawns[i][2]>=2)&&(levelIndex[levelType+2][0]!=4||coinSpawns[i][2]>=1)){
                            if(levelIndex[levelType+2][0]==3&&coinSpawns[i][2]<4&&coinSpawns[i][2]>=2){
                                // Types 2 and 3 map to `cardImages[0][4]` and `[0][5]`.
                                renderer.drawSprite(cardImages[0][coinSpawns[i][2]+2],coinSpawns[i][0]*16,coinSpawns[i][1]*16+16,36,0,0);}
                            else if(levelIndex[levelType+2][0]==3&&coinSpawns[i][2]>=4){
                                // Types 4 and up draw the card at the same index, flipped with
                                // `transforms[0]`.
                                renderer.drawSpriteTransformed(cardImages[0][coinSpawns[i][2]],coinSpawns[i][0]*16,coinSpawns[i][1]*16+16,36,transforms[0],0,0);}
                            else if(levelIndex[levelType+2][0]==4&&coinSpawns[i][2]>=1){
                                renderer.drawSpriteTransformed(cardImages[0][0],coinSpawns[i][0]*16,coinSpawns[i][1]*16+16,36,ammoOffsets[coinSpawns[i][2]-1],0,0);}
                            else if(levelIndex[levelType+2][0]==1&&coinSpawns[i][2]==5){
                                // Type 5 draws `cardImages[0][4]` flipped.
                                renderer.drawSpriteTransformed(cardImages[0][coinSpawns[i][2]-1],coinSpawns[i][0]*16,coinSpawns[i][1]*16+16,36,transforms[0],0,0);}
                        }
                        else if(levelIndex[levelType+2][0]!=3) renderer.drawSprite(cardImages[0][coinSpawns[i][2]],coinSpawns[i][0]*16,coinSpawns[i][1]*16+16,36,0,0);
                    }
            }
        }
        // Enemies are drawn after coins but before tiles.
        drawEnemies();
        // Columns run left to right and rows bottom-up. The bounds test on the next line skips
        // cells outside the map, so a camera partly off the map is tolerated.
        for(int i=cameraX/16;i<((cameraX+viewWidth)/16)+1;i++){
            for(int row=(cameraY+viewHeight)/16;row>=cameraY/16;row--){
                if(i>=0&&i<mapWidth&&row>=0&&row<mapHeight&&tileMap[i][row]!=-1){
                    // Tile values decode as follows: 0–1 draw `cardImages[1][v]`; 2–3 draw
                    // `[1][0]` flipped with `transforms[v-2]`; 4–6 draw `[1][1]` flipped with
                    // `transforms[v-3]`; 7 draws `[1][2]` plus an item; 9 draws `[1][3]`; 10
                    // draws `[1][3]` flipped.
                    if(tileMap[i][row]<2)renderer.drawSprite(cardImages[1][tileMap[i][row]],i*16,row*16+16,36,0,0);
                    else if(tileMap[i][row]>=2&&tileMap[i][row]<4)renderer.drawSpriteTransformed(cardImages[1][0],i*16,row*16+16,36,transforms[tileMap[i][row]-2],0,0);
                    else if(tileMap[i][row]>=4&&tileMap[i][row]<7)renderer.drawSpriteTransformed(cardImages[1][1],i*16,row*16+16,36,transforms[tileMap[i][row]-3],0,0);
                    else if(tileMap[i][row]==7){
                        renderer.drawSprite(cardImages[1][tileMap[i][row]-5],i*16,row*16+16,36,0,0);
                        // The item is chosen by `animSequence[1][actionTimers[6]]` and is raised
                        // by its own height above the cell's top.
                        if(animSequence[1][actionTimers[6]]!=-1)
                            renderer.drawSpriteTransformed(itemImages[animSequence[1][actionTimers[6]]],i*16,row*16-itemImages[animSequence[1][actionTimers[6]]].getHeight(),0,transforms[1],0,0);}
                    else if(tileMap[i][row]==9) renderer.drawSprite(cardImages[1][tileMap[i][row]-6],i*16,row*16+16,36,0,0);
                    else if(tileMap[i][row]==10)renderer.drawSpriteTransformed(cardImages[1][tileMap[i][row]-7],i*16,row*16+16,36,transforms[0],0,0);

                    // This check is independent of the chain above. Values above 10 and below a
                    // per-variant limit (19, 17, 16, none for variant 4) draw
                    // `cardImages[1][v-7]`, so variant 2 value 12 draws `[1][5]`. Values at or
                    // above the limit draw flipped at v minus `sheetSizes[variant-1][2]`.
                    if((tileMap[i][row]>10&&tileMap[i][row]<19&&levelIndex[levelType+2][0]==1)||(tileMap[i][row]>10&&tileMap[i][row]<17 &&levelIndex[levelType+2][0]==2)||(levelIndex[levelType+2][0]==3&&tileMap[i][row]<16&&tileMap[i][row]>10)||levelIndex[levelType+2][0]==4&&tileMap[i][row]>10)
                        renderer.drawSprite(cardImages[1][tileMap[i][row]-7],i*16,row*16+16,36,0,0);
                    else if((tileMap[i][row]>=19&&levelIndex[levelType+2][0]==1)||(tileMap[i][row]>=17&&levelIndex[levelType+2][0]==2)||(levelIndex[levelType+2][0]==3&&tileMap[i][row]>=16))
                        renderer.drawSpriteTransformed(cardImages[1][tileMap[i][row]-sheetSizes[levelIndex[levelType+2][0]-1][2]],i*16,row*16+16,36,transforms[0],0,0);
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
                    if(cameraX<=platforms[i][1]+16&&cameraX+viewWidth+16>=platforms[i][1]&&cameraY-16<=platforms[i][2]&&cameraY+viewHeight+16 >= platforms[i][2]){
                        // Types 0 and -2 draw plain, 1 and -1 draw flipped, 2 draws `coinImage`
                        // with its bottom at y+16, and types above 2 draw only in variants 2 and
                        // 3.
                        if(platforms[i][0]==0||platforms[i][0]==-2) renderer.drawSprite(cardImages[2][0],platforms[i][1],platforms[i][2],0,0,0);
                        else if(platforms[i][0]==1||platforms[i][0]==-1) renderer.drawSpriteTransformed(cardImages[2][0],platforms[i][1],platforms[i][2],0,transforms[0],0,0);
                        else if(platforms[i][0]==2) renderer.drawSpriteTransformed(coinImage,platforms[i][1],platforms[i][2]+16,36,transforms[0],0,0);
                        else if(platforms[i][0]>2){
                            if(levelIndex[levelType+2][0]==2) drawPickupFrame(i,6,5,1);
                            else if(levelIndex[levelType+2][0]==3) drawPickupFrame(i,4,4,2);
                        }
                        // When `bossSpawned`, types above 1 also get `itemImages[8+[5]/2]`, so a
                        // value of 3 selects `itemImages[9]`.
                        if(bossSpawned&&platforms[i][0]>1) renderer.drawSprite(itemImages[8+platforms[i][5]/2],platforms[i][1]+8,platforms[i][2],33,0,0);}}
                else if(platforms[i][3]<0&&platforms[i][0]==2) renderer.fillWorldRect(0,platforms[i][1],platforms[i][2]+16-coinImage.getHeight(),coinImage.getWidth(),coinImage.getHeight());
            }
        }
    }

    /**
     * Types up to `threshold` draw `cardImages[1][plainBase+type]` plain, and larger ones draw
     * `[flippedBase+type]` flipped. With variant 2's arguments, type 5 draws `[1][10]` and type 7
     * draws `[1][8]`.
     */
    public void drawPickupFrame(int index,int threshold,int plainBase,int flippedBase){
        if(platforms[index][0]<=threshold) renderer.drawSprite(cardImages[1][plainBase+platforms[index][0]],platforms[index][1],platforms[index][2],0,0,0);
        else                               renderer.drawSpriteTransformed(cardImages[1][flippedBase+platforms[index][0]],platforms[index][1],platforms[index][2],0,transforms[0],0,0);
    }
    /**
     * Extra x added to every player shot at spawn.
     */
    /**
     * Scratch values shared by several methods, each overwritten before use. Call order matters:
     * `drawEnemyOverlay` rewrites `enemyOffsetY`, which `drawEnemyHeldItem` passes on, and three
     * methods rewrite `playerOffsetY`.
     */
    public int enemyOffsetY,playerOffsetX,playerOffsetY;

    /**
     * Draws the player's held item only when `playerState[5]` is 2 and `playerState[2]` is 4 or
     * 12. First it runs `scanCollision` in mode 0, which may clip the item at the first solid tile
     * it crosses.
     */
    public void drawPlayerHeldItem(){
        if(playerState[5]==2&&(playerState[2]==4||playerState[2]==12)){
            if(playerState[2]==4) playerOffsetY=0;
            else                 playerOffsetY=2;
            // Facing 1 places the item at x+playerWidth and scans rightward. Otherwise it is placed
            // at x-playerWidth+playerOffsetX and scans leftward, so `playerOffsetX` must already be
            // current.
            if(playerState[3]==1&&animSequence[0][frameIndex]!=-1){
                // Cleared first. Mode 0 never writes this slot, so it still reads 0 afterwards.
                collisionResult[0]=0;
                // The row passed is the tile row at the item's height, (y - playerHeight/2 +
                // 3)/16.
                scanCollision(playerState[0]+playerWidth,(playerState[1]-playerHeight/2+3)/16,itemImages[animSequence[0][frameIndex]].getWidth(),playerState[3],collisionResult,0,0);
                renderer.drawSprite(itemImages[animSequence[0][frameIndex]],playerState[0]+playerWidth,playerState[1]-playerHeight/2+3, 36,0,playerOffsetY); }
            else if(animSequence[0][frameIndex]!=-1){
                collisionResult[0]=0;
                scanCollision(playerState[0]-playerWidth+playerOffsetX,(playerState[1]-playerHeight/2+3)/16,itemImages[animSequence[0][frameIndex]].getWidth(),playerState[3],collisionResult,0,0);
                renderer.drawSpriteTransformed(itemImages[animSequence[0][frameIndex]],playerState[0]-playerWidth+playerOffsetX,playerState[1]-playerHeight/2+3, 40,transforms[0],0,playerOffsetY); }
            // Removes any clip from the scan so it does not spill into later draws.
            resetClip();
        }
    }

    /**
     * Acts only after a mode-0 scan found a solid tile. It restores the full view clip and clears
     * the flag, so extra calls do nothing.
     */
    public void resetClip(){
        if(endReached){
            renderer.setClip(0,0,viewWidth,viewHeight);
            endReached=false; }
    }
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
                    renderer.setClip(0,0,t*16+8-cameraX,viewHeight); }
                else collisionResult[resultIndex]=x+width-t*16;
                // Pushing `t` past the end limits the scan to the first solid tile.
                t=(x+width)/16+1; }
        }
        else for(int t=x/16;t>=(x-width)/16;t--) if(tileMap[t][tileRow]!=-1&&tileMap[t][tileRow]!=9&&tileMap[t][tileRow]!=10){
            if(mode==0){
                endReached=true;
                // The left scan clips from the middle of the hit tile rightward. In mode 1, with
                // x=100 and width=30, a solid tile 5 gives 96-70=26.
                renderer.setClip(t*16+8-cameraX,0,viewWidth,viewHeight); }
            else collisionResult[resultIndex]=t*16+16-(x-width);
            t=(x-width)/16-1;
        }
    }

    /**
     * Draws nothing; it only runs mode-1 scans from the same positions `drawEnemyHeldItem` and
     * `drawPlayerHeldItem` use. The slot keeps its previous value when no solid tile is found,
     * because this method does not reset it. The enemy branch reuses `spriteWidth` as last set by
     * `drawEnemyHeldItem`.
     */
    public void measureHeldItemOverlap(int kind,int index){
        if(kind==0){ // enemy branch: use enemy position and facing direction
            if(enemies[index][9]==1)
                scanCollision(enemies[index][1]+spriteWidth-4,(enemies[index][2]-spriteHeight/2+3)/16,itemImages[animSequence[0][enemies[index][6]-1]].getWidth(),enemies[index][9],collisionResult,1,1);
            else
                scanCollision(enemies[index][1]+facingPad,(enemies[index][2]-spriteHeight/2+3)/16,itemImages[animSequence[0][enemies[index][6]-1]].getWidth(),enemies[index][9],collisionResult,1,1); }
        else{ // player branch: use playerState, collisionResult[0], and index 0
            if(playerState[3]==1)
                scanCollision(playerState[0]+playerWidth,(playerState[1]-playerHeight/2+3)/16,itemImages[animSequence[0][frameIndex]].getWidth(),playerState[3],collisionResult,0,1);
            else
                scanCollision(playerState[0]-playerWidth+playerOffsetX,(playerState[1]-playerHeight/2+3)/16,itemImages[animSequence[0][frameIndex]].getWidth(),playerState[3],collisionResult,0,1); }
    }

    int spriteWidth,spriteHeight;

    /**
     * For a kind-0 enemy in state [4]==4 whose [3] is not 0 or 14 and whose [6] is not 0, caches
     * its sprite size, then draws its held item the same way `drawPlayerHeldItem` does, with
     * `enemyOffsetY` as the last argument.
     */
    public void drawEnemyHeldItem(int index){
        if(enemies[index][0]==0&&enemies[index][4]==4&&enemies[index][3]!=14&&enemies[index][3]!=0&&enemies[index][6]!=0){
            // The sprite row is kind+2, which is always 2 in this branch.
            spriteWidth=sprites[enemies[index][0]+2][enemies[index][5]].getWidth();
            spriteHeight=sprites[enemies[index][0]+2][enemies[index][5]].getHeight();
            if(enemies[index][9]==1&&animSequence[0][enemies[index][6]-1]!=-1){
                collisionResult[1]=0;
                // When facing right, the item starts 4 px inside the sprite's right edge.
                // Otherwise it starts at `facingPad`.
                scanCollision(enemies[index][1]+spriteWidth-4,(enemies[index][2]-spriteHeight/2+3)/16,itemImages[animSequence[0][enemies[index][6]-1]].getWidth(),enemies[index][9],collisionResult,1,0);
                renderer.drawSprite(itemImages[animSequence[0][enemies[index][6]-1]],enemies[index][1]+spriteWidth-4,enemies[index][2]-spriteHeight/2+3, 36,0,enemyOffsetY); }
            else if(animSequence[0][enemies[index][6]-1]!=-1){
                collisionResult[1]=0;
                scanCollision(enemies[index][1]+facingPad,(enemies[index][2]-spriteHeight/2+3)/16,itemImages[animSequence[0][enemies[index][6]-1]].getWidth(),enemies[index][9],collisionResult,1,0);
                renderer.drawSpriteTransformed(itemImages[animSequence[0][enemies[index][6]-1]],enemies[index][1]+facingPad,enemies[index][2]-spriteHeight/2+3, 40,transforms[0],0,enemyOffsetY); }
            resetClip();
        }
    }

    public int spriteWidthShown,facingPad;

    /**
     * For kind 1 or 2 enemies, draws `frameImages[3]` beside the sprite, 6 px higher for kind 2.
     * It uses `spriteWidth` and `spriteHeight` left over from the last `drawEnemyHeldItem` call,
     * which only sets them for kind 0.
     */
    public void drawEnemyOverlay(int index){
        if((enemies[index][0]==1||enemies[index][0]==2)&&enemies[index][4]==4&&enemies[index][3]!=14&&enemies[index][3]!=0&&enemies[index][6]!=0&&animSequence[2][enemies[index][6]-1]!=-1){
            if(enemies[index][0]==2) enemyOffsetY=-6;
            else                      enemyOffsetY=0;
            if(enemies[index][9]==1) renderer.drawSprite(frameImages[3][animSequence[2][enemies[index][6]-1]],enemies[index][1]+spriteWidth+spriteWidthShown,enemies[index][2]-spriteHeight/2+enemyOffsetY, 36,0,0);
            else                      renderer.drawSprite(frameImages[3][animSequence[2][enemies[index][6]-1]],enemies[index][1]-spriteWidth+spriteWidthShown,enemies[index][2]-spriteHeight/2+enemyOffsetY, 40,0,0); }
    }

    /**
     * Draws the player's equivalent overlay for `playerState[5]` 3 or 4, raised 6 px for 4. The x
     * includes `playerOffsetX` for both facings.
     */
    public void drawPlayerOverlay(){
        if((playerState[5]==3||playerState[5]==4)&&playerState[2]==4&&animSequence[2][frameIndex]!=-1){
            if(playerState[5]==4) playerOffsetY=-6;
            else                  playerOffsetY=0;
            if(playerState[3]==1) renderer.drawSprite(frameImages[3][animSequence[2][frameIndex]],playerState[0]+playerWidth+playerOffsetX,playerState[1]-playerHeight/2+playerOffsetY, 36,0,0);
            else                  renderer.drawSprite(frameImages[3][animSequence[2][frameIndex]],playerState[0]-playerWidth+playerOffsetX,playerState[1]-playerHeight/2+playerOffsetY, 40,0,0); }
    }

    /**
     * Width of the current frame, trimmed for some forms and frames; used as the body width in
     * hit, grab and shot spawn math.
     */
    int playerWidth,playerHeight;

    /**
     * For `playerState[5]`==1 in state 4 or 5, draws the attachment at x+dx, y+dy from
     * `attachOffsets`. When `playerAnchor` is not 36, dx is mirrored to x+playerOffsetX-dx and the
     * image is flipped, so `updateDrawMode` must run first.
     */
    public void drawPlayerAttachment(){
        if(playerState[5]==1&&(playerState[2]==4||playerState[2]==5)&&animSequence[playerState[2]-1][frameIndex]!=-1){
            if(playerAnchor== 36) renderer.drawSprite(frameImages[1][animSequence[playerState[2]-1][frameIndex]],playerState[0]+attachOffsets[playerState[2]-4][frameIndex][0],playerState[1]+attachOffsets[playerState[2]-4][frameIndex][1],playerAnchor,0,0);
            else                  renderer.drawSpriteTransformed(frameImages[1][animSequence[playerState[2]-1][frameIndex]],playerState[0]+playerOffsetX-attachOffsets[playerState[2]-4][frameIndex][0],playerState[1]+attachOffsets[playerState[2]-4][frameIndex][1],playerAnchor,transforms[0],0,0); }
    }

    public void drawHintIcon(){
        // Uses the position stored in `aimPoints[0]` ([1] x, [2] y), 4 px lower.
        if(bombActive&&playerState[2]==12) renderer.drawSprite(frameImages[3][animSequence[5][frameIndex]],aimPoints[0][1],aimPoints[0][2]+4, 33,0,0);
    }
    public int bestStage;

    /**
     * `aimPoints[0][0]` chooses between `itemImages[6]` and `[7]` by its parity. It is held at 0
     * until `hitConfirmed`, after which it is handed to `cycleIndex` with 0 and 3.
     */
    public void drawBubble(){
        if(bombActive){
            if(!hitConfirmed) aimPoints[0][0]=0;
            else cycleIndex(aimPoints[0],0,3);
            renderer.drawSprite(itemImages[6+(aimPoints[0][0]%2)],aimPoints[0][1],aimPoints[0][2], 33,0,0); }
    }

    public void drawBubbles(){
        for(int i=0;i<enemies.length;i++){
            // Every matching enemy draws at the single shared `aimPoints[1]` position, so several
            // matches overlap on one spot.
            if((enemies[i][3]==8||enemies[i][3]==5)&&enemies[i][8]!=0&&enemies[i][0]==2) renderer.drawSprite(itemImages[6+(aimPoints[1][0]%2)],aimPoints[1][1],aimPoints[1][2], 33,0,0);
            if(enemies[i][4]==12&&enemies[i][6]!=0)                                         renderer.drawSprite(frameImages[3][animSequence[5][enemies[i][6]-1]],aimPoints[1][1],aimPoints[1][2]+4, 33,0,0);
        }
    }
    /**
     * Picks the step and jump height applyPlayerMove passes on; each value means something
     * different per form.
     */
		// [0]=x, [1]=y, [2]=action, [3]=facing, [5]=sprite set
    int moveMode;

    /**
     * `playerAnchor` is 0 when `playerState[5]` is 0. Facing 1 gives 36 unless state [2] is 9,
     * which inverts it, so facing 0 in state 9 also gives 36. All other cases give 40.
     */
    public void updateDrawMode(){
        if(playerState[5]==0) playerAnchor=0;
        else if(playerState[3]==1&&playerState[2]!=9||playerState[3]==0&&playerState[2]==9) playerAnchor= 36;
        else playerAnchor= 40;
    }

    /**
     * Fills `playerOffsetX`, `poseShiftX`, `frameShiftX`, `playerOffsetY` and `playerDrawHeight`
     * for `drawPlayer` from the current state and `playerAnchor`.
     */
    public void updateOffsets(){
        // When facing is 40, the x shift equals the width of `sprites[form][0]`. For form 0 facing
        // 1 without `wallState[1]` or `wallState[3]`, it is -21.
        if(playerAnchor== 40&&playerState[5]!=0) playerOffsetX=sprites[playerState[5]][0].getWidth();
        else if(playerState[5]!=0) playerOffsetX=0;
        if(playerState[3]==1&&!wallState[1]&&!wallState[3]&&playerState[5]==0) playerOffsetX=-21;
        else if(playerState[5]==0) playerOffsetX=0;
        // Applies -11 only for form 1 with code 36 and sprite frame 8 or above.
        if(playerState[5]==1&&playerAnchor== 36&&playerState[4]>=8) poseShiftX=-11;
        else poseShiftX=0;
        // The sign follows `playerAnchor`, and an empty table gives 0. `frameIndex` must lie
        // within the table's length.
        if(frameShifts[playerState[5]][playerState[2]].length>0){
            if(playerAnchor== 36) frameShiftX=frameShifts[playerState[5]][playerState[2]][frameIndex];
            else                  frameShiftX=-frameShifts[playerState[5]][playerState[2]][frameIndex]; }
        else frameShiftX=0;
        // When `wallState[1]` or `wallState[3]` is set and `facingRight` is true, the value is 21.
        // Otherwise it is -2, 10 or 0 depending on state.
        if((!wallState[1]&&!wallState[3])||!facingRight){
            if(playerState[5]==1&&playerState[4]==10)                                                  playerOffsetY=-2;
            else if(playerState[5]==0&&moveMode==2&&airborne&&playerState[4]==3)                       playerOffsetY=10;
            else playerOffsetY=0; }
        else playerOffsetY=21;
        // Here `playerDrawHeight` holds a sprite size, later subtracted from `playerOffsetY`. For
        // example, with `wallState[1]` set, facing right and a 20-px-wide sprite, the final
        // argument is 21-20=1.
        if(!wallState[1]&&!wallState[3]){
            if(playerState[5]==0) playerDrawHeight=sprites[playerState[5]][playerState[4]].getHeight();
            else                 playerDrawHeight=0; }
        else playerDrawHeight=sprites[playerState[5]][playerState[4]].getWidth();
    }

    //Camera position and boundaries
    /**
     * Horizontal scroll of the view in pixels, kept between boundLeft and boundRight - viewWidth
     * by updateCamera.
     */
    public int cameraX;
    /**
     * Level 9 tests a 13-pixel band that starts 62 pixels below this value against playerTopY and
     * the player's y.
     */
    /**
     * Top of the view in pixels. Scrolls up or down in steps of 8 or 16 and is never left below 0.
     */
    public int cameraY;
    public int spawnY;
    public int poseShiftX,frameShiftX;
    //Dimensions of the game screen
    // width of the displayable area
	// 0=on ceiling, 1=on left wall, 2=on floor, 3=on right wall
    public int viewWidth,viewHeight;
    int frameCounter;

    // Small vertical gauge next to the player; its filled height is gaugeLevel.
    public void drawStatusBar(int x){
        // The bar spans y-25 to y-5, with a 5-px band at y-10. The fill grows upward from y-5 in
        // two differently coloured 1-px columns, so gaugeLevel 8 covers y-13 to y-5.
        renderer.drawSprite(gaugeImage,x-1,playerState[1]-26,0,0,0);
        renderer.fillWorldRect(0,x,playerState[1]-25,2,20);
        renderer.fillWorldRect(16711680,x,playerState[1]-10,2,5);
        renderer.fillWorldRect(16775065,x,playerState[1]-5-gaugeLevel,1,gaugeLevel);
        renderer.fillWorldRect(16494428,x+1,playerState[1]-5-gaugeLevel,1,gaugeLevel);
    }

    /**
     * Picks `transforms[5]` from the other slots by collected flags and facing, then computes
     * the draw mode and offsets in that order, because `updateOffsets` reads `playerAnchor`. It
     * draws only while `playerVisible` is true.
     */
    public void drawPlayer(){
        // `wallState[0]` takes priority, except that the block at 321 overrides it whenever
        // `wallState[1]` or `wallState[3]` is set and `facingRight` is false. Sprite frame 5 is
        // excluded from both.
        if(wallState[0]&&playerState[4]!=5){
            if(playerState[3]==1) transforms[5]=transforms[4];
            else transforms[5]=transforms[2]; }
        else if((wallState[1]||wallState[3])&&playerState[4]!=5){
            if(playerState[3]==1) transforms[5]=transforms[1];
            else transforms[5]=transforms[7]; }
        else{
            if(playerState[3]==0) transforms[5]=transforms[0];
            else transforms[5]=0; }

        if((wallState[1]||wallState[3])&&playerState[4]!=5&&!facingRight){
            if(playerState[3]==1) transforms[5]=transforms[8];
            else transforms[5]=transforms[3]; }

        updateDrawMode();
        updateOffsets();

        if(playerVisible){
            // The x shift sums `playerOffsetX`, `frameShiftX` and `poseShiftX`, and the last
            // argument is `playerOffsetY` minus the size stored in `playerDrawHeight`.
            renderer.drawSpriteTransformed(sprites[playerState[5]][playerState[4]],playerState[0],playerState[1],playerAnchor,transforms[5],playerOffsetX+frameShiftX+poseShiftX,playerOffsetY-playerDrawHeight);
            if(playerState[5]==2||playerState[5]==3){
                // The gauge sits 5 px to the left when facing 1 and 5 px to the right otherwise.
                if(playerState[3]==1) drawStatusBar(playerState[0]+playerOffsetX+frameShiftX+ poseShiftX-5);
                else                  drawStatusBar(playerState[0]+playerOffsetX+frameShiftX+ poseShiftX+5); }
        }
    }

    int[]ammoPositions;
    public int playerDrawHeight;

    /*
     * Draws one frame of a side-scrolling level through `renderer`, resets level
     * state, and loads image sheets in stages. `paint` calls the layer, object, HUD and overlay draw
     * methods in a fixed back-to-front order. Before each object is drawn, `prepareObject` writes that
     * object's draw parameters into shared scratch fields, which the following draw calls then read.
     * `reset` clears the flags, reloads the level and puts the camera at the bottom-left of the map.
     * `loadImages` runs one loading step per call, chosen by `actionTimers[0]`.
     */

    /**
     * Slot 6 picks the frame of the animated item drawn above tile value 7.
     */
    //Container fields for various aspects of the game
    /**
     * Slot use: 0 counts ticks in the loading states against the limit in slot 10; 2 is the
     * player's frame position; 3 paces meter changes; 7 times knockback; 8 times a held attack and
     * 18 keeps its length; 9 counts the item interaction; 12 holds the action used to index
     * animationTable.
     */
	/**
	 * Only slot 18 is used here. It is zeroed when an enemy is grabbed into state 15, and its
	 * value then picks how fast the held enemy loses health.
	 */
	/**
	 * Timer slots passed to tickCounter; slot 9 gates enemy state changes in updateSpawner and
	 * updateBossMinions.
	 */
    /**
     * Index 4 is the vertical speed of the current rise or fall, capped at 14 while falling; index
     * 5 counts frames of a successful grab.
     */
/**
 * handles the player's and the enemies' movement and their collision with the tile map and platforms
 */
    /**
     * Index 1 is the menu cursor and index 11 its highest allowed value. Index 0 counts confirm
     * presses in state 18. On key release index 8 is copied into index 18 while attackPressed is
     * set.
     */
    /**
     * Twenty counters; only actionTimers[0] is read here, and it sets the fill width of the bar drawn in
     * state 2.
     */
    /**
     * Slot 0 selects which `loadImages` step runs; `reset` zeroes only slots 1 to 9, so the
     * loading step survives a level reset.
     */
    public int[] actionTimers = new int[20];
    /**
     * Slots used here: 4 counts calls after the timer runs out and is also passed to tickCounter
     * in level 4; 5 steps through animFrames in level 9; 6 counts finished duel rounds; 7 counts
     * correct duel answers; 9 is the dialog fade level from 0 to 10; 10 is the current label
     * index; 11 is the message position; 20 is the level -1 camera stage; 21 is both a tickCounter
     * slot and a one-shot latch in level 0.
     */
    /**
     * Slot use: 0 times the blink; 1 is the vertical slide of states 17 and closeCutscene; 3 counts
     * the 10 ticks per second of the levelType 7 clock; 6 feeds the levelType 5 HUD; 9 serves both
     * the pause countdown and the enemy release count of updateIntroScene.
     */
	/**
	 * Only slot 6 is used here. It rises on level type 5 on every call that finds an enemy with no
	 * health left.
	 */
	/**
	 * Shared counter slots: 1 drives the exit countdown, 8 is the boss sweep column, 15 indexes
	 * waveTable, and 3, 5, 6, 9 and 14 pace level events.
	 */
    /**
     * Index 2 is the pit-fall wait counter handed to tickCounter; index 6 is bumped on each
     * takeover in level type 5.
     */
    /**
     * Only indices 6, 9 and 11 are read or written here.
     */
    /**
     * Per-level step and animation counters, all zeroed by `reset`: [1] narrows the letterbox
     * bars, [5] is the end-scene step, [8] sets how many extra sprites that scene repeats, [10]
     * picks the cursor position, and [13] drives the marker bob.
     */
    public int[] counters = new int[40];
    //Resources for the world
    Image[] digitImages;
    public Image livesIcon;
    public Image background;
    /**
     * Indexed by items column 0, and each image's width sets the item's hit window and landing
     * point.
     */
	/**
	 * Images from index 8 upward set the size of landed hazard effects in updateHazards.
	 */
			// player sprite frames, indexed by playerState[5]
    public Image[] itemImages;
    /**
     * Only the length of each row is read here, to size the matching `sprites` row; loading step 9
     * nulls this, so steps 4 and 5 must run before it.
     */
    public short[][][] frameRects;
    //Key code of the last digit pressed
    /**
     * Code of the key held down, or 0 after release. The values 48 to 57 are the MIDP keypad codes
     * for the digits 0 to 9, and 53 is the 5 key.
     */
    int pressedKey = 0;
    public int keyUp;
    //Game state flags
    boolean firstMessage;
    public boolean fellOff = false;
    public boolean onPlatform = true;
    /**
     * True while a jump is still rising; startFallAtApex clears it once the rise is spent, which
     * switches moveAirborne to its falling branch.
     */
    public boolean canCancel = true;
    public boolean scrollingUp = false;
    public boolean scrollingDown = false;
	// can the player cancel a jump by touching a wall or the ceiling?
    public boolean grabRequested = false;
    public boolean hitConfirmed = false;
    public boolean canTrigger = false;
    public boolean frozen = false;
    public boolean bossSpawned = false;
    public boolean duelFailed = false;
    public boolean nearEnd = false;
    public boolean skipRequested = false;
    public boolean pendingReturn = false;
    public boolean bonusFlag = false;
    public boolean sideJumping = false;
    public boolean dialogOpen = false;
    public boolean bonusTaken = false;
    public boolean introDialogOpen = false;
    public boolean playerVisible = true;
    public boolean fullInit = true;
    public boolean facingRight = true;
    /**
     * Passed as the extra argument to `drawSpriteTransformed`. Slot 5 is recomputed from the other
     * slots in every `drawPlayer` call.
     */
    /**
     * Slot 6 is scratch that `prepareObject` overwrites for every object; `reset` copies slots 0,
     * 2 and 4 into `ammoOffsets` and `bounceOffsets`.
     */
    public int[] transforms = new int[10];
    /**
     * Sweep direction of the grab bar: 0 moves barOffset up, 1 moves it down.
     */
    int barDirection;
    /**
     * Read as [0] x, [1] y, [2] action state, [3] facing (1 or 0), [4] sprite frame, [5] sprite
     * row.
     */
    /**
     * Slot use: 0 and 1 are x and y; 2 is the current action; 3 is facing, 0 or 1; 4 is the frame
     * value read from animationTable; 5 is the mode that picks the animationTable row; 6 is a
     * meter that refills to about 30 and drains to 0.
     */
	/**
	 * Indices as read here: [0] the player's left x, [1] the player's bottom y, [2] an action code
	 * (10 and 12 are special-cased), [3] facing, using the same 0/1 as enemies[i][9], and [5] the
	 * attack kind (1, 2 or 4).
	 */
	/**
	 * Index 2 holds the action, which becomes 8 on a hit unless it is 9. Index 5 picks the pool
	 * that damage comes from. Index 6 is that pool when index 5 is nonzero and previousForm is 3.
	 */
    // 0=x, 1=y, 2=action, 3=facing, 4=frame, 5=form
    /**
     * Index 0 is the player's x and 1 its y. Index 2 is the action code. Index 3 is the facing: 1
     * moves x up, 0 moves it down. Index 5 is a mode that changes what the keys do. Index 6 must
     * be 30 for startSpecial.
     */
    int[] playerState;
    /**
     * updateTimer refills this to 25 after each expiry, but only while lives is still above
     * zero; the methods here never decrement it.
     */
    /**
     * Raised by 3 in animateHitItem and cut back to 25 at the end of every play tick.
     */
	/**
	 * Default pool that damagePlayer subtracts from.
	 */
    int health = 25;
    /**
     * updateTimer decrements this after each expiry, and a level-6 duel raises it when it ends
     * through seven correct answers.
     */
    /**
     * Capped at 9 at the end of each play tick, and play pauses once it reaches 0.
     */
	/**
	 * Rises when a kind -2 row leaves the screen and falls when a boss sweep removes a minion; it
	 * is reset to 3 at the ending.
	 */
    int lives = 3;
    /**
     * Copied from the seized enemy's column 10 on takeover, and zeroed by a pit fall in forms 2
     * and up.
     */
    int armor;
    /**
     * Lowest value cameraY may reach while scrolling down. Downward scrolling stops when it gets
     * there.
     */
    public int maxCameraY;
    /**
     * cameraX saved by startWarp and put back when the warp ends on key 0.
     */
    public int savedCameraX;
    /**
     * boundLeft and boundRight are fixed by moveTowardX and by a failed level-6 duel. Several
     * level checks compare boundLeft with mapWidth * 16 - viewWidth, which is the camera x at the
     * right edge of the map.
     */
	/**
	 * Horizontal limits of the active arena in pixels; clampToBounds keeps enemies between them,
	 * and type 0 hazards expire 10 pixels beyond them.
	 */
    /**
     * Left and right scroll limits in pixels. updateCamera keeps the whole view between them.
     */
    int boundLeft;
    /**
     * Leftmost x the warp cursor may reach. Set by startWarp.
     */
    int cursorMinX;
    int boundRight;
    /**
     * Indexed [column][row], with -1 meaning an empty cell. Every other value selects a card image
     * and a draw style in `drawLayer`.
     */
    /**
     * Indexed [x][y] in tiles. Every cell starts as -1, and only section -3 records overwrite
     * cells.
     */
	/**
	 * Indexed [column][row] in 16-pixel tiles. -1 is empty, and tiles 9 and 10 do not block
	 * enemies sideways; updateAi state 6 also looks for them above an enemy.
	 */
/**
 * Indexed [column][row] in 16-pixel tiles; -1 is empty, and 9 and 10 are skipped by every side and
 * ceiling test, so the player can pass through them sideways.
 */
    short[][] tileMap;
    byte[] startingHealth;
    int[] hazardStripColors;
    int lastObject;
	/**
	 * Slot last filled by spawnEntity, so that updateBoss can zero that row's field 10.
	 */
    int spawnedIndex;
    int enemyDrawHeight;
    /**
     * Rows are read as [0] kind, [1] x, [2] y, [3] and [4] state checks, [5] sprite frame, [6]
     * 1-based animation frame (subtract one before indexing), [8] a flag, and [9] facing, where 1
     * selects the right-hand placement.
     */
    /**
     * 17 columns: [0] kind, [1] x px, [2] y px one tile below the record's row, [3] state, [9] a
     * facing flag set to 1 for facing left, [10] a value from startingHealth or 25, [11] the
     * starting x, [15] 40 for some kinds.
     */
    /**
     * Each row is one object: column 0 type, 1 x, 2 y, 3 behaviour state, 4 animation action, 5
     * frame value, 6 frame position, 7 previous action, 8 activity flag (0 off, 1 on screen, 2
     * pre-activated), 10 must be above 0 for updateIntroScene, 12 and 16 are timers, 14 flags
     * recoil.
     */
	/**
	 * Row layout as used here: [0] type, [1] left x, [2] bottom y, [3] state, [4] animation code
	 * (8 marks a hit this frame, 9 marks down), [5] sprite frame or -1, [6] animation step, [9]
	 * direction (0 moves toward smaller x), [10] health, [11] origin x, [12] timer used by
	 * tickEnemyCounter, [13] the "already hit by this attack" latch, [14] and [15] other flags.
	 */
	/**
	 * One row per actor using fields up to 16: 0 kind, 1 x, 2 foot y, 3 state, 4 animation, 6
	 * current frame, 9 facing (0 toward smaller x), 10 a value cut by hits and timeouts, 11 spawn
	 * x. Fields 14 and 15 act as hold flags, and 15 and 16 also serve as timers.
	 */
    /**
     * One row per enemy: 0 kind, 1 x, 2 y of the bottom edge, 3 state (0, 10 and 11 are ignored by
     * hits and grabs), 5 frame or -1, 8 grabbable flag, 9 facing, 10 health, 12 and 14 recoil
     * speed and flag.
     */
/**
 * Per-enemy rows: [1] is x, [2] is the bottom y, [9] the direction, [14] set to 1 while falling
 * and [0] the kind that updateEnemy filters on.
 */
    /**
     * One int row per level object: [0] kind (its sprite row is kind+2), [1] x, [2] y, [3] state,
     * [4] animation, [5] frame or -1 for none, [6] animation step, [8] visible flag, [9] direction
     * 0 or 1, [12] pulse index, [16] a timer.
     */
    int[][] enemies;
    /**
     * 4 columns: {kind, x px, y px + 16, state}. In level 6, a duel's end sets row hitIndex's
     * state to 0 or 100.
     */
    /**
     * Each row: column 0 kind, indexing itemImages; 1 x; 2 y; 3 state, where 0 and 100 are skipped
     * by checkItemHits.
     */
	/**
	 * Rows pair by index with enemies in updateSpawner. In level 13 the last three rows pair with
	 * the last three enemies rows. Fields 0 and 3 act as state flags.
	 */
    int[][] items;
    /**
     * Level 9 advances counters[5] over this array's length and sets nearEnd two steps before the
     * end.
     */
	/**
	 * updateBoss compares frame numbers against its length, and entry [length-2][0][1] supplies a
	 * horizontal offset for the boss reach.
	 */
    byte[][][] animFrames;
    byte[][][] bubbleFrames;
    byte[] pulseTable;



    /**
     * Picks the branch taken by processInput and handleMenuInput. Only state 7 reacts to movement
     * keys. States 4 and 6 step the cursor with left and right, and the other menu states step it
     * with up and down.
     */
    /**
     * Selects the branch taken by render(); it starts at 19, so the first render shows
     * introImages[0].
     */
    public int gameState;
	/**
	 * Index 3 is 0 when idle, 1 when flying, and 2 to 7 for a landed effect that is cleared on
	 * reaching 8.
	 */
    int[][][] hazards;
    // shots per shooter: 0=x, 1=y, 2=direction, 3=hit timer, 4=shooter form
    int[][][] shots;
    /**
     * Live shot count per pool (0 player, 1 enemies); spawnShot also uses it as the next free
     * slot.
     */
    int[] shotCounts;
    // damage display bar position and state
    int barOffset;
    int barLeft;
    int barWidth;
    public int pulseOffset;
    int enemyAnchor;
    /**
     * [0][i] is {digit 0..9, lock state 0/1/2, hold ticks} for puzzle slot i, and [1][i] is that
     * slot's {x, y} in pixels; level 4 uses four slots.
     */
    
    /**
     * Built once when level type 4 reaches its target: one group of four zero triples and one
     * group of four points.
     */
    int[][][] puzzleSlots;
    /**
     * One row per card: {digit 0..9, x, y, state, tick}. State 1 means showing, 2 means expiring,
     * -1 means answered correctly and 0 means done; column 4 is the tick slot passed to
     * tickCounter.
     */
    int[][] cardSlots;
    /**
     * Row 0 holds the x of each of the two level-8 markers; row 1 holds 1 while that marker is
     * still armed.
     */
    int[][] levelMarkers;
    public String hudText;
    //Dialog texts
    public String[][] levelDialogs;
    public int chapter;
    public int[] backgroundColors;
    InputStream mapStream;
    /**
     * One byte per dialog trigger, set to 1 once that trigger has fired so it never fires again;
     * later conditions also test pairs of these marks.
     */
	/**
	 * Slot 7 equal to 1 ends a level of type -1.
	 */
    byte[] triggeredDialogs;
    public int soundSetting;

    /**
     * Computes the mirror flag, height, width, horizontal pad and vertical offset for object
     * `index` into shared fields (`enemyAnchor`, `enemyDrawHeight`, `spriteWidthShown`,
     * `facingPad`, `enemyOffsetY`, `transforms[6]`). Callers must run it right before drawing that
     * object, because the next call overwrites them. When [5] is -1, `enemyDrawHeight` keeps the
     * previous object's value.
     */
    public void prepareObject(int index) {
        // The flag is 24 exactly when "direction is 1" differs from "animation 9 on a kind other
        // than 5". For example, direction 1, animation 9 and kind 3 give 24, while direction 0
        // with the same animation and kind gives 0.
        if (this.enemies[index][9] == 1 && (this.enemies[index][4] != 9 || this.enemies[index][0] == 5) || this.enemies[index][9] == 0 && this.enemies[index][4] == 9 && this.enemies[index][0] != 5) {
            this.enemyAnchor = 0;
        } else {
            this.enemyAnchor = 24;
        }

        if (this.enemies[index][5] != -1) {
            this.enemyDrawHeight = this.sprites[this.enemies[index][0] + 2][this.enemies[index][5]].getHeight();
            // Kind 5 uses sprite row 7, so frames 0 to 3 all take the height of that row's first
            // frame rather than their own.
            if (this.enemies[index][0] == 5 && this.enemies[index][5] <= 3) {
                this.enemyDrawHeight = this.sprites[7][0].getHeight();
            }
        }

        // The frame's width is passed as an extra offset only in the mirrored case (flag 24);
        // otherwise it is 0.
        if (this.enemyAnchor == 24 && this.enemies[index][5] != -1) {
            this.spriteWidthShown = this.sprites[this.enemies[index][0] + 2][this.enemies[index][5]].getWidth();
        } else {
            this.spriteWidthShown = 0;
        }

        // The pad comes from the previous step's entry in `frameShifts` and is negated for
        // direction 0; an entry of 3 gives +3 facing one way and -3 the other. At step 0, or with
        // an empty table, the pad is 0.
        if (this.frameShifts[this.enemies[index][0] + 2][this.enemies[index][4]].length > 0 && this.enemies[index][6] > 0) {
            if (this.enemies[index][9] == 1) {
                this.facingPad = this.frameShifts[this.enemies[index][0] + 2][this.enemies[index][4]][this.enemies[index][6] - 1];
            } else {
                this.facingPad = -this.frameShifts[this.enemies[index][0] + 2][this.enemies[index][4]][this.enemies[index][6] - 1];
            }
        } else {
            this.facingPad = 0;
        }

        // Animation 13 lifts the sprite by 15; kind 4 frame 2 lifts it by 2. In all cases,
        // direction 0 uses `transforms[0]` and direction 1 uses 0.
        if (this.enemies[index][4] == 13) {
            if (this.enemies[index][9] == 0) {
                this.transforms[6] = this.transforms[0];
            } else {
                this.transforms[6] = 0;
            }

            this.enemyOffsetY = -15;
        } else if (this.enemies[index][9] == 0) {
            this.transforms[6] = this.transforms[0];
            if (this.enemies[index][0] == 4 && this.enemies[index][5] == 2) {
                this.enemyOffsetY = -2;
            } else {
                this.enemyOffsetY = 0;
            }
        } else if (this.enemies[index][0] == 4 && this.enemies[index][5] == 2) {
            this.transforms[6] = 0;
            this.enemyOffsetY = -2;
        } else {
            this.transforms[6] = 0;
            this.enemyOffsetY = 0;
        }

        // This overrides the offsets chosen above, for steps 2 and 3 of animation 15, or of
        // animation 9 on kinds below 4. Kind -2 is excluded, and kind 2 keeps the offset set
        // above; the height comes from frame 4 of the row, and the lift is 10.
        if (this.enemies[index][6] > 1 && this.enemies[index][0] != -2 && this.enemies[index][6] <= 3 && (this.enemies[index][4] == 9 && this.enemies[index][0] < 4 || this.enemies[index][4] == 15)) {
            if (this.enemies[index][0] != 2) {
                if (this.enemies[index][9] == 1) {
                    this.transforms[6] = this.transforms[1];
                } else {
                    this.transforms[6] = this.transforms[7];
                }
            }

            if (this.enemies[index][5] != -1) {
                this.enemyDrawHeight = this.sprites[this.enemies[index][0] + 2][4].getHeight();
            }

            this.enemyOffsetY = -10;
        }

        // At the final step of the `animFrames` sequence, kind 6 in animation 4 takes a fixed pad
        // of 2 before the pulse has advanced, and 1 afterwards.
        if (this.enemies[index][0] == 6 && this.enemies[index][4] == 4 && this.enemies[index][6] - 2 == this.animFrames.length - 1) {
            if (this.enemies[index][12] == 0) {
                this.facingPad = 2;
            } else {
                this.facingPad = 1;
            }
        }

    }

    /**
     * Walks every object in `enemies`: it prepares the object, draws its sprite, any icons above
     * it and kind-specific extras, then calls `drawEnemyOverlay`. After the loop, it draws the
     * level-9 end scene.
     */
    public void drawObjects() {
        // This resets each frame so that `hudText` is drawn at most once, for the first object
        // that qualifies.
        this.firstMessage = true;

        for (int index = 0; index < this.enemies.length; ++index) {
            this.prepareObject(index);
            if (this.enemies[index][0] == 4 && this.enemies[index][8] == 1 && this.levelType != 8 && this.enemies[index][3] != -1 && this.enemies[index][3] != 10 && this.enemies[index][10] > 0 && this.enemies[index][3] != 11 && null != this.hudText && this.firstMessage) {
                this.renderer.drawText(this.hudText, this.viewWidth / 2, 30);
                this.firstMessage = false;
            }

            // Culling checks only the right side: objects more than 48 px past the view's right
            // edge are skipped, and objects to the left are still drawn.
            if (this.enemies[index][8] == 1 && this.enemies[index][3] > 0 && this.enemies[index][3] != 11 && this.enemies[index][5] != -1 && this.enemies[index][1] <= this.cameraX + this.viewWidth + 48) {
                this.spriteWidth = this.sprites[this.enemies[index][0] + 2][this.enemies[index][5]].getWidth();
                this.spriteHeight = this.sprites[this.enemies[index][0] + 2][this.enemies[index][5]].getHeight();
                this.renderer.drawSpriteTransformed(this.sprites[this.enemies[index][0] + 2][this.enemies[index][5]], this.enemies[index][1], this.enemies[index][2], this.enemyAnchor, this.transforms[6], this.spriteWidthShown + this.facingPad, this.enemyOffsetY - this.enemyDrawHeight);
                // Kinds 0 to 2 get an icon 2 px above the top of the sprite, centred on it: item 4
                // for states 2 and 9, item 5 for state 13. No icon is drawn while `gameState` is
                // 5.
                if (this.enemies[index][0] >= 0 && this.enemies[index][0] < 3 && this.gameState != 5) {
                    if (this.enemies[index][3] != 9 && this.enemies[index][3] != 2) {
                        if (this.enemies[index][3] == 13) {
                            this.renderer.drawSprite(this.itemImages[5], this.enemies[index][1] + this.spriteWidth / 2, this.enemies[index][2] - this.spriteHeight - 2, 33, 0, 0);
                        }
                    } else {
                        this.renderer.drawSprite(this.itemImages[4], this.enemies[index][1] + this.spriteWidth / 2, this.enemies[index][2] - this.spriteHeight - 2, 33, 0, 0);
                    }

                    if ((this.levelType == 3 || this.levelType == 11) && this.enemies[index][0] == 1 && this.enemies[index][3] != 10 && this.enemies[index][3] != 11 && !this.approachingTarget) {
                        this.renderer.drawSpriteTransformed(this.itemImages[16], this.enemies[index][1] + this.spriteWidth / 2, this.enemies[index][2] - this.spriteHeight - 3, 33, this.transforms[3], 0, 0);
                    }
                }

                if (this.enemies[index][0] == 6) {
                    // At the last step of the sequence, the pulse table is played one entry per
                    // frame. The index stops at the last entry, so `pulseOffset` then holds that
                    // final value.
                    if (this.enemies[index][4] == 4 && this.enemies[index][6] - 2 == this.animFrames.length - 1) {
                        this.pulseOffset = this.pulseTable[this.enemies[index][12]];
                        ++this.enemies[index][12];
                        if (this.enemies[index][12] > this.pulseTable.length - 1) {
                            this.enemies[index][12] = this.pulseTable.length - 1;
                        }
                    } else {
                        this.pulseOffset = 0;
                    }

                    // Kind 6 is drawn in two parts: the next frame of the same row is drawn 10 px
                    // right and 23 px up from the object's point, and `pulseOffset` and `facingPad`
                    // shift it.
                    this.renderer.drawSpriteTransformed(this.sprites[this.enemies[index][0] + 2][this.enemies[index][5] + 1], this.enemies[index][1] + 10, this.enemies[index][2] - 23, this.enemyAnchor, this.transforms[0], this.spriteWidthShown + this.pulseOffset, this.enemyOffsetY - this.facingPad);
                    // In state 10, from step 11 on, the bubble frame index is step-11, so step 11
                    // uses bubble frame 0. Each entry is either an item image (code > 0, image
                    // code+7) or a filled shape (code -2 or -1), placed at x-59 and y-82 from the
                    // object.
                    if (this.enemies[index][3] == 10 && this.enemies[index][6] - 1 >= 10) {
                        for (int sub = 0; sub < this.bubbleFrames[this.enemies[index][6] - 11].length; ++sub) {
                            if (this.bubbleFrames[this.enemies[index][6] - 11][sub][0] > 0) {
                                this.renderer.drawSprite(this.itemImages[this.bubbleFrames[this.enemies[index][6] - 11][sub][0] + 7], this.bubbleFrames[this.enemies[index][6] - 11][sub][1] + this.enemies[index][1] - 6 - 53, this.bubbleFrames[this.enemies[index][6] - 11][sub][2] + this.enemies[index][2] - 43 - 39, 0, 0, 0);
                            } else if (this.bubbleFrames[this.enemies[index][6] - 11][sub][0] == -2) {
                                this.renderer.fillCircle(16777215, this.bubbleFrames[this.enemies[index][6] - 11][sub][1] + this.enemies[index][1] - 6 - 53, this.bubbleFrames[this.enemies[index][6] - 11][sub][2] + this.enemies[index][2] - 43 - 39, 21);
                            } else if (this.bubbleFrames[this.enemies[index][6] - 11][sub][0] == -1) {
                                this.renderer.fillCircle(0, this.bubbleFrames[this.enemies[index][6] - 11][sub][1] + this.enemies[index][1] - 6 - 53, this.bubbleFrames[this.enemies[index][6] - 11][sub][2] + this.enemies[index][2] - 43 - 39, 21);
                            }
                        }
                    }
                }

                // Level 13 overlays the `animFrames` sequence on kind 6 objects, indexed by
                // step-2. At the last step, it adds `counters[8]`-1 copies of sprite 8/2, spaced
                // 16 px apart.
                if (this.levelType == 13 && this.enemies[index][0] == 6 && this.enemies[index][4] == 4 && this.enemies[index][6] - 1 > 0) {
                    for (int sub = 0; sub < this.animFrames[this.enemies[index][6] - 2].length; ++sub) {
                        this.renderer.drawSprite(this.sprites[8][this.animFrames[this.enemies[index][6] - 2][sub][0]], this.animFrames[this.enemies[index][6] - 2][sub][1] + this.enemies[index][1] + 55 - 50, this.animFrames[this.enemies[index][6] - 2][sub][2] + this.enemies[index][2] - 85, 0, 0, 0);
                    }

                    if (this.enemies[index][6] - 2 == this.animFrames.length - 1) {
                        for (int sub = 1; sub < this.counters[8]; ++sub) {
                            this.renderer.drawSprite(this.sprites[8][2], this.animFrames[this.animFrames.length - 2][0][1] + this.enemies[index][1] + 55 - 50 + sub * 16, 62 + this.enemies[index][2] - 85, 0, 0, 0);
                        }
                    }
                }
            }

            this.drawEnemyOverlay(index);
            // This runs even for hidden objects. The icon image is advanced by the timer in slot
            // 16 (a value of 4 gives image 10), and the state becomes -1 once `tickCounter`
            // reports that the timer has finished.
            if (this.enemies[index][3] == 11 && this.enemies[index][0] == 6) {
                this.renderer.drawSprite(this.itemImages[this.enemies[index][16] / 2 + 8], this.enemies[index][1] + 16, this.enemies[index][2] - 10, 33, 0, 0);
                if (this.tickCounter(this.enemies[index], 16, 5)) {
                    this.enemies[index][3] = -1;
                }
            }
        }

        // This applies only when `boundLeft` equals the map width in pixels minus the view width,
        // that is, once scrolling has reached the right end of the map and before the boss spawns.
        // It draws step `counters[5]` of the scene relative to the camera.
        if (this.levelType == 9 && !this.bossSpawned && this.boundLeft == this.mapWidth * 16 - this.viewWidth) {
            for (int index = 0; index < this.animFrames[this.counters[5]].length; ++index) {
                this.renderer.drawSprite(this.sprites[8][this.animFrames[this.counters[5]][index][0]], this.animFrames[this.counters[5]][index][1] + this.cameraX - 50, this.animFrames[this.counters[5]][index][2] + this.cameraY + this.viewHeight - 128, 0, 0, 0);
            }

            if (this.counters[5] == this.animFrames.length - 1) {
                // With `counters[8]` equal to 4, this draws three copies at +16, +32 and +48 px.
                for (int index = 1; index < this.counters[8]; ++index) {
                    this.renderer.drawSprite(this.sprites[8][2], this.animFrames[this.animFrames.length - 1][0][1] + this.cameraX - 40 + index * 16, 62 + this.cameraY + this.viewHeight - 128, 0, 0, 0);
                }

                return;
            }

        }
    }

    /**
     * Draws each `items` entry whose slot 3 is non-zero and whose position lies within 32 px of
     * the view on both axes. When `canTrigger` is set, it also draws a bobbing marker above the
     * entry at `hitIndex`.
     */
    public void drawItems() {
        if (null != this.items) {
            for (int index = 0; index < this.items.length; ++index) {
                if (this.items[index][3] != 0 && this.cameraX - 32 <= this.items[index][1] && this.cameraX + this.viewWidth + 32 >= this.items[index][1] && this.cameraY - 32 <= this.items[index][2] && this.cameraY + this.viewHeight + 32 >= this.items[index][2]) {
                    this.renderer.drawSprite(this.itemImages[this.items[index][0]], this.items[index][1], this.items[index][2], 36, 0, 0);
                }
            }

            if (this.canTrigger) {
                // The marker bobs through 0, 2, 4 and 6 px using `counters[13]` % 4 * 2; with a
                // counter of 5, it sits 22 px above the entry.
                this.renderer.drawSpriteTransformed(this.itemImages[16], this.items[this.hitIndex][1] + this.itemImages[this.items[this.hitIndex][0]].getWidth() / 2, this.items[this.hitIndex][2] - 20 - this.counters[13] % 4 * 2, 33, this.transforms[3], 0, 0);
                this.tickCounter(this.counters, 13, 7);
            }

        }
    }

    /**
     * Draws the HUD frame at the camera corner, an armor gauge once `playerState[5]` reaches 2,
     * bars sized at 2 px per unit, the coin icon and the enemy count.
     */
    public void drawHud() {
        this.renderer.drawSprite(this.frameImages[0][1], this.cameraX, this.cameraY, 0, 0, 0);
        if (this.playerState[5] >= 2) {
            this.renderer.drawSprite(this.frameImages[0][2], this.cameraX + 21, this.cameraY + 14, 0, 0, 0);
            // The armor bar is right-aligned to end at x+73. For example, armor 5 starts it at
            // x+63 with a width of 10.
            this.renderer.fillWorldRect(16711680, this.cameraX + 73 - this.armor * 2, this.cameraY + 18, this.armor * 2, 1);
        }

        // `health` starts at 25, so a full bar is 50 px wide.
        this.renderer.fillWorldRect(16711680, this.cameraX + 23, this.cameraY + 5, this.health * 2, 5);
        this.renderer.fillWorldRect(65280, this.cameraX + 19, this.cameraY + 11, this.playerState[6] * 2, 1);
        this.renderer.drawSprite(this.livesIcon, this.cameraX + 92, this.cameraY + 5, 0, 0, 0);
        if (this.lives >= 0) {
            this.renderer.drawText(Integer.toString(this.lives), 115, 5);
        }

    }

    /**
     * Only while `grabbing` is set, this draws a 68 px bar centred horizontally on the view, 53 px
     * above the player's y. A segment starts at `barLeft` with width `barWidth`, a 2 px marker
     * sits at `barOffset`, and a frame image is drawn over them.
     */
    public void drawTimerBar() {
        if (this.grabbing) {
            this.renderer.fillWorldRect(4536158, this.viewWidth / 2 + this.cameraX - 34, this.playerState[1] - 53, 68, 8);
            this.renderer.fillWorldRect(65495, this.viewWidth / 2 + this.cameraX - 34 + this.barLeft, this.playerState[1] - 53, this.barWidth, 8);
            this.renderer.fillWorldRect(16775065, this.viewWidth / 2 + this.cameraX - 34 + this.barOffset, this.playerState[1] - 53, 2, 6);
            this.renderer.drawSprite(this.frameImages[0][0], this.viewWidth / 2 + this.cameraX - 39, this.playerState[1] - 54, 0, 0, 0);
        }

    }

    /**
     * Draws up to `shotCounts[row]` entries from each of the two rows of `shots`, then the
     * three hazards in each of the two rows of `hazards`.
     */
    public void drawShotsAndHazards() {
        for (int index = 0; index < 2; ++index) {
            for (int sub = 0; sub < this.shotCounts[index]; ++sub) {
                // Values below 100 draw item 12. Values from 100 pick `frameImages[3]` entry
                // value-99, so 100 gives entry 1; that row holds 6 images, which fits values 100
                // to 105.
                if (this.shots[index][sub][3] < 100) {
                    this.renderer.drawSprite(this.itemImages[12], this.shots[index][sub][0], this.shots[index][sub][1], 36, 0, 0);
                } else if (this.shots[index][sub][3] >= 100) {
                    this.renderer.drawSprite(this.frameImages[3][this.shots[index][sub][3] - 99], this.shots[index][sub][0] + 2, this.shots[index][sub][1], 33, 0, 0);
                }
            }
        }

        if (null != this.hazards) {
            for (int index = 0; index < 2; ++index) {
                for (int sub = 0; sub < 3; ++sub) {
                    // In state 1, row 0 hazards are drawn as five 2×1 rectangles coloured from
                    // `hazardStripColors`, making a 10 px strip 1 px above the hazard; row 1 draws
                    // item 11. States from 2 pick item (state-2)/2+8, so state 5 gives item 9.
                    if (this.hazards[index][sub][3] == 1) {
                        if (index == 0) {
                            for (int segment = 0; segment < 5; ++segment) {
                                this.renderer.fillWorldRect(this.hazardStripColors[segment], this.hazards[0][sub][0] + segment * 2, this.hazards[0][sub][1] - 1, 2, 1);
                            }
                        } else {
                            this.renderer.drawSprite(this.itemImages[11], this.hazards[index][sub][0], this.hazards[index][sub][1], 36, 0, 0);
                        }
                    } else if (this.hazards[index][sub][3] >= 2) {
                        this.renderer.drawSprite(this.itemImages[(this.hazards[index][sub][3] - 2) / 2 + 8], this.hazards[index][sub][0], this.hazards[index][sub][1], 33, 0, 0);
                    }
                }
            }

        }
    }

    /**
     * In level 4, while approaching the target, this draws a panel of four slots 10 px apart plus a
     * square for each `puzzleSlots[1]` entry. In level 6, after the boss spawns and until the level
     * ends, it draws the two card slots relative to the camera.
     */
    public void drawPuzzleAndDuel() {
        if (this.approachingTarget && this.levelType == 4) {
            this.renderer.fillWorldRect(8022, this.viewWidth / 2 + this.cameraX - 20, this.viewHeight / 2 - 30 + this.cameraY, 40, 17);

            for (int index = 0; index < 4; ++index) {
                // A slot is skipped only when its flag is 1 and its counter is odd, so flagged
                // slots blink every other step.
                if (this.puzzleSlots[0][index][1] != 1 || this.puzzleSlots[0][index][1] == 1 && this.puzzleSlots[0][index][2] % 2 == 0) {
                    this.renderer.drawSprite(this.digitImages[this.puzzleSlots[0][index][0]], this.viewWidth / 2 + this.cameraX - 20 + index * 10, this.viewHeight / 2 - 26 + this.cameraY, 0, 0, 0);
                }

                this.renderer.fillCircle(16711680, this.puzzleSlots[1][index][0], this.puzzleSlots[1][index][1], 6);
            }

        } else {
            if (this.levelType == 6 && this.bossSpawned && !this.dialogOpen) {
                this.renderer.fillBackground(0);
                if (null != this.cardSlots) {
                    for (int index = 0; index < 2; ++index) {
                        // A card face is drawn for state 1, and for state 2 on even counter
                        // values. State -1 draws item counter/2+8. Any other state draws nothing.
                        if (this.cardSlots[index][3] != 1 && (this.cardSlots[index][3] != 2 || this.cardSlots[index][4] % 2 != 0)) {
                            if (this.cardSlots[index][3] == -1) {
                                this.renderer.drawSprite(this.itemImages[this.cardSlots[index][4] / 2 + 8], this.cardSlots[index][1] + this.cameraX, this.cardSlots[index][2] + this.cameraY, 33, 0, 0);
                            }
                        } else {
                            this.renderer.drawSprite(this.digitImages[this.cardSlots[index][0]], this.cardSlots[index][1] + this.cameraX, this.cardSlots[index][2] + this.cameraY, 33, 0, 0);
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
        this.renderer.drawSpriteTransformed(this.itemImages[17], x, y, 0, frame, 0, 0);
    }

    /**
     * Renders one frame back to front. The order of calls sets what is drawn on top.
     */
    public void paint() {
        // The speed is read from `backgroundColors` at the level's sheet number minus 1, so sheet
        // numbers are 1-based.
        this.renderer.fillBackground(this.backgroundColors[this.levelIndex[this.levelType + 2][0] - 1]);
        this.drawLayer();
        this.drawItems();
        // Level 4 draws its dialog under the objects; every other level draws it after the object
        // sprites.
        if (this.levelType == 4) {
            this.drawPuzzleAndDuel();
        }

        this.drawObjects();
        if (this.gameState == 7) {
            this.drawHud();
        }

        this.drawPlayer();

        // `prepareObject` runs again for each object, because `drawObjects` leaves the shared
        // fields holding the last object's values.
        for (int index = 0; index < this.enemies.length; ++index) {
            this.prepareObject(index);
            this.drawEnemyHeldItem(index);
        }

        if (this.levelType != 4) {
            this.drawPuzzleAndDuel();
        }

        this.drawPlayerHeldItem();
        this.drawPlayerAttachment();
        this.drawHintIcon();
        this.drawShotsAndHazards();
        this.drawPlayerOverlay();
        this.drawBubble();
        this.drawBubbles();
        this.drawSprings();
        this.drawTimerBar();
        if (this.gameState == 5) {
            this.renderer.drawSkipHint("\u63098\u952e\u8df3\u8fc7");
        }

        // Letterbox bars at the top and bottom: each is 12 px at `counters[1]` 0 and shrinks by 2
        // px per count, reaching 0 at 6. The bottom bar's top edge moves down so that it stays
        // flush with the view's bottom edge.
        if (this.cutsceneActive && !this.interactingWithItem && (this.levelType != 8 && this.levelType != 6 && this.levelType != 9 && this.levelType != 13 || this.frozen)) {
            this.renderer.fillWorldRect(0, this.cameraX, this.cameraY, this.viewWidth, 12 - this.counters[1] * 2);
            this.renderer.fillWorldRect(0, this.cameraX, this.cameraY + this.viewHeight - 12 + this.counters[1] * 2, this.viewWidth, 12 - this.counters[1] * 2);
        }

        if (this.alertFlag) {
            this.renderer.drawGameOver();
        }

        if (this.levelType == 5 && null != this.hudText && this.gameState == 7 && !this.frozen) {
            this.renderer.drawSprite(this.frameImages[3][5], this.cameraX, this.cameraY + 20, 0, 0, 0);
            this.renderer.drawText(this.hudText, 20, 25);
        } else if (this.levelType == 7 && null != this.hudText && this.gameState == 7 && !this.frozen) {
            this.renderer.drawText(this.hudText, this.viewWidth / 2, 25);
        }

        // After the level ends, `drawCursor` marks the current choice: in level -2 by
        // `counters[10]` (1 or 7), and in level 0 only for choice 1, with an animated frame.
        if (this.dialogOpen) {
            this.renderer.drawDialogBox();
            if (this.levelType == -2) {
                if (this.counters[10] == 1) {
                    this.drawCursor(144, 152, 0);
                } else if (this.counters[10] == 7) {
                    this.drawCursor(this.viewWidth / 2 + this.cameraX - 40 + this.barLeft - this.barWidth - 8, this.playerState[1] - 47, 0);
                }
            } else if (this.levelType == 0 && this.counters[10] == 1) {
                this.drawCursor(this.cameraX + 81, this.cameraY + 10, this.transforms[0]);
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
        // Unlike its initial value of true, `onPlatform` is cleared here.
        this.onPlatform = false;
        this.airborne = false;
        this.canCancel = true;
        this.scrollingUp = false;
        this.scrollingDown = false;
        this.approachingTarget = false;
        this.grabbing = false;
        this.grabRequested = false;
        this.invincible = false;
        this.bombActive = false;
        this.hitConfirmed = false;
        this.attackPressed = false;
        this.canTrigger = false;
        this.cutsceneActive = false;
        this.interactingWithItem = false;
        this.attackPending = false;
        this.hurt = false;
        this.frozen = false;
        this.bossSpawned = false;
        this.canCross = false;
        this.alertFlag = false;
        this.duelFailed = false;
        this.paused = false;
        this.skipRequested = false;
        this.dialogOpen = false;
        this.nearEnd = false;
        this.bonusTaken = false;
        this.pendingReturn = false;
        this.bonusFlag = false;
        this.sideJumping = false;
        this.introDialogOpen = false;
        this.facingRight = true;
        this.playerVisible = true;
        this.playerState = null;
        this.coinSpawns = null;
        this.tileMap = null;
        this.platforms = null;
        this.springs = null;
        this.enemySpawns = null;
        this.enemies = null;
        this.items = null;
        this.puzzleSlots = null;
        this.gaugeLevel = 0;
        this.barDirection = 0;
        this.barOffset = 0;
        this.playerOffsetX = -21;
        this.frameShiftX = 0;
        this.poseShiftX = 0;
        this.playerOffsetY = 0;
        this.health = 25;
        this.chapter = 0;
        this.attackTimer = 0;
        this.hudText = null;
        this.spawnedIndex = 0;

        for (int index = 0; index < 4; ++index) {
            this.wallState[index] = false;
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
        this.cameraY = this.mapHeight * 16 - this.viewHeight;
        this.maxCameraY = this.mapHeight * 16 - this.viewHeight;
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
            this.playerState[1] = this.cameraY + this.viewHeight - 16;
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
                this.cameraY = this.playerState[1] - this.viewHeight / 2;
            } else if (this.levelType == 7) {
                this.playerState[1] = 160;
                this.cameraY = this.playerState[1] - this.viewHeight / 2;
            } else if (this.levelType == 10) {
                this.playerState[1] = 160;
            } else if (this.levelType <= 0 && this.levelType > -2) {
                this.playerState[1] = this.cameraY + this.viewHeight - 32;
            }
        }

        this.levelMarkers = null;
        this.levelMarkers = new int[][]{{560, 1008}, {1, 1}};
        this.ammoOffsets = null;
        this.bounceOffsets = null;
        // These arrays take the `transforms` values as they are at reset time; later changes to
        // `transforms` do not reach them.
        this.ammoOffsets = new int[]{this.transforms[0], this.transforms[2], this.transforms[4]};
        this.bounceOffsets = new int[]{0, this.transforms[0], this.transforms[4], this.transforms[2]};
        this.bossHealth = 60;
        // This relies on `loadLevel` having filled `enemies`.
        this.lastObject = this.enemies.length - 3;
        this.levelDialogs = null;
        // Levels 0 and below start with an empty 13-slot triggeredDialogs, and level -2 has a
        // shorter 20-unit timer. These changes, along with the `kill` call, happen only when
        // `fullInit` is false.
        if ((this.levelType <= 0 || this.levelType == 4 || this.levelType == 6 || this.levelType == 8 || this.levelType == 3) && !this.fullInit) {
            if (this.levelType <= 0) {
                this.triggeredDialogs = null;
                this.triggeredDialogs = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                if (this.levelType == -2) {
                    this.health = 20;
                }
            }

            if (!this.fullInit) {
                this.renderer.initLevelDialogs();
            }
        }

        // Positive levels outside `gameState` 5 and 16 start with dialogOpen and introDialogOpen
        // set.
        if (this.levelType > 0 && this.gameState != 5 && this.gameState != 16) {
            this.renderer.initStoryDialogs();
            this.dialogOpen = true;
            this.introDialogOpen = true;
        }

        this.renderer.initEndingMessages();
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
     * and both need `frameRects`, which step 9 discards.
     */
    public void loadImages() {
        if (this.actionTimers[0] == 2) {
            if (null == this.livesIcon) {
                this.livesIcon = this.renderer.getImage(this.renderer.getImageOffset(23));
            }

            if (null == this.itemImages) {
                this.itemImages = new Image[18];
                this.loadFrames(this.itemImages, 13, 0, this.itemImages.length, 0, this.renderer.getImageOffset(26));
            }
        } else if (this.actionTimers[0] == 3) {
            if (null == this.coinImage && this.levelType == 4) {
                this.coinImage = this.renderer.getImage(this.renderer.getImageOffset(21));
            }

            if (null == this.cardImages) {
                this.cardImages = new Image[3][];
                // Both card rows are sized from the `sheetSizes` entry for the level's 1-based
                // sheet number.
                this.cardImages[0] = new Image[this.sheetSizes[this.levelIndex[this.levelType + 2][0] - 1][0]];
                this.cardImages[1] = new Image[this.sheetSizes[this.levelIndex[this.levelType + 2][0] - 1][1]];
                this.cardImages[2] = new Image[1];
                this.loadFrames(this.cardImages[0], 8 + this.levelIndex[this.levelType + 2][0], 0, this.cardImages[0].length, 0, this.renderer.getImageOffset(3 + this.levelIndex[this.levelType + 2][0]));
                // Row 1 is filled in two parts: entries 0 to 2 come from tile 22, and the rest
                // come from the level's own tile.
                this.loadFrames(this.cardImages[1], 100, 0, 3, 0, this.renderer.getImageOffset(22));
                this.loadFrames(this.cardImages[1], 100, 3, this.cardImages[1].length, 0, this.renderer.getImageOffset(7 + this.levelIndex[this.levelType + 2][0]));
                this.loadFrames(this.cardImages[2], 100, 0, 1, 3, this.renderer.getImageOffset(22));
            }
        } else if (this.actionTimers[0] == 4) {
            if (null == this.sprites) {
                this.sprites = new Image[9][];
                this.sprites[0] = new Image[6];
                this.sprites[1] = new Image[this.frameRects[1].length];
                this.loadFrames(this.sprites[0], 0, 0, this.sprites[0].length, 0, this.renderer.getImageOffset(12));
                this.loadFrames(this.sprites[1], 1, 0, this.sprites[1].length, 0, this.renderer.getImageOffset(13));
            }
        } else if (this.actionTimers[0] == 5) {
            // Loads each sprite row listed after entry 0 of the level's `levelIndex` row, skipping
            // -1 entries and rows already loaded. Row 8 reads tile 19 instead of 12+row.
            for (int index = 1; index < this.levelIndex[this.levelType + 2].length; ++index) {
                if (this.levelIndex[this.levelType + 2][index] != -1 && null == this.sprites[this.levelIndex[this.levelType + 2][index]]) {
                    this.sprites[this.levelIndex[this.levelType + 2][index]] = new Image[this.frameRects[this.levelIndex[this.levelType + 2][index]].length];
                    if (this.levelIndex[this.levelType + 2][index] != 8) {
                        this.loadFrames(this.sprites[this.levelIndex[this.levelType + 2][index]], this.levelIndex[this.levelType + 2][index], 0, this.sprites[this.levelIndex[this.levelType + 2][index]].length, 0, this.renderer.getImageOffset(12 + this.levelIndex[this.levelType + 2][index]));
                    } else {
                        this.loadFrames(this.sprites[this.levelIndex[this.levelType + 2][index]], this.levelIndex[this.levelType + 2][index], 0, this.sprites[this.levelIndex[this.levelType + 2][index]].length, 0, this.renderer.getImageOffset(11 + this.levelIndex[this.levelType + 2][index]));
                    }
                }
            }

            if ((this.levelType == 4 || this.levelType == 6) && null == this.digitImages) {
                this.digitImages = new Image[10];
                this.loadFrames(this.digitImages, 101, 0, 10, 0, this.renderer.getImageOffset(20));
            }
        } else if (this.actionTimers[0] == 6) {
            if (null == this.frameImages) {
                this.frameImages = new Image[4][];
                this.frameImages[0] = new Image[3];
                this.frameImages[1] = new Image[7];
                // Only rows 0, 1 and 3 are filled; row 2 stays null.
                this.frameImages[3] = new Image[6];
                this.loadFrames(this.frameImages[0], 14, 0, this.frameImages[0].length, 0, this.renderer.getImageOffset(28));
                this.loadFrames(this.frameImages[3], 15, 0, this.frameImages[3].length, 0, this.renderer.getImageOffset(27));
                this.loadFrames(this.frameImages[1], 16, 0, this.frameImages[1].length, 0, this.renderer.getImageOffset(25));
            }
        } else if (this.actionTimers[0] == 7) {
            this.renderer.releaseMusic();
            this.renderer.loadLevelMusic();
        } else if (this.actionTimers[0] == 8) {
            if (null == this.gaugeImage) {
                this.gaugeImage = this.loadImage("/qi.txt");
            }
        } else if (this.actionTimers[0] == 9) {
            // After this, steps 4 and 5 can no longer size new sprite rows, because `frameRects`
            // is gone.
            this.frameRects = null;
        }

    }

    /*
     * Holds the mutable world state for a MIDP game, and the per-call logic that moves its camera,
     * scripted sequences and dialogs. loadLevel picks a map resource from fullInit, gameState and
     * levelType, and parses its tagged sections into tileMap and the entity tables, turning tile
     * coordinates into pixels by multiplying by 16. updateGame runs a separate scripted sequence
     * for each levelType: a four-slot digit puzzle, a card duel, a boss approach and marker-driven
     * camera moves. checkTriggers fires one dialog per call from player position and
     * triggeredDialogs marks, then fades counters[9] in and out. All methods share the index-keyed
     * arrays playerState, counters and actionTimers, together with flags such as approachingTarget,
     * bossSpawned, cutsceneActive and dialogOpen.
     */

    /**
 * None of these methods assign playerState, triggeredDialogs, random, startingHealth, puzzleSlots,
 * targetValues, levelMarkers, animFrames or the message arrays, so those must be set before any
 * method that indexes them runs.
 */

    public Image menuImage;
    /**
     * Set on every key press and cleared on release. Most handled actions clear it at once, so
     * tick runs them once per press. Branches that leave it set, such as walking, repeat on every
     * tick while the key is held.
     */
    public boolean keyPending = false;
    public boolean gameOver = false;
    public boolean finished = false;


    int previousForm;
    public int respawnX;
    /**
     * Scratch width and height of the enemy frame tested in updateGrab; kept from the
     * previous enemy when the frame is -1.
     */
    int[] spriteSize;
    /**
     * Read as a long, but it is cast to int or short when the tables are sized.
     */
    long entryCount;
    boolean blockedAbove;
	/**
	 * Row 0 is the point tested for bomb hits. Row 1 is the point that state 8 steers toward the
	 * player, with [1] as x and [2] as y.
	 */
    /**
     * Row 0 holds the warp cursor: index 1 is its x and index 2 its y.
     */
    int[][] aimPoints;
 //[类型][序号]{x, y, 方向, 状态}
    Random random;
    public int score;
    int activeEnemy;
    /**
     * Row 0 holds the candidate x values (centre, quarter and three-quarter of viewWidth), and row
     * 1 holds the same fractions of viewHeight.
     */
    int[][] duelPositions;
    /**
     * Slot i of the level-4 puzzle locks only while puzzleSlots[0][i][0] equals targetValues[i].
     */
    int[] targetValues;
    public String[][] storyDialogs;
    /**
     * Holds the current section tag while loadLevel parses; the loop stops at the first tag
     * greater than or equal to -1.
     */
    public int entryType;
    public String[] shortMessages;

    /**
     * Nulls the image tables and shots rows, zeros shotCounts[0..1] and drops the duel
     * arrays, then calls System.gc and Thread.yield to give the collector a chance to run.
     * shots and shotCounts must be non-null when this is called.
     */
    public void releaseResources() { //free resources
        shots[0] = null;
        shots[1] = null;

        menuImage = null;
        coinImage = null;

        sprites = null;
        cardImages = null;
        itemImages = null;
        digitImages = null;
        frameImages = null;

        shotCounts[0] = 0;
        shotCounts[1] = 0;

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
        byte sizeMode = inStream.readByte();
        mapStream.skip(11);
        short height, width;
        if (sizeMode == 1) {
            width = inStream.readByte();
            height = inStream.readByte();
        } else {
            width = inStream.readShort();
            height = inStream.readShort();
        }
        mapWidth = width;
        mapHeight = height;
        //Initializing array to accept the data from the map file
        tileMap = new short[width][height];
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                // -1 marks an empty cell, because only section -3 records fill tiles in.
                tileMap[i][j] = -1;
            }
        }
        short[] record = new short[3];
        if (sizeMode == 1) {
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
                enemies = new int[(int) entryCount][17];
            } else if (entryCount != 0 && entryType == -6) {
                items = new int[(int) entryCount][4];
            } else if (entryCount != 0 && entryType == -2) {
                coinSpawns = new short[(short) entryCount][3];
            } else if (entryCount != 0 && entryType == -7) {
                enemySpawns = new short[(short) entryCount][3];
            } else if (entryCount != 0 && entryType == -8) {
                springs = new short[(short) entryCount][3];
            }

            for (int i = 0; i < entryCount; i++) {
                if (sizeMode == 1) {
                    record[0] = inStream.readByte();
                    record[1] = inStream.readByte();
                } else {
                    record[0] = inStream.readShort();
                    record[1] = inStream.readShort();
                }
                record[2] = inStream.readByte();
               
                if (entryType == -2) {
                    for (int j = 0; j < 3; j++) {
                        coinSpawns[i][j] = record[j];
                    }
                }
                else if (entryType == -3) //tile values
                {
                    tileMap[record[0]][record[1]] = record[2];
                } 
                    else if (entryType == -7) {
                        for (int j = 0; j < 3; j++) {
                            enemySpawns[i][j] = record[j];
                        }
                    } else if (entryType == -8) {
                        for (int j = 0; j < 3; j++) {
                            springs[i][j] = record[j];
                        }
                    } else if (entryType == -4) //platforms
                {
                    // Coordinates are converted to pixels (×16). For example, a record (3, 5, 1)
                    // in level 4 becomes type -1, x 48, y 80, and second y 144 (80 plus 4 tiles).
                    platforms[i][0] = record[2];
                    platforms[i][1] = (short) (record[0] * 16);
                    platforms[i][2] = (short) (record[1] * 16);
                    platforms[i][4] = platforms[i][2];
                    if (levelType == 4) {
                        if (platforms[i][0] == 0 || platforms[i][0] == 1) {
                            platforms[i][0] -= 2;
                            platforms[i][4] += 4 * 16;
                        }
                    }
                } else if (entryType == -5) //enemies
                {
                    enemies[i][0] = record[2];

                    enemies[i][1] = record[0] * 16;
                    // The y is stored one tile (16 px) below the record's row. For example, row 5
                    // gives 96.
                    enemies[i][2] = record[1] * 16 + 16;
                    enemies[i][3] = 1;
                    //keep the starting x position
                    enemies[i][11] = enemies[i][1];
                    // The kind remaps run in sequence on the changed value: 3 becomes 2, and 4
                    // becomes 1, before the 5..8 shift. Kinds produced by the shift (3..6) are
                    // therefore never remapped a second time, and 9 can only come straight from
                    // the file.
                    if (enemies[i][0] == 3)
                    {
                        enemies[i][0] = 2;
                        enemies[i][3] = 8;
                    }
                    if (enemies[i][0] == 4)
                    {
                        enemies[i][0] = 1;
                        enemies[i][3] = 17;
                        enemies[i][9] = 1;
                    }
                    // Original kinds 5..8 become 3..6, and only the one that becomes 6 (originally
                    // 8) skips the 40 in column 15. In level 8, the flag is set only for the kind
                    // now equal to 4, which is originally 6.
                    if (enemies[i][0] >= 5 && enemies[i][0] <= 8) {
                        enemies[i][0] -= 2;
                        if (enemies[i][0] != 6) {
                            enemies[i][15] = 40;
                        }

                        if (levelType == 11) {
                            enemies[i][3] = -1;
                            enemies[i][1] += 16;
                        } else if (levelType == 13 || levelType == 9) {
                            enemies[i][3] = -1;
                        }

                        if (levelType == 8 && enemies[i][0] == 4) {
                            enemies[i][9] = 1;
                        }
                    }
                    if (enemies[i][0] == 9) {
                        enemies[i][0] = -2;
                        enemies[i][10] = 25;
                        if (fullInit) {
                            enemies[i][3] = -1;
                        }
                        if (gameState == 16) {
                            enemies[i][8] = 1;
                        }
                    }
                    // Original kind 4 has already been turned into 1, so this only matches the
                    // shifted kind 4, which is originally 6.
                    if (levelType == 6 && enemies[i][0] == 4) {
                        enemies[i][3] = -1;
                    }

                    if (enemies[i][0] != -2) {
                        // Kind -2 keeps the 25 set above; every other kind indexes startingHealth
                        // by its remapped kind.
                        enemies[i][10] = startingHealth[enemies[i][0]];
                    }
                    // && binds tighter than ||. So: level -1 without fullInit affects every record
                    // except indexes 2 and 4; level -2 affects record 0 only; level 0 without
                    // fullInit affects records 0, 2, 3 and 4. Here i is the record's position
                    // within section -5.
                    if (levelType == -1 && !fullInit && i != 2 && i != 4
                            || levelType == -2 && i == 0
                            || levelType == 0 && !fullInit && (i == 0 || i == 2 || i == 3 || i == 4)) {
                        //facing left
                        enemies[i][9] = 1;
                        enemies[i][3] = 70;
                        if (levelType == 0 && i == 3)
                        {
                            enemies[i][3] = 71;
                        }
                    }
                } else if (entryType == -6)
                {
                    items[i][0] = record[2];
                    items[i][1] = record[0] * 16;
                    items[i][2] = record[1] * 16 + 16;
                    items[i][3] = 1;
                }

            }
            // The next tag is read after every section, and a value of -1 or higher ends the loop,
            // acting as the terminator.
            if (sizeMode == 1) {
                entryType = inStream.readByte();
            } else {
                entryType = inStream.readShort();
            }
        }
        inStream.close();
        mapStream = null;

    }

    public void loadFrames(Image[] frames, int spriteType, int startFrame, int endFrame, int sourceStart, long imageOffset) {

        // Passes all arguments to renderer.loadSpriteFrames unchanged, then gives the collector and
        // other threads a chance to run.
        renderer.loadSpriteFrames(frames, spriteType, startFrame, endFrame, sourceStart, imageOffset);
        System.gc();
        Thread.yield();
    }

    /**
     * Keeps array[index] in the range 0..maxValue inclusive. For example, with maxValue 3 the
     * values go 2, 3, 0.
     */
    public void cycleIndex(int[] array, int index, int maxValue) {
        array[index]++;
        if (array[index] > maxValue) {
            array[index] = 0;
        }
    }

    public void updateArmed() {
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

            if (approachingTarget && !dialogOpen) {

                if (enemies[1][3] == 11) {
                    if (tickCounter(counters, 4, 18)) {
                        attackTimer = 0;
                    }
                    
                }
                if (attackTimer == 0 && !bossSpawned) {
                    spawnExtraEnemy(boundLeft - 15);
                }

                for (int i = 0; i < 4; i++) {

                    // The player hits a slot when its x, and its y minus 4, fall strictly between
                    // the slot's position minus 2 and plus 8. Clearing attackPending makes one hit
                    // count once; 9 wraps to 0. This path does not check the lock state, so it can
                    // unlock a slot.
                    if (aimPoints[0][1] > puzzleSlots[1][i][0] - 2 && aimPoints[0][1] < puzzleSlots[1][i][0] + 8
                            && aimPoints[0][2] - 4 > puzzleSlots[1][i][1] - 2 && aimPoints[0][2] - 4 < puzzleSlots[1][i][1] + 8
                            && attackPending) {
                        puzzleSlots[0][i][0]++;
                        if (puzzleSlots[0][i][0] > 9) {
                            puzzleSlots[0][i][0] = 0;
                        }
                        attackPending = false;

                    }
                    // Enemy 1's centre must be within 3 px to the right of the slot's x. The slot
                    // must not be locked, and enemy 1's column 10 must be above 0. The digit is
                    // clamped at 0 rather than wrapping.
                    if (enemies[1][1] + spriteWidth / 2 > puzzleSlots[1][i][0] && enemies[1][1] + spriteWidth / 2 < puzzleSlots[1][i][0] + 3
                            && puzzleSlots[0][i][1] != 2 && enemies[1][10] > 0) {
                        puzzleSlots[0][i][0]--;
                        if (puzzleSlots[0][i][0] < 0) {
                            puzzleSlots[0][i][0] = 0;
                        }

                    }

                    // A slot must hold its target digit for 89 calls in a row, since the count
                    // goes past 88, before it locks at 2. Any mismatch drops it back to 0 and
                    // resets the count.
                    if (puzzleSlots[0][i][0] == targetValues[i] && puzzleSlots[0][i][1] != 2) {
                        puzzleSlots[0][i][1] = 1;
                    } else if (puzzleSlots[0][i][0] != targetValues[i]) {
                        puzzleSlots[0][i][1] = 0;
                        puzzleSlots[0][i][2] = 0;
                    }
                    if (puzzleSlots[0][i][1] == 1) {
                        puzzleSlots[0][i][2]++;
                        if (puzzleSlots[0][i][2] > 88)
                        {
                            puzzleSlots[0][i][2] = 0;
                            puzzleSlots[0][i][1] = 2;
                        }
                    }
                }

                // Once all four slots are locked, enemy 1's column 10 is zeroed, which also stops
                // the decrement path. If the last platform is already removed, retractLetterbox is
                // called.
                if (puzzleSlots[0][0][1] == 2 && puzzleSlots[0][1][1] == 2 && puzzleSlots[0][2][1] == 2 && puzzleSlots[0][3][1] == 2) {
                    bossSpawned = true;
                    cutsceneActive = true;
                    enemies[1][10] = 0;
                    tickPlatformRemoval();
                    if (platforms[platforms.length - 1][3] == -1) {
                        retractLetterbox();
                    }
                }

                // Runs once another path has cleared cutsceneActive after the puzzle is solved.
                // Adding 2 turns the level-4 types -2 and -1 back into 0 and 1.
                if (!cutsceneActive && bossSpawned) {
                    resetScroll();
                    bombActive = false;
                    cameraX = savedCameraX;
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

        if (levelType == 6 && bossSpawned && !dialogOpen) {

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
                    duelFailed = true;
                    clearDuel();
                    //stop the loop, the cards are gone
                    i = 2;
                } else if (cardSlots[i][3] == -1 && tickCounter(cardSlots[i], 4, 5)) {
                    cardSlots[i][3] = 0;
                    counters[7]++;
                }
            }

            if (duelFailed == false) {

                // Only the card with the higher state is checked against the key; with equal
                // states, neither card is checked.
                if (cardSlots[0][3] > cardSlots[1][3]) {
                    checkKeyAnswer(0);
                }//check each answer
                else if (cardSlots[0][3] < cardSlots[1][3]) {
                    checkKeyAnswer(1);
                }

                // The duelFailed test comes first so a round ended by checkKeyAnswer, which nulls
                // cardSlots, is not indexed again. Both cards at 0 clears the duel, so the next
                // call deals a fresh first card.
                if (duelFailed == false && cardSlots[0][3] == 0 && cardSlots[1][3] == 0) {
                    clearDuel();
                }

            }
            // duelFailed marks a wrong key or an expired card; more than 6 correct answers is the
            // other way out. A failure locks the bounds to the current view and moves the hidden
            // enemy at the same x as items[hitIndex] to the right edge as activeEnemy.
            if (duelFailed == true || counters[7] > 6) {
                if (duelFailed == true) {
                    approachingTarget = true;
                    duelFailed = false;
                    boundLeft = cameraX;
                    boundRight = boundLeft + viewWidth;
                    for (int i = 0; i < enemies.length; i++) {
                        if (enemies[i][1] == items[hitIndex][1]
                                && enemies[i][3] == -1) {
                            enemies[i][3] = 1;
                            enemies[i][1] = boundRight;
                            activeEnemy = i;
                        }
                    }
                    items[hitIndex][3] = 0;

                } else {
                    for (int i = 0; i < enemies.length; i++) {
                        if (enemies[i][1] == items[hitIndex][1]
                                && enemies[i][3] == -1) {
                            enemies[i][3] = 11;
                        }
                    }
                    lives++;

                    items[hitIndex][3] = 100;

                }

                counters[6]++;
                canTrigger = false;
                bossSpawned = false;
                cutsceneActive = false;
                counters[7] = 0;

                clearDuel();

            }
            // Cleared on every level-6 duel call, so one key press is checked in only one call.
            keyPending = false;
        }

        // For example, with mapWidth 100 and viewWidth 240, level 6 qualifies while boundLeft is
        // below 1280, and the inner test needs boundLeft below 1328.
        if ((levelType == 6 && boundLeft < mapWidth * 16 - viewWidth - 5 * 16 || levelType == 9 || levelType == 13)
                && approachingTarget) {
            if (boundLeft < mapWidth * 16 - viewWidth - 2 * 16) {

                if (enemies[activeEnemy][3] == 10) {
                    cutsceneActive = true;
                }

                if (enemies[activeEnemy][3] == 11) {
                    resetScroll();
                    scrollToPlayer();
                }
            }

        }

        // Runs only once the view is locked exactly at the right edge of the map.
        if (levelType == 9 && approachingTarget && boundLeft == (mapWidth * 16) - viewWidth && !grabbing) {

            if (!bossSpawned) {
                counters[5]++;

                if (counters[5] == animFrames.length - 2)
                {
                    nearEnd = true;
                }

                if (counters[5] >= animFrames.length) {
                    counters[5] = animFrames.length - 1;

                    // This deals damage only when the 13-px band starting 62 px below cameraY
                    // reaches past playerTopY and starts above the player's y.
                    if ((62 + cameraY + 13 > playerTopY) && (62 + cameraY < playerState[1])) {
                        damagePlayer(6);
                    }

                    // The wait passed to tickCounter is one less than the number of tiles across
                    // the view, for example 14 when viewWidth is 240.
                    if (tickCounter(counters, 8, viewWidth / 16 - 1)) {
                        bossSpawned = true;
                        counters[5] = 0;
                        if (enemies[enemies.length - 1][3] != 0) {
                            enemies[enemies.length - 1][10] = 0;
                        }
                    }
                }
            } else {
                tickPlatformRemoval();
                counters[5]++;
                // After the boss appears, more than 6 calls must pass, and the player must be on
                // the ground, before cutsceneActive and frozen are set.
                if (counters[5] > 6 && !airborne) {
                    cutsceneActive = true;
                    frozen = true;
                }
            }

            updateCameraShake();

        }

        if (levelType == 8) {
            if (!approachingTarget) {
                for (int i = 0; i < 2; i++) {
                    // A marker fires when cameraX passes its x minus 1.5 view widths; for example,
                    // a marker at 2000 with viewWidth 240 fires once cameraX exceeds 1640.
                    // Disarming the marker stops it from firing twice, and bonusTaken makes only
                    // the first marker open a dialog.
                    if (cameraX > levelMarkers[0][i] - viewWidth * 3 / 2 && levelMarkers[1][i] == 1
                            && !airborne) {
                        approachingTarget = true;
                        levelMarkers[1][i] = 0;
                        respawnX = levelMarkers[0][i];
                        if (!bonusTaken) {
                            dialogOpen = true;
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
            // cutsceneActive is set just before scrollToPlayer, so it ends up false only in the
            // call where the camera settles on the player, and that ends the pause.
            if (paused) {
                resetScroll();
                cutsceneActive = true;
                scrollToPlayer();
                if (!cutsceneActive) {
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
                cutsceneActive = false;

            }
        } else if ((cameraX + viewWidth / 2) <= playerState[0] + 16) {
            cameraX += 8;
            if ((cameraX + viewWidth / 2) > playerState[0] + 16) {
                cameraX = playerState[0] + 16 - viewWidth / 2;
                approachingTarget = false;
                cutsceneActive = false;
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
     * The digit is read as pressedKey - 48, so key codes for '0' to '9' map to 0 to 9. A right
     * answer resets the card's tick so its -1 linger starts from zero; a wrong one ends the round
     * as a failure. keyPending is not cleared here.
     */
    public void checkKeyAnswer(int cardIndex)
    {
        if (keyPending && cardSlots[cardIndex][3] != 0) {
            if ((pressedKey - Canvas.KEY_NUM0) == cardSlots[cardIndex][0]) {
                cardSlots[cardIndex][3] = -1;
                cardSlots[cardIndex][4] = 0;

            }
            else {
                duelFailed = true;
                clearDuel();

            }

        }

    }

    /**
     * A platform needs 6 calls, since the tick goes past 5, with bossSpawned set and state 0,
     * before it reaches -1. Types 0 and 1, and the negative level-4 types, are never counted.
     */
    public void tickPlatformRemoval() {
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
        // This only reacts to health; it never decrements it. The first call after expiry sets
        // playerState[2] to 9, and the 21st call takes one from lives, then restarts the
        // count at 0. When lives stays above 0, the timer is refilled and a mode-1 player is
        // reset to mode 0.
        if (health <= 0) {
            counters[4]++;
            if (counters[4] == 1) {
                playerState[2] = 9;
            }
            if (counters[4] > 20) {
                lives--;
                if (lives > 0) {
                    health = 25;
                    if (playerState[5] == 1) {
                        playerState[5] = 0;
                        playerState[6] = 0;
                        actionTimers[2] = 0;
                        moveMode = 0;
                    }
                    playerState[2] = 0;
                    invincible = true;
                }

                counters[4] = 0;
            }
        }
    }

    public void enterMenu() {
        // Only the mode fields are set; no level data is freed or reloaded here.
        levelType = 0;
        gameState = 4;
        renderer.setMainMenuItems();
    }

    public void enterGameOver() {
        // keyPending is cleared so a press from play does not carry into the game-over state.
        keyPending = false;
        gameOver = true;
        gameState = 8;
        renderer.setPauseMenuItems();
    }

    public void checkTriggers() {
        // Triggers are checked only in levels 0 and below. Each call fires at most one trigger,
        // the first unfired index whose condition holds, and setting i to the array length ends
        // the loop.
        if (levelType <= 0) {

            //This loop activates triggers based upon player position in levels
            for (int i = 0; i < triggeredDialogs.length; i++) {
                //Triggers auto-dialogs
                if (!dialogOpen && levelType == -1 && triggeredDialogs[i] == 0) {
                    // && binds tighter than ||, so triggers 1, 3 and 5 all also need
                    // approachingTarget. Triggers 6 and 7 wait for camera stages 3 and 4.
                    if ((i == 0 && playerState[0] >= 0) || ((i == 1) || (i == 3 && playerState[0] > 544) || (i == 5 && playerState[0] > 944)) && approachingTarget || (i == 2 && playerState[5] == 2)
                            || (i == 4 && playerState[5] == 3) || (i == 6 && counters[20] == 3)
                            || (i == 7 && counters[20] == 4)) {
                        dialogOpen = true;
                        triggeredDialogs[i] = 1;
                        if (i == 4) {
                            approachingTarget = false;
                            resetScroll();
                        }
                        i = triggeredDialogs.length;
                    }

                } else if (!dialogOpen && levelType == 0 && triggeredDialogs[i] == 0) {
                    // Triggers 0, 4 and 7 need approachingTarget. Triggers 1, 5 and 8 also set
                    // playerState[6] to 30 when they fire.
                    if (((i == 0 || (i == 4 && playerState[0] > 312) || (i == 7 && playerState[0] > 1392)) && approachingTarget) || (i == 1 && playerState[5] == 2) || (i == 2 && playerState[5] == 1) || (i == 3 && playerState[0] > 312) || (i == 5 && playerState[5] == 4)
                            || (i == 6 && playerState[5] == 1 && previousForm == 4) || (i == 8 && playerState[5] == 3)
                            || (i == 9 && playerState[5] == 1 && previousForm == 3) || (i == 10 && playerState[0] >= 1760)) {
                        dialogOpen = true;
                        cutsceneActive = false;
                        triggeredDialogs[i] = 1;

                        if (i == 1 || i == 5 || i == 8) {

                            playerState[6] = 30;
                        }
                        i = triggeredDialogs.length;
                    }

                } else if (!dialogOpen && levelType == -2 && triggeredDialogs[i] == 0) {
                    // For booleans, & gives the same result as &&, so trigger 4 just needs x above
                    // 288 on the ground. Trigger 8 waits for trigger 7 and must not follow trigger
                    // 9.
                    if ((i == 0 && playerState[0] >= 0) || (i == 1 && playerState[0] > 112)
                            || (i == 2 && wallState[3]) || (i == 3 && playerState[0] > 208 && playerState[1] <= 51 && !airborne)
                            || (i == 4 && playerState[0] > 288 & !airborne) || (i == 5 && canTrigger && !airborne)
                            || (i == 6 && approachingTarget) || (i == 7 && grabbing)
                            || (i == 8 && !grabbing && playerState[5] == 0 && triggeredDialogs[7] == 1 && triggeredDialogs[9] != 1)
                            || (i == 9 && playerState[5] == 2) || (i == 10 && playerState[0] > 624 && !approachingTarget)
                            || (i == 11 && canTrigger && !airborne && playerState[0] > 624) || (i == 12 && !airborne && playerState[0] > 880)) {
                        dialogOpen = true;
                        triggeredDialogs[i] = 1;

                        // Only level -2 sets the label index straight from the trigger; other
                        // levels rely on the +1 step when a dialog closes.
                        counters[10] = i; //locate the index of current message label
                        if (i == 9) {
                            approachingTarget = false;
                            resetScroll();
                        }

                        i = triggeredDialogs.length;
                    }
                }
            }

            // Between the paired triggers 2→3, 6→7 and 9→10, an active approach is stopped;
            // otherwise the camera is moved back toward the player.
            if (levelType == 0 && !dialogOpen && ((triggeredDialogs[2] == 1 && triggeredDialogs[3] == 0)
                    || (triggeredDialogs[6] == 1 && triggeredDialogs[7] == 0) || (triggeredDialogs[9] == 1 && triggeredDialogs[10] == 0))) {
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
            if (levelType == 0 && !dialogOpen && (triggeredDialogs[3] == 1 && triggeredDialogs[4] == 0 && playerState[0] >= 704
                    || triggeredDialogs[6] == 1 && triggeredDialogs[7] == 0 && playerState[0] >= 1392
                    || playerState[0] >= 1760 && counters[21] == 0) && playerState[5] == 1) {

                playerState[6] = 0;
                invincible = true;
                actionTimers[7] = 0;
                if (playerState[0] >= 1760) {
                    counters[21] = 1;
                }
            }

            // This repeats every call until trigger 0 has fired, keeping the view shifted and
            // playerState[2] at 1.
            if (levelType == 0 && triggeredDialogs[0] == 0) {
                cutsceneActive = true;
                shiftView(2);
                playerState[2] = 1;
            }

            // A scripted pan for level -1. Stage 0 moves right 4 px per call until x 1392 is
            // centred, which with viewWidth 240 means cameraX 1272. Stage 1 waits on tickCounter
            // slot 21. Stage 2 pans back to the player. Stage 3 releases cutsceneActive and enables
            // trigger 6. The ifs run in sequence, so a stage change can start the next stage in
            // the same call.
            if (levelType == -1 && triggeredDialogs[5] == 1 && triggeredDialogs[6] == 0 && !dialogOpen && playerState[5] == 4
                    && counters[20] < 3) {
                cutsceneActive = true;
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
                        cutsceneActive = false;
                    }
                }

            }

            // Once the last enemy's state is 11, the camera pans back to the player, and stage 4
            // enables trigger 7.
            if (levelType == -1 && enemies[enemies.length - 1][3] == 11 && counters[20] != 4) {
                cutsceneActive = true;
                bombActive = false;
                if (cameraX > playerState[0] - viewWidth / 2) {
                    cameraX -= 4;
                } else {
                    counters[20] = 4;
                    cutsceneActive = false;
                }
            }

            if (levelType == -1 && ((playerState[5] == 2 && triggeredDialogs[1] == 1)
                    || (playerState[5] == 4 && triggeredDialogs[5] == 1)) && approachingTarget) {
                approachingTarget = false;
                resetScroll();
            }
        }
        // While the message position is 0, the fade rises to a cap of 10. When the position passes
        // the end of the active list (shortMessages when finished, storyDialogs[levelType] during a
        // level intro, otherwise levelDialogs[counters[10]]), the fade falls to 0 and the dialog closes.
        // This method only resets counters[11], never advances it.
        if (dialogOpen) {
            if (counters[11] == 0) {
                counters[9]++;
                if (counters[9] > 10) {
                    counters[9] = 10;
                }

            } else if ((finished) && (counters[11] >= shortMessages.length)
                    || (!introDialogOpen && !finished && (counters[11] >= levelDialogs[counters[10]].length))
                    || (introDialogOpen && levelType > 0 && counters[11] >= storyDialogs[levelType].length)) {
                counters[9]--;
                if (counters[9] <= 0) {
                    counters[9] = 0;
                    dialogOpen = false;
                    counters[11] = 0;
                    // A normal dialog moves on to the next label. An intro ends instead, and
                    // levels 3 and 11 then hold cutsceneActive.
                    if (!introDialogOpen) {
                        counters[10]++; //for next message in sequence
                    } else {
                        if (levelType == 3 || levelType == 11) {
                            cutsceneActive = true;
                        }
                        introDialogOpen = false;
                    }
                    finished = false;
                }

            }
        }

    }

    /*
     * Holds the whole mutable state of a side-scrolling game in public fields and int arrays, and
     * advances it one tick at a time. updateState is the per-tick entry point: it switches on
     * gameState and calls the update helpers in a fixed order. Those helpers talk only through shared
     * slots of actionTimers, counters, playerState and the rows of enemies and items. tickCounter and
     * its variants are the shared countdown used to space out periodic events. After every tick the
     * whole actionTimers array is handed to the Renderer in `renderer`.
     */

    public Image[] introFrames;
    public Image[] introImages;
    public boolean keysEnabled = false;
    /**
     * Stores the player action from the previous advancePlayerFrame call, so a change of action
     * can be spotted and the frame position restarted.
     */
    int previousAction;
    int moveDirection;
    int[] coinTimers;






    /**
     * Jump heights per movement kind, passed to moveAirborne as jumpHeight.
     */
    int[] jumpHeights;
    /**
     * Indexed [row][action][frame]. The player uses row playerState[5], and an enemy uses row type
     * + 2, so type -2 shares row 0 with player mode 0.
     */
    byte[][][] animationTable;
    public int subState;
    int itemKind;
    int[][] layerData;
    public int approachLimit;

	/**
	 * Order in which updateSpawner releases enemies rows; only indexes 0 to 3 are read.
	 */
    byte[] releaseOrder;

    /**
     * States with no case here, such as 15 or 18, do nothing on the tick except the final
     * setActionTimers call.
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
                    introFrames = null;
                    keysEnabled = true;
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
                    introFrames = null;
                    gameState = 17;
                    if (fullInit) {
                        playerVisible = false;
                        gameState = 5;
                        fullInit = false;
                    }
                    // Runs right after introFrames is nulled, so the dropped images can be
                    // reclaimed before the next state loads more.
                    System.gc();
                }
                break;
            // updateIntroScene can call closeCutscene, which may move gameState to 6, so gameState
            // is checked again before enemy objects are updated.
            case 5:
                updateSpawner();
                updateIntroScene();
                if (gameState == 5) {
                    updateEnemyObjects();
                }
                break;
            // Main play state. The long branch below runs only while not paused; a paused tick
            // drops to the countdown after the branch.
            case 7:
                if (!alertFlag) {
                    checkTriggers();
                    if (levelType == 5 || levelType == 7) {
                        hudText = null;
                        if (levelType == 5) {
                            // Shows how many enemy rows are left, as items.length minus the
                            // count kept in counters[6].
                            hudText = Integer.toString(enemies.length - counters[6]);
                        }
                        if (levelType == 7) {
                            if (!frozen && !introDialogOpen) {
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
                                alertFlag = true;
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
                    updateArmed();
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
                    // Action 10 scrolls the view by 8 every tick until dialogOpen is set.
                    if (playerState[2] == 10 && !dialogOpen) {
                        shiftView(8);
                    }
                    // Knockback lasts 20 ticks with bombActive, 17 ticks in mode 4 without it, and
                    // 11 ticks otherwise; each bound is the first count the comparison accepts.
                    if (hitConfirmed) {
                        actionTimers[7]++;
                        if (actionTimers[7] >= 20 && bombActive || actionTimers[7] > 10 && !bombActive && playerState[5] != 4 || actionTimers[7] > 16 && !bombActive && playerState[5] == 4) {
                            actionTimers[7] = 0;
                            hitConfirmed = false;
                        }
                    }
                    // On leaving mode 4, the camera x saved in savedCameraX is put back.
                    if (bombActive && playerState[5] != 4) {
                        bombActive = false;
                        cameraX = savedCameraX;
                    }
                    cycleIndex(actionTimers, 6, animSequence[1].length - 1);
                    // In mode 2 with action 4, the combo drains by one every tick.
                    if (playerState[5] == 2 && playerState[2] == 4 && gaugeLevel > 0 && playerState[5] == 2) {
                        gaugeLevel--;
                    }

                    // The three timing clauses are ORed, so the smallest threshold wins. With
                    // damageDivisor 1, modes 2 and up fire every 20 ticks, mode 1 with previousForm
                    // other than 3 every 20, and mode 1 with previousForm equal to 3 every 40. With
                    // damageDivisor 2, every mode fires by 20, and mode 1 with previousForm other
                    // than 3 fires at 10.
                    if (playerState[5] >= 2 || playerState[5] == 1 && playerState[6] > 0) {
                        // tickCounter with limit 5 fires on every sixth tick, so modes 2 and 3
                        // gain one combo point per six ticks, up to 20.
                        if ((playerState[5] == 2 || playerState[5] == 3) && tickCounter(counters, 19, 5) && gaugeLevel < 20) {
                            gaugeLevel++;
                        }
                        actionTimers[3]++;
                        if (actionTimers[3] >= 20 * damageDivisor && playerState[5] != 1 || playerState[5] == 1 && previousForm != 3 && actionTimers[3] >= 20 / damageDivisor || actionTimers[3] >= 40 / damageDivisor) {
                            actionTimers[3] = 0;
                            // Modes 2 and up refill the meter by 2 while it is below 30. Mode 1
                            // drains it by 1, or by 4 during action 10, but only outside levelType
                            // 0 unless triggeredDialogs[10] is 1. An empty meter is clamped to 0
                            // and starts a blink.
                            if (playerState[5] >= 2) {
                                if (playerState[6] < 30) {
                                    playerState[6] += 2;
                                }
                            } else if (levelType != 0 || levelType == 0 && triggeredDialogs[10] == 1) {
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
                    if (!grabbing) {
                        advancePlayerFrame();
                        applyPlayerMove();
                        updatePlatforms();
                        if (!frozen) {
                            updateMovement();
                        }
                    }
                    startFallAtApex();
                    activateEnemies();
                    if (playerState[2] == 4 && playerState[5] == 0) {
                        updateGrab();
                    }
                    updateOffsets();
                    // In modes above 2 a shot leaves on frame 2 of a damaging animation, facing
                    // playerState[3]; mode 3 also pays through decreaseHeat.
                    if (playerState[5] > 2 && playerState[2] != 12 && attackPending && frameIndex == 2) {
                        if (playerState[5] == 3) {
                            decreaseHeat();
                        }
                        spawnShot(playerState[3], 0, 0);
                    }
                    moveShots();
                    updateShots(0);
                    updateShots(1);
                    // Enemy objects stop while time is frozen, and in levelType 6 while
                    // bossSpawned is set.
                    if (!introDialogOpen && (levelType != 6 || levelType == 6 && !bossSpawned)) {
                        updateEnemyObjects();
                    }
                    updateHazards();
                    checkItemHits();
                    updateMoveAction();
                    updateSpecialAction();
                    updateStage();
                    updateSpawner();
                    if (!airborne) {
                        sideJumping = false;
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
                    // hurt clears once the player leaves action 8, and a blink starts in its
                    // place.
                    if (hurt && playerState[2] != 8) {
                        hurt = false;
                        invincible = true;
                    }
                    // The caps run before the lives test, so a count above 9 never lasts past
                    // a tick.
                    if (health > 25) {
                        health = 25;
                    }
                    if (lives > 9) {
                        lives = 9;
                    }
                    blockedAbove = true;
                    if (lives <= 0) {
                        alertFlag = true;
                    }
                    break;
                }
                // Paused path: playerVisible is held true, and on the eleventh paused tick
                // counters[9] passes 10, play leaves for state 15 and renderer.setStateMenuItems is
                // called.
                playerVisible = true;
                if (tickCounter(counters, 9, 10)) {
                    alertFlag = false;
                    gameState = 15;
                    renderer.setStateMenuItems();
                }
                break;
            // Scripted opening: after dialogOpen is set, counters[11] rises once every 34 ticks
            // while the player and enemy objects keep animating.
            case 16:
                if (dialogOpen && tickCounter(counters, 39, 33)) {
                    counters[11]++;
                }
                checkTriggers();
                updateEndingScene();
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
            // Shows the logo for up to 70 ticks; the canvas normally ends it first, at step 69 of its
            // animation. Then drops the images and returns to state 1.
            case 19:
                actionTimers[0]++;
                actionTimers[10] = 70;
                if (actionTimers[0] >= actionTimers[10]) {
                    actionTimers[0] = 0;
                    introImages = null;
                    gameState = 1;
                }
                break;
        }
        renderer.setActionTimers(actionTimers);
    }

    /**
     * Drives a scripted sequence keyed on chapter and on the x of row 4. Rows 0 to 4 are read
     * directly, so enemies needs at least five rows.
     */
    public void updateIntroScene() {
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
        // Once triggered, closeCutscene runs again on every later tick, since chapter 4 and
        // skipRequested stay set.
        if (enemies[0][1] > viewWidth && chapter == 4 || skipRequested) {
            closeCutscene();
        }
    }

    /**
     * Meant to be called on consecutive ticks: each call lowers counters[1] by 2. With viewHeight
     * 320 the exit test needs counters[1] below -80, so from 0 it takes 41 calls. counters[1] is
     * not reset here.
     */
    public void closeCutscene(){
        frozen = true;
        cutsceneActive = true;
        counters[1] = counters[1] - 2;
        if (counters[1] * 2 < -viewHeight / 2) {
            // From state 5 the exit leads to state 6 with actionTimers[1] set to -2; from any
            // other state it leads to 18 and calls renderer.setEndingMenuItems.
            if (gameState == 5) {
                releaseResources();
                gameState = 6;
                actionTimers[1] = -2;
            } else {
                releaseResources();
                gameState = 18;
                renderer.setEndingMenuItems();
            }
            System.gc();
        }
    }

    /**
     * Steps the opening through chapters. Chapter 0 walks until x passes half the view width.
     * Chapter 1 waits for a blink to end, then switches to mode 1 and blinks again. Chapter 2
     * waits for that blink, then runs action 10. Chapter 3 calls closeCutscene every tick.
     */
    public void updateEndingScene() {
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
                // The return skips the chapter 3 check, so closeCutscene starts on the tick after
                // the switch.
                if (enemies[0][1] > boundRight) {
                    chapter = 3;
                }
                return;
            }
            if (chapter == 3) {
                closeCutscene();
            }
        }
    }

    public void tickFlash() {
        // Blink the player for a short while after being hit
        if (invincible) {
            // playerVisible is true on even counts and false on odd ones. The count passes 15 on
            // the sixteenth tick, which ends the blink with playerVisible left true. Other code
            // also reads counters[0], such as the mode 1 fallback at count 6.
            counters[0]++;
            if (counters[0] % 2 == 0) {
                playerVisible = true;
            } else {
                playerVisible = false;
            }
            if (counters[0] > 15) {
                invincible = false;
                playerVisible = true;
                counters[0] = 0;
            }
        }
    }

    public void checkItemHits() {
        // Skipped when there are no items, while an interaction runs, and in modes 2 and up except
        // in levelType 6.
        if (null != items && (playerState[5] < 2 || levelType == 6) && !interactingWithItem) {
            for (int i = 0; i < items.length; i++) {
                if (items[i][3] != 0 && items[i][3] != 100 && (items[i][0] <= 1 || items[i][0] <= 2 && levelType == 6)) {
                    // Facing 0 tests feetLeftX against a window from item x - playerWidth + 25 to
                    // item x + width + 5. Facing 1 tests feetRightX from item x - 5 to item x +
                    // width + playerWidth - 25. Both pass playerState[1] with item y - 15 and
                    // item y as the vertical bounds.
                    if (inRange(feetLeftX, items[i][1] - playerWidth + 25, items[i][1] + itemImages[items[i][0]].getWidth() + 5, playerState[1], items[i][2] - 15, items[i][2]) && playerState[3] == 0
                            || inRange(feetRightX, items[i][1] - 5, items[i][1] + itemImages[items[i][0]].getWidth() + playerWidth - 25, playerState[1], items[i][2] - 15, items[i][2]) && playerState[3] == 1) {
                        hitIndex = i;
                        canTrigger = true;
                        itemKind = items[i][0];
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
        // Adds 3 at ticks 10, 20 and 30, nine in all, before the play tick caps health at 25.
        if (actionTimers[9] == 10 || actionTimers[9] == 20 || actionTimers[9] == 30) {
            health += 3;
        }
    }

    /**
     * Ends any item interaction. Action 8 is left as it is. Setting the item state to 0 makes
     * checkItemHits skip that item from then on.
     */
    public void resetHitItem() {
        playerVisible = true;
        cutsceneActive = false;
        canTrigger = false;
        interactingWithItem = false;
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
        if (interactingWithItem && playerState[5] == 1) {
            actionTimers[9]++;
            if (itemKind == 0) {
                if (actionTimers[9] == 1) {
                    playerState[2] = 11;
                }
                animateHitItem();
            } else if (itemKind == 1) {
                if (actionTimers[9] == 1) {
                    playerState[2] = 4;
                    advancePlayerFrame();
                }
                // On frame 5 the item kind becomes 3, which the kind filter of checkItemHits (up
                // to 1, or up to 2 in levelType 6) always rejects.
                if (frameIndex == 5) {
                    items[hitIndex][0] = 3;
                    lives++;
                }
            }
            if (actionTimers[9] > 30 && itemKind == 0 || playerState[2] == 0 && itemKind == 1 || playerState[2] == 8) {
                resetHitItem();
            }
        }
    }

    public void updateMoveAction() {
        // Mode 0 interaction. Ticks 1 to 14 pin the player onto the item, ticks 15 to 29 clear
        // playerVisible and invincible, and after tick 30 the player is put at the item's x with a
        // new blink.
        if (interactingWithItem && playerState[5] == 0) {
            actionTimers[9]++;
            if (itemKind == 0) {
                animateHitItem();
            } else if (itemKind == 1 && actionTimers[9] == 28) {
                items[hitIndex][0] = 3;
                lives++;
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
                playerVisible = false;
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
        if (previousAction != playerState[2] && playerState[2] != 12) {
            actionTimers[2] = 0;
        }
        actionTimers[12] = playerState[2];

        // Wrap or hold the animation once it has run past its last frame
        if (actionTimers[2] >= animationTable[playerState[5]][actionTimers[12]].length) {
            attackPending = false;
            // Actions 11 and 9 hold on their last frame; every other action wraps to frame 0.
            if (playerState[2] != 11 && playerState[2] != 9) {
                actionTimers[2] = 0;
            } else {
                actionTimers[2] = animationTable[playerState[5]][actionTimers[12]].length - 1;
            }
            // Except for actions 11 and 10, and mode 0 action 4 while airborne, a finished
            // animation moves on. Action 12 goes to 11 at frame 1. Any other action except 9
            // returns to 0 when keyPending is false or any of cutsceneActive, hurt or paused is
            // set.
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
                    if ((!keyPending
                            || cutsceneActive
                            || hurt
                            || alertFlag)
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
        previousAction = playerState[2];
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
                // and the player's x - 24 and y are stored in aimPoints[1].
                if (enemies[i][3] == 8 && enemies[i][8] == 0 && enemies[i][1] >= cameraX - 48 && enemies[i][1] <= cameraX + viewWidth + 2 * viewWidth) {
                    enemies[i][8] = 2;
                    aimPoints[1][1] = playerState[0] - 24;
                    aimPoints[1][2] = playerState[1];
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
     * updateBoss runs before the rows. attackPending survives only through actions 4 to 7 and 12.
     * During a cutscene only rows in state 10 are processed, and state 5 forces every row active.
     */
    public void updateEnemyObjects() {
        if (!grabbing) {
            updateBoss();
            if (playerState[2] != 4
                    && playerState[2] != 5
                    && playerState[2] != 6
                    && playerState[2] != 7
                    && playerState[2] != 12) {
                attackPending = false;
            }
        }
        for (int i = 0; i < enemies.length; i++) {
            if (!grabbing || grabbing && enemies[i][3] == 10) {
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


                    // A recoiling row is pushed by moveAirborneEnemy(i, 12). A row in state 10 runs
                    // updateEnemy in place of moveEnemy, but its frame still advances.
                    if (enemies[i][14] == 1) {
                        moveAirborneEnemy(i, 12);
                        if (enemies[i][3] == 10) {
                            applyEnemyCollision(i);
                        }
                    }
                    if (enemies[i][3] != 10) {
                        updateEnemy(i);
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

    /*
     * Runs the per-frame enemy logic. Each enemy is one int row of enemies, addressed by its slot
     * index. updateEnemy is the entry point for a slot. It loads that enemy's size into the shared
     * spriteWidth and spriteHeight fields, then settles any hit from the player's current attack. Next
     * it advances the state machine in updateEnemyState, checks body contact against the player and
     * collides the enemy with the map. Last it marks the enemy down when its health runs out. Flags
     * such as bonusFlag, canCross, attackPending, blockedAbove and the counter hitCount are fields
     * shared by every enemy. A change one enemy makes is therefore seen by the enemies updated after
     * it.
     */


    /**
     * True while the player is holding a seized enemy; grabOutcome then picks how the grab ends (0
     * keeps the bar moving, 1 takes over, 2 releases).
     */
		// the player stands on a platform
	// if player is invulnerable
	/**
	 * These flags are shared by all enemies. For example, attackPending is cleared after a grab or
	 * a bomb hit, so the enemies updated later in the same pass skip attack handling.
	 */
	public boolean approachingTarget = false, airborne = false, grabbing = false,
			invincible = false, attackPressed = false, bombActive = false,
			cutsceneActive = false, interactingWithItem = false, attackPending = false,
			hurt = false, canCross = false, alertFlag = false, armed = false,
			paused = false;
 //[0]x,[1]y,[3]朝向
	/**
	 * Armed blocking only works once this reaches 5.
	 */
    /**
     * Set to 20 on a takeover; while armed and at 5 or more, an enemy shot coming against the
     * player's facing calls decreaseHeat instead of doing damage.
     */
    /**
     * Must be at least 5 for fire to act outside mode 4. decreaseHeat takes it down by 5.
     */
	int gaugeLevel, attackCooldown;
	/**
	 * Visible span used to cull hazard hits.
	 */
    // horizontal edges of the player's feet, used for ground checks
	/**
	 * The body edges are used for contact damage. The feet edges, together with playerTopY and
	 * bottomY, are used for reach and hit boxes.
	 */
	int contactLeftX, contactRightX;
	/**
	 * Player box edges: feetLeftX and feetRightX bound it horizontally, while playerTopY is its
	 * smaller y and playerState[1] its larger y.
	 */
    // horizontal edges of the player's hit box
	int feetLeftX, feetRightX, bottomY, playerTopY;
	byte[] enemyReach;
 //发射各飞行物时对应的动画帧
	/**
	 * Set to 1 while an entity from spawnExtraEnemy is live. In gameState 5, updateSpawner also uses
	 * it as the count of released rows, reading releaseOrder while it is below 4.
	 */
	/**
	 * spriteWidth and spriteHeight hold the size of whichever enemy updateEnemy loaded last. Every
	 * reach test below reads them, so they must be set for the current slot first.
	 */
	int currentReach, attackTimer;
    /**
     * Indexed [playerState[2]-4][frameIndex], each entry is a {dx, dy} offset for the attachment
     * image.
     */
	byte[][][] attachOffsets;
    /**
     * 36 measures the body edges of forms other than 0 from x; any other value mirrors them from
     * the sprite's right edge.
     */
	int playerAnchor, frameIndex, hitIndex;
	int attackX, attackY;
	/**
	 * There is a single count for all type-1 enemies, not one per enemy.
	 */
	int hitCount;
    /**
     * Slot 0 is used for the player and slot 1 for an enemy. Mode-1 scans write the overlap width
     * here.
     */
	/**
	 * The hit tests read [0] and [1] right after the matching measureHeldItemOverlap call, so that
	 * call must stay before them.
	 */
	int[] collisionResult;
    /**
     * Used as a divisor in the meter timing of state 7, so it must be non-zero or the tick throws
     * ArithmeticException.
     */
    /**
     * When 1, the grab bar moves 3 pixels per frame instead of 4.
     */
    /**
     * Set to 2 or 1 by the first two entries of the state 4 menu. In state 6 it picks whether
     * bestStage or maxStage is the highest cursor index.
     */
	public int bossHealth, damageDivisor;

	/**
	 * With direction 0 the test is whether the player's right foot lies in [x-32, x+spriteWidth].
	 * With direction 1 it is whether the player's left x lies in [x, x+spriteWidth+32]. For
	 * example, x=100 and spriteWidth=24 facing 0 accept feetRightX from 68 to 124. The vertical
	 * test then needs the player's bottom inside (y-spriteHeight-1, y+playerHeight].
	 */
	public boolean isPlayerInReach(int idx) {
		if (((this.feetRightX >= this.enemies[idx][1] - 32) && (this.feetRightX <= this.enemies[idx][1]
				+ this.spriteWidth) && (this.enemies[idx][9] == 0))
				|| (((this.playerState[0] >= this.enemies[idx][1])
						&& (this.playerState[0] <= this.enemies[idx][1] + this.spriteWidth + 32))
						&& (this.enemies[idx][9] == 1))) {
			if (((this.playerState[1] <= this.enemies[idx][2] + this.playerHeight)
					&& (this.playerState[1] > this.enemies[idx][2] - this.spriteHeight - 1))) {
				return true;
			}
		}
		return false;
	}

	public boolean isPlayerNear(int idx) {
		// A type-1-sized reach, enemyReach[3], replaces the per-type reach only during attack kind
		// 1 with previousForm at 2 while the enemy is in state 1. Otherwise the enemy type indexes
		// enemyReach, so the type must be a valid index into that array.
		if ((this.playerState[5] == 1) && (this.previousForm == 2)
				&& (this.enemies[idx][3] == 1)) {
			this.currentReach = this.enemyReach[3];
		} else {
			this.currentReach = this.enemyReach[this.enemies[idx][0]];
		}
		// The near window only covers the half of the enemy it faces. Facing 0 accepts feetRightX
		// in [x-reach, x+spriteWidth/2]. Facing 1 accepts the player's left x in [x+spriteWidth/2,
		// x+spriteWidth+reach].
		if (((this.feetRightX >= this.enemies[idx][1] - this.currentReach)
				&& (this.feetRightX <= (this.enemies[idx][1] + (this.spriteWidth / 2)))
				&& (this.enemies[idx][9] == 0))
				|| (((this.playerState[0] >= this.enemies[idx][1]
						+ (this.spriteWidth / 2))
						&& (this.playerState[0] <= this.enemies[idx][1]
								+ this.spriteWidth + this.currentReach))
						&& (this.enemies[idx][9] == 1))) {
			if (((this.playerState[1] <= this.enemies[idx][2] + this.playerHeight)
					&& (this.playerState[1] > this.enemies[idx][2] - this.spriteHeight - 1))) {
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
			if (Math.abs(this.enemies[idx][1] - this.enemies[idx][11]) >= this.viewWidth) {
				return true;
			}
			return false;
		}
		// Otherwise type 0 counts as far at 48 pixels and type 1 at 32. For example, x=150 with
		// origin 100 gives 50, which is far for both. All other types never count as far on this
		// path.
		if (((Math.abs(this.enemies[idx][1] - this.enemies[idx][11]) >= 48) && (this.enemies[idx][0] == 0))
				|| ((Math.abs(this.enemies[idx][1] - this.enemies[idx][11]) >= 32) && (this.enemies[idx][0] == 1))) {
			return true;
		}
		return false;
	}

	public void toggleDirection(int idx) {
		if (this.enemies[idx][9] == 0) {
			this.enemies[idx][9] = 1;
		} else {
			this.enemies[idx][9] = 0;
		}
	}

	public void enterDizzyState(int idx) {
		// A stun only lands on a living ground enemy (types 0 to 2) that is not attacking,
		// walking, in state 12 or bouncing. It also needs the player to face the same way as the
		// enemy, that is, to hit it from behind. Zeroing [12] restarts the timer that state 7
		// counts down.
		if ((this.enemies[idx][0] >= 0)
				&& (this.enemies[idx][0] < 3)
				&& (this.enemies[idx][10] > 0)
				&& (this.enemies[idx][3] != 4)
				&& (this.enemies[idx][3] != 3)
				&& (this.enemies[idx][3] != 12)
				&& (this.enemies[idx][3] != 6)
				&& (this.playerState[3] == this.enemies[idx][9])) {
			this.enemies[idx][3] = 7;
			this.enemies[idx][12] = 0;
		}
	}

	/**
	 * A negative speed moves the enemy against its facing, which state 15 uses to push a held
	 * enemy back. The walk animation code 1 is not set in state 15 or when [14] is 1, so those
	 * keep their own animation.
	 */
	public void moveEnemy(int idx, int speed) {
		if (this.enemies[idx][9] == 0) {
			this.enemies[idx][1] -= speed;
		} else {
			this.enemies[idx][1] += speed;
		}
		if ((this.enemies[idx][3] != 15) && (this.enemies[idx][14] != 1)) {
			this.enemies[idx][4] = 1;
		}
	}

	/**
	 * Damage is divided by damageDivisor with integer division, so the divisor must be non-zero.
	 * For example, 18/4 removes 4 and 3/4 removes nothing. Type 6 takes damage through the shared
	 * bossHealth instead of its own [10] and is forced into state 30.
	 */
	public void damageEnemy(int idx, int amount) {
		if (this.enemies[idx][0] != 6) {
			this.enemies[idx][10] -= amount / this.damageDivisor;
		} else {
			this.bossHealth -= amount / this.damageDivisor;
			this.enemies[idx][3] = 30;
		}
	}

	public void applyAttackDamage(int idx) {
		// The previousForm value chooses the damage table. 2 gives 18 from behind on types 0 to 2 and 8
		// otherwise. 4 gives a flat 3 or an instant kill. 3 gives 14. Any other value deals
		// nothing.
		if (this.previousForm == 2) {
			if ((this.enemies[idx][9] == this.playerState[3])
					&& (this.enemies[idx][0] <= 2)) {
				damageEnemy(idx, 18);
			} else {
				damageEnemy(idx, 8);
			}
		} else if (this.previousForm == 4) {
			// Because || binds last, a type of 3 or more, or below 0, always takes the 3-damage
			// branch. Only a ground enemy hit from behind, or one in state 13, is set to 0 health.
			// This skips damageDivisor and bossHealth.
			if ((this.enemies[idx][9] != this.playerState[3])
					&& (this.enemies[idx][3] != 13)
					|| (this.enemies[idx][0] >= 3)
					|| (this.enemies[idx][0] < 0)) {
				damageEnemy(idx, 3);
			} else {
				this.enemies[idx][10] = 0;
			}
		} else if (this.previousForm == 3) {
			damageEnemy(idx, 14);
		}
	}

	public void handleBounce(int idx) {
		// Only type 1 reacts. The first hit puts it in state 6 (an enemy in state 4 keeps state
		// 4), restarts its timer and turns it to face the player.
		if (this.enemies[idx][0] == 1) {
			if (this.enemies[idx][3] != 6) {
				if (this.enemies[idx][3] != 4) {
					this.enemies[idx][3] = 6;
				}
				this.enemies[idx][12] = 0;
				if (this.enemies[idx][9] == this.playerState[3]) {
					toggleDirection(idx);
				}
			} else {
				// Hits that land while it is already in state 6 are counted in the shared
				// hitCount. Every second such hit turns it around if it faces away from the
				// player, and the count then restarts at 0.
				this.hitCount += 1;
				if ((this.hitCount >= 2)
						&& (this.enemies[idx][9] == this.playerState[3])) {
					toggleDirection(idx);
				}
				if (this.hitCount >= 2) {
					this.hitCount = 0;
				}
			}
		}
	}

	// State machine of the ground enemies (types 0 to 2); state is enemies[idx][3]
	public void updateEnemyState(int idx) {
		// canCross pulls every engaged state back to 1. The test at 210 also keeps a state-1 enemy
		// from re-engaging while canCross stays set.
		if ((this.canCross)
				&& ((this.enemies[idx][3] == 2)
						|| (this.enemies[idx][3] == 9)
						|| (this.enemies[idx][3] == 4)
						|| (this.enemies[idx][3] == 12) || (this.enemies[idx][3] == 3))) {
			this.enemies[idx][3] = 1;
		}
		if (this.enemies[idx][3] == 1) {
			// While gameState is 5 an enemy in state 1 only walks 2 pixels a call, with no reach
			// checks and no gravity.
			if (this.gameState != 5) {
				if ((isPlayerNear(idx)) && (!this.canCross)) {
					this.enemies[idx][3] = 2;
					if ((this.enemies[idx][0] == 0) && (isPlayerInReach(idx))) {
						if (!this.bonusFlag) {
							this.enemies[idx][3] = 4;
						} else {
							this.enemies[idx][3] = 2;
						}
						this.enemies[idx][12] = 0;
					}
				}
				// patrolEnemy only runs when the enemy stayed in state 1 this call. An enemy that
				// has just engaged skips it for this frame.
				if (this.enemies[idx][3] == 1) {
					patrolEnemy(idx);
				}
			} else {
				moveEnemy(idx, 2);
			}
		} else if (this.enemies[idx][3] == 2) {
			this.enemies[idx][4] = 0;
			if (!this.bonusFlag) {
				// Each clause draws its own random number before testing the type, so a type-1
				// enemy draws three times. Only the last draw decides its 30% chance of state 9.
				// Types 0 and 2 get 20%. If not chosen, type 0 walks in state 3 and the others go
				// straight to state 4.
				if (((Math.abs(this.random.nextInt()) % 10 < 2) && (this.enemies[idx][0] == 0))
						|| ((Math.abs(this.random.nextInt()) % 10 < 2) && (this.enemies[idx][0] == 2))
						|| ((Math.abs(this.random.nextInt()) % 10 < 3) && (this.enemies[idx][0] == 1))) {
					this.enemies[idx][3] = 9;
				} else if (this.enemies[idx][0] != 0) {
					this.enemies[idx][3] = 4;
				} else {
					this.enemies[idx][3] = 3;
				}
			} else if (tickEnemyCounter(idx, 7)) {
				this.bonusFlag = false;
			}
		} else if (this.enemies[idx][3] == 9) {
			this.enemies[idx][4] = 0;
			if ((this.enemies[idx][0] == 0) && (isPlayerInReach(idx))) {
				this.enemies[idx][3] = 4;
				this.enemies[idx][12] = 0;
			}
			if ((this.enemies[idx][0] == 1) && (isPlayerNear(idx))) {
				this.enemies[idx][3] = 4;
				this.enemies[idx][12] = 0;
			} else if (tickEnemyCounter(idx, 11)) {
				this.enemies[idx][3] = 2;
				if (!isPlayerNear(idx)) {
					this.enemies[idx][3] = 1;
				}
			}
		} else if (this.enemies[idx][3] == 4) {
			this.enemies[idx][4] = 4;
			// Only type 0 has a melee box, and only on animation steps whose frame index is not
			// -1. The box reaches past the enemy's edge by the item image width minus
			// collisionResult[1].
			if ((this.enemies[idx][0] == 0)
					&& (this.enemies[idx][6] != 0)
					&& (this.animSequence[0][this.enemies[idx][6] - 1] != -1)) {
				measureHeldItemOverlap(0, idx);
				if ((((this.feetLeftX <= this.enemies[idx][1])
						&& (this.feetRightX > this.enemies[idx][1]
								- (this.itemImages[this.animSequence[0][(this.enemies[idx][6] - 1)]]
										.getWidth() - this.collisionResult[1]))
						&& (this.enemies[idx][9] == 0))
						|| ((this.feetRightX >= (this.enemies[idx][1] + this.spriteWidth))
								&& (this.feetLeftX < this.enemies[idx][1]
										+ this.spriteWidth
										+ (this.itemImages[this.animSequence[0][(this.enemies[idx][6] - 1)]]
												.getWidth() - this.collisionResult[1])) && (this.enemies[idx][9] == 1)))
						&& ((this.enemies[idx][2] - this.spriteHeight / 2 + 3 >= this.playerTopY)
								&& (this.enemies[idx][2] - this.spriteHeight
										/ 2 - 8 <= this.bottomY))) {
					// An armed player blocks the hit only when facing the enemy with gaugeLevel at
					// 5 or more. A blocked hit calls decreaseHeat once, and attackCooldown is set
					// so it cannot repeat while it is non-zero.
					if ((!this.invincible)
							&& (!this.hurt)
							&& ((!this.armed)
									|| ((this.armed) && (this.playerState[3] == this.enemies[idx][9])) || (this.armed && (this.gaugeLevel < 5)))) {
						damagePlayer(6);
					} else if ((!this.invincible) && (!this.hurt) && (this.armed)
							&& (this.attackCooldown == 0)) {
						decreaseHeat();
						this.attackCooldown = 1;
					}
				}
			}
			// Other enemy types shoot once their animation step reaches 3.
			if ((this.enemies[idx][0] != 0) && (this.enemies[idx][6] == 3)) {
				spawnShot(this.enemies[idx][9], 1, idx);
			}
		} else if (this.enemies[idx][3] == 12) {
			// After state 12 type 0 re-checks reach. Out of reach it picks state 9 with a 40%
			// chance and walks (state 3) otherwise.
			if (tickEnemyCounter(idx, 13)) {
				this.enemies[idx][3] = 4;
				if ((this.enemies[idx][0] == 0) && (!isPlayerInReach(idx))) {
					if (Math.abs(this.random.nextInt()) % 10 < 4) {
						this.enemies[idx][3] = 9;
					} else {
						this.enemies[idx][3] = 3;
					}
				}
			}
		} else if (this.enemies[idx][3] == 6) {
			this.enemies[idx][4] = 11;
			if (tickEnemyCounter(idx, 30)) {
				this.enemies[idx][3] = 4;
			}
		} else if (this.enemies[idx][3] == 3) {
			moveEnemy(idx, 2);
			if (isPlayerInReach(idx)) {
				this.enemies[idx][3] = 4;
			}
			// The 2-pixel step back undoes this call's walk, so the enemy stops exactly where it
			// turned far.
			if (isFarFromOrigin(idx)) {
				this.enemies[idx][3] = 9;
				if (this.enemies[idx][9] == 0) {
					this.enemies[idx][1] += 2;
				} else {
					this.enemies[idx][1] -= 2;
				}
			}
		} else if (this.enemies[idx][3] == 13) {
			if (tickEnemyCounter(idx, 20)) {
				this.enemies[idx][3] = 9;
				faceTowardPlayer(idx);
			}
		} else if (this.enemies[idx][3] == 15) {
			if (!this.attackPressed) {
				this.enemies[idx][4] = 15;
				// This moves 8 pixels against the facing. If the map test then finds the enemy's
				// bottom centre over an empty tile (-1), or either top corner above the floor
				// filled, the second call undoes the push.
				moveEnemy(idx, -8);
				if (((this.enemies[idx][1] / 16 >= 0)
						&& ((this.enemies[idx][1] + this.spriteWidth) / 16 < this.mapWidth)
						&& ((this.enemies[idx][2] - this.spriteHeight) / 16 >= 0)
						&& (this.enemies[idx][2] / 16 < this.mapHeight) && ((this.tileMap[((this.enemies[idx][1] + this.spriteWidth / 2) / 16)][(this.enemies[idx][2] / 16)] == -1)
						|| (this.tileMap[this.enemies[idx][1] / 16][((this.enemies[idx][2] - 1) / 16)] != -1) || (this.tileMap[((this.enemies[idx][1] + this.spriteWidth) / 16)][((this.enemies[idx][2] - 1) / 16)] != -1)))) {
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
					this.enemies[idx][10] -= 15;
					this.enemies[idx][3] = 16;
				}
			}
		} else if (this.enemies[idx][3] == 16) {
			if (tickEnemyCounter(idx, 21)) {
				this.enemies[idx][3] = 1;
			}
		} else if (this.enemies[idx][3] == 7) {
			if (tickEnemyCounter(idx, 11)) {
				faceTowardPlayer(idx);
				this.enemies[idx][3] = 9;
			}
		} else if (this.enemies[idx][3] == 8) {
			// Nothing happens here while [4] is 12, which state 5 sets when it returns here.
			if (this.enemies[idx][4] != 12) {
				this.enemies[idx][4] = 11;
				cycleIndex(this.aimPoints[1], 0, 3);
				// The point steps 4 pixels per call on each axis toward the box [feetLeftX+3,
				// feetRightX-3] by [playerTopY+4, player bottom). Once it is inside, the enemy
				// switches to state 5.
				if ((this.aimPoints[1][1] >= this.feetLeftX + 3)
						&& (this.aimPoints[1][1] <= this.feetRightX - 3)
						&& (this.aimPoints[1][2] < this.playerState[1])
						&& (this.aimPoints[1][2] >= this.playerTopY + 4)) {
					this.enemies[idx][3] = 5;
				} else {
					if (this.aimPoints[1][1] < this.feetLeftX + 3) {
						this.aimPoints[1][1] += 4;
					} else if (this.aimPoints[1][1] > this.feetRightX - 3) {
						this.aimPoints[1][1] -= 4;
					}
					if (this.aimPoints[1][2] < this.playerTopY + 4) {
						this.aimPoints[1][2] += 4;
					} else if (this.aimPoints[1][2] > this.playerState[1]) {
						this.aimPoints[1][2] -= 4;
					}
				}
				// The point's x is never allowed past the enemy's left x.
				if (this.aimPoints[1][1] > this.enemies[idx][1]) {
					this.aimPoints[1][1] = this.enemies[idx][1];
				}
			}
		} else if (this.enemies[idx][3] == 5) {
			// If the timer expires with the point still inside the player box, the player takes 10
			// damage. Either way the enemy goes back to state 8 with [4] set to 12.
			this.aimPoints[1][0] = 0;
			if (tickEnemyCounter(idx, 10)) {
				this.enemies[idx][4] = 12;
				this.enemies[idx][3] = 8;
				if ((this.aimPoints[1][1] >= this.feetLeftX + 3)
						&& (this.aimPoints[1][1] <= this.feetRightX - 3)
						&& (this.aimPoints[1][2] < this.playerState[1])
						&& (this.aimPoints[1][2] >= this.playerTopY + 4)) {
					if ((!this.grabbing) && (!this.hurt) && (!this.invincible)) {
						damagePlayer(10);
					}
				}
			}
		} else if (this.enemies[idx][3] == 17) {
			// State 17 always walks right 2 pixels a call. The camera moves with it while the boss
			// is active and not dying.
			this.enemies[idx][9] = 1;
			this.enemies[idx][1] += 2;
			if ((this.cutsceneActive) && (!this.interactingWithItem)) {
				this.cameraX += 2;
			}
			this.enemies[idx][4] = 1;
			if (((this.enemies[idx][1] / 16 >= 0)
					&& ((this.enemies[idx][1] + this.spriteWidth) / 16 < this.mapWidth)
					&& ((this.enemies[idx][2] - this.spriteHeight) / 16 >= 0)
					&& (this.enemies[idx][2] / 16 < this.mapHeight) && (null != this.platforms))) {
				// Only platforms whose [0] is 0 are checked, each 32 pixels wide from its [1].
				// Setting i to the length ends the loop after the first platform that blocks the
				// step.
				for (int i = 0; i < this.platforms.length; i++) {
					if (this.platforms[i][0] == 0) {
						if ((this.enemies[idx][1] >= this.platforms[i][1])
								&& (this.enemies[idx][1] <= this.platforms[i][1] + 32)
								&& (this.enemies[idx][2] == this.platforms[i][2])) {
							this.blockedAbove = false;
						}
						// A platform edge at a different height within 64 pixels undoes the
						// 2-pixel step and stops the walk animation.
						if ((this.enemies[idx][1] + this.spriteWidth >= this.platforms[i][1])
								&& (this.enemies[idx][1] + this.spriteWidth <= this.platforms[i][1] + 32)
								&& (this.enemies[idx][2] != this.platforms[i][2])
								&& (Math.abs(this.platforms[i][2]
										- this.enemies[idx][2]) <= 64)) {
							this.enemies[idx][1] -= 2;
							this.enemies[idx][4] = 0;
							i = this.platforms.length;
						} else if ((this.enemies[idx][1] < this.platforms[i][1] + 32)
								&& (this.enemies[idx][1] + this.spriteWidth > this.platforms[i][1] + 32)
								&& (this.enemies[idx][2] == this.platforms[i][2])
								&& ((this.tileMap[((this.enemies[idx][1] + this.spriteWidth) / 16)][(this.enemies[idx][2] / 16)] == -1) || (this.tileMap[((this.enemies[idx][1] + this.spriteWidth) / 16)][((this.enemies[idx][2] - 1) / 16)] != -1)
										|| ((this.tileMap[((this.enemies[idx][1] + this.spriteWidth) / 16)][((this.enemies[idx][2] - this.spriteHeight + 1) / 16)] != -1)
												&& (this.tileMap[((this.enemies[idx][1] + this.spriteWidth) / 16)][((this.enemies[idx][2] - this.spriteHeight + 1) / 16)] != 9) && (this.tileMap[((this.enemies[idx][1] + this.spriteWidth) / 16)][((this.enemies[idx][2] - this.spriteHeight + 1) / 16)] != 10)))) {
							this.enemies[idx][1] -= 2;
							this.enemies[idx][4] = 0;
							i = this.platforms.length;
						}
					}
				}
				// The enemy falls 8 pixels when both bottom corners are over -1 tiles and
				// blockedAbove is still set. blockedAbove is a shared field that this state only
				// ever clears.
				if ((this.tileMap[(this.enemies[idx][1] / 16)][(this.enemies[idx][2] / 16)] == -1)
						&& (this.tileMap[((this.enemies[idx][1] + this.spriteWidth) / 16)][(this.enemies[idx][2] / 16)] == -1)
						&& (this.blockedAbove)) {
					this.enemies[idx][2] += 8;
					if ((this.tileMap[(this.enemies[idx][1] / 16)][(this.enemies[idx][2] / 16)] != -1)
							|| (this.tileMap[((this.enemies[idx][1] + this.spriteWidth) / 16)][(this.enemies[idx][2] / 16)] != -1)) {
						// The y value is snapped to the top of the tile it landed in. For example,
						// 45 becomes 32.
						this.enemies[idx][2] = (this.enemies[idx][2] / 16 * 16);
					}
				}
			}
		}
		// [15] is zeroed in every state but 1.
		if (this.enemies[idx][3] != 1) {
			this.enemies[idx][15] = 0;
		}
	}

	public boolean canBeHit(int idx) {
		// This reduces to: type 6 may act only in state 4 with [6]-1 inside animFrames. Every
		// other type can always act.
		if ((this.enemies[idx][0] == 6)
				&& ((this.enemies[idx][0] != 6) || (this.enemies[idx][3] != 4) || (this.enemies[idx][6] - 1 > this.animFrames.length - 1))) {
			return false;
		}
		return true;
	}

	// Per-frame update of one enemy: size, hits taken from the player, contact damage and death
	public void updateEnemy(int idx) {
		// Downed enemies (health 0 or less) and gameState 5 skip size loading, attack handling and
		// the level flags. The map collision and down checks below still run.
		if ((this.enemies[idx][0] >= 0) && (this.enemies[idx][10] > 0)
				&& (this.gameState != 5)) {
			// The size is loaded into the shared fields that every helper reads. A frame of -1
			// leaves the previous enemy's size in place. Type 4 frames 2 and 3 use frame 2's width
			// minus 11, and type 6 is widened by 10.
			if (this.enemies[idx][5] != -1) {
				this.spriteWidth = this.sprites[this.enemies[idx][0] + 2][this.enemies[idx][5]].getWidth();
				if ((this.enemies[idx][0] == 4)
						&& ((this.enemies[idx][5] == 3) || (this.enemies[idx][5] == 2))) {
					this.spriteWidth = this.sprites[this.enemies[idx][0] + 2][2].getWidth() - 11;
				}
				if (this.enemies[idx][0] == 6) {
					this.spriteWidth = this.sprites[this.enemies[idx][0] + 2][this.enemies[idx][5]].getWidth() + 10;
				}
				this.spriteHeight = this.sprites[this.enemies[idx][0] + 2][this.enemies[idx][5]].getHeight();
			}
			// A ground enemy in a passive state (any state below 13 other than 1, 4, 5, 7, 8 and
			// 9) that loses sight of the player moves to state 13. Under bonusFlag it returns to
			// state 1 instead, unless airborne holds it.
			if ((this.enemies[idx][0] >= 0) && (this.enemies[idx][0] < 3)
					&& (this.enemies[idx][3] != 4)
					&& (this.enemies[idx][3] != 9)
					&& (this.enemies[idx][3] != 1)
					&& (this.enemies[idx][3] < 13)
					&& (this.enemies[idx][3] != 7)
					&& (this.enemies[idx][3] != 8)
					&& (this.enemies[idx][3] != 5) && (!isPlayerNear(idx))
					&& (!this.airborne)) {
				this.enemies[idx][12] = 0;
				if (!this.bonusFlag) {
					this.enemies[idx][3] = 13;
					this.enemies[idx][4] = 0;
				} else {
					this.enemies[idx][3] = 1;
				}
			}
			// [13] lets one attack hit an enemy only once. It is reset whenever no attack is
			// active.
			if (!this.attackPending) {
				this.enemies[idx][13] = 0;
			}
			if ((this.attackPending) && (canBeHit(idx))
					&& (this.enemies[idx][3] != 15)
					&& (this.enemies[idx][3] != 16)
					&& ((this.enemies[idx][3] != 6) || ((this.enemies[idx][3] == 6) && (this.playerState[3] == this.enemies[idx][9])))) {
				if (this.playerState[5] == 1) {
					if ((this.previousForm != 3) && (this.playerState[2] != 12)) {
						if (this.animSequence[this.playerState[2] - 1][this.frameIndex] != -1) {
							// The attack's reach is built from the player's x, an attach offset
							// and the width of the weapon frame. playerState[2] must be at least 4
							// for the attachOffsets index. A playerAnchor of 36 measures from the
							// left edge, and any other value mirrors it from the right edge.
							if (this.playerAnchor == 36) {
								this.attackX = this.playerState[0]
										+ this.attachOffsets[this.playerState[2] - 4][this.frameIndex][0]
										+ this.frameImages[1][this.animSequence[this.playerState[2] - 1][this.frameIndex]].getWidth();
							} else {
								this.attackX = this.playerState[0] + this.playerOffsetX
										- this.attachOffsets[this.playerState[2] - 4][this.frameIndex][0]
										- this.frameImages[1][this.animSequence[this.playerState[2] - 1][this.frameIndex]].getWidth();
							}
						} else {
							this.attackX = this.playerState[0];
						}
						// Facing 1 needs the enemy's left x between the feet and attackX. Facing 0
						// needs its right edge between attackX and the feet. Either the enemy's
						// top or its bottom must lie in the player's height span.
						if ((((this.enemies[idx][1] < this.attackX)
								&& (this.enemies[idx][1] > this.feetLeftX) && (this.playerState[3] == 1))
								|| ((this.enemies[idx][1] + this.spriteWidth > this.attackX)
										&& (this.enemies[idx][1] + this.spriteWidth < this.feetRightX) && (this.playerState[3] == 0)))
								&& (((this.enemies[idx][2] <= this.playerState[1])
										&& (this.enemies[idx][2] > this.playerState[1] - this.playerHeight))
										|| ((this.enemies[idx][2] - this.spriteHeight <= this.playerState[1])
												&& (this.enemies[idx][2] - this.spriteHeight > this.playerState[1] - this.playerHeight)))) {
							this.enemies[idx][4] = 8;
							if (this.enemies[idx][13] == 0) {
								this.enemies[idx][13] = 1;
								applyAttackDamage(idx);
								handleBounce(idx);
							}
							enterDizzyState(idx);
						}
					} else {
						if (this.enemies[idx][9] != this.playerState[3]) {
							if (this.playerState[3] == 1) {
								this.attackX = this.enemies[idx][1];
							} else {
								this.attackX = this.enemies[idx][1];
							}
						} else {
							this.attackX = this.enemies[idx][1];
						}
						if ((this.enemies[idx][1] < this.feetRightX + 5)
								&& (this.enemies[idx][1] + this.spriteWidth > this.feetLeftX)
								&& (((this.enemies[idx][2] <= this.playerState[1])
										&& (this.enemies[idx][2] > this.playerState[1] - this.playerHeight))
										|| ((this.enemies[idx][2] - this.spriteHeight <= this.playerState[1])
												&& (this.enemies[idx][2] - this.spriteHeight > this.playerState[1] - this.playerHeight)))) {
							// A grab pins a ground enemy in front of the player, 20 pixels from
							// the feet edge (30 for type 2), facing away, in state 15. Clearing
							// attackPending stops any other enemy from being grabbed by the same
							// press.
							if ((this.previousForm == 3) && (this.playerState[2] != 12)
									&& (this.attackPressed)
									&& (this.enemies[idx][0] >= 0)
									&& (this.enemies[idx][0] < 3)) {
								this.enemies[idx][3] = 15;
								this.enemies[idx][12] = 0;
								this.enemies[idx][4] = 13;
								if (this.playerState[3] == 1) {
									if (this.enemies[idx][0] == 2) {
										this.enemies[idx][1] = this.feetRightX - 30;
									} else {
										this.enemies[idx][1] = this.feetRightX - 20;
									}
									this.enemies[idx][9] = 0;
								} else {
									this.enemies[idx][9] = 1;
									if (this.enemies[idx][0] == 2) {
										this.enemies[idx][1] = this.feetLeftX + 30 - this.spriteWidth;
									} else {
										this.enemies[idx][1] = this.feetLeftX + 20 - this.spriteWidth;
									}
								}
								this.attackPending = false;
							}
							if ((this.playerState[2] == 12) && (this.enemies[idx][13] == 0)) {
								this.enemies[idx][13] = 1;
								this.enemies[idx][4] = 8;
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
							this.attackX = this.playerState[0] + this.playerWidth;
						} else if (this.animSequence[0][this.frameIndex] != -1) {
							this.attackX = this.playerState[0] - this.playerWidth + this.playerOffsetX;
						}
						this.attackY = this.playerState[1] - this.playerHeight / 2 + 3;
						measureHeldItemOverlap(1, idx);
						if ((((this.enemies[idx][1] + 6 < this.attackX
								+ this.itemImages[this.animSequence[0][this.frameIndex]].getWidth() - this.collisionResult[0])
								&& (this.enemies[idx][1] + this.spriteWidth - 6 > this.attackX) && (this.playerState[3] == 1))
								|| ((this.enemies[idx][1] + 6 < this.attackX)
										&& (this.enemies[idx][1] + this.spriteWidth - 6 > this.attackX
												- (this.itemImages[this.animSequence[0][this.frameIndex]].getWidth() - this.collisionResult[0]))
										&& (this.playerState[3] == 0)))
								&& (this.attackY - 2 <= this.enemies[idx][2])
								&& (this.attackY - 2 >= this.enemies[idx][2] - this.spriteHeight)
								&& (this.enemies[idx][13] == 0)) {
							this.enemies[idx][13] = 1;
							this.enemies[idx][4] = 8;
							// A hit from behind on types 0 to 2 deals 13, a hit on their front
							// deals 3, and larger types always take 5.
							if ((this.enemies[idx][9] == this.playerState[3])
									&& (this.enemies[idx][0] <= 2)) {
								damageEnemy(idx, 13);
							} else if (this.enemies[idx][0] <= 2) {
								damageEnemy(idx, 3);
							} else {
								damageEnemy(idx, 5);
							}
							handleBounce(idx);
							enterDizzyState(idx);
						}
					}
				} else if ((this.playerState[5] == 4) && (this.bombActive)
						&& (this.aimPoints[0][1] > this.enemies[idx][1])
						&& (this.aimPoints[0][1] < this.enemies[idx][1] + this.spriteWidth)
						&& (this.aimPoints[0][2] - 4 > this.enemies[idx][2] - this.spriteHeight)
						&& (this.aimPoints[0][2] - 4 < this.enemies[idx][2])) {
					this.enemies[idx][4] = 8;
					damageEnemy(idx, 10);
					this.attackPending = false;
				}
			}
			if ((this.levelType == 3) && (this.enemies[idx][3] != 1)
					&& (this.enemies[idx][0] == 0)
					&& (this.enemies[idx][3] != 7)
					&& (this.enemies[idx][3] != 10)
					&& (this.enemies[idx][3] != 11)
					&& (!this.approachingTarget) && (!this.bonusFlag)) {
				this.alertFlag = true;
			}
			// On level types 3 and 11, a hit on any enemy clears canCross and bonusFlag for
			// everyone.
			if (((this.levelType == 3) || (this.levelType == 11))
					&& (this.enemies[idx][4] == 8)) {
				this.canCross = false;
				this.bonusFlag = false;
			}
		}
		// A type 4 hit on level 8 goes to state 200, which the contact test below excludes.
		if ((this.enemies[idx][0] == 4) && (this.levelType == 8)
				&& (this.enemies[idx][4] == 8)) {
			this.enemies[idx][3] = 200;
		}
		// When [4] is 8 (hit this frame), the state machine, animation and contact damage are all
		// skipped for this call.
		if (this.enemies[idx][4] != 8) {
			if ((this.enemies[idx][0] >= 0) && (this.enemies[idx][0] < 3)
					&& (this.enemies[idx][3] != 70)
					&& (this.enemies[idx][3] != 71)) {
				updateEnemyState(idx);
			}
			if (!this.canCross) {
				updateAi(idx);
			}
			// contact between the player's body and the enemy
			if ((!this.invincible) && (!this.hurt) && (!this.grabbing)
					&& (this.enemies[idx][0] >= 0)
					&& (this.enemies[idx][3] != 15)
					&& (this.enemies[idx][3] != 16) && (!this.canCross)
					&& ((!this.bonusFlag) || (this.approachingTarget))
					&& (this.enemies[idx][3] != 200)
					&& (((this.contactLeftX <= this.enemies[idx][1] + this.spriteWidth / 2)
							&& (this.contactRightX >= this.enemies[idx][1] + this.spriteWidth / 2) && (this.enemies[idx][0] <= 2))
							|| ((((this.contactLeftX <= this.enemies[idx][1] + this.spriteWidth - 8)
									&& (this.contactRightX >= this.enemies[idx][1]) && (this.enemies[idx][9] == 0))
									|| ((this.contactLeftX <= this.enemies[idx][1] + this.spriteWidth + 11)
											&& (this.contactRightX >= this.enemies[idx][1] + 20) && (this.enemies[idx][9] == 1)))
									&& (this.enemies[idx][0] == 4))
							|| ((this.contactLeftX <= this.enemies[idx][1] + this.spriteWidth)
									&& (this.contactRightX >= this.enemies[idx][1])
									&& (this.enemies[idx][0] > 2) && (this.enemies[idx][0] != 4)))
					&& (this.playerTopY < this.enemies[idx][2])
					&& (this.bottomY >= this.enemies[idx][2] - this.spriteHeight)) {
				// This reduces to action 10 on a type 0 to 2 enemy. The enemy is grabbed instead
				// of hurting the player, with health +7 now and -15 on release, a net loss of 8.
				if ((this.playerState[2] == 10)
						&& ((this.playerState[2] != 10) || (this.enemies[idx][0] <= 2))) {
					this.enemies[idx][3] = 15;
					this.actionTimers[18] = 0;
					this.enemies[idx][10] += 7;
				} else {
					damagePlayer(6);
				}
			}
		}
		// applyEnemyCollision only runs while the enemy's whole box maps to valid tile indices,
		// and never on level 8.
		if ((this.enemies[idx][1] / 16 >= 0)
				&& ((this.enemies[idx][1] + this.spriteWidth) / 16 < this.mapWidth)
				&& ((this.enemies[idx][2] - this.spriteHeight) / 16 >= 0)
				&& (this.enemies[idx][2] / 16 < this.mapHeight)
				&& (this.levelType != 8)) {
			applyEnemyCollision(idx);
		}
		// Type 6 goes down when the shared bossHealth runs out. An enemy in state 16 keeps that
		// state, and only [4] is set to 9.
		if ((this.enemies[idx][10] <= 0)
				|| ((this.bossHealth <= 0) && (this.enemies[idx][0] == 6))) {
			if (this.enemies[idx][3] != 16) {
				this.enemies[idx][3] = 10;
			}
			if (this.levelType == 5) {
				this.counters[6]++;
			}
			this.enemies[idx][4] = 9;
		}
	}

	public void faceTowardPlayer(int idx) {
		// The enemy turns only once the player is at or behind its leading edge. For direction 1
		// that is the right edge, x+spriteWidth. For direction 0 it is the left x.
		if (this.enemies[idx][9] == 1) {
			if (this.playerState[0] <= this.enemies[idx][1] + this.spriteWidth) {
				this.enemies[idx][9] = 0;
			}
		} else if (this.playerState[0] >= this.enemies[idx][1]) {
			this.enemies[idx][9] = 1;
		}
	}

    /*
     * Runs the per-frame world logic for enemies, projectiles, the level 13 boss and level exits. Each
     * enemy is an int row in enemies whose fixed indexes hold kind, position, state, facing and
     * timers, and updateAi, patrolEnemy and updateBoss read and rewrite those rows every tick.
     * Projectiles live in hazards: initHazard fills them when pickAction chooses an attack,
     * activateHazard launches them on a matching animation frame, and updateHazards moves them and
     * tests them against the player box made of feetLeftX, feetRightX, playerTopY and playerState.
     * damagePlayer is the shared hit path. updateStageTransition watches a trigger for each level,
     * then counts counters[1] down before it advances levelType and saves progress.
     */

	public int maxStage;
	int selectionMode;
	byte[] minGap; //各飞行物展开前与最后一个对象的最小距离
	byte[] launchFrames;
	/**
	 * Per-shot vertical step added each frame to type 1 hazards.
	 */
	byte[] stepOffsets;
	/**
	 * Offsets added to cameraY while nearEnd is set, read at counters[15].
	 */
	byte[] waveTable;

	/**
	 * Patrols one enemy. Inside the map, an enemy far from its spawn stops, waits for tickCounter
	 * slot 16 with limit 12, then faces back toward spawn x in field 11. Otherwise it turns at a
	 * gap under its center, at the arena bounds, or at a solid tile ahead. Kind 2 instead flips on
	 * an enemy timer and stands still.
	 */
	public void patrolEnemy(int index) {
	      // Tile lookups below only run when the sprite box lies fully inside the map, so an enemy
	      // off the map skips turning but still moves.
	      if(this.enemies[index][1] / 16 >= 0 && (this.enemies[index][1] + this.spriteWidth) / 16 < this.mapWidth && (this.enemies[index][2] - this.spriteHeight) / 16 >= 0 && this.enemies[index][2] / 16 < this.mapHeight) {
	         if(this.isFarFromOrigin(index)) {
	            // Field 15 set to 1 holds the enemy in place, because the move step at the end is
	            // skipped while it is 1.
	            this.enemies[index][15] = 1;
	            this.enemies[index][4] = 0;
	            if(this.tickCounter(this.enemies[index], 16, 12)) {
	               // Example: at x 200 with spawn 150 the difference is 50, so facing becomes 0
	               // and the enemy heads back toward smaller x.
	               if(this.enemies[index][1] - this.enemies[index][11] > 0) {
	                  this.enemies[index][9] = 0;
	               } else {
	                  this.enemies[index][9] = 1;
	               }

	               this.enemies[index][15] = 0;
	            }
	         } else if(this.tileMap[(this.enemies[index][1] + this.spriteWidth / 2) / 16][this.enemies[index][2] / 16] == -1) {
	            this.turnAround(index);
	         } else if(this.enemies[index][9] == 0 && this.enemies[index][1] < this.boundLeft) {
	            this.enemies[index][9] = 1;
	         } else if(this.enemies[index][9] != 1 || this.enemies[index][1] + this.spriteWidth < this.boundRight - 3) {
	            // Scans every tile row the body covers, from its top to one pixel above its feet;
	            // tiles 9 and 10 count as open.
	            for(int tileY = (this.enemies[index][2] - this.spriteHeight) / 16; tileY <= (this.enemies[index][2] - 1) / 16; ++tileY) {
	               if(this.tileMap[this.enemies[index][1] / 16][tileY] != -1 && this.tileMap[this.enemies[index][1] / 16][tileY] != 9 && this.tileMap[this.enemies[index][1] / 16][tileY] != 10 && this.enemies[index][9] == 0) {
	                  this.turnAround(index);
	               } else if(this.enemies[index][9] == 1 && this.tileMap[(this.enemies[index][1] + this.spriteWidth) / 16][tileY] != -1 && this.tileMap[(this.enemies[index][1] + this.spriteWidth) / 16][tileY] != 9 && this.tileMap[(this.enemies[index][1] + this.spriteWidth) / 16][tileY] != 10) {
	                  this.turnAround(index);
	               }
	            }
	         } else {
	            this.enemies[index][9] = 0;
	         }
	      }

	      // Kind 2 never walks; other kinds move with speed 2 unless field 15 holds them.
	      if(this.enemies[index][0] != 2) {
	         if(this.enemies[index][15] != 1) {
	            this.moveEnemy(index, 2);
	         }
	      } else {
	         if(this.tickEnemyCounter(index, 20)) {
	            this.toggleDirection(index);
	         }

	         this.enemies[index][4] = 0;
	      }

	   }

	   /**
	    * Stops the enemy and flips its facing only once tickCounter(row, 16, 12) returns true.
	    * Repeated calls over several frames therefore give one pause and then one turn.
	    */
	   public void turnAround(int index) {
	      this.enemies[index][15] = 1;
	      this.enemies[index][4] = 0;
	      if(this.tickCounter(this.enemies[index], 16, 12)) {
	         this.enemies[index][15] = 0;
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
	         if(this.enemies[index][9] == 0) {
	            if(this.enemies[index][3] == 2) {
	               // Facing left, state 2 shots start 30 pixels left of the enemy and state 3
	               // shots 4 pixels; facing right, they start at its right edge.
	               this.hazards[this.enemies[index][3] - 2][shot][0] = this.enemies[index][1] - 30;
	            } else {
	               this.hazards[this.enemies[index][3] - 2][shot][0] = this.enemies[index][1] - 4;
	            }
	         } else {
	            this.hazards[this.enemies[index][3] - 2][shot][0] = this.enemies[index][1] + this.spriteWidth;
	         }

	         // Every shot starts half a sprite height above the feet and takes the enemy's facing;
	         // its state in index 3 is left as it was, so it waits for activateHazard.
	         this.hazards[this.enemies[index][3] - 2][shot][1] = this.enemies[index][2] - this.spriteHeight / 2;
	         this.hazards[this.enemies[index][3] - 2][shot][2] = this.enemies[index][9];
	      }

	   }

	   /**
	    * Launches each shot whose entry in launchFrames equals the enemy's current frame in field 6,
	    * so shots with different lane frames leave on different frames of the animation.
	    */
	   public void activateHazard(int index) {
	      if(null != this.hazards) {
	         for(int shot = 0; shot < 3; ++shot) {
	            if(this.enemies[index][6] == this.launchFrames[shot]) {
	               this.hazards[this.enemies[index][3] - 2][shot][3] = 1;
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
	                     // The gap is measured against the last enemies row: facing left, from
	                     // that row's x to the shot; facing right, from the shot to that row's
	                     // right edge. Example: row x 300, shot x 260 and minGap 40 give 40, so
	                     // the shot lands.
	                     if(this.hazards[type][shot][2] == 0 && this.enemies[this.enemies.length - 1][1] - this.hazards[type][shot][0] >= this.minGap[shot] || this.hazards[type][shot][2] == 1 && this.hazards[type][shot][0] - (this.enemies[this.enemies.length - 1][1] + this.spriteWidth) >= this.minGap[shot]) {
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
	                  // from playerTopY to playerState[1].
	                  if(this.hazards[type][shot][0] <= this.contactRightX && (this.hazards[type][shot][0] + 10 > this.contactLeftX && type == 0 || this.hazards[type][shot][0] + 4 > this.contactLeftX && type == 1) && this.hazards[type][shot][1] - 1 <= this.playerState[1] && this.hazards[type][shot][1] + 1 >= this.playerTopY) {
	                     // Reduces to: invincible, or hurt, or armed with playerState[3] different
	                     // from the shot's direction and gaugeLevel at least 5. Any of these means
	                     // no damage.
	                     if(this.invincible || this.hurt || this.armed && (!this.armed || this.armed && this.hazards[type][shot][2] != this.playerState[3]) && (!this.armed || this.gaugeLevel >= 5)) {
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
	                  } else if(this.hazards[type][shot][0] - this.itemImages[(this.hazards[type][shot][3] - 2) / 2 + 8].getWidth() / 2 <= this.contactRightX && this.hazards[type][shot][0] + this.itemImages[(this.hazards[type][shot][3] - 2) / 2 + 8].getWidth() / 2 > this.contactLeftX && this.hazards[type][shot][1] >= this.playerTopY && this.hazards[type][shot][1] - this.itemImages[(this.hazards[type][shot][3] - 2) / 2 + 8].getHeight() <= this.playerState[1]) {
	                     // Landed effects cost 3 unless blocked in the same way as flying shots. A
	                     // block costs heat only while attackCooldown is 0, and setting it to 1
	                     // stops repeated drains while it stays nonzero.
	                     if(!this.invincible && !this.hurt && (!this.armed || this.armed && this.hazards[type][shot][2] == this.playerState[3] || this.armed && this.gaugeLevel < 5)) {
	                        this.damagePlayer(3);
	                     } else if(!this.invincible && !this.hurt && this.armed && this.attackCooldown == 0) {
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
	         this.enemies[index][3] = 2;
	         this.initHazard(index);
	      } else if(Math.abs(this.random.nextInt()) % 10 <= firstLimit || Math.abs(this.random.nextInt()) % 10 >= secondLimit) {
	         this.enemies[index][3] = 4;
	      } else {
	         this.enemies[index][3] = 3;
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
	         this.enemies[slot][field] = 0;
	      }

	      this.enemies[slot][0] = 0;
	      this.enemies[slot][15] = 0;
	      this.enemies[slot][1] = x;
	      this.enemies[slot][11] = x;
	      if(this.levelType != 13) {
	         // Example: mapHeight 12 gives foot y 176, the top of the last tile row; level 13
	         // stands one tile higher.
	         this.enemies[slot][2] = this.mapHeight * 16 - 16;
	      } else {
	         this.enemies[slot][2] = this.mapHeight * 16 - 32;
	      }

	      this.enemies[slot][3] = 1;
	      this.enemies[slot][8] = 1;
	      if(this.levelType != 13) {
	         this.enemies[slot][9] = 1;
	      } else {
	         this.enemies[slot][9] = 0;
	      }

	      this.enemies[slot][10] = 20;
	      this.spawnedIndex = slot;
	   }

	   /**
	    * Uses slot 1 when its state is nonzero, otherwise slot 2. Setting attackTimer to 1 stops
	    * callers that require attackTimer 0 from spawning again.
	    */
	   public void spawnExtraEnemy(int x) {
	      if(this.enemies[1][3] != 0) {
	         this.spawnEntity(1, x);
	      } else {
	         this.spawnEntity(2, x);
	      }

	      this.attackTimer = 1;
	   }

	   /**
	    * Per-frame behaviour for one enemies row, split by kind in field 0. Kinds 3 and 4 run a
	    * timed decision cycle, and kind 4 in level 8 runs a scripted attack on kind -2 rows. Kind
	    * -2 follows a scripted exit, and kind 6 steps through idle, attack and slide states.
	    */
	   public void updateAi(int index) {
	      // Kind 3 acts only while approachingTarget is set; kind 4 acts in every level except 8.
	      if(this.enemies[index][0] == 3 && this.approachingTarget || this.enemies[index][0] == 4 && this.levelType != 8) {
	         ++this.enemies[index][15];
	         if(this.enemies[index][0] == 4) {
	            // Field 16 counts frames for a 20-second HUD timer at 10 frames a second, and the
	            // else pads the value to two digits. Example: field 16 at 150 gives 20 - 15 = 5,
	            // shown as 00:05.
	            ++this.enemies[index][16];
	            this.hudText = null;
	            if(this.enemies[index][10] > 0) {
	               if(this.enemies[index][16] / 10 <= 10) {
	                  this.hudText = (new StringBuffer()).append("00:").append(Integer.toString(20 - this.enemies[index][16] / 10)).toString();
	               } else {
	                  this.hudText = (new StringBuffer()).append("00:0").append(Integer.toString(20 - this.enemies[index][16] / 10)).toString();
	               }
	            }

	            // After 200 frames the timer restarts and field 10 drops to 0.
	            if(this.enemies[index][16] > 200) {
	               this.enemies[index][16] = 0;
	               this.enemies[index][10] = 0;
	            }
	         }

	         // Once the cycle counter passes 55, the enemy decides again. If it is within 16
	         // pixels of the player vertically, it faces the player's right edge and picks an
	         // action weighted by horizontal distance; otherwise it enters state 6 to close the
	         // vertical gap.
	         if(this.enemies[index][15] > 55) {
	            // Only kind 3 may bring in the extra entity, and only when playerState[5] is 0 and
	            // no spawned entity is live.
	            if(this.playerState[5] == 0 && this.attackTimer == 0 && this.enemies[index][0] == 3 && this.approachingTarget) {
	               this.spawnExtraEnemy(this.mapWidth * 16 - this.viewWidth - 15);
	            }

	            this.enemies[index][4] = 0;
	            if(Math.abs(this.enemies[index][2] - this.playerState[1]) < 16) {
	               if(this.feetRightX >= this.enemies[index][1]) {
	                  this.enemies[index][9] = 1;
	               } else {
	                  this.enemies[index][9] = 0;
	               }

	               // Beyond 80 pixels, within 32 pixels, and in between each pass different limits
	               // to pickAction.
	               if(Math.abs(this.feetRightX - this.enemies[index][1]) > 80) {
	                  if(this.enemies[index][0] == 3) {
	                     this.pickAction(index, 6, 9);
	                  } else {
	                     this.pickAction(index, 5, 9);
	                  }
	               } else if(Math.abs(this.feetRightX - this.enemies[index][1]) <= 32) {
	                  if(this.enemies[index][0] == 3) {
	                     this.pickAction(index, 1, 4);
	                  } else {
	                     this.pickAction(index, 2, 2);
	                  }
	               } else if(this.enemies[index][0] == 3) {
	                  this.pickAction(index, 1, 8);
	               } else {
	                  this.pickAction(index, 5, 9);
	               }
	            } else {
	               this.enemies[index][3] = 6;
	            }

	            this.enemies[index][15] = 0;
	         }

	         // States 2 and 3 are the shooting states handled further down; all other states move
	         // the enemy.
	         if(this.enemies[index][3] != 2 && this.enemies[index][3] != 3) {
	            if(this.enemies[index][3] == 4) {
	               if(this.tickCounter(this.enemies[index], 11, 11)) {
	                  if(Math.abs(this.random.nextInt()) % 2 == 0) {
	                     this.enemies[index][9] = 1;
	                  } else {
	                     this.enemies[index][9] = 0;
	                  }
	               }

	               if(this.enemies[index][14] != 1) {
	                  this.moveEnemy(index, 3);
	               }

	               // A vertical mismatch while the player is airborne switches the enemy to state
	               // 6 so it follows up or down.
	               if(this.enemies[index][2] != this.playerState[1] && this.airborne) {
	                  this.enemies[index][3] = 6;
	               }
	            } else if(this.enemies[index][3] == 6) {
	               // Player above: looks up to 40 pixels above the enemy's center column for tile
	               // 9 or 10, and when one is found sets field 14 and state 9.
	               if(this.enemies[index][2] > this.playerState[1]) {
	                  for(int tileY = (this.enemies[index][2] - 40) / 16; tileY < (this.enemies[index][2] - 1) / 16; ++tileY) {
	                     if((this.tileMap[(this.enemies[index][1] + this.spriteWidth / 2) / 16][tileY] == 9 || this.tileMap[(this.enemies[index][1] + this.spriteWidth / 2) / 16][tileY] == 10) && this.enemies[index][2] - 40 < tileY * 16) {
	                        this.enemies[index][4] = 2;
	                        this.enemies[index][14] = 1;
	                        this.enemies[index][3] = 9;
	                     }
	                  }
	               } else if(this.enemies[index][2] < this.playerState[1]) {
	                  // Player below: steps down 2 pixels and sets field 12 to 14 before entering
	                  // state 9.
	                  this.enemies[index][4] = 2;
	                  this.enemies[index][14] = 1;
	                  this.enemies[index][2] += 2;
	                  this.enemies[index][12] = 14;
	                  this.enemies[index][3] = 9;
	               } else if(this.enemies[index][2] == this.playerState[1]) {
	                  this.enemies[index][3] = 9;
	               }

	               if(this.enemies[index][14] != 1 || this.enemies[index][0] == 4) {
	                  this.moveEnemy(index, 3);
	               }
	            } else if(this.enemies[index][3] == 20 && (this.levelType == 11 || this.levelType == 13)) {
	               this.moveEnemy(index, 3);
	            }
	         } else if(this.enemies[index][0] == 3) {
	            // Kind 3 shoots in place, launching shots on matching frames and holding its cycle
	            // counter at 40 while in these states.
	            this.enemies[index][4] = 4;
	            this.activateHazard(index);
	            this.enemies[index][15] = 40;
	         } else if(this.enemies[index][0] == 4) {
	            if(this.enemies[index][3] == 2) {
	               // Kind 4 in state 2 walks toward the player until within 12 pixels of the
	               // player's near edge, with 11 extra pixels allowed on its right. It then plays
	               // animation 4 and returns to state 1 with counter 40, so the next decision
	               // comes 16 frames later.
	               if(this.feetLeftX - (this.enemies[index][1] + this.spriteWidth + 11) > 12 && this.enemies[index][9] == 1 || this.enemies[index][1] - this.feetRightX > 12 && this.enemies[index][9] == 0) {
	                  if(this.enemies[index][14] != 1) {
	                     this.moveEnemy(index, 3);
	                  }
	               } else {
	                  this.enemies[index][15] = 40;
	                  this.enemies[index][4] = 4;
	                  this.enemies[index][3] = 1;
	               }
	            } else if(this.enemies[index][14] != 1) {
	               this.moveEnemy(index, 4);
	            }

	            if(this.enemies[index][2] != this.playerState[1] && this.airborne) {
	               this.enemies[index][3] = 6;
	            }
	         }

	         // State 9 ends a vertical move. Once field 14 is clear, the enemy returns to state 1
	         // with its counter at 48 or 45, so it decides again within 8 or 11 frames.
	         if(this.enemies[index][3] == 9) {
	            if(this.enemies[index][0] == 4) {
	               this.clampToBounds(index);
	               this.moveEnemy(index, 1);
	            }

	            if(this.enemies[index][14] != 1) {
	               if(this.enemies[index][0] != 4) {
	                  this.enemies[index][15] = 48;
	               } else {
	                  this.enemies[index][15] = 45;
	                  this.enemies[index][4] = 0;
	               }

	               this.enemies[index][3] = 1;
	            }
	         }

	         this.clampToBounds(index);
	      } else if(this.enemies[index][0] == 4 && this.levelType == 8) {
	         // Level 8 kind 4: unless the row is in state 200, it attacks each time tickCounter
	         // slot 15 with limit 30 returns true.
	         if(this.enemies[index][3] != 200 && this.tickCounter(this.enemies[index], 15, 30)) {
	            this.enemies[index][3] = 4;
	         }

	         if(this.enemies[index][3] == 4) {
	            this.enemies[index][4] = 4;

	            // Each attack hits every kind -2 row in state 1 with field 8 set, taking 6 from
	            // its field 10; when that reaches 0, this row moves to state 201.
	            for(int other = 0; other < this.enemies.length; ++other) {
	               if(this.enemies[other][0] == -2 && this.enemies[other][3] == 1 && this.enemies[other][8] == 1) {
	                  this.enemies[other][4] = 8;
	                  this.enemies[other][10] -= 6;
	                  this.enemies[index][3] = 1;
	                  if(this.enemies[other][10] <= 0) {
	                     this.enemies[index][3] = 201;
	                  }
	               }
	            }
	         }

	         // States 200 and 201 walk off screen. After passing the camera's right edge, the row
	         // parks in state 11, state 201 also sets paused, and the kind -2 rows switch to state
	         // 2 to leave.
	         if(this.enemies[index][3] == 200 || this.enemies[index][3] == 201) {
	            this.moveEnemy(index, 4);
	            if(this.enemies[index][1] > this.cameraX + this.viewWidth) {
	               if(this.enemies[index][3] == 201) {
	                  this.paused = true;
	               }

	               this.enemies[index][3] = 11;

	               for(int other = 0; other < this.enemies.length; ++other) {
	                  if(this.enemies[other][0] == -2 && this.enemies[other][3] == 1 && this.enemies[other][8] == 1) {
	                     this.enemies[other][3] = 2;
	                  }
	               }

	               return;
	            }
	         }
	      } else if(this.enemies[index][0] == -2) {
	         // Kind -2: state 2 walks until 20 pixels left of the camera, then state 3 sets
	         // paused, parks the row at -1 and raises lives.
	         if(this.enemies[index][3] == 1) {
	            this.enemies[index][4] = 0;
	         } else if(this.enemies[index][3] == 2) {
	            this.moveEnemy(index, 4);
	            if(this.enemies[index][1] < this.cameraX - 20) {
	               this.enemies[index][3] = 3;
	            }
	         } else if(this.enemies[index][3] == 3) {
	            this.paused = true;
	            this.enemies[index][3] = -1;
	            ++this.lives;
	         } else if(this.enemies[index][3] == 4 && this.gameState == 5) {
	            this.enemies[index][4] = 4;
	         } else if(this.enemies[index][3] == 5 && (this.gameState == 5 || this.gameState == 16)) {
	            this.moveEnemy(index, 2);
	         }

	         // In gameState 5 the arena's right bound is pinned one view width past boundLeft,
	         // except in chapter 4.
	         if(this.gameState == 5 && this.chapter != 4) {
	            this.boundRight = this.boundLeft + this.viewWidth;
	            this.clampToBounds(index);
	         }
	      } else if(this.enemies[index][0] == 6) {
	         if(this.enemies[index][3] == 1) {
	            this.enemies[index][4] = 0;
	         } else if(this.enemies[index][3] == 4) {
	            this.enemies[index][4] = 4;
	         } else if(this.enemies[index][3] == 2) {
	            this.enemies[index][1] += 2;
	            if(this.tickCounter(this.enemies[index], 15, 8)) {
	               this.cutsceneActive = false;
	               this.enemies[index][3] = 1;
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
	      if(this.enemies[index][1] < this.boundLeft) {
	         if(this.enemies[index][9] == 0) {
	            this.enemies[index][1] = this.boundLeft;
	         }

	         this.enemies[index][9] = 1;
	      } else if(this.enemies[index][1] + this.spriteWidth > this.boundRight && this.enemies[index][9] == 1) {
	         this.enemies[index][1] = this.boundRight - this.spriteWidth;
	         this.enemies[index][9] = 0;
	      }

	   }

	   /**
	    * Level 13 boss logic, skipped while cutsceneActive is set. It randomly starts a strike on one
	    * of the last three rows, resolves the strike's reach against the player, removes a paired
	    * minion near the end of the sweep, and then runs the camera offset and minion timers.
	    */
	   public void updateBoss() {
	      if(this.levelType == 13 && !this.cutsceneActive) {
	         // tickCounter slot 5 only advances while the earlier conditions hold, because &&
	         // stops at the first false one; a strike also restarts the sweep column in
	         // counters[8].
	         if(this.levelType == 13 && this.bossHealth > 0 & this.approachingTarget && (this.boundLeft == this.mapWidth * 16 - this.viewWidth - 32) && this.tickCounter(this.counters, 5, 40)) {
	            if(this.playerState[5] == 0 && this.attackTimer == 0) {
	               this.spawnExtraEnemy(this.mapWidth * 16 - 12);
	            }

	            this.lastObject = Math.abs(this.random.nextInt()) % 3 + (this.enemies.length - 3);
	            this.enemies[this.lastObject][3] = 4;
	            this.counters[8] = 0;
	         }

	         for(int index = this.enemies.length - 3; index < this.enemies.length; ++index) {
	            if(this.enemies[index][0] == 6 && this.enemies[index][3] == 4) {
	               // Field 6 equal to animFrames.length sets nearEnd, which starts the cameraY
	               // offsets; one frame later the strike does damage.
	               if(this.enemies[index][6] - 2 == this.animFrames.length - 2) {
	                  this.nearEnd = true;
	               }

	               if(this.enemies[index][6] - 2 == this.animFrames.length - 1) {
	                  // The strike band runs from foot y - 23 to foot y - 10 and must overlap the
	                  // player's span. Its reach grows one tile per sweep step; example:
	                  // counters[8] at 2 reaches the frame offset plus x + 5 + 48.
	                  if(62 + this.enemies[index][2] - 16 - 69 + 13 > this.playerTopY && 62 + this.enemies[index][2] - 16 - 69 < this.playerState[1] && this.animFrames[this.animFrames.length - 2][0][1] + this.enemies[index][1] + 55 - 50 + (this.counters[8] + 1) * 16 > this.playerState[0]) {
	                     // Armed, facing not equal to 1, and gaugeLevel at least 5 counts as a
	                     // block, which ends the strike and costs heat only when the reach is
	                     // under 16 pixels past feetRightX. Any other case costs 10.
	                     if(this.armed && (!this.armed || this.playerState[3] != 1) && (!this.armed || this.gaugeLevel >= 5)) {
	                        if(this.animFrames[this.animFrames.length - 2][0][1] + this.enemies[index][1] + 55 - 50 + (this.counters[8] + 1) * 16 - this.feetRightX < 16) {
	                           this.enemies[index][3] = 1;
	                           this.enemies[index][4] = 0;
	                           this.decreaseHeat();
	                        }
	                     } else {
	                        this.damagePlayer(10);
	                     }
	                  }

	                  // Two columns before the sweep's last, the paired enemies row at the same
	                  // offset from the end is set to 3 and lives drops. Example: viewWidth
	                  // 240 fires at counters[8] + 1 == 13. The last row also clears the spawned
	                  // entity's field 10 and attackTimer.
	                  if(this.enemies[index][3] != 1 && this.counters[8] + 1 == this.viewWidth / 16 - 2 && this.items[this.items.length - (this.enemies.length - index)][3] != 0) {
	                     this.items[this.items.length - (this.enemies.length - index)][0] = 3;
	                     --this.lives;
	                     if(this.enemies.length - index == 1 && this.attackTimer == 1) {
	                        this.enemies[this.spawnedIndex][10] = 0;
	                        this.attackTimer = 0;
	                     }
	                  }

	                  // The strike ends when tickCounter slot 8 returns true with limit viewWidth
	                  // / 16 - 1.
	                  if(this.tickCounter(this.counters, 8, this.viewWidth / 16 - 1)) {
	                     this.enemies[index][3] = 1;
	                  }
	               }
	            }
	         }

	         this.updateCameraShake();
	         this.updateBossMinions();
	      }

	   }

	   /**
	    * While nearEnd is set, adds waveTable[counters[15]] to cameraY each frame until
	    * tickCounter slot 15 with limit 7 returns true.
	    */
	   public void updateCameraShake() {
	      if(this.nearEnd) {
	         this.cameraY += this.waveTable[this.counters[15]];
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
	         for(int index = this.items.length - 3; index < this.items.length; ++index) {
	            if(this.items[index][0] == 3 && this.tickCounter(this.actionTimers, 9, 2)) {
	               this.items[index][3] = 0;
	               this.items[index][0] = 2;
	            }

	            if(this.items[index][3] == 0 && this.tickCounter(this.counters, 9, 10)) {
	               this.items[index][3] = 1;
	            }
	         }
	      }

	   }

	   /**
	    * In gameState 5, releases up to four enemies rows in the order listed in releaseOrder, setting
	    * field 0 to 3 each time counters slot 9 fires. Released rows with field 3 nonzero, or any
	    * row with field 3 equal to 100, are then processed.
	    */
	   public void updateSpawner() {
	      if(null != this.items) {
	         if(this.gameState == 5 && this.attackTimer < 4 && this.tickCounter(this.counters, 9, 6)) {
	            this.items[this.releaseOrder[this.attackTimer]][0] = 3;
	            ++this.attackTimer;
	         }

	         for(int index = 0; index < this.items.length; ++index) {
	            if(this.items[index][0] == 3 && this.items[index][3] != 0 || this.items[index][3] == 100) {
	               // In gameState 5 the enemies twin enters state 4, nudged 8 pixels up and 8
	               // sideways; rows 0 and 1 move right and face right, and the others move left.
	               if(this.gameState == 5) {
	                  if(this.tickCounter(this.actionTimers, 9, 2)) {
	                     this.items[index][3] = 0;
	                     this.enemies[index][3] = 4;
	                     this.enemies[index][2] -= 8;
	                     if(index != 0 && index != 1) {
	                        this.enemies[index][1] -= 8;
	                     } else {
	                        this.enemies[index][1] += 8;
	                        this.enemies[index][9] = 1;
	                     }
	                  }
	               } else if(this.levelType == 6 && this.tickCounter(this.actionTimers, 9, 5)) {
	                  ++this.items[index][0];
	                  if(this.items[index][0] > 3) {
	                     this.items[index][3] = 0;
	                     this.items[index][0] = 2;
	                  }
	               }
	            }
	         }

	      }
	   }
	   
	   /**
	    * Applies a hit once: it sets hurt, so further calls do nothing while hurt stays set. The
	    * amount comes from health by default, from playerState[6] when playerState[5] is nonzero
	    * and previousForm is 3, and from armor when playerState[5] is 2 or more.
	    */
	   public void damagePlayer(int amount) {
		   if (!this.invincible && !this.hurt && !this.dialogOpen && !this.grabbing) {
		       this.hurt = true;
		       this.attackPending = false;
		       // Action 9 keeps its animation; any other action becomes hit action 8 and advances
		       // one frame.
		       if (this.playerState[2] != 9) {
		          this.playerState[2] = 8;
		          this.advancePlayerFrame();
		       }
		       if (this.playerState[5] < 2) {
		          if (this.playerState[5] != 0 && this.previousForm == 3) {
		          	 this.playerState[6] -= amount;
		          } else {
		             this.health -= amount;
		          }
		       } else {
		          this.armor -= amount;
		       }
		    }
		 }
	   
	   /**
	    * Counts counters[1] up and, once it passes 6, clears cutsceneActive and restarts at 0, so
	    * starting from 0 the flag lasts seven calls.
	    */
	   public void retractLetterbox() {
		      counters[1]++;
		      if (counters[1] > 6) {
		          this.cutsceneActive = false;
		          counters[1] = 0;
		      }
		 }
	   
	   
	   /**
	    * Detects the end of a level and plays the exit. While neither cutsceneActive nor airborne is
	    * set, each level type has its own trigger that sets cutsceneActive and frozen. Once both are
	    * set, the player is turned and walked out while counters[1] counts down, and then the next
	    * level or the ending is loaded and the best stage saved.
	    */
	   public void updateStageTransition() {
		   	 if (!cutsceneActive && !airborne) {
		   		// Most levels end when the player passes 48 pixels before the map's right edge,
		   		// but level 4 uses a fixed x of 1440. Levels 3 and 11 also need canCross, and
		   		// level 6 needs counters[6] at 3 while not approaching the target.
		   		if ((levelType == 1 || levelType == 2 || levelType == 12 || levelType == 0 || levelType == 4 || levelType == 7 || levelType == 10 || (levelType == 3 || levelType == 11) && canCross || (levelType == 6 && !approachingTarget && counters[6] == 3))
		   		        && (playerState[0] > (mapWidth * 16 - 48) && levelType != 4 || playerState[0] >= 1440 && levelType == 4)) {
		   		     cutsceneActive = true;
		   		     frozen = true;
		   		 }
		   		 // Level -1 ends once triggeredDialogs slot 7 is 1. Level -2 ends once rows 1 and 2 of
		   		 // enemies are each in state 0 or 11, with at least one of them in 11.
		   		 if (levelType == -1 && triggeredDialogs[7] == 1 && !dialogOpen
		   		        || levelType == -2 && (enemies[1][3] == 0 && enemies[2][3] == 11 || enemies[1][3] == 11 && enemies[2][3] == 0 || enemies[1][3] == 11 && enemies[2][3] == 11)) {
		   		     cutsceneActive = true;
		   		     frozen = true;
		   		 }
		   		 // Level 8 ends near the map's top-left corner, within 48 by 192 pixels.
		   		 if (levelType == 8 && playerState[0] <= 48 && playerState[1] <= 192) {
		   		     cutsceneActive = true;
		   		     frozen = true;
		   		 }
		   		 if ((levelType == 3 || levelType == 11) && approachingTarget && enemies[(enemies.length - 1)][3] == 11 && tickCounter(counters, 14, 11)) {
		   		     cutsceneActive = true;
		   		     frozen = true;
		   		 }
		   		 // bossSpawned keeps level 5's trigger from firing more than once.
		   		 if (levelType == 5 && !bossSpawned && cameraX >= mapWidth * 16 - viewWidth && counters[6] == enemies.length) {
		   		     cutsceneActive = true;
		   		     frozen = true;
		   		     bossSpawned = true;
		   		 }
		   		 if (levelType == 6 && approachingTarget && boundLeft == mapWidth * 16 - viewWidth - 80 && counters[6] == 3 && tickCounter(counters, 3, 12)) {
		   		     cutsceneActive = true;
		   		     frozen = true;
		   		 }
		   		 if (levelType == 13 && approachingTarget && boundLeft == mapWidth * 16 - viewWidth - 32 && enemies[(enemies.length - 1)][3] == -1 && tickCounter(counters, 14, 11)) {
		   		     cutsceneActive = true;
		   		     frozen = true;
		   		 }
		   	 }
		   	 if (cutsceneActive && frozen) {
		   		// onExit is called on every frame of the level 5 exit.
		   		if (levelType == 5) {
		   	        onExit();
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
		                this.playerVisible = false;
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
		                    this.lives = 3;
		                    this.finished = true;
		                    this.dialogOpen = true;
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
		                        this.saveRecord();
		                    } catch (Exception e) {
		                        e.printStackTrace();
		                    }
		                }
		            }
		        }
		    }

		 }

    /*
     * Runs the per-frame world logic of a tile-based side-scroller built on MIDP images: player jump
     * and fall physics, two shot pools (player and enemies), a grab sequence in which the player
     * seizes an enemy and may take over its form, moving platforms, tile collisions and scripted stage
     * events. All state lives in shared arrays read by fixed index: playerState, one row per enemy in
     * enemies, shot slots in shots, and tileMap indexed [column][row] with 16-pixel tiles where
     * -1 is empty. Whenever player x changes, cameraX changes by the same amount, so the player's
     * screen position holds still. updatePlayerSize, which updatePlatforms calls first, must refresh
     * the edge fields before checkCeiling, onTile and the shot hit tests read them.
     */

    /**
     * Y recorded when a failed grab ends; onTile only reports a tile whose row top is at or below
     * this value.
     */
    int prevY;
    int prevX;
    // player body edges for ceiling checks
    int bodyLeftX;
    int bodyRightX;
    /**
     * Launch speed of the current rise; startFallAtApex ends the rise when the timer climbs to
     * within 1 of it.
     */
    int jumpSpeed;
    public int pauseCountdown;
    /**
     * Per-form pair of margins trimmed off the sprite width to get the body edges of forms other
     * than 0.
     */
    byte[][] bodyMargins;
    // stores the current enemy index
    int grabbedEnemyIndex;
    int savedEnemyState;
    int grabOutcome;
    int hitY;

    /**
     * Plays scripted stage events once per frame: on level types 3 and 11 it scrolls the camera
     * back toward 0 while the boss is active, and on level type 4 it runs the boss trigger at x
     * 1120 and the following walk-in and scroll sequence.
     */
    public void updateStage() {
        // The boss's y must be at least two tiles above the map bottom, e.g. mapHeight 15 gives
        // 240 - 32 = 208 or less.
        if (cutsceneActive && !interactingWithItem && !frozen && (levelType == 3 || levelType == 11) && enemies[0][2] <= mapHeight * 16 - 32) {
            cameraX -= 8;
            // The camera stops at 0 and retractLetterbox runs on each frame it sits there.
            if (cameraX <= 0) {
                cameraX = 0;
                retractLetterbox();
            }
        }
        if (levelType == 4 && !bossSpawned) {
            // The boss only starts when the player stands on the ground and the last enemy row is
            // neither in state 0 nor out of health.
            if (playerState[0] >= 1120 && !airborne && enemies[enemies.length - 1][3] != 0 && enemies[enemies.length - 1][10] > 0) {
                cutsceneActive = true;
            }
            
            if (cutsceneActive && playerState[0] >= 1120) {
                playerState[3] = 1;
                // In form 0 the player is walked forward with shiftView until x 1200, then made
                // airborne in moveMode 1, which applyPlayerMove turns into a 4-pixel jump step
                // toward +x since facing was just set to 1.
                if (playerState[0] < 1200 && playerState[5] == 0) {
                    shiftView(3);
                    playerState[2] = 1;
                } else if (playerState[5] == 0 && !grabbing) {
                    playerState[2] = 4;
                    airborne = true;
                    moveMode = 1;
                }
                // Holding an enemy here forces grabOutcome to 1, so the grab in updateGrab
                // always ends in a takeover.
                if (grabbing) {
                    grabOutcome = 1;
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
                        aimPoints[0][1] += 4;
                        cameraX += 4;
                        // The scroll stops one and a half screens before boundRight, e.g. 2000 -
                        // 176 * 3 / 2 = 1736; the last boss step is undone so the two stay aligned
                        // at the stop.
                        if (cameraX > boundRight - viewWidth * 3 / 2) {
                            cameraX = boundRight - viewWidth * 3 / 2;
                            aimPoints[0][1] -= 4;
                            retractLetterbox();
                            if (!cutsceneActive) {
                                dialogOpen = true;
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Appends a shot to pool (0 the player, otherwise enemy row shooter) at slot
     * shotCounts[pool]; direction is the travel direction, 1 toward +x. A pool is created with 10
     * slots only when null, and its count reset then, so an eleventh live shot would index out of
     * bounds.
     */
    public void spawnShot(int direction, int pool, int shooter) {
        if (null == shots[pool]) {
            shotCounts[pool] = 0;
            shots[pool] = new int[10][5];
        }
        if (pool == 0) {
            if (direction == 1) {
                // Facing +x the shot starts past the front edge: x 100, playerWidth 30,
                // playerOffsetX 0 gives 136.
                shots[pool][shotCounts[pool]][0] = playerState[0] + playerWidth + playerOffsetX + 6;
            } else {
                shots[pool][shotCounts[pool]][0] = playerState[0] - playerWidth + playerOffsetX - 5;
            }
            // Shots start at mid-height, 6 pixels higher for form 4.
            if (playerState[5] == 4) {
                shots[pool][shotCounts[pool]][1] = playerState[1] - playerHeight / 2 - 6;
            } else {
                shots[pool][shotCounts[pool]][1] = playerState[1] - playerHeight / 2;
            }
        } else {
            if (direction == 1) {
                shots[pool][shotCounts[pool]][0] = enemies[shooter][1] + spriteWidth + 6;
            } else {
                shots[pool][shotCounts[pool]][0] = enemies[shooter][1] - 3;
            }
            // Kind 2 enemies also fire 6 pixels higher.
            if (enemies[shooter][0] == 2) {
                shots[pool][shotCounts[pool]][1] = enemies[shooter][2] - spriteHeight / 2 - 6;
            } else {
                shots[pool][shotCounts[pool]][1] = enemies[shooter][2] - spriteHeight / 2;
            }
        }
        shots[pool][shotCounts[pool]][2] = direction;
        // Slot 3 is the hit timer: 0 while flying, 100 and up while the hit plays.
        shots[pool][shotCounts[pool]][3] = 0;
        if (pool == 0) {
            // Slot 4 records the shooter's form or kind, which updateShots uses to pick the
            // damage.
            shots[pool][shotCounts[pool]][4] = playerState[5];
        } else {
            shots[pool][shotCounts[pool]][4] = enemies[shooter][0];
        }
        shotCounts[pool]++;
    }
    
    /**
     * Adds amount to values[index] when direction is 1 and subtracts it for any other direction, so
     * every direction but 1 moves toward -x.
     */
    public void adjustValue(int[] values, int index, int direction, int amount) {
        if (direction == 1) {
            values[index] += amount;
        } else {
            values[index] -= amount;
        }
    }
    
    /**
     * Moves every flying shot in both pools 12 pixels along its direction; shots with a hit timer
     * of 100 or more stay put while the hit plays. A pool with a count above 0 must still be
     * allocated, since updateShots only nulls a pool when its count falls to 0 or below.
     */
    public void moveShots() {
        for (int pool = 0; pool < 2; pool++) {
            for (int shot = 0; shot < shotCounts[pool]; shot++) {
                if (shots[pool][shot][3] < 100) {
                    adjustValue(shots[pool][shot], 0, shots[pool][shot][2], 12);
                }
            }
        }
    }
    
    /**
     * Tests each shot of the pool against its targets, then against the screen window and
     * tiles, then ages hit shots and compacts the pool. The loop bound is the count at entry,
     * because removals lower shotCounts during the pass.
     */
    public void updateShots(int pool) {
        int index;
        int shotCount = shotCounts[pool];
        for (int shot = 0; shot < shotCount; shot++) {
            if (enemies != null) {
                for (index = 0; index < enemies.length; index++) {
                    if (enemies[index][10] > 0 && shots[pool][shot][3] < 100) {
                        // Player shots hit live enemies in states other than 0, 10 and 11; each
                        // enemy row's state doubles as the gate that lets enemy shots reach the
                        // player.
                        if (enemies[index][3] != 0 && enemies[index][3] != 10 && enemies[index][3] != 11) {
                            if (pool == 0) {
                                // A shot moving +x hits when its x lies in (enemy x, enemy x +
                                // width + 12); e.g. shot 150 with enemy 140 and width 20: 150 >
                                // 140 and 138 < 160, a hit. The -x case mirrors this.
                                if ((shots[pool][shot][2] == 1 && shots[pool][shot][0] > enemies[index][1] && shots[pool][shot][0] - 12 < enemies[index][1] + spriteWidth)
                                        || (shots[pool][shot][2] == 0 && shots[pool][shot][0] + 12 > enemies[index][1] && shots[pool][shot][0] < enemies[index][1] + spriteWidth)) {
                                    // The shot's y must lie between the enemy's top (y minus
                                    // spriteHeight) and its bottom, bottom included.
                                    if (shots[pool][shot][1] <= enemies[index][2] && shots[pool][shot][1] > enemies[index][2] - spriteHeight) {
                                        shots[pool][shot][3] = 100;
                                        if ((enemies[index][3] != 6 || (enemies[index][3] == 6 && enemies[index][9] == shots[pool][shot][2])) && canBeHit(index)) {
                                            // Form 3 shots do 9 against a kind 0 to 2 enemy facing
                                            // the way the shot travels and 4 otherwise; other
                                            // forms do 20 and 6.
                                            if (shots[pool][shot][4] == 3) {
                                                if (enemies[index][9] == shots[pool][shot][2] && enemies[index][0] <= 2) {
                                                    damageEnemy(index, 9);
                                                } else {
                                                    damageEnemy(index, 4);
                                                }
                                            } else if (enemies[index][9] == shots[pool][shot][2] && enemies[index][0] <= 2) {
                                                damageEnemy(index, 20);
                                            } else {
                                                damageEnemy(index, 6);
                                            }
                                            enemies[index][4] = 8;
                                            handleBounce(index);
                                            enterDizzyState(index);
                                        }
                                        attackPending = false;
                                    }
                                }
                            } else if (!invincible && !hurt && !grabbing && ((shots[pool][shot][2] == 1 && shots[pool][shot][0] > feetLeftX && shots[pool][shot][0] - 12 < feetRightX)
                                    || (shots[pool][shot][2] == 0 && shots[pool][shot][0] + 12 > feetLeftX && shots[pool][shot][0] < feetRightX))
                                    && shots[pool][shot][1] - 2 <= playerState[1] && shots[pool][shot][1] + 2 > playerTopY) {
                                shots[pool][shot][3] = 100;
                                // While armed with gaugeLevel at 5 or more, a shot moving against
                                // the player's facing calls decreaseHeat; otherwise form 1 shots
                                // do 4 and the rest 6.
                                if (armed && shots[pool][shot][2] != playerState[3] && gaugeLevel >= 5) {
                                    decreaseHeat();
                                } else if (shots[pool][shot][4] == 1) {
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
            if (shots[pool][shot][0] <= cameraX + viewWidth && shots[pool][shot][0] >= cameraX - 5) {
                // a shot that reaches a solid tile stops
                if (shots[pool][shot][0] / 16 >= 0 && shots[pool][shot][0] / 16 < mapWidth && shots[pool][shot][1] / 16 >= 0
                        && shots[pool][shot][1] / 16 < mapHeight
                        && tileMap[shots[pool][shot][0] / 16][shots[pool][shot][1] / 16] != -1 && tileMap[shots[pool][shot][0] / 16][shots[pool][shot][1] / 16] != 9
                        && tileMap[shots[pool][shot][0] / 16][shots[pool][shot][1] / 16] != 10 && shots[pool][shot][3] < 100) {
                    shots[pool][shot][3] = 100;
                }
            } else {
                shots[pool][shot][1] = 1000;
                shotCounts[pool]--;
            }
        }
        // A hit shot's timer goes 101, 102, 103, 104 over four passes and the slot is freed when
        // it passes 103.
        for (index = 0; index < shotCount; index++) {
            if (shots[pool][index][3] >= 100) {
                shots[pool][index][3]++;
                if (shots[pool][index][3] > 103) {
                    shots[pool][index][3] = 0;
                    shots[pool][index][1] = 1000;
                    shotCounts[pool]--;
                }
            }
            // move removed shots behind the live ones
            if (shots[pool][index][1] == 1000) {
                // Swapping each later live shot forward keeps live shots in the low slots, which
                // spawnShot and moveShots rely on because they only look at the first shotCounts
                // slots.
                for (int s = index + 1; s < shotCount; s++) {
                    if (shots[pool][s][1] != 1000) {
                        int[] temp = shots[pool][index];
                        shots[pool][index] = shots[pool][s];
                        shots[pool][s] = temp;
                    }
                }
            }
        }
        // An empty pool is dropped; spawnShot recreates it and resets its count.
        if (shotCounts[pool] <= 0 && null != shots[pool]) {
            shots[pool] = null;
        }
    }
    
    /**
     * Turns form and moveMode into a horizontal step and a jump height for moveAirborne, which
     * does nothing unless the player is airborne.
     */
    public void applyPlayerMove() {
        if (playerState[5] == 0) {
            if (moveMode == 0) {
                moveAirborne(0, jumpHeights[0], 1);
            } else if (moveMode == 1) {
                if (playerState[3] == 1) {
                    moveAirborne(4, jumpHeights[1], 1);
                } else {
                    moveAirborne(-4, jumpHeights[1], 1);
                }
            } else if (moveMode == 2) {
                if (playerState[3] == 1) {
                    // moveMode 2 passes +12 with direction -1 for facing 0, because in action 3
                    // moveAirborne multiplies the step by direction to get its sign.
                    moveAirborne(12, jumpHeights[1], 1);
                } else {
                    moveAirborne(12, jumpHeights[1], -1);
                }
            } else if (moveMode == 3) {
                moveAirborne(-4, jumpHeights[0], 1);
            } else if (moveMode == 4) {
                moveAirborne(4, jumpHeights[0], 1);
            }
        } else if (playerState[5] == 1) {
            // Form 1 jumps with jumpHeights[2], except moveMode 3 which uses jumpHeights[0].
            if (moveMode == 4) {
                moveAirborne(-4, jumpHeights[2], 1);
            } else if (moveMode == 5) {
                moveAirborne(4, jumpHeights[2], 1);
            } else if (moveMode == 3) {
                moveAirborne(0, jumpHeights[0], 1);
            } else {
                moveAirborne(0, jumpHeights[2], 1);
            }
        } else if (moveMode == 1) {
            moveAirborne(-4, jumpHeights[0], 1);
        } else if (moveMode == 2) {
            moveAirborne(4, jumpHeights[0], 1);
        } else {
            moveAirborne(0, jumpHeights[0], 1);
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
            keysEnabled = false;
            keyPending = false;
            if (tickCounter(counters, 2, 2)) {
                // Facing +x the search walks to lower columns and snaps x to the column centre,
                // facing -x it walks to higher columns and snaps to the left edge; each step moves
                // the camera by the same delta.
                if (playerState[3] == 1) {
                    for (int column = playerState[0] / 16 - 1; column > 0; column--) {
                        cameraX += (column * 16 + 8) - playerState[0];
                        playerState[0] = (column * 16 + 8);
                        // Each column is tested in the bottom tile row, which the clamped y of
                        // mapHeight*16-8 points at.
                        if (tileMap[playerState[0] / 16][(playerState[1] - 1) / 16] != -1) {
                            column = 0;
                        }
                    }
                } else {
                    for (int column = playerState[0] / 16 + 1; column < mapWidth; column++) {
                        cameraX += (column * 16) - playerState[0];
                        playerState[0] = (column * 16);
                        if (tileMap[playerState[0] / 16][(playerState[1] - 1) / 16] != -1) {
                            column = mapWidth;
                        }
                    }
                }
                // Scans from the bottom row up for the first y whose tile above is empty: with
                // rows 12 to 14 solid and row 11 empty, y ends at 192, the top of row 12.
                for (int row = mapHeight - 1; row > 0; row--) {
                    playerState[1] = row * 16;
                    if (tileMap[playerState[0] / 16][(playerState[1] - 1) / 16] == -1) {
                        land();
                        row = 0;
                    }
                }
                // Forms 2 and up lose their armor before the fall damage.
                if (playerState[5] >= 2) {
                    armor = 0;
                }
                damagePlayer(10);
                keysEnabled = true;
            }
        }
    }
    
    /**
     * Moves the player while airborne only. Rising: y drops by jumpHeight minus the timer and the
     * timer grows by 2, so a height of 12 rises 12, 10, 8 and so on until startFallAtApex starts
     * the fall. Falling: y grows by the timer, which grows by 3 (2 for a moving form 0 jump in
     * moveMode 1) up to 14.
     */
    public void moveAirborne(int xChange, int jumpHeight, int direction) {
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
                        playerState[0] += (direction * (xChange - (actionTimers[4] * 2)));
                        cameraX += direction * (xChange - (actionTimers[4] * 2));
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
    public void startFallAtApex() {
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
    public void moveAirborneEnemy(int enemy, int jump) {
        if (enemies[enemy][14] == 1) {
            enemies[enemy][2] -= jump - enemies[enemy][12];
            enemies[enemy][12] += 2;
            if (enemies[enemy][12] > jump * 2) {
                enemies[enemy][12] = jump * 2;
            }
        }
    }
    
    /**
     * Point-in-box test: x strictly inside, y strictly below the top and at most the bottom.
     */
    public boolean inRange(int playerX, int boxLeft, int boxRight, int playerY, int boxTop, int boxBottom) {
        if (playerX > boxLeft && playerX < boxRight && playerY <= boxBottom && playerY > boxTop) {
            return true;
        }
        return false;
    }

    /**
     * First, when no grab is running, seizes the first enemy in range of the player's front; then,
     * while a grab runs, moves the bar or finishes the grab according to grabOutcome. Only kinds 0
     * to 2 can be grabbed; kind 4 in level type 8 only gets column 4 set to 8.
     */
    public void updateGrab() {
        if (!grabbing && !hurt && !dialogOpen) {
            for (int enemy = 0; enemy < enemies.length; enemy++) {
                if (enemies[enemy][8] == 1 && enemies[enemy][3] != 10 && enemies[enemy][3] != 11 && enemies[enemy][3] > 0 && ((enemies[enemy][0] >= 0 && enemies[enemy][0] <= 2) || (enemies[enemy][0] == 4 && levelType == 8)) && enemies[enemy][10] > 0) {
                    
                    if (enemies[enemy][5] != -1) {
                        spriteSize[0] = sprites[enemies[enemy][0] + 2][enemies[enemy][5]].getWidth();
                        spriteSize[1] = sprites[enemies[enemy][0] + 2][enemies[enemy][5]].getHeight();
                    }
                    // The test point is 4 pixels above the feet for kind 4 and 10 pixels above
                    // otherwise.
                    hitY = enemies[enemy][0] == 4 ? playerState[1] - 4 : playerState[1] - 10;
                    // The reach box extends past the enemy by playerWidth minus 25 on the
                    // player's facing side and by 8 on the other, and reaches 16 pixels above the
                    // enemy's top.
                    if ((playerState[3] == 1 && inRange(playerState[0] + 10, enemies[enemy][1] - 8, enemies[enemy][1] + spriteSize[0] + playerWidth - 25, hitY, enemies[enemy][2] - spriteSize[1] - 16, enemies[enemy][2]))
                            || (playerState[3] == 0 && inRange(playerState[0], enemies[enemy][1] - playerWidth + 25, enemies[enemy][1] + spriteSize[0] + 8, hitY, enemies[enemy][2] - spriteSize[1] - 16, enemies[enemy][2]))) {
                        if (enemies[enemy][0] != 4) {
                            // The player is snapped onto the enemy: facing +x to a fixed offset
                            // from its x; facing -x to its right edge when both face the same way,
                            // or its middle otherwise.
                            if (playerState[3] == 1) {
                                cameraX += (enemies[enemy][1] - playerWidth + 21 + 11) - playerState[0];
                                playerState[0] = (enemies[enemy][1] - playerWidth + 21 + 11);
                            } else {
                                if (enemies[enemy][9] == playerState[3]) {
                                    cameraX += (enemies[enemy][1] + spriteSize[0]) - playerState[0];
                                    playerState[0] = (enemies[enemy][1] + spriteSize[0]);
                                } else {
                                    cameraX += (enemies[enemy][1] + spriteSize[0] / 2) - playerState[0];
                                    playerState[0] = (enemies[enemy][1] + spriteSize[0] / 2);
                                }
                            }
                            playerState[1] = enemies[enemy][2] - spriteSize[1] + playerHeight;
                            // Math.abs(...) % 22 gives 0 to 21, so the target starts between 10
                            // and 31.
                            barLeft = 10 + Math.abs(random.nextInt()) % 22;
                            // The target is 16 wide when grabbing from behind (same facing) or an
                            // enemy in state 13, and 9 wide otherwise.
                            if (playerState[3] == enemies[enemy][9] || enemies[enemy][3] == 13) {
                                barWidth = 16;
                            } else {
                                barWidth = 9;
                                if (levelType == 3 && enemies[enemy][0] != 1 && !approachingTarget) {
                                    alertFlag = true;
                                }
                            }
                            grabbedEnemyIndex = enemy;
                            airborne = false;
                            canCancel = true;
                            grabbing = true;
                            actionTimers[4] = 0;
                            // The enemy's state is saved and set to 14 so a failed grab can
                            // restore it.
                            savedEnemyState = enemies[enemy][3];
                            enemies[enemy][3] = 14;
                            // Setting enemy to the length ends the loop, so at most one enemy is
                            // grabbed per frame.
                            enemy = enemies.length;
                        } else {
                            enemies[enemy][4] = 8;
                            enemy = enemies.length;
                        }
                        
                    }
                }
            }
        }
        if (grabbing && !dialogOpen) {
            if (grabOutcome == 0) {
                // the bar swings back and forth between 0 and 66
                if (barDirection == 0) {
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
                    barDirection = 1;
                    barLeft = 10 + Math.abs(random.nextInt()) % 22;
                }
                if (barOffset < 0) {
                    barOffset = 0;
                    barDirection = 0;
                    barLeft = 10 + Math.abs(random.nextInt()) % 22;
                }
            } else if (grabOutcome == 2) {
                // A failed grab: the player takes 5 damage, the enemy gets its saved state back,
                // and the player is pushed 15 pixels back against its facing, with the camera
                // following unless approachingTarget is set.
                grabbing = false;
                grabOutcome = 0;
                actionTimers[5] = 0;
                barOffset = 0;
                barDirection = 0;
                playerState[2] = 8;
                damagePlayer(5);
                enemies[grabbedEnemyIndex][3] = savedEnemyState;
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
                if (enemies[grabbedEnemyIndex][3] == 8) {
                    playerState[1] = enemies[grabbedEnemyIndex][2];
                }
                grabOutcome = 0;
                // prevY records y so onTile ignores rows above the release height.
                prevY = playerState[1];
            } else if (grabOutcome == 1) {
                actionTimers[5]++;
                // playerVisible toggles on each of the 5 frames before the takeover.
                if ((actionTimers[5] % 2) == 0) {
                    playerVisible = false;
                } else {
                    playerVisible = true;
                }
                if (actionTimers[5] == 5) {
                    grabOutcome = 0;
                    actionTimers[5] = 0;
                    barOffset = 0;
                    barDirection = 0;
                    playerVisible = true;
                    invincible = true;
                    // The player takes form kind + 2 (kinds 0 to 2 become forms 2 to 4, the same
                    // index used for enemy sprites above) along with the enemy's place, facing and
                    // health as armor; state 0 then removes the enemy from hit, grab and boss
                    // checks.
                    playerState[5] = enemies[grabbedEnemyIndex][0] + 2;
                    cameraX += enemies[grabbedEnemyIndex][1] - playerState[0];
                    playerState[0] = enemies[grabbedEnemyIndex][1];
                    playerState[1] = enemies[grabbedEnemyIndex][2];
                    playerState[3] = enemies[grabbedEnemyIndex][9];
                    enemies[grabbedEnemyIndex][3] = 0;
                    grabbing = false;
                    playerState[2] = 0;
                    playerState[4] = 0;
                    armor = enemies[grabbedEnemyIndex][10];
                    if ((levelType == 3 || levelType == 11) && enemies[grabbedEnemyIndex][0] != 1 && !approachingTarget) {
                        bonusFlag = true;
                    }
                    if ((levelType == 3 || levelType == 11) && enemies[grabbedEnemyIndex][0] == 1 && !approachingTarget) {
                        canCross = true;
                    }
                    if (levelType == 5 ) {
                        counters[6]++;
                    }
                    gaugeLevel = 20;
                }
            }
        }
    }
    
    /**
     * Refreshes the player's edges first, since the carry test reads contactLeftX and
     * contactRightX, then runs each type 0 or 1 platform: it waits until tickShortCounter on slot 5
     * with 30 returns true, then moves 4 pixels per frame, up when at or below its rest y and down
     * otherwise.
     */
    public void updatePlatforms() {
        updatePlayerSize();
        if (null == platforms) {
            return;
        }
        for (int platform = 0; platform < platforms.length; platform++) {
            if (platforms[platform][0] == 0 || platforms[platform][0] == 1) {
                if (platforms[platform][3] == 0) { // 0 waits, 1 moves up, 2 moves down
                    if (tickShortCounter(platforms[platform], 5, 30)) {
                        if (platforms[platform][2] >= platforms[platform][4]) {
                            platforms[platform][3] = 1;
                        } else {
                            platforms[platform][3] = 2;
                        }
                    }
                } else if (platforms[platform][3] == 1) {
                    // A grounded player whose feet are exactly at the platform's y and overlap its
                    // 16-pixel span rides up with it.
                    if (!airborne && playerState[1] == platforms[platform][2] && contactLeftX <= platforms[platform][1] + 16 && contactRightX >= platforms[platform][1]) {
                        playerState[1] -= 4;
                    }
                    if (null != enemies && enemies[0][3] == 17 && enemies[0][2] == platforms[platform][2] && enemies[0][1] <= platforms[platform][1] + 16 && (enemies[0][1] + spriteWidth) >= (platforms[platform][1])) {
                        enemies[0][2] -= 4;
                    }
                    platforms[platform][2] -= 4;
                    // The rise stops exactly 64 above the rest y and the descent exactly at it, so
                    // y must stay a multiple of 4 from the rest y: rest 200 gives 200, up to 136,
                    // back to 200.
                    if (platforms[platform][2] + 64 == platforms[platform][4]) {
                        platforms[platform][3] = 0;
                    }
                } else if (platforms[platform][3] == 2) {
                    // Going down, the player only rides when both foot tiles are empty, so it is
                    // not carried into solid ground.
                    if (!airborne && playerState[1] == platforms[platform][2] && contactLeftX <= platforms[platform][1] + 16 && contactRightX >= platforms[platform][1] && tileMap[contactLeftX / 16][bottomY / 16] == -1 && tileMap[contactRightX / 16][bottomY / 16] == -1) {
                        playerState[1] += 4;
                    }
                    if (null != enemies && enemies[0][3] == 17 && enemies[0][2] == platforms[platform][2] && enemies[0][1] <= platforms[platform][1] + 16 && (enemies[0][1] + spriteWidth) >= (platforms[platform][1])) {
                        enemies[0][2] += 4;
                    }
                    platforms[platform][2] += 4;
                    if (platforms[platform][2] == platforms[platform][4]) {
                        platforms[platform][3] = 0;
                    }
                }
            }
        }
    }
    
    /**
     * Derives body width (playerWidth), height and edges from the current form's frame sprite.
     * Form 0 takes its ceiling edges from prevX and trims 21 from the width. Other forms use
     * bodyMargins margins; when mirrored with sprite width 40, playerWidth 30, margins 4 and 6
     * and x 100, the right edge is 136 and the left 116.
     */
    public void updatePlayerSize() {
        if (playerState[5] == 1 && playerState[4] >= 8 && playerState[4] != 11) {
            playerWidth = sprites[1][playerState[4]].getWidth() - 11;
        } else if (playerState[5] == 1 && playerState[4] == 11) {
            playerWidth = sprites[1][10].getWidth() - 11;
        } else if (playerState[5] == 4 && playerState[4] == 7) {
            playerWidth = sprites[playerState[5]][playerState[4]].getWidth() - 8;
        } else {
            playerWidth = sprites[playerState[5]][playerState[4]].getWidth();
        }
        // Form 1 frame 7 replaces the width from the first block with frame 0's width and is 16
        // shorter.
        if (playerState[5] == 1 && playerState[4] == 7) {
            playerHeight = sprites[playerState[5]][playerState[4]].getHeight() - 16;
            playerWidth = sprites[1][0].getWidth();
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
            contactLeftX = playerState[0];
            contactRightX = playerState[0] + sprites[playerState[5]][0].getWidth() - 21 - 5;
            feetRightX = playerState[0] + playerWidth - 21;
            bodyRightX = prevX + playerWidth - 21;
        } else if (playerAnchor == 36) {
            feetLeftX = playerState[0] + bodyMargins[playerState[5]][0];
            contactLeftX = playerState[0] + bodyMargins[playerState[5]][0];
            contactRightX = playerState[0] + sprites[playerState[5]][0].getWidth() - bodyMargins[playerState[5]][1];
            feetRightX = playerState[0] + playerWidth - bodyMargins[playerState[5]][1];
        } else {
            feetRightX = playerState[0] + sprites[playerState[5]][0].getWidth() - bodyMargins[playerState[5]][0];
            contactRightX = playerState[0] + sprites[playerState[5]][0].getWidth() - bodyMargins[playerState[5]][0];
            feetLeftX = playerState[0] + sprites[playerState[5]][0].getWidth() - playerWidth + bodyMargins[playerState[5]][1];
            contactLeftX = playerState[0] + sprites[playerState[5]][0].getWidth() - playerWidth + bodyMargins[playerState[5]][1];
        }
        bottomY = playerState[1];
        playerTopY = playerState[1] - playerHeight;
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
     * and the prevX-based body span; y is set so the head lands just below that tile, e.g.
     * playerTopY 70 gives row 4, so 80 plus the frame 0 height of 24 gives 104.
     */
    public boolean checkCeiling() {
        if (airborne) {
            for (int activeColumn = feetLeftX / 16; activeColumn <= feetRightX / 16; activeColumn++) {
                if (tileMap[activeColumn][playerTopY / 16] == 1 || tileMap[activeColumn][playerTopY / 16] == 3 || tileMap[activeColumn][playerTopY / 16] == 4) {
                    for (int bodyColumn = bodyLeftX / 16; bodyColumn <= bodyRightX / 16; bodyColumn++) {
                        if (tileMap[bodyColumn][playerTopY / 16] == 1 || tileMap[bodyColumn][playerTopY / 16] == 3 || tileMap[bodyColumn][playerTopY / 16] == 4) {
                            airborne = false;
                            canCancel = true;
                            actionTimers[4] = 0;
                            playerState[1] = ((playerTopY / 16) * 16 + 16) + sprites[playerState[5]][0].getHeight();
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
     * row's top is at or below prevY: prevY 192 with bottomY 200 gives row top 192 and
     * true, while prevY 200 gives false.
     */
    public boolean onTile(int type) {
        if (tileMap[contactRightX / 16][bottomY / 16] == type
                || tileMap[contactLeftX / 16][bottomY / 16] == type) {
            if (prevY <= (bottomY / 16) * 16) {
                return true;
            }
        }
        return false;
    }

    /*
     * Moves the player and simple enemies against a 16-pixel tile grid and a list of moving platforms,
     * and keeps the camera offset in step with every position snap. updateMovement is the per-frame
     * entry point: it clamps the player to the level bounds, lets the wall-climbing sprite set grab
     * walls and ceilings, then resolves jump cancels, landings, side hits, platforms, edge falls and
     * hazard tiles. The wallState flags, prevY and prevX carry state between frames, so a rejected
     * move can be rolled back to last frame's position. updateEnemy does a reduced version of the same
     * tile tests for one enemy row.
     */

    /**
     * Copy of cameraX after updateCamera has clamped it.
     */
public int prevCameraX;
int stepCount;


/**
 * Returns true and snaps the player beside the wall only when airborne, not on a floor, and some
 * row from playerTopY to playerTopY+11 holds one of the three given tiles in the side column while
 * the column on the other side of the body does not, so a tile already inside the body is never
 * grabbed. Example: side=feetRightX=70 and a 20-pixel-high sprite give playerState[0]=64-1-20=43,
 * and a hit in row 5 gives playerState[1]=96.
 */
public boolean tryGrabWall(int side, int wallTile, int edgeTile, int cornerTile)
{
	if (airborne)
	{
		if (!wallState[2])
		{
			//grab onto the wall if it's the right wall
			for (int row = (playerTopY)/16; row <= (playerTopY+12-1)/16; row++)
			{
				if (tileMap[side/16][row] == wallTile || tileMap[side/16][row] == edgeTile || tileMap[side/16][row] == cornerTile)
					if ((side == feetRightX && (tileMap[bodyRightX/16][row] != wallTile && tileMap[bodyRightX/16][row] != edgeTile && tileMap[bodyRightX/16][row] != cornerTile)) ||
						 (side == feetLeftX && (tileMap[bodyLeftX/16][row] != wallTile && tileMap[bodyLeftX/16][row] != edgeTile && tileMap[bodyLeftX/16][row] != cornerTile))
						)
					{
						airborne = false;
						canCancel = true;
						actionTimers[4] = 0;

						//go to either the left or right side of the wall
						if (side == feetRightX)
						{
							playerState[3] = 1;
							// The camera moves by the same delta as playerState[0], so the player's
							// on-screen offset does not jump during the snap.
							cameraX += (((side/16)*16)-1-sprites[playerState[5]][0].getHeight()) - playerState[0];
							playerState[0] = ((side/16)*16)-1-sprites[playerState[5]][0].getHeight();
							playerState[1] = row*16+16;
						}
						else
						{
							playerState[3] = 0;
							cameraX += (((side/16)*16)+16) - playerState[0];
							playerState[0] = ((side/16)*16)+16;
							playerState[1] = row*16+16;
						}
						// Action and animation step are reset so the grab always starts from the
						// first frame of action 0.
						playerState[2] = 0;
						playerState[4] = 0;
						return true;
					}
			}
		}
	}
	return false;
}


/**
 * Example: column=3 and playerTopY=50 put playerState[0] at 64 and playerState[1] at
 * (46/16)*16+16-1=47, the bottom pixel of the tile row above the feet; clearing wallState[0] first
 * keeps ceiling and wall states exclusive.
 */
public void attachRightWall(int column)
{
	wallState[0] = false;
	wallState[3] = true;
	cameraX += ((column*16)+16) - playerState[0];
	playerState[0] = (column*16)+16;
	playerState[1] = (((playerTopY-4)/16)*16+16)-1;
	playerState[3] = 0;
}


public void attachLeftWall(int column)
{
	wallState[0] = false;
	wallState[1] = true;
	// Sprite height is used for the horizontal offset because on a wall the climbing sprite is
	// turned sideways.
	cameraX += (((column*16)-1-sprites[playerState[5]][0].getHeight()) - playerState[0]);
	playerState[0] = (column*16)-1-sprites[playerState[5]][0].getHeight();
	playerState[1] = (((playerTopY-4)/16)*16+16)-1;
	playerState[3] = 1;
}


/**
 * Snaps x to the column boundary past feetRightX+5, minus 5; feetRightX=70 gives (75/16)*16-5=59,
 * with the camera shifted by the same amount.
 */
public void detachLeftWall()
{
	wallState[1] = false;
	cameraX += (((feetRightX+5)/16)*16-playerState[0]-5);
	playerState[0] = ((feetRightX+5)/16)*16-5;
}


/**
 * Example: playerState[0]=70 becomes (66/16)*16+8=72.
 */
public void detachRightWall()
{
	wallState[3] = false;
	cameraX += (((playerState[0]-4)/16)*16-playerState[0])+8;
	playerState[0] = ((playerState[0]-4)/16)*16+8;
}



/**
 * Handles one of three cases chosen by wallState: on the ceiling, on a floor searching for a wall
 * edge to wrap around, or on a wall. Every attach and detach goes through the four helpers above
 * so cameraX stays aligned. When no surface fits, the position is rolled back to prevX and
 * prevCameraX, which updateMovement saved at the end of the previous frame.
 */
public void updateWallClimb()
{
	//====================================== if the player is already on the ceiling... =================================================
	if (wallState[0])
	{
		// Facing 0 checks the left-foot column and accepts tiles 2, 4 and 5, while facing 1 checks
		// the right foot against 0, 1 and 6, the same tile sets tryGrabWall is given for each
		// side.
		if (playerState[3] == 0)
		{
			//the player has nowhere to go; set onto the wall ahead
			if (tileMap[feetLeftX/16][bottomY/16] == 2 || tileMap[feetLeftX/16][bottomY/16] == 4 || tileMap[feetLeftX/16][bottomY/16] == 5)
			{
				attachRightWall(feetLeftX/16);	//set on new wall
				playerState[1] = (bottomY/16)*16+16;
				facingRight = false;
				return;
			}
		}
		else if (tileMap[feetRightX/16][bottomY/16] == 0 || tileMap[feetRightX/16][bottomY/16] == 1 || tileMap[feetRightX/16][bottomY/16] == 6)
		{
			attachLeftWall(feetRightX/16);	//set on new wall
			playerState[1] = (bottomY/16)*16+16;
			facingRight = false;
			return;
		}
		// if there isnt a ceiling above the player, look for a wall to snap onto
		if (tileMap[feetLeftX/16][(playerTopY-4)/16] == -1 && tileMap[feetRightX/16][(playerTopY-4)/16] == -1)
		{
			//go through the blocks inside the player's hitbox and check if there is a wall that can be grabbed onto
			for (int column = bodyLeftX/16; column <= bodyRightX/16; column++)
			{
				if (tileMap[column][(playerTopY-4)/16] == 1 && playerState[3] == 0)
				{
					attachLeftWall(column);
					return;
				}
				if (tileMap[column][(playerTopY-4)/16] == 4 && playerState[3] == 1)
				{
					attachRightWall(column);
					return;
				}
			}

			//if there is no wall to grab on to...
			if (!wallState[1] && !wallState[3])
			{
				playerState[0] = prevX;	// set back to previous position
				cameraX = prevCameraX;
			}

			return;		// exit
		}

		// Both feet over tiles above 6 means the ceiling has met a raised block, so the step is
		// undone instead of crossing it.
		if (tileMap[feetLeftX/16][(playerTopY-4)/16] > 6 && tileMap[feetRightX/16][(playerTopY-4)/16] > 6)
		{
			playerState[0] = prevX;
			cameraX = prevCameraX;
		}
	}
	//================================= not touching a wall yet, but search for one... ====================================
	else if (!wallState[1] && !wallState[3])
	{
		// Fires only when the floor row is empty under both probe columns for the current facing,
		// that is, when the player has walked past the edge of the floor.
		if (wallState[2] && ( (tileMap[(contactLeftX+5)/16][(bottomY)/16] == -1 && tileMap[(contactRightX)/16][(bottomY)/16] == -1 && playerState[3] == 1)
		  || (tileMap[(contactLeftX)/16][(bottomY)/16] == -1 && tileMap[(contactRightX-5)/16][(bottomY)/16] == -1 && playerState[3] == 0) ))
		{
			//search to the right of the player for a wall to latch on to
			if (playerState[3] == 1 && onTile(5))
			{
				wallState[2] = false;
				wallState[3] = true;
				// Moving 16 down puts the player one tile lower, on the face of the wall below the
				// edge that was just left.
				playerState[1] = playerState[1]+16;
				cameraX += ((contactLeftX+5)/16)*16 - playerState[0];
				playerState[0] = ((contactLeftX+5)/16)*16;
				facingRight = false;
				playerState[3] = 0;
			}

			//-------search to the left of the player for a wall to latch on to------
			else if (onTile(6) && playerState[3] == 0)
			{
				wallState[2] = false;
				wallState[1] = true;
				playerState[1] = playerState[1]+16;
				cameraX += (((contactRightX-5)/16)*16+16-1-playerHeight)-playerState[0];
				playerState[0] = ((contactRightX-5)/16)*16+16-1-playerHeight;
				facingRight = false;
				playerState[3] = 1;
			}
		}
	}
	//================================= if the player is on a wall... ====================================
	else
	{
		//if a part of the ceiling is exposed, attach to it
		if ( (tileMap[playerState[0]/16][(playerState[1]-playerWidth+21)/16] == 1
			|| tileMap[playerState[0]/16][(playerState[1]-playerWidth+21)/16] == 3 ||
			tileMap[playerState[0]/16][(playerState[1]-playerWidth+21)/16] == 4) && facingRight )
		{
			if (wallState[1])
			{
				playerState[3] = 0;
				cameraX += ((playerState[0]/16)*16) - playerState[0];
				playerState[0] = (playerState[0]/16)*16;
			}
			else
			{
				playerState[3] = 1;
				cameraX += ((playerState[0]/16)*16) - playerState[0];
				playerState[0] = (playerState[0]/16)*16;
			}
			// y is placed one tile below the probed row plus the sprite height, which hangs the
			// sprite from that tile's underside.
			playerState[1] = (playerState[1]-playerWidth+21)/16*16+16+sprites[playerState[5]][0].getHeight();
			wallState[0] = true;
			wallState[1] = false;
			wallState[3] = false;
			return;
		}
		//the wall ends ahead of the player
		if (((tileMap[(feetRightX+5)/16][(playerState[1]-playerWidth+21+5)/16] == -1 && wallState[1])
			   || (tileMap[(playerState[0]-4)/16][(playerState[1]-playerWidth+21+5)/16] == -1 && wallState[3]) ) && facingRight
			||
			     ((tileMap[(feetRightX+5)/16][(playerState[1]-5)/16] == -1 && wallState[1])
			   || (tileMap[(playerState[0]-4)/16][(playerState[1]-5)/16] == -1 && wallState[3]) ) && !facingRight)
		{
			//attach to top of "L" shaped walls
			if ((tileMap[(feetRightX+5)/16][(prevY-playerWidth+21+5) /16] == 6) && wallState[1] && facingRight)
			{
				wallState[2] = true;
				detachLeftWall();
				keyPending = false;
				playerState[1] = ((prevY-playerWidth+21+5)/16)*16;
			}
			else if ((tileMap[(playerState[0]-1)/16][(prevY-playerWidth+21+5)/16] == 5) && wallState[3] && facingRight)
			{
				wallState[2] = true;
				detachRightWall();
				keyPending = false;
				playerState[1] = ((prevY-playerWidth+21+5)/16)*16;
			}
			//attach to bottom of wall if above tile directly is exposed
			else if ((tileMap[(feetRightX+5)/16][(prevY-5)/16] == 1) && wallState[1] && !facingRight)
			{
				wallState[0] = true;
				detachLeftWall();
				keyPending = false;
				playerState[1] = ((prevY-5)/16)*16+16+sprites[playerState[5]][0].getHeight();
			}
			else if ((tileMap[(playerState[0]-4)/16][(prevY-5)/16] == 4) && wallState[3] && !facingRight)
			{
				wallState[0] = true;
				detachRightWall();
				keyPending = false;
				playerState[1] = ((prevY-5)/16)*16+16+sprites[playerState[5]][0].getHeight();
			}
			else
				playerState[1] = prevY;	//set the position back to where it was
		}
		//the player hit a raised floor
		if (((tileMap[(feetRightX+5)/16][(playerState[1]-playerWidth+21+5)/16] > 6 && wallState[1])
			   || (tileMap[(playerState[0]-1)/16][(playerState[1]-playerWidth+21+5)/16] > 6 && wallState[3]) ) && facingRight
				|| (
					(tileMap[(feetRightX+5)/16][(playerState[1]-5)/16] > 6 && wallState[1])
			   || (tileMap[(playerState[0]-1)/16][(playerState[1]-5)/16] > 6 && wallState[3]) ) && !facingRight)
		{
			playerState[1] = prevY;
		}
	}
}


//returns true if the specified tile occupies the leftmost OR rightmost part of player's boundaries
public boolean touchesTile(int tile)
{
	if ( (tileMap[contactRightX/16][bottomY/16] != tile) && (tileMap[contactLeftX/16][bottomY/16] != tile) )
		return false;
	return true;
}


//------------------------ adjust player position when touching wall in mid-air ------------------------
public void alignLeftOfWall(int wallX)
{
	if (playerState[5] == 0)
		playerState[0] = wallX-playerWidth+21-1;
	else
	{
		if (playerAnchor == 36)
			playerState[0] = wallX-playerWidth-1+bodyMargins[playerState[5]][1];
		else
			playerState[0] = wallX-sprites[playerState[5]][0].getWidth()-1+bodyMargins[playerState[5]][0];
	 }

	 // For actions other than 1, 2 and 10, and other than 0 unless sprite set 1 is used, the
	 // camera recentres on the player: playerState[0]=100 with viewWidth=176 gives cameraX=116-88=28.
	 // Otherwise the saved prevCameraX is restored.
	 if (playerState[2] != 1 && (playerState[2] != 0 || playerState[5] == 1) && playerState[2] != 10 && playerState[2] != 2)
		cameraX = playerState[0] + 16 - viewWidth/2;
	else
		cameraX = prevCameraX;
}

//------------------------ adjust player position when touching wall in mid-air ------------------------
public void alignRightOfWall(int wallX)
{
	if (playerState[5] == 0)
		playerState[0] = wallX + 16;
	else
	{
		if (playerAnchor == 36)
			playerState[0] = wallX + 16 - bodyMargins[playerState[5]][0];
		else
			playerState[0] = wallX + 16 - (sprites[playerState[5]][0].getWidth()-playerWidth+bodyMargins[playerState[5]][1]);
	}

	// Same camera rule as alignLeftOfWall, except action 2 also recentres here.
	if (playerState[2] != 1 && (playerState[2] != 0 || playerState[5] == 1) && playerState[2] != 10)
		cameraX = (playerState[0]+16)-viewWidth/2;
	else
		cameraX = prevCameraX;
}


/**
 * Order matters: bounds clamp, then wall and ceiling handling, then floor, side, platform and edge
 * tests, then the hazard check, and finally saving prevY and prevX. updatePlayerSize is called
 * again after each block that moves frame, before the next tile lookups.
 */
public void updateMovement()
{
	updatePlayerSize();

//--------------------stops Quint from going beyond level boundaries--------------------
	if ((playerState[0] < boundLeft) && !bombActive)
		playerState[0] = boundLeft;	// stay at last position
	else if (playerState[5] == 0)
	{
		// Sprite set 0 is clamped with a fixed width of 15 and other sets with playerWidth, so
		// the right edge stays at boundRight.
		if (playerState[0] > boundRight-15)
			playerState[0] = boundRight-15;
	}
	else if (playerState[0] > boundRight-playerWidth)
		playerState[0] = boundRight-playerWidth;

//----------------------------------checks walls-----------------------------
	if (!wallState[1] && !wallState[3])
		facingRight = true;

	updatePlayerSize();

	// All tile work is skipped while any probe column or row is off the map, which keeps the
	// tileMap lookups inside the array; handleFall still runs.
	if (feetLeftX/16 >= 0 && feetRightX/16 < mapWidth && playerTopY/16 >= 0 && bottomY/16 < mapHeight)
	{
		//only check for wall-climbing for quint
		if (playerState[5] == 0)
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
				// control, moving prevY too so the later landing test compares against the new
				// height.
				if (touchesTile(9) || touchesTile(10))
				{
					airborne = true;
					canCancel = false;
					playerState[1] += 4;
					prevY += 4;
					actionTimers[4] = 4;
					playerState[2] = 2;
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
					for (int column = feetLeftX/16; column <= feetRightX/16; column++)
					{
						if (tileMap[column][playerTopY/16] != -1 && tileMap[column][playerTopY/16] != 9 && tileMap[column][playerTopY/16] != 10)
						{
							playerState[0] = prevX;
							cameraX = prevCameraX;	//cancel jump
							updatePlayerSize();
							if (playerState[2] != 10)
							{
								canCancel = false;
								actionTimers[4] = 1;
							}
							// Setting the loop index past its end is how these loops break after
							// the first hit.
							column = feetRightX/16+1;	//break loop
						}
					}

					//----------------------cancel jump if Quint hit the ceiling -------------------
					if (!canCancel || playerState[2] == 10)
					{
						for (int column = (feetLeftX)/16; column <= (feetRightX)/16; column++)
						{
							if (tileMap[column][playerTopY/16] != -1 && tileMap[column][playerTopY/16] != 9 && tileMap[column][playerTopY/16] != 10)
							{
								prevY = playerState[1];		//remember where Quint was
								// The player is pushed to just below the ceiling tile, with
								// playerHeight as the body height, and the old y is kept in
								// prevY.
								playerState[1] = playerTopY/16*16+16+playerHeight;	//cancel jump
								updatePlayerSize();
								column = feetRightX/16+1;	//break loop
								canCancel = false;
								actionTimers[4] = 1;
							}
						}
					}
				}
				// Landing needs a tile under either outer column and the last ground row above the
				// floor row being entered, so a player rising through a tile row does not land on
				// it.
				if (!canCancel && (tileMap[(contactRightX)/16][bottomY/16] != -1 || tileMap[(contactLeftX)/16][bottomY/16] != -1) && (prevY < (bottomY/16)*16))
				{
					prevY = playerState[1];
					playerState[1] = ((bottomY/16)*16);		//land on the surface
					land();
					updatePlayerSize();
				}
			}


//-----------------------check if Quint touched the side of a tile------------
			for (int row = playerTopY/16; row <= (bottomY-1)/16; row++)
			{
				// Only the first blocked row is handled, and the right foot is tested before the
				// left in each row.
				if (tileMap[feetRightX/16][row] != -1 && tileMap[feetRightX/16][row] != 9 && tileMap[feetRightX/16][row] != 10)
				{
					alignLeftOfWall((feetRightX/16)*16);
					row = (bottomY-1)/16+1;
				}
				else if (tileMap[feetLeftX/16][row] != -1 && tileMap[feetLeftX/16][row] != 9 && tileMap[feetLeftX/16][row] != 10)
				{
					alignRightOfWall((feetLeftX/16)*16);
					row = (bottomY-1)/16+1;
				}
			}
			updatePlayerSize();

			//platforms[][0]=type, [][1]=positionX, [][2]=positionY, [][3]=visibility
			if (null != platforms)
			{
				for (int platform = 0; platform < platforms.length; platform++)
				{
					if (platforms[platform][3] >= 0)
					{
						if (airborne && (platforms[platform][0] == 0 || platforms[platform][0] == 1))
						{
							if (canCancel && platforms[platform][0] != 0 && platforms[platform][0] != 1 && contactRightX >= platforms[platform][1] && contactLeftX <= platforms[platform][1]+16 &&
								playerTopY <= platforms[platform][2] && playerTopY > platforms[platform][2]+16)
							{
								canCancel = false;
								playerState[1] = platforms[platform][2]+8+playerHeight;
								updatePlayerSize();
							}
							if (!canCancel && contactRightX >= platforms[platform][1] && contactLeftX <= platforms[platform][1]+16 &&
								bottomY >= platforms[platform][2] && (bottomY <= platforms[platform][2]+16 || bottomY <= platforms[platform][2]+20))
							{
								playerState[1] = platforms[platform][2];
								land();
								updatePlayerSize();
							}
						}

						//other platforms are solid at their sides
						if (platforms[platform][0] != 0 && platforms[platform][0] != 1)
						{
							// Walks each pixel row of the body against the platform's 16-pixel
							// square and pushes the player out on the side that overlaps.
							for (int pixelY = playerTopY; pixelY <= bottomY-1; pixelY++)
							{
								if (feetRightX >= platforms[platform][1] && feetRightX <= (platforms[platform][1]+16)
									&& pixelY >= platforms[platform][2]
									 && pixelY <= (platforms[platform][2]+16))
								{
									alignLeftOfWall(platforms[platform][1]);
									pixelY = bottomY;
								}
								else if (feetLeftX >= platforms[platform][1] && feetLeftX <= (platforms[platform][1]+16)
									&& pixelY >= platforms[platform][2]/16 &&
									pixelY <= (platforms[platform][2]+16)/16)
								{
									alignRightOfWall(platforms[platform][1]);
									pixelY = bottomY;
								}
							}
						}

						//----check if a platform is below Quint
						if (!airborne && playerState[1] == platforms[platform][2] && contactLeftX <= platforms[platform][1]+16 && contactRightX >= platforms[platform][1])
						{
							onPlatform = true;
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
						&& playerState[2] == 10)
				{
					fellOff = true;
				}

				if ((tileMap[contactLeftX/16][bottomY/16] == -1) &&
							(tileMap[contactRightX/16][bottomY/16] == -1)
					&& playerState[2] != 10)
				{
					fellOff = true;
				}
				//if Quint isnt on a platform and theres nothing below, he falls
				if (fellOff && !onPlatform)
				{
					airborne = true;
					canCancel = false;
					moveMode = 0;	//no control during fall
					actionTimers[4] = 8;
					// Falling starts from last frame's ground y, not from the position tested this
					// frame.
					playerState[1] = prevY;

					if (playerState[2] != 10 && playerState[2] != 9)
					{
						playerState[2] = 2;	//falling anim
						advancePlayerFrame();
					}
				}
			}
		}

//----------------------Quint hits a hazardous tile------------------
		if (playerState[5] != 2 && animSequence[1][actionTimers[6]] != -1)
		{
			// Rows from playerState[1] down by the width of the current item image are scanned; the
			// first row with tile 7 under either foot ends the loop, so damagePlayer(6) runs at
			// most once per call and never while invincible or hurt.
			for (int row = playerState[1]/16; row <= (playerState[1]+itemImages[animSequence[1][actionTimers[6]]].getWidth())/16; row++)
			{
				if (row >= 0 && row < mapHeight && (tileMap[feetLeftX/16][row] == 7 || tileMap[feetRightX/16][row] == 7))
				{
					row = (playerState[1]+itemImages[animSequence[1][actionTimers[6]]].getWidth())/16 + 1;
					if (!invincible && !hurt)
					{
						damagePlayer(6);
					}
				}
			}
		}

		// These per-frame flags are cleared and the current position saved here, so the next
		// frame's rollbacks return to the position accepted now.
		onPlatform = false;
		fellOff = false;
		prevY = playerState[1];		//reset new ground position
		prevX = playerState[0];
	}
	handleFall();
}


/**
 * Only enemy kinds 3, 4 and -2 are moved against tiles here; other kinds are left untouched.
 */
public void applyEnemyCollision(int enemy)
{
	if (enemies[enemy][0] == 3 || enemies[enemy][0] == 4 || enemies[enemy][0] == -2)
	{
		if (enemies[enemy][14] == 1)
		{
			//check if the falling enemy landed on a tile
			for (int column = (enemies[enemy][1]+6)/16; column <= (enemies[enemy][1]+spriteWidth-6)/16; column++)
			{
				if (tileMap[column][enemies[enemy][2]/16] != -1 && enemies[enemy][2]+(12-enemies[enemy][12]) < (enemies[enemy][2]/16)*16)
				{
					// A landing snaps the bottom y to its tile boundary and clears the falling
					// flag and [12]; [4] and [3] change according to kind, and [4] only when [10]
					// is above zero.
					enemies[enemy][2] = (enemies[enemy][2]/16)*16;
					if (enemies[enemy][10] > 0)
					{
						if (enemies[enemy][0] == 3)
							enemies[enemy][4] = 14;
						else
							enemies[enemy][4] = 0;
					}
					if (enemies[enemy][0] == -2)
						enemies[enemy][3] = 5;
					enemies[enemy][12] = 0;
					enemies[enemy][14] = 0;
					column = (enemies[enemy][1]+spriteWidth)/16+1;
				}
			}
		}

		//check if the enemy touched a wall
		for (int row = (enemies[enemy][2]-spriteHeight)/16; row <= (enemies[enemy][2]-1)/16; row++)
		{
			if (tileMap[(enemies[enemy][1]+spriteWidth)/16][row] != -1 && tileMap[(enemies[enemy][1]+spriteWidth)/16][row] != 9
					&& tileMap[(enemies[enemy][1]+spriteWidth)/16][row] != 10)
			{
				// Hitting a wall on the right puts the right edge flush with the tile and sets
				// direction 1: x=50 with spriteWidth=24 gives (74/16)*16-24=40. A left hit moves x
				// to the next column boundary and sets direction 0.
				enemies[enemy][1] = ((enemies[enemy][1]+spriteWidth)/16)*16-spriteWidth;
				enemies[enemy][9] = 1;
				row = (enemies[enemy][2]-1)/16+1;
			}
			else if (tileMap[enemies[enemy][1]/16][row] != -1 && tileMap[enemies[enemy][1]/16][row] != 9
					&& tileMap[enemies[enemy][1]/16][row] != 10)
			{
				enemies[enemy][1] = (enemies[enemy][1]/16)*16+16;
				enemies[enemy][9] = 0;
				row = (enemies[enemy][2]-1)/16+1;
			}
		}

		//nothing below the enemy, so it starts falling
		if (enemies[enemy][14] != 1 && tileMap[(enemies[enemy][1]+6)/16][enemies[enemy][2]/16] == -1 && tileMap[(enemies[enemy][1]+spriteWidth/2)/16][enemies[enemy][2]/16] == -1
				&& tileMap[(enemies[enemy][1]+spriteWidth-6)/16][enemies[enemy][2]/16] == -1)
		{
			if (enemies[enemy][10] > 0)
			{
				enemies[enemy][4] = 2;
			}
			enemies[enemy][14] = 1;
			enemies[enemy][12] = 13;
		}
	}
}


//============================== place an enemy at the player's position and reset the player's action ======================================
public void saveStateToEnemy()
{
	enemies[grabbedEnemyIndex][3] = 10;
	enemies[grabbedEnemyIndex][4] = 9;
	enemies[grabbedEnemyIndex][6] = 0;
	enemies[grabbedEnemyIndex][1] = playerState[0];
	enemies[grabbedEnemyIndex][2] = playerState[1];
	enemies[grabbedEnemyIndex][10] = 0;
	enemies[grabbedEnemyIndex][9] = playerState[3];
	playerState[2] = 0;
	playerState[4] = 0;
	frameIndex = 0;
}


/**
 * rightLimit is the right limit the player cannot pass, and boundLeft lies one view width to its
 * left; example rightLimit=640, viewWidth=176 gives boundLeft=464. The vertical camera goes to the
 * map bottom, except level type 6, which uses a fixed 192-pixel height.
 */
public void setCameraBounds(int rightLimit)
{
	boundLeft = (rightLimit-viewWidth);
	boundRight = rightLimit;	// this is the place that Quint cannot go past
	if (levelType != 6)
		cameraY = (mapHeight*16)-viewHeight;
	else
		cameraY = 192-viewHeight;
	maxCameraY = cameraY;
}


/**
 * Only rows whose [3] is -1 are spawned; counters[3] is never reset here, so each spawn starts 16
 * pixels further left: boundLeft-32, -48, -64 from a zero counter.
 */
public void spawnEnemies()
{
	for (int enemy=0;enemy<enemies.length; enemy++)
	{
		if (enemies[enemy][3] == -1)
		{
			enemies[enemy][3] = 1;
			enemies[enemy][9] = 1;
			enemies[enemy][2] = 160;
			enemies[enemy][8] = 1;
			enemies[enemy][1] = boundLeft-32-(16*counters[3]);		// space the enemies out to the left
			counters[3]++;
		}
	}
}

    /*
     * Holds the shared state of one running game and turns key presses into changes to it, both in
     * menus and during play. onKeyPressed stores the key code in pressedKey and raises keyPending
     * and inputReady. Each tick calls processInput while keyPending is still set, then updateState.
     * processInput branches on gameState: menu states go to handleMenuInput, which moves the cursor
     * in actionTimers[1] or picks the next gameState, and state 7 moves the player through
     * playerState, the warp cursor in aimPoints and the collected flags. updateCamera then clamps
     * cameraX to boundLeft..boundRight and scrolls cameraY after the player.
     */

    /**
     * processInput returns at once while this is false. Menu states clear it so that one press
     * moves the cursor exactly one step.
     */
    public boolean inputReady = true;
    /**
     * Each entry is 0 or 1 and picks whether keyLeft or keyRight does a job. Index 0 is confirm,
     * index 1 enters game over and index 2 is back.
     */
    public byte[] keyBindings = new byte[3];
    public int keyLeft;
    public int keyRight;
    public int keyFire;
    public int keyDown;
    public int altLeft;
    public int altRight;
    public int keyAux;
    /**
     * The x that updateCamera tests against the bounds: the player's x plus 16, or the warp cursor
     * x while bombActive.
     */
    public int cameraFocusX;
    /**
     * Player y recorded when an upward scroll starts. Scrolling goes on until the view top is half
     * a view above it.
     */
    int lockedY;
    /**
     * Rightmost x the warp cursor may reach. Set by startWarp.
     */
    int cursorMaxX;
    public String label;
    public String[] menuItems;
    public boolean canCompleteLevel;
    public int status;

    // Keeps the camera inside the level bounds and follows the player.
    public void updateCamera()
    {
        // Picks which x the edge checks below use: the player's x plus 16, or the warp cursor's x
        // during a warp.
        if(!bombActive)
        {
            cameraFocusX = 16 + playerState[0];
        } else
        {
            cameraFocusX = aimPoints[0][1];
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
            // vertical test asks for the bottom of the map, or for type 6 the top (cameraY <= 240
            // - viewHeight).
            if((cameraX >= mapWidth * 16 - viewWidth && ((levelType == 3 || levelType == 11) && !canCross || levelType == 9 || levelType == 13) || levelType == 6 && counters[6] < 3 && !bombActive && cameraX >= (mapWidth * 16 - viewWidth) - 80 || cameraX >= (mapWidth * 16 - (3 * viewWidth) / 2) && levelType == 4 && !bossSpawned) && (cameraY >= mapHeight * 16 - viewHeight && levelType != 6 || cameraY <= 240 - viewHeight && levelType == 6))
            {
                approachingTarget = true;
                bonusFlag = false;
                if(levelType == 11)
                {
                    // Only the last row of enemies is changed for level type 11.
                    enemies[enemies.length - 1][3] = 20;
                } else
                if(levelType == 13)
                {
                    // Every enemy whose type field is 6 gets field 3 set to 2 and is raised 16
                    // pixels. Any such enemy also sets cutsceneActive.
                    for(int i = 0; i < enemies.length; i++)
                        if(enemies[i][0] == 6)
                        {
                            enemies[i][3] = 2;
                            enemies[i][1] -= 16;
                            cutsceneActive = true;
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
                    puzzleSlots = (new int[][][] {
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
                                (boundLeft + 90), (cameraY + viewHeight) - 60
                            }, new int[] {
                                (boundLeft + 90), (cameraY + viewHeight) - 45
                            }, new int[] {
                                (boundLeft + 90), (cameraY + viewHeight) - 75
                            }, new int[] {
                                (boundLeft + 90), (cameraY + viewHeight) - 30
                            }
                        }
                    });
                }
            }
        }
        // Clamps to the bounds first. Then it snaps to an edge when the tracked x lies within half
        // a view of it and the player faces that way or is warping. Example: boundLeft 0,
        // viewWidth 176, facing 1 and cameraFocusX 80 gives 80 < 88, so cameraX becomes 0.
        if(cameraX < boundLeft)
            cameraX = boundLeft;
        else
        if(cameraX > boundRight - viewWidth)
            cameraX = boundRight - viewWidth;
        else
        if((playerState[3] == 1 || bombActive) && cameraFocusX < boundLeft + viewWidth / 2)
            cameraX = boundLeft;
        else
        if((playerState[3] == 0 || bombActive) && cameraFocusX > boundRight - viewWidth / 2)
            cameraX = boundRight - viewWidth;
        prevCameraX = cameraX;
        // After level type 6 reaches its target and its left bound sits at the last full view, the
        // view climbs 8 pixels per call until its top reaches 176 - viewHeight.
        if(approachingTarget && levelType == 6 && boundLeft == mapWidth * 16 - viewWidth)
        {
            cameraY -= 8;
            if(cameraY < 176 - viewHeight)
                cameraY = 176 - viewHeight;
        }
        // Vertical follow runs before any target is reached. After that it runs only outside level
        // type 6, once boundLeft lies within 32 pixels of the last full view.
        if(!approachingTarget || levelType != 6 && boundLeft >= (mapWidth * 16 - viewWidth) - 32)
        {
            // playerTopY is the largest value cameraY may keep here.
            if(playerTopY < cameraY)
                cameraY = playerTopY;
            // A grounded player above the middle of the view starts an upward scroll, and lockedY
            // records the target.
            if(playerState[1] < cameraY + viewHeight / 2 && !airborne && !scrollingDown && !scrollingUp)
            {
                scrollingUp = true;
                lockedY = playerState[1];
            } else
            if(playerState[1] > cameraY + viewHeight - 32 && maxCameraY != cameraY && (airborne && !canCancel || wallState[1] || wallState[3] || !airborne))
            {
                scrollingUp = false;
                scrollingDown = true;
            }
            // A cancellable jump stops the downward scroll.
            if(airborne && canCancel && scrollingDown)
                scrollingDown = false;
            if(scrollingUp)
            {
                // Scrolls up 8 pixels per call. It stops once lockedY is half a view below the
                // top, or once the player leaves the ground.
                cameraY -= 8;
                if(lockedY - cameraY >= viewHeight / 2 || airborne)
                    scrollingUp = false;
            } else
            if(scrollingDown)
            {
                // With climbing flags 1 or 3 the view moves down at half speed: 8 pixels instead
                // of 16.
                if(wallState[1] || wallState[3])
                    cameraY += 8;
                else
                    cameraY += 16;
                // Avoids passing the player: it snaps the view so the player is centred, and ends
                // the scroll when the player is on the ground.
                if(playerState[1] < cameraY + viewHeight / 2)
                {
                	cameraY = playerState[1] - viewHeight / 2;
                	if(!airborne)
                    	scrollingDown = false;
                }
                // maxCameraY is the lowest the view may go. Reaching it ends the scroll.
                if(cameraY > maxCameraY)
                {
                    cameraY = maxCameraY;
                    scrollingDown = false;
                }
                // A grounded player ends the scroll while the view top is still more than half a
                // view above maxCameraY.
                if(!airborne && maxCameraY - cameraY > viewHeight / 2)
                    scrollingDown = false;
            }
        }
        // Earlier steps can push cameraY above the map, so it is clamped back to 0 here.
        if(cameraY < 0)
            cameraY = 0;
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
        try
        {
            return Image.createImage(path);
        }
        catch(Exception _ex)
        {
            System.out.println(path + "  装载错误！");
            return null;
        }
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
        // In states 11, 12, 13 and 20, down passes a different value per state to
        // renderer.scrollTextDown. These tests are not part of the else chain below, so the same
        // press also moves the cursor.
        if((pressedKey == Canvas.KEY_NUM8 || pressedKey == keyDown) && (gameState == 11 || gameState == 20 || gameState == 13 || gameState == 12))
        {
            if(gameState == 20)
                renderer.scrollTextDown(1);
            else
            if(gameState == 11)
                renderer.scrollTextDown(0);
            else
            if(gameState == 12)
                renderer.scrollTextDown(-1);
            else
            if(gameState == 13)
                renderer.scrollTextDown(-2);
        }
        if((pressedKey == Canvas.KEY_NUM2 || pressedKey == keyUp) && (gameState == 11 || gameState == 20 || gameState == 13 || gameState == 12))
            renderer.scrollTextUp();
        // Next entry: right in states 4 and 6, down elsewhere. Index 5 is skipped (4 goes to 6).
        // Past the limit it wraps to 0, or to -2 in stage select. Example: limit 7 and cursor 7
        // gives 8, which wraps to 0.
        if((pressedKey == Canvas.KEY_NUM6 || pressedKey == altRight) && (gameState == 4 || gameState == 6) || (pressedKey == Canvas.KEY_NUM8 || pressedKey == keyDown) && gameState != 4 && gameState != 6)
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
        if((pressedKey == Canvas.KEY_NUM4 || pressedKey == altLeft) && (gameState == 4 || gameState == 6) || (pressedKey == Canvas.KEY_NUM2 || pressedKey == keyUp) && gameState != 4 && gameState != 6)
        {
            // Previous entry, skipping 5 (6 goes to 4). Below 0, or below -2 in stage select, it
            // wraps to the limit.
            actionTimers[1]--;
            if(actionTimers[1] == 5)
                actionTimers[1] = 4;
            if(actionTimers[1] < 0 && gameState != 6 || actionTimers[1] < -2 && gameState == 6)
                actionTimers[1] = actionTimers[11];
        } else
        if(pressedKey == keyLeft && keyBindings[0] == 0 || pressedKey == keyRight && keyBindings[0] == 1 || pressedKey == keyFire || pressedKey == Canvas.KEY_NUM5)
        {
            // menuItems is dropped on every confirm. Whichever state comes next must hold a new
            // list before it reaches the length read at the top.
            menuItems = null;
            if(gameState == 4)
            {
                // Entry 0 starts a game, and so does entry 1 when selectionMode is 1. Other
                // entries jump to state 8 + index: entry 3 gives 11, and entry 6 gives 14, which
                // also calls quitGame. State 13 cannot be reached this way because the cursor
                // never rests on 5.
                if(actionTimers[1] != 0 && (actionTimers[1] != 1 || selectionMode != 1))
                {
                    renderer.resetTextScroll();
                    gameState = 8 + actionTimers[1];
                    renderer.setStateMenuItems();
                    if(gameState == 14)
                        renderer.quitGame();
                } else
                {
                    // Entry 1 sets damageDivisor to 2 and entry 0 sets it to 1. Then the game
                    // restarts in state 2 with full init, a reset timer and lives back to 3.
                    if(actionTimers[1] == 1)
                        damageDivisor = 2;
                    else
                        damageDivisor = 1;
                    gameState = 2;
                    fullInit = true;
                    resetTimer();
                    lives = 3;
                }
            } else
            if(gameState == 10)
            {
                // Entry 0 gives soundSetting 1 and any other entry gives 0. It then returns to
                // the menu, or to state 8 after game over.
                if(actionTimers[1] == 0)
                    soundSetting = 1;
                else
                    soundSetting = 0;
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
                // Entry 0 restarts in state 2 and any other entry goes to the menu. lives is
                // reset to 3 in both cases.
                if(actionTimers[1] == 0)
                {
                    gameState = 2;
                    resetTimer();
                } else
                {
                    enterMenu();
                }
                lives = 3;
            } else
            if(gameState == 8)
            {
                // renderer.resetTextScroll always runs first. Entry 0 resumes play in state 7, 4
                // leaves to the menu and frees resources, 2 opens state 11, 3 opens state 10, and 1
                // opens state 20.
                renderer.resetTextScroll();
                if(actionTimers[1] == 0)
                {
                    gameState = 7;
                    gameOver = false;
                    renderer.loadLevelMusic();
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
                    renderer.setStateMenuItems();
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
        if((pressedKey == keyRight && keyBindings[2] == 0 || pressedKey == keyLeft && keyBindings[2] == 1 || pressedKey == keyAux) && (gameState == 6 || gameState == 10 || gameState == 11 || gameState == 12 || gameState == 9 || gameState == 13 || gameState == 20))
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
            keyPending = false;
            handleMenuInput();
            break;

        case 4:
        case 6:
            inputReady = false;
            keyPending = false;
            handleMenuInput();
            break;

        // In state 5 only down does anything: it sets skipRequested.
        case 5:
            if(pressedKey == Canvas.KEY_NUM8 || pressedKey == keyDown)
                skipRequested = true;
            break;

        case 18:
            // The first confirm calls renderer.setCreditMenuItems. The second resets the press
            // count and moves to state 1.
            if(pressedKey == keyLeft && keyBindings[0] == 0 || pressedKey == keyRight && keyBindings[0] == 1 || pressedKey == Canvas.KEY_NUM5)
            {
                actionTimers[0]++;
                if(actionTimers[0] == 1)
                    renderer.setCreditMenuItems();
                else
                {
                    menuItems = null;
                    actionTimers[0] = 0;
                    gameState = 1;
                }
            }
            keyPending = false;
            break;

        case 7:
            // Any key other than fire clears attackPending.
            if(attackPending && pressedKey != Canvas.KEY_NUM5 && pressedKey != keyFire)
                attackPending = false;
            // keyBindings[1] picks which of keyLeft and keyRight enters game over. This works even
            // when movement is blocked below.
            if(pressedKey == keyLeft && keyBindings[1] == 0 || pressedKey == keyRight && keyBindings[1] == 1)
                enterGameOver();
            // Movement and actions are blocked during a boss, death, an alert, action 9 or the
            // dialogOpen phase.
            if(!cutsceneActive && !hurt && !alertFlag && playerState[2] != 9 && !dialogOpen)
            {
                // Left uses the 4 key or altLeft. It is not cleared from keyPending, so a held key
                // walks 4 pixels per tick.
                if(pressedKey == Canvas.KEY_NUM4 || pressedKey == altLeft)
                {
                    if(!bombActive)
                    {
                        if(!wallState[1] && !wallState[3] && playerState[2] != 3 && !grabbing && !sideJumping)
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
                            // keyPending so each press toggles once.
                            if(playerState[5] == 1 && (playerState[2] == 11 || playerState[2] == 10))
                            {
                                if(playerState[2] != 10)
                                    playerState[2] = 10;
                                else
                                    playerState[2] = 0;
                                keyPending = false;
                                playerState[3] = 0;
                            }
                        }
                    } else
                    {
                        // The warp cursor and camera move 4 pixels together. At cursorMinX the
                        // cursor is held and the camera gets the overshoot back. Example: cursor
                        // 102, base 100 gives 98, so the camera gets 2 back and the cursor returns
                        // to 100.
                        aimPoints[0][1] -= 4;
                        cameraX -= 4;
                        if(aimPoints[0][1] < cursorMinX)
                        {
                            cameraX += cursorMinX - aimPoints[0][1];
                            aimPoints[0][1] = cursorMinX;
                        }
                    }
                } else
                if(pressedKey == Canvas.KEY_NUM6 || pressedKey == altRight)
                {
                    // Right mirrors left: it faces 1 and moves x up by 4.
                    if(!bombActive)
                    {
                        if(!wallState[3] && !wallState[1] && playerState[2] != 3 && !grabbing && !sideJumping)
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
                                keyPending = false;
                                playerState[3] = 1;
                            }
                        }
                    } else
                    {
                        aimPoints[0][1] += 4;
                        cameraX += 4;
                        // The cursor is clamped at cursorMaxX. The camera is shifted by the same
                        // negative overshoot so the two stay in step.
                        if(aimPoints[0][1] > cursorMaxX)
                        {
                            cameraX += cursorMaxX - aimPoints[0][1];
                            aimPoints[0][1] = cursorMaxX;
                        }
                    }
                } else
                if(pressedKey == Canvas.KEY_NUM2 || pressedKey == keyUp)
                {
                    if(!bombActive)
                    {
                        // Up starts a jump only on the ground without climbing flags. From action
                        // 10 it uses moveMode 3 and keeps action 10. Otherwise it uses moveMode 0
                        // and action 2.
                        if(!wallState[0] && !wallState[1] && !wallState[3] && playerState[2] != 3 && !grabbing && !airborne)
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
                                keyPending = false;
                            }
                        } else
                        if(wallState[1] || wallState[3])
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
                        aimPoints[0][2] -= 4;
                        if(aimPoints[0][2] < cameraY + 9)
                            aimPoints[0][2] = cameraY + 9;
                    }
                } else
                if(pressedKey == Canvas.KEY_NUM5 || pressedKey == keyFire)
                {
                    // Fire is handled once per press, except in mode 2, where it repeats while
                    // held.
                    if(playerState[5] != 2)
                        keyPending = false;
                    // Mode 0 on the ground starts action 4 with moveMode 1. When grabbing is set it
                    // scores the bar instead.
                    if(playerState[5] == 0 && playerState[2] != 3 && playerState[2] != 10)
                    {
                        if(!wallState[0] && !wallState[1] && !wallState[3] && !airborne)
                            if(!grabbing)
                            {
                                playerState[2] = 4;
                                airborne = true;
                                moveMode = 1;
                            } else
                            {
                                // 1 when the marker lies inside the bar, 2 otherwise
                                if(barOffset + 2 > barLeft && barOffset < barLeft + barWidth)
                                    grabOutcome = 1;
                                else
                                    grabOutcome = 2;
                                // Example with barLeft 40 and barWidth 20: counter 39 gives 41 >
                                // 40 and 39 < 60, so the result is 1. Counter 38 gives 40 > 40,
                                // which is false, so the result is 2.
                                keyPending = false;
                            }
                    } else
                    if(playerState[5] == 1)
                    {
                        // In mode 1 the action depends on previousForm, the mode that startSpecial
                        // saved: 2 gives action 4 and 4 gives action 5. Any other value gives
                        // action 6 and sets attackPressed, so the next release copies
                        // actionTimers[8] into index 18.
                        attackPending = true;
                        if(playerState[2] == 11)
                            playerState[2] = 12;
                        else
                        if(previousForm == 2)
                            playerState[2] = 4;
                        else
                        if(previousForm == 4)
                            playerState[2] = 5;
                        else
                        {
                            playerState[2] = 6;
                            attackPressed = true;
                        }
                    } else
                    {
                        // Mode 4 fires only until hitConfirmed latches. Other modes need
                        // gaugeLevel of at least 5. Held fire repeats only when neither blocks it.
                        if(!hitConfirmed && playerState[5] == 4 || playerState[5] != 4 && gaugeLevel >= 5)
                        {
                            attackPending = true;
                            if(playerState[2] != 11 && playerState[2] != 12 || playerState[5] == 3 || playerState[5] == 2)
                                playerState[2] = 4;
                            else
                            if(playerState[5] == 4 && bombActive)
                                playerState[2] = 12;
                            hitConfirmed = true;
                        }
                        if(gaugeLevel < 5 && playerState[5] != 4)
                            keyPending = false;
                    }
                } else
                if(pressedKey == Canvas.KEY_NUM8 || pressedKey == keyDown)
                {
                    // Down in mode 0 clears flags 0 and 2, or climbs down 4 pixels facing left.
                    // With no flags set it requests a grab.
                    if(!bombActive)
                    {
                        if(playerState[5] == 0)
                        {
                            if(wallState[0])
                            {
                                wallState[0] = false;
                                wallState[2] = false;
                            } else
                            if(wallState[1] || wallState[3])
                            {
                                if(facingRight)
                                    facingRight = false;
                                playerState[1] += 4;
                                playerState[2] = 1;
                            } else
                            if(!wallState[0] && !wallState[1] && !wallState[2] && !wallState[3])
                            {
                                grabRequested = true;
                                keyPending = false;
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
                            keyPending = false;
                        }
                    } else
                    {
                        // The warp cursor moves down but not past the view bottom.
                        aimPoints[0][2] += 4;
                        if(aimPoints[0][2] > cameraY + viewHeight)
                            aimPoints[0][2] = cameraY + viewHeight;
                    }
                } else
                if(pressedKey == Canvas.KEY_NUM1 && !grabbing)
                {
                    if(wallState[1])
                    {
                        airborne = true;
                        moveMode = 2;
                        canCancel = false;
                        playerState[2] = 3;
                        playerState[3] = 0;
                    } else
                    if(playerState[2] != 10 && !wallState[0] && !wallState[3] && !airborne && !bombActive)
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
                        keyPending = false;
                        sideJumping = true;
                    }
                } else
                if(pressedKey == Canvas.KEY_NUM3 && !grabbing)
                {
                    if(wallState[3])
                    {
                        airborne = true;
                        moveMode = 2;
                        canCancel = false;
                        wallState[3] = false;
                        playerState[2] = 3;
                        playerState[3] = 1;
                    } else
                    if(playerState[2] != 10 && !wallState[0] && !wallState[1] && !airborne && !bombActive)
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
                        keyPending = false;
                        sideJumping = true;
                    }
                } else
                if(pressedKey == Canvas.KEY_NUM7)
                {
                    // Key 7 in modes 2 and up calls startJump, except in level type 6 while
                    // canTrigger is set. Level type 4 allows it only before its target. Level type
                    // -1 needs triggeredDialogs[5] to be 0. Level types -2 and 0 need
                    // triggeredDialogs[10] to be 1.
                    if(playerState[5] >= 2 && (levelType != 6 || levelType == 6 && !canTrigger))
                    {
                        if((!approachingTarget && levelType == 4 || levelType != 4) && (levelType > 0 || levelType == -1 && triggeredDialogs[5] == 0 || levelType == -2 && triggeredDialogs[10] == 1 || levelType == 0 && triggeredDialogs[10] == 1))
                            startJump();
                    } else
                    if(grabbing)
                        pendingReturn = true;
                    else
                        triggerAttack();
                    keyPending = false;
                } else
                if(pressedKey == Canvas.KEY_NUM9)
                {
                    // Key 9 works only on level types 0 and above.
                    if(levelType >= 0)
                        startSpecial();
                } else
                if(pressedKey == Canvas.KEY_NUM0 && playerState[2] == 11 && playerState[5] == 4)
                {
                    if(bombActive)
                    {
                        if(!approachingTarget && levelType == 4 || levelType != 4)
                        {
                            bombActive = false;
                            cameraX = savedCameraX;
                        }
                    } else
                    {
                        startWarp();
                    }
                    keyPending = false;
                }
            }
            // In the dialogOpen phase, down adds to counters[11] once counters[9] has reached 10.
            if(dialogOpen && (pressedKey == Canvas.KEY_NUM8 || pressedKey == keyDown))
            {
                if(counters[9] >= 10)
                    counters[11]++;
                keyPending = false;
            }
            break;
        }
    }

    /**
     * Takes 5 off gaugeLevel and never goes below 0. Example: 3 becomes 0.
     */
    public void decreaseHeat()
    {
        gaugeLevel -= 5;
        if(gaugeLevel < 0)
            gaugeLevel = 0;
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
            // Keeps the previous mode in previousForm, which fire in mode 1 uses to pick action 4,
            // 5 or 6.
            previousForm = playerState[5];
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
                interactingWithItem = true;
            else
            {
                bossSpawned = true;
                // Level type 6 sets dialogOpen only on its first trigger. bonusTaken blocks it
                // after that.
                if(!bonusTaken)
                {
                    dialogOpen = true;
                    bonusTaken = true;
                }
            }
            cutsceneActive = true;
            canTrigger = false;
        }
    }

    public void startWarp()
    {
        bombActive = true;
        // With playerAnchor 36 the cursor starts 50 pixels ahead and may roam two views further
        // right, up to boundRight. Example: x 100, viewWidth 176, boundRight 1000 gives a cursor
        // at 150 and a range of 150 to 502.
        if(playerAnchor == 36)
        {
            aimPoints[0][1] = playerState[0] + 50;
            cursorMinX = aimPoints[0][1];
            if(aimPoints[0][1] + viewWidth * 2 < boundRight)
                cursorMaxX = aimPoints[0][1] + viewWidth * 2;
            else
                cursorMaxX = boundRight;
        } else
        {
            // Otherwise the cursor starts 26 pixels behind and may roam two views to the left,
            // down to boundLeft.
            aimPoints[0][1] = playerState[0] - 26;
            cursorMaxX = aimPoints[0][1];
            if(aimPoints[0][1] - viewWidth * 2 > boundLeft)
                cursorMinX = aimPoints[0][1] - viewWidth * 2;
            else
                cursorMinX = boundLeft;
        }
        aimPoints[0][2] = playerState[1];
        // Saves the camera so it can be put back, then centres the view on the cursor.
        savedCameraX = cameraX;
        cameraX = aimPoints[0][1] - viewWidth / 2;
    }

    public void onKeyPressed(int key)
    {
        // Key presses are ignored unless keysEnabled is set.
        if(keysEnabled)
        {
            pressedKey = key;
            keyPending = true;
            inputReady = true;
        }
    }

    public void onKeyReleased(int key)
    {
        if(keysEnabled)
        {
            keyPending = false;
            inputReady = false;
            pressedKey = 0;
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
        if(keyPending)
            processInput();

        updateState();
    }

    /*
     * Holds the game's shared state (flags, counters, lookup tables and loaded images) and turns
     * the current gameState into calls on renderer. The constructor fills every table, reads saved
     * progress from the record store, then asks renderer for the title and icon images, so renderer
     * must be ready before the constructor runs. render() is the per-state dispatcher: a few states
     * are drawn here (the timer bar, the menu image, the intro frames) and most are handed straight
     * to one renderer method. Progress is kept as a three-byte record that saveRecord and
     * loadRecord write and read.
     */

    public Image titleImage;
    public Image iconImage;
    public boolean bonusShown;
    int[] comboTable;
    int comboStep;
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
    int offsetY;
    int ceilingY;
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
    int spawnStamp;
    int spriteCount;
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
    int spacing;
    int combo2;
    byte[] rawBytes;

    /**
     * Creates the state with the given Renderer, which is kept in this.renderer and used for the
     * title, icon and intro images. Every field is filled before loadRecord runs, so a failed or
     * empty load still leaves usable defaults.
     */
    public GameWorld(Renderer renderer) {
        this.actionTimers = new int[20];
        this.counters = new int[4*10];
        this.pressedKey = 0;
        this.keyBindings = new byte[3];
        this.keyPending = false;
        this.keysEnabled = false;
        this.inputReady = true;
        this.approachingTarget = false;
        this.fellOff = false;
        this.onPlatform = true;
        this.airborne = false;
        this.canCancel = true;
        this.scrollingUp = false;
        this.scrollingDown = false;
        this.grabbing = false;
        this.grabRequested = false;
        this.invincible = false;
        this.attackPressed = false;
        this.hitConfirmed = false;
        this.bombActive = false;
        this.canTrigger = false;
        this.cutsceneActive = false;
        this.interactingWithItem = false;
        this.attackPending = false;
        this.hurt = false;
        this.bossSpawned = false;
        this.canCross = false;
        this.alertFlag = false;
        this.armed = false;
        this.endReached = false;
        this.duelFailed = false;
        this.paused = false;
        this.nearEnd = false;
        this.gameOver = false;
        this.skipRequested = false;
        this.finished = false;
        this.pendingReturn = false;
        this.bonusFlag = false;
        this.sideJumping = false;
        this.dialogOpen = false;
        this.bonusTaken = false;
        this.introDialogOpen = false;
        this.bonusShown = false;
        this.playerVisible = true;
        this.fullInit = true;
        this.facingRight = true;
        this.wallState = new boolean[]{false, false, false, false};
        this.transforms = new int[10];
        this.health = 25;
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
        this.jumpHeights = new int[]{12, 6, 14};
        this.bodyMargins = new byte[][]{{0, 0}, {4, 5}, {6, 6}, {6, 6}, {0, 14}};
        this.spriteSize = new int[2];
        // -2 is the value these keep when no saved record exists; loadRecord overwrites it with
        // the stored byte.
        this.bestStage = -2;
        this.maxStage = -2;
        this.selectionMode = 0;
        this.recordBytes = new byte[]{-2, 0, -2};
        this.enemyReach = new byte[]{32, 48, 80, 10};
        this.minGap = new byte[]{16, 48, 80};
        this.launchFrames = new byte[]{2, 4, 6};
        this.startingHealth = new byte[]{20, 25, 1, 60, 60, 0, 66};
        this.hazardStripColors = new int[]{16711680, 16732754, 16745604, 16758197, 16711628};
        this.blockedAbove = true;
        this.aimPoints = new int[2][3];
        // Nine outer entries, the one at index 7 empty; the inner arrays vary in length, some are
        // empty and some contain -1 entries, so code that reads them has to cope with zero-length
        // rows.
        this.animationTable = new byte[][][]{{{0}, {0, 2}, {1, 2}, {3, 2}, {3}, new byte[0], new byte[0], new byte[0], {4, 2, 4, 2, 0}, {4, 2, 4, 2, 3, 5, 5, 5, 5}}, {{0}, {1, 1, 0, 0, 2, 2, 0, 0}, {7}, {10}, {4, 5, 5, 5, 6, 6, 6}, {4, 5, 5, 6, 6, 6}, {5, 4, 4, 5, 5, 5}, {5, 5, 5}, {3, 3}, {3, 3, 3, 3, 3, 3}, {11, 11, 10, 10}, {8, 8}, {9, 9, 9, 9}, new byte[0], {0}}, {{0}, {1, 2, 0}, {1, 5}, new byte[0], {4, 4, 4, 4, 4, 4}, new byte[0], new byte[0], new byte[0], {3, 3, 3}, {3, 3, 3, 6, -1, 6, -1, 6, -1, 6}, new byte[0], {5}, {7, 7, 7, 7, 7, 7}, {3}, {5}, {3, 3, 3, 6, 6}}, {{0}, {1, 2, 0}, {1, 5}, new byte[0], {6, 6, 6, 6, 6, 6}, new byte[0], new byte[0], new byte[0], {4, 4, 4}, {4, 4, 4, 3, -1, 3, -1, 3, -1, 3}, new byte[0], {5}, new byte[0], {4}, {0}, {4, 4, 4, 3, 3}}, {{0}, {1, 2, 0}, {1, 5}, new byte[0], {4, 4, 4, 4, 4, 4}, new byte[0], new byte[0], new byte[0], {3, 3, 3}, {3, 3, 3, 6, -1, 6, -1, 6, -1, 6}, new byte[0], {5, 7}, {7, 7, 7, 7}, {3}, {5}, {3, 3, 3, 6, 6}}, {{0}, {2, 2, 1, 1, 2, 2, 0, 0}, {2}, new byte[0], {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new byte[0], new byte[0], new byte[0], {4, 4, 4}, {4, 4, 4, 5, -1, 5, -1, 5, -1, 5}, new byte[0], new byte[0], new byte[0], new byte[0], {3, 0}}, {{0}, {2, 2, 3, 3}, {2}, new byte[0], {1, 1, 1, 1}, new byte[0], new byte[0], new byte[0], {-1, 0, -1, 0, -1, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, -1, 0, -1, 0, -1, 0, -1, 0}}, new byte[0][], {{0}, new byte[0], new byte[0], new byte[0], {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new byte[0], new byte[0], new byte[0], {10, 0, 10, 0, 10, 0}, {10, 10, 0, 0, 10, 10, 0, 0, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10}}};
        // Has the same nine outer entries with an empty entry at index 7, though the inner row
        // counts do not match animationTable in every entry.
        this.frameShifts = new byte[][][]{{new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0]}, {new byte[0], new byte[0], new byte[0], new byte[0], {0, 3, 3, 5, 5, 5, 1}, {0, 3, 3, 3, 3, 2}, {0, 0, 0, 3, 7, 7}, {3, 7, 7}, new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0]}, {new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], {-3, -3, -3}, new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0]}, {new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], {-3, -3, -3}, new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0]}, {new byte[0], new byte[0], new byte[0], new byte[0], {0, 0, -2, -1, 0, 0}, new byte[0], new byte[0], new byte[0], {-3, -3, -3}, new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0]}, {new byte[0], new byte[0], new byte[0], new byte[0], {0, 0, -1, 0, -1, 0, -1, 0, 0, 0, 0, 0}, new byte[0], new byte[0], new byte[0], {-3, -3, -3}, new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0]}, {new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0]}, new byte[0][], {new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0]}};
        this.animSequence = new byte[][]{{-1, 13, 14, 14, 15, -1}, {-1, -1, -1, -1, 13, 13, 14, 14, 14, 14, 15, 15}, {-1, -1, 0, 1, -1, -1}, {-1, 3, 3, -1, 4, 4, 5}, {-1, 0, 0, 1, 1, 2}, {4, 2, 2, 3}};
        // Twenty-seven groups of three-byte triples. From index 5 to 24 each group begins with {7,
        // 44, 64}, followed in turn by the triples of groups 0, 1, 2 and 3, cycling five times.
        this.animFrames = new byte[][][]{{{7, 57, 49}, {8, 47, 60}, {9, 66, 74}, {7, 57, 86}}, {{7, 49, 55}, {9, 61, 62}, {8, 50, 68}, {7, 49, 79}}, {{7, 48, 55}, {8, 46, 64}, {9, 55, 69}, {7, 42, 72}}, {{9, 44, 62}, {7, 44, 68}, {7, 48, 66}}, {{7, 44, 64}}, {{7, 44, 64}, {7, 57, 49}, {8, 47, 60}, {9, 66, 74}, {7, 57, 86}}, {{7, 44, 64}, {7, 49, 55}, {9, 61, 62}, {8, 50, 68}, {7, 49, 79}}, {{7, 44, 64}, {7, 48, 55}, {8, 46, 64}, {9, 55, 69}, {7, 42, 72}}, {{7, 44, 64}, {9, 44, 62}, {7, 44, 68}, {7, 48, 66}}, {{7, 44, 64}, {7, 57, 49}, {8, 47, 60}, {9, 66, 74}, {7, 57, 86}}, {{7, 44, 64}, {7, 49, 55}, {9, 61, 62}, {8, 50, 68}, {7, 49, 79}}, {{7, 44, 64}, {7, 48, 55}, {8, 46, 64}, {9, 55, 69}, {7, 42, 72}}, {{7, 44, 64}, {9, 44, 62}, {7, 44, 68}, {7, 48, 66}}, {{7, 44, 64}, {7, 57, 49}, {8, 47, 60}, {9, 66, 74}, {7, 57, 86}}, {{7, 44, 64}, {7, 49, 55}, {9, 61, 62}, {8, 50, 68}, {7, 49, 79}}, {{7, 44, 64}, {7, 48, 55}, {8, 46, 64}, {9, 55, 69}, {7, 42, 72}}, {{7, 44, 64}, {9, 44, 62}, {7, 44, 68}, {7, 48, 66}}, {{7, 44, 64}, {7, 57, 49}, {8, 47, 60}, {9, 66, 74}, {7, 57, 86}}, {{7, 44, 64}, {7, 49, 55}, {9, 61, 62}, {8, 50, 68}, {7, 49, 79}}, {{7, 44, 64}, {7, 48, 55}, {8, 46, 64}, {9, 55, 69}, {7, 42, 72}}, {{7, 44, 64}, {9, 44, 62}, {7, 44, 68}, {7, 48, 66}}, {{7, 44, 64}, {7, 57, 49}, {8, 47, 60}, {9, 66, 74}, {7, 57, 86}}, {{7, 44, 64}, {7, 49, 55}, {9, 61, 62}, {8, 50, 68}, {7, 49, 79}}, {{7, 44, 64}, {7, 48, 55}, {8, 46, 64}, {9, 55, 69}, {7, 42, 72}}, {{7, 44, 64}, {9, 44, 62}, {7, 44, 68}, {7, 48, 66}}, {{5, 44, 58}}, {{6, 37, 54}}};
        this.bubbleFrames = new byte[][][]{{{-2, 53, 43}}, {{-1, 55, 43}, {-2, 80, 63}}, {{1, 55, 46}, {-2, 48, 64}, {-1, 81, 64}}, {{2, 51, 34}, {-1, 49, 65}, {1, 81, 66}}, {{3, 52, 24}, {1, 48, 66}, {2, 79, 53}}, {{3, 52, 24}, {1, 48, 66}, {2, 79, 53}}, {{3, 80, 43}, {2, 47, 53}, {-2, 64, 55}}, {{3, 47, 45}, {-1, 65, 56}}};
        this.pulseTable = new byte[]{2, 4, 5, 4, 5, 4};
        this.attachOffsets = new byte[][][]{{{0, 0}, {25, -5}, {25, -5}, {0, 0}, {14, -19}, {14, -19}, {37, -24}}, {{0, 0}, {18, -6}, {18, -6}, {11, -7}, {11, -7}, {38, -15}}};
        // Rows are four to six bytes long and use -1 in some positions, so readers must check each
        // row's own length.
        this.levelIndex = new byte[][]{{1, 2, 3, -1}, {1, 2, 3, 4}, {1, 2, 3, 4}, {1, 2, -1, -1}, {1, 2, 3, -1}, {1, 2, 3, -1, 5}, {1, 2, 4, -1}, {2, 2, 3, -1, -1}, {2, 2, 4, -1, 6}, {2, 2, 4, -1}, {3, 2, 3, -1, 6}, {3, 2, 3, 4, 6, 8}, {3, 2, 3, -1}, {4, 2, 3, 4, 5}, {4, 2, 3, 4}, {4, 2, 3, 4, 6, 8}};
        this.sheetSizes = new byte[][]{{5, 12, 11}, {10, 10, 10}, {6, 9, 9}, {3, 8, 0}};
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
        this.stepOffsets = new byte[]{8, 3, 2};
        this.shots = new int[2][][];
        this.shotCounts = new int[2];
        this.random = new Random();
        this.playerOffsetX = -21;
        this.spacing = 36;
        this.playerAnchor = 40;
        this.targetValues = new int[]{1, 2, 3, 1};
        this.collisionResult = new int[]{0, 0};
        this.backgroundColors = new int[]{6987676, 9015457, 11660509, 0};
        this.releaseOrder = new byte[]{2, 0, 3, 1};
        this.waveTable = new byte[]{0, 0, 4, -4, 2, -2, 1, -1};
        this.rawBytes = new byte[]{12, 16, 16, 34, 34, 34, 50, 50, 50, 58, 58, 58};
        this.soundSetting = 1;
        // Must be assigned before the getImageOffset and getImage calls below, which go through this
        // field; loadRecord does not use it, so running loadRecord after this assignment is safe
        // either way.
        this.renderer = renderer;
        // Runs before any image is loaded, so maxStage, selectionMode and bestStage already hold
        // saved values, or their -2/0/-2 defaults if nothing was stored or reading failed.
        loadRecord();
        this.titleImage = this.renderer.getImage(this.renderer.getImageOffset(3));
        this.iconImage = this.renderer.getImage(this.renderer.getImageOffset(2));
        this.introImages = new Image[2];
        // Only slot 0 is filled here; slot 1 stays null. State 19 in render() passes slot 0 to
        // renderer.drawLogoAnimation.
        this.introImages[0] = loadImage("/0.txt");
    }

    /**
     * Sets timer back to the constructor's 25 and armor to 0; lives and the other counters are
     * left alone.
     */
    public void resetTimer() {
        this.health = 25;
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
     * Dispatches on gameState. States 3 and 14, and any value not listed, draw nothing. States 5, 7
     * and 16 call this object's paint() rather than renderer.drawStageSelect(), which state 6 uses.
     */
    public void render() {
        switch (this.gameState) {
            case 1:
                resetState();
                break;
            case 2:
                this.renderer.fillBackground(0);
                // The two fillWorldRect calls share the same position arguments, viewWidth / 2 - 30 +
                // cameraX and viewHeight - 24 + cameraY. The first has a fixed width argument of
                // 60; the second uses actionTimers[0] * 6, so actionTimers[0] of 10 matches the full 60 and 5
                // gives 30. With viewWidth 240 and cameraX 0 the position is 90.
                this.renderer.fillWorldRect(0x72FFF0, this.viewWidth / 2 - 30 + this.cameraX, this.viewHeight - 24 + this.cameraY, 60, 1);
                this.renderer.fillWorldRect(0x7468BB, this.viewWidth / 2 - 30 + this.cameraX, this.viewHeight - 24 + this.cameraY, this.actionTimers[0] * 6, 1);
                break;
            case 4:
                drawMenu();
                break;
            case 5:
            case 7:
            case 16:
                paint();
                break;
            case 6:
                this.renderer.drawStageSelect();
                break;
            case 8:
                this.renderer.drawPauseMenu();
                break;
            case 9:
                this.renderer.drawModeLockedMessage();
                break;
            case 10:
                this.renderer.drawSoundMenu();
                break;
            case 11:
                this.renderer.drawHelpScreen();
                break;
            case 12:
                this.renderer.drawAboutScreen();
                break;
            case 13:
                this.renderer.drawNewProductScreen();
                break;
            case 15:
                this.renderer.drawContinueMenu();
                break;
            case 17:
                this.renderer.drawLevelNameScreen();
                break;
            case 18:
                this.renderer.drawEndingScreen();
                break;
            case 19:
                // introImages is set in the constructor, but the check guards against another
                // caller clearing it before state 19 is drawn.
                if (null != this.introImages) {
                    this.renderer.drawLogoAnimation(this.introImages[0]);
                }
                break;
            case 20:
                this.renderer.drawMissionScreen();
                break;
        }
    }

    /**
     * Loads the two intro frames from tiles 0 and 1 on first use only, then reuses them. The frames
     * are handed to renderer.drawSplashScreen only while gameState is 1. When called from render()
     * that is always true; from any other state the call just preloads them.
     */
    public void resetState() {
        if (null == this.introFrames) {
            this.introFrames = new Image[2];
            this.introFrames[0] = this.renderer.getImage(this.renderer.getImageOffset(0));
            this.introFrames[1] = this.renderer.getImage(this.renderer.getImageOffset(1));
        }
        if (this.gameState == 1) {
            this.renderer.drawSplashScreen(this.introFrames, 0);
        }
    }

    /**
     * Loads /menu.png on first use and draws it on every call. If loading throws IOException,
     * menuImage stays null, so the load is tried again on the next call, and loadFrames is given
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
        this.renderer.drawMainMenu(this.menuImage);
    }

    /**
     * Treats rows as 16-pixel bands and accepts rows from one above the band holding cameraY down
     * to the band holding cameraY + viewHeight + image height. Integer division truncates toward
     * zero. Example: cameraY 40, viewHeight 160 and an image 32 high give a lower bound of 40/16 -
     * 1 = 1 and an upper bound of 232/16 = 14, so rows 1 to 14 return true. The image's height
     * widens the lower edge so a tall image starting below the view is still counted.
     */
    public boolean isRowVisible(int row, Image image) {
        if (row >= cameraY / 16 - 1 && row <= (cameraY + viewHeight + image.getHeight()) / 16) {
            return true;
        }
        return false;
    }
}
