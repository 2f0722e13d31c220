/*
 * Rebuilds many Parcelable types from a Parcel through one Parcelable.Creator, with the integer
 * kind fixed at construction choosing the target type. createFromParcel and newArray switch on the
 * same kind values, so an instance creates one type and arrays of that type. Kinds 0 to 27 map to
 * specific types, and every other value, negative ones included, falls through to AspectRatio. No
 * state is kept beyond kind, so one instance can serve any number of reads. Each branch consumes
 * values in a fixed sequence, and that sequence is the wire format for its type.
 */
package app.parcel

import android.content.Intent
import android.content.IntentSender
import android.os.Parcel
import android.os.Parcelable
import android.support.v4.os.ResultReceiver
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableByte
import androidx.databinding.ObservableChar
import androidx.databinding.ObservableDouble
import androidx.databinding.ObservableFloat
import androidx.databinding.ObservableInt
import androidx.databinding.ObservableLong
import androidx.databinding.ObservableParcelable
import androidx.databinding.ObservableShort
import androidx.navigation.NavBackStackEntryState
import androidx.versionedparcelable.ParcelImpl
import com.google.android.material.badge.BadgeState
import com.google.android.material.internal.ParcelableSparseBooleanArray
import com.google.android.material.internal.ParcelableSparseIntArray
import com.landevia.todo.model.AppRestrictionEntity
import com.landevia.todo.model.FocusPresetEntity
import com.landevia.todo.model.HabitEntity
import com.landevia.todo.model.LockDownRecordEntity
import com.landevia.todo.model.LockSessionEntity
import com.landevia.todo.model.PointEventEntity
import com.landevia.todo.model.TodoEntity
import com.landevia.todo.model.TodoInstance
import com.landevia.todo.model.TodoSeries
import com.landevia.todo.model.TodoWithInstance
import com.landevia.todo.model.UserCardEntity
import com.yalantis.ucrop.model.AspectRatio
import java.util.Locale

/**
 * Shared creator for several parcelable types; [kind] selects which type is read and created.
 */
class MultiParcelCreator(@JvmField val kind: Int) : Parcelable.Creator<Any> {
    /**
     * Reads start at the parcel's current position and run strictly in order. A branch that reads
     * one value too many or too few shifts every later field, so each sequence must stay in step
     * with the code that wrote the parcel.
     */
    override fun createFromParcel(parcel: Parcel): Any {
        // kind is a val, so the branch chosen here never changes for a given instance; any
        // unlisted kind ends in the AspectRatio branch.
        return when (kind) {
            // This kind and kinds 1, 12, 13 and the final fallback hand the whole parcel to the
            // type's own constructor, which performs the reads itself.
            0 -> ResultReceiver(parcel)
            1 -> ActivityResult(parcel)
            2 -> {
                // The !! makes a null IntentSender fail with NullPointerException, while the
                // Intent read next may be null and is passed on as is.
                val intentSender = parcel.readParcelable<IntentSender>(IntentSender::class.java.classLoader)!!
                val intent = parcel.readParcelable<Intent>(Intent::class.java.classLoader)
                // Two ints follow the two parcelables, mask before values; swapping these reads
                // would silently swap the two flag arguments.
                val flagsMask = parcel.readInt()
                val flagsValues = parcel.readInt()
                IntentSenderRequest(intentSender, intent, flagsMask, flagsValues)
            }
            // Only the exact int 1 becomes true here, whereas the entity branches below treat any
            // nonzero int as true; a stored 2 reads as false in this branch.
            3 -> ObservableBoolean(parcel.readInt() == 1)
            4 -> ObservableByte(parcel.readByte())
            // The int is narrowed to its low 16 bits, so 65601 (0x10041) becomes the char 'A'
            // (0x41).
            5 -> ObservableChar(parcel.readInt().toChar())
            6 -> ObservableDouble(parcel.readDouble())
            7 -> ObservableFloat(parcel.readFloat())
            8 -> ObservableInt(parcel.readInt())
            9 -> ObservableLong(parcel.readLong())
            // The nested parcelable is resolved with this class's class loader and may come back
            // null, which is passed to the constructor unchanged.
            10 -> ObservableParcelable<Parcelable?>(
                parcel.readParcelable<Parcelable>(MultiParcelCreator::class.java.classLoader)
            )
            // As with kind 5 only the low 16 bits survive, so 65537 reads as the short 1.
            11 -> ObservableShort(parcel.readInt().toShort())
            12 -> NavBackStackEntryState(parcel)
            13 -> ParcelImpl(parcel)
            14 -> {
                // Every assignment after the default block consumes one value from the parcel, and
                // several of the defaulted fields are assigned again from it further down.
                val state = BadgeState.State(0)
                // defaults, set before the saved values are read
                state.p = 255
                state.r = -2
                state.s = -2
                state.t = -2
                state.A = true
                state.a = parcel.readInt()
                // readSerializable gives null where a null was written, so these nullable ints can
                // stay empty; a serialized value of any other type fails the cast with
                // ClassCastException.
                state.b = parcel.readSerializable() as Int?
                state.c = parcel.readSerializable() as Int?
                state.d = parcel.readSerializable() as Int?
                state.e = parcel.readSerializable() as Int?
                state.f = parcel.readSerializable() as Int?
                state.g = parcel.readSerializable() as Int?
                state.h = parcel.readSerializable() as Int?
                state.p = parcel.readInt()
                // The strings read here and just below are nullable and are stored without a null
                // check.
                state.q = parcel.readString()
                state.r = parcel.readInt()
                state.s = parcel.readInt()
                state.t = parcel.readInt()
                state.v = parcel.readString()
                state.w = parcel.readString()
                state.x = parcel.readInt()
                // A second run of nullable Integer reads follows, then nullable Boolean and Locale
                // reads, each failing with ClassCastException if the slot holds another type.
                state.z = parcel.readSerializable() as Int?
                state.B = parcel.readSerializable() as Int?
                state.C = parcel.readSerializable() as Int?
                state.D = parcel.readSerializable() as Int?
                state.E = parcel.readSerializable() as Int?
                state.F = parcel.readSerializable() as Int?
                state.G = parcel.readSerializable() as Int?
                state.J = parcel.readSerializable() as Int?
                state.H = parcel.readSerializable() as Int?
                state.I = parcel.readSerializable() as Int?
                state.A = parcel.readSerializable() as Boolean?
                state.u = parcel.readSerializable() as Locale?
                state.K = parcel.readSerializable() as Boolean?
                state
            }
            15 -> {
                // size is read first and sizes both buffers; a negative value throws
                // NegativeArraySizeException before anything else is read, and 0 yields an empty
                // array.
                val size = parcel.readInt()
                val array = ParcelableSparseBooleanArray(size)
                val keys = IntArray(size)
                val values = BooleanArray(size)
                // readIntArray and readBooleanArray each read their own length prefix and throw if
                // it differs from the buffer length, so the parcel must hold exactly size keys and
                // then exactly size values.
                parcel.readIntArray(keys)
                parcel.readBooleanArray(values)
                // Pairs are matched by index: keys [3, 7] with values [true, false] map 3 to true
                // and 7 to false, and a repeated key keeps the later value.
                repeat(size) { index ->
                    array.put(keys[index], values[index])
                }
                array
            }
            // Same layout as kind 15, with an int array for the values.
            16 -> {
                val size = parcel.readInt()
                val array = ParcelableSparseIntArray(size)
                val keys = IntArray(size)
                val values = IntArray(size)
                parcel.readIntArray(keys)
                parcel.readIntArray(values)
                repeat(size) { index ->
                    array.put(keys[index], values[index])
                }
                array
            }
            // Entity branches pass reads straight in as constructor arguments; Kotlin evaluates
            // arguments left to right, so argument position is read order and reordering
            // parameters changes the wire format.
            17 -> AppRestrictionEntity(
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readLong(),
            )
            // readString()!! marks required text, and a null there aborts with
            // NullPointerException. The last argument reads a flag int first: 0 yields null with
            // no further read, and nonzero reads the Long, so [1, 500L] gives 500 and [0] gives
            // null.
            18 -> FocusPresetEntity(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readLong(),
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readLong() else null,
            )
            // Nullable longs use the same flag-then-value pattern, consuming one int when absent
            // and an int plus a long when present; required strings use !! as above.
            19 -> HabitEntity(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                if (parcel.readInt() != 0) parcel.readLong() else null,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readLong(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readLong() else null,
                if (parcel.readInt() != 0) parcel.readLong() else null,
                parcel.readLong(),
            )
            // The single nullable Long is read between two plain strings, so its flag decides how
            // many bytes precede the last string.
            20 -> LockDownRecordEntity(
                parcel.readInt(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readLong() else null,
                parcel.readString(),
            )
            // Nullable ints follow the flag pattern too, reading the int only when the flag is
            // nonzero; plain booleans are one int each, true for any nonzero value.
            21 -> LockSessionEntity(
                parcel.readInt(),
                parcel.readInt(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                parcel.readLong(),
                if (parcel.readInt() != 0) parcel.readLong() else null,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt() != 0,
                if (parcel.readInt() != 0) parcel.readLong() else null,
                parcel.readLong(),
            )
            // Only the second argument is required text; the rest are plain ints and longs with no
            // optional values.
            22 -> PointEventEntity(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readInt(),
            )
            // The single nullable Int sits between fixed-size reads, so its flag decides whether
            // one or two ints are consumed at that point.
            23 -> TodoEntity(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readLong(),
                parcel.readString(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readInt() != 0,
                parcel.readLong(),
                parcel.readLong(),
            )
            // Nullable booleans take two ints when present, a flag and then the value, so [1, 0]
            // reads as false, [1, 5] as true and [0] as null.
            24 -> TodoInstance(
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readInt() != 0,
                parcel.readLong(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                parcel.readInt(),
                parcel.readLong(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readLong() else null,
            )
            // The two trailing nullable longs each carry their own flag, so an absent first value
            // consumes only its flag before the second flag is read.
            25 -> TodoSeries(
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readInt(),
                parcel.readLong(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readLong() else null,
                if (parcel.readInt() != 0) parcel.readLong() else null,
            )
            26 -> TodoWithInstance(
                TodoSeries.CREATOR.createFromParcel(parcel),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readInt() != 0,
                parcel.readLong(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
            )
            // Ends with three optional values, two longs and an int, each behind its own flag,
            // then a required long.
            27 -> UserCardEntity(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                if (parcel.readInt() != 0) parcel.readLong() else null,
                if (parcel.readInt() != 0) parcel.readLong() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readLong(),
            )
            else -> AspectRatio(parcel)
        }
    }

    /**
     * Must map each kind to the same type that createFromParcel builds, because callers fill the
     * returned array with objects from that branch.
     */
    override fun newArray(size: Int): Array<Any?> {
        return when (kind) {
            // The typed array is returned through an unchecked cast; JVM arrays are covariant, so
            // the cast succeeds, and storing an object of another type into it later throws
            // ArrayStoreException.
            0 -> arrayOfNulls<ResultReceiver?>(size) as Array<Any?>
            1 -> arrayOfNulls<ActivityResult?>(size) as Array<Any?>
            2 -> arrayOfNulls<IntentSenderRequest?>(size) as Array<Any?>
            3 -> arrayOfNulls<ObservableBoolean?>(size) as Array<Any?>
            4 -> arrayOfNulls<ObservableByte?>(size) as Array<Any?>
            5 -> arrayOfNulls<ObservableChar?>(size) as Array<Any?>
            6 -> arrayOfNulls<ObservableDouble?>(size) as Array<Any?>
            7 -> arrayOfNulls<ObservableFloat?>(size) as Array<Any?>
            8 -> arrayOfNulls<ObservableInt?>(size) as Array<Any?>
            9 -> arrayOfNulls<ObservableLong?>(size) as Array<Any?>
            // Uses the generic ObservableParcelable type, matching the Parcelable? argument used
            // when kind 10 is created.
            10 -> arrayOfNulls<ObservableParcelable<Parcelable?>>(size) as Array<Any?>
            11 -> arrayOfNulls<ObservableShort?>(size) as Array<Any?>
            12 -> arrayOfNulls<NavBackStackEntryState?>(size) as Array<Any?>
            13 -> arrayOfNulls<ParcelImpl?>(size) as Array<Any?>
            // The element type is the nested State class, the same object kind 14 builds and
            // returns.
            14 -> arrayOfNulls<BadgeState.State?>(size) as Array<Any?>
            15 -> arrayOfNulls<ParcelableSparseBooleanArray?>(size) as Array<Any?>
            16 -> arrayOfNulls<ParcelableSparseIntArray?>(size) as Array<Any?>
            17 -> arrayOfNulls<AppRestrictionEntity?>(size) as Array<Any?>
            18 -> arrayOfNulls<FocusPresetEntity?>(size) as Array<Any?>
            19 -> arrayOfNulls<HabitEntity?>(size) as Array<Any?>
            20 -> arrayOfNulls<LockDownRecordEntity?>(size) as Array<Any?>
            21 -> arrayOfNulls<LockSessionEntity?>(size) as Array<Any?>
            22 -> arrayOfNulls<PointEventEntity?>(size) as Array<Any?>
            23 -> arrayOfNulls<TodoEntity?>(size) as Array<Any?>
            24 -> arrayOfNulls<TodoInstance?>(size) as Array<Any?>
            25 -> arrayOfNulls<TodoSeries?>(size) as Array<Any?>
            26 -> arrayOfNulls<TodoWithInstance?>(size) as Array<Any?>
            // Kinds 17 to 27 mirror the entity branches above, one array type per entity in the
            // same order.
            27 -> arrayOfNulls<UserCardEntity?>(size) as Array<Any?>
            else -> arrayOfNulls<AspectRatio?>(size) as Array<Any?>
        }
    }
}
