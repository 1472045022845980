package rubik.generate.context.jaldevel_com_jaldevel_drive_home

import androidx.annotation.Keep

import app.route.model.RContext

import app.route.registry.annotation.ModelMarker

/**
 * The descriptor lists one API per path, with one QUER per parameter in call order and an RSUT
 * result type. Each VAL lists its fields in constructor order. A change to a HomeRouteActions
 * signature or a model's properties needs the matching entry changed here. Model types are named
 * under com.jaldevel.drive.home.bookmark.model, not this package.
 */
@Keep
@ModelMarker
class HomeContextId : RContext(
    "jaldevel://com.jaldevel.drive.home",
    "1.5.1",
    ("<CTX><API>add/bookmark" +
        "||false|false|<QUER>kotlin.String|false|false|null</QUER>" +
        "|<QUER>kotlin.String|false|false|null</QUER>" +
        "|<QUER>kotlin.String|false|false|null</QUER>" +
        "|<RSUT>com.jaldevel.drive.home.bookmark.model.queryresult.AddBookmarkResult</RSUT>|null|null|true</API>" +
        "|<API>check/bookmark/state/by/content" +
        "||false|false|<QUER>kotlin.String|false|false|null</QUER>" +
        "|<RSUT>com.jaldevel.drive.home.bookmark.model.queryresult.CheckBookmarkStateResult</RSUT>|null|null|true</API>" +
        "|<API>get/bookmark/by/content" +
        "||false|false|<QUER>kotlin.String|false|false|null</QUER>" +
        "|<RSUT>com.jaldevel.drive.home.bookmark.model.BookMark?</RSUT>|null|null|true</API>" +
        "|<API>remove/bookmark" +
        "||false|false|<QUER>kotlin.String|false|false|null</QUER>" +
        "|<RSUT>kotlin.Boolean</RSUT>|null|null|true</API>" +
        "|<API>update/bookmark" +
        "||false|false|<QUER>kotlin.Long|false|false|null</QUER>" +
        "|<QUER>com.jaldevel.drive.home.bookmark.model.BookMark|false|false|null</QUER>" +
        "|<RSUT>kotlin.Boolean</RSUT>|null|null|true</API>" +
        "|||<VAL>BookMark|android.os.Parcelable|<ANTT>kotlinx.android.parcel.Parcelize|</ANTT>" +
        "|<FLD>kotlin.Long||0|false</FLD>" +
        "|<FLD>kotlin.String||null|false</FLD>" +
        "|<FLD>kotlin.String||null|false</FLD>" +
        "|<FLD>kotlin.String||null|false</FLD>" +
        "|<FLD>kotlin.Long||null|false</FLD>" +
        "|<FLD>kotlin.Int||null|false</FLD>" +
        "|<FLD>kotlin.Boolean||null|false</FLD></VAL>" +
        "|<VAL>AddBookmarkResult|android.os.Parcelable|<ANTT>kotlinx.android.parcel.Parcelize|</ANTT>" +
        "|<FLD>kotlin.Boolean||false|false</FLD>" +
        "|<FLD>com.jaldevel.drive.home.bookmark.model.BookMark?||null|false</FLD></VAL>" +
        "|<VAL>CheckBookmarkStateResult|android.os.Parcelable|<ANTT>kotlinx.android.parcel.Parcelize|</ANTT>" +
        "|<FLD>kotlin.Boolean||false|false</FLD>" +
        "|<FLD>com.jaldevel.drive.home.bookmark.model.BookMark?||null|false</FLD></VAL></CTX>")
)
