/*
 * Activity-level Hilt component built from a singleton component and a retained component.
 * Fragment builders receive all three components, while view-model builders receive only the
 * singleton and retained ones. Hilt's default view-model factory is formed from a fixed set of ten
 * view-model keys plus a view-model component builder, and each call creates both anew, so nothing
 * here is cached between calls.
 */
package app.di;

import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.MapBuilder;

import java.util.Map;

public final class ApplicationComponentImpl extends ActivityComponentBase {
  public final ApplicationComponentImpl selfComponent = this;

  public final ActivityRetainedComponentImpl activityRetainedComponent;

  public final SingletonComponentImpl singletonComponent;

  public ApplicationComponentImpl(SingletonComponentImpl singletonComponent,
      ActivityRetainedComponentImpl activityRetainedComponent) {
    this.singletonComponent = singletonComponent;
    this.activityRetainedComponent = activityRetainedComponent;
  }

  @Override
  public FragmentComponentBuilder fragmentComponentBuilder() {
    // The builder's fields are filled directly instead of through setters; each fragment builder
    // gets the singleton, retained and this component, in that order.
    A1.z_2 builder = new A1.z_2();
    builder.d = singletonComponent;
    builder.e = activityRetainedComponent;
    builder.f = selfComponent;
    return builder;
  }

  @Override
  public ViewComponentBuilder viewComponentBuilder() {
    return new ViewComponentBuilderImpl();
  }

  @Override
  public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
    // A new key map and a new view-model builder are made on every call; the builder shares this
    // component's singleton and retained parents.
    return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelComponentBuilderImpl(singletonComponent, activityRetainedComponent));
  }

  @Override
  public ViewModelComponentBuilder getViewModelComponentBuilder() {
    return new ViewModelComponentBuilderImpl(singletonComponent, activityRetainedComponent);
  }

  @Override
  public Map getViewModelKeys() {
    // The capacity of 10 equals the ten entries put below. Keys are class names as strings, so
    // LazyClassKeyMap can match them without loading those classes; each value is TRUE.
    MapBuilder builder = MapBuilder.newMapBuilder(10);
    Boolean value = Boolean.TRUE;
    return LazyClassKeyMap.of(builder.put("B2.k", value).put("t2.o", value).put("u2.a0", value).put("w2.v", value)
        .put("x2.l", value).put("y2.r", value).put("c2.v", value).put("z2.D", value).put("A2.v", value)
        .put("C2.t", value).build());
  }
}
