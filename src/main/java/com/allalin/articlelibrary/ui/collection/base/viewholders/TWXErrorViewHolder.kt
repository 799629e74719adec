package com.allalin.articlelibrary.ui.collection.base.viewholders

import android.content.Context
import android.widget.RelativeLayout
import com.allalin.pageslibrary.viewholders.base.TWXBaseViewHolder

/**
 * The cell of an item that cannot be shown (no item, or no item style): an empty space.
 */
class TWXErrorViewHolder(baseView: RelativeLayout, context: Context) : TWXBaseViewHolder<RelativeLayout>(context, baseView)
