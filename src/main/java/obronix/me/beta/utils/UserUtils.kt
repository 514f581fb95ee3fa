/*
 * Reads the current user and auth permission from the DataRepository singleton and derives login
 * state, admin id, full name, user type and creation date from them. Each accessor returns an
 * empty string or false when the data it reads is absent.
 */
package obronix.me.beta.utils

import obronix.me.beta.data.source.DataRepository

object UserUtils {
    fun isLoggedUser(): Boolean {
        var loggedUser = false
        if (DataRepository.getInstance().user != null) {
            // A user counts as logged in only when it exists and its id is non-empty.
            loggedUser = DataRepository.getInstance().user.id.length > 0
        }
        return loggedUser
    }

    val adminID : String
        get() {
            var idAdmin = ""
            if (DataRepository.getInstance().authPermission != null) {
                // The check is an emptiness test: a non-empty id_admin is returned, an empty one
                // falls back to the user's own id, and a null authPermission yields "".
                idAdmin = if (!(DataRepository.getInstance().authPermission.id_admin
                        .equals("", ignoreCase = true))
                ) DataRepository.getInstance().authPermission.id_admin else DataRepository.getInstance().user.id
            }
            return idAdmin
        }

    fun getUserFullName(): String {
        var userFullName = ""
        val user = DataRepository.getInstance().user
        if (user != null) {
            // For example, name "A" and surname "B" give "A B".
            userFullName = user.name + " " + user.surname
        }
        return userFullName
    }

    fun getUserType(): String {
        var userType = ""
        // Empty when there is no permission; otherwise isCustomer picks "customer" over "user".
        if (DataRepository.getInstance().authPermission != null) userType =
            if (DataRepository.getInstance().authPermission.isCustomer) "customer" else "user"
        return userType
    }

    fun getUserCreationDate(creationDate: Long): String {
        var userCreationDate = ""
        // A timestamp of 0 is treated as no date and gives "".
        if (creationDate != 0L) userCreationDate =
            Util.timestampToDateString(creationDate)
        return userCreationDate
    }
}
