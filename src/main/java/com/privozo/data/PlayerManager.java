/*
 * Keeps a 67-slot table of player sprites loaded on demand by id, with current and previous
 * selections, and draws the current one at MyGame.touchX. The constructor loads units 0 and 10 and
 * selects unit 0; selectUnit and setPrevious take whatever the slot holds, which is null for an id
 * not yet loaded. updateTiming derives static spawn figures from a stored counter.
 */
package com.privozo.data;

import com.privozo.engine.AnimatedSprite;
import com.privozo.engine.BaseSprite;
import com.privozo.engine.animation.AnimationPlayer;
import com.privozo.engine.animation.FrameData;
import com.privozo.game.GameController;
import com.privozo.game.GameCore;
import com.privozo.game.MyGame;
import com.privozo.util.DataUtil;
import com.privozo.util.Painter;

public final class PlayerManager {
    public static int spawnCountA;
    public static int spawnCountB;
    public static int spawnLevel;

    public int selected;
    public BaseSprite current;
    public BaseSprite previous;
    public BaseSprite[] units;
    public Enemy monster;
    public int startX;
    public int offsetY;

    static {
        spawnCountA = 0;
        spawnCountB = 0;
        spawnLevel = 1;
    }

    public PlayerManager() {
        super();
        selected = 0;
        current = null;
        previous = null;
        units = null;
        monster = null;
        // startX is taken from the viewport height and used as the y coordinate in draw.
        startX = GameCore.viewportHeight;
        offsetY = -80;
        this.units = new BaseSprite[67];
        this.loadUnit(0);
        this.loadUnit(10);
        this.current = this.units[0];
    }

    public static void updateTiming() {
        // The counter rises first; e.g. 4 becomes 5, giving both spawn counts 7 and spawnLevel 10.
        GameController.store.ints[13]++;
        PlayerManager.spawnCountA = GameController.store.ints[13] + 2;
        PlayerManager.spawnCountB = GameController.store.ints[13] + 2;
        PlayerManager.spawnLevel = GameController.store.ints[13] << 1;
    }

    public final void loadUnit(int unitId) {
        // A repeated id keeps the existing sprite; ids must lie within 0 to 66.
        if (this.units[unitId] != null) {
            System.out.println("lplayer -" + unitId);
            return;
        }

        System.out.println("\u52a0\u8f7d\u7f8a -" + unitId);
        BaseSprite actor;
        if (ResourceCache.getFirstCls(0).shortRows[unitId][0] == -1) {
            actor = new AnimatedSprite((StageData) ResourceCache.getAnim(unitId));
        } else {
            actor = new AnimationPlayer((FrameData) ResourceCache.getAnim(unitId));
        }

        actor.setFacing((byte) 0);
        actor.attach(GameCore.getInstance().currentScreen, (short) 1);
        actor.setNextState((byte) 0);
        // The unit id is stored at index 1 of the sprite's state shorts.
        DataUtil.setShortAt(actor.stateShorts, 1, (short) unitId);
        this.units[unitId] = actor;
        // Refreshed on every load, so it stays null until unit 11 has been loaded.
        MyGame.timerSprite = this.units[11];
    }

    public final void draw(Painter painter) {
        int flip = 0;
        if (this.current.getFacing() == 1 || this.current.getFacing() == 0) {
            // Mirroring compares against the table row of id 0, whichever unit is current.
            short[] stateRow = ResourceCache.getShortRow(0, 1);
            if (stateRow != null && this.current.getFacing() != stateRow[0]) {
                flip = 1;
            }
        }

        this.current.drawAt(painter, MyGame.touchX, this.startX, (byte) flip);
    }

    public final void selectUnit(int unitId) {
        this.current = this.units[unitId];
    }

    public final void setPrevious(int unitId) {
        this.previous = this.units[unitId];
    }
}
