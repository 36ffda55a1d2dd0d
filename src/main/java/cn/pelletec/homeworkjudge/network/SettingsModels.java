/*
 * Carries the server's judging and export preferences in both directions. SettingsBundle arrives
 * from the get endpoint, and JudgeSettings and ExportSettings are also sent back as save bodies
 * after being edited through their setters. JudgeSettings passes nulls through unchanged.
 * ExportSettings stores every field as a nullable wrapper and resolves nulls to defaults in its
 * getters, so even a partial response yields a complete set of answers.
 */
package cn.pelletec.homeworkjudge.network;

import java.util.List;

public final class SettingsModels {
    private SettingsModels() {
    }

    /**
     * Either part is null when the server sends none.
     */
    public static final class SettingsBundle {
        /**
         * The getters return these objects themselves, not copies, so edits made through their
         * setters change what this bundle holds.
         */
        private JudgeSettings judge;
        private ExportSettings export;

        public JudgeSettings getJudge() {
            return judge;
        }

        public ExportSettings getExport() {
            return export;
        }
    }

    /**
     * Null lists or score system mean the server has none, and the page keeps its defaults.
     */
    public static final class JudgeSettings {
        /**
         * The lists are held by reference: a setter stores the caller's list and a getter returns
         * that same list, so later changes to it show up here too.
         */
        private List<String> sideCommentFocus;
        private List<String> dimensions;
        private String scoreSystem;

        public List<String> getSideCommentFocus() {
            return sideCommentFocus;
        }

        public void setSideCommentFocus(List<String> sideCommentFocus) {
            this.sideCommentFocus = sideCommentFocus;
        }

        public List<String> getDimensions() {
            return dimensions;
        }

        public void setDimensions(List<String> dimensions) {
            this.dimensions = dimensions;
        }

        public String getScoreSystem() {
            return scoreSystem;
        }

        public void setScoreSystem(String scoreSystem) {
            // These setters accept null, so a JudgeSettings sent to saveJudge may carry nulls in
            // any field; nothing in this class fills in defaults for it.
            this.scoreSystem = scoreSystem;
        }
    }

    /**
     * What a task's exported report holds: a switch for each part, and the overall style
     * ("affirm", "encourage", "guided", "strict"), the side-comment type ("concise", "detailed")
     * and the report font ("handwriting", "heiti"). Absent switches are on.
     */
    public static final class ExportSettings {
        /**
         * Each switch is a Boolean rather than a boolean, so a key missing from the response stays
         * null and can be told apart from an explicit false.
         */
        private Boolean showScore;
        private Boolean showLevel;
        private Boolean submitTime;
        private Boolean essayGrid;
        private Boolean dimensionComments;
        private Boolean evaluationPoints;
        private Boolean paragraphComments;
        private Boolean deepQuestions;
        private Boolean contentSuggestion;
        private Boolean topicSuggestion;
        private Boolean ideaSuggestion;
        private Boolean structureSuggestion;
        private Boolean upgradeGroup;
        private Boolean subUpgradeArticle;
        private Boolean subPolishArticle;
        private Boolean subCompare;
        private Boolean polishPlainGroup;
        private Boolean polishStandardGroup;
        private Boolean polishOrnateGroup;
        private Boolean secondDraftCompare;
        private Boolean secondDraftImages;
        private String overallStyle;
        private String sideCommentType;
        private String reportFont;

        public boolean isShowScore() {
            // null || value means a missing key reads as true, and only an explicit false turns a
            // part off. For a response containing only {"showScore": false}, isShowScore returns
            // false while isShowLevel and every other switch return true.
            return showScore == null || showScore;
        }

        public void setShowScore(boolean showScore) {
            // The setter takes a primitive, so once it has been called the field can't be null
            // again and the getter's default no longer applies.
            this.showScore = showScore;
        }

        public boolean isShowLevel() {
            return showLevel == null || showLevel;
        }

        public void setShowLevel(boolean showLevel) {
            this.showLevel = showLevel;
        }

        public boolean isSubmitTime() {
            return submitTime == null || submitTime;
        }

        public void setSubmitTime(boolean submitTime) {
            this.submitTime = submitTime;
        }

        public boolean isEssayGrid() {
            return essayGrid == null || essayGrid;
        }

        public void setEssayGrid(boolean essayGrid) {
            this.essayGrid = essayGrid;
        }

        public boolean isDimensionComments() {
            return dimensionComments == null || dimensionComments;
        }

        public void setDimensionComments(boolean dimensionComments) {
            this.dimensionComments = dimensionComments;
        }

        public boolean isEvaluationPoints() {
            return evaluationPoints == null || evaluationPoints;
        }

        public void setEvaluationPoints(boolean evaluationPoints) {
            this.evaluationPoints = evaluationPoints;
        }

        public boolean isParagraphComments() {
            return paragraphComments == null || paragraphComments;
        }

        public void setParagraphComments(boolean paragraphComments) {
            this.paragraphComments = paragraphComments;
        }

        public boolean isDeepQuestions() {
            return deepQuestions == null || deepQuestions;
        }

        public void setDeepQuestions(boolean deepQuestions) {
            this.deepQuestions = deepQuestions;
        }

        public boolean isContentSuggestion() {
            return contentSuggestion == null || contentSuggestion;
        }

        public void setContentSuggestion(boolean contentSuggestion) {
            this.contentSuggestion = contentSuggestion;
        }

        public boolean isTopicSuggestion() {
            return topicSuggestion == null || topicSuggestion;
        }

        public void setTopicSuggestion(boolean topicSuggestion) {
            this.topicSuggestion = topicSuggestion;
        }

        public boolean isIdeaSuggestion() {
            return ideaSuggestion == null || ideaSuggestion;
        }

        public void setIdeaSuggestion(boolean ideaSuggestion) {
            this.ideaSuggestion = ideaSuggestion;
        }

        public boolean isStructureSuggestion() {
            return structureSuggestion == null || structureSuggestion;
        }

        public void setStructureSuggestion(boolean structureSuggestion) {
            this.structureSuggestion = structureSuggestion;
        }

        public boolean isUpgradeGroup() {
            return upgradeGroup == null || upgradeGroup;
        }

        public void setUpgradeGroup(boolean upgradeGroup) {
            this.upgradeGroup = upgradeGroup;
        }

        /**
         * This getter reads only its own field and never consults upgradeGroup. Turning the group
         * off therefore leaves this switch's value as it was.
         */
        public boolean isSubUpgradeArticle() {
            return subUpgradeArticle == null || subUpgradeArticle;
        }

        public void setSubUpgradeArticle(boolean subUpgradeArticle) {
            this.subUpgradeArticle = subUpgradeArticle;
        }

        public boolean isSubPolishArticle() {
            return subPolishArticle == null || subPolishArticle;
        }

        public void setSubPolishArticle(boolean subPolishArticle) {
            this.subPolishArticle = subPolishArticle;
        }

        public boolean isSubCompare() {
            return subCompare == null || subCompare;
        }

        public void setSubCompare(boolean subCompare) {
            this.subCompare = subCompare;
        }

        /**
         * Each of the three polish groups is a separate field with its own default of true;
         * turning one off does not change the others.
         */
        public boolean isPolishPlainGroup() {
            return polishPlainGroup == null || polishPlainGroup;
        }

        public void setPolishPlainGroup(boolean polishPlainGroup) {
            this.polishPlainGroup = polishPlainGroup;
        }

        public boolean isPolishStandardGroup() {
            return polishStandardGroup == null || polishStandardGroup;
        }

        public void setPolishStandardGroup(boolean polishStandardGroup) {
            this.polishStandardGroup = polishStandardGroup;
        }

        public boolean isPolishOrnateGroup() {
            return polishOrnateGroup == null || polishOrnateGroup;
        }

        public void setPolishOrnateGroup(boolean polishOrnateGroup) {
            this.polishOrnateGroup = polishOrnateGroup;
        }

        public boolean isSecondDraftCompare() {
            return secondDraftCompare == null || secondDraftCompare;
        }

        public void setSecondDraftCompare(boolean secondDraftCompare) {
            this.secondDraftCompare = secondDraftCompare;
        }

        public boolean isSecondDraftImages() {
            return secondDraftImages == null || secondDraftImages;
        }

        public void setSecondDraftImages(boolean secondDraftImages) {
            this.secondDraftImages = secondDraftImages;
        }

        public String getOverallStyle() {
            // Each string setting falls back to a fixed default when null: "encourage" here,
            // "detailed" for the side-comment type and "heiti" for the font. The value is never
            // checked against the known choices, so any other string from the server is returned
            // unchanged.
            return overallStyle == null ? "encourage" : overallStyle;
        }

        public void setOverallStyle(String overallStyle) {
            // Passing null makes the getter report "encourage" again, because the default is
            // applied only when the value is read.
            this.overallStyle = overallStyle;
        }

        public String getSideCommentType() {
            return sideCommentType == null ? "detailed" : sideCommentType;
        }

        public void setSideCommentType(String sideCommentType) {
            this.sideCommentType = sideCommentType;
        }

        public String getReportFont() {
            return reportFont == null ? "heiti" : reportFont;
        }

        public void setReportFont(String reportFont) {
            this.reportFont = reportFont;
        }
    }
}
