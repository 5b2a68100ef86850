/*
 * Keeps the shared MainModule.isActivityVisible flag in step with the lifecycle of whatever owner
 * this observer is registered with. Create, start and resume set the flag true; pause and stop set
 * it false.
 */
package com.fenvavex.app.Module;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class AppLifecycle implements LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onAppCreated(){
        MainModule.isActivityVisible = true;
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppStarted(){
        MainModule.isActivityVisible = true;
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onAppResumed(){
        MainModule.isActivityVisible = true;
    }
    /**
     * ON_DESTROY has no handler, so after stop the flag simply stays false.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onAppPaused(){
        MainModule.isActivityVisible = false;
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppStopped(){
        MainModule.isActivityVisible = false;
    }

}
