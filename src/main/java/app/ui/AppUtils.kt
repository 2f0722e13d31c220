/*
 * Stateless helpers for hash mixing, string building, integer parsing, view inflation and running
 * four SQL statements in a row. Two loaders imitate a service lookup by returning an iterator over
 * one fixed instance. No helper keeps state, so they can be called in any order.
 */
package app.ui

import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.identity.Identifier
import app.identity.Provider
import app.module.Module
import app.plugin.DefaultModule
import app.plugin.DefaultPlugin
import coroutines.Plugin
import java.util.Arrays
import java.util.ServiceConfigurationError
import kotlin.jvm.internal.Intrinsics
import kotlin.text.toIntOrNull

/**
 * Adds the Boolean's hash to the running hash and then multiplies. With true (hash 1231), hash 0
 * and multiplier 31, the result is 38161. Int overflow wraps silently.
 */
fun combineBoolHash(value: Boolean, hash: Int, multiplier: Int): Int = (value.hashCode() + hash) * multiplier
fun combineStringHash(value: String, hash: Int, multiplier: Int): Int = (value.hashCode() + hash) * multiplier
/**
 * Surrounding whitespace is removed first, so " 42 " gives 42, while "4x" gives null.
 */
fun parseIntOrNull(s: String): Int? = s.trim().toIntOrNull()
/**
 * Any throwable raised while building the one-plugin list is rethrown as
 * ServiceConfigurationError, with the original kept as its cause.
 */
fun loadMainPlugins(): Iterator<Plugin> = try { Arrays.asList<Plugin>(DefaultPlugin()).iterator() } catch (t: Throwable) { throw ServiceConfigurationError(t.message, t) }
fun concatStrings(a: String, b: String): String = a + b
fun inflateView(parent: RecyclerView, paramName: String, layoutId: Int, root: RecyclerView, attachToRoot: Boolean): View {
    Intrinsics.checkNotNullParameter(parent, paramName)
    return LayoutInflater.from(parent.context).inflate(layoutId, root, attachToRoot)
}
fun concatIntString(a: Int, b: String): String = a.toString() + b
/**
 * The value is stored first and replaces any earlier mapping for key. The returned set is new and
 * empty, with size as its initial capacity, and does not contain value.
 */
fun putAndCreateSet(map: HashMap<String, Provider>, key: String, value: Provider, size: Int): HashSet<Provider> = map.put(key, value).let { HashSet<Provider>(size) }
fun concatLong(a: String, b: Long): String = StringBuilder(a).append(b).toString()
/**
 * Calls o with each of the four statements strictly in argument order.
 */
fun execAll(db: androidx.sqlite.db.framework.a_2, sql1: String, sql2: String, sql3: String, sql4: String) { db.o(sql1); db.o(sql2); db.o(sql3); db.o(sql4) }
fun concatThreeStrings(a: String, b: String, c: String): String = a + b + c
fun concatTagged(a: String, b: Identifier, c: String, d: Identifier): String = StringBuilder(a).append(b).append(c).append(d).toString()
fun appendIntAndString(sb: StringBuilder, n: Int, s: String): String = sb.append(n).append(s).toString()
fun concatPair(a: String, b: String): String = StringBuilder(a).append(b).toString()
fun loadDefaultModules(): Iterator<Module> = try { Arrays.asList<Module>(DefaultModule()).iterator() } catch (t: Throwable) { throw ServiceConfigurationError(t.message, t) }
fun concatTriple(a: String, b: String, c: String): String = StringBuilder(a).append(b).append(c).toString()
fun appendLongAndString(sb: StringBuilder, n: Long, s: String): String = sb.append(n).append(s).toString()
