/*
 * Spawns a timed map object from a row of table 23, gives it an animation behavior, moves it
 * sideways once per tick and draws it relative to the view until its timer runs out. spawn must
 * run first, because draw, advance, getWidth and getHeight all call the behavior it creates. Slot
 * arrays are shared with buffer. After buffer receives new arrays, syncFromBuffer picks them up
 * and loadBehavior rebuilds the behavior from the animation id in slot 5. Table rows are read by
 * the id in slot 4 on every tick rather than cached.
 */
package com.privozo.data;

import com.privozo.engine.AnimatedSprite;
import com.privozo.engine.MapRenderer;
import com.privozo.engine.BaseSprite;
import com.privozo.engine.animation.AnimationPlayer;
import com.privozo.engine.animation.FrameData;
import com.privozo.game.BaseScene;
import com.privozo.util.DataUtil;
import com.privozo.util.Painter;

import java.util.Vector;

/**
 * Map object whose state lives in fixed slots: bytes[0] is the direction; shorts 0 and 1 hold
 * world x and y, 2 the remaining ticks, 4 the table row id, 5 the animation id, 6 a value copied
 * from the row, and 3 is set to -1 on spawn.
 */
public final class Projectile {
	/**
	 * These counts size the arrays of each unit built after they are set. Short slots 0 to 6 are
	 * written, so shortSize must stay at least 7.
	 */
	public static byte byteSize=2;
	public static byte shortSize=8;
	public static byte intSize=2;
	/**
	 * Stays null until spawn or loadBehavior runs.
	 */
	public BaseSprite behavior=null;
	/**
	 * Array lengths come from the static sizes at construction time, so changing those sizes
	 * affects only units created afterwards.
	 */
	public byte[] bytes=new byte[byteSize];
	public short[] shorts=new short[shortSize];
	public int[] ints=new int[intSize];
	public Vector items=new Vector();
	public BuffState buffer=new BuffState();
	/**
	 * The buffer shares these arrays, so writes through either side are seen by the other until
	 * one of them is given new arrays.
	 */
	public Projectile(){
		buffer.bytes=bytes;
		buffer.ints=ints;
		buffer.shorts=shorts;
	}
    /**
     * Re-points this unit at whatever arrays the buffer now holds; required after the buffer's
     * arrays have been replaced.
     */
    public final void syncFromBuffer(){
        this.bytes=this.buffer.bytes;
        this.ints=this.buffer.ints;
        this.shorts=this.buffer.shorts;
    }
    /**
     * Starts the unit from row id of table 23 at (x, y). Only directions 0 and 1 set a position;
     * any other value leaves slots 0 and 1 unchanged.
     */
    public final void spawn(int x, int y, byte direction, short id){
        // id indexes the rows directly, so an id outside the table throws before any slot is
        // written.
        short[] row = ResourceCache.getFirstCls(23).shortRows[id];
        short animId = row[0];
        // A first entry of -1 means the animation is a SpriteSheet, anything else means FrameData;
        // the cast must match or it throws.
        if (ResourceCache.getShortRow(animId, 0)[0] == -1)
        {
            this.behavior =new AnimatedSprite((StageData) ResourceCache.getAnim(animId));
        }
        else
        {
            this.behavior =new AnimationPlayer((FrameData) ResourceCache.getAnim(animId));
        }
        this.behavior.attach(this, (short) -1);
        // Direction goes both into this unit and into the behavior's state byte 7, so both must be
        // written together.
        DataUtil.setByteAt(this.bytes, 0, direction);
        DataUtil.setByteAt(this.behavior.stateBytes, 7, direction);
        DataUtil.setShortAt(this.shorts, 4, id);
        DataUtil.setShortAt(this.shorts, 5, animId);
        // Slot 6 is only filled here; neither draw nor advance reads it.
        DataUtil.setShortAt(this.shorts, 6, row[12]);
        DataUtil.setShortAt(this.shorts, 3, (short) -1);
        if (direction == 1)
        {
            // Direction 1 offsets the spawn point by columns 2 and 3; direction 0 uses columns 4
            // and 5.
            DataUtil.setShortAt(this.shorts, 0, (short) (row[2]+x));
            DataUtil.setShortAt(this.shorts, 1, (short) (row[3]+y));
        }
        else if (direction == 0)
        {
            DataUtil.setShortAt(this.shorts, 0, (short) (row[4]+x));
            DataUtil.setShortAt(this.shorts, 1, (short) (row[5]+y));
        }
        // Lifetime in ticks; e.g. a value of 3 gives three advance calls before the unit stops
        // drawing and moving.
        DataUtil.setShortAt(this.shorts, 2, row[7]);
        // Zero or negative means the row triggers no scene command.
        if (row[15] > 0)
        {
            // Column 15 is passed unchanged to playSound as the sound id.
            BaseScene.playSound(row[15]);
        }
        return;
    }
	/**
	 * Draws at the world position shifted by the view origin. For example, world x 500 with view x
	 * 320 draws at screen x 180.
	 */
	public final void draw(Painter painter)
    {
        // A unit whose timer has reached 0 is not drawn.
        if(DataUtil.getShortAt(this.shorts, 2) > 0)
        {
            // 0 draws with the animation's default orientation and 1 mirrors it.
            int flip = 0;
            short[] row;
            // Only facings 0 and 1 can be mirrored; the sprite is flipped when the facing differs
            // from the default stored in row 1 of the animation.
            if(this.behavior.getFacing() == 1 || this.behavior.getFacing() == 0)
            {
                // The row is null-checked, so an animation without a row 1 never flips.
                row = ResourceCache.getShortRow(DataUtil.getShortAt(this.shorts, 5), 1);
                if(row != null && this.behavior.getFacing() != row[0])
                {
                    flip = 1;
                }
            }
            // Screen position is world position minus the view origin.
            this.behavior.drawAt(painter, DataUtil.getShortAt(this.shorts, 0) - MapRenderer.getViewX(), 
            DataUtil.getShortAt(this.shorts, 1) - MapRenderer.getViewY(), 
            (byte)flip);
        }
        return;
    }
    /**
     * Rebuilds only the behavior from the animation id in slot 5; position, timer and direction
     * stay as stored.
     */
    public final void loadBehavior(){
        // Chooses between the two behavior types exactly as spawn does, so both paths give the
        // same kind of behavior for an id.
        short animId = DataUtil.getShortAt(this.shorts, 5);
        if (ResourceCache.getShortRow(animId, 0)[0] == -1)
        {
            this.behavior = new AnimatedSprite((StageData) ResourceCache.getAnim(animId));
        }
        else
        {
            this.behavior = new AnimationPlayer((FrameData) ResourceCache.getAnim(animId));
        }
        this.behavior.attach(this, (short) -1);
        return;
    }
    /**
     * Requires behavior to be set by spawn or loadBehavior first.
     */
    public final int getWidth(){
        // BaseSprite returns 0 here, so the size comes from whichever behavior type spawn chose.
        return this.behavior.getAnchorX();
    }
    public final int getHeight(){
        return this.behavior.getAnchorY();
    }
    /**
     * One tick: moves horizontally by column 6 of the row and counts the timer down, doing nothing
     * once it is 0.
     */
    public final void advance(){
        short remaining = DataUtil.getShortAt(this.shorts, 2);
        if (remaining > 0)
        {
            // The row is looked up again every tick from slot 4, so changing slot 4 changes the
            // speed of a live unit.
            short[] row = ResourceCache.getFirstCls(23).shortRows[DataUtil.getShortAt(this.shorts, 4)];
            short posX = DataUtil.getShortAt(this.shorts, 0);
            // Direction 0 moves right and 1 moves left; any other direction keeps x unchanged
            // while the timer still runs.
            switch(DataUtil.getByteAt(this.bytes, 0))
            {
                case 0:
                {
                    // The compound assignment narrows back to short. For example, x 100 with
                    // column 6 equal to 4 gives 104 for direction 0 and 96 for direction 1.
                    posX += row[6];
                    break;
                }
                case 1:
                {
                    posX -= row[6];
                    break;
                }
                default:
                {
                    break;
                }
            }
            DataUtil.setShortAt(this.shorts, 0, posX);
            // A timer of 1 becomes 0 here, and after that both draw and advance skip the unit.
            DataUtil.setShortAt(this.shorts, 2, (short) (remaining - 1));
            // The animation steps only while the timer runs, so it freezes on the tick the timer
            // reaches 0.
            this.behavior.advance();
        }
        return;
    }
    
}
