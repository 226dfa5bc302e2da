/*
 * Builds a one-page dialogue box along the bottom of the screen from a spec string. The first
 * character chooses whether a portrait sprite is shown and its byte-7 state, characters 1–2 give
 * the sprite number, and the rest is the text. draw runs a slide-in: animStep counts 0 to 6, jumps
 * to 10, slides the sprite in over steps 11 to 15 and then holds at 25, where text and sprite are
 * drawn. advancePage works only in that held state and reports when no page is left.
 */
package com.privozo.ui.text;

import com.privozo.data.Resource;
import com.privozo.data.ResourceCache;
import com.privozo.data.StageData;
import com.privozo.engine.AnimatedSprite;
import com.privozo.engine.BaseSprite;
import com.privozo.game.GameCore;
import com.privozo.util.DataUtil;
import com.privozo.util.DrawUtil;
import com.privozo.util.Painter;

import java.util.Vector;

public final class MessageBox {
	
    public Vector pages;
    public TextPager currentPanel;
    public BaseSprite[] panelSprites;
    public BaseSprite currentSprite;
    public byte flag;
    public short[] textRect;
    public short[] pageRect;
    public short pageWidth;
    public short pageHeight;
    public int boxHeight;
    public byte pageIndex;
    public short animStep;
    public Object owner;
    public Resource[] pageData;
    public Resource pageSource;
    public int boxX;
    public int boxY;
    public int boxWidth;
    
	public MessageBox(String spec) {
        this.pages = new Vector();
        this.currentPanel = null;
        // One page is built below, so one sprite slot.
        this.panelSprites = new BaseSprite[1];
        this.currentSprite = null;
        this.flag = 0;
        this.textRect = null;
        this.pageRect = null;
        this.pageWidth = 0;
        this.pageHeight = 0;
        this.boxHeight = 0;
        this.pageIndex = 0;
        this.animStep = 0;
        this.owner = null;
        this.pageData = null;
        this.pageSource = null;
        
        // The spec needs at least three characters, because substring(3) below reads from index 3.
        // With a leading 1 or 2, characters 1–2 must be digits for parseInt.
        if (spec.charAt(0) == '1' || spec.charAt(0) == '2') {
            int spriteNumber = Integer.parseInt(spec.substring(1, 3));
            // For example, "205Hello" gives spriteNumber = 5, animation 55, byte 7 set to 0, and the text
            // "Hello".
            AnimatedSprite sprite = new AnimatedSprite((StageData)ResourceCache.getAnim(spriteNumber + 50));
            sprite.attach(null, (short)-1);
            if (spec.charAt(0) == '2') {
            	DataUtil.setByteAt(sprite.stateBytes, 7, (byte)0);
            }
            else {
                DataUtil.setByteAt(sprite.stateBytes, 7, (byte)1);
            }
            this.panelSprites[0] = sprite;
        }
        else {
            // Any other first character leaves panelSprites[0] null, so no sprite is shown, but
            // the text still starts at index 3.
            spec.charAt(0);
        }

        this.boxX = 0;
        // The box is two text lines plus 20 px: with fontHeight 16 and screenHeight 320, boxY =
        // 268 and boxHeight = 52.
        this.boxY = GameCore.screenHeight - DataUtil.fontHeight * 2 - 20;
        this.boxWidth = GameCore.screenWidth;
        this.boxHeight = DataUtil.fontHeight * 2 + 20;
        TextPager pager = new TextPager();
        // The text area is inset 10 px on every side of the box.
        pager.setText(spec.substring(3), this.boxWidth - 20, this.boxHeight - 20);
        pager.setBounds(new short[] {(short)(this.boxX + 10), (short)(this.boxY + 10), (short)(this.boxWidth - 20), (short)(this.boxHeight - 20)});
        pager.mode = TextPager.MODE_PAGER;
        this.pages.addElement(pager);
        // The first page and its sprite are shown at once.
        this.currentPanel = pager;
        this.currentSprite = this.panelSprites[0];
    }

	public final void draw(final Painter painter) {
        DrawUtil.setClip(painter, this.boxX, this.boxY, this.boxWidth, this.boxHeight);
        if (this.animStep <= 6) {
            ++this.animStep;
        }
        else {
            // At step 7 this lifts animStep to 10, and the block below raises it to 11 in the same
            // call. The sprite then starts (15 - 11) * 5 = 20 px outside its final place.
            if (this.animStep < 10) {
                this.animStep += (short)(10 - this.animStep);
            }
            if (this.animStep >= 10 && this.animStep < 15) {
                ++this.animStep;
                if (this.currentSprite != null) {
                	// Facing 1 anchors the sprite at the left edge and slides it in from the left.
                	// Any other facing mirrors it from the right edge.
                	if (this.currentSprite.getFacing() == 1) {
                		this.currentSprite.drawAt(painter, this.currentSprite.getAnchorX() / 2 - (15 - this.animStep) * 5, this.boxY, this.currentSprite.getFacing());
                	}
                	else {
                		this.currentSprite.drawAt(painter, this.boxWidth - this.currentSprite.getAnchorX() / 2 + (15 - this.animStep) * 5, this.boxY, this.currentSprite.getFacing());
                	}
                    // At step 15 the slide offset is 0. Setting 25 here lets the check below draw
                    // the text in this same call.
                    if (this.animStep == 15) {
                        this.animStep = 25;
                    }
                }
                else {
                    // With no sprite the slide is skipped and the box goes straight to its held
                    // state.
                    this.animStep = 25;
                }
            }
            if (this.animStep == 25) {
                if (this.currentPanel != null) {
                    this.currentPanel.draw(painter);
                }
                if (this.currentSprite != null) {
                	if (this.currentSprite.getFacing() == 1) {
                		this.currentSprite.drawAt(painter, this.currentSprite.getAnchorX() / 2, this.boxY, this.currentSprite.getFacing());
                	}
                	else {
                		this.currentSprite.drawAt(painter, this.boxWidth - this.currentSprite.getAnchorX() / 2, this.boxY, this.currentSprite.getFacing());
                	}
                    this.currentSprite.advance();
                }
            }
        }
    }

	public final boolean isLastPageDone() {
        // The size check runs first. Once advancePage has removed the last page (size 0,
        // currentPanel null), this returns false without reading currentPanel.
        if (this.pages.size() == 1 && this.currentPanel.isAtEnd()) {
            return true;
        }
        return false;
    }

	public final boolean advancePage() {
        // The page is removed only when nextPage returns true. A return of true from advancePage
        // means no page remains.
        if (this.animStep == 25 && this.currentPanel != null && this.currentPanel.nextPage()) {
        	pages.removeElementAt(0);
            ++pageIndex;
            if (pages.size() > 0) {
                animStep = 0;
                currentPanel = (TextPager)pages.elementAt(0);
                currentSprite = panelSprites[pageIndex];
            }
            else {
                currentPanel = null;
            }
            if (currentPanel == null) {
                return true;
            }
        }
        return false;
    }
}
