/*
 * Maps an AppUpdateDto onto the AppUpdateInfo model, copying its five fields one-to-one without
 * checks or defaults.
 */
package click.sendchat.agent.data.api.dto

import app.chat.model.AppUpdateInfo

fun AppUpdateDto.toAppUpdateModel(): AppUpdateInfo = AppUpdateInfo(
    enabled = enabled,
    latestVersionCode = latestVersionCode,
    minVersionCode = minVersionCode,
    message = message,
    playUrl = playUrl,
)
