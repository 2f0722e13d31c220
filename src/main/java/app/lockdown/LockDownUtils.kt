/*
 * Helpers for the lock-down feature: smoothing a value series into chart entries, totalling locked
 * minutes from overlapping records, turning a yyyy-MM-dd range into millisecond bounds, and
 * playing looping background music. splineInterpolate uses monotone cubic Hermite interpolation:
 * it computes one tangent per point (interior tangents inline, end tangents through
 * computeTangent), then samples every segment. The music functions share the player and
 * currentSource fields, and playBackgroundMusic calls stopBackgroundMusic first, which releases
 * any player and resets both fields.
 */
package app.lockdown

import android.content.Context
import android.media.MediaPlayer
import android.util.Log
import com.github.mikephil.charting.data.Entry
import com.landevia.todo.model.LockDownRecordEntity
import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.abs
import kotlin.math.absoluteValue
import kotlin.math.max
import kotlin.math.roundToInt

object LockDownUtils {

    /**
     * The single active player; null when nothing is playing.
     */
    var player: MediaPlayer? = null
    /**
     * Tag of the source being played, "res:<id>" or "file:<path>".
     */
    var currentSource: String? = null

    /**
     * Points sit at x = 0..n-1, and y values are rounded to whole numbers. With n ≥ 2 the result
     * has 32·(n−1)+1 entries; for example, 3 points give 65 entries from x 0 to 2 in steps of
     * 1/32.
     */
    fun splineInterpolate(points: FloatArray): List<Entry> {
        if (points.isEmpty()) return emptyList()
        // A single point yields one entry at x 0.
        if (points.size == 1) return listOf(Entry(0f, points[0].roundToInt().toFloat()))

        val n = points.size
        val x = FloatArray(n) { it.toFloat() } // 均匀X: 0,1,2,...,n-1
        val y = points.copyOf()

        val m = FloatArray(n)
        // With two points, both tangents equal the one secant slope, so the sampled curve is the
        // straight line between them.
        if (n == 2) {
            // 只有两个点，末端导数简单估计
            m[0] = (y[1] - y[0]) / (x[1] - x[0])
            m[1] = m[0]
        } else {
            // 计算每段斜率
            val h = FloatArray(n - 1) { x[it + 1] - x[it] }
            val d = FloatArray(n - 1) { (y[it + 1] - y[it]) / h[it] }

            // 内部点的单调保持型 Hermite 插值斜率
            for (i in 1 until n - 1) {
                val prevSign = if (d[i - 1] > 0f) 1 else if (d[i - 1] < 0f) -1 else 0
                val nextSign = if (d[i] > 0f) 1 else if (d[i] < 0f) -1 else 0
                // A tangent is set only where both neighbouring secants are nonzero and share a
                // sign; at peaks, valleys and flat segments it is 0, so the curve does not
                // overshoot the data.
                if (prevSign == nextSign && d[i - 1] != 0f && d[i] != 0f) {
                    val w1 = 2f * h[i] + h[i - 1]
                    val w2 = h[i] + 2f * h[i - 1]
                    val denominator = w1 / d[i - 1] + w2 / d[i]
                    // Weighted harmonic mean of the secants. With uniform spacing, w1 = w2 = 3, so
                    // d = 1 and 3 give 6 / (3/1 + 3/3) = 1.5.
                    m[i] = if (denominator.absoluteValue < 1e-6f) 0f else (w1 + w2) / denominator
                } else {
                    m[i] = 0f
                }
            }
            // 端点斜率
            m[0] = computeTangent(h[0], h[1], d[0], d[1])
            // Reads h[n-3] and d[n-3], which exist only because this branch has n ≥ 3.
            m[n - 1] = computeTangent(h[n - 2], h[n - 3], d[n - 2], d[n - 3])
        }

        // 在每个段内生成若干点
        val subdivisions = 32.coerceAtLeast(2) // 每段取32个点，越多越平滑
        // This capacity is an upper bound; the loop adds fewer entries.
        val resultPointCount = n * subdivisions

        val resultPoints = ArrayList<Entry>(resultPointCount)

        for (i in 0 until n - 1) {
            val h = x[i + 1] - x[i]
            // 段内插值同Hermite
            val y0 = y[i]
            val y1 = y[i + 1]
            val m0 = m[i]
            val m1 = m[i + 1]

            // Segments after the first start at j = 1, so the point shared with the previous
            // segment is not added twice.
            for (j in (if (i == 0) 0 else 1)..subdivisions) {
                val t = j / subdivisions.toFloat()
                val t2 = t * t
                val t3 = t2 * t

                // Hermite核
                val h00 = 2 * t3 - 3 * t2 + 1 // basis for y0
                val h10 = t3 - 2 * t2 + t      // basis for m0
                val h01 = -2 * t3 + 3 * t2     // basis for y1
                val h11 = t3 - t2              // basis for m1

                // Cubic Hermite sum h00·y0 + h10·h·m0 + h01·y1 + h11·h·m1, with the tangents
                // scaled by the segment width h.
                val resultantPoint =
                        m1 * h * h11 + (h01 * y1 + (m0 * h * h10 + h00 * y0))
                // x advances linearly inside the segment; for example, i = 2 and j = 16 give x =
                // 2.5.
                val resultantPoint0 = x[i] + h * t
                val resultPoint = Entry(resultantPoint0, resultantPoint.roundToInt().toFloat())

                resultPoints.add(resultPoint)
            }
        }
        return resultPoints
    }

    // 边界斜率（单调保持）
    fun computeTangent(h0: Float, h1: Float, d0: Float, d1: Float): Float {
        // Three-point end tangent ((2h0+h1)·d0 − h0·d1)/(h0+h1), then clamped. For h0 = h1 = 1, d0
        // = 2, d1 = 1, this gives (6 − 1)/2 = 2.5, which is kept.
        val w1 = 2f * h0 + h1
        if ((h0 + h1).absoluteValue < 1e-6f) {
            // 防止分母为0
            return 0f
        }
        var m = (w1 * d0 - h0 * d1) / (h0 + h1)
        // 保持单调性
        if (d0 == 0f) m = 0f
        // A tangent pointing against the end secant is flattened to 0.
        if (m * d0 < 0f) m = 0f
        // When the secants change sign, the tangent is capped at three times the end secant.
        if (d1 * d0 < 0f && abs(m) > 3f * abs(d0)) m = 3f * d0
        return m
    }

    /**
     * Overlapping or touching records are merged so shared time counts once, and each merged span
     * adds its floored whole minutes. For example, [0, 90s) and [90s, 180s) merge into 180 s,
     * giving 3 minutes instead of 1 + 1.
     */
    fun countLockedMinutes(records: List<LockDownRecordEntity>): Int {
        if (records.isEmpty()) return 0

        // 1. 先把每条记录转成 [start,end) 毫秒区间（右开）
        val intervals = records.map { rec ->
            val start = rec.startAt
            val end = rec.endAt
            start to end
        }
        // 2. 过滤零或负时长
            .filter { (s, e) -> e > s }
        // If every record has zero or negative length, the total is 0.
        if (intervals.isEmpty()) return 0
        // 3. 排序（按起点）
        val sorted = intervals.sortedBy { it.first }
        // 4. 区间合并
        val merged = mutableListOf<Pair<Long, Long>>()
        var (curStart, curEnd) = sorted.first()
        for (i in 1 until sorted.size) {
            val (s, e) = sorted[i]
            // s == curEnd also merges, because the intervals are right-open.
            if (s <= curEnd) { // 与当前区间重叠或相邻(首尾相接) -> 合并
                curEnd = max(curEnd, e)
            } else { // 不重叠，提交当前区间，开始新区间
                merged += curStart to curEnd
                curStart = s
                curEnd = e
            }
        }
        // The last open interval is added only after the loop.
        merged += curStart to curEnd

        // 5. 计算总分钟数（整分钟向下取整 + 最小1分钟策略）
        var total = 0
        for ((s, e) in merged) {
            val dur = e - s
            // Spans under one minute add nothing; longer spans round down, so 119999 ms counts as
            // 1.
            if (dur < 60000L) continue // 如果能保证 >= 1 分钟，可以移除
            total += (dur / 60000L).toInt().coerceAtLeast(1)
        }
        return total
    }

    /**
     * Returns null if either string fails to parse. Otherwise the start is midnight of the start
     * day and the end is the last millisecond of the end day, both in DateUtils.zone.
     */
    fun parseDateRange(startStr: String, endStr: String): Pair<Long, Long>? {
        val zone = DateUtils.zone
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).apply { timeZone = zone }
        // SimpleDateFormat.parse throws ParseException on bad text; the exception is mapped to
        // null, and the elvis operator then returns null.
        val startDate = try { sdf.parse(startStr) } catch (e: ParseException) { null } ?: return null
        val endDate = try { sdf.parse(endStr) } catch (e: ParseException) { null } ?: return null

        val startAt = startDate.time // yyyy-MM-dd 00:00:00.000

        // 结束日 23:59:59.999
        val endCal = Calendar.getInstance(zone).apply {
            timeInMillis = endDate.time
            set(Calendar.HOUR_OF_DAY, 23)
            set(Calendar.MINUTE, 59)
            set(Calendar.SECOND, 59)
            set(Calendar.MILLISECOND, 999)
        }
        val endAt = endCal.timeInMillis
        return startAt to endAt
    }


    /**
     * resId takes precedence over filePath, and a file path is used only if the file exists.
     * Without a usable source, the function returns after stopping any previous playback.
     */
    fun playBackgroundMusic(context: Context, resId: Int? = null, filePath: String? = null) {
        stopBackgroundMusic()

        val source = when {
            resId != null -> "res:$resId"
            !filePath.isNullOrBlank() && File(filePath).exists() -> "file:$filePath"
            else -> return  // 无有效数据源
        }
        if (source == currentSource) return
        currentSource = source

        try {
            player = when {
                // MediaPlayer.create returns null on failure, so the apply block below is skipped
                // and player stays null.
                resId != null -> MediaPlayer.create(context, resId)
                else -> MediaPlayer().apply {
                    setDataSource(filePath)
                    // Synchronous prepare; it throws on an unreadable file, and the catch below
                    // handles that.
                    prepare()
                }
            }

            player?.apply {
                isLooping = true // 循环播放
                setVolume(0.5f, 0.5f)
                // The listener holds this player and stops it when an error is reported.
                setOnErrorListener(MediaErrorListener(this))
                start()
            }
        } catch (e: Exception) {
            Log.e("LockBgMusic", "播放失败", e)
            // On any failure, the partial player is released and both fields are reset.
            stopBackgroundMusic()
        }
    }

    fun stopBackgroundMusic() {
        try {
            player?.apply {
                // stop is called only while playing; release always follows. Both fields are reset
                // even if release throws.
                if (isPlaying) stop()
                release()
            }
        } catch (e: Exception) {
            Log.e("LockBgMusic", "停止播放异常", e)
        }
        player = null
        currentSource = null
    }

}
