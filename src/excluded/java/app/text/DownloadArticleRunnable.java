/*
 * One class implements many unrelated callback interfaces and decides its behaviour from two
 * fields, the int kind and the Object target, both set by whichever constructor ran. Each
 * constructor fixes kind and stores or builds target. Each method then casts target to the one
 * type it needs, so calling a method on an instance built for a different purpose fails at that
 * cast or on a null target. Only f and toString branch on kind. For kind 17, target is an EnumMap
 * of consent sources that setConsent and putConsent fill and toString renders.
 */
package app.text;

import B5.o_2;

import F5.f_2;
import F5.s_2;

import G4.q_2;

import L1.d_2;

import O.V_2;
import O.e_2;
import O.h;
import O.u_2;
import O.v0_2;
import O.z0_2;

import P.p_2;

import S2.b4_2;

import X2.H1_2;
import X2.L1_2;
import X2.O_2;
import X2.Q_2;
import X2.f0_2;
import X2.m0_2;
import X2.x0_2;

import Y1.k_2;

import android.content.ClipData;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContentInfo;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.A_2;
import androidx.databinding.z_2;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.B_2;

import com.google.android.gms.internal.play_billing.r_2;
import com.google.firebase.messaging.t_2;

import i5.i;

import java.lang.ref.ReferenceQueue;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import v5.v_2;

public final class DownloadArticleRunnable implements u_2, d_2, D2.b_2, F3.c_2, q_2, e_2, h, L1_2, p_2, androidx.databinding.p_2 {

    // Selects the behaviour used by f(View) and toString().
    public final int kind;
    /**
     * Holds the state of the whole instance, and its runtime type depends on the constructor used.
     * The null-target constructor is the only one that leaves it unassigned.
     */
    public Object target;

    /**
     * Only num is stored; target stays null, so every method that casts and dereferences target
     * fails on such an instance.
     */
    public DownloadArticleRunnable(char kind, int num) {
        this.kind = num;
    }

    /**
     * Sets kind 29 and keeps the field a of the holder, cast to r_2.
     */
    public DownloadArticleRunnable(k_2 holder) {
        this.kind = 29;
        this.target = (r_2) holder.a;
    }

    /**
     * Every element is stored under the same key TextUtils2.class, so the map ends with at most
     * one entry, holding the value of the last element the iterator yields; an empty set leaves
     * the map empty.
     */
    public DownloadArticleRunnable(Set set) {
        kind = 0;
        target = new HashMap();
        Iterator it = set.iterator();
        while (it.hasNext()) {
            ValueHolder entry = (ValueHolder) it.next();
            // Makes a null element fail here with a NullPointerException before anything is put.
            entry.getClass();
            ((HashMap) target).put(TextUtils2.class, entry.value);
        }
    }

    public DownloadArticleRunnable(int type, Object obj) {
        kind = type;
        target = obj;
    }

    /**
     * Copies into a fresh EnumMap, so later setConsent or putConsent calls change only this
     * instance and not the caller's map.
     */
    public DownloadArticleRunnable(EnumMap enumMap) {
        kind = 17;
        EnumMap copy = new EnumMap(x0_2.class);
        this.target = copy;
        copy.putAll(enumMap);
    }

    /**
     * Sets kind 2, builds settings o_2 from the four ints, both flags and the options, and wraps
     * them in an s_2 together with the shared task runner, a minutes time unit and the default
     * f_2.a.
     */
    public DownloadArticleRunnable(
            int first, int second, int third, int fourth, boolean firstFlag, boolean secondFlag, n4.c_2 options) {
        kind = 2;

        TimeUnit timeUnit = TimeUnit.MINUTES;
        E5.c_2 taskRunner = E5.c_2.l;
        i.f(timeUnit, "timeUnit");
        i.f(taskRunner, "taskRunner");
        o_2 settings = new o_2(taskRunner, first, second, third, fourth, firstFlag, secondFlag, options);
        f_2 defaults = f_2.a;
        s_2 pool = new s_2(taskRunner, timeUnit, defaults, settings);
        this.target = pool;
    }

    /**
     * Passes this into the new A_2, so that object keeps a reference back to this instance.
     */
    public DownloadArticleRunnable(z_2 component, int index, ReferenceQueue queue) {
        kind = 24;
        target = ((A_2) new A_2(component, index, this, queue));
    }

    /**
     * The marker byte only selects this overload. Kind 17 gets the same empty consent map as the
     * EnumMap constructor, kind 25 gets an AtomicReference holding null, and every other kind gets
     * an empty CopyOnWriteArrayList.
     */
    public DownloadArticleRunnable(int type, byte marker) {
        kind = type;
        switch (type) {
            case 17:
                target = new EnumMap<>(x0_2.class);
                return;
            case 25:
                target = new AtomicReference<>(null);
                return;
            default:
                target = new CopyOnWriteArrayList<>();
                return;
        }
    }

    /**
     * Sets kind 28 and keeps only the UUID; the other arguments are not stored.
     */
    public DownloadArticleRunnable(UUID uuid, int unused, byte[] unused2, UUID[] unused3){
        kind = 28;
        target = uuid;
    }

    /**
     * Creates a pool with no core threads, no practical upper bound on threads and a 60-second
     * idle timeout. A SynchronousQueue holds no tasks, so each submission goes to an idle thread
     * or starts a new one.
     */
    public DownloadArticleRunnable(C5.d_2 threadFactory) {
        kind = 8;
        target = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue(), threadFactory);
    }

    /**
     * Calling getClass rejects a null info with a NullPointerException at construction rather than
     * at a later accessor.
     */
    public DownloadArticleRunnable(ContentInfo info) {
        kind = 12;
        info.getClass();
        target = info;
    }

    public DownloadArticleRunnable(int initialValue) {
        kind = 26;
        // Wraps a zeroed int array of length initialValue, one counter per index, which
        // invalidateTables later increments.
        target = v_2.b(new int[initialValue]);
    }

    @Override
    public String A() {
        return ((D1.e_2) target).b;
    }

    @Override
    public void H(L1.c_2 program) {
        // Binds each argument of the query into program from index 1 upward, using the code in d:
        // 1 reads e, 2 reads f, 3 reads g, 4 reads h, 5 calls j, and any other code is skipped.
        // Index 0 is never read. For example, d = {0, 3, 1} calls r(1, g[1]) and then i(2, e[2]).
        D1.e_2 query = (D1.e_2) target;
        int count = query.d.length;
        for (int index = 1; index < count; index++) {
            int type = query.d[index];
            if (type != 1) {
                if (type != 2) {
                    if (type != 3) {
                        if (type != 4) {
                            if (type != 5) {
                                continue;
                            }
                            program.j(index);
                            continue;
                        }
                        byte[] blob = query.h[index];
                        i.c(blob);
                        program.F(index, blob);
                    } else {
                        String text = query.g[index];
                        i.c(text);
                        program.r(index, text);
                    }
                } else {
                    program.g(index, query.f[index]);
                }
            } else {
                program.i(index, query.e[index]);
            }
        }
    }

    @Override
    public void a(String appId, String eventName, Bundle bundle) {
        H1_2 service = (H1_2) this.target;
        // TextUtils.isEmpty is also true for null, so a null appId is logged to the f channel when
        // core exists, and the event is then dropped.
        if (TextUtils.isEmpty(appId)) {
            m0_2 core = service.l;
            if (core != null) {
                Q_2 logs = core.f;
                m0_2.l(logs);
                logs.f.b(eventName, "AppId not known when logging event");
            }
            return;
        }
        // Schedules the event on service.b() as a b4_2 that carries this instance and all three
        // arguments.
        service.b().G(new b4_2(this, appId, eventName, bundle));
    }

    @Override
    public ClipData b() {
        return ((ContentInfo) target).getClip();
    }

    @Override
    public Object c() {
        // Unwraps the delegate's result and rejects null, matching the message that a non-nullable
        // provider must not return null.
        E3.f_2 provideExecutor = (E3.f_2) ((F3.c_2) target).c();
        if (provideExecutor == null) {
            throw new NullPointerException(
                    "Cannot return null from a non-@Nullable @Provides method");
        }
        return provideExecutor;
    }

    @Override
    public void d(int value) {
        ((B2.d_2) target).d(value);
    }

    @Override
    public void e() {
        ((B2.d_2) target).e();
    }

    @Override
    public boolean f(View view) {
        // Kind 21 closes the drawer view only when DrawerLayout.k accepts it and its g value is
        // not 2, and returns whether it closed the view. Every other kind reads the current item
        // from the given view and asks the pager in helper.e to move to the next item, with smooth
        // scrolling, only when that pager's r is set. It returns true even when the pager does not
        // move. For example, current item 2 requests item 3.
        switch (kind) {
            case 21:
                DrawerLayout drawerLayout = (DrawerLayout) target;
                if (!DrawerLayout.k(view) || drawerLayout.g(view) == 2) {
                    return false;
                }
                drawerLayout.c(view);
                return true;
            default:
                Y1.p_2 pager = (Y1.p_2) view;
                t_2 helper = (t_2) target;
                int currentItem = pager.getCurrentItem() + 1;
                Y1.p_2 pagerView = (Y1.p_2) helper.e;
                if (pagerView.r) {
                    pagerView.b(currentItem, true);
                }
                return true;
        }
    }

    @Override
    public boolean g(float velocityY) {
        // A zero velocity returns false and leaves any running animation alone. Otherwise the
        // running scroll animation is stopped before the fling starts, and the velocity is
        // truncated to an int.
        if (velocityY == 0f) {
            return false;
        }
        m();
        ((NestedScrollView) target).k((int) velocityY);
        return true;
    }

    @Override
    public int h() {
        return ((ContentInfo) target).getFlags();
    }

    @Override
    public ContentInfo i() {
        return (ContentInfo) this.target;
    }

    @Override
    public int j() {
        return ((ContentInfo) target).getSource();
    }

    @Override
    public void k(B_2 unusedSource) {}

    @Override
    public float l() {
        // Returns the view's vertical scroll factor with its sign flipped.
        return -((NestedScrollView) target).getVerticalScrollFactorCompat();
    }

    @Override
    public void m() {
        ((NestedScrollView) target).d.abortAnimation();
    }

    @Override
    public z0_2 n(View unused, z0_2 insets) {
        v0_2 impl = insets.a;
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) target;
        // All the work is skipped when the insets equal the stored ones, so repeated identical
        // dispatches cause no layout pass.
        if (!Objects.equals(coordinatorLayout.n, insets)) {
            coordinatorLayout.n = insets;
            int insetValue = insets.d();
            boolean hasInsets = insetValue > 0;
            coordinatorLayout.o = hasInsets;
            // The layout draws only when there are insets with d() greater than 0, or when it has
            // a background.
            coordinatorLayout.setWillNotDraw(!hasInsets && coordinatorLayout.getBackground() == null);
            if (!impl.m()) {
                int childCount = coordinatorLayout.getChildCount();
                for (int index = 0; index < childCount; index++) {
                    View childAt = coordinatorLayout.getChildAt(index);
                    WeakHashMap viewMap = V_2.a;
                    if (childAt.getFitsSystemWindows()
                            && ((A.e_2) childAt.getLayoutParams()).a != null
                            && impl.m()) {
                        break;
                    }
                }
            }
            coordinatorLayout.requestLayout();
        }
        return insets;
    }

    public void invalidateTables(Set tableIds) {
        // An empty set returns before the state is read, so the counters stay unchanged.
        i.f(tableIds, "tableIds");
        if (tableIds.isEmpty()) {
            return;
        }
        v5.z_2 state = (v5.z_2)target;
        // Reads the current array, builds a new one with 1 added at every index in tableIds, and
        // repeats from a fresh read while f rejects the pair. For example, counts {0, 4, 1} with
        // tableIds {1, 5} become {0, 5, 1}; ids at or past the array length are ignored.
        do {
            Object current = state.getValue();
            int[] counts = (int[]) current;
            int length = counts.length;
            int[] updated = new int[length];
            for (int index = 0; index < length; index++) {
                updated[index] =
                        tableIds.contains(Integer.valueOf(index)) ? counts[index] + 1 : counts[index];
            }
            if (state.f(current, updated)) {
                break;
            }
        } while (true);
    }

    /**
     * level picks a channel of the Q_2 logs: 1 uses m, 4 uses n, and 3 or any other value uses l.
     * Levels 2 and 5 each choose one of three channels: g or j when primary is set, otherwise h or
     * k when secondary is clear, and f or i when it is set.
     */
    public void log(int level, String message, List args, boolean primary, boolean secondary) {
        B4.e_2 source = (f0_2) this.target;

        O_2 logger;
        switch (level - 1) {
            case 0: {
                Q_2 logs = ((m0_2) source.a).f;
                m0_2.l(logs);
                logger = logs.m;
                break;
            }
            case 1:
                if (primary) {
                    Q_2 logs = ((m0_2) source.a).f;
                    m0_2.l(logs);
                    logger = logs.g;
                    break;
                } else if (!secondary) {
                    Q_2 logs = ((m0_2) source.a).f;
                    m0_2.l(logs);
                    logger = logs.h;
                    break;
                } else {
                    Q_2 logs = ((m0_2) source.a).f;
                    m0_2.l(logs);
                    logger = logs.f;
                    break;
                }
            case 3: {
                Q_2 logs = ((m0_2) source.a).f;
                m0_2.l(logs);
                logger = logs.n;
                break;
            }
            case 4:
                if (primary) {
                    Q_2 logs = ((m0_2) source.a).f;
                    m0_2.l(logs);
                    logger = logs.j;
                    break;
                } else if (!secondary) {
                    Q_2 logs = ((m0_2) source.a).f;
                    m0_2.l(logs);
                    logger = logs.k;
                    break;
                } else {
                    Q_2 logs = ((m0_2) source.a).f;
                    m0_2.l(logs);
                    logger = logs.i;
                    break;
                }
            default: {
                Q_2 logs = ((m0_2) source.a).f;
                m0_2.l(logs);
                logger = logs.l;
                break;
            }
        }
        // One to three arguments go to b, c or d with the message last. Zero or more than three
        // arguments call a with the message only, so any arguments are dropped.
        int size = args.size();
        if (size == 1) {
            logger.b(args.get(0), message);
        } else if (size != 2) {
            if (size != 3) {
                logger.a(message);
            } else {
                logger.d(args.get(0), args.get(1), args.get(2), message);
            }
        } else {
            logger.c(args.get(0), args.get(1), message);
        }
    }

    @Override
    public void q(Object obj) {
        throw w1.a_2.l(obj);
    }

    @Override
    public void r(Object obj) {
        throw new ClassCastException();
    }

    /**
     * Translates a numeric code into a source: 30 is INITIALIZATION, -30 is TCF, -10 is MANIFEST,
     * -20 and 0 are both API, and any other code is UNSET. target must be the kind 17 EnumMap.
     */
    public void setConsent(x0_2 consentKey, int result) {
        X2.h consentSource;
        if (result != 30) {
            if (result != -30) {
                if (result != -20) {
                    if (result != -10) {
                        if (result != 0) {
                            consentSource = X2.h.UNSET;
                        } else {
                            consentSource = X2.h.API;
                        }
                    } else {
                        consentSource = X2.h.MANIFEST;
                    }
                } else {
                    consentSource = X2.h.API;
                }
            } else {
                consentSource = X2.h.TCF;
            }
        } else {
            consentSource = X2.h.INITIALIZATION;
        }
        ((EnumMap) this.target).put(consentKey, consentSource);
    }

    public void putConsent(x0_2 consentKey, X2.h result) {
        ((EnumMap) this.target).put(consentKey, result);
    }

    @Override
    public String toString() {
        switch (kind) {
            case 12:
                return "ContentInfoCompat{" + target + "}";

            case 17:
                // Writes "1" and then one field a per x0_2 constant in declaration order, using
                // UNSET's a for keys that were never set, so the length is 1 plus the number of
                // constants.
                StringBuilder sb = new StringBuilder("1");
                for (x0_2 consentKey : x0_2.values()) {
                    X2.h consentSource = (X2.h) ((EnumMap) this.target).get(consentKey);
                    if (consentSource == null) {
                        consentSource = X2.h.UNSET;
                    }
                    sb.append(consentSource.a);
                }
                return sb.toString();
            default:
                return super.toString();
        }
    }
}
