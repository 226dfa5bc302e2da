/*
 * Declares an empty class with no fields or methods.
 */
package com.privozo.ui.placeholder;

public final class Placeholder {
}
