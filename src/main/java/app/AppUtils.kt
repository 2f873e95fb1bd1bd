/*
 * Top-level helpers shared across the app: lazily cached Material icon vectors, agent base-URL
 * normalization, OkHttp header merging, cache keys and multipart parts, text-range arithmetic with
 * index checks, JSON codec guards, tagged logging, bitmap sizing, and Compose glue for Hilt and
 * lifecycle-aware flow collection. Most functions stand alone, but some build on each other:
 * combineHeaders relies on isHopByHopHeader, and updateRangeAfterDelete and coerceRange build
 * their results through textRange. The StateFlow collector delegates to the general Flow
 * collector, and AuthNavHost and SignUpScreen both read view-model state through it. SignUpScreen
 * feeds SignUpForm, which hands a saveable password-visibility flag down to SignUpContent. The
 * only mutable shared state is the two icon backing fields.
 */
package app

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.os.Build
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.layout.LazyLayoutItemProvider
import androidx.compose.foundation.lazy.layout.LazyLayoutMeasureScope
import androidx.compose.foundation.lazy.layout.LazyLayoutPrefetchState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.materialIcon
import androidx.compose.material.icons.materialPath
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import app.auth.SignUpContent
import app.biometric.SignUpUiState
import app.biometric.SignUpViewModel
import app.chat2.LiveVisitor
import app.navigation.AppNavGraph
import app.navigation.AuthViewModel
import app.navigation.MainBottomBar
import app.navigation.TabRoutes
import app.startup.StartupEffect
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.net.Socket
import java.time.Instant
import java.util.TreeSet
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.internal.addHeaderLenient
import okio.BufferedSink
import okio.BufferedSource
import okio.ByteString.Companion.encodeUtf8
import okio.Sink
import okio.Source
import okio.Timeout

/**
 * Fallback returned by normalizeBaseUrl for blank input and for plain-http local hosts.
 */
private const val DEFAULT_BASE_URL = "https://chatservice.example/api/agent/"

/**
 * Cache for the InsertDriveFile vector; stays null until the getter first builds it.
 */
var _insertDriveFile_backing: ImageVector? = null

var _errorOutline_backing: ImageVector? = null

/**
 * Builds the vector on first access and stores it in the backing field, so later reads return that
 * same ImageVector instance. autoMirror = true makes the icon flip horizontally in right-to-left
 * layouts.
 */
val Icons.AutoMirrored.Outlined.InsertDriveFile: ImageVector
    get() {
        if (_insertDriveFile_backing != null) return _insertDriveFile_backing!!

        _insertDriveFile_backing = materialIcon(name = "AutoMirrored.Outlined.InsertDriveFile", autoMirror = true) {
            materialPath {
                moveTo(14f, 2f)
                horizontalLineTo(6f)
                curveToRelative(-1.1f, 0f, -1.99f, 0.9f, -1.99f, 2f)
                lineTo(4f, 20f)
                curveToRelative(0f, 1.1f, 0.89f, 2f, 1.99f, 2f)
                horizontalLineTo(18f)
                curveToRelative(1.1f, 0f, 2f, -0.9f, 2f, -2f)
                verticalLineTo(8f)
                lineToRelative(-6f, -6f)
                close()
                moveTo(6f, 20f)
                verticalLineTo(4f)
                horizontalLineToRelative(7f)
                verticalLineToRelative(5f)
                horizontalLineToRelative(5f)
                verticalLineToRelative(11f)
                horizontalLineTo(6f)
                close()
            }
        }
        return _insertDriveFile_backing!!
    }

/**
 * Same lazy build-once pattern as InsertDriveFile, but with autoMirror = false, so the icon is
 * never flipped for right-to-left layouts.
 */
val Icons.Outlined.ErrorOutline: ImageVector
    get() {
        if (_errorOutline_backing != null) return _errorOutline_backing!!

        _errorOutline_backing = materialIcon(name = "Outlined.ErrorOutline", autoMirror = false) {
            materialPath {
                moveTo(11f, 15f)
                horizontalLineToRelative(2f)
                verticalLineToRelative(2f)
                horizontalLineToRelative(-2f)
                verticalLineToRelative(-2f)
                close()
                moveTo(11f, 7f)
                horizontalLineToRelative(2f)
                verticalLineToRelative(6f)
                horizontalLineToRelative(-2f)
                lineTo(11f, 7f)
                close()
                moveTo(11.99f, 2f)
                curveTo(6.47f, 2f, 2f, 6.48f, 2f, 12f)
                reflectiveCurveToRelative(4.47f, 10f, 9.99f, 10f)
                curveTo(17.52f, 22f, 22f, 17.52f, 22f, 12f)
                reflectiveCurveTo(17.52f, 2f, 11.99f, 2f)
                close()
                moveTo(12f, 20f)
                curveToRelative(-4.42f, 0f, -8f, -3.58f, -8f, -8f)
                reflectiveCurveToRelative(3.58f, -8f, 8f, -8f)
                reflectiveCurveToRelative(8f, 3.58f, 8f, 8f)
                reflectiveCurveToRelative(-3.58f, 8f, -8f, 8f)
                close()
            }
        }
        return _errorOutline_backing!!
    }

fun AssertionError.isAndroidGetsocknameError(): Boolean {
    // True only when the error has a cause and its message contains the getsockname text. A null
    // message counts as no match, not as an error.
    return cause != null && (message?.contains("getsockname failed") ?: false)
}

/**
 * Agent API base URL with a trailing slash: remote http hosts are upgraded to https,
 * local http hosts fall back to the default URL.
 */
fun String.normalizeBaseUrl(): String {
    var url = this.trim()
    if (url.isEmpty()) return DEFAULT_BASE_URL
    if (!url.startsWith("http://") && !url.startsWith("https://")) {
        url = "https://$url"
    }
    if (url.startsWith("http://")) {
        val rest = url.removePrefix("http://")
        val host = rest.substringBefore("/").substringBefore(":").trim().lowercase()
        val isLocal =
            host == "localhost" ||
                host == "127.0.0.1" ||
                host == "10.0.2.2" ||
                host == "0.0.0.0" ||
                host.endsWith(".local")
        if (!isLocal) {
            url = "https://$rest"
        } else {
            return DEFAULT_BASE_URL
        }
    }
    return if (url.endsWith("/")) url else "$url/"
}

/**
 * Only fades a colour, never brightens it. For factor 0.5 and alpha 0.8 the result has alpha 0.4.
 * A NaN factor, or any factor of 1 or more, returns the colour unchanged.
 */
fun scaleAlpha(
    factor: Float,
    color: Color,
): Color {
    return if (factor.isNaN() || factor >= 1f) {
        color
    } else {
        color.copy(alpha = color.alpha * factor)
    }
}

/**
 * Collects the field names from every Vary header into one set. "Vary: Accept, Cookie" plus "vary:
 * accept" yields {Accept, Cookie}, because the TreeSet compares case-insensitively and drops the
 * repeat. With no Vary header the result is an empty set and no TreeSet is allocated.
 */
fun parseVaryHeaders(headers: Headers): Set<String> {
    var result: MutableSet<String>? = null
    for (i in 0 until headers.size) {
        if (!"Vary".equals(headers.name(i), ignoreCase = true)) continue
        val value = headers.value(i)
        if (result == null) result = TreeSet(String.CASE_INSENSITIVE_ORDER)
        for (varyField in value.split(',')) {
            result.add(varyField.trim())
        }
    }
    return result ?: emptySet()
}

/**
 * Takes the MD5 of the full URL string encoded as UTF-8, written as 32 lowercase hex characters.
 * Any change to the query string therefore gives a different key.
 */
fun urlToCacheKey(url: HttpUrl): String {
    return url.toString().encodeUtf8().md5().hex()
}

/**
 * Returns false for the eight listed names (Connection, Keep-Alive, Proxy-Authenticate,
 * Proxy-Authorization, TE, Trailers, Transfer-Encoding, Upgrade), compared case-insensitively, and
 * true for every other name.
 */
fun isHopByHopHeader(name: String): Boolean {
    return !(name.equals("Connection", ignoreCase = true) || name.equals(
        "Keep-Alive",
        ignoreCase = true
    ) || name.equals("Proxy-Authenticate", ignoreCase = true) || name.equals(
        "Proxy-Authorization",
        ignoreCase = true
    ) || name.equals("TE", ignoreCase = true) || name.equals(
        "Trailers",
        ignoreCase = true
    ) || name.equals("Transfer-Encoding", ignoreCase = true) || name.equals(
        "Upgrade",
        ignoreCase = true
    ))
}

/**
 * Merges cached and network headers. The network side wins for ordinary fields, while the content
 * headers always come from the cache. Example: cached "ETag: a" and network "ETag: b" give "ETag:
 * b". Cached "Content-Type: text/plain" is kept, and the network's Content-Type is dropped.
 */
fun combineHeaders(cachedHeaders: Headers, networkHeaders: Headers): Headers {
    val result = Headers.Builder()
    for (index in 0 until cachedHeaders.size) {
        val fieldName = cachedHeaders.name(index)
        val value = cachedHeaders.value(index)
        // Cached Warning values starting with "1" are dropped.
        if ("Warning".equals(fieldName, ignoreCase = true) && value.startsWith("1")) continue
        // A cached field is kept when it is one of the three content headers, one of the names
        // isHopByHopHeader rejects, or a field the network response lacks.
        if ("Content-Length".equals(fieldName, ignoreCase = true) ||
            "Content-Encoding".equals(fieldName, ignoreCase = true) ||
            "Content-Type".equals(fieldName, ignoreCase = true) ||
            !isHopByHopHeader(fieldName) ||
            networkHeaders[fieldName] == null
        ) {
            addHeaderLenient(result, fieldName, value)
        }
    }
    for (index in 0 until networkHeaders.size) {
        val fieldName = networkHeaders.name(index)
        // Network fields are added only when they are not content headers and not among the names
        // isHopByHopHeader rejects, so they never duplicate a cached field taken by the first
        // loop.
        if (!"Content-Length".equals(fieldName, ignoreCase = true) &&
            !"Content-Encoding".equals(fieldName, ignoreCase = true) &&
            !"Content-Type".equals(fieldName, ignoreCase = true) &&
            isHopByHopHeader(fieldName)
        ) {
            addHeaderLenient(result, fieldName, networkHeaders.value(index))
        }
    }
    return result.build()
}

/**
 * Builds a form-data Content-Disposition value, replacing each double quote in the name and
 * filename with %22 so the quoted values stay well formed. A null filename omits the filename
 * parameter entirely.
 */
fun createFormData(name: String, filename: String?, body: RequestBody): MultipartBody.Part {
    val disposition = buildString {
        append("form-data; name=")
        append('"').append(name.replace("\"", "%22")).append('"')
        if (filename != null) {
            append("; filename=")
            append('"').append(filename.replace("\"", "%22")).append('"')
        }
    }
    val headers = addHeaderLenient(Headers.Builder(), "Content-Disposition", disposition).build()
    // These checks can only fail if the header block gained a Content-Type or Content-Length;
    // MultipartBody.Part.create rejects both too.
    require(headers["Content-Type"] == null) { "Unexpected header: Content-Type" }
    require(headers["Content-Length"] == null) { "Unexpected header: Content-Length" }
    return MultipartBody.Part.create(headers, body)
}

/**
 * The result follows incoming for both order and membership, so visitors missing from incoming are
 * dropped. firstSeenAt comes from the earlier list first, then from the incoming item, and only
 * then from the current time, so a visitor keeps its first timestamp across refreshes.
 */
fun mergeByIdKeepingTimestamps(
    current: List<LiveVisitor>,
    incoming: List<LiveVisitor>,
): List<LiveVisitor> {
    // Read once, so every newly seen visitor in one call gets the same timestamp.
    val now = Instant.now()
    // If current holds duplicate ids, the last one wins.
    val previousById = current.associateBy { it.id }
    return incoming.map { visitor ->
        val prev = previousById[visitor.id]
        val firstSeen = prev?.firstSeenAt ?: visitor.firstSeenAt ?: now
        visitor.copy(firstSeenAt = firstSeen)
    }
}

/**
 * Works like minusKey on a context made of a single element: with a matching key nothing remains,
 * otherwise the element itself is returned.
 */
fun minusKeyOf(element: CoroutineContext.Element, key: CoroutineContext.Key<*>): CoroutineContext {
    return if (element.key == key) EmptyCoroutineContext else element
}

/**
 * Works like get on a context made of a single element: it returns the element only when its key
 * matches.
 */
fun getElement(element: CoroutineContext.Element, key: CoroutineContext.Key<*>): CoroutineContext.Element? {
    return if (element.key == key) element else null
}

/**
 * Always throws; it never returns normally.
 */
fun throwIllegalArgumentException(message: String) {
    throw IllegalArgumentException(message)
}

/**
 * Shifts or shrinks a range after the text in deleted is removed. For target [5,10): deleting
 * [2,4) gives [3,8); deleting [6,8) gives [5,8); deleting [3,7) gives [3,6); deleting [8,12) gives
 * [5,8); deleting [12,14), or a span that only touches the end, leaves it unchanged. The result is
 * always ordered min to max.
 */
fun updateRangeAfterDelete(target: TextRange, deleted: TextRange): TextRange {
    var targetMin = target.min
    var targetMax = target.max
    // The two ranges overlap only when each one starts before the other ends.
    if (deleted.min < target.max && target.min < deleted.max) {
        if (deleted.min <= target.min && target.max <= deleted.max) {
            // the deleted range covers the whole target
            targetMin = deleted.min
            targetMax = targetMin
        } else if (target.min <= deleted.min && deleted.max <= target.max) {
            targetMax -= deleted.length
        } else if (deleted.min <= targetMin && targetMin < deleted.max) {
            targetMin = deleted.min
            targetMax -= deleted.length
        } else {
            // The deletion cuts off the end of the target, so the target now ends where the
            // deletion begins.
            targetMax = deleted.min
        }
    } else if (targetMax > deleted.min) {
        targetMin -= deleted.length
        targetMax -= deleted.length
    }
    return textRange(targetMin, targetMax)
}

/**
 * Rejects negative ends before building the TextRange. A start greater than end is still accepted.
 */
fun textRange(start: Int, end: Int): TextRange {
    if (start < 0) {
        throw IllegalArgumentException("start cannot be negative. [start: $start, end: $end]")
    }
    if (end < 0) {
        throw IllegalArgumentException("end cannot be negative. [start: $start, end: $end]")
    }
    return TextRange(start, end)
}

/**
 * Clamps both ends into 0..maximumValue; with max 5, (3,8) becomes (3,5). An unchanged range is
 * returned as the same instance.
 */
fun coerceRange(maximumValue: Int, range: TextRange): TextRange {
    val start = range.start.coerceIn(0, maximumValue)
    val end = range.end.coerceIn(0, maximumValue)
    if (start == range.start && end == range.end) return range
    return textRange(start, end)
}

/**
 * Valid element positions are 0 until size, so an empty collection rejects every index.
 */
fun checkElementIndex(index: Int, size: Int) {
    if (index < 0 || index >= size) {
        throw IndexOutOfBoundsException("index: $index, size: $size")
    }
}

/**
 * Unlike checkElementIndex, allows index == size, so inserting at the end is valid.
 */
fun checkPositionIndex(index: Int, size: Int) {
    if (index < 0 || index > size) {
        throw IndexOutOfBoundsException("index: $index, size: $size")
    }
}

/**
 * The bounds check runs first, so (-1, -3, 5) reports IndexOutOfBoundsException. Only ranges that
 * are in bounds but reversed, such as (3, 2, 5), throw IllegalArgumentException.
 */
fun checkRangeIndexes(fromIndex: Int, toIndex: Int, size: Int) {
    if (fromIndex < 0 || toIndex > size) {
        throw IndexOutOfBoundsException("fromIndex: $fromIndex, toIndex: $toIndex, size: $size")
    }
    if (fromIndex > toIndex) {
        throw IllegalArgumentException("fromIndex: $fromIndex > toIndex: $toIndex")
    }
}

/**
 * Performs only the type check; callers still cast the encoder themselves.
 */
fun Encoder.requireJsonEncoder() {
    if ((this as? JsonEncoder) == null) {
        throw IllegalStateException(
            "This serializer can be used only with Json format.Expected Encoder to be JsonEncoder, got ${this::class}"
        )
    }
}

fun Decoder.asJsonDecoder(): JsonDecoder {
    return this as? JsonDecoder
        ?: throw IllegalStateException(
            "This serializer can be used only with Json format.Expected Decoder to be JsonDecoder, got ${this::class}"
        )
}

/**
 * The message is formatted only when the tag is loggable at DEBUG, so suppressed calls skip the
 * String.format work. arg fills the first format specifier.
 */
fun logDebug(tag: String, message: String, arg: Any?) {
    val loggerTag = "TRuntime.$tag"
    if (Log.isLoggable(loggerTag, Log.DEBUG)) {
        Log.d(loggerTag, String.format(message, arg))
    }
}

fun logError(tag: String, message: String, e: Exception) {
    val loggerTag = "TRuntime.$tag"
    if (Log.isLoggable(loggerTag, Log.ERROR)) {
        Log.e(loggerTag, message, e)
    }
}

/**
 * Throws IllegalStateException for a recycled bitmap. If allocationByteCount throws, falls back to
 * width × height × bytes per pixel: a 100×50 RGB_565 bitmap gives 10000. Unlisted or null configs
 * count 4 bytes.
 */
val Bitmap.allocationByteCountCompat: Int
    get() {
        check(!isRecycled) {
            "Cannot obtain size for recycled bitmap: $this [$width x $height] + $config"
        }
        return try {
            allocationByteCount
        } catch (e: Exception) {
            val bytesPerPixel = when {
                config == Bitmap.Config.ALPHA_8 -> 1
                config == Bitmap.Config.RGB_565 || config == Bitmap.Config.ARGB_4444 -> 2
                config == Bitmap.Config.RGBA_F16 -> 8
                else -> 4
            }
            width * height * bytesPerPixel
        }
    }

@Composable
fun createHiltViewModelFactory(viewModelStoreOwner: ViewModelStoreOwner): ViewModelProvider.Factory? {
    // Returns null when the owner offers no default factory, before the composition context is
    // read.
    if (viewModelStoreOwner !is HasDefaultViewModelProviderFactory) return null
    var context = LocalContext.current
    val delegateFactory = viewModelStoreOwner.defaultViewModelProviderFactory
    // unwrap the context until the hosting activity is reached
    while (true) {
        // The walk ends either at a ComponentActivity, which is itself a ContextWrapper, or at a
        // context that wraps nothing further; the second case throws.
        if (context !is ContextWrapper) {
            throw IllegalStateException(
                "Expected an activity context for creating a HiltViewModelFactory but instead found: $context"
            )
        }
        if (context is ComponentActivity) {
            return HiltViewModelFactory.createInternal(context, delegateFactory)
        }
        context = context.baseContext
    }
}

@Composable
fun <T> Flow<T>.collectAsStateWithLifecycle(
    initialValue: T,
    lifecycle: Lifecycle,
    minActiveState: Lifecycle.State,
    context: CoroutineContext,
): State<T> {
    // The effect restarts whenever the flow, lifecycle, minimum state or context changes.
    // repeatOnLifecycle starts collecting each time the lifecycle reaches minActiveState and
    // cancels collection when it drops below. initialValue is shown until the first emission
    // arrives.
    return produceState(initialValue, this, lifecycle, minActiveState, context) {
        lifecycle.repeatOnLifecycle(minActiveState) {
            withContext(context) {
                this@collectAsStateWithLifecycle.collect { value = it }
            }
        }
    }
}

@Composable
fun <T> StateFlow<T>.collectAsStateWithLifecycle(): State<T> {
    // Uses the flow's current value as the initial value, so the first frame never shows a
    // placeholder, and collects only while the owner is at least STARTED.
    val lifecycleOwner = LocalLifecycleOwner.current
    return collectAsStateWithLifecycle(
        value,
        lifecycleOwner.lifecycle,
        Lifecycle.State.STARTED,
        EmptyCoroutineContext,
    )
}

@Composable
fun AuthNavHost(
    initialRoute: String,
    onSignedIn: () -> Unit,
    viewModel: AuthViewModel = hiltViewModel(),
) {
    val navController = rememberNavController()
    val startDestination = if (viewModel.requiresLogin) "login" else "main"
    // Seeded once from requiresLogin and handed to AppNavGraph as a shared MutableState. The two
    // effects below key on it.
    val loggedIn = remember { mutableStateOf(!viewModel.requiresLogin) }
    val backStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = backStackEntry?.destination?.route
    // The bottom bar is shown only on tab routes.
    val showBottomBar = currentRoute in TabRoutes.routes
    val unreadCounts = viewModel.unreadCounts.collectAsStateWithLifecycle()
    val sessionEnded = viewModel.sessionEnded.collectAsStateWithLifecycle()

    StartupEffect(loggedIn.value && viewModel.settings.isEnabled())

    // When the session ends while logged in, this clears the login flag and navigates to login,
    // popping the whole graph inclusively so Back cannot return to the signed-in screens. The flag
    // change restarts the effect, but the condition is then false.
    LaunchedEffect(sessionEnded.value, loggedIn.value) {
        if (sessionEnded.value && loggedIn.value) {
            loggedIn.value = false
            navController.navigate("login") { popUpTo(navController.graph.id) { inclusive = true } }
        }
    }

    // Re-runs when the login flag changes, so a deep-link route given before sign-in is opened
    // once the user logs in, followed by onSignedIn. An empty route does nothing.
    LaunchedEffect(initialRoute, loggedIn.value) {
        if (loggedIn.value && initialRoute.isNotEmpty()) {
            navController.navigate(initialRoute)
            onSignedIn()
        }
    }

    Scaffold(
        bottomBar = {
            if (showBottomBar) {
                MainBottomBar(currentRoute, navController, unreadCounts.value)
            }
        },
        containerColor = MaterialTheme.colorScheme.background,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { padding ->
        AppNavGraph(navController, startDestination, loggedIn, padding)
    }
}

@Composable
fun SignUpScreen(
    onSignedUp: (SignUpUiState) -> Unit,
    onSignIn: () -> Unit,
    viewModel: SignUpViewModel = hiltViewModel(),
) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Fires once each time signedUp changes to true, not on every recomposition. False does
    // nothing.
    LaunchedEffect(uiState.signedUp) {
        if (uiState.signedUp) onSignedUp(uiState)
    }
    // The view-model handlers are passed as method references, so the form holds no state of its
    // own except password visibility.
    SignUpForm(
        state = uiState,
        onName = viewModel::onName,
        onEmail = viewModel::onEmail,
        onPassword = viewModel::onPassword,
        onPasswordConfirmation = viewModel::onPasswordConfirmation,
        onWorkspaceName = viewModel::onWorkspaceName,
        onSubmit = viewModel::submit,
        onSignIn = onSignIn,
    )
}

@Composable
fun SignUpForm(
    state: SignUpUiState,
    onName: (String) -> Unit,
    onEmail: (String) -> Unit,
    onPassword: (String) -> Unit,
    onPasswordConfirmation: (String) -> Unit,
    onWorkspaceName: (String) -> Unit,
    onSubmit: () -> Unit,
    onSignIn: () -> Unit,
) {
    val colors = MaterialTheme.colorScheme
    // rememberSaveable keeps the visibility choice across configuration changes. SignUpContent
    // gets the MutableState itself so it can toggle it.
    val passwordVisible = rememberSaveable { mutableStateOf(false) }
    Scaffold { padding ->
        SignUpContent(
            padding = padding,
            colors = colors,
            state = state,
            onName = onName,
            onEmail = onEmail,
            onPassword = onPassword,
            onPasswordConfirmation = onPasswordConfirmation,
            onWorkspaceName = onWorkspaceName,
            onSubmit = onSubmit,
            passwordVisible = passwordVisible,
            onSignIn = onSignIn,
        )
    }
}

@Composable
fun FormTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    error: String?,
    enabled: Boolean,
    keyboardOptions: KeyboardOptions,
    supportingText: String? = null,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    trailingIcon: (@Composable () -> Unit)? = null,
) {
    // an error replaces the supporting text
    val message = error ?: supportingText
    // Example: with error "Required" and supportingText "Min 8", the field shows "Required" in the
    // error state.
    val isError = error != null
    val supporting: (@Composable () -> Unit)? = if (message != null) {
        { Text(message) }
    } else {
        null
    }
    val colors = MaterialTheme.colorScheme
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        enabled = enabled,
        readOnly = false,
        label = { Text(label) },
        trailingIcon = trailingIcon,
        supportingText = supporting,
        isError = isError,
        visualTransformation = visualTransformation,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = true,
        shape = MaterialTheme.shapes.small,
        colors = OutlinedTextFieldDefaults.colors(
            focusedBorderColor = colors.primary,
            focusedLabelColor = colors.primary,
            cursorColor = colors.primary,
        ),
    )
    // The gap is 4dp when a message line takes up space and 12dp otherwise, keeping stacked fields
    // evenly spaced.
    Spacer(modifier = Modifier.height(if (message == null) 12.dp else 4.dp))
}

/**
 * Строка согласия с Условиями и Политикой конфиденциальности со ссылками.
 */
@Composable
fun TermsText() {
    val colors = MaterialTheme.colorScheme
    val linkStyles = TextLinkStyles(
        style = SpanStyle(color = colors.primary, fontWeight = FontWeight.SemiBold),
    )
    val termsAnnotation = buildAnnotatedString {
        append("By continuing you agree to the ")
        // Only the linked words take linkStyles; the rest of the sentence uses the
        // onSurfaceVariant colour set on Text.
        withLink(LinkAnnotation.Url("https://chatservice.example/terms", linkStyles)) {
            append("Terms")
        }
        append(" and ")
        withLink(LinkAnnotation.Url("https://chatservice.example/privacy", linkStyles)) {
            append("Privacy Policy")
        }
    }
    Text(
        text = termsAnnotation,
        modifier = Modifier.fillMaxWidth(),
        color = colors.onSurfaceVariant,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.bodySmall,
    )
}
