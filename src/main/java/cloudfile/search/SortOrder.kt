package cloudfile.search

import cloudfile.sort.CloudFileSortHelper

/** The ORDER BY clause of the cloud file lists' stored sort, for queries that page through them. */
class SortOrder {

    fun build(): String = CloudFileSortHelper().getSortOrder()
}
