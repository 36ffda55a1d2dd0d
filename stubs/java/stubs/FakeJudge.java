// Stand-in for the AI judging: a plain result and score a short while after a task is created or retried.
package stubs;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * Stand-in for the AI judging. A short while after creation or retry (Store.judgeDelayMillis) a
 * task goes queued -> processing -> completed, with a plain markdown result built from the task's
 * own data and a score derived from it, or -> failed while the judge is set failing.
 */
final class FakeJudge {
    private static final String[] REMARKS = {"表现突出", "较为扎实", "尚可，可再打磨", "需要加强"};

    private final Store store;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stub-judge");
        t.setDaemon(true);
        return t;
    });

    FakeJudge(Store store) {
        this.store = store;
    }

    /** Queues the task (again); the caller holds the store's monitor. */
    void submit(Store.Task t) {
        t.status = "queued";
        t.score = null;
        t.result = null;
        t.errorMessage = null;
        int attempt = ++t.attempt;
        long delay = store.judgeDelayMillis;
        timer.schedule(() -> advance(t, attempt, false), delay / 3, TimeUnit.MILLISECONDS);
        timer.schedule(() -> advance(t, attempt, true), delay, TimeUnit.MILLISECONDS);
    }

    void shutdown() {
        timer.shutdownNow();
    }

    private void advance(Store.Task t, int attempt, boolean finish) {
        synchronized (store) {
            if (t.attempt != attempt || store.tasks.get(t.oid) != t) {
                return; // retried or deleted meanwhile
            }
            if (!finish) {
                t.status = "processing";
            } else if (store.judgeFailing) {
                t.status = "failed";
                t.errorMessage = "AI 批改服务暂时不可用，请稍后重试";
            } else {
                long hash = hash(t);
                double percent = 60 + hash % 41;
                t.score = Math.min(t.fullScore, Math.round(t.fullScore * percent / 50.0) / 2.0);
                t.result = markdown(t, hash);
                t.status = "completed";
            }
        }
    }

    private static long hash(Store.Task t) {
        CRC32 crc = new CRC32();
        t.images.forEach(crc::update);
        crc.update((t.requirement + "|" + t.upgradeRequirement + "|" + t.fullScore).getBytes(StandardCharsets.UTF_8));
        return crc.getValue();
    }

    private static String markdown(Store.Task t, long hash) {
        long bytes = t.images.stream().mapToLong(i -> i.length).sum();
        StringBuilder md = new StringBuilder("# 《").append(t.title).append("》批改结果\n\n");
        md.append("本次共识别作文图片 ").append(t.images.size()).append(" 张（合计 ").append(bytes).append(" 字节）");
        md.append("，作文要求图片 ").append(t.requirementImages.size()).append(" 张。");
        md.append("满分 ").append(t.fullScore).append(" 分，得分 ").append(format(t.score)).append(" 分。\n\n");
        md.append("作文要求：").append(requirementText(t.requirement)).append("\n\n");
        md.append("升格要求：").append(t.upgradeRequirement == null ? "未提供" : t.upgradeRequirement).append("\n\n");
        md.append("## 各维度评价\n\n");
        int i = 0;
        for (JsonElement d : SettingsRoutes.judgeOf(t.owner).getAsJsonArray("dimensions")) {
            md.append("- ").append(d.getAsString()).append("：")
                    .append(REMARKS[(int) ((hash >> (2 * i++)) & 3)]).append('\n');
        }
        return md.toString();
    }

    private static String requirementText(String requirement) {
        if (requirement == null) {
            return "未提供";
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(requirement).getAsJsonObject().entrySet()) {
            if (e.getValue().isJsonPrimitive()) {
                sb.append(sb.length() == 0 ? "" : "；").append(e.getKey()).append("=").append(e.getValue().getAsString());
            }
        }
        return sb.length() == 0 ? "未提供" : sb.toString();
    }

    static String format(Double score) {
        return score == null ? "-" : score % 1 == 0 ? String.valueOf(score.longValue()) : String.valueOf(score);
    }
}
