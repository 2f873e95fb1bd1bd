/*
 * Successful WidgetState holding the WidgetInstall converted from the API response.
 */
package app.auth

import app.chat2.WidgetInstall

data class LoadedState(val install: WidgetInstall) : WidgetState {
    override fun toString(): String = "Loaded(install=$install)"
}
