package com.allalin.articlelibrary.data.retrofit.model

/**
 * Answer of a push token or test device registration: result "ok" on success, else the error.
 */
class RegisterModel(val result: String?, val error: String?)
