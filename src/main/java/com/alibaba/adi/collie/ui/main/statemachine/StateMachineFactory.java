/*
 * Supplies a single lazily created factory that turns a state machine id into a new
 * AbsStateMachine subclass bound to the given context and transition callback.
 */
package com.alibaba.adi.collie.ui.main.statemachine;

public class StateMachineFactory {

    public static StateMachineFactory sInstance;
    private StateMachineFactory() {}
    public static StateMachineFactory getInstance() {
        // The instance is created on the first call and the same object is returned after that.
        if (sInstance == null)
            sInstance = new StateMachineFactory();
        return sInstance;
    }

    public AbsStateMachine createProcessor(AbsStateMachine.StateMachineContext context, int id, AbsStateMachine.IStateTransitionCallback stateTransitionCallback) {
        AbsStateMachine processor = null;
        switch (id) {
            case AbsStateMachine.ID_PROCESSOR_NORMAL_AND_TOOLBOX:
                processor = new StateMachineNormalAndToolBox(context, stateTransitionCallback);
                break;

            case AbsStateMachine.ID_PROCESSOR_NORMAL_AND_LOCK:
                processor = new StateMachineNormalAndLock(context, stateTransitionCallback);
                break;
        }

        // Any id other than the two constants leaves processor null, so the caller gets null back.
        return processor;
    }
}
