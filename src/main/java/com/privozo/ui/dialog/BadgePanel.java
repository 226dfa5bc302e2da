/*
 * Shows a panel from icon 58 centred on the screen, with an OK button from icon 73. A tap on the
 * button plays a sound and adds a FrameEffect to the owning panel. Any pointer release, on the
 * button or elsewhere, dispatches action 1013 through that panel's handler. The badges shown
 * depend on two static flags, so every instance displays the same badges.
 */
package com.privozo.ui.dialog;

import com.privozo.data.ResourceCache;
import com.privozo.game.BaseScene;
import com.privozo.ui.Widget;
import com.privozo.ui.special.FrameEffect;
import com.privozo.util.DataUtil;
import com.privozo.util.DrawUtil;
import com.privozo.util.Painter;

/**
 * Centred panel with an OK button and, when a flag is set, one of two badge icons. Any release
 * reports action 1013.
 */
public final class BadgePanel extends Widget {
	/**
	 * These flags are static and shared by every instance. init clears both, so set them after
	 * init.
	 */
	public static boolean showBadge = false;
	public static boolean showAltBadge = false;
    
    @Override
    public final void init() {
    	showAltBadge = false;
    	showBadge = false;
        final short[] pose = ResourceCache.getIndexPose(58);
        // Centres the panel. For example, screen width 480 and pose width 300 give x = 90.
        posX = (getScreenWidth() - pose[2]) / 2;
        posY = (getScreenHeight() - pose[3]) / 2;
        // The widget bounds take the image size, so the panel is exactly as large as icon 58.
        width = pose[2];
        height = pose[3];
    }

	@Override
	public final void paint(final Painter painter) {
        this.paintAt(painter, this.posX, this.posY);
    }

	@Override
	public final void paintAt(final Painter painter, final int x, final int y) {
		DrawUtil.drawIconAt(painter, 58, x, y);
		// The button offset (211, 178) must match the hit box in onTap.
		DrawUtil.drawIconAt(painter, 73, x + 211, y + 178);
        if (showBadge) {
        	DrawUtil.drawIconAt(painter, 97, x + 60, y + 34);
        }
        // Both badges draw at the same spot. If both flags are set, icon 98 covers icon 97.
        if (showAltBadge) {
        	DrawUtil.drawIconAt(painter, 98, x + 60, y + 34);
        }
    }
    
	@Override
	public final boolean onPointerReleased(final int x, final int y) {
        // Any release sends command 1013 to the controller with this widget, whatever the
        // position.
        panel.dealHandler.dispatch(1013, this);
        return true;
    }
    
	@Override
	public final boolean onTap(final int cursorX, final int cursorY) {
        // The hit box has icon 73's width and height at the button offset, and the cursor counts
        // as a 2 by 2 box.
        final short[] pose = ResourceCache.getIndexPose(73);
        if (DataUtil.overlaps(cursorX, cursorY, 2, 2, this.posX + 211, this.posY + 178, pose[2], pose[3])) {
        	// The sound plays on every hit, including hits where no effect is added.
        	BaseScene.playSound(116);
            // An effect is added only when the panel has no dialog open, so taps while an effect
            // is open produce just the sound.
            if (!panel.hasDialogs()) {
                final FrameEffect effect = new FrameEffect(cursorX, cursorY, this.posX + 211, this.posY + 178, 73, this);
                panel.addDialog(effect);
            }
        }
        // Returns true even on a miss, so the tap is always consumed.
        return true;
    }
}
