/*
 * Implementing classes gain only the Listener type and take on no obligations.
 */
package com.privozo.data.action;

public interface Listener {
    // 该接口为空，仅作为类型标记
}
