/*
 * Holds fixed catalogue data: four lists of preset habits, a map from category label to those
 * lists, and a list pairing hex colour strings with display names. Everything is static and built
 * once when the class initialises. The habit lists are field initialisers that run before the
 * static block, which is why the map can refer to them.
 */
package app.settings;

import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

/**
 * Declared abstract with only static members, so it cannot be instantiated directly and its data
 * is read through the static fields.
 */
public abstract class ColorPalette {
    /**
     * Ten health presets. The entries fill different optional arguments: the water entry passes
     * "amount" with 1200 and "ml", the sleep and wake-up entries pass a pair of HH:mm time
     * strings, and the weighing entry passes "weekly_flexible" with 1; the rest leave those null
     * or zero.
     */
    public static final List healthHabits = CollectionsKt.listOf(new PresetHabit[]{new PresetHabit("每日运动30分钟", "exercise", "#2E8B57", (String)null, 0, (String)null, (String)null, 0, (String)null, (String)null, 0, 4088), new PresetHabit("每日喝水1200ml", "water", "#4FC3F7", "amount", 1200, "ml", (String)null, 0, (String)null, (String)null, 100, 3008), new PresetHabit("23点前睡觉", "sleep", "#3F51B5", (String)null, 0, (String)null, (String)null, 0, "20:00", "23:00", 0, 3320), new PresetHabit("冥想10分钟", "meditation", "#009688", (String)null, 0, (String)null, (String)null, 0, (String)null, (String)null, 0, 4088), new PresetHabit("正念呼吸5分钟", "candle", "#009688", (String)null, 0, (String)null, (String)null, 0, (String)null, (String)null, 0, 4088), new PresetHabit("8点前起床", "sunrise", "#2E8B57", (String)null, 0, (String)null, (String)null, 0, "05:00", "08:00", 0, 3320), new PresetHabit("饭后百步走", "walk", "#2E8B57", (String)null, 0, (String)null, (String)null, 0, (String)null, (String)null, 0, 4088), new PresetHabit("每日水果", "apple", "#4CAF50", (String)null, 0, (String)null, (String)null, 0, (String)null, (String)null, 0, 4088), new PresetHabit("健康称重", "weight", "#795548", (String)null, 0, (String)null, "weekly_flexible", 1, (String)null, (String)null, 0, 3896), new PresetHabit("心率监测", "heartbeat", "#F44336", (String)null, 0, (String)null, (String)null, 0, (String)null, (String)null, 0, 4088)});
    /**
     * Seven study presets; only the vocabulary entry uses "amount", with 50 and the unit "个".
     */
    public static final List studyHabits = CollectionsKt.listOf(new PresetHabit[]{new PresetHabit("每日阅读30分钟", "book", "#FF9800", (String)null, 0, (String)null, (String)null, 0, (String)null, (String)null, 0, 4088), new PresetHabit("背单词50个", "english", "#9C27B0", "amount", 50, "个", (String)null, 0, (String)null, (String)null, 10, 3008), new PresetHabit("编程练习1小时", "code", "#2196F3", (String)null, 0, (String)null, (String)null, 0, (String)null, (String)null, 0, 4088), new PresetHabit("写日记", "notebook", "#795548", (String)null, 0, (String)null, (String)null, 0, (String)null, (String)null, 0, 4088), new PresetHabit("数学题3道", "calculator", "#2196F3", (String)null, 0, (String)null, (String)null, 0, (String)null, (String)null, 0, 4088), new PresetHabit("在线课程1节", "laptop", "#FF9800", (String)null, 0, (String)null, (String)null, 0, (String)null, (String)null, 0, 4088), new PresetHabit("知识复盘", "editor", "#FFC107", (String)null, 0, (String)null, (String)null, 0, (String)null, (String)null, 0, 4088)});
    /**
     * Five work presets; only the first entry uses "amount", with 8 and "次".
     */
    public static final List workHabits = CollectionsKt.listOf(new PresetHabit[]{new PresetHabit("使用番茄钟8次", "timer", "#673AB7", "amount", 8, "次", (String)null, 0, (String)null, (String)null, 0, 4032), new PresetHabit("完成今日清单", "check", "#607D8B", (String)null, 0, (String)null, (String)null, 0, (String)null, (String)null, 0, 4088), new PresetHabit("效率提升复盘", "trend_up", "#3F51B5", (String)null, 0, (String)null, (String)null, 0, (String)null, (String)null, 0, 4088), new PresetHabit("职业规划1小时", "briefcase", "#795548", (String)null, 0, (String)null, (String)null, 0, (String)null, (String)null, 0, 4088), new PresetHabit("专注深度工作", "target", "#673AB7", (String)null, 0, (String)null, (String)null, 0, (String)null, (String)null, 0, 4088)});
    /**
     * Six life presets; three of them use "weekly_flexible", passing 1, 2 and 3 respectively.
     */
    public static final List lifeHabits = CollectionsKt.listOf(new PresetHabit[]{new PresetHabit("整理房间", "clean", "#8BC34A", (String)null, 0, (String)null, "weekly_flexible", 1, (String)null, (String)null, 0, 3896), new PresetHabit("练琴1小时", "piano", "#795548", (String)null, 0, (String)null, (String)null, 0, (String)null, (String)null, 0, 4088), new PresetHabit("画画创作", "palette", "#E91E63", (String)null, 0, (String)null, "weekly_flexible", 2, (String)null, (String)null, 0, 3896), new PresetHabit("少玩手机游戏", "gamepad", "#FF5722", (String)null, 0, (String)null, (String)null, 0, (String)null, (String)null, 0, 4088), new PresetHabit("给家人打电话", "heart", "#F44336", (String)null, 0, (String)null, "weekly_flexible", 3, (String)null, (String)null, 0, 3896), new PresetHabit("保持微笑", "smile", "#FFC107", (String)null, 0, (String)null, (String)null, 0, (String)null, (String)null, 0, 4088)});
    /**
     * Keys are the Chinese labels for health, study, work and life. Kotlin's mapOf keeps insertion
     * order, so iterating yields the categories in that order.
     */
    public static final Map<String, List<PresetHabit>> habitsByCategory;
    /**
     * Hex-to-name pairs kept as an ordered list rather than a map, so finding a name means
     * scanning for a matching first element. The hex strings are upper case, so a lowercase key
     * will not match, and "#4CAF50", used by one health preset, has no entry.
     */
    public static final List<Pair<String, String>> colorNames;

    static {
        // Built here rather than as an earlier field initialiser so it runs after the four list
        // fields are set; if it ran first, it would capture null values.
        habitsByCategory = MapsKt.mapOf(new Pair[]{TuplesKt.to("健康", healthHabits), TuplesKt.to("学习", studyHabits), TuplesKt.to("工作", workHabits), TuplesKt.to("生活", lifeHabits)});
        // Fifteen pairs, kept in this order by listOf.
        colorNames = CollectionsKt.listOf(new Pair[]{TuplesKt.to("#2E8B57", "翡翠绿"), TuplesKt.to("#4FC3F7", "天空蓝"), TuplesKt.to("#3F51B5", "靛蓝"), TuplesKt.to("#FF5722", "警示橙"), TuplesKt.to("#FF9800", "暖橙"), TuplesKt.to("#2196F3", "科技蓝"), TuplesKt.to("#9C27B0", "紫罗兰"), TuplesKt.to("#673AB7", "深紫"), TuplesKt.to("#607D8B", "蓝灰"), TuplesKt.to("#E91E63", "粉红"), TuplesKt.to("#795548", "木质棕"), TuplesKt.to("#8BC34A", "嫩绿"), TuplesKt.to("#009688", "青绿"), TuplesKt.to("#F44336", "爱心红"), TuplesKt.to("#FFC107", "活力黄")});
    }
}
