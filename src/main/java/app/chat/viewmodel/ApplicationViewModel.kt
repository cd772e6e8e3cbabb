/*
 * An open AndroidViewModel base that adds nothing, for subclasses that need the Application.
 */
package app.chat.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel

open class ApplicationViewModel(application: Application) : AndroidViewModel(application)
