package com.alibaba.adi.collie.ui.main.action;

/**
 * An action produced by a touch or a click, run once the lock screen lets it.
 */
public interface IAction {

    /**
     * Takes no arguments; anything an action needs is captured when it is built.
     */
    void run();
}
