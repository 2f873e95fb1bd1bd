/*
 * Back-press callback that keeps one q_2 handler in a field and shares it across its four
 * overrides. b() reuses the handler only when its e flag is set; otherwise it discards the handler
 * and builds a fresh one with false. It then passes the handler's f to f2.f_2.i and clears e. c()
 * forwards each back event to the handler's f. a() and d() call the handler's d(). d() then builds
 * a replacement with true, but only when the inherited flag a is set.
 */
package app.navigation2;

import B3.q_2;

import b4.e_2;

import c.v_2;

import o4.h_2;

import r4.c_2;

public final class BackHandlerCallback extends v_2 {
    public q_2 handler;

    public e_2 onBack;

    public c_2 onBackPressDispatcher;

    public BackHandlerCallback(boolean enabled) {
        super(enabled);
    }

    @Override
    public final void a() {
        q_2 current = this.handler;
        if (current != null) {
            current.d();
        }
        // The field is read again after d() and null-checked before e is cleared.
        q_2 latest = this.handler;
        if (latest != null) {
            latest.e = false;
        }
    }

    @Override
    public final void b() {
        q_2 current = this.handler;
        // Drop a handler that was never started before creating a fresh one.
        if (current != null && !current.e) {
            current.d();
            current = null;
        }
        this.handler = current;
        if (current == null) {
            // New handlers built here get false as their second argument. d() builds them with
            // true.
            this.handler = new q_2(this.onBackPressDispatcher, false, this.onBack, this);
        }
        q_2 created = this.handler;
        if (created != null) {
            f2.f_2.i((h_2) created.f);
        }
        q_2 latest = this.handler;
        if (latest != null) {
            latest.e = false;
        }
    }

    @Override
    public final void c(c.b_2 backEvent) {
        super.c(backEvent);
        q_2 current = this.handler;
        if (current != null) {
            ((h_2) current.f).m(backEvent);
        }
    }

    @Override
    public final void d(c.b_2 backEvent) {
        super.d(backEvent);
        q_2 current = this.handler;
        if (current != null) {
            current.d();
        }
        // a is inherited from v_2. When it is unset, the handler that just had d() called stays in
        // the field.
        if (a) {
            this.handler = new q_2(this.onBackPressDispatcher, true, this.onBack, this);
        }
    }
}
