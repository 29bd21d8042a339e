/*
 * Wires a two-level dependency graph with Dagger's runtime classes. AppComponent holds
 * application-wide providers, and each UI component built from it adds presenters, adapters and
 * member injectors that fill the fields of fragments, activities, receivers, services, widgets and
 * the wallpaper. Control runs from AppComponent.builder().build(), which fills in default modules,
 * to the constructor, which wires the providers in dependency order. getComponent() then hands out
 * a fresh UiComponentBuilder, whose build() creates a UiComponentImpl. Each inject overload passes
 * its target to exactly one MembersInjector. The inner component reads the outer provider fields
 * directly, which is how app-level objects reach every screen.
 */
package com.solvino.hurry.utils.injection;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.gson.Gson;
import com.solvino.hurry.background.ActionReceiver;
import com.solvino.hurry.background.ActionReceiverInjector;
import com.solvino.hurry.background.NotificationReceiver;
import com.solvino.hurry.background.NotificationReceiverInjector;
import com.solvino.hurry.background.SingleNotificationReceiver;
import com.solvino.hurry.background.SingleNotificationReceiverInjector;
import com.solvino.hurry.background.StickyNotificationReceiver;
import com.solvino.hurry.background.StickyNotificationReceiverInjector;
import com.solvino.hurry.background.SyncService;
import com.solvino.hurry.background.SyncService_MembersInjector;
import com.solvino.hurry.dashclock.DashClockExtension;
import com.solvino.hurry.dashclock.DashClockExtension_MembersInjector;
import com.solvino.hurry.model.ProvideDataSourceFactory;
import com.solvino.hurry.model.ProvideDiscovererFactory;
import com.solvino.hurry.model.DataModule;
import com.solvino.hurry.model.annotation.Discoverer;
import com.solvino.hurry.model.annotation.EventImageLoader;
import com.solvino.hurry.model.annotation.EventImageLoaderFactory;
import com.solvino.hurry.model.source.BaseEventDao;
import com.solvino.hurry.model.sync.DataSource;
import com.solvino.hurry.model.sync.SyncManager;
import com.solvino.hurry.ui.AddPresenterFactory;
import com.solvino.hurry.ui.ActivityFactory;
import com.solvino.hurry.ui.CalendarPresenterFactory;
import com.solvino.hurry.ui.DiscoverExplorePresenterFactory;
import com.solvino.hurry.ui.DiscoverListPresenterFactory;
import com.solvino.hurry.ui.EventsPresenterFactory;
import com.solvino.hurry.ui.HandlerFactory;
import com.solvino.hurry.ui.LayoutInflaterFactory;
import com.solvino.hurry.ui.PhotoPresenterFactory;
import com.solvino.hurry.ui.DataSourceFactory;
import com.solvino.hurry.ui.UiModule;
import com.solvino.hurry.ui.AnimationTickerFactory;
import com.solvino.hurry.ui.add.AddContract;
import com.solvino.hurry.ui.add.AddFragment;
import com.solvino.hurry.ui.add.AddFragment_MembersInjector;
import com.solvino.hurry.ui.calendar.CalendarAdapter;
import com.solvino.hurry.ui.calendar.CalendarAdapterFactory;
import com.solvino.hurry.ui.calendar.CalendarFragment;
import com.solvino.hurry.ui.calendar.CalendarFragmentMembersInjector;
import com.solvino.hurry.ui.discover.explore.DiscoverAdapter;
import com.solvino.hurry.ui.discover.explore.DiscoverAdapterFactory;
import com.solvino.hurry.ui.discover.explore.DiscoverContract;
import com.solvino.hurry.ui.discover.explore.DiscoverFragment;
import com.solvino.hurry.ui.discover.explore.DiscoverFragmentMembersInjector;
import com.solvino.hurry.ui.discover.list.DiscoverListAdapter;
import com.solvino.hurry.ui.discover.list.DiscoverListAdapterFactory;
import com.solvino.hurry.ui.discover.list.DiscoverListContract;
import com.solvino.hurry.ui.discover.list.DiscoverListFragment;
import com.solvino.hurry.ui.discover.list.DiscoverListFragmentMembersInjector;
import com.solvino.hurry.ui.events.CalendarEventsContract;
import com.solvino.hurry.ui.events.EventsActivity;
import com.solvino.hurry.ui.events.EventsActivity_MembersInjector;
import com.solvino.hurry.ui.events.EventsAdapter;
import com.solvino.hurry.ui.events.EventsAdapter_Factory;
import com.solvino.hurry.ui.events.EventsFragment;
import com.solvino.hurry.ui.events.EventsFragmentContract;
import com.solvino.hurry.ui.events.EventsFragment_MembersInjector;
import com.solvino.hurry.ui.events.SelectedPhotoAdapter;
import com.solvino.hurry.ui.events.SelectedPhotoAdapter_Factory;
import com.solvino.hurry.ui.other.SettingsFragment_MembersInjector;
import com.solvino.hurry.ui.other.SettingsFragment;
import com.solvino.hurry.ui.photo.PhotoAdapter;
import com.solvino.hurry.ui.photo.PhotoAdapter_Factory;
import com.solvino.hurry.ui.photo.PhotoContract;
import com.solvino.hurry.ui.photo.PhotoFragment;
import com.solvino.hurry.ui.photo.PhotoFragment_MembersInjector;
import com.solvino.hurry.utils.AnimationTicker;
import com.solvino.hurry.utils.FileLogger;
import com.solvino.hurry.utils.PurchaseManager;
import com.solvino.hurry.utils.PurchaseManager_Factory;
import com.solvino.hurry.utils.animation.EventBus;
import com.solvino.hurry.wallpaper.ComponentMembersInjector;
import com.solvino.hurry.wallpaper.CountdownWallpaperService;
import com.solvino.hurry.widgets.ConfigurationActivityMembersInjector;
import com.solvino.hurry.widgets.EventsConfigAdapterFactory;
import com.solvino.hurry.widgets.EventWidget;
import com.solvino.hurry.widgets.EventWidgetMembersInjector;
import com.solvino.hurry.widgets.WidgetCollectionFactory;
import com.solvino.hurry.widgets.WidgetCollectionInjector;
import com.solvino.hurry.widgets.WidgetConfigurationActivity;
import com.solvino.hurry.widgets.WidgetListConfigurationActivity;
import com.solvino.hurry.widgets.WidgetListConfigurationActivityInjector;
import com.solvino.hurry.widgets.WidgetUpdateReceiver;
import com.solvino.hurry.widgets.WidgetUpdateReceiverInjector;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import java.util.Random;

import javax.inject.Provider;

/**
 * Application-level graph. Every provider is created once, in the constructor, and the UI
 * components built from getComponent() read these same fields, so whatever these providers hold is
 * shared by every UI component.
 */
public final class AppComponent implements ComponentProvider {
  /**
   * A plain Factory rather than a DoubleCheck wrapper, so nothing is cached here. Each get()
   * returns a new UiComponentBuilder, which keeps a module set on one builder from leaking into
   * another caller's component.
   */
  private Provider<com.solvino.hurry.ui.UiComponent.Builder> uiBuilderProvider;
  /**
   * Every field below this one is wrapped by DoubleCheck.provider in initialize. Wiring builds no
   * object: the first get() creates the object, and each later get() returns that same cached
   * instance.
   */
  private Provider<Context> contextProvider;
  private Provider<BaseEventDao> sourceProvider;
  private Provider<EventImageLoader> imageLoaderProvider;
  private Provider<Random> randomProvider;
  private Provider<Discoverer> discovererProvider;
  private Provider<FileLogger> loggerProvider;
  private Provider<Gson> gsonProvider;
  private Provider<SyncManager> syncManagerProvider;
  private Provider<HttpTransport> httpTransportProvider;
  private Provider<JsonFactory> jsonFactoryProvider;
  private Provider<ContentResolver> contentResolverProvider;
  private Provider<NotificationManager> notificationManagerProvider;
  private Provider<EventBus> eventBusProvider;

  /**
   * Private, so Builder.build() is the only way in. The assert is checked only when the runtime
   * has assertions enabled.
   */
  private AppComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The order matters. Each create() call reads the provider fields at the moment it runs. A
   * provider used as an argument must already be assigned above it, or create() receives null. For
   * example, sourceProvider needs contextProvider, and discovererProvider needs contextProvider,
   * sourceProvider, contentResolverProvider and randomProvider.
   */
  private void initialize(final Builder builder) {
    // An anonymous inner class, so each UiComponentBuilder it creates is bound to this
    // AppComponent and sees its provider fields.
    this.uiBuilderProvider = new Factory<com.solvino.hurry.ui.UiComponent.Builder>() {
      @Override public com.solvino.hurry.ui.UiComponent.Builder get() {
        return new UiComponentBuilder();
      }
    };

    // ContextFactory takes only the app module. The Context it yields feeds the data source, the
    // discoverer, the notification manager, the sync manager, and several UI adapters and
    // presenters.
    this.contextProvider = DoubleCheck.provider(ContextFactory.create(builder.appModule));

    // Because this is memoized, every injector and presenter below that takes sourceProvider,
    // across all UI components, receives the same BaseEventDao once it has been created.
    this.sourceProvider = DoubleCheck.provider(ProvideDataSourceFactory.create(builder.modelModule, contextProvider));

    this.contentResolverProvider = DoubleCheck.provider(ContentResolverFactory.create(builder.appModule));

    this.randomProvider = DoubleCheck.provider(RandomFactory.create(builder.appModule));

    // Receives providers rather than objects, so context, source, content resolver and Random are
    // resolved only when the discoverer is first requested, not at this line.
    this.discovererProvider = DoubleCheck.provider(ProvideDiscovererFactory.create(builder.modelModule, contextProvider, sourceProvider, contentResolverProvider, randomProvider));

    // Depends only on the app module and the context provider assigned above.
    this.notificationManagerProvider = DoubleCheck.provider(NotificationManagerFactory.create(builder.appModule, contextProvider));

    // The image loader's only input here is sourceProvider, so it shares the one BaseEventDao with
    // everything else.
    this.imageLoaderProvider = DoubleCheck.provider(EventImageLoaderFactory.create(sourceProvider));

    // The logger is built from the app module alone. It reaches the settings screen, the widget,
    // the receivers and SyncService through the injectors below.
    this.loggerProvider = DoubleCheck.provider(FileLoggerFactory.create(builder.appModule));

    this.gsonProvider = DoubleCheck.provider(GsonFactory.create(builder.appModule));

    // This depends on gsonProvider and loggerProvider, so those two must stay above this line.
    this.syncManagerProvider = DoubleCheck.provider(SyncManagerFactory.create(builder.appModule, contextProvider, sourceProvider, gsonProvider, loggerProvider));

    // In this file the transport and the JSON factory below are consumed only by the
    // EventsActivity and SyncService injectors.
    this.httpTransportProvider = DoubleCheck.provider(HttpTransportFactory.create(builder.appModule));

    this.jsonFactoryProvider = DoubleCheck.provider(JsonFactoryProvider.create(builder.appModule));

    // In this file only the wallpaper injector consumes the event bus.
    this.eventBusProvider = DoubleCheck.provider(EventBusFactory.create(builder.appModule));
  }

  /**
   * Implements ComponentProvider. Each call yields a new, unconfigured builder from
   * uiBuilderProvider.
   */
  @Override
  public com.solvino.hurry.ui.UiComponent.Builder getComponent() {
    return uiBuilderProvider.get();
  }

  /**
   * Same result as getComponent(), under the name this class exposes publicly.
   */
  public com.solvino.hurry.ui.UiComponent.Builder uiComponentBuilder() {
    return getComponent();
  }

  /**
   * The UI component with the default UiModule, for the callers that need no activity. They know
   * it as uiComponent(), inject(), getWidgetComponent() and injector(): all four are this one.
   */
  public com.solvino.hurry.ui.UiComponent uiComponent() {
    // The builder has no module set, so build() falls back to a new UiModule. Each call creates a
    // new UiComponentImpl with its own presenter providers. For example, two calls give two
    // different EventsFragmentPresenter instances, while both still share one BaseEventDao.
    return getComponent().build();
  }

  public com.solvino.hurry.ui.UiComponent inject() {
    return uiComponent();
  }

  public com.solvino.hurry.ui.UiComponent getWidgetComponent() {
    return uiComponent();
  }

  public com.solvino.hurry.ui.UiComponent injector() {
    return uiComponent();
  }

  /**
   * A non-static inner class. Names such as contextProvider or loggerProvider resolve to the outer
   * AppComponent's fields, while the fields declared here live for one component only.
   */
  private final class UiComponentImpl implements com.solvino.hurry.ui.UiComponent {
    /**
     * Per-component state. Presenter providers are memoized, so repeated inject calls on one
     * component hand out the same presenter, but a second component holds its own.
     */
    private Provider<EventsFragmentContract.EventsFragmentPresenter> presenterProvider;
    private Provider<LayoutInflater> layoutInflaterProvider;
    private Provider<Activity> activityProvider;
    private Provider<AnimationTicker> tickerProvider;
    private Provider<EventsAdapter> eventsAdapterProvider;
    /**
     * Holds a PurchaseManager provider that is not memoized at this level. eventsFragmentInjector
     * and otherFragmentInjector both use it, yet sharing the provider does not by itself mean
     * sharing an instance.
     */
    private Provider<PurchaseManager> preferencesProvider;
    private MembersInjector<EventsFragment> eventsFragmentInjector;
    private Provider<SelectedPhotoAdapter> selectedPhotoAdapterProvider;
    private Provider<PhotoAdapter> photoAdapterProvider;
    private Provider<PhotoContract.Presenter> photoPresenterProvider;
    private MembersInjector<PhotoFragment> photoFragmentInjector;
    private Provider<AddContract.Presenter> addPresenterProvider;
    private MembersInjector<AddFragment> addFragmentInjector;
    private Provider<CalendarEventsContract.CalendarEventsPresenter> calendarPresenterProvider;
    private Provider<CalendarAdapter> calendarAdapterProvider;
    private MembersInjector<CalendarFragment> calendarFragmentInjector;
    private Provider<DiscoverContract.DiscoverPresenter> explorePresenterProvider;
    private Provider<DiscoverAdapter> discoverAdapterProvider;
    private Provider<Handler> handlerProvider;
    private MembersInjector<DiscoverFragment> discoverFragmentInjector;
    private Provider<DiscoverListContract.DiscoverListPresenter> listPresenterProvider;
    private Provider<DiscoverListAdapter> discoverListAdapterProvider;
    private MembersInjector<DiscoverListFragment> discoverListFragmentInjector;
    private MembersInjector<SettingsFragment> otherFragmentInjector;
    private Provider<DataSource> eventDataProvider;
    private MembersInjector<EventsActivity> eventsActivityInjector;
    private MembersInjector<WidgetConfigurationActivity> widgetConfigInjector;
    private Provider<WidgetListConfigurationActivity.EventsConfigAdapter> widgetListAdapterProvider;
    private MembersInjector<WidgetListConfigurationActivity> widgetListInjector;
    private MembersInjector<EventWidget> widgetInjector;
    private MembersInjector<WidgetCollectionFactory> widgetPreviewInjector;
    private MembersInjector<ActionReceiver> actionReceiverInjector;
    private MembersInjector<DashClockExtension> dashClockInjector;
    private MembersInjector<SingleNotificationReceiver> singleNotificationInjector;
    private MembersInjector<NotificationReceiver> notificationInjector;
    private MembersInjector<StickyNotificationReceiver> stickyNotificationInjector;
    private MembersInjector<SyncService> syncServiceInjector;
    private MembersInjector<WidgetUpdateReceiver> widgetUpdateInjector;
    private MembersInjector<CountdownWallpaperService> wallpaperInjector;

    /**
     * Called only from UiComponentBuilder.build(). The assert runs only with assertions enabled.
     */
    private UiComponentImpl(UiComponentBuilder builder) {
      assert builder != null;
      initialize(builder);
    }

    /**
     * The same ordering rule as the outer initialize applies. The inflater, activity and ticker
     * providers must be assigned before the adapter factories that take them. presenterProvider,
     * eventsAdapterProvider and preferencesProvider must be assigned before
     * eventsFragmentInjector.
     */
    private void initialize(final UiComponentBuilder builder) {
      // Combines the per-component uiModule with four app-level providers. The presenter is
      // created on first use and cached for this component only.
      this.presenterProvider = DoubleCheck.provider(EventsPresenterFactory.create(builder.uiModule, contextProvider, sourceProvider, discovererProvider, notificationManagerProvider));

      // The inflater, activity and ticker all come from builder.uiModule, which is the default
      // UiModule when the caller never called module().
      this.layoutInflaterProvider = DoubleCheck.provider(LayoutInflaterFactory.create(builder.uiModule));

      this.activityProvider = DoubleCheck.provider(ActivityFactory.create(builder.uiModule));

      this.tickerProvider = DoubleCheck.provider(AnimationTickerFactory.create(builder.uiModule));

      // Not wrapped in DoubleCheck.provider, unlike the presenters. noOp() means the adapter gets no member
      // injection beyond its factory's constructor arguments.
      this.eventsAdapterProvider = EventsAdapter_Factory.create(MembersInjectors.<EventsAdapter>noOp(), layoutInflaterProvider, activityProvider, imageLoaderProvider, tickerProvider);

      // Has no module argument and takes only the app-level context provider.
      this.preferencesProvider = PurchaseManager_Factory.create(contextProvider);

      // Arguments are positional and have distinct types, so they follow the parameter order of
      // EventsFragment_MembersInjector.create. The fields are filled only when
      // inject(EventsFragment) runs.
      this.eventsFragmentInjector = EventsFragment_MembersInjector.create(presenterProvider, eventsAdapterProvider, preferencesProvider, imageLoaderProvider, tickerProvider);

      // Both photo adapters below skip member injection and receive the per-component inflater
      // plus the app context.
      this.selectedPhotoAdapterProvider = SelectedPhotoAdapter_Factory.create(MembersInjectors.<SelectedPhotoAdapter>noOp(), layoutInflaterProvider, contextProvider);

      this.photoAdapterProvider = PhotoAdapter_Factory.create(MembersInjectors.<PhotoAdapter>noOp(), layoutInflaterProvider, contextProvider, imageLoaderProvider);

      // Memoized per component, like every presenter here. PhotoFragment receives the same
      // presenter on every inject call to this component.
      this.photoPresenterProvider = DoubleCheck.provider(PhotoPresenterFactory.create(builder.uiModule, sourceProvider, imageLoaderProvider));

      this.photoFragmentInjector = PhotoFragment_MembersInjector.create(selectedPhotoAdapterProvider, photoAdapterProvider, imageLoaderProvider, photoPresenterProvider);

      this.addPresenterProvider = DoubleCheck.provider(AddPresenterFactory.create(builder.uiModule, sourceProvider));

      // The add screen needs nothing but its presenter, which in turn needs only the data source.
      this.addFragmentInjector = AddFragment_MembersInjector.create(addPresenterProvider);

      this.calendarPresenterProvider = DoubleCheck.provider(CalendarPresenterFactory.create(builder.uiModule, sourceProvider, discovererProvider));

      // The calendar adapter is not memoized, and the calendar presenter above is. The two are
      // combined only in calendarFragmentInjector.
      this.calendarAdapterProvider = CalendarAdapterFactory.create(MembersInjectors.<CalendarAdapter>noOp(), layoutInflaterProvider, contextProvider);

      this.calendarFragmentInjector = CalendarFragmentMembersInjector.create(calendarPresenterProvider, calendarAdapterProvider);

      this.explorePresenterProvider = DoubleCheck.provider(DiscoverExplorePresenterFactory.create(builder.uiModule, sourceProvider, discovererProvider));

      this.discoverAdapterProvider = DiscoverAdapterFactory.create(MembersInjectors.<DiscoverAdapter>noOp(), layoutInflaterProvider, activityProvider);

      // The Handler is memoized per component. In this file the discover fragment injector is its
      // only consumer.
      this.handlerProvider = DoubleCheck.provider(HandlerFactory.create(builder.uiModule));

      this.discoverFragmentInjector = DiscoverFragmentMembersInjector.create(explorePresenterProvider, discoverAdapterProvider, handlerProvider);

      this.listPresenterProvider = DoubleCheck.provider(DiscoverListPresenterFactory.create(builder.uiModule, sourceProvider));

      this.discoverListAdapterProvider = DiscoverListAdapterFactory.create(MembersInjectors.<DiscoverListAdapter>noOp(), layoutInflaterProvider, contextProvider, tickerProvider);

      // The adapter and the fragment both take tickerProvider. Because it is memoized, anything
      // either one obtains from it is the same AnimationTicker for this component.
      this.discoverListFragmentInjector = DiscoverListFragmentMembersInjector.create(listPresenterProvider, discoverListAdapterProvider, tickerProvider);

      // The logger here is the outer app-level one, so settings and the receivers below log
      // through the same FileLogger instance.
      this.otherFragmentInjector = SettingsFragment_MembersInjector.create(preferencesProvider, loggerProvider);

      // A per-component DataSource shared by the EventsActivity and SyncService injectors of the
      // same component. A different component creates its own DataSource.
      this.eventDataProvider = DoubleCheck.provider(DataSourceFactory.create(builder.uiModule));

      // Mixes the per-component DataSource with three app-level providers.
      this.eventsActivityInjector = EventsActivity_MembersInjector.create(eventDataProvider, syncManagerProvider, httpTransportProvider, jsonFactoryProvider);

      // Reuses eventsAdapterProvider, so the widget configuration screen gets an EventsAdapter
      // built from this component's inflater, activity and ticker.
      this.widgetConfigInjector = ConfigurationActivityMembersInjector.create(sourceProvider, eventsAdapterProvider);

      this.widgetListAdapterProvider = EventsConfigAdapterFactory.create(MembersInjectors.<WidgetListConfigurationActivity.EventsConfigAdapter>noOp(), layoutInflaterProvider, activityProvider, imageLoaderProvider);

      // The list configuration screen receives the data source and the EventsConfigAdapter
      // provider assigned just above.
      this.widgetListInjector = WidgetListConfigurationActivityInjector.create(sourceProvider, widgetListAdapterProvider);

      // The widget, the widget preview and the action receiver below draw on the same app-level
      // source and image loader, and two of them also use the logger.
      this.widgetInjector = EventWidgetMembersInjector.create(sourceProvider, imageLoaderProvider, loggerProvider);

      this.widgetPreviewInjector = WidgetCollectionInjector.create(sourceProvider, imageLoaderProvider);

      this.actionReceiverInjector = ActionReceiverInjector.create(sourceProvider, imageLoaderProvider, loggerProvider);

      this.dashClockInjector = DashClockExtension_MembersInjector.create(sourceProvider);

      this.singleNotificationInjector = SingleNotificationReceiverInjector.create(sourceProvider, notificationManagerProvider, loggerProvider);

      this.notificationInjector = NotificationReceiverInjector.create(sourceProvider, notificationManagerProvider, loggerProvider);

      // The argument order here differs from the two notification receivers above. The parameter
      // types differ, so the order has to follow StickyNotificationReceiverInjector.create.
      this.stickyNotificationInjector = StickyNotificationReceiverInjector.create(loggerProvider, sourceProvider, notificationManagerProvider);

      // Shares eventDataProvider with eventsActivityInjector. Within one component, SyncService
      // and EventsActivity therefore see the same DataSource.
      this.syncServiceInjector = SyncService_MembersInjector.create(syncManagerProvider, eventDataProvider, loggerProvider, httpTransportProvider, jsonFactoryProvider);

      // The update receiver needs only the data source.
      this.widgetUpdateInjector = WidgetUpdateReceiverInjector.create(sourceProvider);

      // The wallpaper service gets sourceProvider and the outer eventBusProvider (EventBus).
      this.wallpaperInjector = ComponentMembersInjector.create(sourceProvider, eventBusProvider);
    }

    /**
     * Java chooses among the inject overloads by the argument's compile-time type. Each overload
     * only forwards to its injector, which fills fields on the given instance, so the target must
     * be injected before those fields are read.
     */
    @Override
    public void inject(SettingsFragment activity) {
      // SettingsFragment gets PurchaseManager and FileLogger through SettingsFragment_MembersInjector.
      otherFragmentInjector.injectMembers(activity);
    }

    @Override
    public void inject(PhotoFragment fragment) {
      photoFragmentInjector.injectMembers(fragment);
    }

    /**
     * The activity receives this component's DataSource, so activities injected through different
     * components get different DataSource instances.
     */
    @Override
    public void inject(EventsActivity activity) {
      eventsActivityInjector.injectMembers(activity);
    }

    @Override
    public void inject(AddFragment fragment) {
      addFragmentInjector.injectMembers(fragment);
    }

    @Override
    public void inject(DiscoverFragment fragment) {
      discoverFragmentInjector.injectMembers(fragment);
    }

    @Override
    public void inject(EventsFragment fragment) {
      eventsFragmentInjector.injectMembers(fragment);
    }

    @Override
    public void inject(WidgetListConfigurationActivity activity) {
      widgetListInjector.injectMembers(activity);
    }

    @Override
    public void inject(DiscoverListFragment fragment) {
      discoverListFragmentInjector.injectMembers(fragment);
    }

    @Override
    public void inject(SingleNotificationReceiver receiver) {
      singleNotificationInjector.injectMembers(receiver);
    }

    @Override
    public void inject(NotificationReceiver receiver) {
      notificationInjector.injectMembers(receiver);
    }

    @Override
    public void inject(WidgetConfigurationActivity activity) {
      widgetConfigInjector.injectMembers(activity);
    }

    @Override
    public void inject(ActionReceiver receiver) {
      actionReceiverInjector.injectMembers(receiver);
    }

    @Override
    public void inject(StickyNotificationReceiver receiver) {
      stickyNotificationInjector.injectMembers(receiver);
    }

    /**
     * The service receives the same DataSource as an EventsActivity injected through this
     * component.
     */
    @Override
    public void inject(SyncService service) {
      syncServiceInjector.injectMembers(service);
    }

    @Override
    public void inject(EventWidget eventWidget) {
      widgetInjector.injectMembers(eventWidget);
    }

    @Override
    public void inject(WidgetUpdateReceiver receiver) {
      widgetUpdateInjector.injectMembers(receiver);
    }

    @Override
    public void inject(CalendarFragment fragment) {
      calendarFragmentInjector.injectMembers(fragment);
    }

    /**
     * The service receives the app-level EventBus, the same instance every component hands out.
     */
    @Override
    public void inject(CountdownWallpaperService wallpaperService) {
      wallpaperInjector.injectMembers(wallpaperService);
    }

    @Override
    public void inject(WidgetCollectionFactory collectionFactory) {
      widgetPreviewInjector.injectMembers(collectionFactory);
    }

    /**
     * The extension receives only the shared data source.
     */
    @Override
    public void inject(DashClockExtension extension) {
      dashClockInjector.injectMembers(extension);
    }
  }

  /**
   * A mutable builder, with a new one per getComponent() call. Its single setting is the UiModule.
   */
  private final class UiComponentBuilder implements com.solvino.hurry.ui.UiComponent.Builder {
    /**
     * Null until module() or build() assigns it.
     */
    private UiModule uiModule;

    @Override
    public com.solvino.hurry.ui.UiComponent build() {
      // A missing module is replaced by a default UiModule instead of failing.
      if (uiModule == null) {
       this.uiModule = new UiModule();
      }
      // UiComponentImpl reads builder.uiModule only inside its initialize, so changing the module
      // afterwards does not affect a component already built. Calling build() twice yields two
      // components sharing one UiModule instance.
      return new UiComponentImpl(this);
    }

    public UiComponentBuilder setModule(UiModule module) {
      // Preconditions.checkNotNull throws NullPointerException on null before the assignment, so
      // any module set earlier stays in place.
      this.uiModule = Preconditions.checkNotNull(module);
      return this;
    }

    @Override
    public com.solvino.hurry.ui.UiComponent.Builder module(UiModule module) {
      // The interface method. It returns the same builder so calls can be chained.
      return setModule(module);
    }
  }

  /**
   * Nothing in this class assigns appModule or modelModule before build(), so build() supplies the
   * default DependencyProvider and DataModule.
   */
  public static final class Builder {
    private DependencyProvider appModule;
    private DataModule modelModule;

    private Builder() {
    }

    /**
     * Each call creates a new AppComponent with its own memoized providers, so two calls give two
     * graphs that share no cached objects. A second call reuses the modules the first call stored
     * in these fields.
     */
    public AppComponent build() {
      if (appModule == null) {
       this.appModule = new DependencyProvider();
      }
      if (modelModule == null) {
       this.modelModule = new DataModule();
      }
      return new AppComponent(this);
    }
  }
}
