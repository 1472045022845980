package rubik.generate.context.jaldevel_com_jaldevel_drive_backup

import androidx.annotation.Keep
import app.route.registry.annotation.ModelMarker
import app.route.model.RContext

@ModelMarker
@Keep
class BackupContextId: RContext(
  "jaldevel://com.jaldevel.drive.backup",
  "1.1.0.0",
  "<CTX><API>get/need/backup/photos/info||false|false|<QUER>androidx.fragment.app.FragmentActivity|false|false|null</QUER>|<RSUT>androidx.lifecycle.LiveData<com.torsavio.kotlin.service.Result<kotlin.Pair<kotlin.Int?, kotlin.String?>?>></RSUT>|null|null|true</API>|<API>get/need/backup/videos/info||false|false|<QUER>androidx.fragment.app.FragmentActivity|false|false|null</QUER>|<RSUT>androidx.lifecycle.LiveData<com.torsavio.kotlin.service.Result<kotlin.Pair<kotlin.Int?, kotlin.String?>?>></RSUT>|null|null|true</API>|<API>merge/local_media||false|false||null|null|null|false</API>|||</CTX>")
