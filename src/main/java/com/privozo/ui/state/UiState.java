/*
 * Abstract contract for asking whether a state is finished, failed or running.
 */
package com.privozo.ui.state;

public abstract class UiState {
    public abstract boolean isFinished();

    public abstract boolean isFailed();

    public abstract boolean isRunning();
}
