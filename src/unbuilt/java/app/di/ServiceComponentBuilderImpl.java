/*
 * Multi-purpose holder whose behaviour is chosen by the constructor that sets mode and fills the
 * two untyped slots, primary and secondary. Each method casts those slots to what one particular
 * constructor stored, so calling a method on an instance built another way fails with
 * ClassCastException. In the Hilt path (mode 0), SingletonComponentImpl creates the builder,
 * service() must store the service in secondary, and only then may build() produce a
 * ServiceComponentImpl. Other paths include a binder wrapper, a field-list formatter for toString,
 * a string-resource lookup, an overlay attached to MainActivity, and two synchronized weak maps
 * shared with onComplete and failAll.
 */
package app.di;

import android.app.Service;
import android.content.Context;
import android.content.res.Resources;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import click.sendchat.agent.MainActivity;

import com.google.android.gms.common.api.Status;

import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.internal.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

import l.B_2;

import o1.H_2;
import o1.K;

/**
 * Shared implementation whose behaviour depends on {@code mode}; the meaning of
 * {@code primary} and {@code secondary} follows from the constructor used.
 */
public class ServiceComponentBuilderImpl implements ServiceComponentBuilder, B3.a_2, B3.d_2 {
  public final int mode;
  public final Object primary;
  public Object secondary;

  public ServiceComponentBuilderImpl(int mode, Object primary, Object secondary) {
    this.mode = mode;
    this.primary = primary;
    this.secondary = secondary;
  }

  /**
   * Takes its objects in the reverse order of the three-argument constructor: the first goes to
   * secondary and the second to primary.
   */
  public ServiceComponentBuilderImpl(int mode, Object secondary, Object primary, boolean swapped) {
    this.mode = mode;
    this.secondary = secondary;
    this.primary = primary;
  }

  public ServiceComponentBuilderImpl(int mode) {
    this.mode = mode;
    // Mode 12 stores an empty SparseIntArray with a shared availability instance; any other mode
    // passed here gets two synchronized WeakHashMaps, whose entries disappear once their keys are
    // no longer reachable.
    switch (mode) {
      case 12:
        {
          i3.d_2 availability = i3.d_2.c;
          primary = new SparseIntArray();
          secondary = availability;
          return;
        }
      default:
        primary = Collections.synchronizedMap(new WeakHashMap<>());
        secondary = Collections.synchronizedMap(new WeakHashMap<>());
        return;
    }
  }

  public ServiceComponentBuilderImpl(Context context) {
    mode = 11;
    l3.o_2.e(context);
    primary = context.getResources();
    // The package name of a fixed resource is kept so getString can search for string resources
    // inside that package.
    secondary = ((Resources) primary).getResourcePackageName(2131689518);
  }

  public ServiceComponentBuilderImpl(IBinder binder) throws RemoteException {
    mode = 1;
    // Only two descriptors are accepted, and exactly one slot ends up non-null: a platform
    // IMessenger goes into primary as a Messenger, the compat descriptor goes into secondary. A
    // null or any other descriptor is logged and raises RemoteException.
    String interfaceDescriptor = binder.getInterfaceDescriptor();
    if (Objects.equals(interfaceDescriptor, "android.os.IMessenger")) {
      primary = new Messenger(binder);
      secondary = null;
    } else {
      if (!Objects.equals(interfaceDescriptor, "com.google.android.gms.iid.IMessengerCompat")) {
        Log.w("MessengerIpcClient",
            "Invalid interface descriptor: ".concat(String.valueOf(interfaceDescriptor)));
        throw new RemoteException();
      }
      secondary = new h3.h_2(binder);
      primary = null;
    }
  }

  public ServiceComponentBuilderImpl(Object owner) {
    mode = 10;
    // The owner supplies only the class name that toString prints before the braces; addField
    // fills the list in primary.
    this.secondary = owner;
    primary = new ArrayList<>();
  }

  public ServiceComponentBuilderImpl(n3.b_2 api, i3.g_2 options) {
    mode = 4;
    secondary = "ClientTelemetry.API";
    primary = api;
  }

  public ServiceComponentBuilderImpl(MainActivity activity) {
    mode = 9;
    primary = activity;
    secondary = O3.a_2.d(new Q.b_2(this, 15));
  }

  public ServiceComponentBuilderImpl(SingletonComponentImpl singletonComponent) {
    // secondary stays null until service() is called, and build() checks that it was set.
    mode = 0;
    primary = singletonComponent;
  }

  /**
   * Searches the list held in the primary slot of the instance stored in secondary, in order, and
   * the first entry whose id matches wins. An absent id returns false instead of failing; a found
   * entry returns its h flag.
   */
  public boolean entryFlag(long id) {
    ArrayList entries = (ArrayList) ((ServiceComponentBuilderImpl) secondary).primary;
    int size = entries.size();
    int index = 0;
    Object found;
    while (true) {
      if (index >= size) {
        found = null;
        break;
      }
      found = entries.get(index);
      if (w0.p.a(((w0.t_2) found).a, id)) {
        break;
      }
      index++;
    }
    w0.t_2 entry = (w0.t_2) found;
    if (entry != null) {
      return entry.h;
    }
    return false;
  }

  public void addField(Object value, String name) {
    // Stored as a ready-made "name=value" string, in call order; toString joins these.
    String field = name + "=" + value;
    ((ArrayList) primary).add(field);
  }

  @Override
  public ServiceComponent build() {
    // checkBuilderRequirement throws IllegalStateException when service() was never called, so
    // build() cannot produce a component without a service.
    Preconditions.checkBuilderRequirement((Service) secondary, Service.class);
    return new ServiceComponentImpl((SingletonComponentImpl) primary);
  }

  public void attachOverlay() {
    // The overlay is added only when the activity's root view is a ViewGroup; any other root
    // leaves it unattached without an error.
    View rootView = ((ViewGroup) ((MainActivity) primary).findViewById(android.R.id.content)).getRootView();
    ViewGroup group;
    if (rootView instanceof ViewGroup) {
      group = (ViewGroup) rootView;
    } else {
      group = null;
    }
    if (group != null) {
      group.addView((ViewGroup) ((O3.p) secondary).getValue());
    }
  }

  public ViewGroup getOverlayView() {
    return (ViewGroup) ((O3.p) secondary).getValue();
  }

  public String getString(String name) {
    String packageName = (String) this.secondary;
    Resources resources = (Resources) primary;
    // getIdentifier returns 0 for a name that has no string resource in the stored package, and
    // this method then returns null rather than throwing.
    int identifier = resources.getIdentifier(name, "string", packageName);
    if (identifier == 0) {
      return null;
    }
    return resources.getString(identifier);
  }

  @Override
  public Object f(B3.i_2 task) {
    h3.c_2 client = (h3.c_2) primary;
    // getClass() here only forces an early NullPointerException if primary is null.
    client.getClass();
    // A task for which h() is false is returned unchanged. Only a result bundle holding the
    // "google.messenger" key triggers a second client call with the stored bundle; its outcome
    // reaches a new task through a listener registered on the retry.
    if (!task.h()) {
      return task;
    }
    BaseBundle bundle = (Bundle) task.f();
    if (bundle != null && bundle.containsKey("google.messenger")) {
      B3.t_2 retry = client.a((Bundle) this.secondary);
      h3.i_2 executor = h3.i_2.f;
      h3.e_2 continuation = h3.e_2.g;
      retry.getClass();
      B3.t_2 result = new B3.t_2();
      B3.o_2 listener = new B3.o_2(executor, continuation, result);
      retry.b.g(listener);
      retry.m();
      return result;
    }
    return task;
  }

  public void destroyActionMode(k.a_2 actionMode) {
    A1.z_2 wrapper = (A1.z_2) primary;
    k.e_2 wrappedMode = wrapper.h(actionMode);
    ((ActionMode.Callback) wrapper.d).onDestroyActionMode(wrappedMode);
    i.t_2 delegate = (i.t_2) this.secondary;
    if (delegate.r != null) {
      delegate.i_3.getDecorView().removeCallbacks(delegate.s);
    }
    if (delegate.q != null) {
      K running = delegate.t;
      // Any previous animator on delegate.t has b() called before a new one takes its place, so
      // delegate.t always refers to the latest.
      if (running != null) {
        running.b();
      }
      K animator = H_2.a(delegate.q);
      animator.a(0.0F);
      delegate.t = animator;
      animator.d(new i.k_2(this, 2));
    }
    // Clearing p after the animation starts leaves the delegate with no active mode when y() runs.
    delegate.p = null;
    ViewGroup container = delegate.w;
    WeakHashMap viewState = H_2.a;
    o1.y_2.c(container);
    delegate.y();
  }

  public boolean prepareActionMode(k.a_2 actionMode, l.l_2 menuBuilder) {
    ViewGroup container = ((i.t_2) secondary).w;
    WeakHashMap viewState = H_2.a;
    o1.y_2.c(container);
    A1.z_2 wrapper = (A1.z_2) primary;
    k.e_2 wrappedMode = wrapper.h(actionMode);
    q.K menus = (q.K) wrapper.g;
    // Menu wrappers are cached per menu builder in wrapper.g, so repeated prepare calls reuse the
    // same wrapper instead of making a new one each time.
    Menu menu = (Menu) menus.get(menuBuilder);
    if (menu == null) {
      menu = new B_2((Context) wrapper.e, menuBuilder);
      menus.put(menuBuilder, menu);
    }
    return ((ActionMode.Callback) wrapper.d).onPrepareActionMode(wrappedMode, menu);
  }

  public void deliverResult(k1.f_2 result) {
    int status = result.b;
    Y4.a_2 executor = (Y4.a_2) this.secondary;
    C1.a_2 callback = (C1.a_2) primary;
    // Status 0 sends result.a down the success path; any other status is passed to the callback as
    // is. Both paths are posted to the executor, so the callback never runs on the caller's
    // thread.
    if (status == 0) {
      executor.execute(new B3.m_2(12, callback, result.a, false));
      return;
    }
    executor.execute(new A1.p(callback, status));
  }

  public void detachOverlay() {
    ViewParent parent = getOverlayView().getParent();
    ViewGroup group;
    if (parent instanceof ViewGroup) {
      group = (ViewGroup) parent;
    } else {
      group = null;
    }
    // Removal happens only when the overlay has a ViewGroup parent, so detaching an overlay that
    // is not attached does nothing.
    if (group != null) {
      group.removeView(getOverlayView());
    }
  }

  public void failAll(boolean force, Status status) {
    HashMap listeners;
    // Each map is copied while holding its own lock, and the loops then work on the copies, so no
    // lock is held while other code is called.
    synchronized ((Map) primary) {
      listeners = new HashMap<>((Map) primary);
    }
    HashMap sources;
    synchronized ((Map) secondary) {
      sources = new HashMap<>((Map) secondary);
    }
    for (Map.Entry entry : (Set<Map.Entry>) listeners.entrySet()) {
      if (force || (Boolean) entry.getValue()) {
        entry.getKey().getClass();
        throw new ClassCastException();
      }
    }
    // With force false, only sources whose value is TRUE are failed; with force true, every source
    // receives an h3.p wrapping the status.
    for (Map.Entry entry : (Set<Map.Entry>) sources.entrySet()) {
      if (!force && !(Boolean) entry.getValue()) {
        continue;
      }
      ((B3.j) entry.getKey()).b(new h3.p(status));
    }
  }

  @Override
  public void onComplete(B3.i_2 task) {
    ((Map) ((ServiceComponentBuilderImpl) secondary).secondary).remove((B3.j) primary);
  }

  @Override
  public ServiceComponentBuilder service(Service service) {
    // A null service throws NullPointerException right away; returning this allows chaining
    // straight into build().
    this.secondary = (Service) Preconditions.checkNotNull(service);
    return this;
  }

  @Override
  public String toString() {
    // Mode 10 joins the stored fields with a comma only between items: an owner named Foo with
    // "a=1" and "b=2" gives "Foo{a=1, b=2}", and with no fields it gives "Foo{}".
    switch (mode) {
      case 10:
        {
          StringBuilder builder = new StringBuilder(100);
          builder.append(secondary.getClass().getSimpleName());
          builder.append('{');
          ArrayList fields = (ArrayList) primary;
          int size = fields.size();
          for (int index = 0; index < size; index++) {
            builder.append((String) fields.get(index));
            if (index < size - 1) {
              builder.append(", ");
            }
          }
          return builder.append('}').toString();
        }
      case 13:
        return "Bounds{lower=" + (f1.b_2) primary + " upper=" + (f1.b_2) secondary + "}";
      default:
        return super.toString();
    }
  }
}
