/*
 * Builds a single-project preview database from parsed XML article entries and then opens it.
 * executeQuery wipes the project, collection, item and style tables. It then inserts a project
 * with id Preview, collection style 0 and one non-root collection, PreviewCollection, followed by
 * one item style and one content item per article. Finally it loads that collection and project
 * into the activity's shared companion state. onResult opens the root collection when the build
 * succeeded and finishes the activity otherwise.
 */
package com.allalin.articlelibrary.ui.activities

import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXItemStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.room.models.style.TWXTocStyle
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.activities.TWXProjectActivity.Companion.project
import com.allalin.articlelibrary.ui.activities.TWXProjectActivity.Companion.rootCollection
import java.io.File
import java.util.HashMap
import org.w3c.dom.Element
import org.w3c.dom.NodeList

class PreviewProjectCallback(
	val finalProjectTitle: String,
	val articleLength: Int,
	val articleList: NodeList,
	val finalShowTOC: Boolean,
	val appPath: String,
	val activity: TWXProjectActivity,
) : RoomCallback<Boolean> {
	override fun executeQuery(database: TWXDatabase): Boolean {

		try {

			// Styles and items are cleared before collections and projects, so child rows are
			// removed first.
			database.itemStyleDao()!!.clearAll()
			database.collectionStyleDao()!!.clearAll()
			database.itemDao()!!.clearAll()
			database.collectionsDao()!!.clearAll()
			database.projectsDao()!!.clearAll()

			val projectPreview = TWXProject("Preview")
			projectPreview.title = finalProjectTitle
			projectPreview.titleFontSize = 1f
			projectPreview.keepAllDataOffline = true
			projectPreview.navBarBackgroundColor = "EEEEEE"
			projectPreview.navBarForegroundColor = "000000"
			projectPreview.navBarTintColor = "5F60D4"
			projectPreview.offlineMode = true
			database.projectsDao()!!.insert(projectPreview)

			var collectionStyleZero = TWXCollectionStyle("0")
			collectionStyleZero.projectId = projectPreview.id
			collectionStyleZero.allowSwipingInDetailView = true
			database.collectionStyleDao()!!.insert(collectionStyleZero)

			val collectionPreview = TWXCollection("PreviewCollection")
			collectionPreview.isRoot = false
			collectionPreview.isFree = true
			collectionPreview.title = finalProjectTitle
			collectionPreview.openCollectionAs = "detail"
			collectionPreview.projectId = projectPreview.id
			collectionPreview.collectionStyleId = "0"
			database.collectionsDao()!!.insert(collectionPreview)


			// Articles are read by position from 0 to articleLength - 1; an index past the list's
			// end makes the Element cast fail, and the whole build then returns false.
			for (index in 0 until articleLength) {
				val bookItem = articleList.item(index) as Element

				val tocStyle = TWXTocStyle()
				tocStyle.id = "TOCStyle"

				// A missing title element, or one with no child node, leaves both title texts
				// empty.
				if (bookItem.getElementsByTagName(
						"title"
					).item(0) != null && bookItem.getElementsByTagName("title").item(0).firstChild != null
				) {
					tocStyle.tocTitleText =
						bookItem.getElementsByTagName("title").item(0).firstChild.nodeValue
					tocStyle.tocTitleTextTransform =
						bookItem.getElementsByTagName("title").item(0).firstChild.nodeValue
				} else {
					tocStyle.tocTitleText = ""
					tocStyle.tocTitleTextTransform = ""
				}

				if (bookItem.getElementsByTagName(
						"tagline"
					).item(0) != null && bookItem.getElementsByTagName("tagline").item(0).firstChild != null
				) {
					tocStyle.tocSubtitleText =
						bookItem.getElementsByTagName("tagline").item(0).firstChild.nodeValue
					tocStyle.tocSubtitleTextTransform =
						bookItem.getElementsByTagName("tagline").item(0).firstChild.nodeValue
				} else {
					tocStyle.tocSubtitleText = ""
					tocStyle.tocSubtitleTextTransform = ""
				}

				val itemStyle = TWXItemStyle()
				// The index ties each style to its item: for example, the third article gets
				// ItemStyle2 and item id 2.
				itemStyle.id = "ItemStyle$index"
				itemStyle.tocStyle = tocStyle

				database.itemStyleDao()!!.insert(itemStyle)

				//insert contentitem (book inside collection)
				val item = TWXContentItem(index.toString())
				// Unlike title and tagline, name and thumb are read without checks, so an article
				// lacking either aborts the build through the catch below.
				item.name = bookItem.getElementsByTagName("name").item(0).firstChild.nodeValue
				item.sortOrder = index.toLong()
				item.contentSize = 1L
				item.isFree = true
				item.showInDetail = true
				item.showInToc = finalShowTOC
				item.contentType = "indesign-article"
				val imageLibrary = HashMap<String, String>()
				// The cover path is the app path joined to the thumb file name with the platform
				// separator.
				imageLibrary["cover"] =
					appPath + File.separator + bookItem.getElementsByTagName("thumb").item(0).firstChild.nodeValue
				item.imageLibrary = imageLibrary
				item.collectionId = "PreviewCollection"
				item.projectId = "Preview"
				item.cellStyleId = "ItemStyle$index"
				item.articleUrl = appPath
				database.itemDao()!!.insert(item)

			}
		} catch (e: Exception) {
			// Any failure while building logs the error and reports false, which makes onResult
			// finish the activity; tables cleared before the failure stay cleared.
			TWXLogger.error(e)
			return false
		}

		try {
			// Lookup failures here are ignored, so the build still counts as successful.
			rootCollection = database.collectionsDao()!!.getById("PreviewCollection")
			project = database.projectsDao()!!.getProjectById("Preview")

		} catch (e: Exception) {

		}
		return true
	}

	override fun onResult(value: Boolean?) {
		if (value!!) {
			activity.goToRootCollection(true)
		} else {
			activity.finish()
		}
	}
}
