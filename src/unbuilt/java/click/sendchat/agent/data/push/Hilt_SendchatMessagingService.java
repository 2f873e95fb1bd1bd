/*
 * Base class for the Firebase messaging service that performs Hilt field injection. onCreate()
 * injects before calling the Firebase service's own onCreate(), so injected fields are set before
 * that runs. The component manager is built lazily under a private lock. The injected flag keeps
 * injection to a single pass per instance.
 */
package click.sendchat.agent.data.push;

import com.google.firebase.messaging.FirebaseMessagingService;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_SendchatMessagingService extends FirebaseMessagingService implements GeneratedComponentManagerHolder {
  private volatile ServiceComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  /**
   * Guards inject(), so a second call does nothing.
   */
  private boolean injected = false;

  @Override
  public final ServiceComponentManager componentManager() {
    if (componentManager == null) {
      // Double-checked creation on a private lock object, with the volatile field making the built
      // manager visible to other threads.
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  public ServiceComponentManager createComponentManager() {
    return new ServiceComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  public void inject() {
    if (!injected) {
      injected = true;
      ((SendchatMessagingService_GeneratedInjector) generatedComponent()).injectSendchatMessagingService(UnsafeCasts.<SendchatMessagingService>unsafeCast(this));
    }
  }

  @Override
  public void onCreate() {
    // Injection must come before super.onCreate() so that fields are already assigned when the
    // parent runs.
    inject();
    super.onCreate();
  }
}
