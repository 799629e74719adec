package com.allalin.articlelibrary.util.categories

import android.net.MailTo

/**
 * The parts of a mailto: link that an e-mail is written from.
 */
class TWXMailTo private constructor(mailTo: MailTo) {
    val to: String? = mailTo.to
    val cc: String? = mailTo.cc
    val subject: String? = mailTo.subject
    val body: String? = mailTo.body

    companion object {
        /**
         * MailTo.parse throws a ParseException when url is not a mailto: link.
         */
        fun parse(url: String): TWXMailTo = TWXMailTo(MailTo.parse(url))
    }
}
