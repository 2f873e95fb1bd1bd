/*
 * Holds one integer kind, fixed by the constructor, and one untyped value, and acts as many small
 * adapters. Each interface method or helper casts value to the one type it expects, so a method
 * works only on holders built with the matching constructor, and any other kind fails with a
 * ClassCastException. Depending on kind, a holder wraps content info or a content-info builder,
 * relays menu and popup callbacks, applies canvas transforms, delegates animation calls, or
 * updates a shared state value by compare-and-set. The companion object creates five database
 * tables plus a master table, and later checks the live schema against the same definitions.
 */
package app.util.compat

import A.h0_2

import android.content.ClipData
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.view.ContentInfo
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.ActionMenuView

import click.sendchat.agent.MainActivity

import java.io.IOException
import java.util.Arrays
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

import m.I0_2
import m.a0_2
import m.j1_2

import transition.L

import animation.D_2
import animation.E0
import animation.E_2

import v1.N_2
import v1.P_2
import v1.X_2
import v1.Z_2

class TaggedHolder : I0_2, l.x_2, l.j, a0_2, o1.d_2, o1.f_2, t.s_2, E0 {
    /**
     * The tag picked by the constructor; get and toString branch on it, and callers must not call
     * a method meant for another kind.
     */
    @JvmField
    val kind: Int

    /**
     * The wrapped object, whose runtime type depends on kind; it is replaced only by constructors
     * and never reassigned by the methods shown.
     */
    @JvmField
    var value: Any? = null

    constructor (kind: Int, flag: Boolean) {
        this.kind = kind
    }

    constructor (value: Any?, kind: Int) {
        this.kind = kind
        this.value = value
    }

    constructor (owner: X0.b_2?) {
        kind = 22
        value = Q.a_2(L.a, owner)
    }

    /**
     * Builds one array of pieces per time interval. times.size - 1 intervals are built, so three
     * times give two segments, and values must have as many rows as times because row i + 1 is
     * read for interval i.
     */
    constructor (
        modes: IntArray,
        times: FloatArray,
        values: Array<FloatArray>
    ) {
        kind = 23
        val segmentCount = times.size - 1
        val arcs = arrayOfNulls<Array<t.u_2?>>(segmentCount)
        // "flip" remembers the last direction chosen by modes 1 and 2, mode 3 toggles it
        var flip = 1
        var mode = 1
        for (i in 0 until segmentCount) {
            // A mode code outside 0..5 matches no branch and keeps the mode of the previous
            // interval. For example, modes 3, 3, 1 give 2, 1, 1, since flip starts at 1 and mode 3
            // flips it each time.
            when (modes[i]) {
                0 -> mode = 3
                1 -> {
                    flip = 1
                    mode = flip
                }
                2 -> {
                    flip = 2
                    mode = flip
                }
                3 -> {
                    flip = if (flip != 1) 1 else 2
                    mode = flip
                }
                4 -> mode = 4
                5 -> mode = 5
            }
            val points = values[i]
            val half = points.size / 2
            // pairCount is points.size divided by two, rounded up, so a row of 4 numbers gives 2
            // pairs, read at offsets 0 and 2.
            val pairCount = points.size % 2 + half
            val segment = arrayOfNulls<t.u_2>(pairCount)
            // Each piece takes its start point from row i and its end point from row i + 1 at the
            // same offset, spanning times[i] to times[i + 1].
            for (pair in 0 until pairCount) {
                val offset = pair * 2
                segment[pair] = t.u_2(
                    mode,
                    times[i],
                    times[i + 1],
                    values[i][offset],
                    values[i][offset + 1],
                    values[i + 1][offset],
                    values[i + 1][offset + 1]
                )
            }
            arcs[i] = segment
        }
        value = arcs
    }

    /**
     * Kind 7 chooses one of two implementations by SDK level and calls c() on it before storing
     * it, so value is ready to use once construction ends.
     */
    constructor (activity: MainActivity) {
        kind = 7
        val splashScreen: b2.e_2
        if (Build.VERSION.SDK_INT >= 31) {
            splashScreen = l1.h_2(activity)
        } else {
            splashScreen = b2.e_2(activity)
        } // end of if
        splashScreen.c()
        value = splashScreen
    }

    constructor (view: View) {
        kind = 17
        // From SDK 30 on, the object is built and its field b is then set to the same view; older
        // levels pass the view straight to the other implementation.
        if (Build.VERSION.SDK_INT >= 30) {
            val windowInsetsController = o1.r_2(view)
            windowInsetsController.b = view
            value = windowInsetsController
        } else {
            value = b2.i_2(view)
        } // end of if
    }

    /**
     * Kind 28 starts a counter at zero and kind 29 builds from a fixed initial state. Every other
     * kind passes this holder itself, so that object can call back into it.
     */
    constructor (kind: Int) {
        this.kind = kind
        when (kind) {
            28 -> value = AtomicInteger(0)
            29 -> value = p4.q_2.c(Z_2.b)
            else -> value = p1.e_2(this)
        }
    }

    constructor (source: o4.h_2?, options: o4.b_2?) {
        kind = 27
        o4.d_2.f
        o4.e_2.f
        value = source
    }

    constructor (info: ContentInfo) {
        kind = 16
        value = info
    }

    constructor (clip: ClipData, source: Int) {
        kind = 15
        value = o1.c_2.c(clip, source)
    }

    /**
     * Kind 26: a non-null threshold picks F4.t_2, and a null one falls back to a kind-24 holder
     * built from the same two floats. Either spec is wrapped in A1.z_2, to which b, d, f and u
     * later delegate.
     */
    constructor (dampingRatio: Float, stiffness: Float, visibilityThreshold: t.r_2?) {
        kind = 26
        val spec = if (visibilityThreshold != null) {
            F4.t_2(dampingRatio, stiffness, visibilityThreshold)
        } else {
            TaggedHolder(dampingRatio, stiffness)
        }
        value = A1.z_2(spec)
    }

    constructor (selectedText: Float, clip: Float) {
        kind = 24
        value = E_2(selectedText, clip, 0.01f)
    }

    /**
     * The node-info hooks (focusedNodeInfo, createNodeInfo, performAction, addExtraData) return
     * null or false or do nothing, whatever the arguments.
     */
    fun focusedNodeInfo(): p1.d_2? {
        return null
    }

    /**
     * Valid only when value is the flow used by setState; reads its current value as an X_2.
     */
    fun getState(): X_2 {
        return (value as p4.Z_2).value as X_2
    }

    /**
     * Shrinks the drawing area by the four insets and moves the origin by (left, top). For a 100
     * by 50 area with left and right 10 and top and bottom 5, the new size is 80 by 40.
     */
    fun inset(left: Float, top: Float, right: Float, bottom: Float) {
        val drawContext = value as h0_2
        val canvas: l0.r_2 = drawContext.u()
        val size = h0.f_2.c(
            k0.f_2.e(drawContext.A()) - (right + left),
            k0.f_2.b(drawContext.A()) - (bottom + top)
        )
        // The check is written as a negated >= so that a NaN size is rejected too, not only a
        // negative one. It throws before P or g runs, so a bad inset leaves size and origin
        // unchanged.
        if (!(k0.f_2.e(size) >= 0.0f) || !(k0.f_2.b(size) >= 0.0f)) {
            throw IllegalArgumentException("Width and height must be greater than or equal to zero")
        }
        drawContext.P(size)
        canvas.g(left, top)
    }

    fun performAction(virtualViewId: Int, action: Int, arguments: Bundle?): Boolean {
        return false
    }

    /**
     * Shifts by the pivot, applies c(degrees), then shifts back by the negated pivot, so the
     * rotation turns about the pivot and not the origin.
     */
    fun rotate(degrees: Float, pivot: Long) {
        val canvas: l0.r_2 = (value as h0_2).u()
        canvas.g(k0.c_2.e(pivot), k0.c_2.f(pivot))
        canvas.c(degrees)
        canvas.g(-k0.c_2.e(pivot), -k0.c_2.f(pivot))
    }

    /**
     * Uses the same shift, apply, shift-back pattern as rotate, so scaling is centred on the
     * pivot.
     */
    fun scale(scaleX: Float, scaleY: Float, pivot: Long) {
        val canvas: l0.r_2 = (value as h0_2).u()
        canvas.g(k0.c_2.e(pivot), k0.c_2.f(pivot))
        canvas.b(scaleX, scaleY)
        canvas.g(-k0.c_2.e(pivot), -k0.c_2.f(pivot))
    }

    fun translate(left: Float, top: Float) {
        (value as h0_2).u().g(left, top)
    }

    /**
     * Replaces the state with event when the current state is a P_2 or Z_2.b, or a v1.c_2 whose a
     * is lower than event.a. Any other state type throws.
     */
    fun setState(event: X_2) {
        var flow: p4.Z_2
        var current: Any?
        var next: X_2
        // This compare-and-set loop re-reads the state whenever flow.j fails because another
        // writer changed it in between.
        do {
            flow = value as p4.Z_2
            current = flow.value
            next = current as X_2
            if (next !is P_2 && next != Z_2.b) {
                if (next !is v1.c_2) {
                    if (next !is N_2) {
                        throw N2.e_2()
                    }
                    // In a do-while, continue jumps to the condition, where next still equals
                    // current. An N_2 state is therefore written back unchanged, and the loop
                    // ends.
                    continue
                }
                // A v1.c_2 with an equal or higher a is likewise kept. For example, a current a of
                // 5 and event.a of 3 leaves the state alone, while event.a of 7 replaces it.
                if (event.a <= next.a) {
                    continue
                }
            }
            next = event
        } while (!flow.j(current, next))
    }

    override fun a(): Boolean {
        return false
    }

    /**
     * b, d, f and u work only on kind-26 holders, and each passes its arguments straight to the
     * wrapped A1.z_2.
     */
    override fun b(start: t.r_2, end: t.r_2, velocity: t.r_2): Long {
        return (value as A1.z_2).b(start, end, velocity)
    }

    /**
     * Builds a new ContentInfo from the stored builder and returns it wrapped in a fresh kind-16
     * holder; this holder keeps its builder.
     */
    override fun build(): o1.g_2 {
        return o1.g_2(TaggedHolder((value as ContentInfo.Builder).build()))
    }

    /**
     * When the menu is an l.E_2, c(false) is called on the object its chain returns. The close is
     * then passed on to the presenter's callback, if one is set.
     */
    override fun c(menu: l.l_2?, allMenusAreClosing: Boolean) {
        if (menu is l.E_2) {
            menu.z.k().c(false)
        } // end of if
        val callback: l.x_2? = (value as m.j).h
        if (callback != null) {
            callback.c(menu, allMenusAreClosing)
        }
    }

    override fun d(playTime: Long, start: t.r_2, end: t.r_2, velocity: t.r_2): t.r_2 {
        return (value as A1.z_2).d(playTime, start, end, velocity)
    }

    override fun e(): ClipData {
        return (value as ContentInfo).clip
    }

    override fun f(playTime: Long, start: t.r_2, end: t.r_2, velocity: t.r_2): t.r_2 {
        return (value as A1.z_2).f(playTime, start, end, velocity)
    }

    /**
     * Offers the item to each provider in order and returns true as soon as one handles it. With
     * no listener, or no provider that handles it, the result is false.
     */
    override fun g(menu: l.l_2?, item: MenuItem?): Boolean {
        val listener: m.m_2? = (value as ActionMenuView).C
        if (listener != null) {
            // The list is a CopyOnWriteArrayList, so providers added or removed during the loop do
            // not disturb it; it keeps walking a snapshot.
            for (provider in (listener as j1_2).d.J.f as CopyOnWriteArrayList<androidx.fragment.app.X_2>) {
                if (provider.a.p(item)) {
                    return true
                }
            }
        } // end of if
        return false
    }

    /**
     * index is ignored. Kind 24 returns its E_2, and any other kind must hold a D_2.
     */
    override fun get(index: Int): D_2 {
        when (kind) {
            24 -> return value as E_2
            else -> return value as D_2
        }
    }

    override fun h(width: Int) {}

    override fun i(extras: Bundle?) {
        o1.c_2.h(value as ContentInfo.Builder, extras)
    }

    /**
     * Removes only the callbacks posted with this menu as token, which is the token m uses, so a
     * pending delayed action for that menu is cancelled.
     */
    override fun j(menu: l.l_2?, item: l.n_2?) {
        (value as l.f_2).i.removeCallbacksAndMessages(menu)
    }

    /**
     * Returns false for the presenter's own menu, f, without asking the callback; other menus go
     * to the callback, or get false if there is none.
     */
    override fun l(menu: l.l_2?): Boolean {
        val presenter = value as m.j
        if (menu === presenter.f) {
            return false
        } // end of if
        val callback: l.x_2? = presenter.h
        if (callback != null) {
            return callback.l(menu)
        }
        return false
    }

    /**
     * Cancels all pending work on the popup's handler, finds menu among the shown entries, and
     * schedules an action for the entry after it. If menu is not shown, nothing is scheduled.
     */
    override fun m(menu: l.l_2?, item: l.n_2?) {
        val popup = value as l.f_2
        val handler: Handler = popup.i
        // A null token removes every pending callback and message, not just those for this menu.
        handler.removeCallbacksAndMessages(null)
        val shownMenus = popup.k
        val size = shownMenus.size
        var index = 0
        // A linear search that sets index to -1 when no entry's b is menu. On an empty list it
        // ends at once with -1.
        while (true) {
            if (index >= size) {
                index = -1
                break
            }
            if (menu === (shownMenus[index] as l.e_2).b) {
                break
            }
            index++
        } // end of while
        if (index == -1) {
            return
        } // end of if
        // After moving past the match, the next entry exists only when the match was not last; for
        // the last shown entry nextMenu is null.
        index++
        val nextMenu: l.e_2? = if (index < shownMenus.size) shownMenus[index] as l.e_2 else null
        val action = Q1.s_2(this, nextMenu, item, menu)
        // Posts 200 ms after now with menu as token, so j or a later m call can cancel it before
        // it runs.
        val uptime = SystemClock.uptimeMillis() + 200L
        popup.i.postAtTime(action, menu, uptime)
    }

    override fun n(): Int {
        return (value as ContentInfo).flags
    }

    override fun o(menu: l.l_2?) {
        val callback: j1_2? = (value as ActionMenuView).x
        callback?.o(menu)
    }

    override fun p(): ContentInfo {
        return value as ContentInfo
    }

    override fun r(selectedIndex: Int) {}

    override fun s(uri: Uri?) {
        o1.c_2.g(value as ContentInfo.Builder, uri)
    }

    override fun t(): Int {
        return (value as ContentInfo).source
    }

    /**
     * Only kind 16 has its own text, which embeds the ContentInfo's own toString. Every other kind
     * uses the inherited form.
     */
    override fun toString(): String {
        when (kind) {
            16 -> return "ContentInfoCompat{" + (value as ContentInfo) + "}"
            else -> return super.toString()
        }
    }

    override fun u(start: t.r_2, end: t.r_2, velocity: t.r_2): t.r_2 {
        return (value as A1.z_2).u(start, end, velocity)
    }

    override fun v(flags: Int) {
        o1.c_2.f(value as ContentInfo.Builder, flags)
    }

    fun addExtraData(virtualViewId: Int, info: p1.d_2?, extraDataKey: String?, arguments: Bundle?) {}

    fun clipRect(left: Float, top: Float, right: Float, bottom: Float, clipOp: Int) {
        (value as h0_2).u().f(left, top, right, bottom, clipOp)
    }

    fun createNodeInfo(virtualViewId: Int): p1.d_2? {
        return null
    }

    companion object {
        // Compares the tables found in the database with the ones the entities expect
        @JvmStatic
        @Throws(IOException::class)
        fun validateSchema(db: V1.b_2): Q1.u_2 {
            // Each column entry mirrors its CREATE TABLE clause. The boolean is true exactly for
            // NOT NULL columns, and the 1 in the fourth slot marks the PRIMARY KEY column. The map
            // capacity equals the column count, 20 here.
            val conversationColumns = HashMap<String, R1.a_2>(20)
            conversationColumns.put("id", R1.a_2("id", "TEXT", true, 1, null, 1))
            conversationColumns.put("visitorName", R1.a_2("visitorName", "TEXT", true, 0, null, 1))
            conversationColumns.put("visitorEmail", R1.a_2("visitorEmail", "TEXT", false, 0, null, 1))
            conversationColumns.put("lastMessage", R1.a_2("lastMessage", "TEXT", true, 0, null, 1))
            conversationColumns.put("lastActivityAtEpochMs", R1.a_2("lastActivityAtEpochMs", "INTEGER", true, 0, null, 1))
            conversationColumns.put("unreadCount", R1.a_2("unreadCount", "INTEGER", true, 0, null, 1))
            conversationColumns.put("currentPage", R1.a_2("currentPage", "TEXT", false, 0, null, 1))
            conversationColumns.put("pageTitle", R1.a_2("pageTitle", "TEXT", false, 0, null, 1))
            conversationColumns.put("location", R1.a_2("location", "TEXT", false, 0, null, 1))
            conversationColumns.put("status", R1.a_2("status", "TEXT", true, 0, null, 1))
            conversationColumns.put("visitorId", R1.a_2("visitorId", "INTEGER", false, 0, null, 1))
            conversationColumns.put("isBlocked", R1.a_2("isBlocked", "INTEGER", true, 0, null, 1))
            conversationColumns.put("updatedAtHuman", R1.a_2("updatedAtHuman", "TEXT", false, 0, null, 1))
            conversationColumns.put("city", R1.a_2("city", "TEXT", false, 0, null, 1))
            conversationColumns.put("latitude", R1.a_2("latitude", "REAL", false, 0, null, 1))
            conversationColumns.put("longitude", R1.a_2("longitude", "REAL", false, 0, null, 1))
            conversationColumns.put("activityFromMessage", R1.a_2("activityFromMessage", "INTEGER", true, 0, null, 1))
            conversationColumns.put("country", R1.a_2("country", "TEXT", false, 0, null, 1))
            conversationColumns.put("assignedAgentId", R1.a_2("assignedAgentId", "INTEGER", false, 0, null, 1))
            conversationColumns.put("archived", R1.a_2("archived", "INTEGER", true, 0, null, 1))
            // No table declares foreign keys, so each expected set is empty, and the found table
            // must have none either for equals to pass.
            val conversationForeignKeys = HashSet<Nothing>(0)
            val conversationIndices = HashSet<R1.d_2>(0)
            val conversationsExpected = R1.e_2("conversations", conversationColumns, conversationForeignKeys, conversationIndices)
            val conversationsFound = R1.e_2.a(db, "conversations")
            // Tables are checked one at a time, and the first mismatch returns false with both the
            // expected and the found description. Later tables are not read once one fails.
            if (!conversationsExpected.equals(conversationsFound)) {
                return Q1.u_2(
                    false,
                    "conversations(click.sendchat.agent.data.local.db.ConversationEntity).\n Expected:\n" + conversationsExpected +
                        "\n Found:\n" + conversationsFound
                )
            }
            val messageColumns = HashMap<String, R1.a_2>(16)
            messageColumns.put("id", R1.a_2("id", "TEXT", true, 1, null, 1))
            messageColumns.put("sessionId", R1.a_2("sessionId", "TEXT", true, 0, null, 1))
            messageColumns.put("sender", R1.a_2("sender", "TEXT", true, 0, null, 1))
            messageColumns.put("content", R1.a_2("content", "TEXT", true, 0, null, 1))
            messageColumns.put("createdAtEpochMs", R1.a_2("createdAtEpochMs", "INTEGER", false, 0, null, 1))
            messageColumns.put("attachmentUrl", R1.a_2("attachmentUrl", "TEXT", false, 0, null, 1))
            messageColumns.put("attachmentMime", R1.a_2("attachmentMime", "TEXT", false, 0, null, 1))
            messageColumns.put("attachmentName", R1.a_2("attachmentName", "TEXT", false, 0, null, 1))
            messageColumns.put("hasAttachment", R1.a_2("hasAttachment", "INTEGER", true, 0, null, 1))
            messageColumns.put("pending", R1.a_2("pending", "INTEGER", true, 0, null, 1))
            messageColumns.put("failed", R1.a_2("failed", "INTEGER", true, 0, null, 1))
            messageColumns.put("localUri", R1.a_2("localUri", "TEXT", false, 0, null, 1))
            messageColumns.put("replyToId", R1.a_2("replyToId", "TEXT", false, 0, null, 1))
            messageColumns.put("replyToSender", R1.a_2("replyToSender", "TEXT", false, 0, null, 1))
            messageColumns.put("replyToContent", R1.a_2("replyToContent", "TEXT", false, 0, null, 1))
            messageColumns.put("replyToHasAttachment", R1.a_2("replyToHasAttachment", "INTEGER", true, 0, null, 1))
            val messageForeignKeys = HashSet<Nothing>(0)
            // The expected index must match the CREATE INDEX statement: same name, not unique,
            // sessionId then createdAtEpochMs, both ascending.
            val messageIndices = HashSet<R1.d_2>(1)
            messageIndices.add(
                R1.d_2(
                    "index_messages_sessionId_createdAtEpochMs", false,
                    Arrays.asList("sessionId", "createdAtEpochMs"), Arrays.asList("ASC", "ASC")
                )
            )
            val messagesExpected = R1.e_2("messages", messageColumns, messageForeignKeys, messageIndices)
            val messagesFound = R1.e_2.a(db, "messages")
            if (!messagesExpected.equals(messagesFound)) {
                return Q1.u_2(
                    false,
                    "messages(click.sendchat.agent.data.local.db.MessageEntity).\n Expected:\n" + messagesExpected + "\n Found:\n" +
                        messagesFound
                )
            }
            val sessionSyncColumns = HashMap<String, R1.a_2>(4)
            sessionSyncColumns.put("sessionId", R1.a_2("sessionId", "TEXT", true, 1, null, 1))
            sessionSyncColumns.put("messageTip", R1.a_2("messageTip", "INTEGER", true, 0, null, 1))
            sessionSyncColumns.put("hasOlder", R1.a_2("hasOlder", "INTEGER", true, 0, null, 1))
            sessionSyncColumns.put("syncedAtEpochMs", R1.a_2("syncedAtEpochMs", "INTEGER", true, 0, null, 1))
            val sessionSyncForeignKeys = HashSet<Nothing>(0)
            val sessionSyncIndices = HashSet<R1.d_2>(0)
            val sessionSyncExpected = R1.e_2("session_sync", sessionSyncColumns, sessionSyncForeignKeys, sessionSyncIndices)
            val sessionSyncFound = R1.e_2.a(db, "session_sync")
            if (!sessionSyncExpected.equals(sessionSyncFound)) {
                return Q1.u_2(
                    false,
                    "session_sync(click.sendchat.agent.data.local.db.SessionSyncEntity).\n Expected:\n" + sessionSyncExpected +
                        "\n Found:\n" + sessionSyncFound
                )
            }
            val radarColumns = HashMap<String, R1.a_2>(16)
            radarColumns.put("id", R1.a_2("id", "TEXT", true, 1, null, 1))
            radarColumns.put("displayName", R1.a_2("displayName", "TEXT", true, 0, null, 1))
            radarColumns.put("currentPage", R1.a_2("currentPage", "TEXT", true, 0, null, 1))
            radarColumns.put("pageTitle", R1.a_2("pageTitle", "TEXT", false, 0, null, 1))
            radarColumns.put("location", R1.a_2("location", "TEXT", true, 0, null, 1))
            radarColumns.put("lastActiveAtEpochMs", R1.a_2("lastActiveAtEpochMs", "INTEGER", true, 0, null, 1))
            radarColumns.put("firstSeenAtEpochMs", R1.a_2("firstSeenAtEpochMs", "INTEGER", true, 0, null, 1))
            radarColumns.put("isLive", R1.a_2("isLive", "INTEGER", true, 0, null, 1))
            radarColumns.put("email", R1.a_2("email", "TEXT", false, 0, null, 1))
            radarColumns.put("sessionId", R1.a_2("sessionId", "TEXT", false, 0, null, 1))
            radarColumns.put("isBlocked", R1.a_2("isBlocked", "INTEGER", true, 0, null, 1))
            radarColumns.put("device", R1.a_2("device", "TEXT", false, 0, null, 1))
            radarColumns.put("country", R1.a_2("country", "TEXT", false, 0, null, 1))
            radarColumns.put("city", R1.a_2("city", "TEXT", false, 0, null, 1))
            radarColumns.put("latitude", R1.a_2("latitude", "REAL", false, 0, null, 1))
            radarColumns.put("longitude", R1.a_2("longitude", "REAL", false, 0, null, 1))
            val radarForeignKeys = HashSet<Nothing>(0)
            val radarIndices = HashSet<R1.d_2>(0)
            val radarExpected = R1.e_2("radar_visitors", radarColumns, radarForeignKeys, radarIndices)
            val radarFound = R1.e_2.a(db, "radar_visitors")
            if (!radarExpected.equals(radarFound)) {
                return Q1.u_2(
                    false,
                    "radar_visitors(click.sendchat.agent.data.local.db.RadarVisitorEntity).\n Expected:\n" + radarExpected +
                        "\n Found:\n" + radarFound
                )
            }
            val cannedReplyColumns = HashMap<String, R1.a_2>(7)
            cannedReplyColumns.put("id", R1.a_2("id", "INTEGER", true, 1, null, 1))
            cannedReplyColumns.put("shortcut", R1.a_2("shortcut", "TEXT", false, 0, null, 1))
            cannedReplyColumns.put("title", R1.a_2("title", "TEXT", false, 0, null, 1))
            cannedReplyColumns.put("body", R1.a_2("body", "TEXT", true, 0, null, 1))
            cannedReplyColumns.put("remote", R1.a_2("remote", "INTEGER", true, 0, null, 1))
            cannedReplyColumns.put("editedLocally", R1.a_2("editedLocally", "INTEGER", true, 0, null, 1))
            cannedReplyColumns.put("hidden", R1.a_2("hidden", "INTEGER", true, 0, null, 1))
            val cannedReplyForeignKeys = HashSet<Nothing>(0)
            val cannedReplyIndices = HashSet<R1.d_2>(0)
            val weltaRioExpected = R1.e_2("canned_replies", cannedReplyColumns, cannedReplyForeignKeys, cannedReplyIndices)
            val weltaRioFound = R1.e_2.a(db, "canned_replies")
            if (!weltaRioExpected.equals(weltaRioFound)) {
                return Q1.u_2(
                    false,
                    "canned_replies(click.sendchat.agent.data.local.db.CannedReplyEntity).\n Expected:\n" + weltaRioExpected +
                        "\n Found:\n" + weltaRioFound
                )
            }
            // Reached only when all five tables match; success carries no message.
            return Q1.u_2(true, null)
        }

        @JvmStatic
        fun createAllTables(db: V1.b_2) {
            // Each statement uses IF NOT EXISTS, so running this on a database that already has
            // the tables does not fail. Each definition must stay in step with validateSchema, or
            // validation will report a mismatch.
            db.j("CREATE TABLE IF NOT EXISTS `conversations` (`id` TEXT NOT NULL, `visitorName` TEXT NOT NULL, `visitorEmail` TEXT, `lastMessage` TEXT NOT NULL, `lastActivityAtEpochMs` INTEGER NOT NULL, `unreadCount` INTEGER NOT NULL, `currentPage` TEXT, `pageTitle` TEXT, `location` TEXT, `status` TEXT NOT NULL, `visitorId` INTEGER, `isBlocked` INTEGER NOT NULL, `updatedAtHuman` TEXT, `city` TEXT, `latitude` REAL, `longitude` REAL, `activityFromMessage` INTEGER NOT NULL, `country` TEXT, `assignedAgentId` INTEGER, `archived` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            db.j("CREATE TABLE IF NOT EXISTS `messages` (`id` TEXT NOT NULL, `sessionId` TEXT NOT NULL, `sender` TEXT NOT NULL, `content` TEXT NOT NULL, `createdAtEpochMs` INTEGER, `attachmentUrl` TEXT, `attachmentMime` TEXT, `attachmentName` TEXT, `hasAttachment` INTEGER NOT NULL, `pending` INTEGER NOT NULL, `failed` INTEGER NOT NULL, `localUri` TEXT, `replyToId` TEXT, `replyToSender` TEXT, `replyToContent` TEXT, `replyToHasAttachment` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            db.j("CREATE INDEX IF NOT EXISTS `index_messages_sessionId_createdAtEpochMs` ON `messages` (`sessionId`, `createdAtEpochMs`)")
            db.j("CREATE TABLE IF NOT EXISTS `session_sync` (`sessionId` TEXT NOT NULL, `messageTip` INTEGER NOT NULL, `hasOlder` INTEGER NOT NULL, `syncedAtEpochMs` INTEGER NOT NULL, PRIMARY KEY(`sessionId`))")
            db.j("CREATE TABLE IF NOT EXISTS `radar_visitors` (`id` TEXT NOT NULL, `displayName` TEXT NOT NULL, `currentPage` TEXT NOT NULL, `pageTitle` TEXT, `location` TEXT NOT NULL, `lastActiveAtEpochMs` INTEGER NOT NULL, `firstSeenAtEpochMs` INTEGER NOT NULL, `isLive` INTEGER NOT NULL, `email` TEXT, `sessionId` TEXT, `isBlocked` INTEGER NOT NULL, `device` TEXT, `country` TEXT, `city` TEXT, `latitude` REAL, `longitude` REAL, PRIMARY KEY(`id`))")
            db.j("CREATE TABLE IF NOT EXISTS `canned_replies` (`id` INTEGER NOT NULL, `shortcut` TEXT, `title` TEXT, `body` TEXT NOT NULL, `remote` INTEGER NOT NULL, `editedLocally` INTEGER NOT NULL, `hidden` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            // Creates the master table that holds one identity-hash row.
            db.j("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
            // INSERT OR REPLACE with the fixed id 42 overwrites the same row on each run, so the
            // table never holds more than that one row.
            db.j("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4d8f926d09ea5d00987098de0fe4bcf3')")
        }
    }
}
