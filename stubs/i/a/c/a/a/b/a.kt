// Stand-in for an outside SDK that TmmApplication sets up on the Application; the code names it only by this obfuscated name and no served library matches it. It keeps the application it is given.
package i.a.c.a.a.b

import android.app.Application

class a private constructor() {
    var application: Application? = null
        private set

    /** Sets the SDK up on the application. */
    fun a(application: Application) {
        this.application = application
    }

    companion object {
        private val instance = a()

        @JvmStatic
        fun a(): a = instance
    }
}
