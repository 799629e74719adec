package com.allalin.articlelibrary.data.retrofit.model

/**
 * Answer of a search on the platform: the ids of the matching content items.
 */
class SearchModel(val contentItemIds: List<String>?)
