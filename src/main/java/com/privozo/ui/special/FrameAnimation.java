/*
 * Plays a full-screen transition as a sequence of frame indices into pairs in frameSizes. start
 * picks one of two sequences and resets the index, and play or playQuick then each draw one frame
 * per call and advance. In fast mode a frame fills an overlay sized by its pair; otherwise it
 * draws a tiled image that loadImages must have built, or a solid fill when sound is off. play
 * dispatches the stored event as the index reaches the last entry, while playQuick only clears
 * state at the end.
 */
package com.privozo.ui.special;

import com.privozo.data.Resource;
import com.privozo.data.ResourceCache;
import com.privozo.game.GameCore;
import com.privozo.game.com.GameManager;
import com.privozo.util.DataManager;
import com.privozo.util.DrawUtil;
import com.privozo.util.Painter;

/**
 * FrameAnimation — 逐帧动画.
 *
 * 按帧序列逐帧绘制，play 到达末帧前一帧时派发事件.
 */
public final class FrameAnimation {
    /**
     * Holds start's mode argument as given. Cleared to 0 when the sequence ends.
     */
    private byte state;
    public int effectId;
    public byte frameIndex;
    public byte[] activeFrames;
    public Object argument;
    /** 各帧资源参数，两个一组 */
    public static int[] frameSizes;
    /**
     * Entries index pairs in frameSizes; the largest, 6 here and 12 in slowFrames, must stay below
     * frameSizes.length / 2, which is 13.
     */
    public byte[] fastFrames = new byte[]{0, 1, 1, 1, 1, 3, 4, 5, 5, 6};
    public byte[] slowFrames = new byte[]{12, 11, 6, 10, 9, 8, 7, 5, 5, 4, 3, 2, 1, 0};

    public FrameAnimation() {
        frameIndex = 0;
        effectId = 0;
        state = 0;
        argument = null;
        activeFrames = null;
    }

    /** 加载全部帧图片 */
    public static void loadImages() {
        if (GameManager.soundOn && !GameManager.fastMode) {
            // Images are built only with sound on and fast mode off, and that is the only case in
            // which drawFrame reads them.
            ResourceCache.tileImages = new Resource[frameSizes.length / 2];
            for (int i = 0; i < ResourceCache.tileImages.length; i++) {
                ResourceCache.tileImages[i] = DataManager.createImage(frameSizes[i * 2], frameSizes[i * 2 + 1]);
            }
        }
    }

    static {
        // Only the odd slots are assigned, so each pair's first value stays 0.
        frameSizes = new int[26];
        frameSizes[1] = 20;
        frameSizes[3] = 40;
        frameSizes[5] = 60;
        frameSizes[7] = 80;
        frameSizes[9] = 100;
        frameSizes[11] = 120;
        frameSizes[13] = 240;
        frameSizes[15] = 160;
        frameSizes[17] = 180;
        frameSizes[19] = 200;
        frameSizes[21] = 220;
        frameSizes[23] = 245;
        frameSizes[25] = 254;
    }

    /** 按当前帧参数绘制 */
    private void drawScaled(Painter g) {
        DrawUtil.fillOverlay(g,
            GameCore.lastWidth, GameCore.lastHeight,
            frameSizes[activeFrames[frameIndex] * 2], frameSizes[activeFrames[frameIndex] * 2 + 1]);
    }

    /** 绘制当前帧图片；未启用时只填充 */
    private void drawFrame(Painter g) {
        if (!GameManager.soundOn) {
            DrawUtil.setClipClamped(g, 0, 0, GameCore.lastWidth, GameCore.lastHeight, false);
            DrawUtil.fillSolidRect(g, GameCore.lastWidth, GameCore.lastHeight);
        } else {
            DrawUtil.drawTiled(g,
                ResourceCache.tileImages[activeFrames[frameIndex]], 0, 0,
                GameCore.lastWidth, GameCore.lastHeight, GameCore.lastWidth, GameCore.lastHeight);
        }
    }

    /**
     * 开启播放动画.
     *
     * @param id 结束时派发的事件编号
     * @param mode 为 1 时使用 fastFrames，否则使用 slowFrames
     */
    public final void start(int id, byte mode) {
        effectId = id;
        state = mode;
        if (mode == 1) {
            activeFrames = fastFrames;
        } else {
            activeFrames = slowFrames;
        }
        argument = null;
        frameIndex = 0;
    }

    /** 播放一帧，到达末帧前一帧时复位状态并派发事件 */
    public final void play(Painter g) {
        // Once the index passes the end, further calls draw nothing until start resets it.
        if (frameIndex >= activeFrames.length) {
            return;
        }
        if (GameManager.fastMode) {
            drawScaled(g);
        } else {
            drawFrame(g);
        }
        frameIndex++;
        // 无图片时只播放前几帧
        if (!GameManager.soundOn && frameIndex == 3) {
            frameIndex = (byte) (activeFrames.length - 1);
        }
        // The dispatch fires when the index reaches length - 1, e.g. on the ninth call for
        // fastFrames. The next call still draws the last entry but does not dispatch again.
        if (frameIndex == activeFrames.length - 1) {
            state = 0;
            GameManager.dispatchMessage(effectId, argument);
        }
    }

    public final byte getState() {
        return state;
    }

    /** 播放一帧但不派发事件 */
    public final void playQuick(Painter g) {
        if (frameIndex >= activeFrames.length) {
            return;
        }
        if (GameManager.fastMode) {
            drawScaled(g);
        } else {
            drawFrame(g);
        }
        frameIndex++;
        // 无图片时只播放前几帧
        if (!GameManager.soundOn && frameIndex == 3) {
            // Here the jump goes to length itself, which ends playback with no further frames
            // drawn.
            frameIndex = (byte) (activeFrames.length);
        }
        if (frameIndex == activeFrames.length) {
            state = 0;
        }
    }
}
