/*
 * Hilt component for the activity-retained scope, created with a parent singleton component.
 * Activity component builders it returns carry both itself and that singleton component. Each
 * instance memoizes one retained-lifecycle object, so every caller of getActivityRetainedLifecycle
 * on it sees the same lifecycle.
 */
package app.di;

import A.h0_2;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.internal.DoubleCheck;
import dagger.internal.Provider;

public final class ActivityRetainedComponentImpl extends ActivityRetainedComponentBase {
  public final ActivityRetainedComponentImpl selfComponent = this;

  public final Provider activityRetainedLifecycleProvider;

  public final SingletonComponentImpl singletonComponent;

  public ActivityRetainedComponentImpl(SingletonComponentImpl singletonComponent) {
    this.singletonComponent = singletonComponent;
    // DoubleCheck makes the first get() create the lifecycle and every later get() return that
    // same object.
    this.activityRetainedLifecycleProvider = DoubleCheck.provider(new ActivityRetainedLifecycleProvider());
  }

  @Override
  public ActivityComponentBuilder activityComponentBuilder() {
    return new h0_2(19, singletonComponent, selfComponent);
  }

  @Override
  public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
    return (ActivityRetainedLifecycle) activityRetainedLifecycleProvider.get();
  }
}
