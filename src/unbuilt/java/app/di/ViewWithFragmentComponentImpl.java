/*
 * Fragment-level component that keeps only its activity-level parent. It takes view-model
 * factories from that parent, so fragments use the same key set as their activity, and it makes a
 * new view builder on each request.
 */
package app.di;

import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public final class ViewWithFragmentComponentImpl extends FragmentComponentBase {
  public final ApplicationComponentImpl applicationComponentImpl;

  public ViewWithFragmentComponentImpl(SingletonComponentImpl singletonComponent,
      ActivityRetainedComponentImpl activityRetainedComponent,
      ApplicationComponentImpl applicationComponentImpl) {
    this.applicationComponentImpl = applicationComponentImpl;
  }

  @Override
  public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
    // Forwarding means every call also builds a new key map and view-model builder in the parent.
    return applicationComponentImpl.getHiltInternalFactoryFactory();
  }

  @Override
  public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
    return new ViewComponentBuilderImpl();
  }
}
