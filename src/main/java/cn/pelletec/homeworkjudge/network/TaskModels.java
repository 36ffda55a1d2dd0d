/*
 * Models task and batch responses with getters that replace missing values, so screens can read
 * most fields without null checks. TaskItem also derives isActive and isFailed from its status
 * string, and Page wraps a list with a flag saying whether more rows follow.
 */
package cn.pelletec.homeworkjudge.network;

import java.util.Collections;
import java.util.List;

/**
 * Judging tasks and batches as the server sends them. Field names are the JSON keys.
 */
public final class TaskModels {
    private TaskModels() {
    }

    /**
     * Status is "queued", "processing", "completed" or "failed".
     */
    public static final class TaskItem {
        private String taskOID;
        private String title;
        private String status;
        private String className;
        private String studentName;
        /**
         * fullScore is a primitive and reads 0 when absent. score is boxed, so a missing score
         * stays null instead of looking like 0.
         */
        private int fullScore;
        private Double score;
        private String result;
        private String errorMessage;
        private String createTime;

        public String getTaskOID() {
            return taskOID == null ? "" : taskOID;
        }

        /**
         * Null when the server gave none, so callers can pick their own default title.
         */
        public String getTitle() {
            return title == null || title.isEmpty() ? null : title;
        }

        public String getStatus() {
            // A missing status reads as "queued", so a task sent without one counts as active.
            return status == null ? "queued" : status;
        }

        public boolean isActive() {
            // "completed" and any unrecognised status string give false here and in isFailed.
            return "queued".equals(getStatus()) || "processing".equals(getStatus());
        }

        public boolean isFailed() {
            return "failed".equals(getStatus());
        }

        public String getClassName() {
            return className == null ? "" : className;
        }

        public String getStudentName() {
            return studentName == null ? "" : studentName;
        }

        public int getFullScore() {
            return fullScore;
        }

        public Double getScore() {
            return score;
        }

        /**
         * The judged text in markdown, "" until the task is completed.
         */
        public String getResult() {
            return result == null ? "" : result;
        }

        public String getErrorMessage() {
            return errorMessage == null ? "" : errorMessage;
        }

        public String getCreateTime() {
            return createTime == null ? "" : createTime;
        }
    }

    public static final class BatchItem {
        private String batchOID;
        private String className;
        /**
         * Absent counts read 0, so a batch sent without them shows 0 of 0 completed.
         */
        private int total;
        private int completed;
        private int failed;
        private String createTime;

        public String getBatchOID() {
            return batchOID == null ? "" : batchOID;
        }

        public String getClassName() {
            return className == null ? "" : className;
        }

        public int getTotal() {
            return total;
        }

        public int getCompleted() {
            return completed;
        }

        public int getFailed() {
            return failed;
        }

        public String getCreateTime() {
            return createTime == null ? "" : createTime;
        }
    }

    /**
     * One page of a listing; hasMore tells whether a later offset has rows.
     */
    public static final class Page<T> {
        private List<T> items;
        /**
         * A missing hasMore reads false, so a response without it ends paging.
         */
        private boolean hasMore;

        public List<T> getItems() {
            // The empty list returned for a missing items key is immutable, so callers must copy
            // it before adding rows.
            return items == null ? Collections.emptyList() : items;
        }

        public boolean isHasMore() {
            return hasMore;
        }
    }
}
