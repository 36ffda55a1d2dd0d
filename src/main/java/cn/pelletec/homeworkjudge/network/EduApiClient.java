/*
 * Wraps the grade, class and student endpoints so that every call goes through AuthorizedCaller,
 * which supplies the bearer header and handles a 401. Each method passes a function from the
 * header value to a Retrofit call. The list calls whose only parameter is the header use method
 * references, and lambdas capture the other arguments. Classes are created under a grade OID and
 * students under a class OID, and those same OIDs filter the per-grade and per-class lists.
 */
package cn.pelletec.homeworkjudge.network;

import android.content.Context;

import java.io.IOException;
import java.util.List;

public final class EduApiClient {
    private final EduApiService eduApiService = ApiClient.create(EduApiService.class);
    private final AuthorizedCaller caller;

    public EduApiClient(Context context) {
        caller = new AuthorizedCaller(context);
    }

    public EduModels.Grade createGrade(String name) throws IOException {
        return caller.execute(accessToken ->
                eduApiService.createGrade(accessToken, new EduModels.GradeCreateRequest(name)));
    }

    public List<EduModels.Grade> listGrades() throws IOException {
        return caller.execute(eduApiService::listGrades);
    }

    public EduModels.ClassItem createClass(String gradeOID, String name) throws IOException {
        return caller.execute(accessToken ->
                eduApiService.createClass(accessToken, new EduModels.ClassCreateRequest(gradeOID, name)));
    }

    public List<EduModels.ClassWithGrade> listAllClasses() throws IOException {
        return caller.execute(eduApiService::listAllClasses);
    }

    public List<EduModels.ClassItem> listClasses(String gradeOID) throws IOException {
        // gradeOID becomes a query parameter, and Retrofit leaves a null value out of the URL.
        return caller.execute(accessToken -> eduApiService.listClasses(accessToken, gradeOID));
    }

    public EduModels.Student createStudent(String classOID, String name) throws IOException {
        return caller.execute(accessToken ->
                eduApiService.createStudent(accessToken, new EduModels.StudentCreateRequest(classOID, name)));
    }

    public List<EduModels.Student> listStudents(String classOID) throws IOException {
        return caller.execute(accessToken -> eduApiService.listStudents(accessToken, classOID));
    }
}
