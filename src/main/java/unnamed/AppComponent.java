/*
 * Wires the app's dependency graph from a Context, building each provider from the providers it
 * depends on plus shared clock, config and version singletons. Some providers are wrapped with
 * Providers.cached and others are created directly. The constructor follows dependency order, so
 * each field is assigned before a later provider receives it.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.Executor;

public final class AppComponent extends BaseComponent {
  public Provider<Context> context;

  public Provider eventSource;

  public Provider storageProvider;

  public Provider preferences;

  public Provider<Client> clientProvider;

  public Provider<Cache> cacheProvider;

  public Provider<RequestFactory> requestFactory;

  public Provider<Uploader> uploader;

  public Provider<Dispatcher> dispatcher;

  public Provider<Session> sessionProvider;
  public Provider<Reporter> reporter;
  /**
   * Set by the field initializer, which runs before the constructor body, so it is ready when the
   * uploader, dispatcher and session providers receive it.
   */
  public Provider<Executor> executor = Providers.cached(ExecutorProviderFactory.INSTANCE);

  public AppComponent(Context context, Config config) {
    // Fails fast on a null context before anything wraps it.
    Preconditions.checkNotNull(context, "instance cannot be null");
    this.context = new InstanceProvider(context);
    this.eventSource = new EventSourceProvider(this.context, EventClockProvider.INSTANCE, UptimeClockProvider.INSTANCE);
    this.storageProvider = Providers.cached(new StorageProviderFactory(this.context, eventSource));
    this.preferences = new PreferencesProvider(this.context, VersionProvider.INSTANCE);
    this.clientProvider = Providers.cached(new ClientProviderFactory(EventClockProvider.INSTANCE, UptimeClockProvider.INSTANCE, ConfigProvider.INSTANCE, preferences));
    this.cacheProvider = new CacheProviderFactory(EventClockProvider.INSTANCE);
    this.requestFactory = new RequestFactoryProvider(this.context, clientProvider, cacheProvider, UptimeClockProvider.INSTANCE);
    // clientProvider fills two argument positions here, as it also does for the dispatcher and
    // session providers.
    this.uploader = new UploaderProvider(executor, storageProvider, requestFactory, clientProvider, clientProvider);
    this.dispatcher = new DispatcherProvider(this.context, storageProvider, clientProvider, requestFactory, executor, clientProvider, EventClockProvider.INSTANCE);
    this.sessionProvider = new SessionProviderFactory(executor, clientProvider, requestFactory, clientProvider);
    this.reporter = Providers.cached(new ReporterProvider(EventClockProvider.INSTANCE, UptimeClockProvider.INSTANCE, uploader, dispatcher, sessionProvider));
  }
}
