/*
 * Lays out a message bubble as a padded column whose parts always come in this order: a reply
 * preview when replyTo is set, then an image or placeholder row when hasImage, then a file row
 * when hasFile, then the message text, then a caption row. Click handlers are kept in the composer
 * and reused. Those over showFullScreen and fullScreenUri are created once, while the file row's
 * handler is rebuilt when context, fileName or message change. A full-screen image view is
 * composed inside the bubble whenever fullScreenUri holds true.
 */
package app.chat.ui2

import O.C3_2
import O.D3_2
import O.S0_2
import O.v3_2
import S.R0_2
import android.content.Context
import androidx.compose.foundation.layout.HorizontalAlignElement
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import androidx.fragment.app.C0_2
import app.chat2.ChatMessage
import app.chat2.MessageReplyTo
import app.chat.extras.MessageExtras
import app.chat.model.MessageUtils
import app.keyevent.IconProvider
import app.mapper.UiHelpers
import app.util.format.FileSizes
import app.util.state.StateActionLambda

/**
 * Message bubble body: optional reply preview, photo or file attachment,
 * message text and the trailing status line.
 */
class PhotoAttachmentContent(
    val replyTo: MessageReplyTo?,
    val isOutgoing: Boolean,
    val message: ChatMessage,
    val title: String?,
    val hasImage: Boolean,
    val imageUrl: String?,
    val text: String,
    val hasFile: Boolean,
    val context: Context,
    val caption: String?,
    val showFullScreen: S.X_2<Boolean>,
    val fullScreenUri: S.X_2<Boolean>,
) : (S.p, Int) -> Unit {
    override fun invoke(composer: S.p, flags: Int) {
        // When this flags test passes and composer.x() returns true, only composer.K() runs and
        // nothing new is emitted.
        if ((flags and 3) == 2 && composer.x()) {
            composer.K()
        } else {
            val modifier = e0.m_2.a
            // spacing (8f) is the column's second padding value. It is also the gap under the
            // image, placeholder or file row when text is non-empty, and the gap inside the file
            // row.
            val spacing = 8f
            val paddedModifier: e0.p = androidx.compose.foundation.layout.b_2.h(modifier, 12f, spacing)
            val verticalArrangement = y.j.c
            val startAlignment: e0.f_2 = e0.b_2.p
            // Every row and column here repeats this sequence. Read policy, hash, locals and
            // modifier; call composer.U(); call composer.l(nodeConstructor) when composer.O is
            // true, else composer.d0(); apply the values through S.d_2.R and C0_2.t. Each such
            // block is closed by composer.p(true), and this outer column closes last.
            val columnPolicy: y.r_2 = y.q_2.a(verticalArrangement, startAlignment, composer, 0)
            val columnHash = composer.P
            val columnLocals: S.h0_2 = composer.m()
            val columnModifier: e0.p = e0.a_2.c(composer, paddedModifier)
            val nodeConstructor: C0.i_2 = C0.j.b
            composer.U()
            if (composer.O) {
                composer.l(nodeConstructor)
            } else {
                composer.d0()
            }
            val setPolicy: C0.h_2 = C0.j.f
            S.d_2.R(composer, setPolicy, columnPolicy)
            val setLocals: C0.h_2 = C0.j.e
            S.d_2.R(composer, setLocals, columnLocals)
            val setHash: C0.h_2 = C0.j.g
            // The hash is applied only when composer.O is true or the stored value differs from
            // columnHash. Every later block repeats this test.
            if (composer.O || composer.G() != columnHash) {
                C0_2.t(columnHash, composer, columnHash, setHash)
            }
            val setModifier: C0.h_2 = C0.j.d
            S.d_2.R(composer, setModifier, columnModifier)

            // Reply preview
            composer.Q(-1365642284)
            // The group opened above is closed after this if, whether or not replyTo is set. Every
            // composer.Q(key) in this method is paired with a composer.p(false) on all paths.
            if (replyTo != null) {
                UiHelpers.ReplyPreview(replyTo, isOutgoing, message.hasAttachment, title, composer, 0)
                // The 6f spacer is emitted only together with the preview.
                y.b_2.a(composer, androidx.compose.foundation.layout.c_2.c(modifier, 6f))
            }
            composer.p(false)

            // Photo attachment
            composer.Q(-1365628877)
            val empty = S.l_2.a
            val centerVertically: e0.g_2 = e0.b_2.n
            // fileName starts as message.attachmentName. The image branch uses it for the
            // full-screen description, and the file branch replaces null with an empty string.
            var fileName: String? = message.attachmentName
            val hasAttachment = message.hasAttachment
            // With hasImage true there are two outcomes: the image when url is non-null and
            // j4.j.Z(url) returns false, otherwise a placeholder row.
            if (hasImage) {
                val url = imageUrl
                if (url != null && !j4.j.Z(url)) {
                    composer.Q(615216339)
                    // The request is built from the Context read through composer.k and from url.
                    // It is then handed to E2.r_2.b with the description text and crop.
                    val builder = O2.h_2(composer.k(AndroidCompositionLocals_androidKt.b) as Context)
                    builder.c = url
                    builder.b()
                    val request: O2.i_2 = builder.a()
                    val crop: A0.M = A0.i_2.a
                    val bottomPadding: Float
                    // Example: text "Hi" gives a bottom padding of 8f, while an empty text gives
                    // 0f.
                    if (text.length > 0) {
                        bottomPadding = spacing
                    } else {
                        bottomPadding = 0f
                    }
                    val imagePadding: e0.p = androidx.compose.foundation.layout.b_2.k(modifier, 0f, 0f, 0f, bottomPadding, 7)
                    val maxSize = 240f
                    val imageModifier: e0.p = g.b_2.n(
                        androidx.compose.foundation.layout.c_2.d(
                            androidx.compose.foundation.layout.c_2.m(imagePadding, maxSize), 120f, maxSize
                        ),
                        D.e_2.a(d2.b_2.d)
                    )
                    composer.Q(-1365599371)
                    // The long-click handler is a StateActionLambda over showFullScreen with kind
                    // 11. It is created only when the stored value equals empty, with no change
                    // check.
                    var longClick = composer.G()
                    if (longClick == empty) {
                        longClick = StateActionLambda(showFullScreen, 11)
                        composer.a0(longClick)
                    }
                    val onLongClick = longClick as () -> Unit
                    // click starts as the value returned by C0_2.h. It is replaced by a
                    // StateActionLambda over fullScreenUri with kind 12 only when it equals empty.
                    var click = C0_2.h(-1365601705, composer, false)
                    val fullScreenState = fullScreenUri
                    if (click == empty) {
                        click = StateActionLambda(fullScreenState, 12)
                        composer.a0(click)
                    }
                    val onClick = click as () -> Unit
                    composer.p(false)
                    // onLongClick and onClick go to androidx.compose.foundation.a_2.g in that
                    // order. The file row uses the same call shape.
                    E2.r_2.b(
                        request, "Photo. Tap to view full screen.",
                        androidx.compose.foundation.a_2.g(imageModifier, false, onLongClick, onClick, 47),
                        crop, composer, 1572912
                    )
                    // Whenever fullScreenUri holds true, the full-screen view is composed in this
                    // same pass. Its dismiss handler, kind 13 over the same state, is also created
                    // once.
                    if (fullScreenState.value) {
                        var description: String? = null
                        // The description stays null when fileName is null or j4.j.Z(fileName)
                        // returns true.
                        if (fileName != null && !j4.j.Z(fileName)) {
                            description = fileName
                        }
                        composer.Q(-1365587784)
                        var dismiss = composer.G()
                        if (dismiss == empty) {
                            dismiss = StateActionLambda(fullScreenState, 13)
                            composer.a0(dismiss)
                        }
                        val onDismiss = dismiss as () -> Unit
                        composer.p(false)
                        MessageUtils.FullScreenImage(url, description, onDismiss, composer, 384)
                    }
                    composer.p(false)
                } else {
                    // No image address yet: show a placeholder row
                    composer.Q(616585082)
                    // The placeholder shows the photo icon and the label "Photo" with a 6f gap,
                    // both tinted by UiHelpers.contentColor. It takes the same 8f-or-0f bottom
                    // padding as the image.
                    val arrangement = y.g_2(6f)
                    val rowPadding: e0.p = androidx.compose.foundation.layout.b_2.k(
                        modifier, 0f, 0f, 0f, if (text.length > 0) spacing else 0f, 7
                    )
                    val rowPolicy: y.a0_2 = ui.layout.Z_2.b(arrangement, centerVertically, composer, 54)
                    val rowHash = composer.P
                    val rowLocals: S.h0_2 = composer.m()
                    val rowModifier: e0.p = e0.a_2.c(composer, rowPadding)
                    composer.U()
                    if (composer.O) {
                        composer.l(nodeConstructor)
                    } else {
                        composer.d0()
                    }
                    S.d_2.R(composer, setPolicy, rowPolicy)
                    S.d_2.R(composer, setLocals, rowLocals)
                    if (composer.O || composer.G() != rowHash) {
                        C0_2.t(rowHash, composer, rowHash, setHash)
                    }
                    S.d_2.R(composer, setModifier, rowModifier)
                    S0_2.a(
                        IconProvider.photoIcon(), null, null,
                        UiHelpers.contentColor(isOutgoing, hasAttachment, composer), composer, 48, 4
                    )
                    v3_2.b(
                        "Photo", null, UiHelpers.contentColor(isOutgoing, hasAttachment, composer), 0L, null, 0L, null,
                        0L, 0, false, 0, 0, (composer.k(D3_2.a) as C3_2).k, composer, 6, 0, 65530
                    )
                    composer.p(true)
                    composer.p(false)
                }
            }
            composer.p(false)

            // File attachment
            composer.Q(-1365551736)
            // isUploading sets the file status text and also suppresses the check mark in the
            // caption row.
            val isUploading = message.isUploading
            if (hasFile) {
                // A null name becomes the empty string, so the change check and the click handler
                // below receive a non-null value.
                if (fileName == null) {
                    fileName = ""
                }
                val sizeLabel = FileSizes.format(message.fileSize)
                val fileSpacing = spacing
                val fileArrangement = y.g_2(fileSpacing)
                val filePadding: e0.p = g.b_2.n(
                    androidx.compose.foundation.layout.b_2.k(
                        modifier, 0f, 0f, 0f, if (text.length <= 0) 0f else fileSpacing, 7
                    ),
                    D.e_2.a(d2.b_2.d)
                )
                val canDownload = !j4.j.Z(fileName)
                composer.Q(-1365510155)
                var longClick = composer.G()
                if (longClick == empty) {
                    // Long click on the file row is a StateActionLambda over showFullScreen with
                    // kind 14, created once like the image handlers.
                    longClick = StateActionLambda(showFullScreen, 14)
                    composer.a0(longClick)
                }
                val onLongClick = longClick as () -> Unit
                composer.p(false)
                composer.Q(-1365531674)
                // Unlike the handlers above, this one is rebuilt when context, fileName or message
                // reports a change. It is then replaced whenever any value it captures changes.
                val inputsChanged = composer.h(context) or composer.f(fileName) or composer.h(message)
                var click = composer.G()
                if (inputsChanged || click == empty) {
                    click = ChatClickAction(context, fileName, message, 2)
                    composer.a0(click)
                }
                val onClick = click as () -> Unit
                composer.p(false)
                // canDownload fills the second argument of androidx.compose.foundation.a_2.g, the
                // slot where the image passes false. The result then gets 0f and 4f padding.
                val fileModifier: e0.p = androidx.compose.foundation.layout.b_2.i(
                    androidx.compose.foundation.a_2.g(filePadding, canDownload, onLongClick, onClick, 46),
                    0f, 4f, 1
                )
                val fileRowPolicy: y.a0_2 = ui.layout.Z_2.b(fileArrangement, centerVertically, composer, 54)
                val fileRowHash = composer.P
                val fileRowLocals: S.h0_2 = composer.m()
                val fileRowModifier: e0.p = e0.a_2.c(composer, fileModifier)
                composer.U()
                if (composer.O) {
                    composer.l(nodeConstructor)
                } else {
                    composer.d0()
                }
                S.d_2.R(composer, setPolicy, fileRowPolicy)
                S.d_2.R(composer, setLocals, fileRowLocals)
                if (composer.O || composer.G() != fileRowHash) {
                    C0_2.t(fileRowHash, composer, fileRowHash, setHash)
                }
                S.d_2.R(composer, setModifier, fileRowModifier)
                S0_2.a(
                    a.a_2.A(), null, null,
                    UiHelpers.contentColor(isOutgoing, hasAttachment, composer), composer, 48, 4
                )
                // The size and status texts sit in a column nested inside the file row. The
                // column's composer.p(true) therefore comes first and the row's comes second.
                val infoPolicy: y.r_2 = y.q_2.a(verticalArrangement, startAlignment, composer, 0)
                val infoHash = composer.P
                val infoLocals: S.h0_2 = composer.m()
                val infoModifier: e0.p = e0.a_2.c(composer, modifier)
                composer.U()
                if (composer.O) {
                    composer.l(nodeConstructor)
                } else {
                    composer.d0()
                }
                S.d_2.R(composer, setPolicy, infoPolicy)
                S.d_2.R(composer, setLocals, infoLocals)
                if (composer.O || composer.G() != infoHash) {
                    C0_2.t(infoHash, composer, infoHash, setHash)
                }
                S.d_2.R(composer, setModifier, infoModifier)
                val color = UiHelpers.contentColor(isOutgoing, hasAttachment, composer)
                val typographyLocal: R0_2 = D3_2.a
                val sizeStyle: L0.I_2 = (composer.k(typographyLocal) as C3_2).k
                v3_2.b(
                    sizeLabel, null, color, 0L, Q0.k_2.h, 0L, null, 0L, 2, false, 1, 0, sizeStyle, composer,
                    196608, 3120, 55258
                )
                // Example: with isUploading true the second line reads "Uploading…", otherwise
                // "Tap to download". Its color is the content color passed through l0.u_2.b with
                // 0.75f.
                val status = if (isUploading) "Uploading\u2026" else "Tap to download"
                v3_2.b(
                    status, null, l0.u_2.b(0.75f, UiHelpers.contentColor(isOutgoing, hasAttachment, composer)), 0L,
                    null, 0L, null, 0L, 0, false, 0, 0, (composer.k(typographyLocal) as C3_2).o, composer, 0, 0, 65530
                )
                composer.p(true)
                composer.p(true)
            }
            composer.p(false)

            // Message text; falls back to the message body when no text was given
            composer.Q(-1365468340)
            // Example: an empty text with hasImage and hasFile both false shows message.body. An
            // empty text with an image or a file shows no text at all.
            if (text.length > 0 || !hasImage && !hasFile) {
                v3_2.b(
                    if (text.length == 0) message.body else text, null,
                    UiHelpers.contentColor(isOutgoing, hasAttachment, composer), 0L, null, 0L, null, 0L, 0, false, 0,
                    0, (composer.k(D3_2.a) as C3_2).j, composer, 0, 0, 65530
                )
            }
            composer.p(false)

            // Status line with the "Sent" mark
            composer.Q(-1365456232)
            val caption = this.caption
            // The caption row is composed only for a non-null caption and is preceded by a 4f
            // spacer.
            if (caption != null) {
                val gap = 4f
                y.b_2.a(composer, androidx.compose.foundation.layout.c_2.c(modifier, gap))
                val endAlignment: e0.f_2 = e0.b_2.r
                // HorizontalAlignElement with e0.b_2.r is the row's only modifier. It places the
                // row horizontally inside the column instead of using the padded modifier.
                val element = HorizontalAlignElement(endAlignment)
                val statusPolicy: y.a0_2 = ui.layout.Z_2.b(y.g_2(gap), centerVertically, composer, 54)
                val statusHash = composer.P
                val statusLocals: S.h0_2 = composer.m()
                val statusModifier: e0.p = e0.a_2.c(composer, element)
                composer.U()
                if (composer.O) {
                    composer.l(nodeConstructor)
                } else {
                    composer.d0()
                }
                S.d_2.R(composer, setPolicy, statusPolicy)
                S.d_2.R(composer, setLocals, statusLocals)
                if (composer.O || composer.G() != statusHash) {
                    C0_2.t(statusHash, composer, statusHash, setHash)
                }
                S.d_2.R(composer, setModifier, statusModifier)
                val statusStyle: L0.I_2 = (composer.k(D3_2.a) as C3_2).o
                val statusColor: Long
                // Order of choice: hasAttachment wins with field z of the O.T_2 value read through
                // O.V_2.a. Otherwise outgoing messages use field b passed through l0.u_2.b with
                // 0.8f, and incoming messages use field s. Each choice has its own group.
                if (hasAttachment) {
                    composer.Q(1424178833)
                    statusColor = (composer.k(O.V_2.a) as O.T_2).z
                    composer.p(false)
                } else if (isOutgoing) {
                    composer.Q(1424181971)
                    statusColor = l0.u_2.b(0.8f, (composer.k(O.V_2.a) as O.T_2).b)
                    composer.p(false)
                } else {
                    composer.Q(1424184689)
                    statusColor = (composer.k(O.V_2.a) as O.T_2).s
                    composer.p(false)
                }
                v3_2.b(
                    caption, null, statusColor, 0L, null, 0L, null, 0L, 0, false, 0, 0, statusStyle, composer,
                    0, 0, 65530
                )
                composer.Q(1424188229)
                // Example: an outgoing text message that is not uploading gets the icon. An
                // outgoing message with an attachment or still uploading gets none, and incoming
                // messages never do.
                if (isOutgoing && !hasAttachment && !isUploading) {
                    // Build the double check mark once and cache it
                    var doneAll: r0.f_2? = MessageExtras.doneAllIcon
                    // The path is built only while MessageExtras.doneAllIcon is null. Each of its
                    // three pieces ends with path.g() before path.d is added to iconBuilder with
                    // fill.
                    if (doneAll == null) {
                        val iconBuilder = r0.d_2("Filled.DoneAll", false)
                        val fill = l0.T_2(l0.u_2.b)
                        val path = F4.t_2(3)
                        path.o(18.0f, 7.0f)
                        path.n(-1.41f, -1.41f)
                        path.n(-6.34f, 6.34f)
                        path.n(1.41f, 1.41f)
                        path.m(18.0f, 7.0f)
                        path.g()
                        path.o(22.24f, 5.59f)
                        path.m(11.66f, 16.17f)
                        path.m(7.48f, 12.0f)
                        path.n(-1.41f, 1.41f)
                        path.m(11.66f, 19.0f)
                        path.n(12.0f, -12.0f)
                        path.n(-1.42f, -1.41f)
                        path.g()
                        path.o(0.41f, 13.41f)
                        path.m(6.0f, 19.0f)
                        path.n(1.41f, -1.41f)
                        path.m(1.83f, 12.0f)
                        path.m(0.41f, 13.41f)
                        path.g()
                        r0.d_2.a(iconBuilder, path.d, fill)
                        doneAll = iconBuilder.b()
                        // Storing the result lets every later composition of any bubble skip the
                        // path construction.
                        MessageExtras.doneAllIcon = doneAll
                    }
                    // The icon is labelled "Sent", sized with 14f, and colored from field b of the
                    // O.T_2 value through l0.u_2.b with 0.9f.
                    S0_2.a(
                        doneAll, "Sent", androidx.compose.foundation.layout.c_2.h(modifier, 14f),
                        l0.u_2.b(0.9f, (composer.k(O.V_2.a) as O.T_2).b), composer, 432, 0
                    )
                }
                // Closing order: the icon group, then the caption row block, then the caption
                // group. The last composer.p(true) closes the outer column.
                composer.p(false)
                composer.p(true)
            }
            composer.p(false)
            composer.p(true)
        }
    }
}
