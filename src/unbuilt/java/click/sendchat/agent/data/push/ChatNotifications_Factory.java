/*
 * Dagger factory that builds ChatNotifications from a context and a SettingsStore. Each is fetched
 * from its provider at the moment get() runs. create() only wraps the two providers. newInstance()
 * takes values already resolved and calls the constructor directly. The factory keeps no instance,
 * so each get() call constructs a new object.
 */
package click.sendchat.agent.data.push;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import session.SettingsStore;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class ChatNotifications_Factory implements Factory<ChatNotifications> {
  /**
   * The annotation marks this as an application context qualifier, so the provider yields that
   * context, not an activity's.
   */
  private final Provider<Context> contextProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  public ChatNotifications_Factory(Provider<Context> contextProvider,
      Provider<SettingsStore> settingsStoreProvider) {
    this.contextProvider = contextProvider;
    this.settingsStoreProvider = settingsStoreProvider;
  }

  @Override
  public ChatNotifications get() {
    // Both providers are queried on every call, context first, then settings.
    return newInstance(contextProvider.get(), settingsStoreProvider.get());
  }

  public static ChatNotifications_Factory create(Provider<Context> contextProvider,
      Provider<SettingsStore> settingsStoreProvider) {
    return new ChatNotifications_Factory(contextProvider, settingsStoreProvider);
  }

  public static ChatNotifications newInstance(Context context, SettingsStore settingsStore) {
    return new ChatNotifications(context, settingsStore);
  }
}
