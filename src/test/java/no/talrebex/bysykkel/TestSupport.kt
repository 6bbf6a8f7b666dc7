package no.talrebex.bysykkel

import android.os.Looper
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.stub.BackendStub
import org.robolectric.Shadows.shadowOf

/**
 * The backend stand-in for the tests, started once per Robolectric sandbox; each access points the app at it (the
 * property is JVM-wide, so a class in another sandbox may have moved it). App reads it when created: touch it in @BeforeClass.
 */
object Backend {
    /**
     * Started on first access only, then kept for every later class in this sandbox.
     */
    private val started: BackendStub by lazy { BackendStub().also { it.start() } }
    val server: BackendStub get() = started.also { System.setProperty("bysykkel.api.host", it.baseUrl()) }
}

/** Runs the main looper for [millis], so background results (Rx, the store's loading) reach the UI. */
fun settle(millis: Long = 300) {
    val end = System.currentTimeMillis() + millis
    // A do-while, so the looper is idled at least once, even when millis is zero or negative.
    do {
        shadowOf(Looper.getMainLooper()).idle()
        // Idling runs only what is already queued; the sleep gives background threads time to post
        // their results.
        Thread.sleep(20)
    } while (System.currentTimeMillis() < end)
}

/** Runs the main looper until [done] holds or [millis] pass; returns whether it holds. */
fun settleUntil(millis: Long = 5000, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + millis
    // [done] is checked before each 50 ms round, so a condition that already holds costs no
    // waiting.
    while (!done() && System.currentTimeMillis() < end) settle(50)
    // Checked once more after the deadline, so a result landing in the last round still counts.
    return done()
}

/** Whether a view under [activity]'s window shows [text] (e.g. a snackbar's message). */
fun shows(activity: android.app.Activity, text: String): Boolean {
    // Depth-first over the whole tree, matching the full text exactly, not a part of it.
    fun find(v: android.view.View): Boolean = (v is android.widget.TextView && v.text.toString() == text) ||
        (v is android.view.ViewGroup && (0 until v.childCount).any { find(v.getChildAt(it)) })
    return find(activity.window.decorView)
}

/** The signed-in user as the server has it, fetched through the app's own repository. */
fun serverUser(): no.talrebex.bysykkel.model.User {
    var user: no.talrebex.bysykkel.model.User? = null
    (org.robolectric.RuntimeEnvironment.getApplication() as App).bysykkelService.getCurrentUser().subscribe { user = it }
    // The wait's result is ignored: if no user arrives within 5 s, the !! below throws a
    // NullPointerException.
    settleUntil { user != null }
    return user!!
}

/** Logs [phone] in as the app keeps a login: the stand-in's token, then the user as the server has it. */
fun logIn(phone: String): no.talrebex.bysykkel.model.User {
    settle()   // App's start loads the stored state in the background; let it land before logging in
    val store = DataModelStore.getInstance()
    // A minimal user with only the id is enough for the token to go out with the next request.
    store.loginUser(no.talrebex.bysykkel.model.User().apply { id = Backend.server.userId(phone); agreedToTerms = true }, Backend.server.loginToken(phone))
    // The server's copy replaces it; agreedToTerms is set on it again so the stored user keeps it.
    return serverUser().also { it.agreedToTerms = true; store.setUser(it) }
}

/** Opens ProfileActivity on [subScreen] as MainActivity asks for it (EXTRA_PROFILE_SUBSCREEN). */
fun openProfile(subScreen: String): no.talrebex.bysykkel.ui.profile.ProfileActivity {
    val intent = android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), no.talrebex.bysykkel.ui.profile.ProfileActivity::class.java)
            .putExtra("EXTRA_PROFILE_SUBSCREEN", subScreen)
    return org.robolectric.Robolectric.buildActivity(no.talrebex.bysykkel.ui.profile.ProfileActivity::class.java, intent).setup().get()
            .also { settle(500) }
}

/** The views of type [T] under [root], in layout order (for layouts whose views have no ids). */
inline fun <reified T : android.view.View> viewsOf(root: android.view.View): List<T> = allViews(root).filterIsInstance<T>()

/**
 * Pre-order: a view comes before its children, and children come in index order.
 */
fun allViews(root: android.view.View): List<android.view.View> =
    listOf(root) + if (root is android.view.ViewGroup) (0 until root.childCount).flatMap { allViews(root.getChildAt(it)) } else emptyList()

/**
 * Shared by every test in the sandbox, so a later startMain can stop the one started before.
 */
private var lastMain: org.robolectric.android.controller.ActivityController<no.talrebex.bysykkel.ui.main.MainActivity>? = null

/** Starts MainActivity, first stopping the one started before (as leaving it does): its presenter would else go on polling the shared current trip. */
fun startMain(intent: android.content.Intent? = null): org.robolectric.android.controller.ActivityController<no.talrebex.bysykkel.ui.main.MainActivity> {
    // Any failure to pause or stop it is ignored, so starting the next one always goes ahead.
    lastMain?.let { runCatching { it.pause().stop() } }
    // MainActivities other tests left resumed still observe the shared trip id: stop their trip polling too
    val tripId = no.talrebex.bysykkel.state.ActiveTripHolder.tripId
    // Reads androidx's private mObservers by reflection; if the field is renamed, getDeclaredField
    // throws here.
    @Suppress("UNCHECKED_CAST") val observers = androidx.lifecycle.LiveData::class.java.getDeclaredField("mObservers").apply { isAccessible = true }.get(tripId) as Iterable<Map.Entry<Any, Any>>
    // Only lifecycle-bound wrappers have mOwner, so others are skipped; toSet keeps an activity
    // with several observers from being handled twice.
    observers.mapNotNull { e -> runCatching { e.value.javaClass.getDeclaredField("mOwner").apply { isAccessible = true }.get(e.value) }.getOrNull() as? no.talrebex.bysykkel.ui.main.MainActivity }
        .toSet().forEach { runCatching { it.presenter.hideLoading() }; tripId.removeObservers(it) }
    return org.robolectric.Robolectric.buildActivity(no.talrebex.bysykkel.ui.main.MainActivity::class.java, intent).setup().also { lastMain = it }
}

/** Logs [phone] in (with [product] subscribed on the server first, if given) and opens MainActivity. */
fun openMainAs(phone: String, product: String? = null): no.talrebex.bysykkel.ui.main.MainActivity {
    // loginToken makes the phone a user the server knows, so it comes before activating a
    // subscription for it.
    Backend.server.loginToken(phone)
    product?.let { Backend.server.activateSubscription(phone, it) }
    logIn(phone)
    return startMain().get().also { settle(1500) }
}

/** Clicks the positive button of the dialog shown last. */
fun confirmLatestDialog() {
    (org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog)
        .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
    settle(600)
}

/** Logs [phone] in and starts MainActivity (with [intent], e.g. a deep link) as the splash screen does. */
fun openMain(phone: String, intent: android.content.Intent? = null): org.robolectric.android.controller.ActivityController<no.talrebex.bysykkel.ui.main.MainActivity> {
    settle()
    logIn(phone)
    return startMain(intent).also { settle(1500) }
}

/** The stations map MainActivity shows. */
val no.talrebex.bysykkel.ui.main.MainActivity.stationsMap: no.talrebex.bysykkel.stationmap.StationsMapFragment
    get() = supportFragmentManager.findFragmentByTag("StationsMap") as no.talrebex.bysykkel.stationmap.StationsMapFragment

/** Hands the map a fix at [lat], [lng] as the location engine does. */
fun no.talrebex.bysykkel.stationmap.StationsMapFragment.locate(lat: Double, lng: Double) {
    // Time and elapsedRealtimeNanos are set to now, so the location is as recent as a live one.
    presenter.onSuccess(com.mapbox.android.core.location.LocationEngineResult.create(android.location.Location("gps").apply {
        latitude = lat; longitude = lng; accuracy = 5f; time = System.currentTimeMillis()
        elapsedRealtimeNanos = android.os.SystemClock.elapsedRealtimeNanos()
    }))
    settle(200)
}

/** The texts of the TextViews (and buttons) under [root], in layout order. */
fun textsOf(root: android.view.View): List<String> = viewsOf<android.widget.TextView>(root).map { it.text.toString() }

/** Builds the [T] that [from] started (e.g. ProfileActivity after MainActivity.openOrders()), as the system would. */
inline fun <reified T : android.app.Activity> startedFrom(from: android.app.Activity): T {
    var intent = shadowOf(from).nextStartedActivity
    // Intents for other activities are consumed; if none targets T, nextStartedActivity returns
    // null and this throws a NullPointerException.
    while (intent.component?.className != T::class.java.name) intent = shadowOf(from).nextStartedActivity
    return org.robolectric.Robolectric.buildActivity(T::class.java, intent).setup().get().also { settle(1000) }
}

/** Where the stand-in's stations stand. */
private val stationSites = mapOf("1" to (68.1677 to 14.6588), "2" to (68.1691 to 14.6525), "3" to (68.1662 to 14.6650), "4" to (68.1685 to 14.6617))

/** The rider stands at [stationId] and taps it on the map: its details, as they show. */
fun no.talrebex.bysykkel.ui.main.MainActivity.stationDetails(stationId: String): no.talrebex.bysykkel.stationdetails.StationDetailsFragment {
    // Standing exactly at the station puts it 0 m from the rider.
    stationSites.getValue(stationId).let { (lat, lng) -> stationsMap.locate(lat, lng) }
    stationsMap.selectStation(stationId)
    settle(500)
    // The details live in the map fragment's child manager, not the activity's.
    return stationsMap.childFragmentManager.findFragmentById(no.talrebex.bysykkel.skrova.production.R.id.station_details_fragment) as no.talrebex.bysykkel.stationdetails.StationDetailsFragment
}

/** Presses the details' action button ("Select bike", "End trip" ...) and waits a second as the rider does. */
fun no.talrebex.bysykkel.stationdetails.StationDetailsFragment.pressAction() {
    val button = requireView().findViewById<android.widget.Button>(no.talrebex.bysykkel.skrova.production.R.id.action_button)
    // performClick runs the listener on hidden or disabled buttons too, so this keeps a test from
    // passing on a button the rider couldn't press.
    org.junit.Assert.assertTrue("\"${button.text}\" can't be pressed", button.isShown && button.isEnabled)
    button.performClick()
    // idleFor moves the looper clock on a second, running tasks posted with a delay; settle's
    // idle() runs only tasks already due.
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    settle(500)
}

/** What a rider does to unlock: "Select bike" in [stationId]'s details, then the first vehicle of the list. */
fun no.talrebex.bysykkel.ui.main.MainActivity.unlockFirstVehicle(stationId: String) {
    stationDetails(stationId).pressAction()
    val fragment = supportFragmentManager.findFragmentByTag("VehicleSelection") as no.talrebex.bysykkel.unlock.VehicleSelectionFragment
    val list = fragment.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(no.talrebex.bysykkel.skrova.production.R.id.vehicle_selection_list)
    // A RecyclerView has no children until measured and laid out; 1000 x 2000 px leaves room for
    // the first items.
    list.measure(0, 0); list.layout(0, 0, 1000, 2000)
    list.getChildAt(0).performClick()
    settle(1500)
}

/** Types [phone] (without +47) and the SMS code the stand-in sent into the login screens, as the rider does. */
fun enterPhoneAndCode(onboarding: no.talrebex.bysykkel.ui.onboarding.OnboardingActivity, phone: String) {
    fun shown() = onboarding.supportFragmentManager.findFragmentById(R.id.fragment)
    val phoneScreen = shown() as no.talrebex.bysykkel.login.sms.PhoneNumberFragment
    phoneScreen.requireView().findViewById<android.widget.EditText>(R.id.et_phone_number).setText(phone)
    phoneScreen.requireView().findViewById<android.view.View>(R.id.loading_action_button).performClick()
    org.junit.Assert.assertTrue(settleUntil { shown() is no.talrebex.bysykkel.login.code.OneTimeCodeFragment })
    val codeScreen = shown() as no.talrebex.bysykkel.login.code.OneTimeCodeFragment
    // The server keys SMS codes by the full number with +47, while the screen takes it without.
    codeScreen.requireView().findViewById<android.widget.EditText>(R.id.et_sms_code).setText(Backend.server.lastSmsCode("+47$phone"))
    codeScreen.requireView().findViewById<android.view.View>(R.id.loading_action_button).performClick()
    // peek, not next: the started intent is left for the caller to build.
    org.junit.Assert.assertTrue(settleUntil { shadowOf(onboarding).peekNextStartedActivity() != null })
    org.junit.Assert.assertEquals(Backend.server.userId("+47$phone"), DataModelStore.getInstance().user!!.id)
}

/** A rider the stand-in knows opens the app logged out and logs in with [phone] (without +47) and its SMS code; returns the login screen, which has started the next one. */
fun logInWithSmsCode(phone: String): no.talrebex.bysykkel.ui.onboarding.OnboardingActivity {
    settle()
    // Logged out, the splash screen starts onboarding, which is built from its started intent
    // below.
    DataModelStore.getInstance().logout()
    Backend.server.loginToken("+47$phone")
    val splash = org.robolectric.Robolectric.buildActivity(no.talrebex.bysykkel.ui.splash.SplashActivity::class.java).setup().get()
    val login = org.robolectric.Robolectric.buildActivity(no.talrebex.bysykkel.ui.onboarding.OnboardingActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
    login.findViewById<android.view.View>(R.id.auth_login_button).performClick()
    settle()
    enterPhoneAndCode(login, phone)
    return login
}

/** Lays [view]'s window out at the screen's size, as drawing it does, and tells whether [view] shows inside it. */
fun onScreen(view: android.view.View): Boolean {
    val metrics = view.resources.displayMetrics
    // Exact specs at the display's size give the window the size the system would.
    view.rootView.measure(android.view.View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, android.view.View.MeasureSpec.EXACTLY),
        android.view.View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, android.view.View.MeasureSpec.EXACTLY))
    view.rootView.layout(0, 0, metrics.widthPixels, metrics.heightPixels)
    // isShown needs every ancestor visible; getGlobalVisibleRect is false when nothing of the view
    // falls inside the laid-out window.
    return view.isShown && view.getGlobalVisibleRect(android.graphics.Rect())
}
