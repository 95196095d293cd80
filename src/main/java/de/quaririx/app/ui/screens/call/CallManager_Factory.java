package de.quaririx.app.ui.screens.call;

import dagger.internal.Factory;

public final class CallManager_Factory implements Factory<CallManager> {
    @Override
    public CallManager get() { return newInstance(); }
    /**
     * One shared factory serves every caller, but get() still builds a new CallManager each time.
     */
    public static CallManager_Factory create() { return InstanceHolder.INSTANCE; }
    public static CallManager newInstance() { return new CallManager(); }
    private static final class InstanceHolder {
        static final CallManager_Factory INSTANCE = new CallManager_Factory();
    }
}
