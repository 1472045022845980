package com.jaldevel.drive.shareresource.viewmodel

import com.cyviren.compass.shareresource.viewmodel.SerialListViewModel
import com.cyviren.compass.shareresource.viewmodel.ShareResourceDetailViewModel
import com.cyviren.compass.shareresource.viewmodel.ShareResourceFeedViewModel

/*
 * The detail page's view models under the names its helpers use; the classes are built under
 * com.cyviren.compass.shareresource.viewmodel.
 */

/** The detail of one share resource (like state, detail lookup). */
typealias DetailViewModel = ShareResourceDetailViewModel

/** The related resources shown below the detail. */
typealias VideoResourcesViewModel = ShareResourceFeedViewModel

/** The episodes of a series. */
typealias SeriesFeedViewModel = SerialListViewModel
