/*
 * Dispatches action-style routes by their page string, one opener per screen, and ignores unknown
 * pages. Most openers parse RouterInfo.params into a map with QueryParser. They return early when
 * a needed key is missing or the context is not a FragmentActivity. Then they start an activity,
 * switch a main tab, or call a DriveContext or LibBusinessShareResourceContext entry. Many wrap
 * the launch in runCatching, so a failure is either dropped or only reported as a statistics
 * event.
 */
package com.cyviren.compass.router.router

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import app.resourcegroup.launch.ResourceGroupNavigator
import com.jaldevel.drive.component.switchMainAction
import com.jaldevel.drive.component.switchMainTab
import com.torsavio.united.record.ui.activity.VideoRecentlyWatchedActivity
import com.cyviren.compass.cloudimage.tag.ui.TagListActivity
import com.cyviren.compass.cloudimage.ui.openStorageAnalyzerOrClean
import com.cyviren.compass.deeplink.QueryParser
import com.cyviren.compass.deeplink.RouterInfo
import com.cyviren.compass.files.ui.cloudfile.SearchActivity
import com.cyviren.compass.home.bookmark.BookMarkActivity
import com.cyviren.compass.network.search.ui.NetSearchActivity
import com.cyviren.compass.offlinedownload.ui.openOfflineUpload
import com.cyviren.compass.safebox.SafeBoxUtils
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.tutorial.TutorialActivity
import com.cyviren.compass.util.DeviceUtil
import com.cyviren.compass.vip.ui.VipWebActivity
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext
import rubik.generate.context.jaldevel_com_synetor_drive_lib_business_share_resource.LibBusinessShareResourceContext

class ActionRouter : IRouter {

    override fun route(context: Context, routerInfo: RouterInfo) {
        // All three downloader pages share one opener, which takes the page itself to choose the
        // bt or link tab.
        when (routerInfo.page) {
            "resources" -> openResourceMain(context)
            "storage" -> openStorageAnalyzer(context)
            "filelist/audio" -> openAudioFilelist(context)
            "setting/accountlist" -> openAccountList(context)
            "shareedit" -> openShareEdit(context)
            "album/categorize" -> openTagList(context)
            "safebox" -> SafeBoxUtils.openSafeBox(context)
            "video/recentplay" -> openRecentlyWatched(context)
            "video/downloader" -> openDownloaderTab(context, routerInfo.page)
            "video/downloader/btfiles" -> openDownloaderTab(context, routerInfo.page)
            "tab/downloader" -> openDownloaderTab(context, routerInfo.page)
            "video/whatsapp" -> openWhatsAppStatus(context, routerInfo)
            "filelist/offline" -> openOfflineFilelist(context)
            "user/tutorial" -> openTutorial(context, routerInfo)
            "browser" -> openBrowserUrl(context, routerInfo)
            "home/bookmark" -> openBookmark(context, routerInfo)
            "home/radar" -> openRadar(context, routerInfo)
            "filelist/search" -> openFileSearch(context, routerInfo)
            "net/search" -> openNetSearch(context, routerInfo)
            "premium" -> openVip(context, routerInfo)
            "resources/search" -> openResourcesSearch(context, routerInfo)
            "resource/feed" -> openResourceFeed(context, routerInfo)
            "resource/detail" -> openResourceDetail(context, routerInfo)
            "resource/answerFeed" -> backToResourceGroupFeed(context, routerInfo)
            "resourcesGroup/post" -> openResourceGroupPost(context, routerInfo)
            "share/receivelink" -> openShareReceiveLink(context, routerInfo)
            else -> {}
        }
    }

    private fun openShareReceiveLink(context: Context, routerInfo: RouterInfo) {
        val params = QueryParser.parseQuery(routerInfo.params)
        // Without a link parameter, or outside a FragmentActivity, nothing opens. Exceptions from
        // the wrap page are dropped because there is no onFailure.
        val url = params["link"] ?: return
        val activity = context as? FragmentActivity ?: return
        runCatching {
            DriveContext.shareOpenWrapPage(url, activity, "chain_from_request_resource_record_page")
        }
    }

    private fun openShareEdit(context: Context) {
        switchMainAction(context, "TAB_FILE", "action/shareedit")
    }

    private fun openResourcesSearch(context: Context, routerInfo: RouterInfo) {
        val params = QueryParser.parseQuery(routerInfo.params)
        runCatching {
            // The flag picks the new search screen. Any exception inside the block, even from the
            // old screen in the else branch, reaches onFailure, which starts the old
            // SearchActivity again outside runCatching. For the new screen, searchVideo is true
            // only when param_jump_from equals extra_from_video_service. darkmode must be exactly
            // "true" or "false": darkmode=False gives null from toBooleanStrictOrNull and so stays
            // true.
            if (DeviceUtil.isNewResourceSearchEnabled()) {
                LibBusinessShareResourceContext.startNewSearchActivity(
                    context,
                    searchVideo = params["param_jump_from"] == "extra_from_video_service",
                    darkMode = params["darkmode"]?.toBooleanStrictOrNull() ?: true,
                    from = params["param_jump_from"] ?: "",
                    searchHint = params["extra_params_search_hint"] ?: "",
                    startSearch = false
                )
            } else {
                startSearchActivity(context, params)
            }
        }.onFailure {
            startSearchActivity(context, params)
        }
    }

    /**
     * Copies every parsed query pair into the intent as a string extra under its raw key. An empty
     * map starts the activity with no extras.
     */
    private fun startSearchActivity(context: Context, params: Map<String, String>) {
        val intent = Intent(context, SearchActivity::class.java)
        if (params.isNotEmpty()) {
            for (entry in params.entries) {
                intent.putExtra(entry.key, entry.value)
            }
        }
        context.startActivity(intent)
    }

    private fun openResourceFeed(context: Context, routerInfo: RouterInfo) {
        val params = QueryParser.parseQuery(routerInfo.params)
        // All four keys are required, and a missing one aborts silently. extId and resType are
        // converted inside runCatching, so extId=abc makes toInt throw and only reports the error
        // event.
        val pageId = params["extId"] ?: return
        val resType = params["resType"] ?: return
        val hotOrderType = params["hotOrderType"] ?: return
        val title = params["title"] ?: return
        val activity = context as? FragmentActivity ?: return
        runCatching {
            LibBusinessShareResourceContext.openResourceFeed(
                activity,
                title,
                pageId.toInt(),
                resType.toInt(),
                hotOrderType
            )
        }.onFailure {
            StatisticsReporter.reportEvent("open_share_resources_feed_error")
        }
    }

    private fun openResourceDetail(context: Context, routerInfo: RouterInfo) {
        val params = QueryParser.parseQuery(routerInfo.params)
        val shareId = params["shareId"] ?: return
        val activity = context as? FragmentActivity ?: return
        // from is 6 only for the moderServerPush source; any other source, such as push, gives 0.
        val from =
            if (routerInfo.from == "moderServerPush") {
                6
            } else {
                0
            }
        runCatching {
            LibBusinessShareResourceContext.openResourcesDetail(activity, "", shareId, from, null)
        }.onFailure {
            it.printStackTrace()
            StatisticsReporter.reportEvent("open_share_resources_main_error")
        }
    }

    private fun backToResourceGroupFeed(context: Context, routerInfo: RouterInfo) {
        runCatching {
            // backToTab defaults to true when absent. toBoolean ignores case, so TRUE keeps it on,
            // while no or 0 turns it off. The tab switch runs before the feed list opens.
            val backToTab = QueryParser.parseQuery(routerInfo.params)["backToTab"]?.toBoolean() ?: true
            if (backToTab && DeviceUtil.isResourceGroupTabEnabled()) {
                switchMainTab(context, "TAB_GROUP")
            }
            ResourceGroupNavigator.openFeedList(context)
            StatisticsReporter.reportEvent("open_resource_group_feed_home_from_router")
        }.onFailure {
            StatisticsReporter.reportEvent("open_resource_group_feed_home_error")
        }
    }

    private fun openResourceGroupPost(context: Context, routerInfo: RouterInfo) {
        runCatching {
            val params = QueryParser.parseQuery(routerInfo.params)
            val backToTab = params["backToTab"]?.toBoolean() ?: true
            if (backToTab && DeviceUtil.isResourceGroupTabEnabled()) {
                switchMainTab(context, "TAB_GROUP")
            }
            // gid is read after the possible tab switch, so a missing gid still switches to
            // TAB_GROUP but opens no post list. Because runCatching is inline, this return leaves
            // the whole method.
            val gid = params["gid"] ?: return
            ResourceGroupNavigator.openPostList(context, gid)
            StatisticsReporter.reportEventWithValue("open_resources_group_post_form_router", gid)
        }.onFailure {
            StatisticsReporter.reportEvent("open_resources_group_post_error")
        }
    }


    private fun openResourceMain(context: Context) {
        runCatching {
            LibBusinessShareResourceContext.openResourceMain(context, true)
        }.onFailure {
            StatisticsReporter.reportEvent("open_share_resources_main_error")
        }
    }

    private fun openStorageAnalyzer(context: Context) {
        openStorageAnalyzerOrClean(context)
    }

    private fun openFileSearch(context: Context, routerInfo: RouterInfo) {
        val intent = Intent(context, SearchActivity::class.java)
        // category_extra is set first, so a query key of the same name replaces it with a string
        // value.
        intent.putExtra("category_extra", 0)
        val params = QueryParser.parseQuery(routerInfo.params)
        if (params.isNotEmpty()) {
            for (entry in params.entries) {
                intent.putExtra(entry.key, entry.value)
            }
        }
        context.startActivity(intent)
    }

    private fun openNetSearch(context: Context, routerInfo: RouterInfo) {
        runCatching {
            val params = QueryParser.parseQuery(routerInfo.params)
            // keyword falls back to an empty string, but url stays null when absent and is passed
            // on as null.
            val keyword = params["keyword"] ?: ""
            val url = params["url"]
            NetSearchActivity.start(context, keyword, url)
        }
    }

    private fun openBrowserUrl(context: Context, routerInfo: RouterInfo) {
        runCatching {
            val params = QueryParser.parseQuery(routerInfo.params)
            val browserLauncherIntent = Intent()
            browserLauncherIntent.action = "android.intent.action.VIEW"
            // Uri.parse throws on a null url, and startActivity throws when no app handles the
            // VIEW intent. runCatching swallows both, so nothing happens.
            val url = params["url"]
            browserLauncherIntent.data = Uri.parse(url)
            context.startActivity(browserLauncherIntent)
        }
    }

    private fun openBookmark(context: Context, routerInfo: RouterInfo) {
        runCatching {
            // Only the route's source is passed on; any query params are ignored.
            BookMarkActivity.start(context, routerInfo.from ?: "")
        }
    }

    private fun openRadar(context: Context, routerInfo: RouterInfo) {
        DriveContext.showRadarActivity(context)
    }

    private fun openOfflineFilelist(context: Context) {
        switchMainAction(context, "TAB_FILE", "action/offline")
    }

    private fun openWhatsAppStatus(context: Context, deepLinkBean: RouterInfo) {
        runCatching {
            // The raw, unparsed params string is handed on as it is.
            DriveContext.showWhatsAppStatusActivity(context, deepLinkBean.params)
        }
    }

    /**
     * With the download tab enabled, the main tab is switched. Otherwise the offline upload screen
     * opens, but only from a FragmentActivity. In both cases btfiles selects extra_bt_tab, and the
     * other two downloader pages select extra_link_tab.
     */
    private fun openDownloaderTab(context: Context, name: String) {
        if (DeviceUtil.isDownloadTabEnabled()) {
            if (name == "video/downloader/btfiles") {
                DriveContext.switchMainAction(context, "TAB_DOWNLOAD", "extra_bt_tab")
            } else {
                DriveContext.switchMainAction(context, "TAB_DOWNLOAD", "extra_link_tab")
            }
        } else {
            val activity = context as? FragmentActivity
            if (activity != null) {
                if (name == "video/downloader/btfiles") {
                    openOfflineUpload(activity, "extra_bt_tab")
                } else {
                    openOfflineUpload(activity, "extra_link_tab")
                }
            }
        }
    }

    private fun openTagList(context: Context) {
        context.startActivity(TagListActivity.createIntent(context))
    }

    private fun openAudioFilelist(context: Context) {
        switchMainAction(context, "TAB_FILE", "action/openAudio")
    }

    private fun openTutorial(context: Context, deepLinkBean: RouterInfo) {
        val params = QueryParser.parseQuery(deepLinkBean.params)
        // from defaults to ROUTER when the query has no from key.
        val from = params["from"] ?: "ROUTER"
        TutorialActivity.launch(context, from)
    }

    private fun openVip(context: Context, routerInfo: RouterInfo) {
        runCatching {
            val params = QueryParser.parseQuery(routerInfo.params)
            // from must parse as an Int, or it becomes 0; from=abc gives 0.
            val from = params["from"] ?: "0"
            val intent = VipWebActivity.createIntent(context, from.toIntOrNull() ?: 0)
            // A non-Activity context cannot start an activity without FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private fun openRecentlyWatched(context: Context) {
        val intent = VideoRecentlyWatchedActivity.createIntent(context)
        context.startActivity(intent)
    }

    private fun openAccountList(context: Context) {
    }
}
