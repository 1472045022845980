/*
 * Converts an old-format Excel workbook to HTML by driving Apache POI classes that are loaded at
 * runtime through PoiJarLoader's DexClassLoader and reached only by reflection. convert opens the
 * local file, builds a POIFSFileSystem and then an HSSFWorkbook from it, collects anchored
 * pictures into the shared pictures list, and posts the sheet names. It then hands the workbook
 * and pictures to ExcelToHtmlConverter. Results reach the callback through handler posts. The
 * cancelled flag is set by cancel and cleared by resume, and once it is set the later stages are
 * skipped and neither success nor failure is posted.
 */
package com.cyviren.compass.office.converter

import android.content.Context
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.util.RFile
import com.cyviren.compass.document.statistics.ReflectUtils
import com.cyviren.compass.office.callback.IConvertCallback
import com.cyviren.compass.office.constant.OfficeConstants
import com.cyviren.compass.office.model.ExcelToHtmlConverter
import com.cyviren.compass.office.model.PictureData
import com.cyviren.compass.poiconvert.PoiJarLoader
import dalvik.system.DexClassLoader
import java.io.File
import java.io.InputStream

/**
 * workDir stays empty, so the cache folder used by convert and cleanup is whatever
 * OfficeConstants.getCacheDir returns for an empty name.
 */
class ExcelConverter(context: Context?, callback: IConvertCallback?, filepath: RFile?) : BaseConverter(context, callback) {
    /**
     * Null until the first convert creates it; later runs clear it so pictures from an earlier run
     * are not reused.
     */
    private var pictures: MutableList<PictureData>? = null

    init {
        mLocalFile = filepath
        workDir = ""
    }

    // 其他 POI 类
    private val classMap: Map<String, String> by lazy {
        // Maps short keys to fully qualified POI class names; resolveClassName gives "" for any
        // key not listed here.
        mapOf(
            "HSSFClientAnchor" to "org.apache.poi.hssf.usermodel.HSSFClientAnchor",
            "HSSFPicture" to "org.apache.poi.hssf.usermodel.HSSFPicture",
            "HSSFWorkbook" to "org.apache.poi.hssf.usermodel.HSSFWorkbook",
            "POIFSFileSystem" to "org.apache.poi.poifs.filesystem.POIFSFileSystem",
        )
    }

    /**
     * Read from PoiJarLoader on every access, so each reflective call uses whatever loader it
     * holds at that moment.
     */
    private val classLoader: DexClassLoader?
        get() = PoiJarLoader.dexClassLoader

    private fun resolveClassName(key: String): String {
        val className = classMap[key]
        return className ?: ""
    }

    /**
     * For each sheet, walks the drawing patriarch's children and, for each child that is an
     * HSSFPicture, stores the workbook-wide picture data at its index together with its anchor and
     * its sheet.
     */
    private fun loadPictures(workbook: Any?) {
        ReflectUtils.loadClassSafely(resolveClassName("HSSFClientAnchor"), classLoader)
        ReflectUtils.loadClassSafely(resolveClassName("HSSFPictureData"), classLoader)
        if (workbook != null) {
            //遍历每个sheet
            var numSheets = ReflectUtils.invokeMethod(workbook,"getNumberOfSheets") as Int?
            if (numSheets == null) {
                numSheets = 0
            }
            // After a cancel, each remaining sheet is skipped, but the loop still runs to the end.
            for (i in 0..<numSheets) {
                if (cancelled) {
                    continue
                }
                val sheet = ReflectUtils.invokeMethod(workbook,"getSheetAt",i)
                // getAllPictures covers the whole workbook, so an empty list makes every sheet add
                // nothing.
                val pictureDatas = ReflectUtils.invokeMethod(workbook,"getAllPictures")
                // 如果图片为空，直接下一个sheet
                if (pictureDatas !is List<*>||pictureDatas.isEmpty()) {
                    continue
                }
                // 获取绘图对象
                val patriarch = ReflectUtils.invokeMethod(sheet,"getDrawingPatriarch") ?: continue
                val children = ReflectUtils.invokeMethod(patriarch,"getChildren")
                // 遍历图片
                if (children !is List<*>||children.isEmpty()) {
                    continue
                }
                for (firstPicture in children) {
                    val hssFPictureClass = ReflectUtils.loadClassSafely(resolveClassName("HSSFPicture"), classLoader)
                    if (firstPicture == null || hssFPictureClass == null) {
                        continue
                    }
                    if (firstPicture != null && hssFPictureClass.isInstance(firstPicture) && !cancelled) {
                        val idx = (ReflectUtils.invokeMethod(firstPicture,"getPictureIndex") as Int?) ?: 0
                        // The index is used as one-based, so index 3 selects pictureDatas[2].
                        val pic = pictureDatas[idx - 1]
                        //获取图片在excel 的索引的位置,这个是坐标位置
                        val anchor = ReflectUtils.invokeMethod(firstPicture, "getAnchor")
                        pictures?.add(PictureData(pic, anchor, sheet))
                    }
                }
            }
        }
    }

    /**
     * 开始转化
     */
    override fun convert() {
        if (pictures != null) {
            pictures?.clear()
        }else{
            pictures = ArrayList()
        }

        val convertedFileWorkDir: String = OfficeConstants.getCacheDir(workDir) + File.separator + ""
        //创建文件夹
        File(convertedFileWorkDir).mkdirs()
        // If the stream cannot be opened, convert returns without posting any callback.
        val input: InputStream = mLocalFile.openInputStream2(BaseShellApplication.getContext()) ?: return
        val pOIFSFileSystem = ReflectUtils.findConstructor(classLoader, resolveClassName("POIFSFileSystem"),InputStream::class.java)?.newInstance(input)
        // The stream is closed once the file system has been built from it, and an error while
        // closing is swallowed by runCatching.
        input.runCatching { close() }

        // Loads POIFSFileSystem through the same loader so the constructor lookup matches the type
        // of the file system built above.
        val workbook = ReflectUtils.findConstructor(classLoader, resolveClassName("HSSFWorkbook"),classLoader?.loadClass(resolveClassName("POIFSFileSystem")), Boolean::class.javaPrimitiveType)?.newInstance(pOIFSFileSystem, false)
        loadPictures(workbook)
        //生成所有的tab名
        val tabNames: MutableList<String> = ArrayList()
        if (cancelled) {
            return
        }
        // The tab names are posted before the HTML conversion, so the sheet list is reported even
        // if the conversion later fails; a sheet without a name is added as "".
        val converter = ExcelToHtmlConverter(mLocalFile, callback)

        val numSheets = (ReflectUtils.invokeMethod(workbook,"getNumberOfSheets") as Int?) ?: 0
        for (k in 0 ..< numSheets) {
            val sheetName = (ReflectUtils.invokeMethod(workbook,"getSheetName",k) as String? )?:""
            tabNames.add(sheetName)
        }
        handler.post { callback.onTabParsed(tabNames) } //给出回调

        //图片转换出来.
        converter.setPictures(pictures)
        if (cancelled) {
            return
        }
        // Each outcome is posted only if no cancel came in while the conversion ran.
        val resultSuccess = converter.convert(workbook)
        if (resultSuccess) {
            if (!cancelled) {
                handler.post {
                    callback.onConvertSuccess("")
                }
            }
        } else {
            if (!cancelled) {
                handler.post { callback.onConvertFail("") }
            }
        }
    }

    override fun cancel() {
        cancelled = true
    }

    /**
     * Removes the cache folder named by workDir, which is the same folder convert created.
     */
    override fun cleanup() {
        OfficeConstants.clearCache(workDir)
    }

    override fun resume() {
        cancelled = false
    }
}
