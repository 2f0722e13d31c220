/*
 * Holds four untyped fields whose meaning depends on the constructor that built the instance. The
 * no-arg constructor makes a fragment store: an added list, a map from fragment id to state
 * manager, and a map of saved bundles. Other constructors wrap a database with two statement
 * objects, build a Gson object constructor that allocates instances without running their
 * constructors, or keep a view group with three views. The fragment methods cast the fields to
 * ArrayList and HashMap, and construct casts them to ModeUtils, Class and Type, so each group only
 * works on an instance built by the matching constructor.
 */
package app.todo.dao;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.r0_2;
import androidx.fragment.app.u0_2;

import app.helper.ColorItemBinding;
import app.helper.ResultCallback;
import app.mode.ModeUtils;

import com.google.gson.internal.ObjectConstructor;
import com.google.gson.internal.k_2;
import com.google.gson.internal.l_2;
import com.google.gson.internal.m_2;
import com.google.gson.internal.n_2;
import com.landevia.todo.database.AppDatabase;

import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class ActivityDao implements ObjectConstructor {
    public Object resolver;
    public final Object active;
    public final Object added;
    public final Object savedStates;

    /**
     * The list, the active map and the saved-state map start empty and are shared by all the
     * fragment methods below.
     */
    public ActivityDao() {
        this.added = new ArrayList();
        this.active = new HashMap();
        this.savedStates = new HashMap();
    }

    public ActivityDao(AppDatabase appDatabase) {
        this.added = appDatabase;
        this.active = new ResultCallback(this, appDatabase, 22);
        this.savedStates = new ActivityLogStatement(appDatabase, 0);
        this.resolver = new ActivityLogStatement(appDatabase, 1);
    }

    /**
     * Keeps the binding, the class to instantiate and the Type used in construct's error message,
     * then stores the chosen allocator in added.
     */
    public ActivityDao(ColorItemBinding colorItemBinding, Class cls, Type type) {
        ModeUtils allocator;
        this.resolver = colorItemBinding;
        this.active = cls;
        this.savedStates = type;
        // Use the first instance allocator this runtime supports.
        try {
            // Reaches sun.misc.Unsafe.allocateInstance by reflection; any exception here, such as
            // a missing class or denied access, falls through to the next strategy.
            Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
            Field unsafeField = unsafeClass.getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true);
            Object unsafe = unsafeField.get(null);
            Method allocateInstance = unsafeClass.getMethod("allocateInstance", Class.class);
            allocator = new k_2(allocateInstance, unsafe);
        } catch (Exception e) {
            try {
                Method getConstructorId = ObjectStreamClass.class.getDeclaredMethod("getConstructorId", Class.class);
                getConstructorId.setAccessible(true);
                // Gets the constructor id of Object, so ObjectStreamClass.newInstance can create
                // the target while running only Object's constructor.
                int constructorId = ((Integer) getConstructorId.invoke(null, Object.class)).intValue();
                Method newInstance = ObjectStreamClass.class.getDeclaredMethod("newInstance", Class.class, Integer.TYPE);
                newInstance.setAccessible(true);
                allocator = new l_2(newInstance, constructorId);
            } catch (Exception e2) {
                try {
                    // Third strategy, used when the ObjectStreamClass methods cannot be found or
                    // opened.
                    Method newInstance = ObjectInputStream.class.getDeclaredMethod("newInstance", Class.class, Class.class);
                    newInstance.setAccessible(true);
                    allocator = new m_2(newInstance);
                } catch (Exception e3) {
                    // Used only when all three reflective lookups have thrown.
                    allocator = new n_2();
                }
            }
        }
        this.added = allocator;
    }

    public ActivityDao(ViewGroup viewGroup, View view, View view2, View view3) {
        this.added = viewGroup;
        this.active = view;
        this.savedStates = view2;
        this.resolver = view3;
    }

    /**
     * Stores the manager under its fragment's id only if the map has no non-null entry for that
     * id, so a second call for the same id keeps the first manager. The log check only gates a
     * toString call whose result is discarded.
     */
    public void putActive(u0_2 stateManager) {
        Fragment fragment = stateManager.c;
        if (((HashMap) this.active).get(fragment.e) != null) {
            return;
        }
        ((HashMap) this.active).put(fragment.e, stateManager);
        if (!Log.isLoggable("FragmentManager", 2)) {
            return;
        }
        fragment.toString();
    }

    /**
     * The duplicate check runs outside the lock and the add inside it; r is set to true after the
     * fragment is in the list.
     */
    public void addFragment(Fragment fragment) {
        if (((ArrayList) this.added).contains(fragment)) {
            throw new IllegalStateException("Fragment already added: " + fragment);
        }
        synchronized (((ArrayList) this.added)) {
            ((ArrayList) this.added).add(fragment);
        }
        fragment.r = true;
    }

    /**
     * Clears the entry only when the stored manager is this exact instance. The entry is set to
     * null rather than removed, which is why getActiveFragmentSlots can return null slots and the
     * other loops skip nulls.
     */
    public void removeActive(u0_2 stateManager) {
        Fragment fragment = stateManager.c;
        if (fragment.I) {
            ((r0_2) this.resolver).e(fragment);
        }
        if (((HashMap) this.active).get(fragment.e) != stateManager) {
            return;
        }
        if (((HashMap) this.active).put(fragment.e, null) == null) {
            return;
        }
        if (!Log.isLoggable("FragmentManager", 2)) {
            return;
        }
        fragment.toString();
    }

    /**
     * Checks each active fragment's id, then searches the store reached through its B.c
     * recursively. It returns the first match in HashMap order, or null. str must not be null,
     * because equals is called on it.
     */
    public Fragment findFragment(String str) {
        for (u0_2 stateManager : (Collection<u0_2>) ((HashMap) this.active).values()) {
            if (stateManager != null) {
                Fragment fragment = stateManager.c;
                if (str.equals(fragment.e)) {
                    return fragment;
                }
                Fragment child = fragment.B.c.findFragment(str);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    public Fragment getFragment(String str) {
        u0_2 stateManager = (u0_2) ((HashMap) this.active).get(str);
        if (stateManager != null) {
            return stateManager.c;
        }
        return null;
    }

    /**
     * Null slots left by removeActive are skipped, so the list can be shorter than the map.
     */
    public ArrayList getActiveFragments() {
        ArrayList arrayList = new ArrayList();
        for (u0_2 stateManager : (Collection<u0_2>) ((HashMap) this.active).values()) {
            if (stateManager != null) {
                arrayList.add(stateManager);
            }
        }
        return arrayList;
    }

    /**
     * Unlike getActiveFragments, this keeps a null for each cleared slot, so the size always
     * equals the map size.
     */
    public ArrayList getActiveFragmentSlots() {
        ArrayList arrayList = new ArrayList();
        for (u0_2 stateManager : (Collection<u0_2>) ((HashMap) this.active).values()) {
            if (stateManager != null) {
                arrayList.add(stateManager.c);
            } else {
                arrayList.add(null);
            }
        }
        return arrayList;
    }

    /**
     * The empty check is made without the lock and returns the shared immutable empty list.
     * Otherwise a copy taken under the lock lets callers iterate while the list changes.
     */
    public List getAddedFragments() {
        if (((ArrayList) this.added).isEmpty()) {
            return Collections.emptyList();
        }
        synchronized (((ArrayList) this.added)) {
            return new ArrayList((ArrayList) this.added);
        }
    }

    /**
     * Delegates to the allocator chosen in the constructor and wraps any failure with the stored
     * Type in the message.
     */
    @Override // com.google.gson.internal.ObjectConstructor
    public Object construct() {
        try {
            return ((ModeUtils) this.added).newInstance((Class) this.active);
        } catch (Exception e) {
            throw new RuntimeException("Unable to invoke no-args constructor for " + ((Type) this.savedStates) + ". Registering an InstanceCreator with Gson for this type may fix this problem.", e);
        }
    }

    /**
     * Removing a fragment that is not in the list leaves the list unchanged but still sets r to
     * false.
     */
    public void removeFragment(Fragment fragment) {
        synchronized (((ArrayList) this.added)) {
            ((ArrayList) this.added).remove(fragment);
        }
        fragment.r = false;
    }

    /**
     * A non-null bundle replaces the entry for str, and a null bundle removes it; either way the
     * previous bundle, or null, is returned.
     */
    public Bundle setSavedState(Bundle bundle, String str) {
        return (Bundle) (bundle != null ? ((HashMap) this.savedStates).put(str, bundle) : ((HashMap) this.savedStates).remove(str));
    }
}
