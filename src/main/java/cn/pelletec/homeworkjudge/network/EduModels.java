/*
 * Gson types for the grade, class and student endpoints. The package-private request classes are
 * only serialized. The public response classes are filled from JSON by field name. Their name
 * getters turn a missing name into an empty string, while the OID getters can return null.
 */
package cn.pelletec.homeworkjudge.network;

public final class EduModels {
    private EduModels() {
    }

    static final class GradeCreateRequest {
        private final String name;

        GradeCreateRequest(String name) {
            this.name = name;
        }
    }

    public static final class Grade {
        /**
         * This OID is what createClass and listClasses take as gradeOID.
         */
        private String gradeOID;
        private String name;

        public String getGradeOID() {
            return gradeOID;
        }

        public String getName() {
            return name == null ? "" : name;
        }
    }

    static final class ClassCreateRequest {
        private final String gradeOID;
        private final String name;

        ClassCreateRequest(String gradeOID, String name) {
            this.gradeOID = gradeOID;
            this.name = name;
        }
    }

    /**
     * A row from the unfiltered class listing, with the grade's name carried next to its OID.
     */
    public static final class ClassWithGrade {
        private String classOID;
        private String gradeOID;
        private String name;
        private String gradeName;

        public String getClassOID() {
            return classOID;
        }

        public String getGradeOID() {
            return gradeOID;
        }

        public String getName() {
            return name == null ? "" : name;
        }

        public String getGradeName() {
            return gradeName == null ? "" : gradeName;
        }
    }

    /**
     * Has the same fields as ClassWithGrade but no grade name. It is returned both by class
     * creation and by the per-grade listing.
     */
    public static final class ClassItem {
        private String classOID;
        private String gradeOID;
        private String name;

        public String getClassOID() {
            return classOID;
        }

        public String getGradeOID() {
            return gradeOID;
        }

        public String getName() {
            return name == null ? "" : name;
        }
    }

    static final class StudentCreateRequest {
        private final String classOID;
        private final String name;

        StudentCreateRequest(String classOID, String name) {
            this.classOID = classOID;
            this.name = name;
        }
    }

    /**
     * Returned both by student creation and by the per-class listing.
     */
    public static final class Student {
        private String studentOID;
        private String classOID;
        private String name;

        public String getStudentOID() {
            return studentOID;
        }

        public String getClassOID() {
            return classOID;
        }

        public String getName() {
            return name == null ? "" : name;
        }
    }
}
