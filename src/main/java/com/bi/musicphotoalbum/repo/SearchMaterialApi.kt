/*
 * Retrofit endpoint that posts the request body as JSON through the Gson converter. The app
 * version is added as a query parameter next to the fixed query string.
 */
package com.bi.musicphotoalbum.repo

import com.bi.musicphotoalbum.bean.MaterialMatchRequest
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

interface SearchMaterialApi {
    @POST("/commom/apiMaterial.php?funcName=getMusicMaterialList&os=Android")
    fun getMatchMaterialList(
        @Body body: MaterialMatchRequest,
        @Query("version") version: String
    ): Observable<SearchMaterialsult>
}
