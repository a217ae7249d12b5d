package com.dralavo.musicstore

import com.dralavo.musicstore.ZCOMM.MusicListReq
import com.dralavo.musicstore.ZCOMM.MusicListRsp
import com.dralavo.musicstore.ZCOMM.MusicMenuReq
import com.dralavo.musicstore.ZCOMM.MusicMenuRsp
import com.dralavo.musicstore.ZCOMM.SearchMusicReq
import com.dralavo.musicstore.ZCOMM.SearchMusicRsp
import com.dralavo.net.wup.converter.FuncName
import com.dralavo.net.wup.converter.WupResult
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The music servant's functions, called as WUP posts to the address root.
 */
interface MusicServiceApi {

    @FuncName("getMusicMenu")
    @POST("/")
    fun getMusicMenu(@Body req: MusicMenuReq): Call<WupResult<MusicMenuRsp>>

    @FuncName("getMusicList")
    @POST("/")
    fun getMusicList(@Body req: MusicListReq): Call<WupResult<MusicListRsp>>

    @FuncName("searchMusic")
    @POST("/")
    fun searchMusic(@Body req: SearchMusicReq): Call<WupResult<SearchMusicRsp>>
}
