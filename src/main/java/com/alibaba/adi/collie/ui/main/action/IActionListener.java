package com.alibaba.adi.collie.ui.main.action;

/**
 * Action Listener interface.
 * When Android detects touch event and produces Action, it sends Action to through ActionListener
 * Implementations of ActionListener will perform actions.
 * Then the state of UI may change.
 */
public interface IActionListener {

    /**
     * When the touch event produces a concrete action for ActionListener to execute,
     * this method will be called.
     *
     * @param action the action to be executed.
     */
    void onAction(IAction action);
}
