package app.todo.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.CancellationSignal
import androidx.lifecycle.LiveData
import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.sqlite.db.SimpleSQLiteQuery
import app.todo.schema.RoomOpenDelegate
import java.util.concurrent.Callable
import kotlinx.coroutines.flow.Flow

/**
 * Maps the rows of one table to its entity class (columns in the entity's field order) and runs
 * the DAO statements on the Room database.
 */
class Rows<E : Any>(val db: RoomDatabase, tableName: String, val type: Class<E>) {
    val table = RoomOpenDelegate.table(tableName)
    // Looked up by column name (server_id is the field serverId): a runtime need not list
    // declaredFields in source order.
    private val fields = table.columnNames.map { type.getDeclaredField(it.replace(Regex("_([a-z])")) { m -> m.groupValues[1].uppercase() }) }.onEach { it.isAccessible = true }
    private val ctor = type.getDeclaredConstructor(*fields.map { it.type }.toTypedArray())

    fun read(c: Cursor): E = ctor.newInstance(*Array(fields.size) { i ->
        val col = c.getColumnIndexOrThrow(table.columnNames[i])
        val t = fields[i].type
        when {
            c.isNull(col) -> if (t.isPrimitive) c.getInt(col) else null
            t == String::class.java -> c.getString(col)
            t == Int::class.javaPrimitiveType || t == Int::class.javaObjectType -> c.getInt(col)
            t == Long::class.javaPrimitiveType || t == Long::class.javaObjectType -> c.getLong(col)
            t == Boolean::class.javaPrimitiveType || t == Boolean::class.javaObjectType -> c.getInt(col) != 0
            else -> c.getDouble(col)
        }
    })

    fun values(e: E): ContentValues = ContentValues().apply {
        fields.forEachIndexed { i, f ->
            val name = table.columnNames[i]
            when (val v = f.get(e)) {
                null -> putNull(name)
                is String -> put(name, v)
                is Boolean -> put(name, if (v) 1 else 0)
                is Number -> if (name == table.autoKey && v.toLong() == 0L) Unit else put(name, v.toLong())
            }
        }
    }

    private fun keyArgs(e: E): Array<Any?> = table.keys.map { k -> fields[table.columnNames.indexOf(k)].get(e) }.toTypedArray()
    private val keyWhere = table.keys.joinToString(" AND ") { "`$it` = ?" }

    fun <T> cursor(sql: String, args: Array<out Any?>, map: (Cursor) -> T): T =
        db.query(SimpleSQLiteQuery(sql, args), null).use(map)

    suspend fun <T> query(sql: String, vararg args: Any?, map: (Cursor) -> T): T =
        CoroutinesRoom.execute(db, false, CancellationSignal(), Callable { cursor(sql, args, map) })

    suspend fun list(sql: String, vararg args: Any?): List<E> = query(sql, *args) { readAll(it) }

    suspend fun first(sql: String, vararg args: Any?): E? = list(sql, *args).firstOrNull()

    /** The first column of the first row, 0 when there is none. */
    suspend fun long(sql: String, vararg args: Any?): Long = query(sql, *args) { if (it.moveToFirst() && !it.isNull(0)) it.getLong(0) else 0L }

    fun readAll(c: Cursor): List<E> = ArrayList<E>().also { while (c.moveToNext()) it.add(read(c)) }

    fun live(sql: String, vararg args: Any?, tables: Array<String> = arrayOf(table.name)): LiveData<List<E>> =
        db.invalidationTracker.createLiveData(tables, false, Callable { cursor(sql, args) { readAll(it) } })

    fun flow(sql: String, vararg args: Any?): Flow<List<E>> =
        CoroutinesRoom.createFlow(db, false, arrayOf(table.name), Callable { cursor(sql, args) { readAll(it) } })

    /** In a Room transaction, as generated DAOs write: its end tells the invalidation tracker, so LiveData/Flow queries rerun. */
    suspend fun <T> write(block: () -> T): T = CoroutinesRoom.execute(db, true, Callable { db.runInTransaction(Callable(block)) })

    /** Runs an UPDATE/DELETE/INSERT statement; returns the number of rows it changed. */
    suspend fun exec(sql: String, vararg args: Any?): Int = write { execNow(sql, args) }

    fun execNow(sql: String, args: Array<out Any?>): Int = db.compileStatement(sql).let {
        SimpleSQLiteQuery.bind(it, args)
        it.executeUpdateDelete()
    }

    fun insertNow(e: E, conflict: Int): Long = db.openHelper.writableDatabase.insert("`${table.name}`", conflict, values(e))

    suspend fun insert(e: E, conflict: Int = SQLiteDatabase.CONFLICT_REPLACE): Long = write { insertNow(e, conflict) }

    suspend fun insertAll(list: List<E>, conflict: Int = SQLiteDatabase.CONFLICT_REPLACE): List<Long> = write { list.map { insertNow(it, conflict) } }

    fun updateNow(e: E): Int = db.openHelper.writableDatabase.update("`${table.name}`", SQLiteDatabase.CONFLICT_ABORT, values(e), keyWhere, keyArgs(e))

    suspend fun update(e: E): Int = write { updateNow(e) }

    suspend fun delete(e: E): Int = write { db.openHelper.writableDatabase.delete("`${table.name}`", keyWhere, keyArgs(e)) }

    /** Inserts rows that are new and updates those whose key exists (Room's @Upsert). */
    suspend fun upsert(e: E): Long = write {
        val id = insertNow(e, SQLiteDatabase.CONFLICT_IGNORE)
        if (id == -1L) { updateNow(e); (keyArgs(e)[0] as? Number)?.toLong() ?: -1L } else id
    }
}
