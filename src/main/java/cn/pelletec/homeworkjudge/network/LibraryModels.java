/*
 * Holds the JSON bodies for the library endpoints. PromptItem and StandardItem are read from
 * responses, while PromptSaveRequest and StandardSaveRequest are built inside this package and
 * sent as request bodies. The read models expose only getters, and these turn missing strings into
 * empty ones, so screens never need to test those strings for null.
 */
package cn.pelletec.homeworkjudge.network;

public final class LibraryModels {
    private LibraryModels() {
    }

    /**
     * A public prompt is the system's and can't be edited; gradeLevel, semester and unit are null
     * when the prompt applies to all of them.
     */
    public static final class PromptItem {
        /**
         * These fields have no setters and no constructor. The converter fills them from the
         * response body, matching keys by field name.
         */
        private String promptOID;
        private String title;
        private String content;
        private String gradeLevel;
        private Integer semester;
        private Integer unit;
        private boolean publicPrompt;

        public String getPromptOID() {
            return promptOID == null ? "" : promptOID;
        }

        public String getTitle() {
            return title == null ? "" : title;
        }

        public String getContent() {
            return content == null ? "" : content;
        }

        public String getGradeLevel() {
            return gradeLevel == null ? "" : gradeLevel;
        }

        public Integer getSemester() {
            // Zero is folded into null along with a missing value. A prompt sent with semester 0
            // therefore reads as applying to every semester, the same as one sent without a
            // semester.
            return semester == null || semester == 0 ? null : semester;
        }

        public Integer getUnit() {
            return unit == null || unit == 0 ? null : unit;
        }

        public boolean isPublicPrompt() {
            return publicPrompt;
        }
    }

    /**
     * semester and unit are primitive ints here, so a save always carries a number. It can never
     * carry the null that getSemester and getUnit may return.
     */
    static final class PromptSaveRequest {
        private final String promptOID;
        private final String title;
        private final String content;
        private final String gradeLevel;
        private final int semester;
        private final int unit;

        PromptSaveRequest(String promptOID, String title, String content, String gradeLevel, int semester, int unit) {
            this.promptOID = promptOID;
            this.title = title;
            this.content = content;
            this.gradeLevel = gradeLevel;
            this.semester = semester;
            this.unit = unit;
        }
    }

    public static final class StandardItem {
        private String standardOID;
        private String name;
        private String content;

        public String getStandardOID() {
            return standardOID == null ? "" : standardOID;
        }

        public String getName() {
            return name == null ? "" : name;
        }

        public String getContent() {
            return content == null ? "" : content;
        }
    }

    static final class StandardSaveRequest {
        private final String standardOID;
        private final String name;
        private final String content;

        StandardSaveRequest(String standardOID, String name, String content) {
            this.standardOID = standardOID;
            this.name = name;
            this.content = content;
        }
    }
}
