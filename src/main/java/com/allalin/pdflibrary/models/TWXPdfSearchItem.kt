package com.allalin.pdflibrary.models

/** One hit of a search in the document: the page it is on and the text around it. */
data class TWXPdfSearchItem(val page: Int, val text: String)
