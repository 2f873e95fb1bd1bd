/*
 * Routes one-argument callbacks to view-model actions. The action is chosen by caseIndex, which is
 * fixed at construction, and each case casts the bound receiver and the argument to the types it
 * expects. Most cases either change a state flow with `update` or launch a job in the receiver's
 * viewModelScope. Cases 6 and 7 return a Boolean that tells whether focus moved or a key was
 * handled, and the other cases return Unit. The biometric cases share one SessionStore's
 * preferences: enabling (case 23, then case 25) stores the token encrypted when a cipher exists,
 * unlocking (case 16) reads it back, and disabling (case 23 with false) returns it to the plain
 * "token" entry.
 */
package app.biometric

import biometric.AuthCancelled
import biometric.AuthResult
import biometric.AuthSuccessResult
import app.auth.biometric.BiometricPrepareFailed
import app.auth.biometric.BiometricPrepareReady
import app.auth.biometric.BiometricPurpose
import biometric.BiometricStatus
import biometric.Error
import session.SessionStore
import app.auth.ui.LoginSessionCheck
import app.auth.ui.UnlockViewModel
import app.weltario.WeltaRioViewModel
import app.weltario.DeleteMacroJob
import app.chat.ui2.ChatViewModel
import app.chat2.CannedMacro
import app.chat2.ChatMessage
import app.chat2.Conversation
import app.chat2.MessageSender
import settings.ThemeMode
import app.inbox.SearchCoroutine
import app.inbox.InboxViewModel
import app.chat.model.FieldKey
import app.chat.model.InboxFilter
import app.radar.RadarBlockVisitorLambda
import app.radar.RadarViewModel
import app.radar.VisitorUnblockJob
import app.settings.ApplyThemeJob
import app.settings.DeviceTokenRegistrationJob
import app.settings.SaveNotificationsEnabledJob
import app.settings.SetPresenceJob
import app.settings.SettingsViewModel
import app.util.runnable.IndexedRunnable

import android.security.keystore.KeyPermanentlyInvalidatedException
import android.util.Base64
import android.util.Log
import android.view.FocusFinder
import android.view.KeyCharacterMap
import android.view.KeyEvent

import androidx.lifecycle.viewModelScope

import javax.crypto.Cipher

import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Bound function reference taking one argument; [caseIndex] selects which member
 * of the bound receiver the reference stands for.
 */
class CallbackDispatcher(
    arity: Int,
    receiver: Any?,
    owner: Class<*>?,
    name: String?,
    signature: String?,
    flags: Int,
    val caseIndex: Int,
) : FunctionReference(arity, receiver, owner, name, signature, flags),
    Function1<Any?, Any?> {
    /**
     * Finishes the enable flow for a SettingsViewModel receiver and is reached only through case
     * 25. The prompt request is cleared first so the same prompt is not shown again. After that,
     * the result decides whether biometric unlock is recorded.
     */
    private fun handleBiometricResult(result: AuthResult) {
        val receiver = this.receiver as SettingsViewModel
        receiver.state.update { it.copy(biometricPrompt = null) }
        when (result) {
            is AuthSuccessResult -> {
                val biometric = receiver.authRepository.biometric
                val cipher = result.cipher
                // A null or blank token leaves enabled false, so the fallback message is shown and
                // no preference is written.
                var token = biometric.sessionStore.currentToken()
                var enabled = false
                if (token != null) {
                    if (token.isBlank()) {
                        token = null
                    }
                    if (token != null) {
                        // With a cipher the token is stored encrypted. Without one only the
                        // biometric_unlock flag is set, and the plain token entry stays where it
                        // is.
                        if (cipher != null) {
                            // runCatching stops a failing doFinal, or a failing iv read, from
                            // escaping the callback. The failure is logged and enabled stays
                            // false. The IV is read from the cipher that encrypted the token, so
                            // it matches the ciphertext saved next to it.
                            val encrypted = runCatching {
                                val ciphertext = cipher.doFinal(token.toByteArray(Charsets.UTF_8))
                                val iv = cipher.iv
                                Pair(ciphertext, iv)
                            }
                            val error = encrypted.exceptionOrNull()
                            if (error != null) {
                                Log.w("SendchatBiometric", "Biometric encrypt failed", error)
                            }
                            val pair = encrypted.getOrNull()
                            if (pair != null) {
                                val store = biometric.sessionStore
                                val ciphertext = pair.first
                                val iv = pair.second
                                // The token is read again here, and the preferences are written
                                // only if a token is still present at this point.
                                val currentToken = store.currentToken()
                                if (currentToken != null) {
                                    store.token = currentToken
                                    store.signedIn = true
                                    // A single commit sets the flag, saves the Base64 ciphertext
                                    // and IV, and removes the plain "token" entry, so the token is
                                    // kept only in encrypted form afterwards. NO_WRAP keeps each
                                    // Base64 value free of line breaks. commit writes
                                    // synchronously, so notifyChanged runs after the values are
                                    // saved.
                                    store.prefs.edit()
                                        .putBoolean("biometric_unlock", true)
                                        .putString("biometric_token_cipher", Base64.encodeToString(ciphertext, Base64.NO_WRAP))
                                        .putString("biometric_token_iv", Base64.encodeToString(iv, Base64.NO_WRAP))
                                        .remove("token")
                                        .commit()
                                    store.notifyChanged()
                                }
                                enabled = true
                            }
                        } else {
                            val store = biometric.sessionStore
                            // signedIn follows hasStoredToken, and the plain token entry is left
                            // in place because there is no cipher to encrypt it with.
                            store.signedIn = store.hasStoredToken()
                            store.prefs.edit().putBoolean("biometric_unlock", true).commit()
                            store.notifyChanged()
                            enabled = true
                        }
                    }
                }
                // All three outcomes refresh availability before setting their message.
                receiver.refreshBiometricAvailability()
                // Both the success text and the failure text go into the error field.
                receiver.state.update {
                    it.copy(
                        error = if (enabled) {
                            "Unlock with biometrics is on."
                        } else {
                            "Couldn\u2019t enable biometric unlock. Your password still works."
                        },
                    )
                }
            }
            AuthCancelled -> {
                receiver.refreshBiometricAvailability()
                receiver.state.update { it.copy(error = "Biometric unlock was not enabled.") }
            }
            is Error -> {
                receiver.refreshBiometricAvailability()
                // Only the Error branch clears biometricBusy here; the success and cancel branches
                // leave it unchanged.
                receiver.state.update { it.copy(biometricBusy = false, error = result.message) }
            }
        }
    }

    /**
     * Every branch casts p1 and this.receiver to the types for its case, and a mismatch throws
     * ClassCastException. Values 0 through 28 each have their own branch. Any other value,
     * including negative numbers, reaches the theme branch at the end.
     */
    override fun invoke(p1: Any?): Any? {
        when (this.caseIndex) {
            0 -> {
                val name = p1 as String
                val vm = this.receiver as SignUpViewModel
                // Editing a sign-up field removes that field's own error and the form-wide error
                // together, so an old message disappears as soon as the user types.
                vm.uiState.update {
                    it.copy(name = name).copy(fieldErrors = it.fieldErrors - FieldKey.Name, error = null)
                }
                return Unit
            }
            1 -> {
                val email = p1 as String
                val vm = this.receiver as SignUpViewModel
                vm.uiState.update {
                    it.copy(email = email).copy(fieldErrors = it.fieldErrors - FieldKey.Email, error = null)
                }
                return Unit
            }
            2 -> {
                val password = p1 as String
                val vm = this.receiver as SignUpViewModel
                vm.uiState.update {
                    // Changing the password also clears the confirmation error, because a mismatch
                    // found against the old password may no longer apply.
                    it.copy(password = password).copy(
                        fieldErrors = it.fieldErrors - FieldKey.Password - FieldKey.PasswordConfirmation,
                        error = null,
                    )
                }
                return Unit
            }
            3 -> {
                val confirmation = p1 as String
                val vm = this.receiver as SignUpViewModel
                vm.uiState.update {
                    // Editing the confirmation clears only its own error and leaves any password
                    // error in place.
                    it.copy(passwordConfirmation = confirmation).copy(
                        fieldErrors = it.fieldErrors - FieldKey.PasswordConfirmation,
                        error = null,
                    )
                }
                return Unit
            }
            4 -> {
                val workspaceName = p1 as String
                val vm = this.receiver as SignUpViewModel
                vm.uiState.update {
                    it.copy(workspaceName = workspaceName).copy(
                        fieldErrors = it.fieldErrors - FieldKey.WorkspaceName,
                        error = null,
                    )
                }
                return Unit
            }
            5 -> {
                val listener = p1 as b4.a_2
                val listeners = (this.receiver as D0.w_2).s0
                // b is called only when h returns false for this listener.
                if (!listeners.h(listener)) {
                    listeners.b(listener)
                }
                return Unit
            }
            6 -> {
                // The result is true only when a next view is found and D returns true for it.
                // Directions 7 and 8 return false without a search.
                val direction = (p1 as j0.b_2).a
                val receiver = this.receiver as D0.w_2
                val moved: Boolean
                // Directions 7 and 8 are never handed to the Android focus finder.
                if (direction != 7 && direction != 8) {
                    val androidDirection = j0.d_2.I(direction)
                        ?: throw IllegalStateException("Invalid focus direction")
                    val focusDirection = androidDirection.toInt()
                    val focusedBounds = receiver.r()
                    // When r() gives bounds, the search starts from the rectangle built from them.
                    // Otherwise it starts from the view inside the receiver that currently holds
                    // focus.
                    val rect = if (focusedBounds != null) {
                        l0.L.u(focusedBounds)
                    } else {
                        null
                    }
                    val finder = FocusFinder.getInstance()
                    val next = if (rect == null) {
                        finder.findNextFocus(receiver, receiver.findFocus(), focusDirection)
                    } else {
                        finder.findNextFocusFromRect(receiver, rect, focusDirection)
                    }
                    moved = if (next != null) {
                        j0.d_2.D(next, focusDirection, rect)
                    } else {
                        false
                    }
                } else {
                    moved = false
                }
                return moved
            }
            7 -> {
                val event = (p1 as u0.b_2).a
                val receiver = this.receiver as E.B0_2
                var handled = true
                val commit: R0.a_2?
                if (event.action == KeyEvent.ACTION_DOWN && !Character.isISOControl(event.unicodeChar)) {
                    val deadKeys = receiver.i
                    val unicodeChar = event.unicodeChar
                    val codePoint: Int?
                    if ((KeyCharacterMap.COMBINING_ACCENT and unicodeChar) != 0) {
                        // A dead key: remember the accent and wait for the next character.
                        deadKeys.a = unicodeChar and KeyCharacterMap.COMBINING_ACCENT_MASK
                        codePoint = null
                    } else {
                        // Worked example: after a dead acute accent, pressing e calls
                        // getDeadChar(accent, 'e') and commits the combined accented letter. If a
                        // pair has no combined form, getDeadChar returns 0, the plain character is
                        // used, and the accent is dropped. In both cases the pending accent is
                        // cleared.
                        val deadChar = deadKeys.a
                        if (deadChar != null) {
                            deadKeys.a = null
                            val combined = KeyCharacterMap.getDeadChar(deadChar, unicodeChar)
                            codePoint = if (combined == 0) unicodeChar else combined
                        } else {
                            codePoint = unicodeChar
                        }
                    }
                    commit = if (codePoint != null) {
                        // appendCodePoint also handles code points above the Basic Multilingual
                        // Plane, which need two chars.
                        val text = StringBuilder().appendCodePoint(codePoint).toString()
                        R0.a_2(text, 1)
                    } else {
                        null
                    }
                } else {
                    commit = null
                }
                val undoManager = receiver.f
                val editable = receiver.d
                // Text is applied only when the field is editable, and then undoManager.a is reset
                // to null. For a non-editable field the method returns false.
                if (commit != null) {
                    if (editable) {
                        receiver.a(u0.c_2.f0(commit))
                        undoManager.a = null
                    } else {
                        handled = false
                    }
                } else if (u0.c_2.e0(event) == 2) {
                    val command = receiver.j.a(event)
                    if (command != 0) {
                        // Commands 18..25 and 44..48 change the text and need an editable field.
                        val editsText = when (command) {
                            in 1..17, in 26..43 -> false
                            in 18..25, in 44..48 -> true
                            else -> throw NullPointerException()
                        }
                        if (!editsText || editable) {
                            // consumed starts as true and is captured by the action, which may
                            // change it. Its final value is what this method returns.
                            val consumed = Ref.BooleanRef()
                            consumed.element = true
                            val action = E.A0_2(command, receiver, consumed)
                            val layoutResult = receiver.a.d()
                            val value = receiver.c
                            val offsetMapping = receiver.g
                            val selection = I.n0_2(value, offsetMapping, layoutResult, undoManager)
                            action.invoke(selection)
                            // The new value is passed to k only when L0.H_2.a returns false for
                            // selection.f and value.b, or when selection.g differs from value.a_3.
                            // An action that leaves these unchanged sends no update.
                            if (!L0.H_2.a(selection.f, value.b) || selection.g != value.a_3) {
                                val selectionEnd = selection.f
                                val newValue = R0.A_2.a(value, selection.g, selectionEnd, 4)
                                receiver.k.invoke(newValue)
                            }
                            val textFieldState = receiver.h
                            // Field e of h is set to true after any command that ran, even when
                            // the value did not change.
                            if (textFieldState != null) {
                                textFieldState.e = true
                            }
                            handled = consumed.element
                        } else {
                            handled = false
                        }
                    } else {
                        handled = false
                    }
                } else {
                    handled = false
                }
                return handled
            }
            8 -> {
                val error = p1 as Throwable
                (this.receiver as m4.b0_2).l(error)
                return Unit
            }
            9 -> {
                val macro = p1 as CannedMacro
                val receiver = this.receiver as WeltaRioViewModel
                // The macro is deleted in viewModelScope, so the work is cancelled with the view
                // model.
                receiver.viewModelScope.launch(block = DeleteMacroJob(receiver, macro, null))
                return Unit
            }
            10 -> {
                val draft = p1 as String
                (this.receiver as ChatViewModel).setDraft(draft)
                return Unit
            }
            11 -> {
                val message = p1 as ChatMessage
                val chatViewModel = this.receiver as ChatViewModel
                // System messages never replace latestMessage, so it only holds messages from
                // other senders.
                if (message.sender != MessageSender.System) {
                    chatViewModel.uiState.update { it.copy(latestMessage = message) }
                }
                return Unit
            }
            12 -> {
                val macro = p1 as CannedMacro
                val chatViewModel = this.receiver as ChatViewModel
                // Choosing a canned macro puts its body into the draft through the same setDraft
                // call that typing uses in case 10.
                chatViewModel.setDraft(macro.body)
                return Unit
            }
            13 -> {
                val inboxFilter = p1 as InboxFilter
                val searchViewModel = this.receiver as InboxViewModel
                val filterFlow = searchViewModel.filter
                // Picking the filter that is already active does nothing. A new filter also clears
                // errorMessage and nextCursor, so a cursor from the previous filter is not reused.
                if (filterFlow.value != inboxFilter) {
                    filterFlow.value = inboxFilter
                    searchViewModel.uiState.update {
                        it.copy(filter = inboxFilter, errorMessage = null, nextCursor = null)
                    }
                }
                return Unit
            }
            14 -> {
                val query = p1 as String
                val searchViewModel = this.receiver as InboxViewModel
                // Unlike the filter case, the query flow and the shown query are both set on every
                // call, with no equality check.
                searchViewModel.query.value = query
                searchViewModel.uiState.update { it.copy(query = query) }
                return Unit
            }
            15 -> {
                val conversation = p1 as Conversation
                val searchViewModel = this.receiver as InboxViewModel
                val visitorId = conversation.visitorId
                // Conversations without a visitorId are ignored. A conversation is opened only
                // once the inbox is loaded and while openingConversationId is null, so a second
                // tap during an opening starts nothing.
                if (visitorId != null) {
                    val id = visitorId.toString()
                    val uiState = searchViewModel.uiState
                    if (uiState.value.isLoaded && uiState.value.openingConversationId == null) {
                        searchViewModel.viewModelScope.launch(
                            block = SearchCoroutine(searchViewModel, id, conversation, null),
                        )
                    }
                }
                return Unit
            }
            16 -> {
                val authResult = p1 as AuthResult
                val unlockViewModel = this.receiver as UnlockViewModel
                val uiState = unlockViewModel.uiState
                uiState.update { it.copy(biometricPrompt = null) }
                when (authResult) {
                    is AuthSuccessResult -> {
                        val repository = unlockViewModel.authRepository
                        val biometric = repository.biometric
                        val store = biometric.sessionStore
                        // A stored ciphertext selects the decrypt path. When decodeBase64 gives
                        // null, the plain "token" preference is used, which is where the token
                        // stays when there was no cipher or after unlock is turned off.
                        val ciphertext = SessionStore.decodeBase64(store.prefs.getString("biometric_token_cipher", null))
                        var restored = true
                        if (ciphertext != null) {
                            val cipher = authResult.cipher
                            // If a ciphertext is stored but the prompt returned no cipher, the
                            // attempt counts as a failure and does not fall back to the plain
                            // token.
                            if (cipher != null) {
                                val decrypted = runCatching {
                                    val plain = cipher.doFinal(ciphertext)
                                    String(plain, Charsets.UTF_8)
                                }
                                val error = decrypted.exceptionOrNull()
                                if (error != null) {
                                    Log.w("SendchatBiometric", "Biometric decrypt failed", error)
                                    // An invalidated key may surface as the error itself or anywhere in its causes.
                                    var invalidated = error is KeyPermanentlyInvalidatedException
                                    var cause = error.cause
                                    while (!invalidated && cause != null) {
                                        invalidated = cause is KeyPermanentlyInvalidatedException
                                        cause = cause.cause
                                    }
                                    if (invalidated) {
                                        // onKeyInvalidated runs only for an invalidated key. Other
                                        // decrypt errors only leave the token null, so restored
                                        // becomes false.
                                        biometric.onKeyInvalidated()
                                    }
                                }
                                var token = decrypted.getOrNull()
                                // On both paths a blank token is treated as absent, which sets
                                // restored to false and shows the password message.
                                if (token != null && token.isBlank()) {
                                    token = null
                                }
                                if (token != null) {
                                    store.token = token
                                    store.signedIn = true
                                    store.notifyChanged()
                                } else {
                                    restored = false
                                }
                            } else {
                                restored = false
                            }
                        } else {
                            var token = store.prefs.getString("token", null)
                            if (token != null && token.isBlank()) {
                                token = null
                            }
                            if (token != null) {
                                store.token = token
                                store.signedIn = true
                                store.notifyChanged()
                            } else {
                                restored = false
                            }
                        }
                        if (restored) {
                            // onSessionRestored runs before the session check is launched and
                            // before the lock is lifted.
                            repository.sessionListener.onSessionRestored()
                        }
                        if (restored) {
                            // isLocked becomes false right away, while LoginSessionCheck runs
                            // afterwards in viewModelScope.
                            unlockViewModel.viewModelScope.launch(block = LoginSessionCheck(unlockViewModel, null))
                            uiState.update { it.copy(isLocked = false, error = null, biometricBusy = false) }
                        } else {
                            // On failure isLocked and biometricBusy are left unchanged and only
                            // the error text is set.
                            uiState.update {
                                it.copy(error = "Couldn\u2019t unlock with biometrics. Sign in with your password.")
                            }
                        }
                    }
                    AuthCancelled -> {
                        // Cancel and error outcomes also leave isLocked unchanged, so the password
                        // form stays available.
                        uiState.update { it.copy(error = "Use your password to sign in.") }
                    }
                    is Error -> {
                        uiState.update { it.copy(error = authResult.message) }
                    }
                }
                return Unit
            }
            17 -> {
                val email = p1 as String
                val unlockViewModel = this.receiver as UnlockViewModel
                // Each edit to the unlock form in cases 17 to 19 clears the error left by an
                // earlier attempt.
                unlockViewModel.uiState.update { it.copy(email = email, error = null) }
                return Unit
            }
            18 -> {
                val password = p1 as String
                val unlockViewModel = this.receiver as UnlockViewModel
                unlockViewModel.uiState.update { it.copy(password = password, error = null) }
                return Unit
            }
            19 -> {
                val code = p1 as String
                val unlockViewModel = this.receiver as UnlockViewModel
                unlockViewModel.uiState.update { it.copy(twoFactorCode = code, error = null) }
                return Unit
            }
            20 -> {
                val visitorId = p1 as String
                val radarViewModel = this.receiver as RadarViewModel
                val uiState = radarViewModel.uiState
                // A block is launched only when hasError is true and busyId is null; otherwise the
                // call does nothing.
                if (uiState.value.hasError && uiState.value.busyId == null) {
                    radarViewModel.viewModelScope.launch(
                        block = RadarBlockVisitorLambda(radarViewModel, visitorId, null),
                    )
                }
                return Unit
            }
            21 -> {
                val visitorId = p1 as String
                val radarViewModel = this.receiver as RadarViewModel
                val uiState = radarViewModel.uiState
                // Unblock uses the same gate as case 20: hasError must be true and busyId null.
                if (uiState.value.hasError && uiState.value.busyId == null) {
                    radarViewModel.viewModelScope.launch(
                        block = VisitorUnblockJob(radarViewModel, visitorId, null),
                    )
                }
                return Unit
            }
            22 -> {
                val sound = p1 as String
                val settingsViewModel = this.receiver as SettingsViewModel
                val player = settingsViewModel.soundPlayer
                // The sound is posted to the player's handler, so it runs on that handler's looper
                // and not in this call.
                player.handler.post(IndexedRunnable(12, player, sound))
                return Unit
            }
            23 -> {
                val enable = p1 as Boolean
                val settingsViewModel = this.receiver as SettingsViewModel
                if (!enable) {
                    val biometric = settingsViewModel.authRepository.biometric
                    val store = biometric.sessionStore
                    // Turning unlock off writes the current token back as the plain "token"
                    // preference and removes the ciphertext and IV in one commit, then deletes the
                    // keystore key. Example: token "abc" ends as token="abc" with
                    // biometric_unlock=false. A blank token writes no "token" entry and leaves
                    // signedIn false.
                    val token = store.currentToken()
                    store.token = token
                    store.signedIn = !(token == null || token.isBlank())
                    val editor = store.prefs.edit()
                        .putBoolean("biometric_unlock", false)
                        .remove("biometric_token_cipher")
                        .remove("biometric_token_iv")
                    if (token != null && !token.isBlank()) {
                        editor.putString("token", token)
                    }
                    editor.commit()
                    store.notifyChanged()
                    biometric.keystore.deleteKey()
                    settingsViewModel.refreshBiometricAvailability()
                    settingsViewModel.state.update { it.copy(error = "Unlock with biometrics is off.") }
                } else if (!settingsViewModel.authRepository.hasSession()) {
                    settingsViewModel.state.update {
                        it.copy(error = "Biometric unlock is for real agent accounts, not sample preview.")
                    }
                } else {
                    val status = settingsViewModel.authRepository.biometric.status()
                    val fallback = "Couldn\u2019t enable biometric unlock. Your password still works."
                    // A status that is not ready maps to a specific message. For example,
                    // NoneEnrolled shows the screen-lock hint with biometricBusy false. A null
                    // message falls back to the generic text.
                    if (!status.isReady()) {
                        settingsViewModel.state.update {
                            val statusMessage = when (status) {
                                BiometricStatus.ReadyStrong, BiometricStatus.ReadyWeak -> null
                                BiometricStatus.NoneEnrolled ->
                                    "Add a fingerprint, face, or screen lock in Android settings first."
                                BiometricStatus.Unsupported -> "This device doesn\u2019t support biometric unlock."
                                BiometricStatus.Unavailable ->
                                    "Biometrics aren\u2019t available right now. Sign in with your password."
                            }
                            it.copy(biometricBusy = false, error = statusMessage ?: fallback)
                        }
                    } else {
                        val biometric = settingsViewModel.authRepository.biometric
                        val keystore = biometric.keystore
                        val token = biometric.sessionStore.currentToken()
                        // prepare yields either a prompt request or a failure message. Every early
                        // return@prepare is a failure, and only reaching the end builds the
                        // request.
                        val prepared = run prepare@{
                            // Without a non-blank token there is nothing to store, so enabling
                            // fails with the generic message.
                            if (token == null || token.isBlank()) {
                                return@prepare BiometricPrepareFailed(fallback)
                            }
                            val currentStatus = biometric.status()
                            if (!currentStatus.isReady()) {
                                val statusMessage = when (currentStatus) {
                                    BiometricStatus.ReadyStrong, BiometricStatus.ReadyWeak -> null
                                    BiometricStatus.NoneEnrolled ->
                                        "Add a fingerprint, face, or screen lock in Android settings first."
                                    BiometricStatus.Unsupported -> "This device doesn\u2019t support biometric unlock."
                                    BiometricStatus.Unavailable ->
                                        "Biometrics aren\u2019t available right now. Sign in with your password."
                                }
                                // The status is checked again inside prepare, and a non-ready
                                // result maps to the same messages as above.
                                return@prepare BiometricPrepareFailed(statusMessage ?: fallback)
                            }
                            var cipher: Cipher? = null
                            // Only strong biometrics bind the stored token to a keystore cipher.
                            if (currentStatus == BiometricStatus.ReadyStrong) {
                                // ensureKey and encryptCipher run together, and if either fails
                                // the key is deleted and enabling fails. For ReadyWeak the cipher
                                // stays null, so case 25 later only sets the flag.
                                val created = runCatching {
                                    keystore.ensureKey()
                                    keystore.encryptCipher()
                                }
                                val error = created.exceptionOrNull()
                                if (error != null) {
                                    Log.w("SendchatBiometric", "Encrypt cipher failed", error)
                                    keystore.deleteKey()
                                    return@prepare BiometricPrepareFailed(fallback)
                                }
                                cipher = created.getOrNull()
                            }
                            val request = biometric.buildPrompt(
                                BiometricPurpose.Enable,
                                cipher,
                                "Enable biometric unlock",
                                "Cancel",
                            )
                            BiometricPrepareReady(request)
                        }
                        when (prepared) {
                            is BiometricPrepareReady -> {
                                // The request is stored with biometricBusy set to true.
                                // handleBiometricResult in case 25 clears biometricPrompt once a
                                // result arrives.
                                settingsViewModel.state.update {
                                    it.copy(biometricBusy = true, biometricPrompt = prepared.request, error = null)
                                }
                            }
                            is BiometricPrepareFailed -> {
                                // A failed prepare refreshes availability and clears biometricBusy
                                // before the message is shown.
                                settingsViewModel.refreshBiometricAvailability()
                                settingsViewModel.state.update {
                                    it.copy(biometricBusy = false, error = prepared.message)
                                }
                            }
                        }
                    }
                }
                return Unit
            }
            24 -> {
                val online = p1 as Boolean
                val settingsViewModel = this.receiver as SettingsViewModel
                // Presence changes are ignored while presenceBusy is true. True maps to "online"
                // and false maps to "away".
                if (!settingsViewModel.state.value.presenceBusy) {
                    val status = if (online) "online" else "away"
                    settingsViewModel.viewModelScope.launch(
                        block = SetPresenceJob(settingsViewModel, status, null),
                    )
                }
                return Unit
            }
            25 -> {
                this.handleBiometricResult(p1 as AuthResult)
                return Unit
            }
            26 -> {
                val apiBaseUrl = p1 as String
                val settingsViewModel = this.receiver as SettingsViewModel
                // The base URL is only stored in state here, and any earlier error is cleared.
                settingsViewModel.state.update { it.copy(apiBaseUrl = apiBaseUrl, error = null) }
                return Unit
            }
            27 -> {
                val enabled = p1 as Boolean
                val settingsViewModel = this.receiver as SettingsViewModel
                // Unlike presence, the notification and device-token toggles launch their jobs
                // with no busy check.
                settingsViewModel.viewModelScope.launch(
                    block = SaveNotificationsEnabledJob(settingsViewModel, enabled, null),
                )
                return Unit
            }
            28 -> {
                val enabled = p1 as Boolean
                val settingsViewModel = this.receiver as SettingsViewModel
                settingsViewModel.viewModelScope.launch(
                    block = DeviceTokenRegistrationJob(settingsViewModel, enabled, null),
                )
                return Unit
            }
            else -> {
                // This branch handles every caseIndex without its own branch, so p1 must be a
                // ThemeMode there.
                val themeMode = p1 as ThemeMode
                val settingsViewModel = this.receiver as SettingsViewModel
                settingsViewModel.viewModelScope.launch(
                    block = ApplyThemeJob(settingsViewModel, themeMode, null),
                )
                return Unit
            }
        }
    }
}
