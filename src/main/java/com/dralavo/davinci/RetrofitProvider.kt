/*
 * Builds one Gson-backed Retrofit on first access and picks the test host only if the current
 * option's isDebug is true then; later option changes keep that URL.
 */
package com.dralavo.davinci

import com.dralavo.davinci.editor.DavinciComponents
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitProvider {
    val retrofit: Retrofit = Retrofit.Builder().run {
        val debug = DavinciComponents.Provider.getOption()?.isDebug ?: false
        val baseUrl = if (debug) {
            "http://test.api.example/"
        } else {
            "https://api.example/"
        }
        baseUrl(baseUrl)
        addConverterFactory(GsonConverterFactory.create())
        build()
    }

}
