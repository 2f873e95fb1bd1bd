/*
 * Application-wide root Hilt component holding one provider field per binding. Most providers come
 * from C0_2.f(this, n) with a numeric index. A few are SingletonProvider(this, n) wrapped in
 * DoubleCheck, so each of those is created once on its first get(). Child components keep a
 * reference to this object and read its provider fields directly. The notification binding is
 * first created as an empty DelegateFactory and given its delegate later, so providers created in
 * between can already hold it.
 */
package app.di;

import androidx.fragment.app.C0_2;

import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Provider;

import java.util.Collections;
import java.util.Set;

public final class SingletonComponentImpl extends SingletonComponentBase {
  public final ApplicationContextModule applicationContextModule;

  public final SingletonComponentImpl selfComponent = this;

  public final Provider appContextProvider;

  public final Provider resourcesProvider;

  public final Provider sharedPrefsProvider;

  public final Provider networkProvider;

  public final Provider apiProvider;

  public final Provider databaseProvider;

  public final Provider userRepositoryProvider;

  public final Provider lazyStoreProvider;

  public final Provider chatProvider;

  public final Provider dispatcherProvider;

  public final Provider scopeProvider;

  public final Provider clockProvider;

  public final Provider storageProvider;

  public final Provider executorProvider;

  public final DelegateFactory notificationProvider;

  public final Provider contextHolderProvider;

  public final Provider chatNotificationsProvider;

  public final Provider messengerProvider;

  public final Provider serviceProvider;

  public final Provider factoryProvider;

  public final Provider viewModelProvider;

  public final Provider storeProvider;

  public final Provider repositoryProvider;

  public final Provider settingsProvider;

  public final Provider loggerProvider;

  public final Provider loginCoordinatorProvider;

  public SingletonComponentImpl(ApplicationContextModule applicationContextModule) {
    this.applicationContextModule = applicationContextModule;
    this.appContextProvider = C0_2.f(this, 3);
    this.resourcesProvider = C0_2.f(this, 2);
    this.sharedPrefsProvider = C0_2.f(this, 4);
    this.networkProvider = C0_2.f(this, 7);
    this.apiProvider = C0_2.f(this, 8);
    this.databaseProvider = C0_2.f(this, 6);
    this.userRepositoryProvider = C0_2.f(this, 9);
    this.notificationProvider = new DelegateFactory<>();
    this.chatProvider = C0_2.f(this, 11);
    this.dispatcherProvider = C0_2.f(this, 12);
    this.lazyStoreProvider = C0_2.f(this, 10);
    this.storageProvider = C0_2.f(this, 14);
    this.scopeProvider = C0_2.f(this, 13);
    this.executorProvider = C0_2.f(this, 5);
    DelegateFactory.setDelegate(notificationProvider, DoubleCheck.provider(new SingletonProvider(this, 1)));
    // Clock, logger and login coordinator bypass C0_2.f; DoubleCheck makes each of them a single
    // instance built on its first get().
    this.clockProvider = DoubleCheck.provider(new SingletonProvider(this, 15));
    this.contextHolderProvider = C0_2.f(this, 0);
    this.chatNotificationsProvider = C0_2.f(this, 17);
    this.serviceProvider = C0_2.f(this, 16);
    this.messengerProvider = C0_2.f(this, 18);
    this.factoryProvider = C0_2.f(this, 20);
    this.viewModelProvider = C0_2.f(this, 19);
    this.storeProvider = C0_2.f(this, 21);
    this.repositoryProvider = C0_2.f(this, 22);
    this.settingsProvider = C0_2.f(this, 23);
    this.loggerProvider = DoubleCheck.provider(new SingletonProvider(this, 24));
    this.loginCoordinatorProvider = DoubleCheck.provider(new SingletonProvider(this, 25));
  }

  @Override
  public ActivityRetainedComponentBuilder retainedComponentBuilder() {
    // Every call returns a new retained-component builder tied to this component.
    return new G.v_2(selfComponent);
  }

  @Override
  public ServiceComponentBuilder serviceComponentBuilder() {
    // Every call returns a fresh mode-0 builder; service() must be called on it before build().
    return new ServiceComponentBuilderImpl(selfComponent);
  }

  @Override
  public Set getDisableFragmentGetContextFix() {
    // An empty set leaves Hilt's fragment getContext fix turned on.
    return Collections.EMPTY_SET;
  }
}
