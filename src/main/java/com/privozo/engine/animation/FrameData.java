/*
 * Holds the tables AnimationPlayer reads: sequence start/end pairs, four-value frame records,
 * entry ranges, four-value sprite entries and source rectangles, each in short or byte form. The
 * protected constructor limits creation to this package and subclasses.
 */
package com.privozo.engine.animation;

public final class FrameData
{
    public short[] frameRanges;
    public short[] timingA;
    public short[] timingB;
    public short[] offsets;
    public byte[]  extraBytes;
    public short[] animIndex;
    public short[] frameRecords;
    public byte[]  frameRecordsBytes;
    public byte[]  spriteBytes;
    public short[] spriteShorts;
    public short[] sourceShorts;
    public byte[]  sourceBytes;
    public short[] paletteA;
    public short[] paletteB;
    public short   dataKey       = 0;
    public short   variantId     = 0;
    public boolean looping       = false;
    public short   startFrame    = 0;
    
    boolean        usesAttributes = true;
    
    protected FrameData()
    {}
}
