/*
 * Declares the home module's route descriptor as a class that holds nothing but the RAggregate
 * constructor call, which takes a URI, a version label and one tagged text.
 */
package rubik.generate.aggregate.jaldevel_com_jaldevel_drive_home

import androidx.annotation.Keep
import app.route.model.RAggregate
import app.route.registry.annotation.ModelMarker

@ModelMarker
@Keep
class HomeAggregateId : RAggregate("jaldevel://com.jaldevel.drive.home", "1.5.2-AUTO",
    "<CTX><API>add/bookmark||false|false|<QUER>kotlin.String|false|false|null</QUER>|<QUER>kotlin.String|false|false|null</QUER>|<QUER>kotlin.String|false|false|null</QUER>|<RSUT>com.cyviren.compass.home.bookmark.model.queryresult.AddBookmarkResult</RSUT>|null|null|true</API>|<API>check/bookmark/state/by/content||false|false|<QUER>kotlin.String|false|false|null</QUER>|<RSUT>com.cyviren.compass.home.bookmark.model.queryresult.CheckBookmarkStateResult</RSUT>|null|null|true</API>|<API>get/bookmark/by/content||false|false|<QUER>kotlin.String|false|false|null</QUER>|<RSUT>com.cyviren.compass.home.bookmark.model.BookMark?</RSUT>|null|null|true</API>|<API>remove/bookmark||false|false|<QUER>kotlin.String|false|false|null</QUER>|<RSUT>kotlin.Boolean</RSUT>|null|null|true</API>|<API>update/bookmark||false|false|<QUER>kotlin.Long|false|false|null</QUER>|<QUER>com.cyviren.compass.home.bookmark.model.BookMark|false|false|null</QUER>|<RSUT>kotlin.Boolean</RSUT>|null|null|true</API>|||<VAL>CheckBookmarkStateResult|android.os.Parcelable|<ANTT>kotlinx.android.parcel.Parcelize|</ANTT>|<FLD>kotlin.Boolean||false|false</FLD>|<FLD>com.cyviren.compass.home.bookmark.model.BookMark?||null|false</FLD></VAL>|<VAL>AddBookmarkResult|android.os.Parcelable|<ANTT>kotlinx.android.parcel.Parcelize|</ANTT>|<FLD>kotlin.Boolean||false|false</FLD>|<FLD>com.cyviren.compass.home.bookmark.model.BookMark?||null|false</FLD></VAL>|<VAL>BookMark|android.os.Parcelable|<ANTT>kotlinx.android.parcel.Parcelize|</ANTT>|<FLD>kotlin.Long||0|false</FLD>|<FLD>kotlin.String||null|false</FLD>|<FLD>kotlin.String||null|false</FLD>|<FLD>kotlin.String||null|false</FLD>|<FLD>kotlin.Long||null|false</FLD>|<FLD>kotlin.Int||null|false</FLD>|<FLD>kotlin.Boolean||null|false</FLD></VAL></CTX>")
