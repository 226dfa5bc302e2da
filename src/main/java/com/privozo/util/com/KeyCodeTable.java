/*
 * Abstract base: reset fills the table, and keyIndexOf looks a code up in it.
 */
package com.privozo.util.com;

/**
 * Table of a platform's key codes: keyIndexOf gives the key index of a code.
 */
public abstract class KeyCodeTable
{
	public abstract void reset();
	public abstract byte keyIndexOf(int code);
}
