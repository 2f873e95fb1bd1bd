/*
 * Dagger factory for FcmBootstrap that needs three dependencies: a DeviceTokenManager, a
 * SessionStore and ChatNotifications. get() resolves all three from their providers each time and
 * passes them to newInstance(), which calls the constructor in that order. create() just stores
 * the providers. No instance is cached here, so repeated get() calls produce separate objects.
 */
package click.sendchat.agent.data.push;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import session.SessionStore;

import javax.inject.Provider;

import app.auth.DeviceTokenManager;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class FcmBootstrap_Factory implements Factory<FcmBootstrap> {
  /**
   * Named for a token repository but typed DeviceTokenManager; the name is kept as declared.
   */
  private final Provider<DeviceTokenManager> deviceTokenRepositoryProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  /**
   * The ChatNotifications value comes from this provider, which may itself be backed by
   * ChatNotifications_Factory.
   */
  private final Provider<ChatNotifications> chatNotificationsProvider;

  public FcmBootstrap_Factory(Provider<DeviceTokenManager> deviceTokenRepositoryProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<ChatNotifications> chatNotificationsProvider) {
    this.deviceTokenRepositoryProvider = deviceTokenRepositoryProvider;
    this.sessionStoreProvider = sessionStoreProvider;
    this.chatNotificationsProvider = chatNotificationsProvider;
  }

  @Override
  public FcmBootstrap get() {
    // Providers are resolved in constructor-parameter order; reordering the constructor requires
    // changing this call to match.
    return newInstance(deviceTokenRepositoryProvider.get(), sessionStoreProvider.get(), chatNotificationsProvider.get());
  }

  public static FcmBootstrap_Factory create(
      Provider<DeviceTokenManager> deviceTokenRepositoryProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<ChatNotifications> chatNotificationsProvider) {
    return new FcmBootstrap_Factory(deviceTokenRepositoryProvider, sessionStoreProvider, chatNotificationsProvider);
  }

  /**
   * Static entry that skips the providers, for callers that already hold the three values.
   */
  public static FcmBootstrap newInstance(DeviceTokenManager deviceTokenRepository,
      SessionStore sessionStore, ChatNotifications chatNotifications) {
    return new FcmBootstrap(deviceTokenRepository, sessionStore, chatNotifications);
  }
}
