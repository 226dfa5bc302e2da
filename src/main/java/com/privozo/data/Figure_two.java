/*
 * Empty subclass exposing ActionHelper under this type name, adding no members.
 */
package com.privozo.data;

import com.privozo.data.action.ActionHelper;

public class Figure_two extends ActionHelper {
}
