/*
 * Dagger members injector that fills the two injected fields of SendchatMessagingService.
 * injectMembers() takes one value from each provider and assigns it through the static inject
 * methods. Those methods write the fields directly, so the fields cannot be private. The static
 * methods can also be used alone with values already in hand.
 */
package click.sendchat.agent.data.push;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import app.auth.DeviceTokenManager;

@DaggerGenerated
@QualifierMetadata
public final class SendchatMessagingService_MembersInjector implements MembersInjector<SendchatMessagingService> {
  private final Provider<DeviceTokenManager> deviceTokenRepositoryProvider;

  private final Provider<ChatNotifications> chatNotificationsProvider;

  public SendchatMessagingService_MembersInjector(
      Provider<DeviceTokenManager> deviceTokenRepositoryProvider,
      Provider<ChatNotifications> chatNotificationsProvider) {
    this.deviceTokenRepositoryProvider = deviceTokenRepositoryProvider;
    this.chatNotificationsProvider = chatNotificationsProvider;
  }

  public static MembersInjector<SendchatMessagingService> create(
      Provider<DeviceTokenManager> deviceTokenRepositoryProvider,
      Provider<ChatNotifications> chatNotificationsProvider) {
    return new SendchatMessagingService_MembersInjector(deviceTokenRepositoryProvider, chatNotificationsProvider);
  }

  @Override
  public void injectMembers(SendchatMessagingService instance) {
    // Token manager is set before notifications; both providers are queried on every
    // injectMembers() call.
    injectDeviceTokenRepository(instance, deviceTokenRepositoryProvider.get());
    injectChatNotifications(instance, chatNotificationsProvider.get());
  }

  /**
   * The annotation names the exact field written below; it keeps the repository name although the
   * type is DeviceTokenManager.
   */
  @InjectedFieldSignature("click.sendchat.agent.data.push.SendchatMessagingService.deviceTokenRepository")
  public static void injectDeviceTokenRepository(SendchatMessagingService instance,
      DeviceTokenManager deviceTokenRepository) {
    instance.deviceTokenRepository = deviceTokenRepository;
  }

  /**
   * Records the chatNotifications field written by this method, which assigns the given value
   * directly to the field.
   */
  @InjectedFieldSignature("click.sendchat.agent.data.push.SendchatMessagingService.chatNotifications")
  public static void injectChatNotifications(SendchatMessagingService instance,
      ChatNotifications chatNotifications) {
    instance.chatNotifications = chatNotifications;
  }
}
