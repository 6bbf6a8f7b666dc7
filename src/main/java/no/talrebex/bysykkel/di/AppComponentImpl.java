/*
 * Builds the app's object graph: a root component creates app-wide objects once (HTTP, Retrofit
 * and Apollo clients, analytics, station and location state, shared preferences), and five nested
 * subcomponents hand presenters and view models to activities, fragments and a foreground service.
 * Control runs from AppComponentBuilder.create through initialize, which fills every root provider
 * in dependency order. Later a screen asks the root for a subcomponent factory, creates a
 * subcomponent and calls one of its inject methods. Nested components read the root's provider
 * fields directly, so they share its cached objects, while each subcomponent caches its own
 * presenters, which last only as long as that subcomponent.
 */
package no.talrebex.bysykkel.di;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.ViewModel;

import com.apollographql.apollo.ApolloClient;
import com.google.firebase.analytics.FirebaseAnalytics;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;

import java.util.Map;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import no.talrebex.bysykkel.App;
import no.talrebex.bysykkel.AppAccessors;
import no.talrebex.bysykkel.SyncManager;
import no.talrebex.bysykkel.TripForegroundService;
import no.talrebex.bysykkel.TripForegroundServiceAccessors;
import no.talrebex.bysykkel.analytics.Analytics;
import no.talrebex.bysykkel.api.AuthenticationInterceptor;
import no.talrebex.bysykkel.api.ConfigurationApiService;
import no.talrebex.bysykkel.di.factory.ApolloBackend;
import no.talrebex.bysykkel.di.factory.ClientFactory;
import no.talrebex.bysykkel.di.viewmodel.TripRepository;
import no.talrebex.bysykkel.di.viewmodel.ViewModelFactory;
import no.talrebex.bysykkel.feature.about.AboutFragment;
import no.talrebex.bysykkel.feature.about.AboutInjector;
import no.talrebex.bysykkel.feature.login.auth.AuthFragment;
import no.talrebex.bysykkel.feature.login.auth.AuthInjector;
import no.talrebex.bysykkel.feature.login.auth.AuthPresenter;
import no.talrebex.bysykkel.feature.login.auth.AuthPresenterFactory;
import no.talrebex.bysykkel.feature.login.code.OneTimeCodeFactory;
import no.talrebex.bysykkel.login.code.OneTimeCodeFragment;
import no.talrebex.bysykkel.feature.login.code.OneTimeCodeInjector;
import no.talrebex.bysykkel.login.code.OneTimeCodePresenter;
import no.talrebex.bysykkel.feature.login.code.OneTimeCodePresenterFactory;
import no.talrebex.bysykkel.login.sms.DefaultSmsCodePresenter;
import no.talrebex.bysykkel.feature.login.sms.DefaultSmsCodePresenterFactory;
import no.talrebex.bysykkel.login.sms.PhoneNumberFragment;
import no.talrebex.bysykkel.feature.login.sms.PhoneNumberInjector;
import no.talrebex.bysykkel.login.sms.PhoneNumberPresenter;
import no.talrebex.bysykkel.stationmap.ModuleFactory;
import no.talrebex.bysykkel.stationmap.ModuleInjectors;
import no.talrebex.bysykkel.stationmap.StationMapPresenter;
import no.talrebex.bysykkel.stationmap.StationsMapFragment;
import no.talrebex.bysykkel.stationmap.StationsMapView;
import no.talrebex.bysykkel.stationdetails.PresenterCallbacks;
import no.talrebex.bysykkel.stationdetails.StationDetailsFragment;
import no.talrebex.bysykkel.feature.stations.details.StationDetailsInjector;
import no.talrebex.bysykkel.feature.stations.details.StationDetailsPresenterFactory;
import no.talrebex.bysykkel.stationdetails.StationDetailsPresenterImpl;
import no.talrebex.bysykkel.stationlist.ServiceInjectors;
import no.talrebex.bysykkel.stationlist.StationListFragment;
import no.talrebex.bysykkel.stationlist.StationListPresenterImpl;
import no.talrebex.bysykkel.tripHistory.ServiceMemberFactory;
import no.talrebex.bysykkel.tripHistory.ServiceMemberInjector;
import no.talrebex.bysykkel.tripHistory.TripHistoryFragment;
import no.talrebex.bysykkel.tripHistory.TripHistoryPresenter;
import no.talrebex.bysykkel.tripHistory.TripHistoryPresenterImpl;
import no.talrebex.bysykkel.unlock.UnlockPresenter;
import no.talrebex.bysykkel.unlock.VehicleSelectionFragment;
import no.talrebex.bysykkel.feature.unlock.VehicleSelectionInjector;
import no.talrebex.bysykkel.state.AuthErrorReporter;
import no.talrebex.bysykkel.state.LocationState;
import no.talrebex.bysykkel.state.StationRegistry;
import no.talrebex.bysykkel.ui.error.ErrorActivity;
import no.talrebex.bysykkel.ui.error.ErrorActivityInjector;
import no.talrebex.bysykkel.ui.location.LocationConsentFactory;
import no.talrebex.bysykkel.ui.location.LocationConsentFragment;
import no.talrebex.bysykkel.ui.location.LocationConsentInjector;
import no.talrebex.bysykkel.ui.location.LocationPermissionView;
import no.talrebex.bysykkel.ui.main.ActiveTripPresenter;
import no.talrebex.bysykkel.ui.main.MainActivity;
import no.talrebex.bysykkel.ui.main.MainActivityFactory;
import no.talrebex.bysykkel.ui.main.MainActivityInjector;
import no.talrebex.bysykkel.ui.main.MainView;
import no.talrebex.bysykkel.ui.onboarding.OnboardingActivity;
import no.talrebex.bysykkel.ui.onboarding.OnboardingActivityInjector;
import no.talrebex.bysykkel.ui.onboarding.pager.PagerFactory;
import no.talrebex.bysykkel.ui.onboarding.pager.PagerInjector;
import no.talrebex.bysykkel.ui.onboarding.pager.PaymentPresenter;
import no.talrebex.bysykkel.ui.onboarding.pager.PaymentPresenterImpl;
import no.talrebex.bysykkel.ui.onboarding.payment.PaymentFragment;
import no.talrebex.bysykkel.ui.onboarding.payment.SummaryFactory;
import no.talrebex.bysykkel.ui.onboarding.payment.SummaryInjector;
import no.talrebex.bysykkel.ui.onboarding.payment.SummaryPresenter;
import no.talrebex.bysykkel.ui.onboarding.payment.SummaryPresenterImpl;
import no.talrebex.bysykkel.ui.onboarding.products.BeforeYouProceedPresenter;
import no.talrebex.bysykkel.ui.onboarding.products.ProductsFragment;
import no.talrebex.bysykkel.ui.onboarding.products.ProductsPresenter;
import no.talrebex.bysykkel.ui.onboarding.products.ProductsPresenterImpl;
import no.talrebex.bysykkel.ui.onboarding.products.StepFactory;
import no.talrebex.bysykkel.ui.onboarding.products.StepInjector;
import no.talrebex.bysykkel.ui.onboarding.profile.ConsentFactory;
import no.talrebex.bysykkel.ui.onboarding.profile.ConsentInjector;
import no.talrebex.bysykkel.ui.onboarding.profile.ProfileDataFragment;
import no.talrebex.bysykkel.ui.onboarding.profile.ProfileDataPresenter;
import no.talrebex.bysykkel.ui.onboarding.profile.ProfileDataView;
import no.talrebex.bysykkel.ui.onboarding.purchase.BeforeYouProceedFragment;
import no.talrebex.bysykkel.ui.onboarding.purchase.PrefsFactory;
import no.talrebex.bysykkel.ui.onboarding.purchase.PrefsInjector;
import no.talrebex.bysykkel.ui.onboarding.purchase.PurchasePresenter;
import no.talrebex.bysykkel.ui.onboarding.terms.FinishFactory;
import no.talrebex.bysykkel.ui.onboarding.terms.FinishInjector;
import no.talrebex.bysykkel.ui.onboarding.terms.TermsFragment;
import no.talrebex.bysykkel.ui.onboarding.terms.TermsPresenter;
import no.talrebex.bysykkel.ui.onboarding.terms.TermsPresenterImpl;
import no.talrebex.bysykkel.ui.profile.GiveAwayView;
import no.talrebex.bysykkel.ui.profile.PaymentCardUpdateFragment;
import no.talrebex.bysykkel.ui.profile.PaymentCardUpdateInjector;
import no.talrebex.bysykkel.ui.profile.ProfileActivity;
import no.talrebex.bysykkel.ui.profile.ProfileActivityInjector;
import no.talrebex.bysykkel.ui.profile.ProfileFragment;
import no.talrebex.bysykkel.ui.profile.ProfileInjector;
import no.talrebex.bysykkel.ui.profile.ProfilePresenter;
import no.talrebex.bysykkel.ui.profile.ProfileFragment2;
import no.talrebex.bysykkel.ui.profile.UserProfileInjector;
import no.talrebex.bysykkel.ui.profile.UserProfilePresenter;
import no.talrebex.bysykkel.ui.profile.UserProfilePresenterFactory;
import no.talrebex.bysykkel.ui.profile.edit.ProfileEditFragment;
import no.talrebex.bysykkel.ui.profile.edit.ProfileEditInjector;
import no.talrebex.bysykkel.ui.profile.edit.ProfileEditViewModel;
import no.talrebex.bysykkel.ui.profile.edit.ProfileEditViewModelFactory;
import no.talrebex.bysykkel.ui.profile.invoices.OrdersFragment;
import no.talrebex.bysykkel.ui.profile.invoices.OrdersInjector;
import no.talrebex.bysykkel.ui.profile.invoices.UnpaidInvoicesFragment;
import no.talrebex.bysykkel.ui.profile.invoices.UnpaidInvoicesInjector;
import no.talrebex.bysykkel.ui.profile.invoices.UnpaidInvoicesViewModel;
import no.talrebex.bysykkel.ui.profile.invoices.UnpaidInvoicesViewModelFactory;
import no.talrebex.bysykkel.ui.profile.invoices.UnpaidOrdersViewModel;
import no.talrebex.bysykkel.ui.profile.invoices.UnpaidOrdersViewModelFactory;
import no.talrebex.bysykkel.ui.profile.milanatm.MilanAtmCardFragment;
import no.talrebex.bysykkel.ui.profile.milanatm.MilanAtmPresenter;
import no.talrebex.bysykkel.ui.profile.milanatm.MilanAtmCardPresenter;
import no.talrebex.bysykkel.ui.profile.transitcard.TransitCardInjector;
import no.talrebex.bysykkel.ui.profile.transitcard.TransitCardPresenterFactory;

/**
 * Dagger component holding the app-wide bindings and creating the per-screen subcomponents.
 */
public final class AppComponentImpl implements AppComponent {
  /**
   * Cached OkHttpClient built from the context and the authentication interceptor; both Retrofit
   * and Apollo are built from this one provider, so they share the same client.
   */
  private Provider<OkHttpClient> okHttpProvider;

  /**
   * Wraps the Context given to create, so every get returns that same object.
   */
  private Provider<Context> contextProvider;

  /**
   * Cached AuthenticationInterceptor; within this class it is read only while building
   * okHttpProvider.
   */
  private Provider<AuthenticationInterceptor> repositoryProvider;

  /**
   * Cached Retrofit instance, used here only to build the ConfigurationApiService.
   */
  private Provider<Retrofit> retrofitProvider;

  /**
   * Cached ConfigurationApiService; every TripRepository made by this component, directly or
   * through repositoryImplProvider, receives this same service.
   */
  private Provider<ConfigurationApiService> apiProvider;

  /**
   * Cached FirebaseAnalytics, used only as the input to the Analytics provider.
   */
  private Provider<FirebaseAnalytics> firebaseAnalyticsProvider;

  /**
   * Holds the single Analytics instance that every screen taking analytics receives and that
   * analyticsTracker returns.
   */
  private Provider<Analytics> tokenStoreProvider;

  /**
   * Cached ApolloClient on the shared OkHttpClient; each ApolloBackend is built around this one
   * client.
   */
  private Provider<ApolloClient> appStateProvider;

  /**
   * Cached StationRegistry from AppModule, shared by SyncManager, the main, unlock and station
   * screens.
   */
  private Provider<StationRegistry> userProvider;

  /**
   * Cached AuthErrorReporter from NetworkModule, shared by SyncManager, onboarding, main, trip
   * history and the station map.
   */
  private Provider<AuthErrorReporter> settingsProvider;

  /**
   * ApolloBackend provider that is not wrapped in DoubleCheck here, so this field does not cache a
   * backend.
   */
  private Provider<ApolloBackend> tripStoreProvider;

  /**
   * TripRepository provider with no DoubleCheck around it; it is the provider most subcomponent
   * presenter factories take.
   */
  private Provider<TripRepository> repositoryImplProvider;

  /**
   * Cached LocationState from AppModule, shared by the main, unlock and station screens.
   */
  private Provider<LocationState> tokenProvider;

  /**
   * Cached SharedPreferences built from the context; given to BeforeYouProceedFragment and
   * ProfileFragment2.
   */
  private Provider<SharedPreferences> preferencesProvider;

  /**
   * Reference to this component handed to each subcomponent builder, so nested classes can reach
   * the root's provider fields and helper methods.
   */
  private final AppComponentImpl appComponent = this;

  /**
   * Makes a new ApolloBackend on each call from the shared ApolloClient and Analytics; nothing is
   * cached, so two calls return two distinct backends.
   */
  private ApolloBackend createRepository() {
    return new ApolloBackend(appStateProvider.get(), tokenStoreProvider.get());
  }

  /**
   * Makes a new TripRepository on each call, pairing the shared ConfigurationApiService with a new
   * ApolloBackend. For example, injectApp reaches this twice, once directly and once through
   * createAppInjector, so App ends up with two repositories holding separate backends but the same
   * service.
   */
  private TripRepository createUserRepository() {
    return new TripRepository(apiProvider.get(), createRepository());
  }

  /**
   * Entry point for building the graph. The returned factory creates a new component with new
   * modules on each create call, so calling it twice gives two separate sets of app-wide objects.
   */
  public static AppComponent.Factory builder() {
    return new AppComponentBuilder();
  }

  /**
   * Factories receive the provider fields as they stand at the moment of the call, so a field must
   * be assigned before any factory that takes it or that factory gets null. Hence contextProvider
   * and repositoryProvider come before okHttpProvider, which comes before retrofitProvider and
   * appStateProvider, and apiProvider and appStateProvider come before the TripRepository
   * provider. DoubleCheck makes each later get return the object built on the first one.
   */
  @SuppressWarnings("unchecked")
  private void initialize(AnalyticsModule analyticsModule, NetworkModule networkModule,
      AppModule appModule, Context contextParam) {
    this.contextProvider = InstanceFactory.create(contextParam);
    this.repositoryProvider = DoubleCheck.provider(AuthenticationInterceptorFactory.create(networkModule));
    this.okHttpProvider = DoubleCheck.provider(OkHttpClientFactory.create(networkModule, contextProvider, repositoryProvider));
    this.retrofitProvider = DoubleCheck.provider(RetrofitFactory.create(networkModule, okHttpProvider));
    this.apiProvider = DoubleCheck.provider(ConfigurationApiFactory.create(networkModule, retrofitProvider));
    this.appStateProvider = DoubleCheck.provider(ApolloClientFactory.create(networkModule, okHttpProvider));
    this.firebaseAnalyticsProvider = DoubleCheck.provider(FirebaseAnalyticsFactory.create(analyticsModule, contextProvider));
    this.tokenStoreProvider = DoubleCheck.provider(AnalyticsTrackerFactory.create(analyticsModule, firebaseAnalyticsProvider));
    this.userProvider = DoubleCheck.provider(StationRegistryFactory.create(appModule));
    this.settingsProvider = DoubleCheck.provider(AuthErrorReporterFactory.create(networkModule));
    // The ClientFactory is kept in a local so that one object serves both as tripStoreProvider and
    // as the backend input of the TripRepository provider.
    ClientFactory clientFactory = ClientFactory.create(appStateProvider, tokenStoreProvider);
    this.tripStoreProvider = clientFactory;
    // Not wrapped in DoubleCheck, unlike the providers around it.
    this.repositoryImplProvider = ViewModelFactory.create(apiProvider, clientFactory);
    // Location state and preferences depend on no other provider in this list, so their place at
    // the end is not constrained by order.
    this.tokenProvider = DoubleCheck.provider(LocationStateFactory.create(appModule));
    this.preferencesProvider = DoubleCheck.provider(SharedPreferencesFactory.create(appModule, contextProvider));
  }

  /**
   * Sets both App fields; each call builds a new SyncManager and a separate new TripRepository, so
   * injecting the same App twice replaces both with fresh objects.
   */
  private App injectApp2(App instance) {
    AppAccessors.setAppProfile(instance, createAppInjector());
    AppAccessors.setAppRoute(instance, createUserRepository());
    return instance;
  }

  /**
   * ErrorActivity receives the shared Analytics and nothing else.
   */
  private ErrorActivity injectErrorActivityHelper(ErrorActivity instance) {
    ErrorActivityInjector.injectAnalytics(instance, tokenStoreProvider.get());
    return instance;
  }

  /**
   * The service gets a new TripRepository on every injection, not one shared with App.
   */
  private TripForegroundService injectTripService2(TripForegroundService instance) {
    TripForegroundServiceAccessors.setTripRoute(instance, createUserRepository());
    return instance;
  }

  /**
   * SyncManager gets its own new TripRepository together with the shared StationRegistry and
   * AuthErrorReporter.
   */
  private SyncManager createAppInjector() {
    return new SyncManager(createUserRepository(), userProvider.get(), settingsProvider.get());
  }

  @Override
  public ProfileSubcomponent.Factory profileSubcomponentFactory() {
    // Returns a new builder on each call; every create on it makes a separate profile subcomponent
    // with its own cached presenters and view models.
    return new ProfileComponentBuilder(appComponent);
  }

  @Override
  public OnboardingSubcomponent.Factory onboardingSubcomponentFactory() {
    // Each subcomponent created from this builder caches its own onboarding presenters.
    return new OnboardingComponentBuilder(appComponent);
  }

  @Override
  public void injectTripService(TripForegroundService trip) {
    // Delegates so that the interface method and the injection logic stay separate; the service's
    // repository is rebuilt on each call.
    injectTripService2(trip);
  }

  @Override
  public LocationConsentSubcomponent.Factory locationConsentSubcomponentFactory() {
    // Each created subcomponent caches its own location permission presenter.
    return new LocationConsentComponentBuilder(appComponent);
  }

  @Override
  public void injectErrorActivity(ErrorActivity instance) {
    injectErrorActivityHelper(instance);
  }

  @Override
  public Analytics analyticsTracker() {
    // Returns the same Analytics object on every call, the one screens receive through injection.
    return tokenStoreProvider.get();
  }

  @Override
  public MainSubcomponent.Factory mainSubcomponentFactory() {
    // Each created subcomponent holds its own cached MainView presenter.
    return new MainComponentBuilder(appComponent);
  }

  @Override
  public PaymentSubcomponent.Factory paymentSubcomponentFactory() {
    // Returns the builder for the station screens' subcomponent.
    return new ServiceComponentBuilder(appComponent);
  }

  @Override
  public void injectApp(App instance) {
    injectApp2(instance);
  }

  /**
   * Private so that instances come only from AppComponentBuilder.create. Construction runs all of
   * initialize, so every app-wide provider field is set before any method of this class can be
   * called.
   */
  private AppComponentImpl(AnalyticsModule analyticsModule, NetworkModule networkModule,
      AppModule appModule, Context contextParam) {

    initialize(analyticsModule, networkModule, appModule, contextParam);
  }

  /**
   * Keeps the root so create can pass it to a new LocationConsentComponentImpl; each create gives
   * an independent subcomponent.
   */
  private static final class LocationConsentComponentBuilder implements LocationConsentSubcomponent.Factory {
    private final AppComponentImpl appComponent;

    @Override
    public LocationConsentSubcomponent create() {
      return new LocationConsentComponentImpl(appComponent);
    }

    private LocationConsentComponentBuilder(AppComponentImpl appComponent) {
      this.appComponent = appComponent;
    }
  }

  /**
   * Subcomponent for the location consent screen; it caches one LocationPermissionView per
   * instance and reads Analytics from the root.
   */
  private static final class LocationConsentComponentImpl implements LocationConsentSubcomponent {
    private Provider<LocationPermissionView> locationPermissionProvider;

    private final LocationConsentComponentImpl locationConsentComponent = this;

    @SuppressWarnings("unchecked")
    private void initialize2() {
      // The raw cast only changes the declared type to Provider<LocationPermissionView>;
      // DoubleCheck then keeps the first instance, so repeated injections through this
      // subcomponent share one presenter.
      this.locationPermissionProvider = DoubleCheck.provider((Provider) LocationConsentFactory.create());
    }

    /**
     * Analytics comes from the root and the presenter from this subcomponent's cache.
     */
    private LocationConsentFragment injectLocationConsentFragment2(LocationConsentFragment instance) {
      LocationConsentInjector.injectAnalytics(instance, appComponent.tokenStoreProvider.get());
      LocationConsentInjector.injectPresenter(instance, locationPermissionProvider.get());
      return instance;
    }

    private final AppComponentImpl appComponent;

    @Override
    public void injectLocationConsentFragment(LocationConsentFragment location) {
      injectLocationConsentFragment2(location);
    }

    /**
     * The cached presenter provider is set up at construction, so it exists before any inject
     * call.
     */
    private LocationConsentComponentImpl(AppComponentImpl appComponent) {
      this.appComponent = appComponent;

      initialize2();
    }
  }

  /**
   * Keeps the root so each create yields a new MainComponentImpl bound to it.
   */
  private static final class MainComponentBuilder implements MainSubcomponent.Factory {
    private final AppComponentImpl appComponent;

    @Override
    public MainSubcomponent create() {
      return new MainComponentImpl(appComponent);
    }

    private MainComponentBuilder(AppComponentImpl appComponent) {
      this.appComponent = appComponent;
    }
  }

  /**
   * Subcomponent for the main activity and vehicle selection; the activity's presenter is cached
   * here while the unlock presenter is rebuilt on each injection.
   */
  private static final class MainComponentImpl implements MainSubcomponent {
    private Provider<MainView> mainViewProvider;

    private Provider<ActiveTripPresenter> activeTripPresenterProvider;

    private final MainComponentImpl mainComponent = this;

    @SuppressWarnings("unchecked")
    private void initialize2() {
      // The active trip presenter factory takes five root providers: the uncached TripRepository
      // provider plus the cached Analytics, LocationState, StationRegistry and AuthErrorReporter.
      this.activeTripPresenterProvider = MainActivityFactory.create(appComponent.repositoryImplProvider, appComponent.tokenStoreProvider, appComponent.tokenProvider, appComponent.userProvider, appComponent.settingsProvider);
      // Only this cached wrapper is read by injections, so the unwrapped provider is built once
      // per subcomponent through it.
      this.mainViewProvider = DoubleCheck.provider((Provider) activeTripPresenterProvider);
    }

    /**
     * Two MainActivity injections through one subcomponent get the same presenter; a new
     * subcomponent gives a new one.
     */
    private MainActivity injectMainActivity2(MainActivity instance) {
      MainActivityInjector.injectPresenter(instance, mainViewProvider.get());
      MainActivityInjector.injectAnalytics(instance, appComponent.tokenStoreProvider.get());
      return instance;
    }

    /**
     * Unlike MainActivity, the fragment receives a fresh UnlockPresenter on every injection.
     */
    private VehicleSelectionFragment injectMainFragment(VehicleSelectionFragment instance) {
      VehicleSelectionInjector.injectUnlockPresenter(instance, createMainHelper());
      return instance;
    }

    private UnlockPresenter createMainHelper() {
      // Builds a new TripRepository for each presenter, while the Analytics, LocationState,
      // StationRegistry and AuthErrorReporter are the root's shared instances.
      return new UnlockPresenter(appComponent.tokenStoreProvider.get(), appComponent.createUserRepository(), appComponent.tokenProvider.get(), appComponent.userProvider.get(), appComponent.settingsProvider.get());
    }

    private final AppComponentImpl appComponent;

    @Override
    public void injectFragment(VehicleSelectionFragment fragment) {
      injectMainFragment(fragment);
    }

    @Override
    public void injectMainActivity(MainActivity mainActivity) {
      injectMainActivity2(mainActivity);
    }

    /**
     * appComponent must be assigned before initialize2, which dereferences it to read root
     * providers; in the reverse order construction would throw a NullPointerException.
     */
    private MainComponentImpl(AppComponentImpl appComponent) {
      this.appComponent = appComponent;

      initialize2();
    }
  }

  /**
   * Subcomponent for the onboarding and login screens. Most presenters come in pairs: a factory
   * provider built on root providers and a DoubleCheck wrapper of it cast to the type the fragment
   * expects. Fragments read only the wrappers, so each presenter is built at most once per
   * subcomponent.
   */
  private static final class OnboardingComponentImpl implements OnboardingSubcomponent {
    private Provider<DefaultSmsCodePresenter> phoneNumberPresenterProvider;

    private Provider<PhoneNumberPresenter> defaultSmsCodePresenterProvider;

    private Provider<OneTimeCodePresenter> oneTimeCodePresenterProvider;

    private Provider<OneTimeCodePresenterFactory> oneTimeCodePresenterFactoryProvider;

    private Provider<AuthPresenter> authPresenterProvider;

    private Provider<TermsPresenter> termsPresenterProvider;

    private Provider<PaymentPresenter> pagerViewProvider;

    private Provider<ProductsPresenter> productsPresenterProvider;

    private Provider<ProductsPresenterImpl> productsPresenterImplProvider;

    private Provider<PaymentPresenterImpl> pagerPresenterProvider;

    private Provider<PurchasePresenter> purchasePresenterProvider;

    private Provider<BeforeYouProceedPresenter> beforeYouProceedPresenterProvider;

    private Provider<SummaryPresenter> summaryViewProvider;

    private Provider<ProfileDataView> profileDataViewProvider;

    private Provider<SummaryPresenterImpl> summaryPresenterProvider;

    private Provider<ProfileDataPresenter> profileDataPresenterProvider;

    private Provider<TermsPresenterImpl> termsPresenterImplProvider;

    private final OnboardingComponentImpl onboardingComponent = this;

    @SuppressWarnings("unchecked")
    private void initialize2() {
      // The provider from DefaultSmsCodePresenterFactory is stored as the DefaultSmsCodePresenter
      // provider, and wrapping it yields the PhoneNumberPresenter provider used by
      // PhoneNumberFragment.
      this.phoneNumberPresenterProvider = DefaultSmsCodePresenterFactory.create(appComponent.repositoryImplProvider);
      this.defaultSmsCodePresenterProvider = DoubleCheck.provider((Provider) phoneNumberPresenterProvider);
      // The one-time-code factory provider is held in the factory-typed field and exposed to the
      // fragment only through the cached provider on the next line.
      this.oneTimeCodePresenterFactoryProvider = OneTimeCodeFactory.create(appComponent.repositoryImplProvider);
      this.oneTimeCodePresenterProvider = DoubleCheck.provider((Provider) oneTimeCodePresenterFactoryProvider);
      // The auth presenter takes nothing from the root and is cached directly.
      this.authPresenterProvider = DoubleCheck.provider(AuthPresenterFactory.create());
      // The terms presenter takes Analytics, the TripRepository provider and AuthErrorReporter,
      // more root inputs than the other onboarding presenters.
      this.termsPresenterImplProvider = FinishFactory.create(appComponent.tokenStoreProvider, appComponent.repositoryImplProvider, appComponent.settingsProvider);
      this.termsPresenterProvider = DoubleCheck.provider((Provider) termsPresenterImplProvider);
      this.productsPresenterImplProvider = StepFactory.create(appComponent.repositoryImplProvider);
      this.productsPresenterProvider = DoubleCheck.provider((Provider) productsPresenterImplProvider);
      // The pager presenter takes Analytics and the TripRepository provider; the remaining
      // factories below take only the TripRepository provider.
      this.pagerPresenterProvider = PagerFactory.create(appComponent.tokenStoreProvider, appComponent.repositoryImplProvider);
      this.pagerViewProvider = DoubleCheck.provider((Provider) pagerPresenterProvider);
      this.purchasePresenterProvider = PrefsFactory.create(appComponent.repositoryImplProvider);
      this.beforeYouProceedPresenterProvider = DoubleCheck.provider((Provider) purchasePresenterProvider);
      this.summaryPresenterProvider = SummaryFactory.create(appComponent.repositoryImplProvider);
      this.summaryViewProvider = DoubleCheck.provider((Provider) summaryPresenterProvider);
      this.profileDataPresenterProvider = ConsentFactory.create(appComponent.repositoryImplProvider);
      this.profileDataViewProvider = DoubleCheck.provider((Provider) profileDataPresenterProvider);
    }

    /**
     * Presenter comes from the cached wrapper, so going back to this fragment within one
     * subcomponent keeps the same presenter.
     */
    private PhoneNumberFragment injectPhoneNumberFragment(PhoneNumberFragment instance) {
      PhoneNumberInjector.injectDefaultSmsCodePresenter(instance, defaultSmsCodePresenterProvider.get());
      PhoneNumberInjector.injectAnalytics(instance, appComponent.tokenStoreProvider.get());
      return instance;
    }

    private OneTimeCodeFragment injectOneTimeCodeFragment(OneTimeCodeFragment instance) {
      OneTimeCodeInjector.injectOneTimeCodePresenter(instance, oneTimeCodePresenterProvider.get());
      OneTimeCodeInjector.injectAnalytics(instance, appComponent.tokenStoreProvider.get());
      return instance;
    }

    private AuthFragment injectAuthFragment(AuthFragment instance) {
      AuthInjector.injectAuthPresenter(instance, authPresenterProvider.get());
      return instance;
    }

    /**
     * Both values are app-wide, so the activity sees the same Analytics and AuthErrorReporter as
     * other screens.
     */
    private OnboardingActivity injectOnboardingActivity2(OnboardingActivity instance) {
      OnboardingActivityInjector.injectAnalytics(instance, appComponent.tokenStoreProvider.get());
      OnboardingActivityInjector.injectNetworkErrorRepository(instance, appComponent.settingsProvider.get());
      return instance;
    }

    /**
     * The presenter is the cached purchase presenter, and the preferences are the root's single
     * SharedPreferences.
     */
    private BeforeYouProceedFragment injectBeforeYouProceedFragment(BeforeYouProceedFragment instance) {
      PrefsInjector.injectPresenter(instance, beforeYouProceedPresenterProvider.get());
      PrefsInjector.injectPreferences(instance, appComponent.preferencesProvider.get());
      PrefsInjector.injectAnalytics(instance, appComponent.tokenStoreProvider.get());
      return instance;
    }

    /**
     * The fully qualified name separates the pager PaymentFragment from the imported payment
     * PaymentFragment, which has the same simple name.
     */
    private no.talrebex.bysykkel.ui.onboarding.pager.PaymentFragment injectPagerFragment(no.talrebex.bysykkel.ui.onboarding.pager.PaymentFragment instance) {
      PagerInjector.injectPresenter(instance, pagerViewProvider.get());
      return instance;
    }

    /**
     * ProductsFragment receives the cached products presenter only.
     */
    private ProductsFragment injectProductsFragment(ProductsFragment instance) {
      StepInjector.injectPresenter(instance, productsPresenterProvider.get());
      return instance;
    }

    /**
     * ProfileDataFragment receives the cached profile data presenter only.
     */
    private ProfileDataFragment injectProfileDataFragment(ProfileDataFragment instance) {
      ConsentInjector.injectPresenter(instance, profileDataViewProvider.get());
      return instance;
    }

    /**
     * PaymentFragment is injected through SummaryInjector with the summary presenter.
     */
    private PaymentFragment injectPaymentFragment(PaymentFragment instance) {
      SummaryInjector.injectPresenter(instance, summaryViewProvider.get());
      SummaryInjector.injectAnalytics(instance, appComponent.tokenStoreProvider.get());
      return instance;
    }

    /**
     * TermsFragment receives the cached terms presenter only.
     */
    private TermsFragment injectTermsFragment(TermsFragment instance) {
      FinishInjector.injectPresenter(instance, termsPresenterProvider.get());
      return instance;
    }

    private final AppComponentImpl appComponent;

    @Override
    public void inject(ProductsFragment fragment) {
      injectProductsFragment(fragment);
    }

    @Override
    public void injectOnboardingActivity(OnboardingActivity instance) {
      injectOnboardingActivity2(instance);
    }

    /**
     * Takes the imported payment PaymentFragment; overload choice is made on the static type, so a
     * pager PaymentFragment goes to the fully qualified overload further down.
     */
    @Override
    public void inject(PaymentFragment paymentFragment) {
      injectPaymentFragment(paymentFragment);
    }

    @Override
    public void inject(OneTimeCodeFragment oneTimeCodeFragment) {
      injectOneTimeCodeFragment(oneTimeCodeFragment);
    }

    @Override
    public void inject(AuthFragment authenticationFragment) {
      injectAuthFragment(authenticationFragment);
    }

    @Override
    public void inject(ProfileDataFragment profileConsentFragment) {
      injectProfileDataFragment(profileConsentFragment);
    }

    @Override
    public void inject(PhoneNumberFragment phoneNumberFragment) {
      injectPhoneNumberFragment(phoneNumberFragment);
    }

    @Override
    public void inject(no.talrebex.bysykkel.ui.onboarding.pager.PaymentFragment pagerFragment) {
      injectPagerFragment(pagerFragment);
    }

    @Override
    public void inject(BeforeYouProceedFragment fragment) {
      injectBeforeYouProceedFragment(fragment);
    }

    @Override
    public void inject(TermsFragment termsFragment) {
      injectTermsFragment(termsFragment);
    }

    /**
     * appComponent is set before initialize2 because every factory call there reads root providers
     * through it.
     */
    private OnboardingComponentImpl(AppComponentImpl appComponent) {
      this.appComponent = appComponent;

      initialize2();
    }
  }

  /**
   * Each create yields a new onboarding subcomponent with fresh cached presenters.
   */
  private static final class OnboardingComponentBuilder implements OnboardingSubcomponent.Factory {
    private final AppComponentImpl appComponent;

    @Override
    public OnboardingSubcomponent create() {
      return new OnboardingComponentImpl(appComponent);
    }

    private OnboardingComponentBuilder(AppComponentImpl appComponent) {
      this.appComponent = appComponent;
    }
  }

  /**
   * Each create yields a new profile subcomponent bound to the same root.
   */
  private static final class ProfileComponentBuilder implements ProfileSubcomponent.Factory {
    private final AppComponentImpl appComponent;

    @Override
    public ProfileSubcomponent create() {
      return new ProfileComponentImpl(appComponent);
    }

    private ProfileComponentBuilder(AppComponentImpl appComponent) {
      this.appComponent = appComponent;
    }
  }

  /**
   * Subcomponent for profile screens; it caches presenters and three ViewModels, the latter
   * reached through a class-keyed map inside a view model factory.
   */
  private static final class ProfileComponentImpl implements ProfileSubcomponent {
    private Provider<UserProfilePresenter> userProfilePresenterProvider;

    private Provider<GiveAwayView> giveAwayViewProvider;

    private Provider<TripHistoryPresenterImpl> tripHistoryPresenterImplProvider;

    private Provider<TripHistoryPresenter> tripHistoryPresenterProvider;

    private Provider<UnpaidOrdersViewModel> unpaidOrdersViewModelProvider;

    private Provider<ViewModel> unpaidOrdersViewModelBaseProvider;

    private Provider<UnpaidInvoicesViewModel> unpaidInvoicesViewModelProvider;

    private Provider<ViewModel> unpaidInvoicesViewModelBaseProvider;

    private Provider<ProfileEditViewModel> profileEditViewModelProvider;

    private Provider<ViewModel> profileEditViewModelBaseProvider;

    private Provider<MilanAtmPresenter> transitCardPresenterImplProvider;

    private Provider<MilanAtmCardPresenter> transitCardPresenterProvider;

    private final ProfileComponentImpl profileComponent = this;

    /**
     * Makes a new factory and a new map on each call, but the map's values are this subcomponent's
     * cached providers, so any get on them through one subcomponent returns the same ViewModel.
     */
    private CityBikeViewModelFactory createViewModelFactory() {
      return new CityBikeViewModelFactory(createViewModelMap());
    }

    @SuppressWarnings("unchecked")
    private void initialize2() {
      this.userProfilePresenterProvider = UserProfilePresenterFactory.create(appComponent.repositoryImplProvider);
      this.giveAwayViewProvider = DoubleCheck.provider((Provider) userProfilePresenterProvider);
      // The trip history presenter also takes the AuthErrorReporter in addition to the
      // TripRepository provider.
      this.tripHistoryPresenterImplProvider = ServiceMemberFactory.create(appComponent.repositoryImplProvider, appComponent.settingsProvider);
      this.tripHistoryPresenterProvider = DoubleCheck.provider((Provider) tripHistoryPresenterImplProvider);
      this.unpaidOrdersViewModelProvider = UnpaidOrdersViewModelFactory.create(appComponent.repositoryImplProvider);
      // The ViewModel-typed wrapper is the one placed in the view model map, which needs values of
      // type Provider<ViewModel>.
      this.unpaidOrdersViewModelBaseProvider = DoubleCheck.provider((Provider) unpaidOrdersViewModelProvider);
      this.unpaidInvoicesViewModelProvider = UnpaidInvoicesViewModelFactory.create(appComponent.repositoryImplProvider);
      this.unpaidInvoicesViewModelBaseProvider = DoubleCheck.provider((Provider) unpaidInvoicesViewModelProvider);
      this.profileEditViewModelProvider = ProfileEditViewModelFactory.create(appComponent.repositoryImplProvider);
      this.profileEditViewModelBaseProvider = DoubleCheck.provider((Provider) profileEditViewModelProvider);
      // The transit card presenter is cached and read through the wrapper on the next line.
      this.transitCardPresenterImplProvider = TransitCardPresenterFactory.create(appComponent.repositoryImplProvider);
      this.transitCardPresenterProvider = DoubleCheck.provider((Provider) transitCardPresenterImplProvider);
    }

    /**
     * AboutFragment receives only the shared Analytics.
     */
    private AboutFragment injectProfileWorker(AboutFragment instance) {
      AboutInjector.injectAnalytics(instance, appComponent.tokenStoreProvider.get());
      return instance;
    }

    private OrdersFragment injectProfileItem(OrdersFragment instance) {
      // A new view model factory per injection; the ViewModels behind it stay cached in this
      // subcomponent.
      OrdersInjector.injectViewModelFactory(instance, createViewModelFactory());
      return instance;
    }

    /**
     * MilanAtmCardFragment gets the cached transit card presenter.
     */
    private MilanAtmCardFragment injectProfileCard(MilanAtmCardFragment instance) {
      TransitCardInjector.injectTransitCardPresenter(instance, transitCardPresenterProvider.get());
      return instance;
    }

    private UnpaidInvoicesFragment injectProfileDetail(UnpaidInvoicesFragment instance) {
      UnpaidInvoicesInjector.injectViewModelFactory(instance, createViewModelFactory());
      return instance;
    }

    /**
     * This fragment takes a new TripRepository directly instead of a presenter.
     */
    private PaymentCardUpdateFragment injectProfileFragment(PaymentCardUpdateFragment instance) {
      PaymentCardUpdateInjector.injectTripRepository(instance, appComponent.createUserRepository());
      return instance;
    }

    /**
     * A new ProfilePresenter is built for each injection.
     */
    private ProfileFragment injectProfileSettings(ProfileFragment instance) {
      ProfileInjector.injectProfilePresenter(instance, createProfileHelper());
      return instance;
    }

    private ProfileActivity injectProfileActivity2(ProfileActivity instance) {
      ProfileActivityInjector.injectAnalytics(instance, appComponent.tokenStoreProvider.get());
      return instance;
    }

    private ProfileEditFragment injectProfileTab(ProfileEditFragment instance) {
      ProfileEditInjector.injectViewModelFactory(instance, createViewModelFactory());
      return instance;
    }

    /**
     * The GiveAwayView presenter is cached here, while Analytics and preferences are the root's
     * shared instances.
     */
    private ProfileFragment2 injectProfileEdit(ProfileFragment2 instance) {
      UserProfileInjector.injectGiveAwayView(instance, giveAwayViewProvider.get());
      UserProfileInjector.injectAnalytics(instance, appComponent.tokenStoreProvider.get());
      UserProfileInjector.injectPreferences(instance, appComponent.preferencesProvider.get());
      return instance;
    }

    private TripHistoryFragment injectProfileInfo(TripHistoryFragment instance) {
      ServiceMemberInjector.injectPresenter(instance, tripHistoryPresenterProvider.get());
      return instance;
    }

    private Map<Class<? extends ViewModel>, Provider<ViewModel>> createViewModelMap() {
      // The map has exactly three keys, one per ViewModel class; newMapBuilder(3) is sized for
      // those, and a class not in the map has no entry.
      return MapBuilder.<Class<? extends ViewModel>, Provider<ViewModel>>newMapBuilder(3).put(UnpaidOrdersViewModel.class, unpaidOrdersViewModelBaseProvider).put(UnpaidInvoicesViewModel.class, unpaidInvoicesViewModelBaseProvider).put(ProfileEditViewModel.class, profileEditViewModelBaseProvider).build();
    }

    private ProfilePresenter createProfileHelper() {
      // Each presenter gets its own new TripRepository with the shared Analytics.
      return new ProfilePresenter(appComponent.tokenStoreProvider.get(), appComponent.createUserRepository());
    }

    private final AppComponentImpl appComponent;

    @Override
    public void injectProfileActivity(ProfileActivity instance) {
      injectProfileActivity2(instance);
    }

    @Override
    public void inject(ProfileEditFragment fragment) {
      injectProfileTab(fragment);
    }

    @Override
    public void inject(OrdersFragment tabDebtsFragment) {
      injectProfileItem(tabDebtsFragment);
    }

    @Override
    public void inject(ProfileFragment2 instance) {
      injectProfileEdit(instance);
    }

    @Override
    public void inject(ProfileFragment instance) {
      injectProfileSettings(instance);
    }

    @Override
    public void injectPaymentCardUpdateFragment(PaymentCardUpdateFragment fragment) {
      injectProfileFragment(fragment);
    }

    @Override
    public void inject(TripHistoryFragment billingFragment) {
      injectProfileInfo(billingFragment);
    }

    @Override
    public void injectMilanAtmCardFragment(MilanAtmCardFragment transitCardFragment) {
      injectProfileCard(transitCardFragment);
    }

    @Override
    public void inject(UnpaidInvoicesFragment instance) {
      injectProfileDetail(instance);
    }

    @Override
    public void inject(AboutFragment fragment) {
      injectProfileWorker(fragment);
    }

    /**
     * appComponent is set first because initialize2 reads the root's TripRepository provider and
     * AuthErrorReporter through it.
     */
    private ProfileComponentImpl(AppComponentImpl appComponent) {
      this.appComponent = appComponent;

      initialize2();
    }
  }

  /**
   * Each create yields a new station-screen subcomponent bound to the same root.
   */
  private static final class ServiceComponentBuilder implements PaymentSubcomponent.Factory {
    private final AppComponentImpl appComponent;

    @Override
    public PaymentSubcomponent create() {
      return new ServiceComponentImpl(appComponent);
    }

    private ServiceComponentBuilder(AppComponentImpl appComponent) {
      this.appComponent = appComponent;
    }
  }

  /**
   * Subcomponent for the station map, list and details screens; map and details presenters are
   * cached here, while the list presenter is rebuilt per injection.
   */
  private static final class ServiceComponentImpl implements PaymentSubcomponent {
    private Provider<StationMapPresenter> stationMapPresenterProvider;

    private Provider<StationsMapView> stationsMapViewProvider;

    private Provider<PresenterCallbacks> presenterCallbacksProvider;

    private Provider<StationDetailsPresenterImpl> stationDetailsPresenterImplProvider;

    private final ServiceComponentImpl serviceComponent = this;

    @SuppressWarnings("unchecked")
    private void initialize2() {
      // The map presenter takes the TripRepository provider, AuthErrorReporter, LocationState and
      // StationRegistry.
      this.stationMapPresenterProvider = ModuleFactory.create(appComponent.repositoryImplProvider, appComponent.settingsProvider, appComponent.tokenProvider, appComponent.userProvider);
      this.stationsMapViewProvider = DoubleCheck.provider((Provider) stationMapPresenterProvider);
      // The details presenter takes the TripRepository provider, LocationState and
      // StationRegistry, but not the AuthErrorReporter.
      this.stationDetailsPresenterImplProvider = StationDetailsPresenterFactory.create(appComponent.repositoryImplProvider, appComponent.tokenProvider, appComponent.userProvider);
      this.presenterCallbacksProvider = DoubleCheck.provider((Provider) stationDetailsPresenterImplProvider);
    }

    private StationDetailsFragment injectServiceItem(StationDetailsFragment instance) {
      // Details fragments injected through one subcomponent share one cached presenter.
      StationDetailsInjector.injectPresenterCallbacks(instance, presenterCallbacksProvider.get());
      return instance;
    }

    private StationListFragment injectServiceTask(StationListFragment instance) {
      // Gets a new list presenter and the shared Analytics on every injection.
      ServiceInjectors.injectHandler(instance, createServiceHelper());
      ServiceInjectors.injectSettings(instance, appComponent.tokenStoreProvider.get());
      return instance;
    }

    private StationsMapFragment injectServiceJob(StationsMapFragment instance) {
      // The map presenter is cached, so map fragments injected through one subcomponent share it.
      ModuleInjectors.injectPresenter(instance, stationsMapViewProvider.get());
      ModuleInjectors.injectAnalytics(instance, appComponent.tokenStoreProvider.get());
      return instance;
    }

    private StationListPresenterImpl createServiceHelper() {
      // Built only from the shared LocationState and StationRegistry; it needs no repository.
      return new StationListPresenterImpl(appComponent.tokenProvider.get(), appComponent.userProvider.get());
    }

    private final AppComponentImpl appComponent;

    @Override
    public void inject(StationListFragment fragment) {
      injectServiceTask(fragment);
    }

    @Override
    public void inject(StationsMapFragment fragment) {
      injectServiceJob(fragment);
    }

    @Override
    public void inject(StationDetailsFragment serviceItemFragment) {
      injectServiceItem(serviceItemFragment);
    }

    /**
     * appComponent is set before initialize2, which reads root providers through it.
     */
    private ServiceComponentImpl(AppComponentImpl appComponent) {
      this.appComponent = appComponent;

      initialize2();
    }
  }

  private static final class AppComponentBuilder implements AppComponent.Factory {
    @Override
    public AppComponent create(Context context) {
      // A null context throws NullPointerException here, before any module or provider is made.
      Preconditions.checkNotNull(context);
      // Each create call gets new module instances, so nothing is shared with an earlier
      // component.
      return new AppComponentImpl(new AnalyticsModule(), new NetworkModule(), new AppModule(), context);
    }
  }
}
