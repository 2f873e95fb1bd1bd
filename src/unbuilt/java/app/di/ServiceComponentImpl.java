/*
 * Service-level Hilt component that injects the messaging service's two members from the singleton
 * component's providers. Each injection reads those providers at the time of the call, so the
 * service receives whatever instances they hand out then.
 */
package app.di;

import click.sendchat.agent.data.push.ChatNotifications;
import click.sendchat.agent.data.push.SendchatMessagingService;
import click.sendchat.agent.data.push.SendchatMessagingService_GeneratedInjector;
import click.sendchat.agent.data.push.SendchatMessagingService_MembersInjector;

import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.internal.GeneratedComponent;

import app.auth.DeviceTokenManager;

public final class ServiceComponentImpl implements SendchatMessagingService_GeneratedInjector, ServiceComponent, GeneratedComponent {
  public final SingletonComponentImpl singletonComponent;

  public ServiceComponentImpl(SingletonComponentImpl singletonComponent) {
    this.singletonComponent = singletonComponent;
  }

  @Override
  public void injectSendchatMessagingService(SendchatMessagingService sendchatMessagingService) {
    SingletonComponentImpl component = this.singletonComponent;
    // The device-token member is filled from userRepositoryProvider and cast to
    // DeviceTokenManager, so that provider's binding must produce that type.
    SendchatMessagingService_MembersInjector.injectDeviceTokenRepository(sendchatMessagingService, (DeviceTokenManager) component.userRepositoryProvider.get());
    SendchatMessagingService_MembersInjector.injectChatNotifications(sendchatMessagingService, (ChatNotifications) component.chatNotificationsProvider.get());
  }
}
