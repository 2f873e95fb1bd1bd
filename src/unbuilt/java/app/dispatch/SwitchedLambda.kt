/*
 * Builds one zero-argument callback whose behaviour is fixed by the integer `kind` and applied to
 * `target`, both set at construction and never changed. `invoke` dispatches through a single
 * `when`: each branch casts `target` to the type that branch expects, then either updates it and
 * returns Unit or true, or builds and returns a value. A target of the wrong type fails with
 * ClassCastException only when the callback runs, not when it is built. The two secondary
 * constructors fix the kind at 25 and 15.
 */
package app.dispatch

import A.Z_2
import D0.Y0_2
import D0.z0
import E.M0_2
import O.P2_2
import O.Z2_2
import android.content.Context
import android.view.View
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.InputMethodManager
import java.security.cert.X509Certificate
import javax.net.ssl.SSLPeerUnverifiedException
import kotlin.jvm.internal.Lambda

/**
 * Zero-argument function whose body is chosen by [kind]; [target] is the object each branch works on.
 */
class SwitchedLambda(val target: Any?, val kind: Int) : Lambda<Any?>(0), Function0<Any?> {

    // The second argument is not stored.
    constructor(view: z0, ignored: Y0_2) : this(view, 25)

    /**
     * The argument is cast to Lambda here, so a Function0 that is not a Lambda subclass fails at
     * construction. Kind 15 later calls it and expects a List back.
     */
    constructor(source: Function0<*>) : this(source as Lambda<*>, 15)

    /**
     * Every branch returns directly. Any kind outside 0..28, including negative values, falls to
     * the else branch, which treats target as an array.
     */
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val emptyMap = P3.v_2.d
                return Z_2(target as b0.i_2, emptyMap)
            }
            1 -> {
                val holder = (target as A0.d0_2).a()
                val node = holder.d
                val state = (node.p() as U.a_2).d.f
                // Work happens only when holder.q differs from the freshly read state. Every value
                // in holder.i gets d = true, and then C0.G_2.T runs with false and 7 unless
                // node.z.d is already set. When the two values are equal, nothing is touched.
                if (holder.q != state) {
                    val entryIterator = holder.i.entries.iterator()
                    while (entryIterator.hasNext()) {
                        (entryIterator.next().value as A0.w_2).d = true
                    }
                    if (!node.z.d) {
                        C0.G_2.T(node, false, 7)
                    }
                }
                return Unit
            }
            2 -> {
                val owner = target as B0.d_2
                // owner.f is cleared before either pass, even if both lists turn out to be empty.
                owner.f = false
                // This set gathers the C0.c_2 instances reported by B0.d_2.b across both passes.
                // An instance reported by several entries therefore gets K0 called once, and only
                // after all four lists have had g() called.
                val hashSet = HashSet<C0.c_2>()
                val mutableObjectList = owner.d
                // owner.d and owner.e are walked as parallel lists, where entry i of one pairs
                // with entry i of the other. The count comes from the first list only. The size >
                // 0 guard is needed because a do-while body always runs at least once.
                val size = mutableObjectList.f
                val mutableObjectList2 = owner.e
                if (size > 0) {
                    val array = mutableObjectList.d
                    var index = 0
                    do {
                        val layoutNode = array[index] as C0.G_2
                        val holder = mutableObjectList2.d[index] as B0.h_2
                        val modifier = layoutNode.y.f as e0.o_2
                        if (modifier.p_2) {
                            B0.d_2.b(modifier, holder, hashSet)
                        }
                        index++
                    } while (index < size)
                }
                mutableObjectList.g()
                mutableObjectList2.g()
                val mutableObjectList3 = owner.b
                val size2 = mutableObjectList3.f
                val mutableObjectList4 = owner.c
                if (size2 > 0) {
                    val array2 = mutableObjectList3.d
                    var index2 = 0
                    do {
                        val nodeCoordinator: e0.o_2 = array2[index2] as C0.c_2
                        val holder2 = mutableObjectList4.d[index2] as B0.h_2
                        // Entries whose p_2 is false are skipped but are still dropped by the g()
                        // calls below.
                        if (nodeCoordinator.p_2) {
                            B0.d_2.b(nodeCoordinator, holder2, hashSet)
                        }
                        index2++
                    } while (index2 < size2)
                }
                mutableObjectList3.g()
                mutableObjectList4.g()
                val iterator = hashSet.iterator()
                while (iterator.hasNext()) {
                    iterator.next().K0()
                }
                return Unit
            }
            3 -> {
                val toggle = target as C.d_2
                // Calls L with the negation of K. K itself is not changed here.
                toggle.L.invoke(!toggle.K)
                return Unit
            }
            4 -> {
                val layoutState = (target as C0.G_2).z
                // Sets r.y unconditionally. s.v is set only when s is present; a null s is
                // skipped.
                layoutState.r.y = true
                val s = layoutState.s
                if (s != null) {
                    s.v = true
                }
                return Unit
            }
            5 -> {
                val m = target as C0.M
                // The work runs in phases over the root's children, and each phase calls v()
                // afresh: reset, clear w.d, call B0().n(), compare, then copy alignment values.
                m.I.k = 0
                val nodes = m.I.a.v()
                val size3 = nodes.f
                if (size3 > 0) {
                    val array3 = nodes.d
                    var index3 = 0
                    while (true) {
                        val delegate = (array3[index3] as C0.G_2).z.r
                        // Saves the previous k into j_2, then resets k to Int.MAX_VALUE. Only an n
                        // of 2 is moved to 3; any other value is left alone.
                        delegate.j_2 = delegate.k
                        delegate.k = Int.MAX_VALUE
                        delegate.v = false
                        if (delegate.n == 2) {
                            delegate.n = 3
                        }
                        index3++
                        if (index3 >= size3) {
                            break
                        }
                    }
                }
                val layoutState = m.I
                val children = layoutState.a.v()
                val size4 = children.f
                if (size4 > 0) {
                    val array4 = children.d
                    var index4 = 0
                    do {
                        (array4[index4] as C0.G_2).z.r.w.d = false
                        index4++
                    } while (index4 < size4)
                }
                m.q().B0().n()
                val root = layoutState.a
                val children2 = root.v()
                val size5 = children2.f
                if (size5 > 0) {
                    val array5 = children2.d
                    var index5 = 0
                    do {
                        val layoutNode = array5[index5] as C0.G_2
                        // A child whose t() no longer equals the saved j_2 makes the root run K
                        // and y, once per such child. If t() has become Int.MAX_VALUE, x0 also
                        // runs. For example, j_2 = 3 and t() = Int.MAX_VALUE leads to K, y and x0.
                        if (layoutNode.z.r.j_2 != layoutNode.t()) {
                            root.K()
                            root.y()
                            if (layoutNode.t() == Int.MAX_VALUE) {
                                layoutNode.z.r.x0()
                            }
                        }
                        index5++
                    } while (index5 < size5)
                }
                val children3 = root.v()
                val size6 = children3.f
                if (size6 > 0) {
                    val nodes3 = children3.d
                    var index6 = 0
                    do {
                        val alignment = (nodes3[index6] as C0.G_2).z.r.w
                        // Copies d into e for every child after the compare phase.
                        alignment.e = alignment.d
                        index6++
                    } while (index6 < size6)
                }
                return Unit
            }
            6 -> {
                val layoutState = target as C0.O_2
                layoutState.a().a(layoutState.t)
                return Unit
            }
            7 -> {
                val wrapper = (target as C0.h0_2).q
                if (wrapper != null) {
                    wrapper.Y0()
                }
                return Unit
            }
            8 -> {
                // Hands f to m4.y_2.c together with a null second argument.
                m4.y_2.c((target as D0.a0_2).f, null)
                return Unit
            }
            9 -> {
                (target as D0.b0_2).b = null
                return Unit
            }
            10 -> {
                return target as L0.f_2
            }
            11 -> {
                return (target as E.h0_2).d()
            }
            12 -> {
                M0_2.f
                return M0_2(target as w.V_2, 0.0f)
            }
            13 -> {
                val source = target as X0.i_2
                return X0.h_2(d4.a_2.a(source.a, source.b))
            }
            14 -> {
                return (target as C0.i_2).a()
            }
            15 -> {
                // A failed peer verification yields the empty list.
                val certificates = try {
                    ((target as Lambda<*>) as Function0<*>).invoke() as List<*>
                } catch (e: SSLPeerUnverifiedException) {
                    P3.u_2.d
                }
                return certificates
            }
            16 -> {
                // The string "input_method" is the name of the platform's input method service.
                // Target's e must be a View so that its Context can be read.
                return ((target as G.v_2).e as View).context.getSystemService("input_method") as InputMethodManager
            }
            17 -> {
                // false is passed as fullEditor, so the connection is created without full-editor
                // behaviour.
                return BaseInputConnection((target as G.B_2).a, false)
            }
            18 -> {
                val node = target as H.m_2
                // Clears F first, then runs p, o and n on the same node in that order, and always
                // returns true.
                node.F = null
                C0.f_2.p(node)
                C0.f_2.o(node)
                C0.f_2.n(node)
                return true
            }
            19 -> {
                val node = target as H.p
                node.A = null
                C0.f_2.p(node)
                C0.f_2.o(node)
                C0.f_2.n(node)
                return true
            }
            20 -> {
                val handshake = (target as J4.k_2).e
                // The !! throws NullPointerException when e is null. Each element is cast to
                // X509Certificate, so any other certificate type throws ClassCastException before
                // the list is returned.
                val certificates = handshake!!.a()
                val arrayList = ArrayList<X509Certificate>(P3.n_2.y0(certificates, 10))
                for (certificate in certificates) {
                    arrayList.add(certificate as X509Certificate)
                }
                return arrayList
            }
            21 -> {
                val toggle = target as N.a_2
                // The stored value must be a Boolean; it is read, negated and written back.
                toggle.m.setValue(!(toggle.m.getValue() as Boolean))
                return Unit
            }
            22 -> {
                C0.f_2.n(target as N.b_2)
                return Unit
            }
            23 -> {
                // The cast only checks the type. The returned F_2 is built without using target.
                target as N1.E_2
                return N1.F_2()
            }
            24 -> {
                return N1.v_2(target as String)
            }
            25 -> {
                (target as z0).a()
                return true
            }
            26 -> {
                return (target as X0.b_2).y(125)
            }
            27 -> {
                val continuation = (target as P2_2).b
                // resumeWith runs only when w() returns true. The branch returns true either way.
                if (continuation.w()) {
                    continuation.resumeWith(Result.success(Z2_2.Dismissed))
                }
                return true
            }
            28 -> {
                // Passes the Context to O4.m_2.e and returns its result.
                return O4.m_2.e(target as Context)
            }
            else -> {
                // Reached for every kind not listed above. Target must be an array, or the cast
                // throws ClassCastException.
                return kotlin.jvm.internal.k_2.h(target as Array<*>)
            }
        }
    }
}
