/*
 * Converts chat records between entity and model classes, builds the canned-reply, avatar,
 * image-preview, permission and visitor-location UI through functions that take a composer and a
 * changed bit set, and resolves kotlinx.serialization serializers from Java reflection types. Each
 * UI function ORs one 3-bit slot per compared parameter into a dirty mask, using the lower value
 * for unchanged and the higher one for changed. It bypasses its body only when every checked slot
 * reads unchanged and composer.x() is true, and it always ends by handing its own arguments to a
 * restarter object. The canned-reply flow runs from WeltaRioScreen, which obtains a
 * CannedRepliesViewModel and passes its replies, state and method references to WeltaRioContent;
 * that opens CannedMacroDialog while a macro is being created or edited. mergeWeltaRio reconciles
 * local and remote canned replies, and serializerByJavaType recurses through array, generic and
 * wildcard types, falling back to serializerForClass.
 */
@file:Suppress("UNCHECKED_CAST")

package app.chat.ui

import B4.O_2
import B4.W_2
import B4.d0_2
import B4.e0_2
import L0.I_2
import O.C2_2
import O.C3_2
import O.D2_2
import O.D3_2
import O.T_2
import O.V_2
import O.c1_2
import O.e3_2
import O.v2_2
import O.v3_2
import S.Q_2
import S.X_2
import S.a0_2
import S.l_2
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import androidx.fragment.app.C0_2
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import canned.CannedRepliesBody
import canned.CannedRepliesContentRestart
import canned.CannedRepliesSingletons
import canned.CannedRepliesState
import canned.CannedRepliesViewModel
import canned.MacroContentLambda
import canned.MacroDialogTitle
import canned.MacroSaveButton
import canned.SaveMacroAction
import chat.ImagePreviewContent
import chat.OpenMapAction
import click.sendchat.agent.data.local.db.CannedReplyEntity
import click.sendchat.agent.data.local.db.ConversationEntity
import click.sendchat.agent.data.local.db.MessageEntity
import click.sendchat.agent.data.local.db.RadarVisitorEntity
import app.chat2.CannedMacro
import click.sendchat.agent.data.model.ConversationModel
import click.sendchat.agent.data.model.MessageCard
import click.sendchat.agent.data.model.MessageModel
import click.sendchat.agent.data.model.MessageType
import click.sendchat.agent.data.model.RadarVisitorModel
import common.Restarter
import common.ToggleContent
import app.chat.filter.p
import java.lang.reflect.GenericArrayType
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import java.time.Instant
import kotlin.reflect.KClass
import kotlinx.serialization.KSerializer
import permissions.PermissionRequestTask
import permissions.PermissionRestarter
import profile.Badge
import profile.ProfileFormat
import app.ui2.w0_2
import visitor.AvatarContent
import visitor.AvatarRestarter
import visitor.LocationRestarter
import widgets.ButtonContent
import widgets.ScreenRestarter
import ui.layout.q_2
import ui.layout.y_2

// Base whose toString() is the simple class name and whose hashCode() follows from it.
abstract class SimpleNamed : r1.f_2 {
    /**
     * Set to 16 at construction and not reassigned in this class, so hashCode and toString below
     * take their 16 branch.
     */
    @JvmField
    val kind: Int = 16

    /**
     * Two instances of the same subclass hash alike, because both hash the same simple-name
     * string.
     */
    override fun hashCode(): Int = when (kind) {
        16 -> toString().hashCode()
        else -> super.hashCode()
    }

    override fun toString(): String = when (kind) {
        // The !! throws for a class with no simple name, such as an anonymous object.
        16 -> this::class.simpleName!!
        else -> super.toString()
    }
}

/**
 * Copies every field one-to-one except lastMessageAt, which is epoch milliseconds turned into an
 * Instant; for example 1500 becomes an Instant 1.5 seconds after the epoch. toConversationEntity
 * reverses this.
 */
fun ConversationEntity.toConversationModel() = ConversationModel(
    id = id,
    widgetId = widgetId,
    status = status,
    statusColor = statusColor,
    lastMessage = Instant.ofEpochMilli(lastMessageAt),
    unreadCount = unreadCount,
    visitorName = visitorName,
    visitorId = visitorId,
    visitorCity = visitorCity,
    visitorCountry = visitorCountry,
    closedAt = closedAt,
    isDistributed = isDistributed,
    browser = browser,
    os = os,
    latitude = latitude,
    longitude = longitude,
    lastPageUrl = lastPageUrl,
    paidOrderId = paidOrderId,
    isMuted = isMuted,
    isPinned = isPinned,
)

/**
 * Both joinedAt and lastSeen are epoch milliseconds turned into Instants;
 * RadarVisitorModel.toEntity is the reverse.
 */
fun RadarVisitorEntity.toVisitorModel() = RadarVisitorModel(
    id = id,
    visitorId = visitorId,
    visitorName = visitorName,
    currentPageUrl = currentPageUrl,
    joinedAt = Instant.ofEpochMilli(joinedAt),
    online = online,
    city = city,
    countryCode = countryCode,
    returning = returning,
    browser = browser,
    os = os,
    referrer = referrer,
    latitude = latitude,
    longitude = longitude,
    pageTitle = pageTitle,
    lastSeen = Instant.ofEpochMilli(lastSeen),
)

// Rounds half away from zero to one decimal place.
fun formatOneDecimal(value: Float): String {
    // NaN and the infinities return early because toInt below would turn NaN into 0 and an
    // infinity into Int.MAX_VALUE or Int.MIN_VALUE.
    if (value.isNaN()) {
        return "NaN"
    }
    if (value.isInfinite()) {
        if (value < 0.0f) {
            return "-Infinity"
        }
        return "Infinity"
    }
    // digits evaluates to 1, so factor is 10 and one decimal is kept.
    val digits = maxOf(1, 0)
    val factor = Math.pow(10.0, digits.toDouble()).toFloat()
    val scaled = value * factor
    // toInt truncates toward zero, so the remainder keeps the sign of value, which is why both the
    // +0.5 and -0.5 checks are needed. A scaled value beyond the Int range clamps to Int.MAX_VALUE
    // or Int.MIN_VALUE.
    val whole = scaled.toInt()
    // Ties go away from zero. 1.25f scales to 12.5, truncates to 12, leaves 0.5 and becomes 13,
    // giving "1.3"; 1.24f scales to 12.4, stays 12 and gives "1.2"; -1.26f gives "-1.3".
    val rounded = (if (scaled - whole >= 0.5f) whole + 1 else if (scaled - whole <= -0.5f) whole - 1 else whole) / factor
    // Float.toString prints large magnitudes in exponent form, for example 12345678f gives
    // "1.2345678E7".
    if (digits > 0) {
        return rounded.toString()
    }
    return rounded.toInt().toString()
}

/**
 * Differs from scrollModifier only in starting from the given modifier and passing true instead of
 * false to androidx.compose.foundation.f_2.
 */
fun withScroll(modifier: p, state: w0_2): p =
    e0.a_2.a(modifier, androidx.compose.foundation.f_2(state, true))

/**
 * macro, onBack and onEdit occupy the slots 4/2, 32/16 and 256/128. Masking with 0x93 keeps bit 0
 * and the low bit of each slot, so the value equals 146 only when all three read unchanged (2 + 16
 * + 128) and bit 0 of changed is clear. The body still runs unless composer.x() also returns true.
 */
fun CannedMacroPane(macro: CannedMacro?, onBack: () -> Unit, onEdit: () -> Unit, composer: S.p, changed: Int) {
    composer.S(76097193)
    if (((changed or (if (composer.f(macro)) 4 else 2) or (if (composer.h(onBack)) 32 else 16) or
                (if (composer.h(onEdit)) 256 else 128)) and 0x93) == 146 && composer.x()
    ) {
        composer.K()
    } else {
        // Draws through e3_2.a with two theme values and the MacroContentLambda variant tagged 0,
        // which receives the two callbacks.
        e3_2.a(
            androidx.compose.foundation.layout.c_2.a,
            (composer.k(D2_2.a) as C2_2).c,
            (composer.k(V_2.a) as T_2).p,
            0L,
            0.0f,
            1.0f,
            a0.f_2.b(1066991364, MacroContentLambda(macro, onBack, onEdit, 0), composer),
            composer,
            12779526,
            88
        )
    }
    // Runs after either branch. When composer.r() returns non-null, it stores a Restarter holding
    // the same arguments and the tag 3; CannedMacroDialog uses tag 4 and ImagePreviewDialog uses
    // tag 6.
    composer.r()?.let { it.d = Restarter(macro, onBack, onEdit, changed, 3) }
}

/**
 * Only macro (4/2) and onConfirm (256/128) are compared for the bypass check; onDismiss is
 * forwarded without being checked.
 */
fun CannedMacroDialog(
    macro: CannedMacro?,
    onDismiss: () -> Unit,
    onConfirm: (String, String, String) -> Unit,
    composer: S.p,
    changed: Int,
) {
    composer.S(-1958129911)
    if (((changed or (if (composer.f(macro)) 4 else 2) or (if (composer.h(onConfirm)) 256 else 128)) and 0x93) == 146 &&
        composer.x()
    ) {
        composer.K()
    } else {
        val empty = l_2.a
        val policy = Q_2.i

        // Each of the three field states is recreated from macro when composer.f(macro?.id)
        // returns true or the slot holds empty. A null macro seeds all three with "", so the same
        // dialog serves for creating a new macro.
        val titleKey = macro?.id
        composer.Q(-1937582666)
        val titleKeyChanged = composer.f(titleKey)
        var title = composer.G()
        if (titleKeyChanged || title == empty) {
            title = S.d_2.K(macro?.title ?: "", policy)
            composer.a0(title)
        }
        val titleState = title as X_2
        composer.p(false)

        val messageKey = macro?.id
        composer.Q(-1937579815)
        val messageKeyChanged = composer.f(messageKey)
        var message = composer.G()
        if (messageKeyChanged || message == empty) {
            message = S.d_2.K(macro?.message ?: "", policy)
            composer.a0(message)
        }
        val messageState = message as X_2
        composer.p(false)

        val imageKey = macro?.id
        composer.Q(-1937577003)
        val imageKeyChanged = composer.f(imageKey)
        var attachmentName = composer.G()
        if (imageKeyChanged || attachmentName == empty) {
            attachmentName = S.d_2.K(macro?.imageFileName ?: "", policy)
            composer.a0(attachmentName)
        }
        val attachmentState = attachmentName as X_2
        composer.p(false)

        // The save button reads all three states and the content lambda (tag 1) edits them.
        // Because the states are shared, the text typed into the form is what onConfirm receives
        // as title, message and attachment name.
        c1_2.a(
            onDismiss,
            a0.f_2.b(1240840129, MacroSaveButton(onConfirm, messageState, titleState, attachmentState), composer),
            null,
            a0.f_2.b(656068479, ButtonContent(onDismiss, 3), composer),
            a0.f_2.b(71296829, MacroDialogTitle(macro, 0), composer),
            a0.f_2.b(-221088996, MacroContentLambda(titleState, messageState, attachmentState, 1), composer),
            null,
            0L,
            0L,
            0L,
            0L,
            0.0f,
            null,
            composer,
            1772598,
            16276
        )
    }
    composer.r()?.let { it.d = Restarter(macro, onDismiss, onConfirm, changed, 4) }
}

/**
 * When bit 0 of changed is clear, the body is bypassed if composer.x() is true. Otherwise a view
 * model is resolved unless bit 0 is set and composer.w() is false. In that case the passed
 * viewModel is kept.
 */
fun WeltaRioScreen(
    viewModel: CannedRepliesViewModel?,
    composer: S.p,
    changed: Int,
) {
    composer.S(1502974054)
    var current = viewModel
    if (((changed or 2) and 3) == 2 && composer.x()) {
        composer.K()
    } else {
        composer.M()
        if ((changed and 1) != 0 && !composer.w()) {
            composer.K()
        } else {
            composer.R(1890788296)
            // Throws when no owner is provided, so the screen must sit inside something that
            // supplies a ViewModelStoreOwner.
            val owner = K1.b_2.a(composer)
                ?: throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
            val factory = a.a_2.u(owner, composer)
            composer.R(1729797275)
            // Uses the owner's default creation extras only when it implements
            // HasDefaultViewModelProviderFactory, and otherwise J1.a_2.b.
            val extras = if (owner is HasDefaultViewModelProviderFactory) owner.defaultViewModelCreationExtras else J1.a_2.b
            val created = u0.c_2.r0(CannedRepliesViewModel::class.java, owner, factory, extras, composer)
            composer.p(false)
            composer.p(false)
            // Replaces the viewModel argument even when one was passed, so in this branch the
            // resolved instance is always the one used.
            current = created as CannedRepliesViewModel
        }
        composer.q()
        // Throws if the branch at the previous check kept a null viewModel.
        val vm = current!!
        val repliesState = a.a_2.q(vm.replies, composer)
        val stateState = a.a_2.q(vm.state, composer)
        // Unchecked casts, covered by the file-level suppression; a list element that is not a
        // CannedMacro fails only when it is read.
        val replies = repliesState.value as List<CannedMacro>
        val state = stateState.value as CannedRepliesState
        val empty = l_2.a

        composer.Q(1964254614)
        val refreshChanged = composer.h(vm)
        var onRefresh = composer.G()
        // Each method reference is cached per vm, so the same callback instance reaches
        // WeltaRioContent until vm changes.
        if (refreshChanged || onRefresh == empty) {
            onRefresh = vm::refresh
            composer.a0(onRefresh)
        }
        composer.p(false)

        composer.Q(1964255795)
        val saveChanged = composer.h(vm)
        var onSave = composer.G()
        if (saveChanged || onSave == empty) {
            onSave = vm::save
            composer.a0(onSave)
        }
        composer.p(false)

        composer.Q(1964256949)
        val deleteChanged = composer.h(vm)
        var onDelete = composer.G()
        if (deleteChanged || onDelete == empty) {
            onDelete = vm::delete
            composer.a0(onDelete)
        }
        composer.p(false)

        composer.Q(1964258330)
        val clearChanged = composer.h(vm)
        var onClearNotice = composer.G()
        if (clearChanged || onClearNotice == empty) {
            onClearNotice = vm::clearNotice
            composer.a0(onClearNotice)
        }
        composer.p(false)

        WeltaRioContent(
            replies,
            state,
            onRefresh as () -> Unit,
            onSave as (Long?, String, String, String) -> Unit,
            onDelete as (CannedMacro) -> Unit,
            onClearNotice as () -> Unit,
            composer,
            0
        )
    }
    // Receives current, so a re-run reuses the resolved view model instead of resolving it again.
    composer.r()?.let { it.d = ScreenRestarter(current, changed, 2) }
}

fun WeltaRioContent(
    replies: List<CannedMacro>,
    state: CannedRepliesState,
    onRefresh: () -> Unit,
    onSave: (Long?, String, String, String) -> Unit,
    onDelete: (CannedMacro) -> Unit,
    onClearNotice: () -> Unit,
    composer: S.p,
    changed: Int,
) {
    composer.S(1516619915)
    // replies and state are always compared; each callback below is compared only when its slot in
    // changed is still 0, meaning the caller gave no status for it.
    var dirty = (if (composer.h(replies)) 4 else 2) or changed or (if (composer.f(state)) 32 else 16)
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (composer.h(onRefresh)) 256 else 128)
    }
    if ((changed and 0xc00) == 0) {
        dirty = dirty or (if (composer.h(onSave)) 2048 else 1024)
    }
    if ((changed and 0x6000) == 0) {
        dirty = dirty or (if (composer.h(onDelete)) 16384 else 8192)
    }
    if ((changed and 0x30000) == 0) {
        dirty = dirty or (if (composer.h(onClearNotice)) 131072 else 65536)
    }
    // 0x12493 keeps bit 0 plus the low bit of six slots; 74898 is 2 + 16 + 128 + 1024 + 8192 +
    // 65536, so every argument must read unchanged for the bypass.
    if ((0x12493 and dirty) == 74898 && composer.x()) {
        composer.K()
    } else {
        composer.Q(342752512)
        val empty = l_2.a
        val policy = Q_2.i
        // editing (starting null) and showEditor (starting false) are created only when the slot
        // holds empty and have no key. They therefore persist while replies or state change.
        var editing = composer.G()
        if (editing == empty) {
            editing = S.d_2.K(null, policy)
            composer.a0(editing)
        }
        val editingState = editing as X_2
        var showEditor = C0_2.h(342754675, composer, false)
        if (showEditor == empty) {
            showEditor = S.d_2.K(false, policy)
            composer.a0(showEditor)
        }
        val showEditorState = showEditor as X_2
        composer.p(false)
        val background = (composer.k(V_2.a) as T_2).n
        val insets = y_2()
        v2_2.a(
            null,
            CannedRepliesSingletons.topBar,
            null,
            null,
            a0.f_2.b(-327603228, ToggleContent(showEditorState, 3), composer),
            0,
            background,
            0L,
            insets,
            a0.f_2.b(
                -1815525860,
                CannedRepliesBody(state, onRefresh, replies, onDelete, onClearNotice, showEditorState, editingState),
                composer
            ),
            composer,
            805330992,
            173
        )
        // The dialog opens for a new macro when showEditor is true, or for an existing one when
        // editingMacro is non-null.
        val editingMacro = editingState.value as CannedMacro?
        if (showEditorState.value as Boolean || editingMacro != null) {
            composer.Q(342850816)
            var onDismiss = composer.G()
            if (onDismiss == empty) {
                // Built once with both states, so dismissing can reset the flag and the edited
                // macro together.
                onDismiss = B4.v_2(3, showEditorState, editingState)
                composer.a0(onDismiss)
            }
            composer.p(false)
            composer.Q(342854162)
            // True when onSave's slot reads 2048, its changed value, so a new onSave or a
            // different editingMacro rebuilds the SaveMacroAction that captures them.
            val saveChanged = (dirty and 0x1c00) == 2048
            val invalid = composer.f(editingMacro) or saveChanged
            var onConfirm = composer.G()
            if (invalid || onConfirm == empty) {
                onConfirm = SaveMacroAction(onSave, editingMacro, showEditorState, editingState)
                composer.a0(onConfirm)
            }
            composer.p(false)
            CannedMacroDialog(
                editingMacro,
                onDismiss as () -> Unit,
                onConfirm as (String, String, String) -> Unit,
                composer,
                48
            )
        }
    }
    composer.r()?.let {
        it.d = CannedRepliesContentRestart(replies, state, onRefresh, onSave, onDelete, onClearNotice, changed)
    }
}

fun AvatarInitial(
    name: String,
    visitorId: String?,
    modifier: p?,
    size: Float,
    isAgent: Boolean,
    composer: S.p,
    changed: Int,
    defaults: Int,
) {
    composer.S(858792674)
    // name and visitorId use slots 4/2 and 32/16. dirty is forced to 0x180 so the modifier slot
    // reads unchanged, and size is never compared, so its slot status comes only from changed.
    val base = (if (composer.f(name)) 4 else 2) or changed or (if (composer.f(visitorId)) 32 else 16)
    var dirty = base or 0x180
    val agentDefault = defaults and 0x10
    // Bit 0x10 of defaults marks isAgent as omitted; its slot is then forced to a fixed value and
    // agent becomes false below.
    if (agentDefault != 0) {
        dirty = base or 0x6180
    } else if ((changed and 0x6000) == 0) {
        dirty = dirty or (if (composer.g(isAgent)) 16384 else 8192)
    }
    var agent = isAgent
    val usedModifier: p?
    if ((dirty and 0x2493) == 9362 && composer.x()) {
        composer.K()
        usedModifier = modifier
    } else {
        val companion = e0.m_2.a
        if (agentDefault != 0) {
            agent = false
        }
        composer.Q(-984889677)
        var badge = composer.G()
        val empty = l_2.a
        // The badge is recomputed from visitorId only when its slot reads 32, and the initial from
        // name only when its slot reads 4.
        if ((dirty and 0x70) == 32 || badge == empty) {
            badge = ProfileFormat.badgeFor(visitorId)
            composer.a0(badge)
        }
        composer.p(false)
        composer.Q(-984887373)
        var initial = composer.G()
        if ((dirty and 0xe) == 4 || initial == empty) {
            // Takes the first letter or digit after trimming and uppercases it: "  bob" gives "B",
            // "#3d" gives "3", and "" or "--" gives "?".
            initial = name.trim().firstOrNull { it.isLetterOrDigit() }?.uppercaseChar()?.toString() ?: "?"
            composer.a0(initial)
        }
        composer.p(false)
        // The avatar is sized and placed on e0.m_2.a, and usedModifier is set to the same value
        // for the restarter.
        val sizedModifier = androidx.compose.foundation.layout.c_2.h(companion, size)
        val color = (composer.k(V_2.a) as T_2).c
        val content = a0.f_2.b(194872701, AvatarContent(badge as Badge?, size, agent, initial as String), composer)
        usedModifier = companion
        e3_2.a(sizedModifier, D.e_2.a, color, 0L, 0.0f, 0.0f, content, composer, 12582912, 120)
    }
    composer.r()?.let { it.d = AvatarRestarter(name, visitorId, usedModifier, size, agent, changed, defaults) }
}

fun ImagePreviewDialog(model: String, caption: String?, onDismiss: () -> Unit, composer: S.p, changed: Int) {
    composer.S(-371225497)
    // Only model (4/2) and caption (32/16) are compared; 0x93 against 146 needs both unchanged and
    // bit 0 clear.
    if ((((if (composer.f(model)) 4 else 2) or changed or (if (composer.f(caption)) 32 else 16)) and 0x93) == 146 &&
        composer.x()
    ) {
        composer.K()
    } else {
        val context = composer.k(AndroidCompositionLocals_androidKt.b) as Context
        composer.Q(2122812172)
        val empty = l_2.a
        // scale starts at 1.0f and offset at k0.c_2(0L). Both are created only when their slot
        // holds empty, so they survive recomposition with a new model. ImagePreviewContent
        // receives both states.
        var scale = composer.G()
        if (scale == empty) {
            scale = S.d_2.I(1.0f)
            composer.a0(scale)
        }
        val scaleState = scale as a0_2
        var offset = C0_2.h(2122813936, composer, false)
        if (offset == empty) {
            offset = S.d_2.K(k0.c_2(0L), Q_2.i)
            composer.a0(offset)
        }
        val offsetState = offset as X_2
        composer.p(false)
        X4.d_2.b(
            onDismiss,
            a1.p(3),
            a0.f_2.b(-1513476546, ImagePreviewContent(context, model, onDismiss, scaleState, offsetState, caption), composer),
            composer,
            438
        )
    }
    composer.r()?.let { it.d = Restarter(model, caption, onDismiss, changed, 6) }
}

/**
 * Unlike the other functions here, changed comes first and enabled last; only enabled (4/2) is
 * compared.
 */
fun PermissionRequestEffect(changed: Int, composer: S.p, enabled: Boolean) {
    composer.S(-1437802303)
    val dirty = (if (composer.g(enabled)) 4 else 2) or changed
    if ((dirty and 3) == 2 && composer.x()) {
        composer.K()
    } else {
        val context = composer.k(AndroidCompositionLocals_androidKt.b) as Context
        val contract = androidx.fragment.app.a0_2(4)
        composer.Q(1025122135)
        val empty = l_2.a
        // Created once and never rebuilt, so the launcher always gets the same result callback.
        var onResult = composer.G()
        if (onResult == empty) {
            onResult = p4.p(1)
            composer.a0(onResult)
        }
        composer.p(false)
        val launcher = u0.c_2.g0(contract, onResult as (Any?) -> Unit, composer, 48)
        val key: Boolean = enabled
        composer.Q(1025125564)
        // The effect is rebuilt when enabled's slot reads 4 or composer.h reports a different
        // context or launcher. It is then run by S.d_2.f keyed on enabled, so toggling enabled
        // gives it a new key.
        val invalid = ((dirty and 0xe) == 4) or composer.h(context) or composer.h(launcher)
        var effect = composer.G()
        if (invalid || effect == empty) {
            effect = PermissionRequestTask(enabled, context, launcher, null)
            composer.a0(effect)
        }
        composer.p(false)
        S.d_2.f(composer, effect as (Any?, Any?) -> Any?, key)
    }
    composer.r()?.let { it.d = PermissionRestarter(changed, enabled) }
}

fun VisitorLocation(
    countryCode: String?,
    city: String?,
    latitude: Double?,
    longitude: Double?,
    compact: Boolean,
    modifier: p,
    composer: S.p,
    changed: Int,
) {
    composer.S(-1231058916)
    // Compared are countryCode, city, latitude, longitude and modifier; compact is never compared,
    // so its slot, like the unused one at 65536, must already read unchanged in changed for the
    // bypass at 0x92493 against 599186.
    val dirty = changed or (if (composer.f(countryCode)) 4 else 2) or (if (composer.f(city)) 32 else 16) or
            (if (composer.f(latitude)) 256 else 128) or (if (composer.f(longitude)) 2048 else 1024) or
            (if (composer.f(modifier)) 1048576 else 524288)
    if ((0x92493 and dirty) == 599186 && composer.x()) {
        composer.K()
    } else {
        composer.Q(1493166913)
        val cityBits = dirty and 0x70
        val countryBits = dirty and 0xe
        // The label depends only on city and countryCode, so it is recomputed when either slot
        // reads changed.
        val labelInvalid = (cityBits == 32) or (countryBits == 4)
        val empty = l_2.a
        var label = composer.G()
        if (labelInvalid || label == empty) {
            label = ProfileFormat.locationText(city, countryCode)
            composer.a0(label)
        }
        val locationLabel = label as String?
        composer.p(false)
        val hasCoordinates = latitude != null && longitude != null
        // With no label and no complete coordinate pair nothing is drawn. The restarter is
        // registered here with tag 0 because this return skips the one at the end, which uses tag
        // 1.
        if (locationLabel == null && !hasCoordinates) {
            composer.r()?.let {
                it.d = LocationRestarter(countryCode, city, latitude, longitude, compact, modifier, changed, 0)
            }
            return
        }
        val context = composer.k(AndroidCompositionLocals_androidKt.b) as Context
        composer.Q(1493174325)
        // onClick captures context, city, countryCode, latitude and longitude, so it is rebuilt
        // when any of their slots reads changed or context differs.
        val clickInvalid = ((dirty and 0x1c00) == 2048) or
                (composer.h(context) or (cityBits == 32) or (countryBits == 4) or ((dirty and 0x380) == 256))
        var onClick = composer.G()
        if (clickInvalid || onClick == empty) {
            onClick = OpenMapAction(context, city, countryCode, latitude, longitude)
            composer.a0(onClick)
        }
        composer.p(false)
        val companion = e0.m_2.a
        // The compact form keeps only e0.m_2.a, while the full form first adds
        // androidx.compose.foundation.layout.c_2.a, before the click handler is applied.
        val clickable = androidx.compose.foundation.a_2.e(
            modifier.k(if (compact) companion else androidx.compose.foundation.layout.c_2.a),
            false,
            null,
            onClick as () -> Unit,
            7
        )

        // Column with 4dp spacing
        val measurePolicy = q_2.a(y.g_2(4.0f), e0.b_2.p, composer, 6)
        // Emits the layout node: composer.l(factory) runs when composer.O is true, otherwise
        // composer.d0(). Measure policy, locals and the materialized modifier are then written
        // through S.d_2.R. The hash is written only when composer.O is true or the stored value
        // differs. composer.p(true) near the end closes this node.
        val hash = composer.P
        val locals = composer.m()
        val materialized = e0.a_2.c(composer, clickable)
        val factory = C0.j.b
        composer.U()
        if (composer.O) {
            composer.l(factory)
        } else {
            composer.d0()
        }
        S.d_2.R(composer, C0.j.f, measurePolicy)
        S.d_2.R(composer, C0.j.e, locals)
        val setHash = C0.j.g
        if (composer.O || composer.G() != hash) {
            C0_2.t(hash, composer, hash, setHash)
        }
        S.d_2.R(composer, C0.j.d, materialized)

        composer.Q(382526285)
        var badge = composer.G()
        // The badge here is derived from countryCode, whereas AvatarInitial derives it from
        // visitorId.
        if (countryBits == 4 || badge == empty) {
            badge = ProfileFormat.badgeFor(countryCode)
            composer.a0(badge)
        }
        composer.p(false)
        val builder = StringBuilder()
        (badge as Badge?)?.let {
            builder.append(it.label)
            builder.append(" ")
        }
        // A badge labelled "X" with no location label gives "X Approximate location". The full
        // form prefixes "Location  " with two spaces.
        var text = builder.append(locationLabel ?: "Approximate location").toString()
        if (!compact) {
            text = "Location  " + text
        }
        val style: I_2
        if (compact) {
            composer.Q(-1026272091)
            style = (composer.k(D3_2.a) as C3_2).o
            composer.p(false)
        } else {
            composer.Q(-1026199675)
            style = (composer.k(D3_2.a) as C3_2).k
            composer.p(false)
        }
        val color: Long
        if (compact) {
            composer.Q(-1026098491)
            color = (composer.k(V_2.a) as T_2).f
            composer.p(false)
        } else {
            composer.Q(-1026026075)
            color = (composer.k(V_2.a) as T_2).q
            composer.p(false)
        }
        v3_2.b(text, null, color, 0L, null, 0L, null, 0L, 0, false, 0, 0, style, composer, 0, 0, 65530)
        // The map preview needs both coordinates and the full form. Its URL embeds the pair twice,
        // as center and as marker, at zoom 5 and size 400x160.
        if (hasCoordinates && !compact) {
            composer.Q(-1025889892)
            val request = O2.h_2(context)
            // Cannot throw, since hasCoordinates checked both values for null.
            val lat = latitude!!
            val lon = longitude!!
            request.c = "https://staticmap.openstreetmap.de/staticmap.php?center=" + lat + "," + lon +
                    "&zoom=5&size=400x160&maptype=mapnik&markers=" + lat + "," + lon + ",lightblue1"
            request.b()
            val image = request.a()
            E2.r_2.b(
                image,
                "Map preview",
                g.b_2.n(
                    androidx.compose.foundation.layout.c_2.c(androidx.compose.foundation.layout.c_2.a, 120.0f),
                    D.e_2.a(10.0f)
                ),
                A0.i_2.a,
                composer,
                1572912
            )
            // format uses the default locale, so 52.52 prints as "52.5200" in some locales and
            // "52,5200" in others.
            val coordinates = "%.4f".format(latitude) + ", " + "%.4f".format(longitude) + " \u00b7 Open in Maps"
            val smallStyle = (composer.k(D3_2.a) as C3_2).o
            val linkColor = (composer.k(V_2.a) as T_2).f
            v3_2.b(
                coordinates,
                androidx.compose.foundation.layout.b_2.k(companion, 0.0f, 2.0f, 0.0f, 0.0f, 13),
                linkColor,
                0L,
                null,
                0L,
                null,
                0L,
                0,
                false,
                0,
                0,
                smallStyle,
                composer,
                48,
                0,
                65528
            )
            composer.p(false)
        } else if (!compact) {
            composer.Q(-1025083613)
            val smallStyle = (composer.k(D3_2.a) as C3_2).o
            v3_2.b(
                "Open in Maps",
                null,
                (composer.k(V_2.a) as T_2).f,
                0L,
                null,
                0L,
                null,
                0L,
                0,
                false,
                0,
                0,
                smallStyle,
                composer,
                6,
                0,
                65530
            )
            composer.p(false)
        } else {
            composer.Q(-1024894296)
            composer.p(false)
        }
        composer.p(true)
    }
    composer.r()?.let {
        it.d = LocationRestarter(countryCode, city, latitude, longitude, compact, modifier, changed, 1)
    }
}

fun closeWithoutCause(channel: o4.h_2): Boolean = channel.g(null, false)

/**
 * The state starts false and is returned as the same object every time. The effect from x.f_2
 * writes into it and is keyed by interactionSource.
 */
fun collectInteractionState(interactionSource: x.j, composer: S.p, changed: Int): X_2 {
    val empty = l_2.a
    var state = composer.G()
    if (state == empty) {
        state = S.d_2.K(false, Q_2.i)
        composer.a0(state)
    }
    val result = state as X_2
    // Traced per slot value: 4 gives (4 xor 6) = 2 and (4 and 6) = 4, so the effect is rebuilt; 2
    // gives 4 and 2, so it is not; 0 gives 6 > 4, so composer.f decides.
    val invalid = ((changed and 0xe) xor 6) > 4 && composer.f(interactionSource) || (changed and 6) == 4
    var effect = composer.G()
    if (invalid || effect == empty) {
        effect = x.f_2(interactionSource, result, null)
        composer.a0(effect)
    }
    S.d_2.f(composer, effect as (Any?, Any?) -> Any?, interactionSource)
    return result
}

/**
 * When one source unit converts to at least one whole target unit, the value is multiplied by that
 * count. When it truncates to 0, the target is larger and the value is divided instead. For
 * example, if the reverse count is 1000, then 1500.0 becomes 1.5.
 */
fun convertDurationUnit(value: Double, sourceUnit: k4.c_2, targetUnit: k4.c_2): Double {
    val targetTimeUnit = targetUnit.d
    val sourceTimeUnit = sourceUnit.d
    val sourceInTarget = targetTimeUnit.convert(1L, sourceTimeUnit)
    if (sourceInTarget > 0L) {
        return value * sourceInTarget
    }
    return value / sourceTimeUnit.convert(1L, targetTimeUnit)
}

/**
 * Same as withScroll but starts from e0.m_2.a and passes false.
 */
fun scrollModifier(state: w0_2): p =
    e0.a_2.a(e0.m_2.a, androidx.compose.foundation.f_2(state, false))

// Local entries win over remote ones while they still have unsynced changes.
fun mergeWeltaRio(local: List<CannedReplyEntity>, remote: List<CannedReplyEntity>): List<CannedReplyEntity> {
    // Entries are inserted in order: local entries not created locally, then locally created ones
    // that the remote already has or that still await sync. Locally created entries that are
    // neither on the remote nor pending are dropped.
    val remoteIds = remote.map { it.id }.toSet()
    val merged = LinkedHashMap<Long?, CannedReplyEntity>()
    for (entity in local.filter { !it.createdLocally }) {
        merged[entity.id] = entity
    }
    for (entity in local.filter { it.createdLocally && (it.id in remoteIds || it.pendingSync) }) {
        merged[entity.id] = entity
    }
    for (entity in remote) {
        val existing = merged[entity.id]
        // A remote entry replaces a local one unless the local one is pendingDelete or
        // pendingSync. LinkedHashMap keeps a key at its first position, so remote-only ids go at
        // the end. Example: local [id1 synced, id2 local pendingSync] and remote [id1, id3] give
        // [remote id1, local id2, remote id3].
        merged[entity.id] = if (existing != null && (existing.pendingDelete || existing.pendingSync)) existing else entity
    }
    // Entries with a null id share one map key, so only the last of them remains.
    return merged.values.toList()
}

fun openUrl(context: Context, url: String, mimeType: String?): Boolean {
    val uri = Uri.parse(url)
    // FLAG_ACTIVITY_NEW_TASK is required by Android when context is not an Activity.
    val intent = Intent(Intent.ACTION_VIEW)
    if (!mimeType.isNullOrBlank()) {
        intent.setDataAndType(uri, mimeType)
    } else {
        intent.data = uri
    }
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    return try {
        context.startActivity(intent)
        true
    } catch (e: ActivityNotFoundException) {
        // Retries with a plain view intent without the MIME type. It returns false only when both
        // attempts find no activity; other exceptions propagate.
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            true
        } catch (fallbackError: ActivityNotFoundException) {
            false
        }
    }
}

/**
 * Examples: List<String> gives List, and ? extends Number gives Number. A generic array such as
 * List<String>[] gives List rather than an array class. A type variable reaches the exception.
 */
fun rawClassOf(type: Type): Class<*> {
    if (type is Class<*>) {
        return type
    }
    if (type is ParameterizedType) {
        return rawClassOf(type.rawType)
    }
    if (type is WildcardType) {
        return rawClassOf(type.upperBounds.first())
    }
    if (type !is GenericArrayType) {
        throw IllegalArgumentException(
            "type should be an instance of Class<?>, GenericArrayType, ParametrizedType or WildcardType, but actual argument " +
                    type + " has type " + type::class
        )
    }
    return rawClassOf(type.genericComponentType)
}

fun serializerForClass(
    module: i3.g_2,
    jClass: Class<*>,
    typeArgumentsSerializers: List<KSerializer<*>>,
): KSerializer<*>? {
    val serializers = typeArgumentsSerializers.toTypedArray()
    // First tries W_2.d with the type-argument serializers. If that yields null, it looks the
    // class up in d0_2.a. If that also misses, interfaces get x4.c_2 and any other class gets
    // null.
    val serializer = W_2.d(jClass, *serializers)
    if (serializer != null) {
        return serializer
    }
    val kClass = jClass.kotlin
    val builtinSerializer = d0_2.a.get(kClass) as KSerializer<*>?
    if (builtinSerializer == null) {
        if (jClass.isInterface) {
            return x4.c_2(jClass.kotlin)
        }
        return null
    }
    return builtinSerializer
}

/**
 * The factory is rebuilt when composer.d(0) returns true or the slot holds empty. u0.c_2.h0
 * receives no inputs and the saver w0_2.i.
 */
fun rememberScroll(composer: S.p): w0_2 {
    val inputs = arrayOf<Any?>()
    val saver = w0_2.i
    val changed = composer.d(0)
    var factory = composer.G()
    if (changed || factory == l_2.a) {
        factory = app.ui2.X_2(0, 2)
        composer.a0(factory)
    }
    return u0.c_2.h0(inputs, saver, factory as () -> Any?, composer, 0, 4) as w0_2
}

/**
 * With failOnMissing true, component and argument serializers come from f1.h_2.x. With it false,
 * the function recurses with false and returns null as soon as any part has no serializer.
 */
fun serializerByJavaType(module: i3.g_2, type: Type, failOnMissing: Boolean): KSerializer<*>? {
    if (type is GenericArrayType) {
        var componentType = type.genericComponentType
        // A wildcard component is replaced by its first upper bound; for ? super X that bound is
        // Object.
        if (componentType is WildcardType) {
            componentType = componentType.upperBounds.first()
        }
        val elementSerializer = if (failOnMissing) {
            f1.h_2.x(module, componentType)
        } else {
            serializerByJavaType(module, componentType, false) ?: return null
        }
        val kClass: KClass<*> = if (componentType is ParameterizedType) {
            (componentType.rawType as Class<*>).kotlin
        } else {
            if (componentType !is KClass<*>) {
                throw IllegalStateException("unsupported type in GenericArray: " + componentType::class)
            }
            componentType
        }
        return e0_2(kClass as KClass<Any>, elementSerializer as KSerializer<Any?>)
    }
    if (type is Class<*>) {
        // Arrays of primitives such as int[] skip this branch and go to serializerForClass with no
        // type arguments.
        if (type.isArray && !type.componentType.isPrimitive) {
            val componentType = type.componentType
            val elementSerializer = if (failOnMissing) {
                f1.h_2.x(module, componentType)
            } else {
                serializerByJavaType(module, componentType, false) ?: return null
            }
            return e0_2(componentType.kotlin as KClass<Any>, elementSerializer as KSerializer<Any?>)
        }
        return serializerForClass(module, type, emptyList())
    }
    if (type is ParameterizedType) {
        val rawClass = type.rawType as Class<*>
        val typeArguments = type.actualTypeArguments
        val argumentSerializers: List<KSerializer<*>>
        if (!failOnMissing) {
            val list = ArrayList<KSerializer<*>>(typeArguments.size)
            for (argument in typeArguments) {
                val serializer = serializerByJavaType(module, argument, false) ?: return null
                list.add(serializer)
            }
            argumentSerializers = list
        } else {
            argumentSerializers = typeArguments.map { f1.h_2.x(module, it) }
        }
        // Set is tested before List and Collection, so a Set gets B4.c_2 while every other
        // Collection falls through to g4.e_2.c at the end. Example: for Map<String, List<Int>>,
        // both argument serializers are resolved first, then the Map branch pairs them.
        if (Set::class.java.isAssignableFrom(rawClass)) {
            return B4.c_2(argumentSerializers[0], 1)
        }
        if (!List::class.java.isAssignableFrom(rawClass) && !Collection::class.java.isAssignableFrom(rawClass)) {
            if (Map::class.java.isAssignableFrom(rawClass)) {
                return g4.e_2.d(argumentSerializers[0], argumentSerializers[1])
            }
            if (Map.Entry::class.java.isAssignableFrom(rawClass)) {
                // Map.Entry and Pair share O_2 and differ only in the tag 0 or 1.
                return O_2(argumentSerializers[0], argumentSerializers[1], 0)
            }
            if (Pair::class.java.isAssignableFrom(rawClass)) {
                return O_2(argumentSerializers[0], argumentSerializers[1], 1)
            }
            if (Triple::class.java.isAssignableFrom(rawClass)) {
                return B4.k0_2(argumentSerializers[0], argumentSerializers[1], argumentSerializers[2])
            }
            val anySerializers = ArrayList<KSerializer<Any?>>(argumentSerializers.size)
            for (serializer in argumentSerializers) {
                anySerializers.add(serializer as KSerializer<Any?>)
            }
            return serializerForClass(module, rawClass, anySerializers)
        }
        return g4.e_2.c(argumentSerializers[0])
    }
    if (type !is WildcardType) {
        throw IllegalArgumentException(
            "type should be an instance of Class<?>, GenericArrayType, ParametrizedType or WildcardType, but actual argument " +
                    type + " has type " + type::class
        )
    }
    // Wildcards resolve through their first upper bound with failOnMissing set to true, whatever
    // flag was passed in.
    return serializerByJavaType(module, type.upperBounds.first(), true)
}

/**
 * These three helpers only throw; the last two both throw IllegalStateException with the given
 * message.
 */
fun throwIllegalArgument(message: String) {
    throw IllegalArgumentException(message)
}

fun throwIllegalState(message: String) {
    throw IllegalStateException(message)
}

fun throwInvalidState(message: String) {
    throw IllegalStateException(message)
}

/**
 * Inverse of toConversationModel. toEpochMilli throws ArithmeticException for an Instant beyond
 * the Long millisecond range.
 */
fun ConversationModel.toConversationEntity() = ConversationEntity(
    id = id,
    widgetId = widgetId,
    status = status,
    statusColor = statusColor,
    lastMessageAt = lastMessage.toEpochMilli(),
    unreadCount = unreadCount,
    visitorName = visitorName,
    visitorId = visitorId,
    visitorCity = visitorCity,
    visitorCountry = visitorCountry,
    closedAt = closedAt,
    isDistributed = isDistributed,
    browser = browser,
    os = os,
    latitude = latitude,
    longitude = longitude,
    isPinned = isPinned,
    lastPageUrl = lastPageUrl,
    paidOrderId = paidOrderId,
    isMuted = isMuted,
)

/**
 * The enum is stored by name. The card is flattened into four columns: a null card leaves header,
 * sender and description null and showArrow false.
 */
fun MessageModel.toEntity() = MessageEntity(
    id = id,
    conversationId = conversationId,
    contentType = contentType.name,
    content = content,
    createdAt = createdAt?.toEpochMilli(),
    author = author,
    avatar = avatar,
    contentParsed = contentParsed,
    isRead = isRead,
    isPrivate = isPrivate,
    isFailed = isFailed,
    attachmentKey = attachmentKey,
    contentHeader = card?.header,
    contentSender = card?.sender?.name,
    contentDescription = card?.description,
    contentShowArrow = card?.showArrow ?: false,
)

/**
 * A missing lastSeen falls back to joinedAt, so the entity always has a value.
 */
fun RadarVisitorModel.toEntity() = RadarVisitorEntity(
    id = id,
    visitorId = visitorId,
    visitorName = visitorName,
    pageTitle = pageTitle,
    currentPageUrl = currentPageUrl,
    joinedAt = joinedAt.toEpochMilli(),
    lastSeen = (lastSeen ?: joinedAt).toEpochMilli(),
    online = online,
    city = city,
    countryCode = countryCode,
    returning = returning,
    browser = browser,
    os = os,
    referrer = referrer,
    latitude = latitude,
    longitude = longitude,
)

/**
 * Any stored name other than "Agent" or "System", including null for the sender, maps to Visitor.
 * The card is rebuilt only when contentHeader is non-null, with a null description becoming "".
 */
fun MessageEntity.toMessageModel() = MessageModel(
    id = id,
    conversationId = conversationId,
    contentType = when (contentType) {
        "Agent" -> MessageType.Agent
        "System" -> MessageType.System
        else -> MessageType.Visitor
    },
    content = content,
    createdAt = createdAt?.let { Instant.ofEpochMilli(it) },
    author = author,
    avatar = avatar,
    isRead = isRead,
    contentParsed = contentParsed,
    isPrivate = isPrivate,
    isFailed = isFailed,
    attachmentKey = attachmentKey,
    card = contentHeader?.let {
        MessageCard(
            header = it,
            sender = when (contentSender) {
                "Agent" -> MessageType.Agent
                "System" -> MessageType.System
                else -> MessageType.Visitor
            },
            description = contentDescription ?: "",
            showArrow = contentShowArrow,
        )
    }
)
