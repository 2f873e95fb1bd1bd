/*
 * Entry point installed in the service component. Hilt_SendchatMessagingService casts its
 * generated component to this interface and calls the single injection method from inject().
 */
package click.sendchat.agent.data.push;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = SendchatMessagingService.class
)
@GeneratedEntryPoint
@InstallIn(ServiceComponent.class)
public interface SendchatMessagingService_GeneratedInjector {
  void injectSendchatMessagingService(
      SendchatMessagingService sendchatMessagingService);
}
