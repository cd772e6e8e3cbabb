// Stand-in for an outside SDK that TmmApplication sets up on the Application; the code names it only by this obfuscated name and no served library matches it. It keeps what it is given.
package i.w.a.a

import android.app.Application

class a private constructor() {
    var application: Application? = null
        private set
    var debug = false
        private set

    /** Sets the SDK up on the application; debug turns its logging on. */
    fun c(application: Application, debug: Boolean) {
        this.application = application
        this.debug = debug
    }

    companion object {
        private val instance = a()

        @JvmStatic
        fun b(): a = instance
    }
}
