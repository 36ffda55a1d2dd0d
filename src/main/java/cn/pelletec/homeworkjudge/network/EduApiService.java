/*
 * Retrofit contract for grades, classes and students. Create calls POST a JSON body. List calls
 * are GETs, either filtered by an OID query parameter or, for grades and all classes, unfiltered.
 * Every method takes the Authorization header value first, which AuthorizedCaller fills in.
 */
package cn.pelletec.homeworkjudge.network;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

interface EduApiService {
    @POST("api/edu/grade/create")
    Call<EduModels.Grade> createGrade(
            @Header("Authorization") String authorization,
            @Body EduModels.GradeCreateRequest request);

    @GET("api/edu/grade/list")
    Call<List<EduModels.Grade>> listGrades(@Header("Authorization") String authorization);

    @POST("api/edu/class/create")
    Call<EduModels.ClassItem> createClass(
            @Header("Authorization") String authorization,
            @Body EduModels.ClassCreateRequest request);

    /**
     * This list is unfiltered, and each item also carries its grade's name, unlike the per-grade
     * list below.
     */
    @GET("api/edu/class/listAll")
    Call<List<EduModels.ClassWithGrade>> listAllClasses(@Header("Authorization") String authorization);

    @GET("api/edu/class/list")
    Call<List<EduModels.ClassItem>> listClasses(
            @Header("Authorization") String authorization,
            @Query("gradeOID") String gradeOID);

    @POST("api/edu/student/create")
    Call<EduModels.Student> createStudent(
            @Header("Authorization") String authorization,
            @Body EduModels.StudentCreateRequest request);

    @GET("api/edu/student/list")
    Call<List<EduModels.Student>> listStudents(
            @Header("Authorization") String authorization,
            @Query("classOID") String classOID);
}
