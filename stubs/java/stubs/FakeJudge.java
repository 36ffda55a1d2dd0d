// Stand-in for the AI judging: a plain result and score a short while after a task is created or retried.
package stubs;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.*;
import java.util.stream.Collectors;
import java.util.zip.CRC32;

import com.google.gson.*;

record FakeJudge(Store store, ScheduledExecutorService timer) {
    private static final String[] REMARKS = {"表现突出", "较为扎实", "尚可，可再打磨", "需要加强"};

    /** The caller holds the store's monitor. */
    void submit(Store.Task t) {
        t.status = "queued";
        t.score = null;
        t.result = t.errorMessage = null;
        int attempt = ++t.attempt;
        long delay = store.judgeDelayMillis;
        timer.schedule(() -> advance(t, attempt, false), delay / 3, TimeUnit.MILLISECONDS);
        timer.schedule(() -> advance(t, attempt, true), delay, TimeUnit.MILLISECONDS);
    }

    private void advance(Store.Task t, int attempt, boolean finish) {
        synchronized (store) {
            if (t.attempt != attempt || t.owner.tasks.get(t.taskOID) != t) {
                return; // retried or deleted meanwhile
            }
            if (!finish) {
                t.status = "processing";
            } else if (store.judgeFailing) {
                t.status = "failed";
                t.errorMessage = "AI 批改服务暂时不可用，请稍后重试";
            } else {
                CRC32 crc = new CRC32();
                t.images.forEach(crc::update);
                crc.update((t.requirement + "|" + t.upgradeRequirement + "|" + t.fullScore).getBytes(StandardCharsets.UTF_8));
                long hash = crc.getValue();
                t.score = Math.min(t.fullScore, Math.round(t.fullScore * (60 + hash % 41) / 50.0) / 2.0);
                t.result = markdown(t, hash);
                t.status = "completed";
            }
        }
    }

    private static String markdown(Store.Task t, long hash) {
        String requirement = t.requirement == null ? "" : JsonParser.parseString(t.requirement).getAsJsonObject().entrySet()
                .stream().filter(e -> e.getValue().isJsonPrimitive()).map(e -> e.getKey() + "=" + e.getValue().getAsString())
                .collect(Collectors.joining("；"));
        StringBuilder md = new StringBuilder("# 《" + t.title + "》批改结果\n\n本次共识别作文图片 " + t.images.size() + " 张（合计 "
                + t.images.stream().mapToLong(i -> i.length).sum() + " 字节），作文要求图片 " + t.requirementImages.size() + " 张。满分 "
                + t.fullScore + " 分，得分 " + format(t.score) + " 分。\n\n作文要求：" + (requirement.isEmpty() ? "未提供" : requirement)
                + "\n\n升格要求：" + JudgeServer.or(t.upgradeRequirement, "未提供") + "\n\n## 各维度评价\n\n");
        int i = 0;
        for (JsonElement d : Store.judgeOf(t.owner).getAsJsonArray("dimensions")) {
            md.append("- ").append(d.getAsString()).append("：").append(REMARKS[(int) ((hash >> (2 * i++)) & 3)]).append('\n');
        }
        return md.toString();
    }

    static String format(Double score) {
        return score == null ? "-" : score % 1 == 0 ? String.valueOf(score.longValue()) : String.valueOf(score);
    }
}
