/*
 * Holds a user name and password; Serializable lets instances travel through Java serialization.
 */
package com.pelsara.repair.activity.bean

import java.io.Serializable

data class LoginUser(var userName: String? = null, var userPwd: String? = null) : Serializable
