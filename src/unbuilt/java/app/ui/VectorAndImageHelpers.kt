/*
 * Three independent helpers for images, vectors and menus. LoadImageEffect loads a bitmap when a
 * request's id changes and reports it, addChildren rebuilds a VectorGroup tree as GroupComponent
 * and PathComponent nodes, and resetState sets a menu state's status to ClosedStatus.
 */
package app.ui

// Nothing in the app calls these; LoadImageEffect and resetState use types no source here
// defines, and addChildren copies Compose's internal vector-rendering code.

import android.graphics.Bitmap
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.vector.GroupComponent
import androidx.compose.ui.graphics.vector.PathComponent
import androidx.compose.ui.graphics.vector.VectorGroup
import androidx.compose.ui.graphics.vector.VectorPath
import androidx.compose.ui.platform.LocalContext
import app.data.ImageRequest
import app.menu.ClosedStatus
import app.menu.MenuState

/**
 * The effect is keyed on request?.id, so a new request with the same id does not reload, and a
 * null request reports null through onResult.
 */
@Composable
fun LoadImageEffect(request: ImageRequest?, onResult: (Bitmap?) -> Unit) {
    val context = LocalContext.current
    LaunchedEffect(request?.id) {
        onResult(request?.loadBitmap(context))
    }
}

// Inserts a render component for every child of the vector group, recursing into nested groups.
fun addChildren(
    builder: GroupComponent,
    group: VectorGroup,
) {
    // Each child is inserted at its own index i, so the built components keep the group's order; a
    // child that is neither a path nor a group adds nothing.
    val size = group.size
    for (i in 0 until size) {
        val item = group[i]
        if (item is VectorPath) {
            val path =
                PathComponent().apply {
                    pathData = item.pathData
                    // Every path gets NonZero fill and a stroke width of 1 whatever the source
                    // holds; only pathData and fill are taken from the VectorPath.
                    pathFillType = PathFillType.NonZero
                    invalidate()
                    invalidate()
                    fill = item.fill
                    invalidate()
                    invalidate()
                    invalidate()
                    invalidate()
                    invalidate()
                    invalidate()
                    invalidate()
                    invalidate()
                    isStrokeDirty = true
                    invalidate()
                    strokeLineWidth = 1.0f
                    isStrokeDirty = true
                    invalidate()
                }
            builder.insertAt(i, path)
        } else if (item is VectorGroup) {
            val childGroup =
                GroupComponent().apply {
                    name = ""
                    isMatrixDirty = true
                    invalidate()
                    scaleX = 1.0f
                    scaleY = 1.0f
                    isMatrixDirty = true
                    invalidate()
                    isMatrixDirty = true
                    invalidate()
                    isMatrixDirty = true
                    invalidate()
                    isMatrixDirty = true
                    invalidate()
                    clipPathData = item.clipPathData
                }
            // The child group is filled recursively before it is inserted, so nesting of any depth
            // is built from the innermost group outward.
            addChildren(childGroup, item)
            builder.insertAt(i, childGroup)
        }
    }
}

/**
 * Only the status is changed here.
 */
fun resetState(state: MenuState) {
    state.status.value = ClosedStatus
}
