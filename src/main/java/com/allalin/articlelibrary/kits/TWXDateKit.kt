package com.allalin.articlelibrary.kits

object TWXDateKit {
    /**
     * Now, in milliseconds since 1970 (the unit of Play's purchase times).
     */
    fun getUnixTimestamp(): Long = System.currentTimeMillis()
}
