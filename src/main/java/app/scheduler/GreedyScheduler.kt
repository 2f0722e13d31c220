/*
 * Decides how each submitted WorkSpec runs. Enqueued specs that are due later get a delayed
 * Runnable posted on the runnable scheduler's Handler. Due specs with supported constraints go to
 * the ConstraintsTracker, and due unconstrained specs start at once through the Processor.
 * workSpecTracker maps generational ids to start/stop tokens and is checked before every start;
 * cancellation, unmet constraints and completion remove entries from it. The scheduler registers
 * itself as an execution listener on the first schedule or cancel, and constrainedSpecs is guarded
 * by lock, with the whole set passed to the tracker after each change.
 */
package app.scheduler

import android.content.Context
import android.os.Handler
import android.text.TextUtils
import androidx.appcompat.widget.DispatchRunnable
import androidx.work.WorkInfo
import androidx.work.impl.model.WorkSpec
import app.helper.FragmentMyFeedbackBinding
import app.helper.StatusChecker
import common.ViewInflater
import common.WorkGenerationalId
import constraints.ConstraintsCallback
import constraints.ConstraintsTracker
import work.Configuration
import work.Logger
import workimpl.ExecutionAwareScheduler
import workimpl.Processor
import workimpl.Scheduler
import workimpl.StartStopToken
import workutils.ProcessChecker
import workutils.WorkerWrapper

/**
 * Scheduler that starts unconstrained work directly, delays work that is due later,
 * tracks constrained work and also listens for execution results.
 */
class GreedyScheduler(
    private val context: Context,
    configuration: Configuration,
    taskExecutor: FragmentMyFeedbackBinding,
    private val processor: Processor
) : Scheduler, ConstraintsCallback, ExecutionAwareScheduler {

    /**
     * Holds start/stop tokens keyed by generational id; schedule and onConstraintsMet check it
     * before starting work.
     */
    private val workSpecTracker = ViewInflater(4)
    private val constraintsTracker: ConstraintsTracker =
        ConstraintsTracker(taskExecutor, this)
    /**
     * Set by the first schedule or cancel call so the execution listener is added only once.
     */
    private var registered = false
    private val alarmScheduler: DelayedWorkTracker?
    private val constrainedSpecs: MutableSet<WorkSpec> = HashSet()
    private val lock = Any()
    /**
     * Cached result of ProcessChecker.isAllowed, computed on the first schedule or cancel; null
     * means it has not been checked yet.
     */
    private var inAllowedState: Boolean? = null

    init {
        alarmScheduler = DelayedWorkTracker(this, configuration.runnableScheduler)
    }

    override fun schedule(vararg workSpecs: WorkSpec) {
        // When the process is not allowed, the call returns before any spec is looked at.
        if (inAllowedState == null) {
            inAllowedState = ProcessChecker.isAllowed(context, processor.configuration)
        }
        if (inAllowedState == false) {
            Logger.get().javaClass
            return
        }
        if (!registered) {
            processor.executionProcessor.addExecutionListener(this)
            registered = true
        }
        val eligibleWorkSpecs: MutableSet<WorkSpec> = HashSet()
        val eligibleWorkSpecIds: MutableSet<String> = HashSet()
        for (spec in workSpecs) {
            // A spec whose generational id already has a token is skipped.
            if (workSpecTracker.contains(StatusChecker.toWorkInfo(spec))) continue
            val nextRunTime = spec.calculateNextRunTime()
            val currentTimeMillis = System.currentTimeMillis()
            if (spec.state == WorkInfo.State.ENQUEUED) {
                // Example: a nextRunTime 5000 ms after now posts a Runnable delayed by about 5000
                // ms.
                if (currentTimeMillis < nextRunTime) {
                    // Replace any pending delayed run of this spec with a new one.
                    val tracker = alarmScheduler
                    if (tracker != null) {
                        val runnables = tracker.runnables
                        // Removing the old Runnable from both the map and the Handler keeps at
                        // most one pending delayed run per spec id.
                        val previous = runnables.remove(spec.id) as Runnable?
                        val runnableScheduler = tracker.runnableScheduler
                        if (previous != null) {
                            (runnableScheduler.handler as Handler).removeCallbacks(previous)
                        }
                        val delayed = DispatchRunnable(8, tracker, spec)
                        runnables[spec.id] = delayed
                        val now = System.currentTimeMillis()
                        // The delay is measured from a fresh clock reading, so it is the time left
                        // until nextRunTime at the moment of posting.
                        val delay = spec.calculateNextRunTime() - now
                        (runnableScheduler.handler as Handler).postDelayed(delayed, delay)
                    }
                } else if (spec.hasConstraints()) {
                    if (spec.constraints.requiresDeviceIdle) {
                        // Ignore requests that have an idle mode constraint.
                        Logger.get().javaClass
                        spec.toString()
                    } else if (spec.constraints.contentUriTriggers.isNotEmpty()) {
                        // Ignore requests that have content uri triggers.
                        Logger.get().javaClass
                        spec.toString()
                    } else {
                        // Collected so the tracker is updated once per call rather than once per
                        // spec.
                        eligibleWorkSpecs.add(spec)
                        eligibleWorkSpecIds.add(spec.id)
                    }
                } else {
                    val wg: WorkGenerationalId =
                        StatusChecker.toWorkInfo(spec)
                    if (!workSpecTracker.contains(wg)) {
                        Logger.get().javaClass
                        // tokenFor stores the new token in workSpecTracker; cancel, completion or
                        // unmet constraints remove it later.
                        val id: StartStopToken = workSpecTracker.tokenFor(wg)
                        processor.startWork(id, null)
                    }
                }
            }
        }
        // onExecutionCompleted also changes constrainedSpecs, so the additions and the tracker
        // update happen under lock.
        synchronized(lock) {
            if (eligibleWorkSpecs.isNotEmpty()) {
                TextUtils.join(",", eligibleWorkSpecIds)
                Logger.get().javaClass
                constrainedSpecs.addAll(eligibleWorkSpecs)
                // The tracker receives the full accumulated set, not just the specs added in this
                // call.
                constraintsTracker.replace(constrainedSpecs)
            }
        }
    }

    override fun canReschedule(): Boolean {
        return false
    }

    override fun cancel(workSpecId: String) {
        if (inAllowedState == null) {
            inAllowedState = ProcessChecker.isAllowed(context, processor.configuration)
        }
        if (inAllowedState == false) {
            Logger.get().javaClass
            return
        }
        if (!registered) {
            processor.executionProcessor.addExecutionListener(this)
            registered = true
        }
        Logger.get().javaClass
        val tracker = alarmScheduler
        if (tracker != null) {
            // A pending delayed run is removed first so it cannot start the work after the cancel.
            val runnable = tracker.runnables.remove(workSpecId) as Runnable?
            if (runnable != null) {
                (tracker.runnableScheduler.handler as Handler).removeCallbacks(runnable)
            }
        }
        // Each token removed for this spec id is handed to a WorkerWrapper on the task executor's
        // thread.
        for (id in workSpecTracker.remove(workSpecId) as List<StartStopToken>) {
            processor.taskExecutor.executeOnTaskThread(WorkerWrapper(processor, id, false))
        }
    }

override fun onExecutionCompleted(
        workGenerationalId: WorkGenerationalId,
        needsReschedule: Boolean
    ) {
        // Removing the token lets a later schedule with the same generational id start again.
        workSpecTracker.remove(workGenerationalId)
        synchronized(lock) {
            for (spec in constrainedSpecs) {
                // Only the spec whose generational id equals the finished one is dropped from the
                // constrained set.
                if (StatusChecker.toWorkInfo(spec).equals(workGenerationalId)) {
                    Logger.get().javaClass
                    workGenerationalId.toString()
                    constrainedSpecs.remove(spec)
                    constraintsTracker.replace(constrainedSpecs)
                    // The break is required because the set was changed during iteration, and
                    // continuing would throw ConcurrentModificationException.
                    break
                }
            }
        }
    }

    /**
     * Stops the tracked work of the given [WorkSpec]s.
     *
     * @param workSpecs The list of [WorkSpec]s whose work is stopped.
     */
    override fun onConstraintsUnmet(workSpecs: List<WorkSpec>) {
        for (spec in workSpecs) {
            val id = StatusChecker.toWorkInfo(spec)
            Logger.get().javaClass
            id.toString()
            // Only work that holds a token is stopped; specs that were never started are ignored.
            val runToken = workSpecTracker.remove(id)
            if (runToken != null) {
                processor.taskExecutor.executeOnTaskThread(WorkerWrapper(processor, runToken, false))
            }
        }
    }

    /**
     * Starts the work of the given [WorkSpec]s that is not tracked yet.
     *
     * @param workSpecs The list of [WorkSpec]s whose work is started.
     */
    override fun onConstraintsMet(workSpecs: ArrayList<WorkSpec>) {
        for (spec in workSpecs) {
            val id = StatusChecker.toWorkInfo(spec)
            // Ids that already hold a token are skipped, so repeated constraint callbacks do not
            // start the same work twice.
            if (!workSpecTracker.contains(id)) {
                Logger.get().javaClass
                id.toString()
                val runToken = workSpecTracker.tokenFor(id)
                processor.startWork(runToken, null)
            }
        }
    }

    companion object {
        init {
            Logger.tagWithPrefix("GreedyScheduler")
        }
    }
}
