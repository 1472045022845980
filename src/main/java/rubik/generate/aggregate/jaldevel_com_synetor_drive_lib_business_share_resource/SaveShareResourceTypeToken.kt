/*
 * Gson TypeToken subclass capturing the compass ShareResourceDataItem type for saveShareResource's
 * mapping.
 */
package rubik.generate.aggregate.jaldevel_com_synetor_drive_lib_business_share_resource

import com.google.gson.reflect.TypeToken
import com.cyviren.compass.shareresource.model.ShareResourceDataItem

class SaveShareResourceTypeToken :
    TypeToken<ShareResourceDataItem>()
