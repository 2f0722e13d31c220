/*
 * Holds four untyped fields whose contents depend on which of three constructors ran: a set of
 * views, graph and animation bookkeeping chosen by a mode flag, or a database with three adapters.
 * Each method casts the fields back to one particular type, so it works on an instance built the
 * matching way. visit reads the map set up by a mode other than 2, and addState needs the list and
 * listener set up by mode 2. The write and query methods need the e1.v_2 database from the third
 * constructor. They pass it, a task object and the caller's continuation to androidx.room.a_2
 * calls.
 */
package app.todo.dao

import android.animation.Animator
import android.animation.ValueAnimator
import android.os.CancellationSignal
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.landevia.todo.model.LockDownRecordEntity
import kotlin.coroutines.Continuation

class LockDownRecordDao {
    @JvmField
    val database: Any?

    @JvmField
    val insertionAdapter: Any?

    @JvmField
    var updateAdapter: Any?

    @JvmField
    val deletionAdapter: Any?

    /**
     * 持有一组视图
     */
    constructor(root: ViewGroup, firstText: TextView, secondText: TextView, view: View, mode: Int) {
        // Stores the four views in parameter order; the fields are untyped, so any reader must
        // cast them back to these view types.
        database = root
        insertionAdapter = firstText
        updateAdapter = secondText
        deletionAdapter = view
    }

    /**
     * Any mode other than 2 builds the graph map that visit reads from insertionAdapter. Mode 2
     * builds the list and the listener object that addState uses, and leaves the middle two fields
     * null.
     */
    constructor(mode: Int) {
        if (mode != 2) {
            database = p.e_2(10, 1)
            insertionAdapter = n.k_2<Any?, Any?>()
            updateAdapter = ArrayList<Any?>()
            deletionAdapter = HashSet<Any?>()
        } else {
            database = ArrayList<Any?>()
            insertionAdapter = null
            updateAdapter = null
            deletionAdapter = androidx.appcompat.widget.d_2(this, 7)
        }
    }

    /**
     * Keeps the database and builds one adapter per write kind; the two LockDownRecordAdapter
     * instances differ only in their second argument.
     */
    constructor(database: e1.v_2) {
        this.database = database
        insertionAdapter = b2.a_2(this, database, 14)
        updateAdapter = LockDownRecordAdapter(database, 0)
        deletionAdapter = LockDownRecordAdapter(database, 1)
    }

    /**
     * 为一组状态登记动画
     */
    fun addState(states: IntArray, animator: ValueAnimator) {
        // Each call appends one tuple, so the list keeps registration order and repeated state
        // sets are not merged; the cast of database to ArrayList holds only for an instance built
        // with mode 2.
        val tuple = z3.e_2(states, animator)
        // The same listener object is attached to every animator registered here.
        animator.addListener(deletionAdapter as Animator.AnimatorListener)
        (database as ArrayList<Any?>).add(tuple)
    }

    /**
     * 深度优先遍历依赖图，按依赖顺序加入结果；发现环时抛出异常
     */
    fun visit(node: Any?, result: ArrayList<Any?>, visiting: HashSet<Any?>) {
        // Finished nodes are skipped, so a shared dependency appears once; with edges A→[B, C] and
        // B→[C], visit(A) yields C, B, A.
        if (result.contains(node)) {
            return
        }
        // A node still in visiting lies on the current path, so reaching it again means a cycle;
        // A→B→A throws, as does a node that lists itself.
        if (visiting.contains(node)) {
            throw RuntimeException("This graph contains cyclic dependencies")
        }
        visiting.add(node)
        // A node with no map entry yields null and is treated as a leaf.
        val edges = (insertionAdapter as n.k_2<Any?, Any?>).getOrDefault(node, null) as ArrayList<*>?
        if (edges != null) {
            val size = edges.size
            for (index in 0 until size) {
                visit(edges[index], result, visiting)
            }
        }
        // Removing the node before recording it keeps visiting equal to the current path only, so
        // later routes into this node are not mistaken for cycles.
        visiting.remove(node)
        result.add(node)
    }

    /**
     * insert and update differ only in the selector passed to LockDownRecordWriteTask, here 0 and
     * in update 2.
     */
    fun insert(record: LockDownRecordEntity?, continuation: Continuation<*>): Any? {
        return androidx.room.a_2.c(database as e1.v_2, LockDownRecordWriteTask(this, record, 0), continuation)
    }

    fun update(record: LockDownRecordEntity?, continuation: Continuation<*>): Any? {
        return androidx.room.a_2.c(database as e1.v_2, LockDownRecordWriteTask(this, record, 2), continuation)
    }

    /**
     * 根据服务器ID查找记录
     */
    fun findByServerId(serverId: String?, continuation: Continuation<*>): Any? {
        // The first argument equals the number of ? placeholders in the SQL, and LIMIT 1 caps the
        // result at one row.
        val query = e1.y_2.b(1, "SELECT * FROM lockdown_records WHERE server_id = ? LIMIT 1")
        // A null id and a non-null id go through different calls on the query, both for
        // placeholder 1.
        if (serverId == null) {
            query.x(1)
        } else {
            query.p(1, serverId)
        }
        val signal = CancellationSignal()
        return androidx.room.a_2.b(database as e1.v_2, signal, LockDownRecordQueryTask(this, query, 2), continuation)
    }

    /**
     * 根据同步客户端ID查找记录
     */
    fun findBySyncClientId(syncClientId: Long, continuation: Continuation<*>): Any? {
        val query = e1.y_2.b(1, "SELECT * FROM lockdown_records WHERE sync_client_id = ? LIMIT 1")
        val signal = androidx.activity.h_2.h(query, 1, syncClientId)
        return androidx.room.a_2.b(database as e1.v_2, signal, LockDownRecordQueryTask(this, query, 1), continuation)
    }

    /**
     * 读取未同步记录
     */
    fun findUnsyncedFrom(fromTime: Long, continuation: Continuation<*>): Any? {
        // Selects rows with no server_id whose start is at or after fromTime, oldest first;
        // fromTime 100 includes a record starting exactly at 100.
        val query = e1.y_2.b(
            1,
            "SELECT * FROM lockdown_records WHERE server_id IS NULL AND startAt >= ? ORDER BY startAt ASC"
        )
        val signal = androidx.activity.h_2.h(query, 1, fromTime)
        return androidx.room.a_2.b(database as e1.v_2, signal, LockDownRecordQueryTask(this, query, 3), continuation)
    }

    /**
     * 读取指定时间范围内的记录
     * - 记录与时间范围有重叠
     */
    fun findOverlapping(
        fromTime: Long,
        toTime: Long,
        continuation: Continuation<*>
    ): Any? {
        // Both comparisons are strict: for the range 100..200, records 50..100 and 200..250 are
        // excluded while 50..101 is included.
        val query = e1.y_2.b(
            2,
            "SELECT * FROM lockdown_records WHERE endAt > ? AND startAt < ? ORDER BY startAt ASC"
        )
        // Placeholder 1 is fromTime, compared with endAt, and placeholder 2 is toTime, compared
        // with startAt, matching the order of the ? marks.
        query.K(1, fromTime)
        val signal = androidx.activity.h_2.h(query, 2, toTime)
        return androidx.room.a_2.b(database as e1.v_2, signal, LockDownRecordQueryTask(this, query, 5), continuation)
    }

    /**
     * 读取指定时间范围内的记录
     * @param sources 来源列表
     */
    fun findOverlappingInSources(
        fromTime: Long,
        toTime: Long,
        sources: List<String>,
        continuation: Continuation<*>
    ): Any? {
        val builder = StringBuilder()
        builder.append("SELECT * FROM lockdown_records WHERE endAt > ? AND startAt < ? AND source IN (")
        val size = sources.size
        i.f_2.c(builder, size)
        // The placeholder count is size + 2, two time bounds plus one per source; sources [a, b]
        // give 4.
        val query = e1.y_2.b(size + 2, builder.append(") ORDER BY startAt ASC").toString())
        query.K(1, fromTime)
        query.K(2, toTime)
        // Sources bind in list order from index 3, because indexes 1 and 2 hold the time bounds.
        var index = 3
        for (source in sources) {
            query.p(index, source)
            index++
        }
        val signal = CancellationSignal()
        return androidx.room.a_2.b(database as e1.v_2, signal, LockDownRecordQueryTask(this, query, 6), continuation)
    }
}
