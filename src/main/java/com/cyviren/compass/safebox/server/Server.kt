/*
 * Each lambda builds a Retrofit client for the safe box endpoints from the caller's
 * CommonParameters under "/api/secret/", then runs one call with execute(), which blocks the
 * calling thread. The raw response is passed to ResponseParser and cast to that endpoint's
 * response type.
 */
package com.cyviren.compass.safebox.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.ResponseParser
import com.cyviren.compass.network.request.RetrofitApiFactory
import com.cyviren.compass.safebox.domain.SafeBoxCreateResponse
import com.cyviren.compass.safebox.domain.SafeBoxModifyPwdResponse
import com.cyviren.compass.safebox.domain.SafeBoxPubResponse
import com.cyviren.compass.safebox.domain.SafeBoxTokenResponse

/**
 * oldPwd is sent as the rawpwd form field and newPwd as pwd. The nullable cast lets a null parse
 * result through but throws if parse returns another type.
 */
val modifySafeBoxPwd = { oldPwd: String, newPwd: String, commonParameters: CommonParameters ->
    val rsp = RetrofitApiFactory.create(commonParameters, "/api/secret/",
            ISafeBoxApi::class.java).changePassword(oldPwd, newPwd)
            .execute()
    ResponseParser.parse(rsp) as SafeBoxModifyPwdResponse?
}

val createSafeBoxPwd = { pwd: String, commonParameters: CommonParameters ->
    val rsp = RetrofitApiFactory.create(commonParameters, "/api/secret/",
            ISafeBoxApi::class.java).createSafeBox(pwd)
            .execute()
    ResponseParser.parse(rsp) as SafeBoxCreateResponse?
}

val getSafeBoxPub = { commonParameters: CommonParameters ->
    val rsp = RetrofitApiFactory.create(commonParameters, "/api/secret/",
            ISafeBoxApi::class.java).getPub()
            .execute()
    ResponseParser.parse(rsp) as SafeBoxPubResponse?
}

/**
 * The result is read as SafeBoxCreateResponse, the same type the create call returns.
 */
val destroySafeBox = { commonParameters: CommonParameters ->
    val rsp = RetrofitApiFactory.create(commonParameters, "/api/secret/",
            ISafeBoxApi::class.java).destroy()
            .execute()
    ResponseParser.parse(rsp) as SafeBoxCreateResponse?
}

val getSafeToken = { pwd: String, commonParameters: CommonParameters ->
    val rsp = RetrofitApiFactory.create(commonParameters, "/api/secret/",
            ISafeBoxApi::class.java).generateToken(pwd)
            .execute()
    ResponseParser.parse(rsp) as SafeBoxTokenResponse?
}

/**
 * Holds the same lambda instance as getSafeBoxPub.
 */
val safeBoxPub = getSafeBoxPub

/**
 * Holds the same lambda instance as getSafeToken.
 */
val safeToken = getSafeToken
