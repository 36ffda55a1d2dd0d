/*
 * Watches in-progress tasks in the background by polling the task list through a single uniquely
 * named WorkManager job. Each run polls up to MAX_POLLS times at POLL_INTERVAL_MILLIS and adds the
 * IDs of active tasks to a watched set. When a run uses up its polls, it re-enqueues itself with
 * REPLACE and passes the set forward as input data. Once watched tasks exist and none are active
 * any more, it posts one notification about them and stops.
 */
package cn.pelletec.homeworkjudge

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import cn.pelletec.homeworkjudge.network.AuthSession
import cn.pelletec.homeworkjudge.network.TaskApiClient
import cn.pelletec.homeworkjudge.network.TaskModels
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * 后台用一条唯一的分段 worker 给进行中的任务轮询。
 * 每段最多轮询 MAX_POLLS 次，用完把 watch 集带入链继续下一段，
 * 监控中的任务全部结束后发完成通知。
 */
class JudgeWatchWorker(
    context: Context,
    parameters: WorkerParameters
) : CoroutineWorker(context, parameters) {

    override suspend fun doWork(): Result {
        // Without a token there is nothing to poll, and returning success stops WorkManager from
        // retrying.
        if (AuthSession.getAccessToken(applicationContext) == null) return Result.success()

        val client = TaskApiClient(applicationContext)
        // 从上一段继承的监控集
        var watched: Set<String> = inputData.getStringArray(KEY_WATCHED)?.toSet() ?: emptySet()

        for (poll in 0 until MAX_POLLS) {
            val tasks = try {
                withContext(Dispatchers.IO) { client.list() }
            } catch (e: CancellationException) {
                // Rethrown so that a stopped job is not mistaken for a failed fetch and retried.
                throw e
            } catch (e: Exception) {
                // 刷新失败/离线：没监控集就放弃，否则等一轮再试
                if (watched.isEmpty()) return Result.success()
                delay(POLL_INTERVAL_MILLIS)
                continue
            }
            val active = tasks.filter { it.isActive }.map { it.taskOID }.toSet()
            // 此前有监控、现在已无活跃任务：通知被监控的任务结果并结束
            if (watched.isNotEmpty() && active.isEmpty()) {
                notifyDone(tasks.filter { watched.contains(it.taskOID) })
                return Result.success()
            }

            // Finished IDs stay in the union, so the final notification covers every task seen
            // active in this chain: watched {a} and active {b} give {a, b}.
            watched = watched + active
            if (active.isEmpty()) return Result.success()

            delay(POLL_INTERVAL_MILLIS)
        }

        // 本段用完：带着监控集入链下一段
        enqueue(applicationContext, watched, ExistingWorkPolicy.REPLACE)
        return Result.success()
    }

    private fun notifyDone(done: List<TaskModels.TaskItem>) {
        if (done.isEmpty()) return
        val failed = done.count { it.isFailed }
        val body = if (done.size == 1) {
            val title = done.first().title ?: applicationContext.getString(R.string.task_default_title)
            applicationContext.getString(
                if (failed > 0) R.string.notify_single_failed else R.string.notify_single_done,
                title
            )
        } else {
            // The count of successes is the total minus failures: 3 done with 1 failed gives 2 and
            // 1.
            applicationContext.getString(R.string.notify_batch_done, done.size - failed, failed)
        }
        notifyJudgeResult(applicationContext, body)
    }

    companion object {
        private const val WORK_NAME = "judge_watch"
        private const val KEY_WATCHED = "watched"
        private const val POLL_INTERVAL_MILLIS = 10_000L
        private const val MAX_POLLS = 50

        /** 入链/追加一段；policy=KEEP 不打断当前段，REPLACE 带新 watch 集重启轮询 */
        fun enqueue(
            context: Context,
            watched: Set<String> = emptySet(),
            policy: ExistingWorkPolicy = ExistingWorkPolicy.KEEP
        ) {
            val request = OneTimeWorkRequestBuilder<JudgeWatchWorker>()
                .setConstraints(
                    Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
                )
                .setInputData(
                    workDataOf(KEY_WATCHED to watched.toTypedArray())
                )
                .build()
            // With the default KEEP, a chain that is already queued or running keeps going and is
            // not restarted.
            WorkManager.getInstance(context).enqueueUniqueWork(WORK_NAME, policy, request)
        }

        fun cancel(context: Context) {
            WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME)
        }
    }
}
